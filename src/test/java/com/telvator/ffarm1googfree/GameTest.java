/*
 * Exercises the running game: the GL thread's engine loop, and the calls the engine makes into
 * Java through GGEGLSurfaceView.GLThread. Each test starts from GameHost.startGame, keeps the
 * running GLThread from GameActivity.g_GLThread, and clears the log so logged() sees only its own
 * lines. Effects are checked through engine lines on System.err, tag logs, started intents and
 * Robolectric shadows. Calls that post to the main thread need idle() before their effects show,
 * and calls that block on a dialog run on a separate thread through answer().
 */
package com.telvator.ffarm1googfree;

import static com.telvator.ffarm1googfree.GameHost.awaitEngine;
import static com.telvator.ffarm1googfree.GameHost.engineSaid;
import static com.telvator.ffarm1googfree.GameHost.idle;
import static com.telvator.ffarm1googfree.GameHost.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.telvator.bfglib.NSNotification;
import com.telvator.bfglib.NSNotificationCenter;
import com.telvator.bfglib.bfgPurchase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.FileInputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

/** The running game: GL thread and engine loop, and the engine's calls into the shell. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {
    private ActivityController<GameActivity> game;
    private GameActivity activity;
    /**
     * Taken from the static field after startGame. Tests that null the static restore it from
     * here.
     */
    private GGEGLSurfaceView.GLThread thread;

    @Before
    public void startGame() throws Exception {
        game = GameHost.startGame();
        activity = game.get();
        thread = GameActivity.g_GLThread;
        // Otherwise startGame's own log lines would mix into the lists that logged() returns.
        ShadowLog.clear();
    }

    @After
    public void endGame() {
        // Detaching ends the GL thread. Without it the thread would keep running into the next
        // test.
        GameHost.endGame(game);
    }

    @Test
    public void engineLoopFollowsPauseAndResumeAndEndsWhenTheViewIsDetached() {
        game.pause();
        // Checked at once, so the pause reaches the engine before game.pause() returns.
        assertTrue(engineSaid("onPause(GLThread)"));
        // Waits until the GL thread is parked, so the resume below wakes a paused loop instead of
        // racing it.
        while (thread.getState() != Thread.State.WAITING) {
            Thread.yield();
        }
        // Cleared so that the lines below can only come from the resume.
        GameHost.forgetEngine();
        game.resume();
        awaitEngine("onResume(GLThread)");
        // Resuming recreates the surface and repeats the last size.
        awaitEngine("surfaceCreated(GLThread)");
        awaitEngine("sizeChanged(GLThread, 1280, 720)");

        GameHost.endGame(game);
        // Checked right after endGame, so detaching waits for the thread to end.
        assertFalse(thread.isAlive());
        assertTrue(engineSaid("shutdown(GLThread)"));
    }

    @Test
    public void touchesReachTheEngineOnTheGLThreadAtEachPointersOwnPlace() {
        GGEGLSurfaceView view = GameHost.view(game);
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, 20f, 0));
        // A single-touch down at 10,20 goes out as one call on the GL thread.
        awaitEngine("handleTouchEvent(GLThread, 10.0, 20.0, 1, 1, 1, 0)");

        // Pointer ids 1 and 0 stand at indices 0 and 1.
        thread.androidSetMultiTouch(true);
        // Multi-touch is on, so both pointers of the move reach the engine.
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] places = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = 1 - i;
            places[i] = new MotionEvent.PointerCoords();
            places[i].x = 100 * (i + 1);
            places[i].y = 20;
        }
        // Index 0 sits at x 100 and index 1 at x 200, both at y 20.
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 2, ids, places, 0, 0, 1f, 1f, 0, 0, 0, 0));
        // The trailing number follows the pointer's index, not its id. Index 1 (id 0) is reported
        // at 200 with 1, and index 0 (id 1) at 100 with 0.
        awaitEngine("handleTouchEvent(GLThread, 200.0, 20.0, 2, 2, 2, 1)");
        awaitEngine("handleTouchEvent(GLThread, 100.0, 20.0, 2, 2, 2, 0)");
    }

    @Test
    public void backReleaseReachesTheEngine() {
        assertTrue(activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        // The key is consumed and reaches the engine at once, with no looper run.
        assertTrue(engineSaid("onBackBtnClick(null)"));
    }

    @Test
    public void recreatedActivityWithoutItsViewYetPausesResumesAndTakesKeys() {
        // Removing the view first leaves the recreated activity with no game view.
        GameHost.endGame(game);
        game.recreate();
        game.pause().resume();
        // Keys other than back are not consumed, and none of the calls above may fail without a
        // view.
        assertFalse(game.get().onKeyUp(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A)));
    }

    @Test
    public void viewStaysPausedBehindTheKeyguardUntilTheUserUnlocks() {
        // Makes the keyguard report locked, so resume has to hold the engine back.
        shadowOf((KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
        game.pause();
        GameHost.forgetEngine();
        game.resume();
        // Resuming behind the keyguard does not resume the GL thread.
        assertFalse(engineSaid("onResume(GLThread)"));

        // ScreenStateReceiver handles this action by resuming the visible activity's view.
        activity.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        idle();
        assertTrue(engineSaid("onResume(GLThread)"));
    }

    @Test
    public void unpaidPurchaseFailsAndWithoutBillingShowsNotSupported() {
        GameActivity.mBillingAvailable = false;
        // Billing is unavailable, so the request shows dialog 2, billing not supported, once the
        // main thread runs.
        thread.bfgBeginPurchase();
        idle();
        // beginPurchaseResult reports that the call was accepted, even though nothing was bought.
        assertTrue(thread.beginPurchaseResult);
        assertFalse(thread.bfgIsPurchase());
        assertEquals(2, (int) shadowOf(activity).getLastShownDialogId());
        // No buy end is reported for a purchase that did not happen.
        assertFalse(engineSaid("onBuyEnd(null)"));

        NSNotificationCenter.defaultCenter().addObserver(this, "restoreFailed", "NOTIFICATION_RESTORE_FAILED", null);
        // With nothing paid, a restore posts the restore-failed notification once.
        thread.bfgRestorePurchase();
        idle();
        // Unregistered here because this class has no teardown that removes observers.
        NSNotificationCenter.defaultCenter().removeObserver(this);
        assertEquals(1, restoresFailed);
    }

    private int restoresFailed;

    /**
     * Found by the name given to addObserver.
     */
    public void restoreFailed(NSNotification notification) {
        restoresFailed++;
    }

    @Test
    public void paidPurchaseTracksReportsAndEndsTheBuy() {
        // Marks the product paid so that the purchase succeeds.
        bfgPurchase.sharedInstance().setPaid(GameActivity.getProductID(), true);
        thread.bfgBeginPurchase();
        idle();
        assertTrue(thread.bfgIsPurchase());
        // The tracker's tag gets exactly one action line for the sale.
        assertEquals(Arrays.asList("trackAction 262974334"), logged("MobileAppTracker"));
        assertTrue(logged("bfglib").contains("logPurchaseSuccessful " + GameActivity.getProductID()));
        assertTrue(engineSaid("onBuyEnd(null)"));
        // A paid purchase shows no dialog at all.
        assertNull(shadowOf(activity).getLastShownDialogId());
    }

    @Test
    public void publisherScreensReachTheLibraryOnTheMainThread() {
        // These calls post their work to the main thread, so nothing is logged until the looper
        // runs.
        thread.bfgShowAds();
        thread.bfgHideAds();
        thread.bfgSupport();
        thread.bfgTerms();
        thread.bfgPrivacy();
        thread.bfgSequel();
        thread.bfgShowInGameRating();
        thread.bfgShowSplash();
        assertTrue(logged("bfglib").isEmpty());
        idle();
        // Logged in call order. bfgSequel logs mainMenuRateApp, bfgShowInGameRating logs a
        // significant event, and bfgShowSplash logs displayNewsletter.
        assertEquals(Arrays.asList("startAds 2", "stopAds", "showSupport", "showTerms", "showPrivacy",
                "mainMenuRateApp", "userDidSignificantEvent true", "displayNewsletter"), logged("bfglib"));
        // After this call and a looper run, a second call still answers false.
        thread.bfgSplashSent();
        idle();
        assertFalse(thread.bfgSplashSent());
    }

    @Test
    public void mainMenuTapReachesTheEngineOnlyOnceTheGLThreadExists() {
        // With no GL thread recorded, the main-menu notification is dropped.
        GameActivity.g_GLThread = null;
        NSNotificationCenter.defaultCenter().postNotification("BFGPROMODASHBOARD_NOTIFICATION_MAINMENU", null);
        assertFalse(engineSaid("onBfgMainMenuTap(GLThread)"));
        GameActivity.g_GLThread = thread;
        NSNotificationCenter.defaultCenter().postNotification("BFGPROMODASHBOARD_NOTIFICATION_MAINMENU", null);
        // Posting is synchronous: the engine line is there without an idle.
        assertTrue(engineSaid("onBfgMainMenuTap(GLThread)"));
    }

    @Test
    public void reportingCallsReachTheReportingLibrary() {
        // These reporting calls log directly, with no looper run needed.
        thread.bfgLogMainMenuShown();
        thread.bfgLogOptionsShown();
        thread.bfgLogLevelStart("level3");
        thread.bfgLogLevelFinished("level3");
        thread.bfgLogPurchaseMainMenuShown();
        thread.bfgLogPurchasePayWallShown("shop");
        thread.bfgLogRateMainMenuCanceled();
        thread.bfgLogGameCompleted();
        assertEquals(Arrays.asList("logMainMenuShown", "logOptionsShown", "logLevelStart level3",
                "logLevelFinished level3", "logPurchaseMainMenuShown", "logPurchasePayWallShown shop",
                "logRateMainMenuCanceled", "logGameCompleted"), logged("bfglib"));
    }

    @Test
    public void tellAFriendReportsAndOpensAnEmailWithTheStoreLink() {
        // Tell-a-friend posts to the main thread, so the looper runs before the check.
        thread.bfgTaF();
        idle();
        assertEquals(Arrays.asList("logTellAFriendTapped"), logged("bfglib"));
        // The email is wrapped in a chooser, and the send intent is the chooser's EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        // The subject ends with the device model, and the body ends with the game's store page.
        assertTrue(email.getStringExtra(Intent.EXTRA_SUBJECT).endsWith(Build.MODEL));
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).endsWith(
                "\nhttps://play.google.com/store/apps/details?id=com.telvator.ffarm1googfree"));
    }

    @Test
    public void moreGamesShowsTheWatermarkUntilTheUserComesBack() {
        thread.bfgMoreGames();
        // More games opens WatermarkActivity, built here from the started intent.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        ActivityController<WatermarkActivity> watermark = Robolectric.buildActivity(WatermarkActivity.class, intent).setup();
        assertEquals(Arrays.asList("showMoreGames"), logged("bfglib"));
        assertFalse(watermark.get().isFinishing());
        // Coming back, seen as a pause then a resume, finishes the watermark.
        watermark.pause().resume();
        assertTrue(watermark.get().isFinishing());
    }

    /** Runs the call on an engine thread and presses the button of the dialog that it shows. */
    private String answer(Callable<String> call, int button) throws Exception {
        Dialog before = ShadowDialog.getLatestDialog();
        String[] result = { "unanswered" };
        // Blocking calls must run off the test thread. They wait for a button press that only the
        // test thread can deliver.
        Thread engine = new Thread(() -> {
            try {
                result[0] = call.call();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        engine.start();
        // Polls, running the main looper, until a dialog newer than the one seen before appears.
        while (ShadowDialog.getLatestDialog() == before) {
            idle();
            Thread.yield();
        }
        // The engine thread must still be waiting while the dialog is up.
        assertTrue(engine.isAlive());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
        // Waits five seconds at most. The alive check then shows that the press released the
        // thread.
        engine.join(5000);
        assertFalse(engine.isAlive());
        return result[0];
    }

    @Test
    public void messageAndAlertBoxesBlockUntilAButtonIsPressed() throws Exception {
        // A message box returns null once its neutral button is pressed.
        assertNull(answer(() -> thread.androidShowMessageBox("Saved", "Game saved"), DialogInterface.BUTTON_NEUTRAL));
        // With two buttons, the negative one answers "1".
        assertEquals("1", answer(() -> thread.androidShowAlertBox("Quit?", "Leave the game?", "Stay", "Quit"),
                DialogInterface.BUTTON_NEGATIVE));
        // An empty second label leaves one button. The positive button answers "0", and the
        // negative one is hidden.
        assertEquals("0", answer(() -> thread.androidShowAlertBox("Note", "One button", "Ok", ""),
                DialogInterface.BUTTON_POSITIVE));
        assertEquals(android.view.View.GONE, ((AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
    }

    @Test
    public void filesComeFromTheExpansionZipElseFromAssets() throws Exception {
        // With the zip open, files come from its entries. read() follows the descriptor at the
        // returned offset and length.
        GGEGLSurfaceView.GLThread.GGEAndroidFile video = thread.openAndroidFile("intro.mp4");
        assertEquals("video bytes", read(video));
        // An absent name gives null, not an exception.
        assertNull(thread.openAndroidFile("missing.mp4"));

        // Without an expansion file, names resolve in the app's assets.
        GameActivity.mMainExpansionFile = null;
        GGEGLSurfaceView.GLThread.GGEAndroidFile settings = thread.openAndroidFile("bfg_settings.properties");
        assertTrue(read(settings).contains("game_title=com.telvator.ffarm1googfree"));
        assertNull(thread.openAndroidFile("missing.bin"));
        // The files dir is the activity's internal files directory, as an absolute path.
        assertEquals(activity.getFilesDir().getAbsolutePath(), thread.androidGetFilesDir());
    }

    private static String read(GGEGLSurfaceView.GLThread.GGEAndroidFile file) throws Exception {
        // nLength is cast to int. The entries here are only a few bytes.
        byte[] data = new byte[(int) file.nLength];
        try (FileInputStream in = new FileInputStream(file.fd)) {
            // The descriptor covers the whole file, so reading starts at the entry's offset.
            in.getChannel().position(file.nStartOffset);
            // A single read must fill the buffer, so a short read fails the test.
            assertEquals(data.length, in.read(data));
        }
        return new String(data, "UTF-8");
    }

    @Test
    public void osStringsNameTheDeviceAndMapItsLanguage() {
        // Index 0 is the OS release, 1 the device model, 3 the language code, and 4 is unknown and
        // empty.
        assertEquals(Build.VERSION.RELEASE, thread.androidGetOSString(0));
        assertEquals(Build.MODEL, thread.androidGetOSString(1));
        Locale device = Locale.getDefault();
        try {
            // Japanese maps to "jp", not "ja". A language outside the mapped set, here Korean,
            // falls back to "en".
            String[][] cases = { { "de", "de" }, { "ja", "jp" }, { "ru", "ru" }, { "ko", "en" } };
            for (String[] c : cases) {
                Locale.setDefault(new Locale(c[0]));
                assertEquals(c[1], thread.androidGetOSString(3));
            }
        } finally {
            // Restores the default locale, which the whole JVM shares.
            Locale.setDefault(device);
        }
        assertEquals("", thread.androidGetOSString(4));
    }

    @Test
    public void deviceCalls() {
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels, thread.androidGetWindowWidth());
        assertEquals(activity.getResources().getDisplayMetrics().heightPixels, thread.androidGetWindowHeight());
        // Rotation is 0 for the default display.
        assertEquals(0, (int) thread.androidGetScreenRotation());
        assertFalse(thread.androidIsFullBuild());
        // The full-build answer follows IS_GAME_FULL at the time of each call.
        GameActivity.IS_GAME_FULL = true;
        assertTrue(thread.androidIsFullBuild());

        thread.androidVibrate();
        // A vibration lasts 300 ms.
        assertEquals(300, shadowOf((android.os.Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        thread.androidLaunchURL("https://example.com/news");
        Intent view = shadowOf(activity).getNextStartedActivity();
        // URLs open through a plain VIEW intent.
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/news", view.getDataString());
    }

    @Test
    public void haltEndsTheLoopAndClearsTheActivity() throws Exception {
        // Halting ends the loop, and join waits up to five seconds for it.
        thread.androidAppHalt();
        thread.join(5000);
        assertFalse(thread.isAlive());
        assertTrue(engineSaid("shutdown(GLThread)"));
        // Halting also cleans up the publisher library's service.
        assertTrue(logged("bfglib").contains("cleanupService"));

        NSNotificationCenter.defaultCenter().postNotification("BFGPROMODASHBOARD_NOTIFICATION_CONTINUE", null);
        // After a halt the activity is cleared, so the continue notification no longer starts
        // branding.
        assertFalse(logged("bfglib").contains("startBranding"));
    }
    @Test
    public void soundsPlayPcmThroughAnAudioTrack() {
        List<Integer> written = new ArrayList<Integer>();
        // Records the byte count of every write that reaches an AudioTrack.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> written.add(data.length));
        // 22050 Hz, 2 channels, 16 bits and an 8820-byte buffer: 4 bytes per frame gives 2205
        // frames, a tenth of a second.
        GGESound sound = thread.androidCreateSound(22050, 2, 16, 8820, false);
        sound.play();
        assertEquals(1, (int) sound.isPlaying());
        sound.pause();
        // Pausing drops isPlaying to 0, and playing again sets it back to 1.
        assertEquals(0, (int) sound.isPlaying());
        sound.play();
        assertEquals(1, (int) sound.isPlaying());
        // 1500 of the 2205 stereo frames: past the half.
        sound.writeSamples(new byte[6000], 6000);
        // The whole write goes to the track as one block of 6000 bytes.
        assertEquals(Arrays.asList(6000), written);
        // After this write the sound no longer reports playing.
        assertEquals(0, (int) sound.isPlaying());
        sound.stop();
        sound.release();
        // After release, play has no effect.
        sound.play();
        assertEquals(0, (int) sound.isPlaying());

        // Mono 8-bit audio: 4410 bytes are 4410 frames, 0.4 s at 11025 Hz, written whole to a
        // looping track.
        GGESound loop = thread.androidCreateSound(11025, 1, 8, 4410, true);
        loop.writeSamples(new byte[4410], 4410);
        assertEquals(Arrays.asList(6000, 4410), written);

        // A zero-size sound accepts an empty write and never plays.
        GGESound empty = thread.androidCreateSound(22050, 2, 16, 0, false);
        empty.writeSamples(new byte[0], 0);
        empty.play();
        assertEquals(0, (int) empty.isPlaying());
    }

    @Test
    public void musicChannelsPlayFromTheExpansionZipElseFromAssets() {
        List<MediaPlayer> players = new ArrayList<MediaPlayer>();
        // Every MediaPlayer gets a 1000 ms duration, so preparing any source succeeds.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            players.add(player);
            // EMULATE makes calls in an invalid state behave as emulated errors instead of
            // throwing, so the state checks below reflect the player's real state.
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        });
        GGEMediaPlayer music = thread.androidCreateMediaPlayer();
        music.play(0, "music/theme.ogg", true);
        music.play(3, "music/theme.ogg", true);
        // Of the two play calls, only one created a player.
        assertEquals(1, players.size());
        MediaPlayer first = players.get(0);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(first).getState());
        assertTrue(first.isLooping());
        music.setVolume(0, 0.5f, 0.25f);
        assertEquals(0.25f, shadowOf(first).getRightVolume(), 0f);
        music.pause(0);
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(first).getState());
        music.resume(0);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(first).getState());
        // Resuming after a stop does not restart the player, so it stays STOPPED.
        music.pause(0);
        music.stop(0);
        music.resume(0);
        assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(first).getState());
        // Playing the channel again reuses the stopped player and applies the new loop flag.
        music.play(0, "music/theme.ogg", false);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(first).getState());
        assertFalse(first.isLooping());
        music.stop(0);
        // Release moves the player to its END state.
        music.release(0);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());

        GameActivity.mMainExpansionFile = null;
        // With no expansion file, the source comes from assets and a second player is created.
        music.play(1, "bfg_settings.properties", false);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(1)).getState());
    }

    private ActivityController<VideoPlayer> playVideo(boolean looped) {
        // Each play starts VideoPlayer with an intent, which this helper builds into an activity.
        thread.androidVideoPlay("intro", looped, "Skip");
        return Robolectric.buildActivity(VideoPlayer.class, shadowOf(activity).getNextStartedActivity()).setup();
    }

    private static ViewGroup content(VideoPlayer player) {
        // The root layout that VideoPlayer adds under android.R.id.content.
        return (ViewGroup) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void windowedVideoPlaysAtTheRectWithVolumeAndLoopAndReportsItsEnd() {
        // Volume is on a 0 to 100 scale, so 40 becomes 0.4 on the media player.
        thread.androidSetVideoVolume(40);
        thread.androidVideoSetRect(10, 20, 300, 200);
        ActivityController<VideoPlayer> player = playVideo(true);
        VideoView video = (VideoView) content(player.get()).getChildAt(0);
        RelativeLayout.LayoutParams at = (RelativeLayout.LayoutParams) video.getLayoutParams();
        // The rect set above becomes the left and top margins plus the width and height.
        assertEquals(Arrays.asList(10, 20, 300, 200), Arrays.asList(at.leftMargin, at.topMargin, at.width, at.height));
        // Windowed play adds only the video, with no skip label.
        assertEquals(1, content(player.get()).getChildCount());
        // With expansion files in use, the video is served by VideoProvider as its name plus .mp4.
        assertEquals("content://com.telvator.ffarm1googfree.provider.VideoProvider/intro.mp4", shadowOf(video).getVideoURIString());

        MediaPlayer mp = new MediaPlayer();
        // Prepare applies the volume and the loop flag to the player.
        shadowOf(video).getOnPreparedListener().onPrepared(mp);
        assertEquals(0.4f, shadowOf(mp).getLeftVolume(), 0.001f);
        assertTrue(mp.isLooping());
        shadowOf(video).getOnCompletionListener().onCompletion(mp);
        assertTrue(player.get().isFinishing());
        player.pause();
        // Completion and the later pause together report the end only once.
        assertEquals(1, GameHost.engineTimes("onVideoEnd(null)"));
    }

    @Test
    public void fullscreenVideoShowsSkipAndTimedSubtitlesAndEndsOnSkipOrLeaving() {
        thread.androidSetVideoVolume(40);
        thread.androidVideoSetRect(10, 20, 300, 200);
        // This first play comes before the subtitle is added. The second play, checked below, is
        // fullscreen and shows the skip label and the subtitle.
        playVideo(false);
        thread.androidVideoAddSubtitle("Welcome to the farm", 1f, 2f);
        ActivityController<VideoPlayer> player = playVideo(false);
        VideoView video = (VideoView) content(player.get()).getChildAt(0);
        assertEquals(RelativeLayout.LayoutParams.MATCH_PARENT, video.getLayoutParams().width);
        TextView skip = (TextView) content(player.get()).getChildAt(1);
        TextView subtitle = (TextView) content(player.get()).getChildAt(2);
        // The label is the given skip text followed by a space.
        assertEquals("Skip ", skip.getText().toString());
        // The subtitle runs from 1 s to 2 s, so it is visible at 1.5 s and cleared by 2.5 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals("Welcome to the farm", subtitle.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals("", subtitle.getText().toString());
        MediaPlayer mp = new MediaPlayer();
        shadowOf(video).getOnPreparedListener().onPrepared(mp);
        assertEquals(0.4f, shadowOf(mp).getLeftVolume(), 0.001f);
        assertFalse(mp.isLooping());

        // Back is consumed but does not end the video. Only skip does.
        assertTrue(player.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(player.get().isFinishing());
        skip.performClick();
        assertTrue(engineSaid("onVideoEnd(null)"));
        assertTrue(player.get().isFinishing());

        GameHost.forgetEngine();
        // Without expansion files, the video comes from raw resources.
        GameActivity.USE_EXTENSION_FILES = false;
        ActivityController<VideoPlayer> again = playVideo(false);
        // Two children this time, against three for the play above.
        assertEquals(2, content(again.get()).getChildCount());
        video = (VideoView) content(again.get()).getChildAt(0);
        assertEquals("android.resource://com.telvator.ffarm1googfree/raw/intro", shadowOf(video).getVideoURIString());
        // Leaving the player also reports the end and finishes it.
        again.pause();
        assertTrue(engineSaid("onVideoEnd(null)"));
        assertTrue(again.get().isFinishing());
    }
}
