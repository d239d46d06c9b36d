package com.syreno.hideme.appsheet;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.mdu.fastvpn.unlimited.R;

import java.util.List;

public class AppShowDialogAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<AppInfo> apps;

    public AppShowDialogAdapter(List<AppInfo> apps) {
        this.apps = apps;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_app_check, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final AppInfo app = apps.get(position);
        CheckBox row = (CheckBox) holder.itemView;
        Drawable icon = app.icon != null ? app.icon : ContextCompat.getDrawable(row.getContext(), app.iconRes);
        row.setOnCheckedChangeListener(null);
        row.setText(app.name);
        row.setChecked(app.isShowed);
        row.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
        row.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                app.isShowed = isChecked;
            }
        });
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }
}
