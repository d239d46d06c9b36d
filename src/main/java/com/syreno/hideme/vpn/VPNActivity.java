package com.syreno.hideme.vpn;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mdu.fastvpn.unlimited.R;
import com.syreno.hideme.Realm.RealmHelper;
import com.syreno.hideme.pref.Prefs;
import com.syreno.hideme.vip.DividerItemDecoration;
import com.syreno.hideme.vip.GetVipActivity;
import com.syreno.hideme.vpn.model.Server;

import java.util.List;

public class VPNActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_servers);
        final List<Server> servers = RealmHelper.getServers(false);
        final int freeServerCount = servers.size();
        servers.addAll(RealmHelper.getServers(true));
        RecyclerView serversRecycler = (RecyclerView) findViewById(R.id.servers_recycler);
        serversRecycler.setLayoutManager(new LinearLayoutManager(this));
        serversRecycler.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        serversRecycler.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(VPNActivity.this).inflate(R.layout.item_app, parent, false);
                return new RecyclerView.ViewHolder(view) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                final Server server = servers.get(position);
                final boolean isPaid = position >= freeServerCount;
                TextView row = (TextView) holder.itemView;
                row.setText(getString(isPaid ? R.string.server_row_vip : R.string.server_row,
                        server.countryName, server.cityName, server.load));
                row.setCompoundDrawablesWithIntrinsicBounds(ServerUtils.getServerFlagByCode(server.countryCode), 0, 0, 0);
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        chooseServer(server, isPaid);
                    }
                });
            }

            @Override
            public int getItemCount() {
                return servers.size();
            }
        });
    }

    private void chooseServer(Server server, boolean isPaid) {
        if (isPaid && Prefs.instance().getLong("VIP_EXPIRATION_DATE", -1) <= System.currentTimeMillis()) {
            startActivity(new Intent(this, GetVipActivity.class));
            return;
        }
        Prefs.instance().putString("DEFAULT_SERVER_COUNTRY_CODE", server.countryCode);
        setResult(RESULT_OK, new Intent().putExtra("SERVER_ID", server.id));
        finish();
    }
}
