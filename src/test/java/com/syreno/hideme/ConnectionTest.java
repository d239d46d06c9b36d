/*
 * Tests the connect and disconnect flow of MainActivity against the provider server and the bound
 * OpenVPNService. A click on the connect layout shows a countdown, fetches credentials, writes the
 * OpenVPN config and opens ConnectedActivity. Refused credentials, unknown server ids and an
 * unreachable API each end in a dialog. The tests also cover disconnecting, a dropped tunnel and
 * recreation.
 */
package com.syreno.hideme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.mdu.fastvpn.unlimited.R;
import com.syreno.hideme.pref.Prefs;

import de.blinkt.openvpn.core.CustomerConfig;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class ConnectionTest extends AppTestBase {

    /**
     * laterStart, one click on the connect layout, then a wait until the button reads connected.
     */
    static ActivityController<MainActivity> connectedStart() throws Exception {
        ActivityController<MainActivity> controller = laterStart();
        click(controller.get().connectMainLayout);
        waitFor(() -> connected(controller.get()));
        return controller;
    }

    @Test
    public void connectCountsDownSavesTheConfigAndOpensTheConnectedPage() throws Exception {
        MainActivity activity = laterStart().get();
        click(activity.connectMainLayout);
        Dialog countdown = ShadowDialog.getLatestDialog();
        // The countdown starts above 50; the unknown-server test below shows the offer of another
        // server once 61 seconds pass.
        assertTrue(Integer.parseInt(((TextView) countdown.findViewById(R.id.countdown)).getText().toString()) > 50);
        waitFor(() -> connected(activity));

        assertFalse(countdown.isShowing());
        File config = new File(activity.getFilesDir(), CustomerConfig.Config_File_Name);
        // The written config names the endpoint the provider server gave, with CRLF line endings.
        assertTrue(new String(Files.readAllBytes(config.toPath())).contains("remote localhost 11941\r\n"));
        // Exactly one file ending in .vp is written.
        assertEquals(1, activity.getFilesDir().list((dir, name) -> name.endsWith(".vp")).length);
        assertEquals(ConnectedActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Connecting switches the background to the light drawable, and a dropped VPN switches it
        // back, as aVpnThatDropsShowsConnectAgain checks.
        assertEquals(R.drawable.connect_bckgnd_light, shadowOf(activity.connectBackgroundLayout.getBackground()).getCreatedFromResId());
    }

    @Test
    public void credentialsTheEndpointRefusesOfferAnotherServer() throws Exception {
        MainActivity activity = laterStart().get();
        Prefs.instance().putInt("DEFAULT_SERVER_ID", 5); // whose endpoint is server 1's
        click(activity.connectMainLayout);
        waitFor(() -> latestMaterialDialogText().equals(activity.getString(R.string.alert_change_servers)));
        assertFalse(connected(activity));
    }

    @Test
    public void anUnknownServerIdConnectsNowhereTillTheCountdownOffersAnotherServer() throws Exception {
        MainActivity activity = laterStart().get();
        Prefs.instance().putInt("DEFAULT_SERVER_ID", 99);
        click(activity.connectMainLayout);
        // settle rather than waitFor, since nothing observable appears: after a second, no config
        // file may exist.
        settle();
        assertFalse(new File(activity.getFilesDir(), CustomerConfig.Config_File_Name).exists());

        // Running the looper past 61 seconds lets the countdown end, which brings the
        // change-servers offer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(activity.getString(R.string.alert_change_servers), latestMaterialDialogText());
    }

    @Test
    public void anUnreachableApiOffersARetryThatConnects() throws Exception {
        MainActivity activity = laterStart().get();
        // The server is restarted in finally so later tests have it even if the wait fails.
        server.stop();
        try {
            click(activity.connectMainLayout);
            waitFor(() -> latestMaterialDialogText().equals(activity.getString(R.string.alert_no_internet_message)));
        } finally {
            startServer();
        }
        // The retry comes after the restart, so it reaches the API and connects.
        click(((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE));
        waitFor(() -> connected(activity));
    }

    @Test
    public void disconnectShowsTheSessionTrafficAndStopsTheVpn() throws Exception {
        MainActivity activity = connectedStart().get(); // the disconnect dialog's ad isn't loaded yet
        click(activity.connectMainLayout);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The session's traffic shows as 1 followed by the MB unit string.
        assertEquals("1" + activity.getString(R.string.connect_action_mb),
                ((TextView) dialog.findViewById(R.id.used_data_traffic)).getText().toString());

        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(activity.getString(R.string.connect_action), activity.connectAction.getText().toString());
        // After the positive button the label is back to connect, and the service has no
        // management left.
        assertNull(activity.mService.getManagement());
    }

    @Test
    public void aVpnThatDropsShowsConnectAgain() throws Exception {
        MainActivity activity = connectedStart().get();
        // Stopping through the management, as a dropped tunnel would, must show connect and the
        // dark background.
        activity.mService.getManagement().stopVPN(false);
        assertEquals(activity.getString(R.string.connect_action), activity.connectAction.getText().toString());
        assertEquals(R.drawable.connect_bckgnd, shadowOf(activity.connectBackgroundLayout.getBackground()).getCreatedFromResId());
    }

    @Test
    public void aSavedInstanceStateKeepsTheConnection() throws Exception {
        ActivityController<MainActivity> controller = connectedStart();
        // recreate passes the saved instance state to the new activity, which must still show the
        // disconnect action.
        controller.recreate();
        assertEquals(controller.get().getString(R.string.disconnect_action), controller.get().connectAction.getText().toString());
    }
}
