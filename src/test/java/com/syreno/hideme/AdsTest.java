/*
 * Robolectric tests for the dialogs and the ad around a started MainActivity: back shows an exit
 * dialog whose positive button finishes the activity, a forced update from remote config sends the
 * user to the store page, and clicking the ad grows both the traffic balance and the day's bonus
 * counter, which restarts on a new day.
 */
package com.syreno.hideme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.mdu.fastvpn.unlimited.R;
import com.syreno.hideme.pref.Prefs;

import java.time.Duration;
import java.util.Collections;

import org.joda.time.DateTime;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class AdsTest extends AppTestBase {

    @Test
    public void backShowsTheExitDialogWhoseExitFinishes() throws Exception {
        MainActivity activity = laterStart().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); // the exit dialog's ad is loaded
        activity.onBackPressed();
        // With no VPN running, the exit dialog shows the no-VPN leave message.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.leave_app_message_no_vpn),
                ((TextView) dialog.findViewById(R.id.message_dialog_exit)).getText().toString());
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aForcedUpdateOpensThePlayStorePage() throws Exception {
        // Setting the default before the start is enough for the app to read force_update_app as
        // yes; AppTestBase clears these defaults before each test.
        FirebaseRemoteConfig.getInstance().setDefaults(Collections.<String, Object>singletonMap("force_update_app", "yes"));
        MainActivity activity = laterStart().get();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.alert_version_expired_content), latestMaterialDialogText());
        click(dialog.getActionButton(DialogAction.POSITIVE));
        // The store intent's data ends with id= and this app's package name.
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().endsWith("id=" + activity.getPackageName()));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aClickOnTheAdAdds50MbToTheBalanceAndToTheDaysCount() throws Exception {
        int today = new DateTime().getDayOfYear();
        // CURRENT_DAY set to today makes the stored counter of 100 count as today's, so a click
        // adds to it.
        Prefs.instance().putInt("CURRENT_DAY", today);
        Prefs.instance().putFloat("TRAFFIC_INCREASE_PER_DAY", 100);
        laterStart();
        click(VPNApplication.adView);
        // Worked: the balance rises by 50 to 850, and today's count goes from 100 to 150.
        assertEquals(850, Prefs.instance().getFloat("TRAFFIC_BALANCE", 0), 0);
        assertEquals(150, Prefs.instance().getFloat("TRAFFIC_INCREASE_PER_DAY", 0), 0);

        // today % 365 + 1 always differs from today: 365 gives 1, 40 gives 41, and 366 in a leap
        // year gives 2.
        Prefs.instance().putInt("CURRENT_DAY", today % 365 + 1); // another day: its count starts again
        laterStart();
        click(VPNApplication.adView);
        assertEquals(900, Prefs.instance().getFloat("TRAFFIC_BALANCE", 0), 0);
        // On a stored day other than today the count restarts at 50, the balance still gains 50 to
        // reach 900, and CURRENT_DAY is set back to today.
        assertEquals(50, Prefs.instance().getFloat("TRAFFIC_INCREASE_PER_DAY", 0), 0);
        assertEquals(today, Prefs.instance().getInt("CURRENT_DAY", -1));
    }
}
