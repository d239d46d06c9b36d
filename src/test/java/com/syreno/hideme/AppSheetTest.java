/*
 * Tests the app sheet on MainActivity, the drawer, and two screens the drawer opens. The sheet
 * lists apps stored with RealmHelper, then an add row. A stored app is launched when installed and
 * opens its store page otherwise. The add row's dialog offers the stored apps followed by launcher
 * apps, and saves checked ones only on the positive button. Drawer items are checked in order
 * against the activity each should start, and the auto-connect setting is turned on through
 * SettingsActivity before a start.
 */
package com.syreno.hideme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.SwitchPreference;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.mdu.fastvpn.unlimited.R;
import com.syreno.hideme.Realm.RealmHelper;
import com.syreno.hideme.faq.FaqActivity;
import com.syreno.hideme.feedback.ZenDesk;
import com.syreno.hideme.share.GetMoreUsageActivity;
import com.syreno.hideme.share.ShareActivity;
import com.syreno.hideme.vip.GetVipActivity;
import com.syreno.hideme.vpn.VPNActivity;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class AppSheetTest extends AppTestBase {

    /**
     * Lays the list out first so the row at the position has a view holder; a position beyond the
     * laid-out rows gives a null holder and a NullPointerException.
     */
    static TextView row(RecyclerView list, int position) {
        layout(list);
        return (TextView) list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void theSheetLaunchesInstalledAppsAndOpensThePlayStoreForOthers() throws Exception {
        // Maps is installed with a launcher activity and also stored; Chat is stored but not
        // installed.
        installLauncherApp("com.example.maps", "Maps");
        RealmHelper.createApp("Maps", "com.example.maps", true, null);
        RealmHelper.createApp("Chat", "com.example.chat", false, null);
        MainActivity activity = laterStart().get();
        RecyclerView sheet = activity.appSheetRecyclerView;

        // Two stored apps plus the add row make three rows, with the add row last at position 2.
        assertEquals(3, sheet.getAdapter().getItemCount());
        assertEquals(activity.getString(R.string.add_action), row(sheet, 2).getText().toString());
        // The installed app starts its own launcher component; the other opens the store page for
        // its package.
        click(row(sheet, 0));
        assertEquals("com.example.maps", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
        click(row(sheet, 1));
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().endsWith("id=com.example.chat"));
    }

    @Test
    public void addStoresTheCheckedAppsAndCancelChangesNothing() throws Exception {
        installLauncherApp("com.example.notes", "Notes");
        RealmHelper.createApp("Chat", "com.example.chat", false, null);
        MainActivity activity = laterStart().get();
        RecyclerView sheet = activity.appSheetRecyclerView;

        // With one stored app, the add row is at position 1.
        click(row(sheet, 1));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        RecyclerView choices = (RecyclerView) dialog.findViewById(R.id.servers_recycler);
        assertEquals("Notes", row(choices, 1).getText().toString()); // the stored apps, then the launcher's
        // Checking Notes and then pressing the negative button must leave only Chat stored.
        click(row(choices, 1));
        click(dialog.getButton(DialogInterface.BUTTON_NEGATIVE));
        assertEquals(1, RealmHelper.getApps().size());

        click(row(sheet, 1));
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        choices = (RecyclerView) dialog.findViewById(R.id.servers_recycler);
        // The dialog again offers two choices, Chat and Notes.
        assertEquals(2, choices.getAdapter().getItemCount());
        click(row(choices, 1));
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        // After the positive button Notes is stored after Chat, and the sheet grows to two apps
        // plus the add row.
        assertEquals("com.example.notes", RealmHelper.getApps().get(1).packageName);
        assertEquals(3, sheet.getAdapter().getItemCount());
    }

    @Test
    public void eachDrawerItemOpensItsScreen() throws Exception {
        MainActivity activity = laterStart().get();
        // items and screens are paired by index, so both lists must keep the same order.
        int[] items = {R.id.nav_vpn_servers, R.id.nav_get_vip, R.id.nav_more_usage, R.id.nav_share_app,
                R.id.nav_feedback, R.id.nav_settings, R.id.nav_faq};
        List<Class<? extends Activity>> screens = Arrays.asList(VPNActivity.class, GetVipActivity.class,
                GetMoreUsageActivity.class, ShareActivity.class, ZenDesk.class, SettingsActivity.class, FaqActivity.class);
        for (int i = 0; i < items.length; i++) {
            activity.onNavigationItemSelected(activity.navigationView.getMenu().findItem(items[i]));
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens.get(i).getName(), intent.getComponent().getClassName());
            // Building each started screen from its intent checks that it can be set up with what
            // the drawer sends.
            Robolectric.buildActivity(screens.get(i), intent).setup();
        }
        // The last item opens the page link from resources instead of an activity.
        activity.onNavigationItemSelected(activity.navigationView.getMenu().findItem(R.id.nav_facebook));
        assertEquals(activity.getString(R.string.facebook_page_link), shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void feedbackGoesToTheSupportAddress() {
        ZenDesk feedback = Robolectric.buildActivity(ZenDesk.class).setup().get();
        ((TextView) feedback.findViewById(R.id.feedback_message)).setText("Hello");
        click(feedback.findViewById(R.id.feedback_send));
        // The send button starts a wrapping intent whose EXTRA_INTENT is the email, addressed with
        // mailto: to the support address and carrying the typed text.
        Intent email = shadowOf(feedback).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:" + feedback.getString(R.string.support_email), email.getDataString());
        assertEquals("Hello", email.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void withAutoConnectOnAStartConnectsToTheDefaultServer() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ((SwitchPreference) settings.findPreference(settings.getString(R.string.start_connect_pref_key))).setChecked(true);
        MainActivity activity = laterStart().get();
        waitFor(() -> connected(activity));
    }
}
