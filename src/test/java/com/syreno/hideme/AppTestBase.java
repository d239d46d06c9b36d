/*
 * Shared Robolectric setup for the app tests. A ProviderServer built from a CSV of servers runs
 * for a whole test class, and tests that stop it call startServer again afterwards. Before each
 * test, the OpenVPNService binding, the VPN permission, billing and remote-config defaults are
 * reset. The static helpers drive MainActivity: laterStart seeds the preferences and waits for the
 * server list, while waitFor, settle and click run the main looper so work posted from the network
 * and tunnel threads reaches the UI.
 */
package com.syreno.hideme;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.vending.billing.BillingService;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.mdu.fastvpn.unlimited.R;
import com.syreno.hideme.Realm.RealmHelper;
import com.syreno.hideme.pref.Prefs;

import de.blinkt.openvpn.core.OpenVPNService;

import java.io.File;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVpnService;

import provider.ProviderServer;

/** The provider's stand-in server, and what Android does for the app: OpenVPNService's binding, the VPN permission. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Static, so the class-level hooks and the tests that restart it share one instance.
     */
    static ProviderServer server;

    Application app;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new ProviderServer(new File("stubs/provider/servers.csv"));
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
    }

    @Before
    public void bindVpnService() {
        app = RuntimeEnvironment.getApplication();
        OpenVPNService service = Robolectric.setupService(OpenVPNService.class);
        // Robolectric returns no binder for a bound service unless told; this makes a bind to
        // OpenVPNService receive the binder of the service set up just above.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, OpenVPNService.class), service.onBind(null));
        ShadowVpnService.setPrepareResult(null); // the user granted the VPN permission before
        // Reset before each test because tests such as VipTest add owned purchases to
        // BillingService.
        BillingService.reset();
        // Empty defaults undo keys a test set, such as AdsTest's force_update_app.
        FirebaseRemoteConfig.getInstance().setDefaults(new HashMap<String, Object>());
    }

    /** A start after the first, with server 1 as the default, once the server list is refreshed. */
    static ActivityController<MainActivity> laterStart() throws InterruptedException {
        // A nonzero FIRST_LAUNCH_DATE and a default server with id 1 and code DE are written
        // before setup, so they are in place when MainActivity is created.
        Prefs.instance().putLong("FIRST_LAUNCH_DATE", 1);
        Prefs.instance().putInt("DEFAULT_SERVER_ID", 1);
        Prefs.instance().putString("DEFAULT_SERVER_COUNTRY_CODE", "DE");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Waits for two servers from getServers(true), out of the three the list holds, so tests
        // don't race the fetch.
        waitFor(() -> RealmHelper.getServers(true).size() == 2);
        return controller;
    }

    static boolean connected(MainActivity activity) {
        // Compares the connect button's label with the connected text; used as a polling
        // condition.
        return activity.connectAction.getText().toString().equals(activity.getString(R.string.connected_action));
    }

    /** The text of the latest Material dialog. */
    static String latestMaterialDialogText() {
        TextView content = ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView();
        // A dialog with no content view yields an empty string, so callers can compare it without
        // a null check.
        return content == null ? "" : content.getText().toString();
    }

    /** Runs the main looper until the condition holds, while the network and the tunnel work in their threads. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds of 20 ms, about 10 seconds, idling the main looper after each sleep so
        // callbacks posted by the network client run; the final assert fails the test if the
        // condition never held.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Gives the network and the tunnel a second to answer, running the main looper. */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static void click(View view) {
        view.performClick();
        // Idles right away so that whatever the click posts to the main thread is done before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lays a view out as a phone screen would, so that a RecyclerView makes its rows. */
    static void layout(View view) {
        // Width is exactly 720 px and height at most 1280, then the view is laid out at its
        // measured height; rows below that height get no view holder.
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 720, view.getMeasuredHeight());
    }

    /** Installs an app with a launcher activity. */
    void installLauncherApp(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName launcher = new ComponentName(packageName, packageName + ".Main");
        // The launcher activity is named after the package plus .Main and carries the same label,
        // with a MAIN/LAUNCHER filter so queries for launchable apps find it.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher).nonLocalizedLabel = label;
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
    }
}
