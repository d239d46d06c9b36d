/*
 * Tests VIP status and the traffic balance on MainActivity. A subscription is placed in
 * BillingService with a purchase time some days back, and the app is expected to treat it as
 * lasting 30 days, storing VIP_EXPIRATION_DATE and showing the activated crown while it lasts.
 * Other tests cover a negative balance and a refused purchase on the VIP page.
 */
package com.syreno.hideme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.BillingService;
import com.mdu.fastvpn.unlimited.R;
import com.syreno.hideme.bill.IabHelper;
import com.syreno.hideme.pref.Prefs;
import com.syreno.hideme.share.ShareActivity;
import com.syreno.hideme.vip.GetVipActivity;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class VipTest extends AppTestBase {

    static MainActivity startWithSubscriptionBoughtDaysAgo(int days) throws Exception {
        // Worked: 29 days back leaves one day of a 30-day month, while 31 days back is a day past
        // it.
        long bought = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(days);
        BillingService.addOwnedPurchase("com.mdu.fastvpn.unlimited", IabHelper.ITEM_TYPE_SUBS, "1_month_sub", bought);
        MainActivity activity = laterStart().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // the balance's animation
        return activity;
    }

    static int crownOf(MainActivity activity) {
        // The crown's drawable resource id.
        return shadowOf(activity.getVipImageView.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void aSubscriptionBoughtMoreThanAMonthAgoLeavesTheUserFreeWith800Mb() throws Exception {
        MainActivity activity = startWithSubscriptionBoughtDaysAgo(31);
        // Once expired, the free balance of 800MB shows with the plain crown, and no expiration is
        // stored.
        assertEquals("800MB", activity.trafficRestTextView.getText().toString());
        assertEquals(R.drawable.ic_crown, crownOf(activity));
        assertEquals(-1, Prefs.instance().getLong("VIP_EXPIRATION_DATE", -1));
    }

    @Test
    public void aSubscriptionWithinItsMonthMakesTheUserVip() throws Exception {
        MainActivity activity = startWithSubscriptionBoughtDaysAgo(29);
        long expiration = Prefs.instance().getLong("VIP_EXPIRATION_DATE", -1);
        // Expiration minus now must be one day, within 60 seconds of slack for the time spent
        // starting.
        assertEquals(TimeUnit.DAYS.toMillis(1), expiration - System.currentTimeMillis(), 60000);
        assertEquals(activity.getString(R.string.title_activity_vip), activity.trafficRestTextView.getText().toString());
        assertEquals(R.drawable.ic_crown_activated, crownOf(activity));
    }

    @Test
    public void aBalanceBelowMinusOneGrants50MbAndOffersSharing() throws Exception {
        // A balance of -5 is below the -1 threshold the test is named for.
        Prefs.instance().putFloat("TRAFFIC_BALANCE", -5);
        MainActivity activity = laterStart().get();
        click(activity.connectMainLayout);
        // The click adds 50, so -5 + 50 = 45, and shows the no-data dialog whose positive button
        // opens sharing.
        assertEquals(45, Prefs.instance().getFloat("TRAFFIC_BALANCE", 0), 0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.alert_no_data),
                ((TextView) dialog.findViewById(R.id.message_dialog_exit)).getText().toString());
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(ShareActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theVipPagesPurchaseIsRefusedAndSaysSo() throws Exception {
        MainActivity activity = laterStart().get();
        click(activity.getVipImageView);
        GetVipActivity vip = Robolectric.buildActivity(GetVipActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        // The plans list is the first child of the content root; item 1 is clicked.
        ListView plans = (ListView) ((ViewGroup) vip.findViewById(android.R.id.content)).getChildAt(0);
        plans.performItemClick(null, 1, 1);
        // The toast must carry the billing response code for an unavailable item, and no VIP
        // expiration gets stored.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("response: " + BillingService.BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE));
        assertEquals(-1, Prefs.instance().getLong("VIP_EXPIRATION_DATE", -1));
    }
}
