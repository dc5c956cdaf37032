/*
 * Hosts the Unity player and exposes public methods that reach platform services, with answers
 * going back through UnityPlayer.UnitySendMessage to the PayManager, FireBase and InitAndroid
 * objects. onCreate builds the device id and log client, lays a splash over the Unity view,
 * records the first login in Firebase, schedules a single splash image swap and starts SDK setup
 * in a background task. Separate methods handle Play Games sign-in, achievements and leaderboards,
 * Firebase Realtime Database reads and writes for level scores and analytics records, Aliyun log
 * posts, and revenue and event reporting. The static prevTime and isShowAD, changed by onPause,
 * signInSilently and check(), decide whether onResume requests an interstitial.
 */
package com.norretix.bubble.princess.pop;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.aliyun.sls.android.sdk.ClientConfiguration;
import com.aliyun.sls.android.sdk.LOGClient;
import com.aliyun.sls.android.sdk.LogException;
import com.aliyun.sls.android.sdk.SLSLog;
import com.aliyun.sls.android.sdk.core.auth.PlainTextAKSKCredentialProvider;
import com.aliyun.sls.android.sdk.core.callback.CompletedCallback;
import com.aliyun.sls.android.sdk.model.LogGroup;
import com.aliyun.sls.android.sdk.request.PostLogRequest;
import com.aliyun.sls.android.sdk.result.PostLogResult;
import com.gameanalytics.sdk.GameAnalytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.igaworks.IgawCommon;
import com.singular.sdk.Singular;
import com.singular.sdk.SingularConfig;
import com.tencent.bugly.crashreport.CrashReport;
import com.unity3d.player.UnityPlayer;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class UnityPlayerActivity extends Activity  {

    /**
     * Static so the static check() can use it. signInSilently clears it, which makes check() wait
     * 90 s instead of 10 s, and check() sets it back to true once that longer gap has passed.
     */
    public static boolean isShowAD = true;
    /**
     * Splash image view, null until onShowSplash runs. onShowSplash treats non-null as "already
     * built" and onHideSplash treats null as "nothing to hide".
     */
    private ImageView bgView = null;

    /**
     * Request codes passed with the Play Games UI intents. onActivityResult acts only on code 1,
     * so results returning under these two codes go no further than super.
     */
    private static final int RC_ACHIEVEMENT_UI = 8003;
    private static final int RC_LEADERBOARD_UI = 8001;
    /**
     * Milliseconds. prevTime is set on every pause and again by check() whenever it returns true,
     * while curTime only holds check()'s latest clock reading.
     */
    private static long curTime;
    private static long prevTime;
    /**
     * Static, so it outlives one activity instance. Set true after a Play Games player lookup
     * succeeds and false once sign-out completes.
     */
    private static boolean isGoogleLogin;
    private static GoogleAnalytics sAnalytics;

    GoogleSignInAccount account;
    /**
     * Created only in signInSilently. signIn and signOut call through it, so a silent sign-in
     * attempt must have run before either of them.
     */
    GoogleSignInClient mGoogleSignInClient;
    private FirebaseAuth mAuth;
    /**
     * Root LoginData reference. It is set in onCreate before LoginCreateTimeListener is
     * registered, because that listener writes through it.
     */
    DatabaseReference loginData;
    /**
     * Assigned by setupSLSClient and left null if that setup throws.
     */
    public LOGClient logClient;

    /**
     * Formatted time of the latest PlayVideoHG call.
     */
    String showVideoTime;
    private ViewGroup container;
    private ViewGroup container1;
    private ViewGroup containerad;

    String iScore;
    String iStar;
    String ilevel;
    String strPrice = "";

    /**
     * Product ids handed to the purchase setup in initSDK. Every id in this list has its own price
     * case in singularRevenue.
     */
    String[] strSKU = {"com.norretix.bubble.bubble.pop.diamond200", "com.norretix.bubble.bubble.pop.diamond600",
            "com.norretix.bubble.bubble.pop.diamond1300", "com.norretix.bubble.bubble.pop.diamond3000",
            "com.norretix.bubble.bubble.pop.diamond10000", "com.norretix.bubble.princess.pop.package2",
            "com.norretix.bubble.princess.pop.package3", "com.norretix.bubble.princess.pop.package4",
            "com.norretix.bubble.bubble.pop.fivelives", "com.norretix.bubble.bubble.pop.twohourlives",
            "com.norretix.bubble.princess.pop.adsfree"};

    /**
     * Log service endpoint, project and store. setupSLSClient and UpdateAliYun use them for every
     * post.
     */
    public String endpoint = "http://us-west-1.log.aliyuncs.com";
    public String project = "hanguopaopao";
    public String logStore = "hanguodb";
    /**
     * Channel label, set to a fixed value by initVersion and posted with each log as "channel".
     */
    String qudao = "";
    public String source_ip = "";
    /**
     * Device id from getUniquePsuedoID, attached to each posted log. It is empty until onCreate or
     * InitLogDate fills it.
     */
    String USERID = "";
    /**
     * App versionName, filled once by initVersion, or the text "null" if the package lookup fails.
     */
    String sVersion = "";
    /**
     * Device fields read from Build when the activity is constructed and copied into every log
     * entry.
     */
    String device_model = Build.MODEL;
    String version_sdk = Build.VERSION.SDK;
    String version_release = Build.VERSION.RELEASE;
    /**
     * True until InitAliyunSdk runs. While it is true, UpdateAliYun drops every log. InitAliyunSdk
     * clears it, so setup happens only once per instance.
     */
    boolean bInitAliyunSdk = true;

    @SuppressLint("HandlerLeak")
    public Handler handler2 = new Handler()
    {
        @Override
        public void handleMessage(final Message msg)
        {
            LogMsg("UnityPlayerActivity::Jy hadndleMessage" + msg.what);
            switch (msg.what)
            {
                // Message 0 comes from the timer. It swaps the splash picture to the "splash"
                // drawable and then queues message 1.
                case 0:
                    System.out.println("UnityPlayerActivity::====================== 1");
                    // Drops any duplicate 0 still in the queue, so the picture is swapped once.
                    handler2.removeMessages(0);
                    // getIdentifier returns 0 when no drawable has this name.
                    int id = getResources().getIdentifier("splash", "drawable", getPackageName());
                    // bgView is already set here, because onShowSplash runs in onCreate before the
                    // timer is scheduled.
                    UnityPlayerActivity.this.bgView.setImageResource(id);
                    UnityPlayerActivity.this.bgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    handler2.sendEmptyMessage(1);
                    break;
                case 1:
                    System.out.println("UnityPlayerActivity::====================== 21");
                    // Clears both message kinds. The posted runnable only prints.
                    handler2.removeMessages(1);
                    handler2.removeMessages(0);
                    UnityPlayerActivity.this.runOnUiThread(new Runnable()
                    {

                        public void run()
                        {
                            System.out.println("UnityPlayerActivity::====================== 22");
                        }
                    });
                    break;
            }
        }
    };


    /**
     * Runs once. It is scheduled with a 1000 ms delay and a 2000 ms period, but its task cancels
     * it on the first run.
     */
    Timer timer ;
    /**
     * Set to the newest instance in onCreate. The Update_HG_* methods take their application
     * context from it.
     */
    public static  UnityPlayerActivity mUnityPlayerActivity;

    public static final int HANDLER_MESSAGE_UPLOAD_SUCCESS = 10;
    public static final int HANDLER_MESSAGE_UPLOAD_FAILED = 9;

    /**
     * Throws Bugly's test Java crash, so crash reporting can be checked end to end.
     */
    public void TestJavaCrash()
    {
        CrashReport.testJavaCrash();
    }

    @Override protected void onCreate (Bundle savedInstanceState)
    {
        // The device id must exist before InitAliyunSdk, because its first log carries the id as
        // user_id.
        if(USERID == "")
        {
            USERID = getUniquePsuedoID(this);
        }
        InitAliyunSdk();
        // The final false leaves the crash reporter's debug mode off.
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        // Stored before any SDK setup below, so code that reaches the activity through this static
        // field finds this instance.
        mUnityPlayerActivity = this;
        // Window features must be requested before any content is set, so this comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);

        // RGBX_8888 gives the window a 32-bit surface without alpha.
        getWindow().setFormat(PixelFormat.RGBX_8888);

        // The splash is added to the decor view before the Unity view becomes the content, so it
        // stays on top until onHideSplash hides it.
        onShowSplash();

        // Here this returns its input unchanged. A subclass can override it to change the "unity"
        // extra before the player is created.
        String command_line = updateUnityCommandLineArguments(getIntent().getStringExtra("unity"));
        getIntent().putExtra("unity", command_line);

        // The key and touch handlers below forward to this player without a null check, so it must
        // exist before input arrives.
        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);

        mUnityPlayer.requestFocus();

        // Set before the listener below is registered, because that listener writes loginTime as
        // createTime for a new user. The date part uses colons too, as in "yyyy:MM:dd HH:mm:ss".
        loginTime = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss")
                .format(new Date(System.currentTimeMillis()));
        loginData = FirebaseDatabase.getInstance().getReference("LoginData");
        // A single-value read. The listener fires once and writes createTime only when
        // LoginData/<USERID> is missing.
        loginData.child(USERID).addListenerForSingleValueEvent(new LoginCreateTimeListener(this, USERID));

        LogMsg("UnityPlayerActivity::Jy hadndleMessage11");
        timer = new Timer();
        // swap the splash image once, shortly after start
        timer.schedule(new TimerTask()
        {
            public void run()
            {
                LogMsg("UnityPlayerActivity::Jy hadndleMessage22");
                // The timer runs on its own thread, so it passes the view change to handler2
                // instead of touching bgView itself.
                handler2.sendEmptyMessage(0);
                // Cancels the timer after the first run, so the 2000 ms period never repeats the
                // task.
                stopTimer();
            }
        }, 1000L, 2000L);

        // initSDK is guarded by isInit, so any later call does nothing.
        initSDK();

    }

    protected UnityPlayer mUnityPlayer;

    String key;

    @Override protected void onNewIntent(Intent intent)
    {
        // setIntent makes later getIntent calls return this intent instead of the launch one.
        setIntent(intent);

        mUnityPlayer.newIntent(intent);
    }



    protected String updateUnityCommandLineArguments(String cmdLine)
    {
        return cmdLine;
    }



    public void onHideSplash()
    {
        try
        {
            // A null bgView means onShowSplash never ran, so container is also null and there is
            // nothing to hide.
            if(bgView == null){ return;}

            // runOnUiThread runs the view change on the UI thread, immediately when the caller is
            // already on it.
            runOnUiThread(new Runnable()
            {

                public void run()
                {
                    // Hidden rather than removed. bgView stays set, so a later onShowSplash
                    // returns early and does not show the splash again.
                    UnityPlayerActivity.this.container.setVisibility(View.INVISIBLE);

                    showPopUp();
                }
            });
        } catch (Exception ignored) {
        }

    }


    /**
     * Built lazily by getDefaultTracker.
     */
    private Tracker mTracker;

    /**
     * Formatted in onCreate and empty before that.
     */
    String  loginTime ="";

    /**
     * Synchronized so that concurrent first calls, including DownTask's call from a background
     * thread, create only one tracker.
     */
    public synchronized Tracker getDefaultTracker()
    {
        if (mTracker == null)
        {
            mTracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.global_tracker);
        }
        return mTracker;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        LogMsg("UnityPlayerActivity::>>>  onActivityResult ");
        super.onActivityResult(requestCode, resultCode, data);
        LogMsg("UnityPlayerActivity::>>>  onActivityResult requestCode " + requestCode);
        // Code 1 is the one signIn uses for the Google sign-in intent.
        if (requestCode == 1)
        {
            // getResult(ApiException.class) throws when sign-in failed or was cancelled. That case
            // is dropped and the game gets no message.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try
            {
                onConnected(task.getResult(ApiException.class));
            } catch (ApiException ignored) {
            }
        }
    }

    /**
     * Looks up the Play Games player for the account. On success it sends PayManager the player
     * id, then the "signIn" state, and sets isGoogleLogin. A failure is only logged.
     */
    private void onConnected(GoogleSignInAccount googleSignInAccount)
    {
        Log.d("ContentValues", "onConnected(): connected to Google APIs");
        LogMsg("UnityPlayerActivity::>>>  onConnected  ");
        Games.getPlayersClient(this, googleSignInAccount).getCurrentPlayer()
                .addOnCompleteListener(new OnCompleteListener<Player>() {
                    @Override
                    public void onComplete(@NonNull Task<Player> task) {
                        if (task.isSuccessful()) {
                            LogMsg("UnityPlayerActivity::>>> onConnected isSuccessful  ");
                            String playerId = task.getResult().getPlayerId();
                            System.out.println("UnityPlayerActivity::yc>>> " + playerId);
                            UnityPlayer.UnitySendMessage("PayManager", "SaveGoogleID", playerId);
                            UnityPlayer.UnitySendMessage("PayManager", "sign", "signIn");
                            isGoogleLogin = true;
                            LogMsg("UnityPlayerActivity::>>> onConnected isSuccessful true ");
                        } else {
                            LogMsg("UnityPlayerActivity::>>> onConnected isSuccessful false ");
                        }
                    }
                });
    }

    private void signInSilently()
    {
        LogMsg("UnityPlayerActivity::UnityPlayerActivity::signInSilently()1");
        try
        {
            // Set before the attempt, so check() requires a 90 s gap from the last pause even if
            // this sign-in fails.
            isShowAD = false;
            // Rebuilt on every call and kept for signIn and signOut.
            mGoogleSignInClient = GoogleSignIn.getClient(this, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);
            // Bound to this activity, so the listener is removed, and the callback skipped, once
            // the activity stops.
            mGoogleSignInClient.silentSignIn().addOnCompleteListener(this,
                    new OnCompleteListener<GoogleSignInAccount>() {
                        @Override
                        public void onComplete(@NonNull Task<GoogleSignInAccount> signInTask) {
                            LogMsg("UnityPlayerActivity::signInSilently() onComplete 2222" + signInTask.toString());
                            if (signInTask.isSuccessful()) {
                                LogMsg("UnityPlayerActivity::signInSilently()2222222222");
                                GoogleSignInAccount signedInAccount = signInTask.getResult();
                                // Same lookup and messages as onConnected, reached without showing
                                // the sign-in screen.
                                Games.getPlayersClient(mUnityPlayer.getContext(), signedInAccount).getCurrentPlayer()
                                        .addOnCompleteListener(new OnCompleteListener<Player>() {
                                            @Override
                                            public void onComplete(@NonNull Task<Player> task) {
                                                if (task.isSuccessful()) {
                                                    LogMsg("UnityPlayerActivity::signInSilently()  isSuccessful111111111111");
                                                    System.out.println("UnityPlayerActivity::yc>>>test");
                                                    String playerId = task.getResult().getPlayerId();
                                                    System.out.println("UnityPlayerActivity::yc>>> " + playerId);
                                                    UnityPlayer.UnitySendMessage("PayManager", "SaveGoogleID", playerId);
                                                    UnityPlayer.UnitySendMessage("PayManager", "sign", "signIn");
                                                    isGoogleLogin = true;
                                                    LogMsg("UnityPlayerActivity::signInSilently()  isSuccessful2");
                                                } else {
                                                    LogMsg("UnityPlayerActivity::signInSilently()  isSuccessful3");
                                                }
                                            }
                                        });
                                // Logged as soon as the lookup starts, before its result arrives.
                                LogMsg("UnityPlayerActivity::signInSilently()  isSuccessful4");
                            } else {
                                LogMsg("UnityPlayerActivity::signInSilently()  isSuccessful5");
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void LogMsg(String msg)
    {
        // Prints to standard output with a fixed prefix. Android routes this to logcat.
        System.out.println("UnityPlayerActivity::Jy msg = " + msg);
    }

    @Override protected void onStart()
    {
        // Tells the InitAndroid object the game is starting, before the activity's own start
        // handling.
        UnityPlayer.UnitySendMessage("InitAndroid", "GameOnStart", "");
        super.onStart();
        // Paired with reportActivityStop in onStop, so Google Analytics can report this activity.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override protected void onStop()
    {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    private void stopTimer()
    {
        // The field is nulled after cancel, so a second call does nothing.
        if (timer != null)
        {
            timer.cancel();
            timer = null;
        }
    }

    // reports the USD price of a purchased product to Singular
    public void singularRevenue(String productId)
    {
        double price;
        // Each listed id takes its case's price; for example "...princess.pop.package3" reports
        // 2.99. Any id not listed reports 99.99. A null productId throws NullPointerException from
        // the switch.
        switch (productId)
        {
            case "com.norretix.bubble.princess.pop.diamond318":
            case "com.norretix.bubble.princess.pop.diamond600":
            case "com.norretix.bubble.princess.pop.adsfree":
            case "com.norretix.bubble.bubble.pop.diamond200":
            case "com.norretix.bubble.bubble.pop.twohourlives":
                price = 1.99;
                break;
            case "com.norretix.bubble.princess.pop.package3":
                price = 2.99;
                break;
            case "com.norretix.bubble.princess.pop.diamond858":
            case "com.norretix.bubble.princess.pop.package4":
            case "com.norretix.bubble.princess.pop.diamond1500":
            case "com.norretix.bubble.bubble.pop.diamond600":
                price = 4.99;
                break;
            case "com.norretix.bubble.princess.pop.diamond2088":
            case "com.norretix.bubble.princess.pop.diamond3400":
            case "com.norretix.bubble.bubble.pop.diamond1300":
                price = 9.99;
                break;
            case "com.norretix.bubble.princess.pop.diamond3988":
            case "com.norretix.bubble.princess.pop.diamond6400":
            case "com.norretix.bubble.bubble.pop.diamond3000":
                price = 19.99;
                break;
            case "com.norretix.bubble.princess.pop.diamond10388":
            case "com.norretix.bubble.princess.pop.diamond16400":
            case "com.norretix.bubble.bubble.pop.diamond10000":
                price = 49.99;
                break;
            case "com.norretix.bubble.princess.pop.diamond156":
            case "com.norretix.bubble.princess.pop.package1":
            case "com.norretix.bubble.princess.pop.package2":
            case "com.norretix.bubble.princess.pop.prop1":
            case "com.norretix.bubble.princess.pop.prop2":
            case "com.norretix.bubble.princess.pop.prop3":
            case "com.norretix.bubble.princess.pop.skill1":
            case "com.norretix.bubble.princess.pop.skill2":
            case "com.norretix.bubble.princess.pop.skill3":
            case "com.norretix.bubble.princess.pop.skill4":
            case "com.norretix.bubble.princess.pop.move":
            case "com.norretix.bubble.princess.pop.diamond300":
            case "com.norretix.bubble.bubble.pop.fivelives":
                price = 0.99;
                break;
            default:
                price = 99.99;
                break;
        }
        // The currency is always USD.
        Singular.revenue("USD", price);
    }

    public void yunbuadtest()
    {
    }

    public void JyUmSetLogEnabled(boolean isDebug)
    {
    }

    public void JyUmInit(String appKey, String channel)
    {
    }
    public void JyUmSetUserLevel(int level)
    {
    }

    public void JyUmstartLevel(String level)
    {
    }

    public void JyUmfailLevel(String level)
    {
    }

    public void JyUmfinishLevel(String level)
    {
    }

    public void JyUmbuy(String item, int m, int a)
    {
    }
    public void JyUmuse(String item, int m, int a)
    {
    }

    public void JyUmpay(int m, int cc, int coin)
    {
    }

    public void JyUmonEvent(String itemName)
    {
    }

    public void JyUmonEvent2(String itemName, String label)
    {
    }

    public void JyUmonEvent3(String itemName, Map<String,String> kVList)
    {
    }


    public void Jybonus(int m, int cc)
    {
    }


    public void PlayInterstitialAd()
    {
        // An ad-free purchase recorded by SetBuyADHGFree ends the call here. Otherwise it only
        // logs.
        if (BuyADHGFree) {
            return;
        }

        LogMsg("UnityPlayerActivity:: ======= PlayInterstitialAd");
    }

    public void showInterstitial()
    {
    }

    public void showInterstitial(String placementId)
    {
    }


    public void signIn() {
        // With no current login, a silent attempt runs first. It also creates mGoogleSignInClient,
        // which the line below needs.
        if(!isGoogleLogin)
        {
            signInSilently();
        }
        // The interactive sign-in starts even while the silent attempt is still pending. Its
        // result returns to onActivityResult under code 1.
        startActivityForResult(mGoogleSignInClient.getSignInIntent(), 1);
    }
    public void signOut() {
        // The flag, the cached account and PayManager's state change only after sign-out
        // completes. Until then CheckLogin still reports "signIn".
        mGoogleSignInClient.signOut().addOnCompleteListener(this,
                new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        isGoogleLogin = false;
                        LogMsg("UnityPlayerActivity::  isGoogleLogin false");
                        account = null;
                        UnityPlayer.UnitySendMessage("PayManager", "sign", "signOut");
                    }
                });
    }

    /**
     * Returns the same strings that are sent to PayManager's sign method, based only on the static
     * flag.
     */
    public String CheckLogin() {
        if(!isGoogleLogin)
        {
            LogMsg("UnityPlayerActivity::CheckLogin(): >>>  isGoogleLogin false");
            return "signOut";
        }
        LogMsg("UnityPlayerActivity::CheckLogin(): >>>  sGoogleLogin  2");
        return  "signIn";
    }


    public void onShowSplash()
    {
        // Builds the splash once: a non-null bgView means it already exists.
        if(this.bgView != null) { return; }
        // The decor view holds the whole window, so the full-size container covers it completely.
        ViewGroup vg = (ViewGroup) getWindow().getDecorView();
        this.container = new RelativeLayout(this);
        RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        this.container.setLayoutParams(rllp);

        vg.addView(this.container);

        this.bgView = new ImageView(this);
        // The first picture is the "googleplay" drawable. handler2 later replaces it with
        // "splash".
        int id = getResources().getIdentifier("googleplay", "drawable", getPackageName());
        this.bgView.setImageResource(id);
        this.bgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        this.container.addView(this.bgView);


    }


    public void QueryInventory(String code)
    {
        CSharpPurchase.Instance.QueryUnConsumeOrders();

    }

    public void Pay(String productId, String s1, String s2)
    {
        CSharpPurchase.Instance.Pay(productId);
    }

    public void GAEvent(String eventId)
    {
        System.out.println("UnityPlayerActivity::  GAEvent  " + eventId);
        // Each call records one GameAnalytics design event with value 1.0.
        GameAnalytics.addDesignEventWithEventId(eventId, 1.0);
    }


    /**
     * Kept only in memory, so a new activity instance starts with ads enabled again.
     */
    boolean BuyADHGFree = false;

    public void SetBuyADHGFree(){
        LogMsg("UnityPlayerActivity:: ====yc=== 激活免广告");
        BuyADHGFree = true;
    }


    /**
     * Both availability checks report no video: 0 here and "0" from hasVideo.
     */
    public int hasVideoHG()
    {
        return 0;
    }

    public String hasVideo()
    {
        return "0";
    }


    /**
     * onResume skips the interstitial while this is set and clears it every time.
     */
    boolean isPlayVideoAd =false;
    public void PlayVideoAd()
    {
        isPlayVideoAd = true;
    }


    String index ;
    public void PlayVideoHG()
    {
        // Records the request time in showVideoTime, then sets isPlayVideoAd through PlayVideoAd.
        index = "1";
        LogMsg("UnityPlayerActivity::showVideo index ==== 1 === " + index);
        showVideoTime = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss").format(new Date(System.currentTimeMillis()));
        PlayVideoAd();
    }

    public void ResultshowVideo()
    {
        // PayManager's ResultVideo1 always receives the fixed text 999999.
        UnityPlayer.UnitySendMessage("PayManager","ResultVideo1","999999");
    }


    public void PayVip(String keyValue,String json)
    {
        key = keyValue;
    }


    private boolean isInit = false;

    public void initSDK()
    {
        // isInit makes this one-shot. The purchase setup runs on the calling thread and the rest
        // runs in DownTask on a background thread.
        if (isInit)
        {
            return;
        }
        LogMsg("UnityPlayerActivity::initSDK1");
        isInit = true;
        CSharpPurchase.Instance.InitRalvodex(this, strSKU, false);
        new DownTask().execute();
    }

    public void queryVip()
    {
    }
    public void PayEnd(String keyValue)
    {
    }

    @Override protected void onDestroy()
    {
        // The Unity player quits before the activity's own destruction.
        mUnityPlayer.quit();
        super.onDestroy();
    }

    @Override protected void onPause()
    {
        // Posts a pause log. It is dropped if InitAliyunSdk never ran.
        UpdateAliYun("logtypes,androidlog|func,onPause");
        // check() is called here only for the printout, but it still has effects: it can reset
        // isShowAD to true and move prevTime. prevTime is overwritten a few lines below anyway.
        System.out.println("UnityPlayerActivity:: ===== Game  onPause() " + check());
        super.onPause();
        if (mUnityPlayer != null)
        {
            mUnityPlayer.pause();
        }
        // Start of the gap that check() measures on the next resume.
        prevTime = System.currentTimeMillis();
        Singular.onActivityPaused();
        upOnlineDataForFirebase(false);
    }

    @Override protected void onResume()
    {
        super.onResume();
        if (mUnityPlayer != null)
        {
            mUnityPlayer.resume();
        }
        // Example: paused at time T and resumed at T+12000 with isShowAD true, check() returns
        // true, so an interstitial is requested unless a video ad set isPlayVideoAd.
        boolean showAd = check();
        System.out.println("UnityPlayerActivity:: ===== Game  onResume() " + showAd + "  isPlayVideoAd = "
                + isPlayVideoAd);
        if (showAd && !isPlayVideoAd)
        {
            System.out.println("UnityPlayerActivity:: ===== Game  onResume()  PlayInterstitialAd ");
            PlayInterstitialAd();
        }
        // Reset on every resume, so one PlayVideoAd call exempts only the next resume.
        isPlayVideoAd = false;
        Singular.onActivityResumed();
        upOnlineDataForFirebase(true);
    }

    // true when enough time has passed since the last pause to show an interstitial
    // (90 s after a sign-in attempt, 10 s otherwise)
    public static boolean check()
    {
        curTime = System.currentTimeMillis();
        // Example with isShowAD false: a resume 60000 ms after the pause returns false and leaves
        // the flag false. At 95000 ms it returns true and sets isShowAD back to true.
        if (!isShowAD)
        {
            // A prevTime of 0 means no pause has happened yet in this process, so the first resume
            // never passes.
            if (prevTime > 0L && curTime - prevTime > 90000L)
            {
                // Moving prevTime forward here stops a second check in the same gap from also
                // returning true.
                prevTime = curTime;
                isShowAD = true;
                return true;
            }
            return false;
        }
        if (prevTime > 0L && curTime - prevTime > 10000L)
        {
            prevTime = curTime;
            return true;
        }
        return false;
    }

    @Override public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // mUnityPlayer is null-checked here and in pause and resume. The key and touch overrides
        // below assume it exists.
        if (mUnityPlayer != null)
        {
            mUnityPlayer.configurationChanged(newConfig);
        }
    }

    @Override public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        if (mUnityPlayer != null)
        {
            mUnityPlayer.windowFocusChanged(hasFocus);
        }
    }

    @Override public boolean dispatchKeyEvent(KeyEvent event)
    {
        // ACTION_MULTIPLE events (repeated keys or character strings) go straight to Unity. Other
        // key events take normal dispatch into onKeyDown and onKeyUp, which forward them too.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
        {
            return mUnityPlayer.injectEvent(event);
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Unity's return value decides whether the event counts as handled.
     */
    @Override public boolean onKeyUp(int keyCode, KeyEvent event)     { return mUnityPlayer.injectEvent(event); }
    @Override public boolean onKeyDown(int keyCode, KeyEvent event)   { return mUnityPlayer.injectEvent(event); }
    @Override public boolean onTouchEvent(MotionEvent event)          { return mUnityPlayer.injectEvent(event); }
    @Override public boolean onGenericMotionEvent(MotionEvent event)  { return mUnityPlayer.injectEvent(event); }


    public void DownLoadGoogleScore(final String _UID)
    {
        LogMsg("UnityPlayerActivity::DownLoadGoogleScore= _UID"  + _UID);
        // Remembers the requested id in UID, which ReadFBNowLevel also sets.
        this.UID = _UID;
        // The thread only registers the listener. The database answers later through the
        // callbacks.
        new Thread(new Runnable()
        {
            public void run()
            {
                DatabaseReference mDBReference = FirebaseDatabase.getInstance().getReference("GoogleLvData").child(_UID);
                mDBReference.addListenerForSingleValueEvent(new ValueEventListener()
                {
                    public void onDataChange(final DataSnapshot dataSnapshot)
                    {
                        // When GoogleLvData/<id> is absent nothing is sent, not even the closing
                        // "ReturnOver".
                        if (dataSnapshot.getValue() != null) {
                            for (DataSnapshot singleLevel : dataSnapshot.getChildren()) {
                                if(singleLevel != null)
                                {

                                    String _nLv = singleLevel.getKey();
                                    Object _nStar = singleLevel.child("star").getValue();
                                    Object _nScore = singleLevel.child("score").getValue();

                                    // One message per level node, as "key,star,score", for example
                                    // "lv3,2,1500". A missing star or score appears as the text
                                    // "null".
                                    UnityPlayer.UnitySendMessage("FireBase", "ReturnDownLoadGoogleScore", _nLv + "," + _nStar + "," + _nScore);
                                    System.out.println("UnityPlayerActivity::jy1234" + "            ReturnDownLoadGoogleScore1  ");
                                }
                            }
                            System.out.println("UnityPlayerActivity::jy1234" + "            ReturnDownLoadGoogleScore2  ");
                            // Sent after all levels, so Unity knows the list is complete.
                            UnityPlayer.UnitySendMessage("FireBase", "ReturnDownLoadGoogleScore", "ReturnOver");


                        }
                    }

                    public void onCancelled(DatabaseError databaseError)
                    {
                        // A cancelled read also sends nothing to Unity.
                        System.out.println("UnityPlayerActivity::semail>>>>>jy>>> onCancelled");

                    }
                });
            }
        }).start();
    }


    String c_k;
    public void CheckCdKey(final String num)
    {
        c_k = num;
        try
        {
            new Thread(new Runnable()
            {
                public void run()
                {
                    System.out.println("UnityPlayerActivity::CheckCdKey():=" + num);
                    // num becomes a path segment under cdkey. child() throws for keys containing
                    // characters Firebase forbids, such as '.', '#', '$', '[' or ']', and that
                    // exception is raised inside the worker thread.
                    DatabaseReference mDBReference = FirebaseDatabase.getInstance().getReference("cdkey").child(num);
                    mDBReference.addListenerForSingleValueEvent(new ValueEventListener()
                    {
                        public void onDataChange(final DataSnapshot dataSnapshot)
                        {
                            System.out.println("UnityPlayerActivity::CheckCdKey():1111 =" + num);
                            if (dataSnapshot.getValue() != null)
                            {
                                System.out.println("UnityPlayerActivity::CheckCdKey():2222 =" + num);
                                // A code node without an R child sends nothing, so Unity gets no
                                // answer in that case.
                                if(dataSnapshot.child("R").getValue() != null)
                                {
                                    String sR = dataSnapshot.child("R").getValue().toString();
                                    if (sR != "null")
                                    {
                                        System.out.println("UnityPlayerActivity::CheckCdKey():null =" + num);
                                        // Writes the text "null" over R, so a later lookup of the
                                        // same code reports "null", just as an unknown code does.
                                        mDBReference.child("R").setValue("null");
                                    }
                                    // Unity receives the value read before the overwrite.
                                    UnityPlayer.UnitySendMessage("FireBase", "ResultCdKey", sR);
                                }

                            }
                            else
                            {
                                System.out.println("UnityPlayerActivity::CheckCdKey():33333 =" + num);
                                // For an unknown code, Unity receives the text "null".
                                UnityPlayer.UnitySendMessage("FireBase", "ResultCdKey", "null");
                            }

                        }

                        public void onCancelled(DatabaseError databaseError)
                        {
                            System.out.println("UnityPlayerActivity::CheckCdKey():semail>>>>>jy>>> onCancelled");
                        }
                    });
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    String p;
    public void SearchRankScore(final String num)
    {
        p = num;
        new Thread(new Runnable()
        {
            public void run()
            {
                System.out.println("Jy SearchRankScore UID ="+  num);
                // num lists "id-level" entries separated by commas. For example, "abc-5,def-12"
                // queries GoogleLvData/abc/lv5/score and GoogleLvData/def/lv12/score.
                for(int i=0;i<num.split(",").length;i++)
                {
                    // An entry without '-' throws here on the worker thread, and the entries after
                    // it are not queried.
                    final String sID = num.split(",")[i].split("-")[0];
                    final String sLv = "lv" + num.split(",")[i].split("-")[1];

                    // One listener per entry. Answers can arrive in any order, which is why each
                    // found score carries its id.
                    FirebaseDatabase.getInstance().getReference("GoogleLvData").child(sID).child(sLv).child("score")
                            .addListenerForSingleValueEvent(new ValueEventListener() {

                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {

                                    if (dataSnapshot.getValue() != null) {
                                        // Sent as "id,score", for example "abc,1500".
                                        String sRes = sID + "," + dataSnapshot.getValue().toString();
                                        System.out.println("Jy SearchRankScore sRes =" + sRes);
                                        UnityPlayer.UnitySendMessage("FireBase", "ReturnRankScore", sRes );
                                    } else {
                                        System.out.println("Jy ReadFBNowLevel dataSnapshot.getValue().toString() = 00000000" + " sID =" + sID);
                                        // A missing score sends "Null" with no id attached.
                                        UnityPlayer.UnitySendMessage("FireBase", "ReturnRankScore", "Null");
                                    }

                                }
                                @Override
                                public void onCancelled(DatabaseError databaseError)
                                {
                                    System.out.println("SearchRankScore>>>>>jy>>> databaseError onCancelled");
                                }

                            });


                }


            }
        }).start();

    }


    public void SearchFriendSum(String num)
    {
    }


    /**
     * Last id passed to DownLoadGoogleScore or ReadFBNowLevel.
     */
    String UID;
  public void UpdateScore(final String _UID,final String _ilevel,final String _iStar,final String _iScore)
    {
        LogMsg("UnityPlayerActivity::UpdateScore-1 _UID" + _UID);
        // The writes are queued to the UI thread, and the method returns before they run.
        runOnUiThread(new Runnable()
        {
            public void run()
            {
                LogMsg("UnityPlayerActivity::Jy UID="+ _UID);
                LogMsg("UnityPlayerActivity::Jy ilevel="+ _ilevel);
                LogMsg("UnityPlayerActivity::Jy iStar="+ _iStar);
                LogMsg("UnityPlayerActivity::Jy iScore="+ _iScore);

                FirebaseDatabase mFDatabase = FirebaseDatabase.getInstance();
                DatabaseReference mFDReference = mFDatabase.getReference("GoogleLvData");
                // Level "7" gives the node "lv7", the same key that SearchRankScore builds from an
                // "id-7" entry and that DownLoadGoogleScore reports.
                String sIndex = "lv" + _ilevel;
                // Score and star are stored as the strings passed in, not as numbers.
                mFDReference.child(_UID).child(sIndex).child("score").setValue(_iScore);
                mFDReference.child(_UID).child(sIndex).child("star").setValue(_iStar);
                // FBNowLevel/<id> holds the last level passed here, which is what ReadFBNowLevel
                // returns.
                mFDatabase.getReference("FBNowLevel").child(_UID).setValue(_ilevel);

            }
        });
    }


    public void ReadFBNowLevel(final String _UID)
    {
        // Logs the previous UID, before it is replaced below.
        LogMsg("UnityPlayerActivity::Jy ReadFBNowLevel c_k =" +UID);
        this.UID = _UID;
        new Thread(new Runnable()
        {
            public void run()
            {
                System.out.println("UnityPlayerActivity::Jy ReadFBNowLevel c_k =" +_UID);
                DatabaseReference   mDBReference = FirebaseDatabase.getInstance().getReference("FBNowLevel").child(_UID);
                mDBReference.addListenerForSingleValueEvent(new ValueEventListener()
                {
                    public void onDataChange(final DataSnapshot dataSnapshot)
                    {
                        if (dataSnapshot.getValue() != null) {
                            System.out.println("UnityPlayerActivity::Jy ReadFBNowLevel dataSnapshot.getValue().toString() =" + dataSnapshot.getValue().toString());

                            // The stored value is sent as text. A missing node sends "0" instead.
                            UnityPlayer.UnitySendMessage("FireBase", "ReturnReadFBNowLevel", dataSnapshot.getValue().toString());
                        }
                        else
                        {
                            System.out.println("UnityPlayerActivity::Jy ReadFBNowLevel dataSnapshot.getValue().toString() = " + 0);
                            UnityPlayer.UnitySendMessage("FireBase", "ReturnReadFBNowLevel", "0");
                        }

                    }

                    public void onCancelled(DatabaseError databaseError)
                    {

                        System.out.println("UnityPlayerActivity::semail>>>>>jy>>> onCancelled");
                    }
                });
            }
        }).start();
    }


    public void Update_HG_TenTime(final String uid,final String level,final String createTime,final String levelID,final String stagenum,
                                  final String stage,final String leveltype,final String life,final String gold,final String move,final String days )
    {


        // Records are keyed by the device id from getUniquePsuedoID.
        String user_uid = getUniquePsuedoID(this);

        System.out.println("UnityPlayerActivity::" + "Update_HG_TenTime" + user_uid);

        FirebaseDatabase mFDatabase = FirebaseDatabase.getInstance();
        DatabaseReference mFDReference = mFDatabase.getReference("HG_TenTime_New");

        // nowtime has the form "yyyy-MM-dd HH:mm:ss". Its first 7 characters give the month key
        // and its first 10 the day key.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());
        String nowtime = df.format(curDate);

        String yymm = nowtime.substring(0,7);
        String yymmdd = nowtime.substring(0,10);

        // getVersionCode also pushes the version code to Unity on every call.
        String zipcode =  getCountryZipCode(mUnityPlayerActivity.getApplicationContext());
        String version = getVersionCode(mUnityPlayerActivity.getApplicationContext());



        DatabaseReference yymmReference =  mFDReference.child(yymm);
        DatabaseReference yymmddReference =  yymmReference.child(yymmdd);

        // keep only the last ten entries per user and day
        int ilevel = Integer.parseInt(level);
        // Example: level "12" deletes <device>_2 and writes <device>_12, so sequential levels keep
        // a window of ten per day. Levels below 10 delete nothing. A non-numeric level throws
        // NumberFormatException before any write.
        if(ilevel >= 10 )
        {
            yymmddReference.child(user_uid + "_" + (ilevel - 10)).removeValue();
        }
        DatabaseReference useruidReference =  yymmddReference.child(user_uid+"_"+level);
        // Each call adds a child keyed by nowtime, so two calls within the same second write into
        // the same child.
        useruidReference.child(nowtime).child("uid").setValue(user_uid);
        useruidReference.child(nowtime).child("zipcode").setValue(zipcode);
        useruidReference.child(nowtime).child("version").setValue(version);
        useruidReference.child(nowtime).child("createTime").setValue(createTime);
        useruidReference.child(nowtime).child("levelID").setValue(levelID);
        useruidReference.child(nowtime).child("stagenum").setValue(stagenum);
        useruidReference.child(nowtime).child("stage").setValue(stage);
        useruidReference.child(nowtime).child("leveltype").setValue(leveltype);
        useruidReference.child(nowtime).child("life").setValue(life);
        useruidReference.child(nowtime).child("gold").setValue(gold);
        useruidReference.child(nowtime).child("move").setValue(move);
        useruidReference.child(nowtime).child("nowtime").setValue(nowtime);
        useruidReference.child(nowtime).child("days").setValue(days);

    }


    public void Update_HG_User_ltv(final String uid,final String newcreattime,final String logintime,final String inadsnum,final String adsnum,
                                   final String buy,final String maxlevel,final String getcion,final String costcoin,final String gold,
                                   final String props,final String getprops,final String costprops,final String levelnum,final String failnum,
                                   final String succnum,final String isnew,final String days )
    {

        String user_uid = getUniquePsuedoID(this);

        System.out.println("UnityPlayerActivity::" + "HG_User_ltv" + user_uid);

        FirebaseDatabase mFDatabase = FirebaseDatabase.getInstance();
        DatabaseReference mFDReference = mFDatabase.getReference("HG_User_ltv_New");
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());
        String nowtime = df.format(curDate);

        String yymm = nowtime.substring(0,7);
        String yymmdd = nowtime.substring(0,10);

        String zipcode =  getCountryZipCode(mUnityPlayerActivity.getApplicationContext());

        String version = getVersionCode(mUnityPlayerActivity.getApplicationContext());

        DatabaseReference yymmReference =  mFDReference.child(yymm);
        DatabaseReference yymmddReference =  yymmReference.child(yymmdd);
        // The path is HG_User_ltv_New/<month>/<day>/<device>/<day>, giving one record per device
        // per day that each call overwrites field by field.
        DatabaseReference useruidReference =  yymmddReference.child(user_uid).child(yymmdd);
        useruidReference.child("UID").setValue(user_uid);
        useruidReference.child("zipcode").setValue(zipcode);
        useruidReference.child("version").setValue(version);
        useruidReference.child("isnew").setValue(isnew);
        useruidReference.child("newcreattime").setValue(newcreattime);
        useruidReference.child("days").setValue(days);
        useruidReference.child("logintime").setValue(logintime);
        // logouttime is the time of this call.
        useruidReference.child("logouttime").setValue(nowtime);
        useruidReference.child("inadsnum").setValue(inadsnum);
        useruidReference.child("adsnum").setValue(adsnum);
        useruidReference.child("buy").setValue(buy);
        useruidReference.child("maxlevel").setValue(maxlevel);
        useruidReference.child("getcion").setValue(getcion);
        useruidReference.child("costcoin").setValue(costcoin);
        useruidReference.child("gold").setValue(gold);
        useruidReference.child("props").setValue(props);
        useruidReference.child("getprops").setValue(getprops);
        useruidReference.child("costprops").setValue(costprops);
        useruidReference.child("levelnum").setValue(levelnum);
        useruidReference.child("failnum").setValue(failnum);
        useruidReference.child("succnum").setValue(succnum);



    }




    public void Update_HG_User_LevelData(final String uid,final  String startime,final String levelid,final String stagenum,final String success,final String move )
    {



        String user_uid = getUniquePsuedoID(this);

        System.out.println("UnityPlayerActivity::" + "Update_HG_User_LevelData" + user_uid);

        FirebaseDatabase mFDatabase = FirebaseDatabase.getInstance();
        DatabaseReference mFDReference = mFDatabase.getReference("HG_User_LevelData_New");
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());
        String nowtime = df.format(curDate);

        String yymm = nowtime.substring(0,7);
        String yymmdd = nowtime.substring(0,10);

        String zipcode =  getCountryZipCode(mUnityPlayerActivity.getApplicationContext());
        String version = getVersionCode(mUnityPlayerActivity.getApplicationContext());

        DatabaseReference yymmReference =  mFDReference.child(yymm);
        DatabaseReference yymmddReference =  yymmReference.child(yymmdd);
        // Keyed by startime, so each level start gets its own record, and a repeat with the same
        // startime overwrites it.
        DatabaseReference useruidReference =  yymmddReference.child(user_uid).child(startime);
        useruidReference.child("UID").setValue(user_uid);
        useruidReference.child("zipcode").setValue(zipcode);
        useruidReference.child("version").setValue(version);
        useruidReference.child("levelid").setValue(levelid);
        useruidReference.child("stagenum").setValue(stagenum);
        useruidReference.child("startime").setValue(startime);
        // endtime is the time of this call.
        useruidReference.child("endtime").setValue(nowtime);
        useruidReference.child("success").setValue(success);
        useruidReference.child("move").setValue(move);


    }

    public static String getCountryZipCode(Context context) {
        // Returns the locale's country code, usually two letters, or an empty string when the
        // locale has no country.
        return context.getResources().getConfiguration().locale.getCountry();
    }

    public  String getVersionCode(Context ctx) {
        int versionCode = 0;
        try {
            versionCode = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
            // Side effect: the code is pushed to the InitAndroid object on every call.
            UnityPlayer.UnitySendMessage("InitAndroid","SetversionCode",versionCode + "");
            System.out.println("UnityPlayerActivity::jyjy" + "versionCode="+versionCode);
        } catch (Exception ignored) {
        }

        // Returns "0" when the package lookup fails.
        return String.valueOf(versionCode);
    }



    // device id derived from build properties and the serial number, or the Android id where the
    // serial is withheld
    public static String getUniquePsuedoID(Context context)
    {

        // Fifteen characters: "35" followed by one digit per build field, each being that field's
        // length mod 10. For example, a 7-character BOARD adds "7" and a 12-character MODEL adds
        // "2".
        String m_szDevIDShort = "35" + (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10) + (Build.CPU_ABI.length() % 10) + (Build.DEVICE.length() % 10) + (Build.DISPLAY.length() % 10) + (Build.HOST.length() % 10) + (Build.ID.length() % 10) + (Build.MANUFACTURER.length() % 10) + (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10)  + (Build.TAGS.length() % 10) + (Build.TYPE.length() % 10) + (Build.USER.length() % 10);
        String serial = null;

        try {
            // Reflection reads Build.SERIAL. Where apps are not given the serial it reads UNKNOWN,
            // and the Android id is used instead.
            serial = Build.class.getField("SERIAL").get(null).toString();
            if (Build.UNKNOWN.equals(serial)) serial = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

            // The two String hash codes, sign-extended from int, fill the UUID's high and low 64
            // bits, so the same inputs always give the same id.
            return new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();
        } catch (Exception  e) {
            // Any failure, including a null Android id, falls back to the fixed text "serial", so
            // every such device gets the same second half of the id.
            serial = "serial";
        }

        return new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();
    }

    public void InitLogDate()
    {
        // Fills USERID only if onCreate has not already done so. InitAliyunSdk calls this before
        // its first log.
        if (USERID == "")
        {
            USERID = getUniquePsuedoID(this);
        }
        initVersion();
    }

    public void initVersion()
    {
        // Runs once. A filled sVersion, including "null" after a failed lookup, skips the lookup.
        if (sVersion == "")
        {
            try
            {
                sVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            } catch (Exception e) {
                sVersion = "null";
            }
            qudao = "hanguo";
        }
    }

    // data is a list of "key,value" pairs separated by '|'
    private void UpdateAliYun(String data)
    {
        // Logs are dropped until InitAliyunSdk clears this flag.
        if (bInitAliyunSdk)
        {
            return;
        }
        try
        {
            // Each post is a group holding a single log, built from USERID and a fixed source
            // text.
            LogGroup logGroup = new LogGroup(USERID, " no ip ");
            com.aliyun.sls.android.sdk.model.Log log = new com.aliyun.sls.android.sdk.model.Log();
            // Seconds since the epoch; for example, 5999 ms becomes "5".
            log.PutContent("current_time ", "" + System.currentTimeMillis() / 1000L);
            log.PutContent("user_id", USERID);
            log.PutContent("device_model", device_model);
            log.PutContent("version_sdk", version_sdk);
            log.PutContent("version_release", version_release);
            log.PutContent("now_version", sVersion);
            log.PutContent("channel", qudao);
            // Example: "logtypes,androidlog|func,onPause" adds logtypes=androidlog and
            // func=onPause. Empty segments are skipped.
            String[] pairs = data.split("\\|");
            for (int i = 0; i < pairs.length; i++)
            {
                try
                {
                    if (pairs[i].length() > 0)
                    {
                        // A segment without a comma throws on pair[1], and only that segment is
                        // skipped. Any text after a second comma is dropped.
                        String[] pair = pairs[i].split("\\,");
                        log.PutContent(pair[0], pair[1]);
                    }
                } catch (Exception e) {
                    System.out.println("UnityPlayerActivity::jy-LogData=exsdsd =" + e);
                }
            }
            logGroup.PutLog(log);
            try
            {
                PostLogRequest request = new PostLogRequest(project, logStore, logGroup);
                // Posting is asynchronous, and its outcome is only printed.
                logClient.asyncPostLog(request, new CompletedCallback<PostLogRequest, PostLogResult>() {
                    @Override
                    public void onSuccess(PostLogRequest request, PostLogResult result) {
                        System.out.println("UnityPlayerActivity::UasyncUploadLog  onSuccess ");
                    }

                    @Override
                    public void onFailure(PostLogRequest request, LogException exception) {
                        System.out.println("UnityPlayerActivity::UasyncUploadLog  onFailure " + exception.toString());
                    }
                });
            } catch (LogException e) {
                System.out.println("UnityPlayerActivity::jy-LogData=LogException =" + data);
            }
        } catch (Exception e) {
            // A null logClient, left by a failed setupSLSClient, ends up here.
            e.printStackTrace();
        }
    }

    public void InitAliyunSdk()
    {
        if (bInitAliyunSdk)
        {
            // Cleared before the UpdateAliYun call below, because its guard would otherwise drop
            // this first onCreate log.
            bInitAliyunSdk = false;
            // USERID and the version fields must be set before the first log is built.
            InitLogDate();
            setupSLSClient();
            SLSLog.enableLog();
            UpdateAliYun("logtypes,androidlog|func,onCreate");
        }
    }

    private void setupSLSClient()
    {
        try
        {
            PlainTextAKSKCredentialProvider credentialProvider = new PlainTextAKSKCredentialProvider("YOUR_ACCESS_KEY_ID",
                    "YOUR_ACCESS_KEY_SECRET");
            ClientConfiguration conf = new ClientConfiguration();
            // 15 s connect and socket timeouts, at most 5 requests in flight, and 2 retries after
            // an error. Caching is on and any network type is allowed.
            conf.setConnectionTimeout(15000);
            conf.setSocketTimeout(15000);
            conf.setMaxConcurrentRequest(5);
            conf.setMaxErrorRetry(2);
            conf.setCachable(true);
            conf.setConnectType(ClientConfiguration.NetworkPolicy.WWAN_OR_WIFI);
            SLSLog.enableLog();
            // If anything above throws, logClient stays null, and later UpdateAliYun calls fail
            // inside its own catch.
            logClient = new LOGClient(getApplicationContext(), endpoint, credentialProvider, conf);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // timestamp padded with random lowercase letters to 64 characters
    public String getPayBase64()
    {
        String payload = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        SecureRandom random = new SecureRandom();
        // The timestamp has 14 characters, so 50 letters are appended to reach 64. The 100-step
        // cap ends the loop if length 64 is never hit exactly.
        for (int i = 0; payload.length() != 64 && i < 100; i++)
        {
            // nextInt(26) + 'a' gives one letter from 'a' to 'z'.
            payload = payload + (char) (random.nextInt(26) + 'a');
        }
        return payload;
    }

    /**
     * Opens the Play Games achievements screen for the last signed-in account. Its result returns
     * under RC_ACHIEVEMENT_UI, which onActivityResult passes only to super.
     */
    private void showAchievements()
    {
        Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).getAchievementsIntent()
                .addOnSuccessListener(new OnSuccessListener<Intent>() {
                    @Override
                    public void onSuccess(Intent intent) {
                        startActivityForResult(intent, RC_ACHIEVEMENT_UI);
                    }
                });
    }

    // unlocks every stage achievement up to the given stage
    private void UnLockstageAchievements(int stage)
    {
        // Each threshold is tested on its own, so stage 120 unlocks the 20, 50 and 100
        // achievements in one call. Repeated calls send the same unlocks again.
        if (stage >= 20)
            Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).unlock(getString(R.string.achievement_stage_20_clear));
        if (stage >= 50)
            Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).unlock(getString(R.string.achievement_stage_50_clear));
        if (stage >= 100)
            Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).unlock(getString(R.string.achievement_stage_100_clear));
        if (stage >= 150)
            Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).unlock(getString(R.string.achievement_stage_150_clear));
        if (stage >= 200)
            Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).unlock(getString(R.string.achievement_stage_200_clear));
        if (stage >= 250)
            Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).unlock(getString(R.string.achievement_stage_250_clear));
        if (stage >= 300)
            Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).unlock(getString(R.string.achievement_stage_300_clear));
        if (stage >= 350)
            Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).unlock(getString(R.string.achievement_stage_350_clear));
        if (stage >= 400)
            Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).unlock(getString(R.string.achievement_stage_400_clear));
    }

    // unlocks every star achievement up to the given star count
    private void UnlockStarAchievements(int stars)
    {
        // Example: 250 stars unlocks the 20, 60, 100 and 200 star achievements, because each
        // threshold is tested on its own.
        if (stars >= 20)
            Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).unlock(getString(R.string.achievement_collect_20_stars));
        if (stars >= 60)
            Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).unlock(getString(R.string.achievement_collect_60_stars));
        if (stars >= 100)
            Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).unlock(getString(R.string.achievement_collect_100_stars));
        if (stars >= 200)
            Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).unlock(getString(R.string.achievement_collect_200_stars));
        if (stars >= 300)
            Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).unlock(getString(R.string.achievement_collect_300_stars));
        if (stars >= 400)
            Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).unlock(getString(R.string.achievement_collect_400_stars));
        if (stars >= 500)
            Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).unlock(getString(R.string.achievement_collect_500_stars));
        if (stars >= 600)
            Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).unlock(getString(R.string.achievement_collect_600_stars));
        if (stars >= 700)
            Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).unlock(getString(R.string.achievement_collect_700_stars));
        if (stars >= 800)
            Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).unlock(getString(R.string.achievement_collect_800_stars));
        if (stars >= 900)
            Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).unlock(getString(R.string.achievement_collect_900_stars));
    }

    private void UpdataPaiHangeBange(int score, int stage)
    {
        // Sends the score to the high-score board and the stage to the best-stage board, both for
        // the last signed-in account.
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .submitScore(getString(R.string.leaderboard_high_score), score);
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .submitScore(getString(R.string.leaderboard_best_stage), stage);
    }

    private void showLeaderboard()
    {
        // Opens the screen listing all leaderboards. Its result returns under RC_LEADERBOARD_UI.
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).getAllLeaderboardsIntent()
                .addOnSuccessListener(new OnSuccessListener<Intent>() {
                    @Override
                    public void onSuccess(Intent intent) {
                        startActivityForResult(intent, RC_LEADERBOARD_UI);
                    }
                });
    }


    public void GoyunbuMarket()
    {
    }


    public void showNative(float paramfloat) {
    }

    public void showIcon(float x, float y, float scale)
    {
    }

    public void hideIcon()
    {
    }


    public void ChapingAd() {

    }

    public void ChapingAd(String s) {
    }


    private void showPopUp() {
    }


    public boolean ShowAdTip()
    {

        return true;
    }


    public void onBack()
    {

    }



    public void startLevel(String level){
    }
    public void failLevel(String level){
    }
    public void finishLevel(String level){
    }
     public void SetUserLevel(int level){
     }

    public void GAEventByGameStatus(int gameStatus,String GA_num){
    }



    public void callOnBackPressed() {
    }


    public void DeleteAllPopups(){
    }


    public void AdShowAdTip()
    {
    }
    public void yunbushowMarket()
    {
    }
    public void IInitListener()
    {

    }


    public boolean IsDebugModel(String key)
    {

        // Returns false after logging, whatever key is passed.
        System.out.println("UnityPlayerActivity::IsDebugModel()");

        return false;
    }


    public void getStandardTime() {
    }


    public void showVideo(String result)
    {
    }

    public void AndroidLocalNotification(String s, String s1, String s2, String s3) {}

    public void CheckPlayVideoplay() {}

    public void CloseYunbuAd() {}

    public void HideCenterBanner() {}

    public void HideCenterBannerHG() {}

    public void LoadVideoAd() {}

    public void PlayCenterBanner() {}

    public void PlayCenterBannerHG() {}

    public void PlayVideoAdHome() {}

    public void PlayVideoAdlose() {}

    public void PlayVideoAdplay() {}

    public void ReadFBFriendNowLevel(String s) {}

    public void SettingPush(String s) {}

    public void checkqqqun() {}

    public void checkshowBuyButton() {}

    public void firebaseSave() {}

    public void hideBanner() {}

    public void hideNative() {}

    public void moreGame() {}

    public void showBanner() {}

    public void showBannerHG() {}

    public void upGoldDataForFirebase(String s, String s1, String s2, String s3) {}

    public void upLevelDataForFirebase(int i, String s, String s1, String s2, String s3, String s4, String s5,
            String s6, String s7, String s8, String s9, String s10) {}

    public void upLifeDataForFirebase(String s, String s1) {}

    public void upLoginDataForFirebase(int i, int i1, String s) {}

    public void upOnlineDataForFirebase(boolean z) {}

    public void upPropsDataForFirebase(String s, String s1, String s2) {}

    public void upVideoDataForFirebase(String s) {}


    // initializes the analytics and attribution SDKs off the UI thread
    public class DownTask extends AsyncTask<String, Integer, byte[]>
    {
        @Override
        protected byte[] doInBackground(String... params)
        {
            LogMsg("UnityPlayerActivity::DownTask2");
            // The same id as USERID, recomputed on this background thread.
            String uid = getUniquePsuedoID(UnityPlayerActivity.this);
            // Needs mUnityPlayer, which onCreate creates before it calls initSDK and starts this
            // task.
            IgawCommon.setUserId(mUnityPlayer.getContext(), uid);
            LogMsg("UnityPlayerActivity::  ====== Init GoogleAnalytics ====== UID=" + uid);
            sAnalytics = GoogleAnalytics.getInstance(mUnityPlayer.getContext());
            // Called from the background thread, which is why getDefaultTracker is synchronized.
            Tracker tracker = getDefaultTracker();
            tracker.setScreenName("UnityPlayerActivity");
            // Sends one screen view named UnityPlayerActivity.
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
            LogMsg("UnityPlayerActivity::  ====== Init GoogleAnalytics End====== ");
            mAuth = FirebaseAuth.getInstance();
            SingularConfig config = new SingularConfig("YOUR_SINGULAR_API_KEY", "YOUR_SINGULAR_SECRET");
            LogMsg("UnityPlayerActivity::=============   Singular.init  ========== ");
            // Singular.init returns false on failure, and that only skips the log line.
            if (Singular.init(mUnityPlayerActivity.getApplicationContext(), config))
            {
                LogMsg("UnityPlayerActivity::=============   Singular Initialized ========== ");
            }
            return new byte[0];
        }
    }

}
