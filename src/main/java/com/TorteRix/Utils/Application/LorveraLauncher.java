/*
 * Android activity that hosts a libGDX game, builds its window and layout, and connects the game
 * to ads, store, analytics and system services. onCreate resolves the screen mode, initializes the
 * ads SDK unless the user is premium, creates the game holder, then lays out either a top banner
 * above the game or the game under a splash overlay driven by a GameLoader, and finally creates
 * the rewarded-ad, social and purchase managers whose config strings are set. The game calls in
 * through GameInterface.handleAction with numeric codes, and the launcher reports back through
 * GameHolderBridge, for instance with recognized speech. Lifecycle overrides forward to the banner
 * and managers and save or load game data when configured.
 */
package com.TorteRix.Utils.Application;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;

import java.util.ArrayList;
import java.util.Map;

import core.android.services.AndroidUtils;
import core.android.services.ConsentManager;
import core.common.util.Crypto;
import app.util.StringUtils;
import core.game.bridge.GameBridge;
import core.game.bridge.GameHolder;
import app.PlatformInput;

public class LorveraLauncher extends AndroidApplication {

    /**
     * Forwards each event to gameHolder.onAction, so send must not run before onCreate has created
     * gameHolder.
     */
    private static class GameHolderBridge extends GameBridge {
        final LorveraLauncher launcher;

        public GameHolderBridge(LorveraLauncher launcher) {
            this.launcher = launcher;
        }

        @Override
        public int send(int eventCode, String value) {
            return launcher.gameHolder.onAction(eventCode, value);
        }
    }

    // Platform callbacks for the game
    public static class GameInterface extends PlatformInput {
        protected final LorveraLauncher launcher;
        /**
         * Start of the rewarded-ad cooldown in millis; zero means no rewarded ad yet and counts as
         * cooldown over.
         */
        protected long lastShownTime = 0;

        public GameInterface(LorveraLauncher launcher) {
            this.launcher = launcher;
            platformInfo = AndroidUtils.getPlatformInfo(launcher);
            lastShownTime = 0;
        }

        /**
         * True when more than adCooldown ms have passed or no ad was shown yet; e.g. with 30000
         * and a show at t=100000, t=120000 gives false and t=140000 gives true.
         */
        private boolean isCooldownOver() {
            return System.currentTimeMillis() - lastShownTime > launcher.config.adCooldown || lastShownTime == 0;
        }

        private void recordTimestamp() {
            lastShownTime = System.currentTimeMillis();
        }

        /**
         * Shows the ad and returns the manager's result only when the cooldown is over and an ad
         * is ready; otherwise it refreshes ads if the cooldown is over, and in every failing case
         * shows the unavailable toast and returns 1.
         */
        private int tryShowRewardedAd(String key) {
            if (isCooldownOver()) {
                if (launcher.isAdReady()) {
                    // The cooldown starts at the request, before the ad's own result is known.
                    recordTimestamp();
                    return launcher.showRewardedAd(key);
                }
                // If not ready, refresh ads
                launcher.refreshAds();
            }
            AndroidUtils.showToast(launcher, launcher.config.textConfig.rewardedUnavailable);
            return 1;
        }

        @Override
        public void exit() {
            launcher.config.onExit();
        }

        /**
         * Dispatches the game's action codes; unknown codes and any exception return 0, so only
         * codes 12 and 14 return a result that varies.
         */
        @Override
        public int handleAction(int actionCode, String code) {
            try {
                switch (actionCode) {
                    case 1: { // show interstitial unless premium or ads are disabled
                        // The Application is cast to LorveraAppGlobal here and below, so the app
                        // must use that class or the cast throws and the action returns 0.
                        if (!isPremium() && !launcher.isAdsDisabled()) {
                            ((LorveraAppGlobal)launcher.getApplication()).showInterstitial(launcher);
                        }
                        return 0;
                    }
                    case 2: { // open app store
                        launcher.openStore(launcher);
                        ((LorveraAppGlobal)launcher.getApplication()).jobQueue.enqueue(launcher, true);
                        return 0;
                    }
                    case 3: { // share a text
                        GameConfig.TextConfig texts = launcher.config.textConfig;
                        AndroidUtils.share(launcher, code, texts.appName, texts.shareText, texts.shareButton);
                        return 0;
                    }
                    case 6: { // track an analytics event
                        ((LorveraAppGlobal)launcher.getApplication()).trackEventFromString(code);
                        return 0;
                    }
                    // Codes 7 and 8 pause and resume the shared job queue.
                    case 7: {
                        ((LorveraAppGlobal)launcher.getApplication()).jobQueue.pause();
                        return 0;
                    }
                    case 8: {
                        ((LorveraAppGlobal)launcher.getApplication()).jobQueue.resume();
                        return 0;
                    }
                    // Code 9 is accepted and returns 0 with no action.
                    case 9: {
                        return 0;
                    }
                    case 10: {
                        AndroidUtils.showMessage(launcher, code);
                        return 0;
                    }
                    case 11: {
                        AndroidUtils.startSpeech(launcher, code);
                        return 0;
                    }
                    case 12: {
                        // Reports 1 when a rewarded ad could be shown now, using the same checks
                        // as tryShowRewardedAd but without refreshing, toasting or stamping the
                        // cooldown.
                        return (isCooldownOver() && launcher.isAdReady()) ? 1 : 0;
                    }
                    case 13: {
                        launcher.refreshAds();
                        return 0;
                    }
                    case 14: {
                        // The code string is the key handed to the rewarded ad.
                        return tryShowRewardedAd(code);
                    }
                    case 15: { // submit a score
                        ((LorveraAppGlobal)launcher.getApplication()).submitScore(code);
                        return 0;
                    }
                    case 16: {
                        AndroidUtils.enableMenuKey(launcher);
                        return 0;
                    }
                    case 17: {
                        AndroidUtils.requestReview(launcher, code);
                        return 0;
                    }
                    case 18: {
                        AndroidUtils.launchApp(launcher, code);
                        return 0;
                    }
                }
                return  0;
            } catch (Exception ex) {
                return  0;
            }
        }
        
        @Override
        public void purchase(String code) {
            // Premium users pass the code as given with true; others pass the code with noads
            // appended and false. Nothing happens without a social manager.
            if (launcher.socialManager != null) {
                if (isPremium()) {
                    launcher.socialManager.purchase(code, true);
                } else {
                    launcher.socialManager.purchase(code + "noads", false);
                }
            }
        }
        
        @Override
        public String getPrice(String code) {
            // An empty string stands for no price when the social manager is absent.
            return launcher.socialManager == null ? "" : launcher.socialManager.getPrice(code);
        }
        
        @Override
        public boolean isStoreReady() {
            return launcher.socialManager != null && launcher.socialManager.isReady();
        }
        
        @Override
        public void queryItems(ArrayList<String> data) {
            if (launcher.socialManager != null) {
                launcher.socialManager.queryItems(data);
            }
        }

        @Override
        public void showTextInput(final Input.TextInputListener listener, final String title, final String text, final String hint) {
            TextInputDialog.show(launcher, listener, title, text, hint);
        }

        @Override
        public boolean isConsentRequired() {
            return ConsentManager.isConsentRequired(launcher);
        }
    }

    /**
     * Set only by createBannerAd in the banner layout; lifecycle methods check it for null.
     */
    protected AdView adView = null;

    /**
     * Returns false here; handleAction checks it before showing interstitials, and subclasses may
     * override it.
     */
    protected boolean isAdsDisabled() { return false; }

    private GameInterface gameInterface = null;
    /**
     * These managers stay null unless onCreate finds their config string set, so every use checks
     * for null.
     */
    private AdsManager adsManager = null;
    private SocialManager socialManager = null;
    private PurchaseManager purchaseManager = null;
    private GameHolderBridge bridge = null;
    private GameLoader gameLoader = null;
    private GameHolder gameHolder;
    ReviewInfo reviewInfo = null;
    ReviewManager reviewManager = null;

    /**
     * Shared with the game interface and managers; onCreate may overwrite its screenMode.
     */
    public final GameConfig config;

    /**
     * Bridge and loader exist before onCreate runs; the bridge reads gameHolder only when send is
     * called.
     */
    public LorveraLauncher(GameConfig config) {
        this.config = config;
        bridge = new GameHolderBridge(this);
        gameLoader = new GameLoader(this, config.loaderSettings);
    }

    private boolean isAdReady() {
        return adsManager != null && adsManager.isReady();
    }

    private void refreshAds() {
        if (adsManager != null) {
            adsManager.refresh();
        }
    }

    private int showRewardedAd(String key) {
        // Returns 0 when no rewarded ad manager exists.
        return adsManager != null ? adsManager.show(key) : 0;
    }

    /**
     * Builds a full-width banner pinned to the top, with a generated id that the game view can sit
     * below, and stores it in adView; the unit id is the config value passed through
     * Crypto.decrypt.
     */
    private AdView createBannerAd() {
        adView = new AdView(this);
        adView.setId(View.generateViewId());
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId(Crypto.decrypt(config.bannerAdUnit, "YOUR_CONFIG_KEY"));
        
        RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT, 
            RelativeLayout.LayoutParams.WRAP_CONTENT);
        adParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        adParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        adView.setLayoutParams(adParams);
        
        adView.setBackgroundColor(Color.BLACK);
        return adView;
    }

    /**
     * Pins the libGDX view to the bottom and, when a banner exists, below it so the two do not
     * overlap; it must run after createBannerAd for that rule to apply.
     */
    private View createGameView(AndroidApplicationConfiguration gdxConfig) {
        View gameView = initializeForView(gameHolder, gdxConfig);

        RelativeLayout.LayoutParams gameParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        gameParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        gameParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

        if (adView != null) {
            gameParams.addRule(RelativeLayout.BELOW, adView.getId());
        }

        gameView.setLayoutParams(gameParams);
        return gameView;
    }

    private void loadBannerAd(final AdView adView, final Activity activity) {
        // buildAdRequest returns null if building fails.
        AdRequest adRequest = LorveraAppGlobal.buildAdRequest(activity);
        adView.loadAd(adRequest);
    }

    public void openStore(Activity activity) {
        AndroidUtils.openStore(activity);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == AndroidUtils.SPEECH_REQUEST) {
            // from speech recognition
            if (resultCode == Activity.RESULT_OK) {
                try {
                    final ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    // Send the recognized text to the game
                    if (bridge != null) {
                        // Sends the top match, or an empty string when the list is empty; a null
                        // intent or list throws and is ignored.
                        bridge.send(7,  matches.size() > 0 ? matches.get(0) : "");
                    }
                } catch (Exception ex) {}
            }
        } else if (requestCode == 210114) {
            AndroidUtils.onReportResult(this, resultCode);
        } else {
            if (socialManager != null) {
                if (socialManager.onActivityResult(requestCode, resultCode, data )) {
                    return;
                }
            }
        }

    }

    @Override
    public void onBackPressed() {
        // Let the ads manager consume the back press first
        if (adsManager != null && adsManager.onBackPressed()) {
            return;
        }
        // Reached only when no ads manager exists or it did not consume the press.
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window setup comes first, then the game holder, then the layout, then preferences, the
        // job queue and the managers; the layout needs gameHolder, and the managers are created
        // last.
        super.onCreate(savedInstanceState);

        // Initialize app preferences
        AndroidUtils.initPreferences(this, config.prefsPrefix + "_prefs");

        // CUSTOMIZABLE is replaced by the stored config_fullscreen value, default 1, before any
        // window flag is set; 1 gives FULL_SCREEN_IMMERSIVE and any other value, e.g. 0, gives
        // NORMAL_SCREEN.
        if (config.screenMode == GameConfig.ScreenMode.CUSTOMIZABLE) {
            SharedPreferences pref = getSharedPreferences(config.prefsPrefix + "_prefs", Context.MODE_PRIVATE);
            int val = pref.getInt("config_fullscreen", 1);
            config.screenMode = val == 1 ? GameConfig.ScreenMode.FULL_SCREEN_IMMERSIVE : GameConfig.ScreenMode.NORMAL_SCREEN;
        }

        // Set LibGDX configuration
        AndroidApplicationConfiguration gdxConfig = new AndroidApplicationConfiguration();
        gdxConfig.useAccelerometer = false;
        gdxConfig.useCompass = false;
        // Only FULL_SCREEN_IMMERSIVE turns on libGDX immersive mode; FULL_SCREEN keeps it off.
        gdxConfig.useImmersiveMode= config.screenMode == GameConfig.ScreenMode.FULL_SCREEN_IMMERSIVE;
        gdxConfig.useWakelock = true;

        gameInterface = new GameInterface(this);

        // Initialize Ads APP
        if (AndroidUtils.isPremium(this)) {
            // Premium users skip the ads SDK setup and the game interface is switched to premium
            // instead.
            gameInterface.enablePremium();
        } else {
            // Initialize Ads
            if (!StringUtils.isEmpty(config.admobAppId)) {
                try {
                    MobileAds.initialize(this, new OnInitializationCompleteListener() {
                        @Override
                        public void onInitializationComplete(InitializationStatus initializationStatus) {
                            Map<String, AdapterStatus> statusMap = initializationStatus.getAdapterStatusMap();
                            for (String adapterClass : statusMap.keySet()) {
                                AdapterStatus status = statusMap.get(adapterClass);
                            }
                        }
                    });
                } catch (Exception ex) {
                    Log.d("@@@MAIN", ex.getLocalizedMessage());
                }
            }
        }

        // Set Fullscreen if is needed
        if ((config.screenMode == GameConfig.ScreenMode.FULL_SCREEN_IMMERSIVE) || (config.screenMode == GameConfig.ScreenMode.FULL_SCREEN)) {
            // Window features are requested here, before setContentView, which Android requires
            // for requestWindowFeature.
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            
            // Display cutout support
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                try {
                    // Lets the game draw into the display cutout area on Android 9 and later.
                    this.getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                } catch (Exception ignored) {
                }
            }
		} else if (config.screenMode == GameConfig.ScreenMode.NORMAL_SCREEN) {
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // Init gameholder
        gameHolder = config.createGame(this, gameInterface);
        if (!StringUtils.isEmpty(config.exitMessage)) {
            gameInterface.hasExitMessage = true;
        }

        View gameView;
        // Banner layout: a RelativeLayout with the banner on top and the game below it; no splash
        // loader is attached in this branch.
        if (gameInterface.showBanner) {
            RelativeLayout mainLayout = new RelativeLayout(this);

            // Full screen
            mainLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT
            ));

            //  ADD banner AD
            AdView banner = createBannerAd();
            // The banner is added before the game view so createGameView can refer to its id.
            mainLayout.addView(banner);

            // ADD Game
            mainLayout.addView(createGameView(gdxConfig));

            // Show final layout
            setContentView(mainLayout);

            // Load banner ad
            loadBannerAd(banner, this);

        } else {
            // Set loader
            gameInterface.setLoader(gameLoader);

            // Create parent FrameLayout
            FrameLayout rootLayout = new FrameLayout(this);
            FrameLayout.LayoutParams rootParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
            );
            // Loader layout: the game fills a FrameLayout and the inflated splash overlay is
            // stacked above it.
            rootLayout.setLayoutParams(rootParams);

            // Create and configure game view - ensure it's fullscreen
            try {
                // A ClassCastException with immersive mode on leads to one retry with immersive
                // mode off; a second failure is not caught.
                gameView = initializeForView(gameHolder, gdxConfig);
            } catch (ClassCastException ex) {
                // Retry without immersive mode
                gdxConfig.useImmersiveMode = false;
                gameView = initializeForView(gameHolder, gdxConfig);
            }

            // Set game view to fill parent
            FrameLayout.LayoutParams gameParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
            );
            gameView.setLayoutParams(gameParams);

            // Add game first (bottom layer)
            rootLayout.addView(gameView);

            // Create and add overlay screen (top layer)
            LinearLayout overlay = (LinearLayout)getLayoutInflater().inflate(config.layoutConfig.splashLayout, null);
            // The splash layout's root must be a LinearLayout or the cast above throws.
            rootLayout.addView(overlay);

            // Configure initial loader properties
            gameLoader.attach(rootLayout, overlay, overlay.findViewById(config.idConfig.progressBar));

            // Set window layout
            setContentView(rootLayout);
        }

        // Restore in game preferences
        try {
            // Restored after the layout is built, using the same preferences file as the
            // screen-mode lookup; failures are ignored.
            AndroidUtils.restorePreferences(this, config.prefsPrefix + "_prefs", config.defaultPreferences);
        } catch (Exception e) {}

        // Start jobQueue
        try {
            ((LorveraAppGlobal)this.getApplication()).jobQueue.start(this);
        } catch (Exception ex) {}

        // Init ads manager
        if (!StringUtils.isEmpty(config.rewardedAdUnit)) {
			// The rewarded manager is started at once and gets the bridge so it can report back to
			// the game.
			adsManager = new AdsManager(this, Crypto.decrypt(config.rewardedAdUnit, "YOUR_CONFIG_KEY"), bridge);
            adsManager.start();
        }

        // Init social manager
        if (!StringUtils.isEmpty(config.storeKey)) {
            socialManager = new SocialManager(this, Crypto.decrypt(config.storeKey, "YOUR_CONFIG_KEY"), bridge, gameInterface);
        }

        // Init purchase manager
        if (!StringUtils.isEmpty(config.storeKey) && config.purchasesEnabled) {
            // Needs both a store key and purchasesEnabled; the social manager above needs only the
            // key.
            purchaseManager = new PurchaseManager(this, Crypto.decrypt(config.storeKey, "YOUR_CONFIG_KEY"));
            purchaseManager.start();
        }
    }

    @Override
    public void onDestroy() {
        // The banner is destroyed before the superclass call and the managers after it.
        if (adView != null) {adView.destroy();}
        super.onDestroy();
        
        if (adsManager != null) {adsManager.onDestroy();}
        if (socialManager != null) {socialManager.onDestroy();}
        if (purchaseManager != null) {purchaseManager.onDestroy();}
    }

    @Override
    public void onPause() {
        if (adView != null) {adView.pause();}
        if (gameHolder != null) {
            // With saveGameData, every entry from the game holder is saved before super.onPause;
            // errors are ignored so pausing still completes.
            try {
                // Save game data on pause
                if (config.saveGameData) {
                    ArrayList<GameHolder.Entry> results = gameHolder.getEntries();
                    if (results != null) {
                        for (GameHolder.Entry item : results) {
                            GameDataStore.save(this, config, item);
                        }
                    }
                }
            } catch (Exception ex) {}
        }
        super.onPause();
        
        if (adsManager != null) {adsManager.onPause();}
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {adView.resume();}
        if (adsManager != null) {adsManager.onResume();}
        // With saveGameData, stored game data is loaded and committed on each resume.
        if (config.saveGameData) {
            GameDataStore.load(this, config);
            GameDataStore.commit(this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Start and stop are forwarded to the rewarded manager after the superclass call.
        if (adsManager != null) {adsManager.onStart();}
    }

    @Override
    public void onStop() {
        super.onStop();
        if (adsManager != null) {adsManager.onStop();}
    }
}
