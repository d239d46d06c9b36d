/*
 * Runs the app's main screen. It loads the server list, keeps a traffic balance and a VIP expiry
 * in Prefs, and fetches credentials and an OpenVPN config for the chosen server over HTTP. It then
 * writes that config to a file, parses it into a VpnProfile and starts the OpenVPN service on a
 * worker thread. A ConnectionState field decides what the connect button does and which controls
 * initUi shows. That field is changed by click handlers, network callbacks and VpnStatus state
 * events. Users without VIP get native and interstitial ads, and clicking a native ad adds 50 MB
 * to the balance. A main-thread Handler re-reads the balance every two seconds, and onResume and
 * onPause bind and release the OpenVPN service and the state listener as a pair.
 */
package com.syreno.hideme;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.VpnService;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.syreno.hideme.Realm.App;
import com.syreno.hideme.Realm.RealmHelper;
import com.syreno.hideme.appsheet.AppInfo;
import com.syreno.hideme.appsheet.AppSheetAction;
import com.syreno.hideme.appsheet.AppSheetAdapter;
import com.syreno.hideme.appsheet.AppShowDialogAdapter;
import com.syreno.hideme.appsheet.StartAppSheetAdapter;
import com.syreno.hideme.appsheet.VPNSheetActionsBuilder;
import com.syreno.hideme.bill.IabHelper;
import com.syreno.hideme.bill.IabResult;
import com.syreno.hideme.bill.Inventory;
import com.syreno.hideme.bill.Purchase;
import com.syreno.hideme.faq.FaqActivity;
import com.syreno.hideme.feedback.ZenDesk;
import com.syreno.hideme.pref.Prefs;
import com.syreno.hideme.share.GetMoreUsageActivity;
import com.syreno.hideme.share.ShareActivity;
import com.syreno.hideme.utils.AppUtils;
import com.syreno.hideme.utils.ShareUtils;
import com.syreno.hideme.vip.DividerItemDecoration;
import com.syreno.hideme.vip.GetVipActivity;
import com.syreno.hideme.vip.VipUtils;
import com.syreno.hideme.vpn.ServerUtils;
import com.syreno.hideme.vpn.VPNActivity;
import com.syreno.hideme.vpn.model.Server;
import com.syreno.hideme.vpn.model.ServerConfig;
import com.syreno.hideme.vpn.model.ServerResponse;
import com.syreno.hideme.vpn.model.VPNServerClient;
import com.mdu.fastvpn.unlimited.R;

import de.blinkt.openvpn.VpnProfile;
import de.blinkt.openvpn.core.CommonUtils;
import de.blinkt.openvpn.core.ConfigParser;
import de.blinkt.openvpn.core.CustomerConfig;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.ProfileManager;
import de.blinkt.openvpn.core.VPNLaunchHelper;
import de.blinkt.openvpn.core.VpnStatus;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import me.grantland.widget.AutofitTextView;

import org.joda.time.DateTime;

import retrofit2.Call;

/**
 * The activity implements four callback interfaces itself. It receives drawer selections, app
 * sheet clicks, billing inventory results and VPN state changes directly, and all of them work on
 * the same fields.
 */
public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener,
        AppSheetAdapter.AppSheetActionListener, IabHelper.QueryInventoryFinishedListener, VpnStatus.StateListener {

    private static final String TAG = "syreno";
    /**
     * Request code for the server chooser. The VPN permission request instead uses the literal 70,
     * and onActivityResult tells the two apart.
     */
    private static final int GET_SERVER_REQUEST_CODE = 1364;

    /**
     * Bundle keys. onSaveInstanceState writes these values and onCreate reads them back when the
     * activity is recreated.
     */
    private static final String STATE = "STATE";
    private static final String DEBUG_TAG = "GestureDetector";

    private static final String CURRENT_TRAFFIC = "CURRENT_TRAFFIC";

    /**
     * Length of the connect countdown in seconds. connect() multiplies it by 1000 for the
     * CountDownTimer, so 60 gives a 60 000 ms wait, in 1 s ticks, before change_server runs.
     */
    private static final int DEFAULT_COUNTDOWN_VALUE = 60;

    private static final float MAXIMUM_CONNECT_LAYOUT_WEIGHT = 1f;
    private static final float MINIMUM_CONNECT_LAYOUT_WEIGHT = 0.5f;

    private static final float MINIMUM_GESTURE_SENSITIVITY = 4;
    private static final float MAXIMUM_GESTURE_SENSITIVITY = 80;

    /**
     * Start value of the balance animation. It is static, so it outlives a single activity
     * instance, and a recreated activity animates from the last value shown rather than from 0.
     */
    private static float previousTraffic = 0;
    /**
     * Container that a freshly loaded native ad is placed into when initFbAd runs with
     * addViewAfterLoad set. onBackPressed and showDisconnectDialog point it at their dialog's ad
     * slot before loading.
     */
    RelativeLayout targetAdLayout;
    RelativeLayout adLayout;
    @Bind(R.id.drawer_layout)
    DrawerLayout drawer;

    @Bind(R.id.nav_view)
    NavigationView navigationView;

    @Bind(R.id.app_sheet)
    RecyclerView appSheetRecyclerView;

    @Bind(R.id.traffic_rest)
    AutofitTextView trafficRestTextView;

    @Bind(R.id.server_action_text)
    TextView serverActionText;

    @Bind(R.id.get_vip)
    ImageView getVipImageView;

    @Bind(R.id.choose_server_country)
    ImageView chooseServerImageView;

    @Bind(R.id.connect_main_layout)
    RelativeLayout connectMainLayout;

    @Bind(R.id.connect_layout)
    LinearLayout connectLayout;

    @Bind(R.id.anim_layout)
    LinearLayout animLayout;

    @Bind(R.id.connect_background)
    RelativeLayout connectBackgroundLayout;

    @Bind(R.id.connect_action)
    TextView connectAction;

    @Bind(R.id.main_layout)
    LinearLayout mainLayout;

    @Bind(R.id.network_connection_layout)
    LinearLayout networkConnectionLayout;

    @Bind(R.id.open_wifi)
    Button openWiFiButton;
    @Bind(R.id.open_mobile)
    Button openMobileButton;

    @Bind(R.id.toolbar) Toolbar toolbar;

    /**
     * Set by mConnection when the bind in onResume completes and cleared on disconnect.
     * showDisconnectDialog reads its traffic counter, and disconnect checks it for null before
     * stopping the tunnel.
     */
    protected OpenVPNService mService = null;

    /**
     * At most one countdown and one connect dialog exist at a time. connect() cancels or dismisses
     * the previous ones before storing new ones, and ForceCancelTimer and updateState close them.
     */
    private CountDownTimer countDownTimer;
    private MaterialDialog modalDialog;
    private RequestQueue queue;
    /**
     * Holds the server id, user name, password and config text taken from the HTTP response.
     * onSelectVPNProfile copies the credentials from here into the profile it builds.
     */
    private ServerConfig syreNo;
    public View dialogLayout;
    private GestureDetector detector;
    private List<AppInfo> appInfoList = new ArrayList<>();
    private List<Dialog> dialogs;
    /**
     * Current phase of the screen. Only connectVPN sets CONNECTING, only updateState sets
     * CONNECTED, and startScan sets SCAN or RETRY_SCAN.
     */
    private ConnectionState connectionState;
    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    private IabHelper mHelper;
    private float[] previousY = {0, 0};
    private boolean isUnlimitedVip = false;
    private VpnProfile mSelectedProfile;
    /**
     * Megabytes shown as used in the disconnect dialog. It is saved and restored across recreation
     * under CURRENT_TRAFFIC.
     */
    private float currentSessionTraffic = 0;
    /**
     * Runs the two-second balance poll on the main looper. onDestroy removes its callbacks so the
     * poll stops with the activity.
     */
    private Handler trafficHandler;
    private Tracker mTracker;
    /**
     * Countdown length in seconds. It starts at DEFAULT_COUNTDOWN_VALUE and is read each time
     * connect() builds a timer.
     */
    private long timerValue = DEFAULT_COUNTDOWN_VALUE;
    /**
     * Delivers the OpenVPNService instance when the bind from onResume completes. Until then
     * mService stays null.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // Bound to OpenVPNService; keep a reference to the service instance
            OpenVPNService.LocalBinder binder = (OpenVPNService.LocalBinder) service;
            // The cast only works for a binder returned by the in-process OpenVPNService that
            // onResume binds to.
            mService = binder.getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            mService = null;
        }

    };
    /**
     * Megabyte balance last read from TRAFFIC_BALANCE by updateTraffic. startConnection compares
     * it against -1 to decide whether the user has data left.
     */
    private float restTraffic;
    /**
     * adView is the native ad view prepared for dialogs. adViewConnected is the one loaded for the
     * connected page, and initConnectedFbAd also publishes it to VPNApplication.
     */
    private RelativeLayout adView;
    private RelativeLayout adViewConnected;
    /**
     * Each ad field holds only the most recent instance. The load callbacks compare against these
     * fields so that a load from a replaced request is ignored.
     */
    private NativeAd nativeAd;
    private NativeAd connectedNativeAd;
    private InterstitialAd interstitialAd;

    ////////////////////////Main methods///////////////////////////
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The startup order matters. Views must be bound before the drawer and toolbar are set up,
        // and connectionState must be restored before the auto-connect check and before initUi.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        VPNApplication application = (VPNApplication) getApplication();
        // Reuses an ad view that an earlier initConnectedFbAd load stored on VPNApplication. For
        // users without VIP, initConnectedFbAd below replaces it.
        adViewConnected = VPNApplication.adView;
        mTracker = application.getDefaultTracker();
        mTracker.setScreenName("Main Activity");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        // Every later analytics hit from this tracker carries the device's ANDROID_ID as its user
        // id.
        mTracker.set("&uid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
        // ButterKnife.bind has to run after setContentView. The toolbar, drawer and every other
        // @Bind field are null until it returns.
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        navigationView.setNavigationItemSelectedListener(this);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        // Dialogs added here are dismissed and forgotten in onPause, so a paused activity leaves
        // none showing.
        dialogs = new ArrayList<>();
        queue = Volley.newRequestQueue(this);
        syreNo = new ServerConfig();
        final Prefs prefs = Prefs.instance();
        // After recreation, the session traffic shown in the disconnect dialog continues from the
        // saved value instead of restarting at 0.
        if (savedInstanceState != null) {
            currentSessionTraffic = savedInstanceState.getFloat(CURRENT_TRAFFIC);
        }
        // The -1 default means there is no stored expiry, so the user is not VIP. A future expiry
        // grants VIP immediately. Otherwise initUserState queries billing asynchronously and may
        // grant VIP later through onQueryInventoryFinished.
        long vipExpirationDate = Prefs.instance().getLong("VIP_EXPIRATION_DATE", -1);
        if (vipExpirationDate > System.currentTimeMillis()) {
            isUnlimitedVip = true;
        } else {
            initUserState();
        }

        // Ads are loaded only when the stored expiry lies in the past. The disconnect-dialog ad
        // waits 5 s so that it does not compete with the connected-page ad loading at the same
        // moment.
        if (Prefs.instance().getLong("VIP_EXPIRATION_DATE", -1) < System.currentTimeMillis()) {
            initConnectedFbAd();
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    initFbAd(false);
                }
            }, 5000);
        }

        // The state comes back only from a saved Bundle. A fresh start, or a Bundle without the
        // key, always begins as DISCONNECTED.
        if (savedInstanceState != null) {
            ConnectionState connectionState = (ConnectionState) savedInstanceState.getSerializable(STATE);
            if (connectionState != null) {
                this.connectionState = connectionState;
            } else {
                this.connectionState = ConnectionState.DISCONNECTED;
            }
        } else {
            this.connectionState = ConnectionState.DISCONNECTED;
        }

        // Auto-connect runs only from DISCONNECTED and only when the preference is on. A missing
        // DEFAULT_SERVER_ID gives -1, which connectVPN rejects with a warning toast.
        if (this.connectionState == ConnectionState.DISCONNECTED) {
            String autoStartKey = getString(R.string.start_connect_pref_key);
            if (Prefs.instance().getBoolean(autoStartKey, false)) {
                int serverId = Prefs.instance().getInt("DEFAULT_SERVER_ID", -1);
                connectVPN(serverId);
            }
        }
        LinearLayoutManager layoutManager;
        // FIRST_LAUNCH_DATE defaults to Long.MAX_VALUE, so on the first launch this test fails and
        // the else branch records the date and runs a full scan. Later launches refresh the server
        // list without picking a server and show a three-column app grid. A restored SCAN or
        // RETRY_SCAN state also takes the else branch, so an interrupted scan starts again.
        if (prefs.getLong("FIRST_LAUNCH_DATE", Long.MAX_VALUE) <= System.currentTimeMillis() && connectionState != ConnectionState.SCAN && connectionState != ConnectionState.RETRY_SCAN) {
            initServerInfo(false);
            layoutManager = new GridLayoutManager(this, 3);
            // Every callback returns false, so the detector never claims a gesture.
            GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDown(MotionEvent event) {
                    return false;
                }

                @Override
                public void onShowPress(MotionEvent e) {

                }

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return false;
                }

                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                    return false;
                }

                @Override
                public void onLongPress(MotionEvent e) {

                }

                @Override
                public boolean onFling(MotionEvent event1, MotionEvent event2,
                                       float velocityX, float velocityY) {
                    return false;
                }

            };
            detector = new GestureDetector(this, gestureListener);
            initAdapter();
            appSheetRecyclerView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Because the detector always returns false, this listener never consumes a
                    // touch, and the RecyclerView still scrolls and handles item clicks itself.
                    return v == appSheetRecyclerView && detector.onTouchEvent(event);
                }

            });
            // An empty stored country code makes initChooseServerButton show the warning icon
            // instead of a flag.
            String countryCode = Prefs.instance().getString("DEFAULT_SERVER_COUNTRY_CODE", "");
            initChooseServerButton(countryCode);
        } else {
            // The first launch gets a single-column start sheet and an immediate scan. The scan
            // picks the first server of the user's tier and connects to it.
            prefs.putLong("FIRST_LAUNCH_DATE", System.currentTimeMillis());
            layoutManager = new LinearLayoutManager(this);
            StartAppSheetAdapter appSheetAdapter = new StartAppSheetAdapter(this);
            appSheetRecyclerView.setAdapter(appSheetAdapter);
            startScan();
        }

        // The layout manager is chosen by whichever branch ran above. It is applied here so both
        // paths set it exactly once.
        appSheetRecyclerView.setLayoutManager(layoutManager);
        // initUi runs after connectionState is final. startScan in the else branch has already
        // called it once, and this call repeats it with the same state.
        initUi();
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().build();
        mFirebaseRemoteConfig.setConfigSettings(configSettings);
        // An expiration of 0 tells fetch to ignore any cached values and go to the server every
        // time the activity is created.
        long cacheExpiration = 0;

        mFirebaseRemoteConfig.fetch(cacheExpiration)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            // Fetched values must be activated before they are returned
                            Log("Fetch Succeeded");
                            // Fetched values are not visible to getString until they are
                            // activated. checkUpdate is therefore called again afterwards, now
                            // reading the newly active value.
                            mFirebaseRemoteConfig.activateFetched();
                            Log("Initiating remote config");
                            Log("RemoteConfigLog:" + mFirebaseRemoteConfig.getString("force_update_app") + "'");
                            checkUpdate();
                        } else {
                            Log("Fetch failed");
                        }
                    }
                });

        // This first check runs before the fetch completes. It uses whatever values are already
        // active, and the fetch callback repeats the check with fresh ones.
        checkUpdate();
        trafficHandler = new Handler(Looper.getMainLooper());
        // The first run happens at once and each run schedules the next two seconds later. Because
        // the reschedule sits in finally, an exception in updateTraffic does not stop the poll.
        trafficHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    updateTraffic();

                } finally {
                    trafficHandler.postDelayed(this, TimeUnit.SECONDS.toMillis(2));
                }
            }
        });
    }

    /**
     * Only users without VIP get an interstitial. Each call creates a new ad, stores it in
     * interstitialAd (replacing any earlier one) and shows it as soon as it loads. onDestroy
     * destroys only the instance in the field at that moment.
     */
    private void showInternestialFbAd() {
        if (!isUnlimitedVip) {
            interstitialAd = new InterstitialAd(MainActivity.this, "YOUR_FB_PLACEMENT_ID");
            interstitialAd.setAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {

                }

                @Override
                public void onInterstitialDismissed(Ad ad) {

                }

                @Override
                public void onError(Ad ad, AdError adError) {

                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // The ad is shown from its own load callback, so nothing appears if loading
                    // fails. The empty onError means a failed load has no other effect.
                    interstitialAd.show();
                }

                @Override
                public void onAdClicked(Ad ad) {

                }
            });
            Log("Advertisement is going to load");
            // Load the interstitial ad
            interstitialAd.loadAd();
        }
    }

    /**
     * The update dialog appears only when the remote value equals exactly "yes". It cannot be
     * cancelled, and its only button sends the user to the store intent and finishes the activity,
     * which blocks further use.
     */
    public void checkUpdate() {

        if (mFirebaseRemoteConfig.getString("force_update_app").equals("yes")) {
            new MaterialDialog.Builder(MainActivity.this)
                    .title(R.string.alert_version_expired_title)
                    .cancelable(false)
                    .content(R.string.alert_version_expired_content)
                    .positiveText(R.string.update)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            Intent intent = AppUtils.openPlayStore(MainActivity.this, getPackageName());
                            startActivity(intent);
                            finish();
                            analyTicsTracker("Updating App", false, "Action");
                        }
                    })
                    .show();

        } else {

            Log("App is upto date");
        }
    }

    /**
     * Builds one of two event shapes from the stored server id. With server true, the category is
     * the id and the action is unchanged. Otherwise the category is cat and the id is appended to
     * the action. For example, "Scanning" with id 12 becomes category "Action" and action
     * "Scanning(12)", or "Scanning(-1)" if no server is stored.
     */
    public void analyTicsTracker(String action, boolean server, String cat) {
        int serverId = Prefs.instance().getInt("DEFAULT_SERVER_ID", -1);
        if (server) {
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory(Integer.toString(serverId))
                    .setAction(action)
                    .build());
        } else {
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory(cat)
                    .setAction(action + "(" + serverId + ")")
                    .build());
        }
    }

    @Override
    public void onBackPressed() {
        // An open drawer takes the back press first, and only a closed drawer leads to the exit
        // dialog.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            // Builds the exit dialog. The message changes when no tunnel is up. For users without
            // VIP, the prepared adView is placed in the dialog's ad slot and the next ad load
            // starts at once, so adView points to a new view while the placed one stays in the
            // dialog.
            try {
                View exitDialogLayout = View.inflate(this, R.layout.dialog_exit, null);
                exitDialogLayout.setVisibility(View.VISIBLE);
                RelativeLayout adLayoutExit = (RelativeLayout) exitDialogLayout.findViewById(R.id.ad_layout_exit);
                if (connectionState == ConnectionState.DISCONNECTED) {
                    TextView message = (TextView) exitDialogLayout.findViewById(R.id.message_dialog_exit);
                    message.setText(getString(R.string.leave_app_message_no_vpn));
                }
                if (!isUnlimitedVip) {
                    adLayoutExit.removeAllViews();
                    targetAdLayout = adLayoutExit;
                    if (adView != null) {
                        // addView throws IllegalStateException if adView is still attached to
                        // another dialog. The surrounding catch then skips the exit dialog
                        // entirely, so that back press does nothing.
                        adLayoutExit.addView(adView);
                    }
                    initFbAd(false);
                }
                new android.support.v7.app.AlertDialog.Builder(this)
                        .setView(exitDialogLayout)
                        .setPositiveButton(getString(R.string.alert_no_internet_exit),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // finish() is called before the analytics event. The event
                                        // still sends because finish only schedules the activity's
                                        // teardown.
                                        finish();
                                        analyTicsTracker("User is exiting", true, "");

                                    }
                                })
                        .setNegativeButton(getString(R.string.cancel_action), null)
                        .show();
            } catch (Exception e) {
                Log("Adview is busy");
            }
        }
    }

    /**
     * Adds 50 MB to TRAFFIC_BALANCE and to the TRAFFIC_INCREASE_PER_DAY counter. The counter
     * restarts from zero when the stored day of the year differs from today. For example, stored
     * day 40, today 41, counter 150 and balance 20 become counter 50 and balance 70, with
     * CURRENT_DAY set to 41.
     */
    private void give50MbData() {
        Prefs prefs = Prefs.instance();
        float restTraffic = prefs.getFloat("TRAFFIC_BALANCE", 0);
        float dayTrafficIncrease = prefs.getFloat("TRAFFIC_INCREASE_PER_DAY", 0);
        int savedDay = prefs.getInt("CURRENT_DAY", -1);
        int currentDay = new DateTime(System.currentTimeMillis()).getDayOfYear();
        if (savedDay == -1 || savedDay != currentDay) {
            dayTrafficIncrease = 0;
        }
        dayTrafficIncrease += 50;
        restTraffic = restTraffic + 50;
        prefs.putFloat("TRAFFIC_INCREASE_PER_DAY", dayTrafficIncrease);
        prefs.putInt("CURRENT_DAY", currentDay);
        prefs.putFloat("TRAFFIC_BALANCE", restTraffic);
        // The toast and the UI refresh wait 5 s. The two-second poll in updateTraffic may show the
        // new balance before then.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Toast(getString(R.string.bonus_type_label, getString(R.string.bonus_type_50mb_fb)));
                updateUITrafficBalance();
            }
        }, 5000);
    }

    /**
     * Reached from startConnection when a user without VIP has a balance below -1. The 50 MB bonus
     * is added before the dialog is built, so the user can connect again even if they dismiss it.
     */
    private void dataExpired() {
        try {
            give50MbData();

            View exitDialogLayout = View.inflate(this, R.layout.dialog_exit, null);
            exitDialogLayout.setVisibility(View.VISIBLE);
            RelativeLayout layout = (RelativeLayout) exitDialogLayout.findViewById(R.id.ad_layout_exit);

            TextView message = (TextView) exitDialogLayout.findViewById(R.id.message_dialog_exit);
            message.setText(getString(R.string.alert_no_data));
            // The analytics event fires before the dialog shows. If building the dialog throws,
            // the catch below still leaves the bonus and the event recorded.
            analyTicsTracker("User has no data", true, "");
            new android.support.v7.app.AlertDialog.Builder(this)
                    .setView(exitDialogLayout)
                    .setPositiveButton(getString(R.string.share_action),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(getBaseContext(), ShareActivity.class);
                                    startActivity(intent);
                                }
                            })
                    .setNegativeButton(getString(R.string.cancel_action),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            })
                    .show();
        } catch (Exception e) {
            Log("Adview is busy");
        }
    }


    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.nav_feedback) {
            Intent intent = new Intent(this, ZenDesk.class);
            startActivity(intent);

        } else if (id == R.id.nav_facebook) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.facebook_page_link)));
            startActivity(browserIntent);

        } else if (id == R.id.nav_share_app) {
            Intent intent = new Intent(this, ShareActivity.class);
            startActivity(intent);

        } else if (id == R.id.nav_get_vip) {
            openGetVipPage();
        } else if (id == R.id.nav_more_usage) {
            Intent intent = new Intent(this, GetMoreUsageActivity.class);
            startActivity(intent);

        } else if (id == R.id.nav_settings) {
            Intent intent = new Intent(this, SettingsActivity.class);
            startActivity(intent);

        } else if (id == R.id.nav_vpn_servers) {
            openChooseServer();
        } else if (id == R.id.nav_faq) {
            Intent intent = new Intent(this, FaqActivity.class);
            startActivity(intent);
        }
        // The drawer closes after every selection, including unknown ids, and returning true marks
        // the item as handled.
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onItemClick(AppSheetAction action) {
        // An action with no package name is the add entry, and it opens the app picker. Otherwise
        // the package is launched if it is marked installed, or its store page is opened if not.
        if (action.packageName == null) {
            showAppSheet();
        } else {
            Intent intent;
            if (action.isInstalled) {
                intent = getPackageManager().getLaunchIntentForPackage(action.packageName);
            } else {
                intent = AppUtils.openPlayStore(this, action.packageName);
            }

            // getLaunchIntentForPackage returns null for a package with no launcher activity. The
            // check makes such a click do nothing instead of crashing startActivity.
            if (intent != null) {
                startActivity(intent);
            }
        }
    }
    ////////////////////////Main methods///////////////////////////


    /////////////////////////Click actions////////////////////////
    @OnClick(R.id.get_vip)
    void openGetVipPage() {
        // Opens the VIP page without waiting for a result. The VIP state is picked up later by the
        // poll or by a billing query.
        Intent intent = new Intent(this, GetVipActivity.class);
        startActivity(intent);
    }

    /**
     * Started for a result so that the chosen server id returns to onActivityResult under
     * GET_SERVER_REQUEST_CODE and triggers a connection there.
     */
    @OnClick(R.id.choose_server_country)
    void openChooseServer() {
        Intent intent = new Intent(this, VPNActivity.class);
        startActivityForResult(intent, GET_SERVER_REQUEST_CODE);
    }
    /////////////////////////Click actions////////////////////////

    private void updateUITrafficBalance() {
        // Users without VIP see a count that animates in whole megabytes from previousTraffic to
        // restTraffic over 2 s. Both ends are rounded, so 812.6 shows as 813MB. previousTraffic is
        // updated before the animation starts, so the next call begins from this target even if
        // this animation is still running.
        if (!isUnlimitedVip) {
            String trafficStringLabel = new DecimalFormat("#.##").format(restTraffic);
            trafficRestTextView.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
            ValueAnimator animator = new ValueAnimator();
            animator.setObjectValues(Math.round(previousTraffic), Math.round(restTraffic));
            previousTraffic = restTraffic;
            animator.setDuration(2000);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    if (!isUnlimitedVip) {
                        // The VIP test inside the listener stops the count from overwriting the
                        // VIP label if VIP turns on while an animation is still running.
                        trafficRestTextView.setText((int) animation.getAnimatedValue() + "MB");
                    }
                }
            });
            animator.start();
            getVipImageView.setVisibility(View.VISIBLE);
            getVipImageView.setImageResource(R.drawable.ic_crown);
        } else {
            // VIP users see a fixed label and the activated crown instead of a count, and no
            // animation runs.
            trafficRestTextView.setText(R.string.title_activity_vip);
            trafficRestTextView.setTextColor(ContextCompat.getColor(this, R.color.y));
            getVipImageView.setVisibility(View.VISIBLE);
            getVipImageView.setImageResource(R.drawable.ic_crown_activated);
        }
    }

    //////////////////////////UI initialization backend /////////////////////
    private void updateTraffic() {
        // A missing TRAFFIC_BALANCE reads as -1. The first read then seeds the balance with 800 MB
        // and stores it, so it happens only once per install.
        float prevRestTraffic = restTraffic;
        Prefs prefs = Prefs.instance();
        restTraffic = prefs.getFloat("TRAFFIC_BALANCE", -1);
        if (restTraffic == -1) {
            restTraffic = 800;
            prefs.putFloat("TRAFFIC_BALANCE", restTraffic);
        }
        // The poll only ever switches VIP on, never off. An expiry found in the future while the
        // app runs grants VIP on the next tick.
        boolean isPrevVIP = isUnlimitedVip;
        long vipExpirationDate = Prefs.instance().getLong("VIP_EXPIRATION_DATE", -1);
        if (vipExpirationDate > System.currentTimeMillis()) {
            isUnlimitedVip = true;
        }

        // The UI is refreshed only when the balance or the VIP flag changed, so the two-second
        // poll does not restart the animation on every tick. On the first tick the balance goes
        // from 0 to the stored value, which triggers one animation.
        if ((restTraffic != prevRestTraffic) || (isPrevVIP != isUnlimitedVip)) {
            updateUITrafficBalance();
        }
    }

    private void initUi() {
        // Maps connectionState to the button text and to which controls are visible. SCAN and
        // RETRY_SCAN hide the traffic label, and no other case shows it again; initServerInfo
        // makes it visible once the scan ends.
        switch (connectionState) {
            case CONNECTED:
                connectAction.setText(R.string.disconnect_action);
                networkConnectionLayout.setVisibility(View.GONE);

                chooseServerImageView.setVisibility(View.VISIBLE);
                getVipImageView.setVisibility(View.VISIBLE);
                serverActionText.setVisibility(View.VISIBLE);

                break;
            case DISCONNECTED:
                connectAction.setText(R.string.connect_action);
                chooseServerImageView.setVisibility(View.VISIBLE);
                networkConnectionLayout.setVisibility(View.GONE);
                getVipImageView.setVisibility(View.VISIBLE);
                serverActionText.setVisibility(View.VISIBLE);
                break;
            case CONNECTING:
                connectAction.setText(R.string.connecting_action);
                chooseServerImageView.setVisibility(View.VISIBLE);
                networkConnectionLayout.setVisibility(View.GONE);
                getVipImageView.setVisibility(View.VISIBLE);
                serverActionText.setVisibility(View.VISIBLE);
                break;
            case SCAN:
                connectAction.setText(R.string.scanning_action);
                chooseServerImageView.setVisibility(View.VISIBLE);
                networkConnectionLayout.setVisibility(View.GONE);
                trafficRestTextView.setVisibility(View.GONE);
                getVipImageView.setVisibility(View.VISIBLE);
                serverActionText.setVisibility(View.VISIBLE);
                break;
            // RETRY_SCAN means the scan found no network. The flag and server text are hidden and
            // the Wi-Fi and mobile-data panel is shown instead.
            case RETRY_SCAN:
                connectAction.setText(R.string.retry_scanning_action);
                chooseServerImageView.setVisibility(View.GONE);
                networkConnectionLayout.setVisibility(View.VISIBLE);
                getVipImageView.setVisibility(View.VISIBLE);
                serverActionText.setVisibility(View.GONE);
                trafficRestTextView.setVisibility(View.GONE);
                break;
        }
    }

    ////////////////////////Start Vpn connection///////////////////////
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The server chooser returns the picked id under SERVER_ID, where -1 means missing and is
        // rejected by connectVPN. The flag comes from the stored DEFAULT_SERVER_COUNTRY_CODE, not
        // from the intent, and falls back to "GB" when nothing is stored.
        switch (requestCode) {
            case GET_SERVER_REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    int serverId = data.getIntExtra("SERVER_ID", -1);
                    String flagCode = Prefs.instance().getString("DEFAULT_SERVER_COUNTRY_CODE", "GB");
                    chooseServerImageView.setImageResource(ServerUtils.getServerFlagByCode(flagCode));
                    syreNo.setServerId(serverId);

                    connectVPN(serverId);
                } else {
                    super.onActivityResult(requestCode, resultCode, data);
                }
                break;
            // Code 70 comes from startVPN. It arrives either from the system VPN consent screen or
            // from a direct call with RESULT_OK when no consent is needed. OK starts OpenVPN on a
            // worker thread, and cancel tears down the countdown, the dialog and the connection.
            case 70:
                if (resultCode == RESULT_OK) {
                    new startOpenVpnThread().start();
                }
                if (resultCode == RESULT_CANCELED) {
                    Log("Vpn permission cancelled");
                    analyTicsTracker("VPN Permission Canceled", false, "Action");
                    ForceCancelTimer();
                }
                break;
            // Any other request code, such as one coming back from an activity started elsewhere,
            // refreshes the balance display before passing the result to the superclass.
            default:
                updateUITrafficBalance();
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @OnClick(R.id.connect_main_layout)
    protected void startConnection() {
        // Only a balance below -1 counts as exhausted for users without VIP. For example, -0.5
        // still connects while -2 opens dataExpired. VIP users skip the check entirely.
        if (restTraffic < -1 && !isUnlimitedVip) {
            dataExpired();
        } else {
            // CONNECTED asks for confirmation before disconnecting. DISCONNECTED and CONNECTING
            // both call connect(), so tapping during a connect restarts the request and the
            // countdown. RETRY_SCAN scans again, and SCAN ignores the tap.
            switch (connectionState) {
                case CONNECTED: {
                    showDisconnectDialog();
                    break;
                }
                case DISCONNECTED:
                case CONNECTING:
                    Log("Connecting");
                    connect();
                    break;
                case RETRY_SCAN: {
                    startScan();
                    break;
                }

            }
        }
    }

    /**
     * Shows an interstitial, then a cancellable dialog that disconnects when confirmed. The layout
     * is kept in the public dialogLayout field, and users without VIP get the prepared native ad
     * in its slot.
     */
    private void showDisconnectDialog() {

        showInternestialFbAd();
        try {
            dialogLayout = View.inflate(this, R.layout.dialog_disconnect, null);
            dialogLayout.setVisibility(View.VISIBLE);
            AlertDialog dialog = new android.support.v7.app.AlertDialog.Builder(this)
                    .setCancelable(true)
                    .setView(dialogLayout)
                    .setNegativeButton(getString(R.string.cancel_action), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    }).setPositiveButton(getString(R.string.disconnect_action), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            disconnect();
                        }
                    }).create();
            if (!isUnlimitedVip) {
                adLayout = (RelativeLayout) dialogLayout.findViewById(R.id.ad_layout);
                adLayout.removeAllViews();
                targetAdLayout = adLayout;
                if (adView != null) {
                    adLayout.addView(adView);
                }
                initFbAd(false);
            }
            TextView usedDataTraffic = (TextView) dialogLayout.findViewById(R.id.used_data_traffic);
            // The service's traffic counter is divided by 1048576 to get megabytes, so 5 242 880
            // gives 5, and anything under 1 is shown as 1. If mService is still null because the
            // bind has not completed, the field access throws, the catch below swallows it and no
            // dialog appears.
            currentSessionTraffic = mService.totalTraffic / 1048576L;
            if (currentSessionTraffic < 1) {
                currentSessionTraffic = 1;
            }
            String currentTrafficFormatted = new DecimalFormat("#.##").format(currentSessionTraffic);
            usedDataTraffic.setText(currentTrafficFormatted + getString(R.string.connect_action_mb));
            dialog.show();
        } catch (Exception e) {
            Log("Adview is busy");
        }
    }

    /**
     * Each call inflates a new ad holder and creates a new NativeAd, replacing both fields. The
     * callbacks read those fields rather than captured copies, so they always act on the newest
     * view and ad.
     */
    private void initFbAd(final boolean addViewAfterLoad) {
        Log("Initiating advertisement mainpage");
        adView = (RelativeLayout) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.fb_ad_holder, null);
        nativeAd = new NativeAd(this, getString(R.string.facebookad_placement_id_disconnect));
        final RelativeLayout installButton = (RelativeLayout) adView.findViewById(R.id.ad_install_button);
        final SmoothProgressBar adLoadProgressBar = (SmoothProgressBar) adView.findViewById(R.id.ad_load_progress_bar);
        nativeAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError error) {
                // Ad failed to load
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // A load callback from an ad that a later call has replaced is ignored, so an old
                // result never fills the newest view.
                if (ad != nativeAd) {
                    return;
                }
                Log("advertisement loaded mainpage");
                // Hide the progress bar
                ProgressBar progress = (ProgressBar) adView.findViewById(R.id.ad_progress);
                progress.setVisibility(View.GONE);

                // Show the Ad Description
                TextView adDesc = (TextView) adView.findViewById(R.id.ad_desc);
                adDesc.setVisibility(View.VISIBLE);
                // Show the Ad Title
                TextView adTitle = (TextView) adView.findViewById(R.id.ad_name);
                adTitle.setVisibility(View.VISIBLE);

                ImageView facebookAd = (ImageView) adView.findViewById(R.id.facebook_ad_icon);
                facebookAd.setVisibility(View.VISIBLE);

                // Show the Ad media view
                MediaView adImage = (MediaView) adView.findViewById(R.id.ad_image);
                adImage.setVisibility(View.VISIBLE);

                // Show the Ad icon
                ImageView adIcon = (ImageView) adView.findViewById(R.id.ad_icon);
                adIcon.setVisibility(View.VISIBLE);

                installButton.setVisibility(View.VISIBLE);

                TextView ratingBar = (TextView) adView.findViewById(R.id.ad_rating_bar);
                ratingBar.setVisibility(View.VISIBLE);

                TextView view = (TextView) adView.findViewById(R.id.ad_type);

                TextView callToActionDesc = (TextView) adView.findViewById(R.id.call_to_action);

                TextView actionDesc = (TextView) adView.findViewById(R.id.action_desc);
                actionDesc.setText(R.string.click_action_advantage_traffic);
                // The rating text is cleared unless the subtitle is the literal text "null". A
                // Java null subtitle also takes the clearing branch.
                if (!"null".equals(nativeAd.getAdSubtitle())) {
                    ratingBar.setText("");
                }
                //Setting the Call to Action button's text
                callToActionDesc.setText(nativeAd.getAdCallToAction());

                // Setting the Ad's Title
                adTitle.setText(nativeAd.getAdTitle());

                // Setting the Ad's Description
                adDesc.setText(nativeAd.getAdBody());

                // Rendering the Ad media
                adImage.setNativeAd(nativeAd);

                // Download and display the ad's icon
                NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), adIcon);

                // Registering the whole holder makes any part of it clickable for the ad.
                // onAdClicked unregisters it again before starting the next load.
                nativeAd.registerViewForInteraction(adView);
                // Set only by the reload started from a click. The new ad replaces whatever sits
                // in targetAdLayout, and another load starts with false, so a spare adView is
                // ready for the next dialog while the placed view stays attached.
                if (addViewAfterLoad) {
                    if (targetAdLayout.getChildCount() > 0) {
                        targetAdLayout.removeAllViews();

                    }
                    targetAdLayout.addView(adView);
                    initFbAd(false);
                }

            }

            @Override
            public void onAdClicked(Ad ad) {
                // A click swaps the install button for a progress bar and starts a reload that
                // will replace the clicked ad in place. It then adds 50 MB using the same
                // day-counter rule as give50MbData. No UI refresh happens here; the two-second
                // poll shows the new balance, and the toast waits 10 s.
                installButton.setVisibility(View.GONE);
                adLoadProgressBar.setVisibility(View.VISIBLE);
                nativeAd.unregisterView();
                initFbAd(true);
                Prefs prefs = Prefs.instance();
                float restTraffic = prefs.getFloat("TRAFFIC_BALANCE", 0);
                float dayTrafficIncrease = prefs.getFloat("TRAFFIC_INCREASE_PER_DAY", 0);
                int savedDay = prefs.getInt("CURRENT_DAY", -1);
                int currentDay = new DateTime(System.currentTimeMillis()).getDayOfYear();
                if (savedDay == -1 || savedDay != currentDay) {
                    dayTrafficIncrease = 0;
                }
                dayTrafficIncrease += 50;
                restTraffic = restTraffic + 50;
                prefs.putFloat("TRAFFIC_INCREASE_PER_DAY", dayTrafficIncrease);
                prefs.putInt("CURRENT_DAY", currentDay);
                prefs.putFloat("TRAFFIC_BALANCE", restTraffic);
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Toast(getString(R.string.bonus_type_label, getString(R.string.bonus_type_50mb_fb)));
                    }
                }, 10000);
            }
        });

        nativeAd.loadAd(NativeAd.MediaCacheFlag.ALL);
    }


    /**
     * Loads the ad for the connected page under its own placement string, following the same steps
     * as initFbAd. A click adds the 50 MB bonus but does not reload the ad.
     */
    private void initConnectedFbAd() {
        Log("Loading advertisement connected page");
        adViewConnected = (RelativeLayout) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.fb_ad_holder, null);
        // The final local alias lets the callbacks use this exact instance. onAdLoaded still
        // compares against the connectedNativeAd field so that a load replaced by a later call is
        // ignored.
        final NativeAd nativeAd = connectedNativeAd = new NativeAd(this, getString(R.string.facebookad_key));
        final RelativeLayout installButton = (RelativeLayout) adViewConnected.findViewById(R.id.ad_install_button);
        final SmoothProgressBar adLoadProgressBar = (SmoothProgressBar) adViewConnected.findViewById(R.id.ad_load_progress_bar);
        nativeAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError error) {
                // Ad failed to load
            }

            @Override
            public void onAdLoaded(Ad ad) {
                if (ad != connectedNativeAd) {
                    return;
                }
                Log("Advertisement loaded connected page");
                // Hide the progress bar
                ProgressBar progress = (ProgressBar) adViewConnected.findViewById(R.id.ad_progress);
                progress.setVisibility(View.GONE);

                // Show the Ad Description
                TextView adDesc = (TextView) adViewConnected.findViewById(R.id.ad_desc);
                adDesc.setVisibility(View.VISIBLE);
                // Show the Ad Title
                TextView adTitle = (TextView) adViewConnected.findViewById(R.id.ad_name);
                adTitle.setVisibility(View.VISIBLE);

                ImageView facebookAd = (ImageView) adViewConnected.findViewById(R.id.facebook_ad_icon);
                facebookAd.setVisibility(View.VISIBLE);

                // Show the Ad media view
                MediaView adImage = (MediaView) adViewConnected.findViewById(R.id.ad_image);
                adImage.setVisibility(View.VISIBLE);

                // Show the Ad icon
                ImageView adIcon = (ImageView) adViewConnected.findViewById(R.id.ad_icon);
                adIcon.setVisibility(View.VISIBLE);

                installButton.setVisibility(View.VISIBLE);

                TextView ratingBar = (TextView) adViewConnected.findViewById(R.id.ad_rating_bar);
                ratingBar.setVisibility(View.VISIBLE);

                TextView view = (TextView) adViewConnected.findViewById(R.id.ad_type);

                TextView callToActionDesc = (TextView) adViewConnected.findViewById(R.id.call_to_action);

                TextView actionDesc = (TextView) adViewConnected.findViewById(R.id.action_desc);
                actionDesc.setText(R.string.click_action_advantage_traffic);
                if (!"null".equals(nativeAd.getAdSubtitle())) {
                    ratingBar.setText("");
                }
                //Setting the Call to Action button's text
                callToActionDesc.setText(nativeAd.getAdCallToAction());

                // Setting the Ad's Title
                adTitle.setText(nativeAd.getAdTitle());

                // Setting the Ad's Description
                adDesc.setText(nativeAd.getAdBody());

                // Rendering the Ad media
                adImage.setNativeAd(nativeAd);

                // Download and display the ad's icon
                NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), adIcon);

                nativeAd.registerViewForInteraction(adViewConnected);
                // The loaded view is published on VPNApplication, where the next onCreate picks it
                // up as adViewConnected and other screens can reach it.
                VPNApplication.adView = adViewConnected;

            }

            @Override
            public void onAdClicked(Ad ad) {
                installButton.setVisibility(View.GONE);
                adLoadProgressBar.setVisibility(View.VISIBLE);
                nativeAd.unregisterView();

                Prefs prefs = Prefs.instance();
                float restTraffic = prefs.getFloat("TRAFFIC_BALANCE", 0);
                float dayTrafficIncrease = prefs.getFloat("TRAFFIC_INCREASE_PER_DAY", 0);
                int savedDay = prefs.getInt("CURRENT_DAY", -1);
                int currentDay = new DateTime(System.currentTimeMillis()).getDayOfYear();
                if (savedDay == -1 || savedDay != currentDay) {
                    dayTrafficIncrease = 0;
                }
                dayTrafficIncrease += 50;
                restTraffic = restTraffic + 50;
                prefs.putFloat("TRAFFIC_INCREASE_PER_DAY", dayTrafficIncrease);
                prefs.putInt("CURRENT_DAY", currentDay);
                prefs.putFloat("TRAFFIC_BALANCE", restTraffic);
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Toast(getString(R.string.bonus_type_label, getString(R.string.bonus_type_50mb_fb)));
                    }
                }, 10000);
            }
        });

        nativeAd.loadAd(NativeAd.MediaCacheFlag.ALL);
    }

    /**
     * Always shows a long toast. This overload takes ready text, while the direct Toast.makeText
     * calls elsewhere pass resource ids.
     */
    private void Toast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();

    }

    private void disconnect() {
        // Pending Volley requests tagged TAG are cancelled before the state changes, so a late
        // config response cannot start a tunnel after the user disconnected. The tunnel itself is
        // stopped only when the service is bound and its management interface exists.
        connectBackgroundLayout.setBackgroundResource(R.drawable.connect_bckgnd);
        analyTicsTracker("Disconnect", true, "");
        queue.cancelAll(TAG);
        connectionState = ConnectionState.DISCONNECTED;
        connectAction.setText(R.string.connect_action);
        ProfileManager.setConntectedVpnProfileDisconnected(this);
        if (mService != null && mService.getManagement() != null) {
            mService.getManagement().stopVPN(false);
        }
        // Each disconnect starts a new connected-page ad load for users without VIP, so a fresh ad
        // is ready for the next connection.
        if (!isUnlimitedVip) {
            initConnectedFbAd();
        }
        updateUITrafficBalance();
    }

    /**
     * ForceCancelTimer runs first, closing the countdown dialog and disconnecting. The dialog
     * shown next cannot be cancelled and its only button opens the server chooser. Any exception
     * while showing it is ignored.
     */
    private void change_server() {

        try {
            ForceCancelTimer();
            new MaterialDialog.Builder(this)
                    .title(R.string.alert_no_internet_title)
                    .cancelable(false)
                    .content(R.string.alert_change_servers)
                    .positiveText(R.string.alert_change_servers_button)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            analyTicsTracker("Open Server", false, "Action");
                            openChooseServer();

                        }
                    })
                    .show();
        } catch (Exception e) {

        }
    }


    private void connect() {
        // One connect attempt proceeds in order: interstitial ad, connecting text, rotating
        // animation, modal countdown dialog, then the credentials request. The countdown starts
        // before the request, so it limits the whole attempt, network time included.
        showInternestialFbAd();
        connectAction.setText(R.string.connecting_action);

        animLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.rotate));

        LinearLayout dialogContent = (LinearLayout) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_connect, null);
        final TextView countDownTextView = (TextView) dialogContent.findViewById(R.id.countdown);
        final MaterialDialog dialog = new MaterialDialog.Builder(this)
                .title("")
                .cancelable(false)
                .customView(dialogContent, false)
                .build();
        // Only one connect dialog may be on screen. A repeated tap dismisses the earlier dialog
        // before the new one is stored.
        if (modalDialog != null) {
            modalDialog.dismiss();
        }
        modalDialog = dialog;

        // The previous timer is cancelled so its onFinish cannot call change_server in the middle
        // of the new attempt.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        countDownTimer = new CountDownTimer(timerValue * 1000, 1000) {
            @Override
            public void onTick(long leftTimeInMilliseconds) {
                // Integer division truncates, so 59 400 ms left shows 59.
                long seconds = leftTimeInMilliseconds / 1000;
                countDownTextView.setText(String.valueOf(seconds));
            }

            @Override
            public void onFinish() {
                // The countdown ends only if no connected event cancelled it in time. The user is
                // then sent to pick another server.
                analyTicsTracker("User could not connect", true, "");
                change_server();
            }
        };
        // The dialog window is made transparent so that only the custom countdown layout is
        // visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        countDownTimer.start();
        // The stored default server id, or -1 when none is stored, is sent to the server as the
        // desiredid query parameter.
        int serverId = Prefs.instance().getInt("DEFAULT_SERVER_ID", -1);
        final String cmdURL = "https://api.vpn-provider.example/api/v2/vpnc.php?desiredid=" + serverId;
        analyTicsTracker("Connection started", true, "");

        Log(cmdURL);

        // Response lines are separated by '#' and carry the user, password and config
        StringRequest stringReq = new StringRequest(Request.Method.GET, cmdURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String result) {
                        // A reply that starts with the vpnerror string is only logged. The dialog
                        // and the countdown keep running until the timeout calls change_server.
                        Log(result);
                        if (result.startsWith(getString(R.string.vpnerror))) {
                            Log(result.replaceAll(getString(R.string.vpnerror), ""));
                        } else {
                            // The reply is split on '#' and each piece is recognised by its
                            // prefix. For example,
                            // "VPNUser:u1#VPNPassword:p1#VPNConfig:client<br>dev tun" gives user
                            // u1, password p1 and the config "client\r\ndev tun". onConnect runs
                            // as soon as the config piece is reached, so the user and password
                            // pieces must come before it, or the profile gets the previous
                            // credentials.
                            String[] lines = result.split("#");
                            for (int i = 0; i < lines.length; i++) {
                                if (lines[i].startsWith("VPNUser:")) {
                                    String value = lines[i].replaceAll("VPNUser:", "");
                                    Log("Got VPN user :" + value);
                                    syreNo.setUserName(value);
                                } else if (lines[i].startsWith("VPNPassword:")) {
                                    Log("Got VPN password");
                                    String value = lines[i].replaceAll("VPNPassword:", "");
                                    Log("Got VPN password");
                                    syreNo.setPassWord(value);
                                } else if (lines[i].startsWith("VPNConfig:")) {
                                    // "<br>" is replaced with CRLF to rebuild the line breaks of
                                    // the config file before it is saved and parsed.
                                    String config = lines[i].replaceAll("VPNConfig:", "").replaceAll("<br>", "\r\n");
                                    syreNo.setConfig(config);
                                    onConnect(config);
                                }
                            }
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure shows a dialog that cannot be cancelled. Retry calls connect()
                // again, with a new dialog and timer. Exit ends the whole process through
                // System.exit(0). The earlier countdown is not stopped here, so it can still reach
                // onFinish while this dialog is showing.
                new MaterialDialog.Builder(MainActivity.this)
                        .title(R.string.alert_no_internet_title)
                        .content(R.string.alert_no_internet_message)
                        .cancelable(false)
                        .positiveText(R.string.alert_no_internet_retry)
                        .negativeText(R.string.alert_no_internet_exit)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                connect();
                            }
                        })
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                System.exit(0);
                            }
                        })
                        .show();
            }
        });
        // The tag is what lets disconnect cancel this request with queue.cancelAll(TAG).
        stringReq.setTag(TAG);
        queue.add(stringReq);
    }

    /**
     * Stops the rotation and the countdown, then dismisses the connect dialog and disconnects. If
     * modalDialog is null, the dismiss throws, disconnect is skipped and only a timeout toast
     * appears.
     */
    private void ForceCancelTimer() {
        try {
            Log("Forcecanceling Timer");
            stopConnectLayoutAnimation();
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            countDownTimer = null;
            modalDialog.dismiss();
            disconnect();
        } catch (Exception e) {
            Toast.makeText(this, "Connection timeout", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Writes the config text to the app's files directory under CustomerConfig.Config_File_Name,
     * creating the folder if needed. onSelectVPNProfile then reads it back from that path. If the
     * write fails, nothing connects and the countdown runs on until it times out.
     */
    private void onConnect(String config) {
        try {
            Log("config : " + config);
            ContextWrapper cw = new ContextWrapper(this);
            String filePath = cw.getFilesDir().getPath() + "/" + CustomerConfig.Config_File_Name;
            Log("using config from : " + filePath);
            // The folder path is everything before the last '/' of the file path, which is the
            // files directory itself.
            File dir = new File(filePath.substring(0, filePath.lastIndexOf("/")));
            if (!dir.exists()) {
                dir.mkdirs();
            }
            OutputStream output = new FileOutputStream(filePath);
            output.write(config.getBytes());
            output.close();
        } catch (Exception e) {
            Log("Couldn't save vpn config : " + e.getMessage());
            return;
        }

        // The profile must be registered by onSaveProfile before startVPN runs, because startVPN
        // and the launch thread read mSelectedProfile.
        VpnProfile vpn = onSelectVPNProfile();
        if (vpn != null) {
            onSaveProfile(vpn);
            startVPN();
        } else {
            Log("Vpn config is null!");
        }
    }

    private void startVPN() {
        // A profile whose check returns anything but no_error_found stops here silently. The
        // countdown is still running and will later call change_server.
        ProfileManager.getInstance(this).saveProfile(this, mSelectedProfile);
        VpnProfile startProfile = mSelectedProfile;
        if (startProfile.checkProfile(this) != R.string.no_error_found)
            return;
        // VpnService.prepare returns null when the app already holds VPN permission. Otherwise it
        // returns the system consent intent, which is started with request code 70.
        Intent intent = VpnService.prepare(this);
        boolean showPermissionAlert = true;
        if (!showPermissionAlert) {
            intent = null;
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        boolean useCm9Fix = prefs.getBoolean("useCM9Fix", false);
        boolean skipPWAuth = prefs.getBoolean("loadTunModule", false);

        if (intent != null) {
            VpnStatus.updateStateString("USER_VPN_PERMISSION", "", R.string.state_user_vpn_password,
                    VpnStatus.ConnectionStatus.LEVEL_WAITING_FOR_USER_INPUT);
            // Ask the user for VPN permission
            try {
                // The consent result comes back to onActivityResult as code 70. A device with no
                // activity for the intent only logs an error through VpnStatus.
                startActivityForResult(intent, 70);
            } catch (ActivityNotFoundException ane) {
                VpnStatus.logError(R.string.no_vpn_support_image);
            }
        } else {
            // When no consent is needed, the OK path of onActivityResult is called directly with
            // null data, so both routes start the VPN in the same place.
            onActivityResult(70, RESULT_OK, null);
        }
    }

    private void onSaveProfile(VpnProfile vpn) {
        // Gives the profile a unique name, adds it, then saves both the profile and the list.
        // Finally it stores the profile in mSelectedProfile for startVPN and startOpenVpnThread.
        ProfileManager vpl = ProfileManager.getInstance(this);
        CommonUtils.setUniqueProfileName(this, vpl, vpn);
        vpl.addProfile(vpn);
        vpl.saveProfile(this, vpn);
        vpl.saveProfileList(this);
        mSelectedProfile = vpn;
    }

    /**
     * Parses the config file written by onConnect into a VpnProfile, embeds the referenced
     * certificate and key files into it, and copies the user name and password from syreNo. It
     * returns null on an I/O or parse error.
     */
    private VpnProfile onSelectVPNProfile() {
        ContextWrapper cw = new ContextWrapper(this);
        String filePath = cw.getFilesDir().getPath() + "/" + CustomerConfig.Config_File_Name;

        try {
            File file = new File(filePath);
            // A missing file shows an error dialog, but execution continues. Opening the stream
            // then throws FileNotFoundException, which the IOException catch turns into a null
            // result.
            if (!file.exists()) {
                CommonUtils.showDialog(this, "Error", "The Config File does not exist.", R.drawable.icon_user);
            }

            InputStream inp = new FileInputStream(file);
            ConfigParser conf = new ConfigParser();
            InputStreamReader isr = new InputStreamReader(inp);
            conf.parseConfig(isr);
            isr.close();
            VpnProfile vp = conf.convertProfile();

            vp.mCaFilename = CommonUtils.embedFile(vp.mCaFilename);
            vp.mClientCertFilename = CommonUtils.embedFile(vp.mClientCertFilename);
            vp.mClientKeyFilename = CommonUtils.embedFile(vp.mClientKeyFilename);
            vp.mTLSAuthFilename = CommonUtils.embedFile(vp.mTLSAuthFilename);
            vp.mPKCS12Filename = CommonUtils.embedFile(vp.mPKCS12Filename, true);
            vp.mUsername = syreNo.getUserName();
            vp.mPassword = syreNo.getPassWord();
            return vp;

        } catch (IOException e) {
            Log("Couldn't set vpn config : " + e.getMessage());
        } catch (ConfigParser.ConfigParseError e) {
            Log("Couldn't set vpn config : " + e.getMessage());
        }
        return null;
    }

    @Override
    public void updateState(final String status, final String logmessage, final int resid, final VpnStatus.ConnectionStatus level) {
        // The work is posted to the UI thread so the view and state changes below always run
        // there, whichever thread VpnStatus reported from.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Maps each state string id to a screen change. The ids are compared directly,
                    // so a state not listed here changes nothing except the log call.
                    switch (resid) {
                        case R.string.state_assign_ip:
                        case R.string.state_add_routes:
                        case R.string.state_get_config:
                        case R.string.state_auth:
                        case R.string.state_tcp_connect:
                        case R.string.state_connecting:
                        case R.string.state_resolve:
                        case R.string.state_wait:
                            connectBackgroundLayout.setBackgroundResource(R.drawable.connect_bckgnd);
                            connectAction.setText(R.string.connecting_action);

                            break;
                        // A failed login tears the attempt down through change_server, which also
                        // disconnects, and offers a different server.
                        case R.string.state_auth_failed:
                            change_server();
                            break;
                        case R.string.state_reconnecting:
                            connectAction.setText(R.string.connecting_action);
                            analyTicsTracker("Reconnecting", true, "");
                            connectBackgroundLayout.setBackgroundResource(R.drawable.connect_bckgnd);
                            break;
                        case R.string.state_connected:
                            connectAction.setText(R.string.connected_action);
                            // Only the first connected event after any other state opens
                            // ConnectedActivity, records the event, switches the background and
                            // starts a connected-page ad load. Repeated connected events only
                            // reset the text.
                            if (connectionState != ConnectionState.CONNECTED) {
                                Intent intent = new Intent(MainActivity.this, ConnectedActivity.class);
                                startActivity(intent);
                                analyTicsTracker("Connected", true, "");
                                connectionState = ConnectionState.CONNECTED;
                                connectBackgroundLayout.setBackgroundResource(R.drawable.connect_bckgnd_light);
                                initConnectedFbAd();
                            }
                            stopConnectLayoutAnimation();
                            // Connected: stop the countdown and close the connecting dialog
                            try {
                                countDownTimer.cancel();
                                modalDialog.dismiss();
                            } catch (Exception e) {
                            }
                            break;
                        case R.string.unknown_state:
                        case R.string.state_noprocess:
                        case R.string.state_disconnected:
                        case R.string.state_exiting:
                            // The idle look is restored only when leaving CONNECTED, but the state
                            // always becomes DISCONNECTED. That also ends a CONNECTING attempt as
                            // far as the connect button is concerned.
                            if (connectionState == ConnectionState.CONNECTED) {
                                connectBackgroundLayout.setBackgroundResource(R.drawable.connect_bckgnd);
                                connectAction.setText(R.string.connect_action);
                            }
                            connectionState = ConnectionState.DISCONNECTED;
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    Log("Activity is already dead");
                }
                Log(MainActivity.this.getString(resid));
            }
        });
    }

    ////////////////////////Start Vpn connection///////////////////////

    //////////////////////////////Lifecycle///////////////////////////


    @Override
    public void onResume() {
        // Registers for VPN state events and binds OpenVPNService with its start action.
        // BIND_AUTO_CREATE creates the service if it is not running. onPause undoes both, so each
        // resume starts a new bind.
        super.onResume();
        VpnStatus.addStateListener(this);
        Intent intent1 = new Intent(this, OpenVPNService.class);
        intent1.setAction("de.blinkt.openvpn.START_SERVICE");
        bindService(intent1, mConnection, Context.BIND_AUTO_CREATE);

        updateUITrafficBalance();
    }

    public void Log(String string) {
    }

    @Override
    protected void onPause() {
        // The service bind and the state listener are released here, paired with onResume. After
        // this, updateState stops arriving and mService stays as last set until
        // onServiceDisconnected.
        unbindService(mConnection);
        VpnStatus.removeStateListener(this);
        super.onPause();
        // Dialogs tracked in the dialogs list are closed, and appInfoList is emptied so that the
        // app picker rebuilds its list without duplicates the next time it opens.
        for (Dialog d : dialogs) {
            d.dismiss();
        }
        dialogs.clear();
        appInfoList.clear();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the connection state and the session traffic survive recreation. The balance and
        // VIP state are read from Prefs again.
        outState.putSerializable(STATE, connectionState);
        outState.putFloat(CURRENT_TRAFFIC, currentSessionTraffic);
    }

    //////////////////////////////Lifecycle///////////////////////////


    //////////////////////UI init////////////////////////
    private void startScan() {
        // With no network, the state becomes RETRY_SCAN and the network settings panel appears.
        // With a network, spinners start and initServerInfo(true) loads the list, picks the first
        // server of the user's tier and connects. initUi then redraws for the new state.
        analyTicsTracker("Scanning", false, "Action");
        if (!isOnline()) {
            connectionState = ConnectionState.RETRY_SCAN;
            networkConnectionLayout.setVisibility(View.VISIBLE);
            stopConnectLayoutAnimation();
        } else {
            connectionState = ConnectionState.SCAN;
            chooseServerImageView.setImageResource(R.drawable.icon_progressbar);
            animLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.rotate));
            chooseServerImageView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.rotate));
            Toast.makeText(this, R.string.main_notify_no_p2p, Toast.LENGTH_LONG).show();
            initServerInfo(true);
        }
        initUi();
    }

    @OnClick(R.id.open_wifi)
    protected void openWiFiSettings() {
        startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
    }

    @OnClick(R.id.open_mobile)
    protected void openMobileDataSettings() {
        startActivity(new Intent(Settings.ACTION_NETWORK_OPERATOR_SETTINGS));
    }

    /**
     * A network counts as online only when an active network exists and reports itself both
     * available and connected.
     */
    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isAvailable() && netInfo.isConnected();
    }

    private void initServerInfo(final boolean isFirstStart) {
        // The request runs asynchronously. Retrofit on Android delivers these callbacks on the
        // main thread, so they can touch views directly.
        Call<ServerResponse> response = VPNServerClient.getService().servers();
        response.enqueue(new retrofit2.Callback<ServerResponse>() {
            @Override
            public void onResponse(Call<ServerResponse> call, retrofit2.Response<ServerResponse> response) {
                // An unsuccessful HTTP status is sent to onFailure as an HttpException, so both
                // failure routes reset the screen the same way.
                if (!response.isSuccessful()) {
                    onFailure(call, new retrofit2.HttpException(response));
                    return;
                }
                // The stored server table is replaced entirely, with free servers flagged false
                // and paid servers flagged true. A list missing from the response body makes the
                // loop throw instead of keeping the old table.
                RealmHelper.clearServers();
                for (Server server : response.body().freeServers) {
                    RealmHelper.createServer(server.id, server.countryCode, server.countryName, server.cityName, server.load, false);
                }
                for (Server server : response.body().paidServers) {
                    RealmHelper.createServer(server.id, server.countryCode, server.countryName, server.cityName, server.load, true);
                }
                // Only a first start picks a server: the first entry of the paid list for VIP
                // users or of the free list otherwise. That server becomes the default and a
                // connection starts. An empty list only hides the flag.
                if (isFirstStart) {
                    List<Server> servers;
                    if (isUnlimitedVip) {
                        servers = response.body().paidServers;
                    } else {
                        servers = response.body().freeServers;
                    }
                    if (servers.size() > 0) {
                        int serverId = servers.get(0).id;
                        String countryCode = servers.get(0).countryCode;
                        Prefs.instance().putInt("DEFAULT_SERVER_ID", serverId);
                        Prefs.instance().putString("DEFAULT_SERVER_COUNTRY_CODE", countryCode);
                        stopChooseServerAnimation();
                        stopConnectLayoutAnimation();
                        trafficRestTextView.setVisibility(View.VISIBLE);
                        initChooseServerButton(countryCode);
                        connectVPN(serverId);
                    } else {
                        chooseServerImageView.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onFailure(Call<ServerResponse> call, Throwable t) {
                // Any failure stops both spinners, shows the traffic label again, returns to
                // DISCONNECTED and hides the flag, so the user can retry from the connect button.
                stopChooseServerAnimation();
                stopConnectLayoutAnimation();
                trafficRestTextView.setVisibility(View.VISIBLE);
                connectionState = ConnectionState.DISCONNECTED;
                chooseServerImageView.setVisibility(View.GONE);
                initUi();
            }
        });
    }

    private void stopConnectLayoutAnimation() {
        animLayout.clearAnimation();
    }

    private void stopChooseServerAnimation() {
        chooseServerImageView.clearAnimation();
    }

    private void initChooseServerButton(String countryCode) {
        // A null or empty code shows the warning icon. Any other code is mapped to a flag by
        // ServerUtils.
        if (!TextUtils.isEmpty(countryCode)) {
            chooseServerImageView.setImageResource(ServerUtils.getServerFlagByCode(countryCode));
        } else {
            chooseServerImageView.setImageResource(R.drawable.warning);
        }
    }

    @Override
    public void onQueryInventoryFinished(IabResult result,
                                         Inventory inventory) {
        // A failed inventory query leaves the VIP state unchanged.
        if (result.isFailure()) {
            return;
        }
        // One month is counted as 30 days: 30 × 24 × 3600 × 1000 = 2 592 000 000 ms.
        long monthTimeInMillis = 2592000000L;
        for (String skuItem : VipUtils.SKU_ITEMS) {
            Purchase itemDetails = inventory.getPurchase(skuItem);
            if (itemDetails == null) {
                continue;
            }
            long time = itemDetails.getPurchaseTime();
            long endTime;
            // The two one-month SKUs last 30 days from the purchase time, and "6_months_sub" lasts
            // 180 days. Any other SKU is skipped. For example, a one-month purchase made 20 days
            // ago still has 10 days left, so it grants VIP.
            if (skuItem.equals("1_month_sub") || skuItem.equals("1_month")) {
                endTime = time + monthTimeInMillis;
            } else if (skuItem.equals("6_months_sub")) {
                endTime = time + 6 * monthTimeInMillis;
            } else {
                continue;
            }
            // The first SKU still in force stores its expiry and type, turns on VIP, redraws the
            // screen and ends the loop. Expired purchases leave Prefs untouched.
            if (endTime > System.currentTimeMillis()) {
                Prefs.instance().putLong("VIP_EXPIRATION_DATE", endTime);
                Prefs.instance().putString("VIP_TYPE", itemDetails.getItemType());
                isUnlimitedVip = true;
                // update the UI
                initUi();
                updateUITrafficBalance();
                break;
            }
        }
    }

    @Override
    public void onDestroy() {
        // Destroys the interstitial currently in the field and releases the billing helper.
        // Removing the handler callbacks stops the two-second poll from reaching this activity
        // after it is gone.
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        super.onDestroy();
        if (mHelper != null) {
            mHelper.dispose();
        }
        mHelper = null;
        if (trafficHandler != null) {
            trafficHandler.removeCallbacksAndMessages(null);

        }
    }
    //////////////////////UI init////////////////////////

    private void connectVPN(int serverId) {
        // Only positive ids are accepted. The id is stored as the default and CONNECTING is
        // forced, so startConnection takes its connect branch unless the balance is exhausted.
        // Zero or negative ids, including the -1 default, only show a warning.
        if (serverId > 0) {
            Prefs.instance().putInt("DEFAULT_SERVER_ID", serverId);
            connectionState = ConnectionState.CONNECTING;
            Log("Trying to connect");
            startConnection();
        } else {
            Toast.makeText(this, R.string.incorrect_server_warning, Toast.LENGTH_LONG).show();
        }
    }

    private void initAdapter() {
        // The sheet is built from the actions returned by VPNSheetActionsBuilder, with the
        // activity as listener so that clicks reach onItemClick. It is rebuilt after the picker's
        // OK button so saved changes appear.
        AppSheetAdapter appSheetAdapter = new AppSheetAdapter(new VPNSheetActionsBuilder().setupCopy(this).getShareActions(), this, this);
        appSheetRecyclerView.setAdapter(appSheetAdapter);
        appSheetAdapter.setListener(this);
    }

    private void showAppSheet() {
        // Builds the picker list in two passes. First come apps saved in Realm, created with the
        // third builder flag true. Installed ones get their launcher icon, and others get a
        // drawable id found by name, from the stored name or the ShareUtils fallback. Then every
        // other launcher app is added with that flag false.
        View dialogContent = View.inflate(this, R.layout.dialog_servers, null);
        RecyclerView appRecycler = (RecyclerView) dialogContent.findViewById(R.id.servers_recycler);
        appRecycler.setLayoutManager(new LinearLayoutManager(this));
        appRecycler.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        Resources res = getResources();
        for (App app : RealmHelper.getApps()) {
            if (app.isInstalled) {
                appInfoList.add(new AppInfo.Builder(app.name, app.packageName, true, true)
                        .setIcon(AppUtils.getIconFromPackageName(this, app.packageName))
                        .build());
            } else {
                String iconRes = app.iconResource;
                if (iconRes == null) {
                    iconRes = ShareUtils.getIconByPackageName(res, app.packageName);
                }
                appInfoList.add(new AppInfo.Builder(app.name, app.packageName, true, false)
                        .setIconRes(res.getIdentifier(iconRes, "drawable", getPackageName()))
                        .build());
            }
        }
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        final PackageManager pm = getPackageManager();
        List<ResolveInfo> apps = pm.queryIntentActivities(mainIntent, 0);
        for (ResolveInfo resolveInfo : apps) {
            String name = resolveInfo.loadLabel(pm).toString();
            String packageName = resolveInfo.activityInfo.packageName;
            // Apps already saved in Realm, and this app itself, are skipped so that no package
            // appears twice in the list.
            if (RealmHelper.getAppsByPackageName(packageName).size() > 0
                    || TextUtils.equals(packageName, getPackageName())) {
                continue;
            }
            appInfoList.add(new AppInfo.Builder(name, packageName, false, true)
                    .setIcon(AppUtils.getIconFromPackageName(this, packageName))
                    .build());
        }

        appRecycler.setAdapter(new AppShowDialogAdapter(appInfoList));

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        Dialog dialog = builder
                .setCancelable(false)
                .setTitle(getString(R.string.add_dialog_title))
                .setView(dialogContent)
                .setNegativeButton(getString(R.string.cancel_action), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The list is a field that only grows as the picker fills it. Cancel
                        // empties it so the next opening starts fresh.
                        appInfoList.clear();
                    }
                }).setPositiveButton(getString(R.string.ok_action), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // OK replaces the saved app table with every entry whose isShowed flag is
                        // set. Installed apps store no icon, and others store the full resource
                        // name of iconRes, which the first pass resolves with getIdentifier next
                        // time. The sheet is then rebuilt.
                        RealmHelper.clearApps();
                        for (AppInfo appInfo : appInfoList) {
                            if (appInfo.isShowed) {
                                RealmHelper.createApp(appInfo.name, appInfo.packageName, appInfo.isInstalled,
                                        appInfo.isInstalled ? null : getResources().getResourceName(appInfo.iconRes));
                            }
                        }
                        appInfoList.clear();
                        initAdapter();
                    }
                }).create();
        // Tracking the dialog lets onPause dismiss it if the activity pauses while it is open.
        dialogs.add(dialog);
        dialog.show();
    }

    private void initUserState() {
        // Runs only when onCreate found no VIP expiry in the future. After a successful setup, the
        // inventory for VipUtils.SKU_ITEMS is queried with details, and the result goes to
        // onQueryInventoryFinished. A failed setup leaves the user without VIP.
        mHelper = new IabHelper(this, getString(R.string.app_key));
        mHelper.enableDebugLogging(true);
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                if (result.isSuccess()) {
                    List<String> additionalSkuList = new ArrayList<>();
                    Collections.addAll(additionalSkuList, VipUtils.SKU_ITEMS);
                    mHelper.queryInventoryAsync(true, additionalSkuList, MainActivity.this);
                }
            }
        });
    }

    /**
     * States of the main screen. SCAN covers the first server list load, and RETRY_SCAN marks a
     * scan that found no network. CONNECTING is set by connectVPN, and CONNECTED comes only from
     * VPN state events.
     */
    private enum ConnectionState {
        CONNECTED,
        DISCONNECTED,
        SCAN,
        RETRY_SCAN,
        CONNECTING
    }

    /**
     * Starts OpenVPN off the UI thread with the profile that onSaveProfile stored, and the
     * application context.
     */
    private class startOpenVpnThread extends Thread {
        @Override
        public void run() {
            VPNLaunchHelper.startOpenVpn(mSelectedProfile, getBaseContext());
        }
    }

}
