/*
 * Runs the app's launcher under Robolectric and drives each platform job through the handle the
 * game receives. It checks what reaches the ad, store, intent, dialog and preference layers. The
 * nested Launcher stores that handle and the game in static fields when the config creates the
 * game, and it records every action the platform hands back to the game. Each test builds the
 * activity without starting it, so it can change the config first; start() then runs the whole
 * startup. Ad counters are read as a baseline before acting, so only this test's loads and shows
 * are compared.
 */
package com.lorvera.fourinarow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.TorteRix.Utils.Application.GameConfig;
import com.TorteRix.Utils.Application.LorveraAppGlobal;
import com.TorteRix.Utils.Application.LorveraLauncher;
import com.badlogic.gdx.Input;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.PlatformInput;
import core.game.bridge.GameHolder;

/** The platform jobs the game asks for, each through GameInterface.handleAction with the game's codes. */
@RunWith(RobolectricTestRunner.class)
public class PlatformJobsTest {

    /** The app's launcher and config, with a game that also records what the platform hands it. */
    public static class Launcher extends LorveraLauncher {
        /**
         * These fields are static because Robolectric creates the activity through the no-argument
         * constructor, so tests set them before startup and read them afterwards. host is the
         * platform input the config is given, and handleAction and the other platform calls go to
         * it.
         */
        static LorveraLauncher.GameInterface host;
        static FourInARowGame game;
        static final List<String> toGame = new ArrayList<>();
        /**
         * When set, the game's getEntries returns this list instead of its own, giving the save
         * test a known entry; it is null in the other tests.
         */
        static ArrayList<GameHolder.Entry> entries;
        /**
         * Copied into host.showBanner before the game is constructed.
         */
        static boolean banner;

        public Launcher() {
            super(new FourInARowConfig() {
                @Override
                public GameHolder createGame(Activity activity, PlatformInput input) {
                    host = (LorveraLauncher.GameInterface) input;
                    host.showBanner = banner;
                    return game = new FourInARowGame(input) {
                        @Override
                        public synchronized int onAction(int action, String param) {
                            // Recorded as code:parameter, so a null parameter shows as "null".
                            toGame.add(action + ":" + param);
                            return super.onAction(action, param);
                        }

                        @Override
                        public ArrayList<Entry> getEntries() {
                            return entries;
                        }
                    };
                }
            });
        }
    }

    private ActivityController<Launcher> controller;
    private Launcher launcher;

    @Before
    public void setUp() {
        // The static fields outlive a test, so each is reset before a new activity is built.
        Launcher.toGame.clear();
        Launcher.entries = null;
        Launcher.banner = false;
        // buildActivity only constructs the activity, and onCreate has not run yet, which lets a
        // test change launcher.config first.
        controller = Robolectric.buildActivity(Launcher.class);
        launcher = controller.get();
    }

    private void start() {
        // setup() runs create, start, post-create, resume and visible in that order.
        controller.setup();
    }

    private static int action(int code, String value) {
        return Launcher.host.handleAction(code, value);
    }

    private Intent started() {
        // Each call removes the next recorded start, so successive calls see successive started
        // intents.
        return shadowOf(launcher).getNextStartedActivity();
    }

    /** The game's preferences, which the app reads too. */
    static SharedPreferences gamePrefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("fourinarow_prefs", 0);
    }

    @Test
    public void interstitialLoadsAtAGameEventShowsAtTheNextThenWaits() {
        launcher.config.interstitialAdUnit = "00";  // decrypts to some ad unit, which the stand-in takes
        start();
        // The sounds setting is turned off here, after startup, and the muted check below depends
        // on it.
        gamePrefs().edit().putBoolean("config_sounds", false).commit();
        int shown = InterstitialAd.getShowCount();
        // The first game event only loads an interstitial, the second shows it, and the third
        // finds none loaded and shows nothing.
        action(1, null);
        assertEquals(shown, InterstitialAd.getShowCount());
        action(1, null);
        assertEquals(shown + 1, InterstitialAd.getShowCount());
        assertTrue(MobileAds.isAppMuted());
        // With no AdMob extras, the request under the default locale is a personalised one.
        assertNull(InterstitialAd.getLastRequest().getNetworkExtrasBundle(AdMobAdapter.class));
        action(1, null);
        assertEquals(shown + 1, InterstitialAd.getShowCount());
    }

    @Test
    public void premiumFoundAtStartupShowsNoAds() {
        launcher.config.interstitialAdUnit = "00";
        // Premium is already stored before startup, so no interstitial is ever loaded.
        gamePrefs().edit().putBoolean("premium", true).commit();
        int loads = InterstitialAd.getLoadCount();
        start();
        action(1, null);
        action(1, null);
        assertTrue(Launcher.host.isPremium());
        assertFalse(Launcher.host.showAds);
        assertEquals(loads, InterstitialAd.getLoadCount());
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void adsAreNotPersonalisedWhereConsentIsRequired() {
        launcher.config.interstitialAdUnit = "00";
        start();
        action(1, null);
        assertEquals("1", InterstitialAd.getLastRequest().getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
        // the privacy notice answered "tailored ads" (PrivacyInfo)
        launcher.getSharedPreferences("fourinarow_prefs", 0).edit().putInt("config_adConsent", 1).commit();
        // buildAdRequest sees an answer stored after startup, and with that answer it leaves the
        // extras out.
        assertNull(LorveraAppGlobal.buildAdRequest(launcher).getNetworkExtrasBundle(AdMobAdapter.class));
    }

    @Test
    public void rewardedAdIsReadyShownAndRewardedThenCoolsDown() {
        launcher.config.rewardedAdUnit = "00";
        start();
        // Code 12 answers 1 while a rewarded ad is ready. Code 14 shows the ad, answers 0 and
        // hands its code and parameter to the game. After that nothing is loaded: 12 answers 0, a
        // second 14 answers 1 and shows the unavailable toast, and 13 answers 0.
        assertEquals(1, action(12, null));
        assertEquals(0, action(14, "coins"));
        assertEquals(Arrays.asList("14:coins"), Launcher.toGame);
        assertEquals(0, action(12, null));
        assertEquals(1, action(14, "coins"));
        assertEquals(launcher.getString(R.string.rewardedvideo_unavilable), ShadowToast.getTextOfLatestToast());
        assertEquals(0, action(13, null));
    }

    @Test
    public void bannerAskedForStandsAboveTheGame() {
        Launcher.banner = true;
        start();
        // The content view's first child is the main RelativeLayout, which holds the banner first
        // and the game view second.
        RelativeLayout main = (RelativeLayout) ((ViewGroup) launcher.findViewById(android.R.id.content)).getChildAt(0);
        AdView ad = (AdView) main.getChildAt(0);
        View game = main.getChildAt(1);
        assertNotEquals(View.NO_ID, ad.getId());
        // The game view is placed BELOW the banner's id, which is why the banner needs a real id
        // rather than NO_ID.
        assertEquals(ad.getId(), ((RelativeLayout.LayoutParams) game.getLayoutParams()).getRules()[RelativeLayout.BELOW]);
        assertNotNull(ad.getRequest());
        controller.pause();
        // Pausing the activity pauses the banner as well.
        assertTrue(ad.isPaused());
    }

    @Test
    public void shareOffersTheShareTextWithTheStoreLink() {
        start();
        action(3, null);
        Intent chooser = started();
        // The chooser wraps the actual send intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share", chooser.getStringExtra(Intent.EXTRA_TITLE));
        assertEquals("Four in a Row", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Play Four in a Row with me: https://play.google.com/store/apps/details?id=com.lorvera.fourinarow",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void rateOpensTheStorePage() {
        start();
        action(2, null);
        assertEquals("market://details?id=com.lorvera.fourinarow", started().getDataString());
    }

    @Test
    public void reviewWithoutThePlayStoreFallsBackToTheStorePage() {
        start();
        // With no Play Store review flow available here, the review action falls back to the same
        // store page as rating.
        action(17, null);
        assertEquals("market://details?id=com.lorvera.fourinarow", started().getDataString());
    }

    @Test
    public void launchStartsAnInstalledAppOrItsStorePage() {
        ComponentName other = new ComponentName("org.example.other", "org.example.other.Main");
        // The other app is registered with a launcher filter so the package manager finds a launch
        // intent for it; the missing package has none and gets its store page instead.
        shadowOf(launcher.getPackageManager()).addActivityIfNotPresent(other);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(launcher.getPackageManager()).addIntentFilterForActivity(other, filter);
        start();
        action(18, "org.example.other");
        assertEquals(other, started().getComponent());
        action(18, "org.example.missing");
        assertEquals("market://details?id=org.example.missing", started().getDataString());
    }

    @Test
    public void messageIsShownInADialog() {
        start();
        action(10, "Hello");
        assertEquals("Hello", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void storeAnswersUnpaidKnowsNoPricesAndRestoresNothing() {
        launcher.config.storeKey = "00";
        start();
        Launcher.host.purchase("prem01");
        assertFalse(Launcher.host.isPremium());
        assertEquals("", Launcher.host.getPrice("prem01"));
        assertFalse(Launcher.host.isStoreReady());
        Launcher.host.queryItems(new ArrayList<>(Arrays.asList("prem01")));
        // With nothing bought, queryItems still answers the game once, with code 6 and a null
        // parameter.
        assertEquals(Arrays.asList("6:null"), Launcher.toGame);
    }

    @Test
    public void analyticsEventsAndScoresReachAnalyticsParsed() {
        start();
        action(6, "menu|tap|play");
        action(15, "POST_SCORE|score|120");
        List<String> events = FirebaseAnalytics.getInstance(launcher).getEvents();
        // Code 6 turns "menu|tap|play" into the event A_menu, with the remaining fields joined by
        // dots as Value. Code 15 lower-cases the first field and pairs the other two as
        // name=value. Only the last two events are compared, because the list can hold earlier
        // ones.
        assertEquals(Arrays.asList("A_menu Value=tap.play", "post_score score=120"), events.subList(events.size() - 2, events.size()));
    }

    @Test
    public void speechResultIsHandedToTheGame() {
        start();
        action(11, "Say a column");
        // Code 11 starts speech recognition for a result, and the recognised text reaches the game
        // under code 7.
        ShadowActivity.IntentForResult asked = shadowOf(launcher).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.intent.getAction());
        Intent result = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("four")));
        shadowOf(launcher).receiveResult(asked.intent, Activity.RESULT_OK, result);
        assertEquals(Arrays.asList("7:four"), Launcher.toGame);
    }

    @Test
    public void textInputAnswerReachesTheListenerOnTheRenderThread() throws Exception {
        start();
        final String[] got = {null};
        // The request comes from a thread other than the main one, as it would from the render
        // thread; the dialog is built on the main looper, which idle() then runs.
        Thread render = new Thread(() -> Launcher.host.showTextInput(new Input.TextInputListener() {
            public void input(String text) {got[0] = text;}
            public void canceled() {got[0] = "canceled";}
        }, "Name", "Ann", "your name"));
        render.start();
        render.join();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText field = (EditText) shadowOf(dialog).getView();
        assertEquals("Ann", field.getText().toString());
        field.setText("Bob");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The answer is not delivered on the main thread. It waits as a single runnable in the
        // launcher's queue, and only running that runnable, as the render thread would, calls the
        // listener.
        assertNull(got[0]);
        assertEquals(1, launcher.getRunnables().size);
        launcher.getRunnables().get(0).run();
        assertEquals("Bob", got[0]);
    }

    @Test
    public void gameDataIsSavedOnPauseAndLoadedOnResume() {
        launcher.config.saveGameData = true;
        Launcher.entries = new ArrayList<>(Arrays.asList(new GameHolder.Entry("level", "7")));
        // pause() writes the game's entries only to the separate data file, and resume() copies
        // them into the game's preferences.
        controller.setup().pause();
        assertEquals("7", launcher.getSharedPreferences("fourinarow_data", 0).getString("level", null));
        assertNull(gamePrefs().getString("level", null));
        controller.resume();
        assertEquals("7", gamePrefs().getString("level", null));
    }

    @Test
    public void exitClosesTheApp() {
        start();
        // Code 9 answers 0. The close itself comes from quitGame, and its effect shows only once
        // the main looper is idled.
        assertEquals(0, action(9, null));
        Launcher.game.quitGame();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void fullscreenOrNotFollowsTheStoredSetting() {
        // With no stored setting, the launcher runs in immersive full screen.
        AndroidLauncher full = Robolectric.buildActivity(AndroidLauncher.class).setup().get();
        assertEquals(GameConfig.ScreenMode.FULL_SCREEN_IMMERSIVE, full.config.screenMode);
        assertTrue((full.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // The setting is read when an activity is created, so a second activity is built to see
        // the 0 take effect.
        gamePrefs().edit().putInt("config_fullscreen", 0).commit();
        AndroidLauncher normal = Robolectric.buildActivity(AndroidLauncher.class).setup().get();
        assertEquals(GameConfig.ScreenMode.NORMAL_SCREEN, normal.config.screenMode);
        assertTrue((normal.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN) != 0);
    }

    @Test
    public void loadingScreenFollowsTheGamesProgressAndGoesAtStart() throws Exception {
        start();
        ProgressBar bar = launcher.findViewById(R.id.progressBar1);
        View overlay = (View) bar.getParent();
        Thread render = new Thread(() -> {
            // Progress is reported from another thread, like the render thread. The bar changes
            // only after the main looper is idled.
            for (int i = 0; i < 3; i++) Launcher.host.onProgress();
        });
        render.start();
        render.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, bar.getProgress());
        assertEquals(22, bar.getMax());
        // onStart hides the loading overlay and also removes it from the view tree.
        Launcher.host.onStart();
        assertEquals(View.GONE, overlay.getVisibility());
        assertNull(overlay.getParent());
    }
}
