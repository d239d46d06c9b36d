package com.syreno.hideme.appsheet;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mdu.fastvpn.unlimited.R;

import java.util.List;

public class AppSheetAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface AppSheetActionListener {
        void onItemClick(AppSheetAction action);
    }

    private final List<AppSheetAction> actions;
    private final Context context;
    private AppSheetActionListener listener;

    public AppSheetAdapter(List<AppSheetAction> actions, Context context, AppSheetActionListener listener) {
        this.actions = actions;
        this.context = context;
        this.listener = listener;
    }

    public void setListener(AppSheetActionListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_app, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final AppSheetAction action = actions.get(position);
        TextView cell = (TextView) holder.itemView;
        cell.setText(action.label);
        cell.setCompoundDrawablesWithIntrinsicBounds(null, action.icon, null, null);
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(action);
            }
        });
    }

    @Override
    public int getItemCount() {
        return actions.size();
    }
}
