/*
 * Shows a splash screen, starts the Mobage SDK and waits for both its splash and its login to
 * finish before opening ActivityInit with the signed-in user's data. onCreate first asks
 * GemsManager whether Gems should be resumed; if so it brings that activity forward and finishes,
 * otherwise init() reads keys, server mode and region from Param, initializes Mobage, registers
 * listeners and requests the login status. A platform listener keeps a login state and a splash
 * flag and moves on only when both allow it. Lifecycle callbacks forward to Mobage only while
 * initialized is true and moveToActivityInit is false.
 */
package platforms;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.widget.TextView;

import com.crittercism.app.Crittercism;
import com.crittercism.app.CrittercismConfig;
import com.mobage.android.Mobage;
import com.mobage.android.social.User;
import com.mobage.android.social.common.People;
import com.mobage.android.social.common.RemoteNotification;
import com.skeinglobe.vikingwars.main.ActivityInit;
import com.skeinglobe.vikingwars.main.Gems;
import com.skeinglobe.vikingwars.main.GemsManager;
import com.skeinglobe.vikingwars.utils.CommonUtils;
import com.skeinglobe.vikingwars.utils.GemsConfig;
import com.skeinglobe.vikingwars.utils.GemsResource;

import jp.obdelor.a12016412.lite.R;

import platforms.dena.mobage.MobageData;
import platforms.dena.mobage.Platform;
import platforms.dena.mobage.model.MobageAPIManager;
import platforms.dena.mobage.provider.Param;

public class ActivitySplashEntry extends Activity {

    private static final String TAG = "dena_splash_entry";
    private static final int DELAY_TIME = 2000;
    /**
     * Created once by setMobagePlatformListener and kept, so the same instance is re-added on
     * restart and removed in onDestroy.
     */
    private Mobage.PlatformListener mPlatformListener = null;
    /**
     * Bound to the thread that creates the activity; its pending callbacks are cleared in init()
     * and onPause().
     */
    private Handler handler = new Handler();

    /**
     * Set by init(); the lifecycle methods use it so that no Mobage call is forwarded before
     * Mobage.initialize has run.
     */
    private boolean initialized = false;
    /**
     * While true, the lifecycle methods skip their Mobage calls and init() may run its body again.
     */
    private boolean moveToActivityInit = false;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CrittercismConfig config = new CrittercismConfig();
        Crittercism.initialize(getApplicationContext(), "YOUR_CRITTERCISM_APP_ID", config);
     
        setContentView(GemsResource.getLayoutId(this, "activity_splash_mobage"));
        
        Log.d(TAG, "onCreate");

        GemsManager.getInstance().setCurrentActivity(this);

        _changeLangCode();

        // Reads use_tstore from the private preferences named after the package (false when
        // absent) and hands the same value to GemsManager and Platform so both agree.
        boolean bUseTStore = getApplicationContext().getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getBoolean("use_tstore", false);
        GemsManager.getInstance().setUseTStore(bUseTStore);
        Platform.getInstance().setUseTStore(bUseTStore);

        // The returned instance is not kept; the call obtains the manager with the application
        // context before init() can run.
        MobageAPIManager.getInstance(getApplicationContext());

        // GEMSがバックグラウンドで動作していたら、そちらを優先して起動する。
        if (GemsManager.getInstance().resumeToGems()) {
            Intent intent = new Intent(this, Gems.class);
            // REORDER_TO_FRONT brings an existing Gems activity forward instead of stacking a new
            // one, and finishing this splash then leaves Gems on top.
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
            this.finish();
        } else {
            init();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        Mobage.onResume(this);
    }


    /**
     * initialize Mobage SDK
     *
     */
    public void init() {
        // The body runs on the first call only, unless moveToActivityInit is true, which lets it
        // run again.
        if (!initialized || moveToActivityInit) {
            initialized = true;

            // cancels pending handler callbacks
            handler.removeCallbacksAndMessages(null);
            // sets splash screen on
            setSplashLayout();

            // Must run before the Param.getInstance() fields below are read.
            Param.loadConfigMap(this);
            String consumer_key = Param.getInstance().consumerKey;
            String consumer_secret = Param.getInstance().consumerSecret;
            // The app id is the second colon-separated part of the consumer key, e.g. "abc:12345"
            // gives "12345"; a key with no colon throws ArrayIndexOutOfBoundsException.
            String app_id = consumer_key.split(":")[1];
            Mobage.ServerMode serverMode;
            Mobage.Region region;
            // Any server mode other than exactly "PRODUCTION" becomes SANDBOX, and below any
            // region other than exactly "JP" becomes KR; a null value throws NullPointerException.
            if (Param.getInstance().serverMode.equals("PRODUCTION")) {
                serverMode = Mobage.ServerMode.PRODUCTION;
            } else {
                serverMode = Mobage.ServerMode.SANDBOX;
            }
            if (Param.getInstance().region.equals("JP")) {
                region = Mobage.Region.JP;
            } else {
                region = Mobage.Region.KR;
            }

            Log.d(TAG, "region: " + region + ", serverMode: " + serverMode + ", consumer_key: " + consumer_key + ", app_id: "
                    + app_id);

            // initialized was already set true above, so later lifecycle forwarding assumes both
            // initialize and onCreate have run here.
            Mobage.initialize(region, serverMode, consumer_key, consumer_secret, app_id, this);
            Mobage.onCreate(this);

            setRemoteNotificationListener();

            // The listener is added before checkLoginStatus so that the login callbacks that call
            // produces are received.
            setMobagePlatformListener();
            Mobage.checkLoginStatus();

            CommonUtils.playSplashSound(this, R.raw.ui_splash);
        }
    }

    /**
     * Replaces the content view with the splash layout and fills the version and revision views
     * only when the layout has them; called from init() and again before the login dialog is
     * shown.
     */
    public void setSplashLayout() {
        setContentView(GemsResource.getLayoutId(this, "activity_splash_aot"));

        TextView tvVersionName = findViewById(GemsResource.getId(this, "versionName"));
        if (tvVersionName != null) {
            tvVersionName.setText(GemsConfig.getString("version.name"));
        }

        TextView tvRevision = findViewById(GemsResource.getId(this, "tvRevision"));
        if (tvRevision != null) {
            // For a version.rev of 1234 this shows " (rev.1234)".
            tvRevision.setText(" (rev." + GemsConfig.getProperty("version.rev") + ")");
        }
    }

    @Override
    protected void onPause() {
        // cancels pending handler callbacks
        handler.removeCallbacksAndMessages(null);
        super.onPause();
        // Mobage.onPause is forwarded only after init() has run and while not moving to
        // ActivityInit; the same guard applies in onStart, onStop, onRestart and onDestroy.
        if (initialized && !moveToActivityInit) {
            Mobage.onPause(this);
        }
    }

    @SuppressLint("DefaultLocale")
    private void _changeLangCode() {
        CommonUtils.onChangedLanguageCode(this);
    }

    /**
     * Requests the current user with the five listed fields; on success stores id, nickname,
     * thumbnail and grade in MobageData, opens ActivityInit with a fade and finishes; on error it
     * only logs, so the splash stays up.
     */
    public void MobageLoginComplete() {
        Log.v(TAG, "begin MobageLoginComplete");
        User.Field[] fields = {
                User.Field.ID,
                User.Field.NICKNAME,
                User.Field.THUMBNAIL_URL,
                User.Field.HAS_APP,
                User.Field.GRADE
        };
        People.getCurrentUser(fields, new People.OnGetUserComplete() {

            @Override
            public void onSuccess(User user) {
                Log.v(TAG, "MobageLoginComplete() Success:" + user.getNickname() + ", " + user.getId());
                MobageData.getInstance().setLocalUser(user.getId(), user.getNickname(), user.getThumbnailUrl(), user.getGrade());

                Intent intent = new Intent(ActivitySplashEntry.this, ActivityInit.class);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

                ActivitySplashEntry.this.finish();

            }

            @Override
            public void onError(com.mobage.android.Error error) {
                Log.v(TAG, "MobageLoginComplete() Error:" + error.getDescription());
            }
        });

    }


    @Override
    public void onStart() {
        super.onStart();
        Log.i(TAG, "--------------onStart Called");
        if (initialized && !moveToActivityInit) {
            Mobage.onStart(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.i(TAG, "--------------onStop Called");

        if (initialized && !moveToActivityInit) {
            Mobage.onStop(this);
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        Log.i(TAG, "--------------onRestart Called");

        // setMobagePlatformListener reuses the existing listener, so on restart only the
        // addPlatformListener call is repeated.
        setMobagePlatformListener();

        if (initialized && !moveToActivityInit) {
            Mobage.onRestart(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "--------------onDestroy Called. moveToActivityInit: " + moveToActivityInit + ", initialized: " + initialized);
        // Runs on every destroy; when onCreate resumed Gems instead, init() never ran and
        // mPlatformListener is still null here.
        Mobage.removePlatformListener(this, mPlatformListener);
        if (initialized && !moveToActivityInit) {
            Mobage.onDestroy(this);
        }
    }

    private void setMobagePlatformListener() {
        if (mPlatformListener == null) {
            mPlatformListener = new Mobage.PlatformListener() {

                // mSplashCompleted is set once by onSplashComplete, and mLoginStat holds the
                // latest login event; checkProgress reads both.
                boolean mSplashCompleted = false;
                private LOGIN_STAT mLoginStat = LOGIN_STAT.IDLE;

                @Override
                public void onLoginRequired() {
                    Log.i(TAG, "Login required.");
                    mLoginStat = LOGIN_STAT.REQUIRED;
                    checkProgress();
                }

                @Override
                public void onLoginComplete(String userId) {
                    Log.i(TAG, "Login completed:" + userId);
                    mLoginStat = LOGIN_STAT.COMPLETE;
                    checkProgress();
                }

                @Override
                public void onSplashComplete() {
                    Log.i(TAG, "Splash Completed.");
                    mSplashCompleted = true;
                    checkProgress();
                }

                @Override
                public void onLoginError(com.mobage.android.Error error) {
                    Log.e(TAG, "Login failed. " + error.getDescription());

                    // Strings are looked up by resource name at runtime; the dialog cannot be
                    // cancelled and its only button kills the process.
                    String message = getString(getResources().getIdentifier("mobage_login_error_restart", "string", getPackageName()));
                    String title = getString(getResources().getIdentifier("mobage_login_error_restart_title", "string", getPackageName()));

                    new AlertDialog.Builder(ActivitySplashEntry.this).setCancelable(false).setTitle(title).setMessage(Html.fromHtml(message))
                            .setPositiveButton(getString(getResources().getIdentifier("button_okay", "string", getPackageName())), new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    android.os.Process.killProcess(android.os.Process.myPid());
                                }
                            }).create().show();


                }

                @Override
                public void onLoginCancel() {
                    Log.d(TAG, "Login canceled.");

                    // mLoginStat is left unchanged, so pressing OK re-runs checkProgress, which
                    // shows the login dialog again if the state is still REQUIRED and the splash
                    // has finished.
                    String message = getString(getResources().getIdentifier("mobage_login_canceled", "string", getPackageName()));

                    new AlertDialog.Builder(ActivitySplashEntry.this).setCancelable(false).setMessage(Html.fromHtml(message))
                            .setPositiveButton(getString(getResources().getIdentifier("button_okay", "string", getPackageName())), new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    checkProgress();
                                }
                            }).create().show();
                }


                // Acts only once the splash has completed, whichever callback arrives last; e.g.
                // onLoginComplete before onSplashComplete does nothing until the splash callback
                // calls this again and MobageLoginComplete runs.
                private void checkProgress() {
                    if (mLoginStat == LOGIN_STAT.REQUIRED && mSplashCompleted) {
                        // restores the splash layout and shows the login dialog
                        setSplashLayout();
                        Mobage.showLoginDialog();
                    }

                    if (mLoginStat == LOGIN_STAT.COMPLETE && mSplashCompleted) {
                        Mobage.hideSplashScreen();
                        MobageLoginComplete();
                    }
                }
            };
        }
        // Runs on every call, including each onRestart, with the same listener instance.
        Mobage.addPlatformListener(this, mPlatformListener);
    }

    protected void setRemoteNotificationListener() {
        RemoteNotification.setListener(new RemoteNotification.RemoteNotificationListener() {
            @Override
            public void handleReceive(Context context, Intent intent) {
                // Each received remote notification is shown in the status bar.
                RemoteNotification.displayStatusBarNotification(context, intent);
            }
        });
    }

    /**
     * The listener starts at IDLE; its callbacks set REQUIRED and COMPLETE, and checkProgress acts
     * only on those two.
     */
    private enum LOGIN_STAT {
        IDLE, REQUIRED, COMPLETE, CANCELED
    }
}
