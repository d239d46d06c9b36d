package com.syreno.hideme.appsheet;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mdu.fastvpn.unlimited.R;

/** The first start's sheet: one row saying that the servers are being scanned. */
public class StartAppSheetAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;

    public StartAppSheetAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_app, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((TextView) holder.itemView).setText(R.string.scanning_servers);
    }

    @Override
    public int getItemCount() {
        return 1;
    }
}
