/*
 * Tests how MainActivity fetches and stores the server list and picks a server. A first start
 * without laterStart's preferences stores all three servers, takes the first free one and
 * connects. An offline first start shows network settings buttons and scans again on connect. A
 * server chosen in VPNActivity changes the flag and the default id. When the list can't be
 * fetched, or the API answers with an error, no connection is made and the stored servers stay.
 */
package com.syreno.hideme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.mdu.fastvpn.unlimited.R;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.syreno.hideme.Realm.RealmHelper;
import com.syreno.hideme.pref.Prefs;
import com.syreno.hideme.vip.GetVipActivity;
import com.syreno.hideme.vpn.VPNActivity;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class ServerListTest extends AppTestBase {

    /**
     * The flag's drawable resource id, as Robolectric records the resource each drawable was
     * created from.
     */
    static int flagOf(MainActivity activity) {
        return shadowOf(activity.chooseServerImageView.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void firstStartStoresTheServersAndConnectsToTheFirstFreeOne() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> connected(activity));

        // Three servers are stored in all, two of them returned by getServers(true).
        assertEquals(3, RealmHelper.getServers(false).size());
        assertEquals(2, RealmHelper.getServers(true).size());
        // The first free server has id 1 and the DE flag.
        assertEquals(1, Prefs.instance().getInt("DEFAULT_SERVER_ID", -1));
        assertEquals(R.drawable.flag_de, flagOf(activity));
        assertEquals(View.VISIBLE, activity.trafficRestTextView.getVisibility());
        assertEquals(ConnectedActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void firstStartOfflineOffersTheNetworkSettingsAndScansAgain() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is saved so it can be put back before connecting.
        android.net.NetworkInfo network = cm.getActiveNetworkInfo();
        // With a null active network, the app sees no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);

        assertEquals(View.VISIBLE, activity.networkConnectionLayout.getVisibility());
        click(activity.openWiFiButton);
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadow.getNextStartedActivity().getAction());
        click(activity.openMobileButton);
        assertEquals(Settings.ACTION_NETWORK_OPERATOR_SETTINGS, shadow.getNextStartedActivity().getAction());

        shadowOf(cm).setActiveNetworkInfo(network);
        // The connect click must hide the offline layout and fetch the list again, which then
        // stores the three servers.
        click(activity.connectMainLayout);
        assertEquals(View.GONE, activity.networkConnectionLayout.getVisibility());
        waitFor(() -> connected(activity));
        assertEquals(3, RealmHelper.getServers(false).size());
    }

    @Test
    public void aChosenServerShowsItsFlagAndConnects() throws Exception {
        MainActivity activity = laterStart().get();
        click(activity.chooseServerImageView);
        // The chooser is built from the very intent MainActivity started, and its result is fed
        // back with receiveResult under that request.
        Intent request = shadowOf(activity).getNextStartedActivity();
        VPNActivity chooser = Robolectric.buildActivity(VPNActivity.class, request).setup().get();
        RecyclerView rows = (RecyclerView) chooser.findViewById(R.id.servers_recycler);
        layout(rows);

        // free servers first, then the paid ones, which a user without VIP can't take
        click(rows.findViewHolderForAdapterPosition(3).itemView);
        // A paid row opens GetVipActivity instead of returning a server.
        assertEquals(GetVipActivity.class.getName(), shadowOf(chooser).getNextStartedActivity().getComponent().getClassName());
        click(rows.findViewHolderForAdapterPosition(1).itemView);
        // A free row ends the chooser with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());

        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
        assertEquals(R.drawable.flag_nl, flagOf(activity));
        // The chosen server is expected to be id 2 with the NL flag, and it becomes the default
        // before connecting.
        assertEquals(2, Prefs.instance().getInt("DEFAULT_SERVER_ID", -1));
        waitFor(() -> connected(activity));
    }

    @Test
    public void aServerListThatCantBeFetchedLeavesTheAppDisconnected() throws Exception {
        // Stopped before the activity exists, so the very first fetch fails; it is restarted in
        // finally.
        server.stop();
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            waitFor(() -> activity.connectAction.getText().toString().equals(activity.getString(R.string.connect_action)));
            // Nothing is stored and the button stays on connect, while the traffic text still
            // shows.
            assertEquals(0, RealmHelper.getServers(false).size());
            assertEquals(View.VISIBLE, activity.trafficRestTextView.getVisibility());
        } finally {
            startServer();
        }
    }

    @Test
    public void aServerListAnsweredWithAnErrorKeepsTheStoredServers() throws Exception {
        // laterStart stores the three servers first, so the test can check that they survive the
        // failed refresh.
        laterStart();
        server.stop();
        CountDownLatch answered = new CountDownLatch(1);
        // An HTTPS listener on loopback port 443 answers every request with 503 and no body
        // (length -1), counting down the latch.
        HttpsServer unavailable = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
        unavailable.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        unavailable.createContext("/", exchange -> {
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
            answered.countDown();
        });
        unavailable.start();
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // The latch proves the app's request reached this listener within 10 seconds, and
            // settle lets its failure reach the UI.
            assertTrue(answered.await(10, TimeUnit.SECONDS));
            settle();
            assertEquals(activity.getString(R.string.connect_action), activity.connectAction.getText().toString());
            // The error leaves connect showing and the three stored servers in place.
            assertEquals(3, RealmHelper.getServers(false).size());
        } finally {
            // stop(0) closes at once; the provider server is restarted for later tests.
            unavailable.stop(0);
            startServer();
        }
    }
}
