/*
 * Helpers that the three test classes share for driving the game under Robolectric. When the class
 * loads, System.err is replaced so that every println lands in ENGINE, which the engine methods
 * and awaitEngine query. Before a test, reset clears that list along with GameActivity's static
 * flags. writeExpansionFile builds the zip the game expects. startGame runs launch, the
 * downloader, the surface callbacks and window focus in the order GameActivity needs before its GL
 * thread runs.
 */
package com.telvator.ffarm1googfree;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.ViewGroup;

import com.google.android.vending.expansion.downloader.Helpers;
import com.telvator.bfglib.NSNotificationCenter;
import com.telvator.bfglib.bfgPurchase;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The host's part of the tests: Android's and the engine's sides, which Robolectric leaves to us. */
final class GameHost {
    /** Every line that the engine stand-in printed through System.err. */
    static final List<String> ENGINE = new ArrayList<String>();

    static {
        // Autoflush is on. Only println(String) is recorded, so other print calls reach the
        // console but not ENGINE.
        System.setErr(new PrintStream(System.err, true) {
            @Override
            public void println(String line) {
                // The GL thread prints while the test thread reads, so both sides lock ENGINE.
                synchronized (ENGINE) {
                    ENGINE.add(line);
                }
                super.println(line);
            }
        });
    }

    static boolean engineSaid(String line) {
        return engineTimes(line) > 0;
    }

    static int engineTimes(String line) {
        synchronized (ENGINE) {
            // Lines must match whole, prefix included, so callers pass the full call text, such as
            // "run(GLThread)".
            return Collections.frequency(ENGINE, "ggegamelib: " + line);
        }
    }

    static void forgetEngine() {
        synchronized (ENGINE) {
            ENGINE.clear();
        }
    }

    /** Messages that the publisher library stand-in logged, in order. */
    static List<String> logged(String tag) {
        List<String> messages = new ArrayList<String>();
        // Only entries for this tag, in the order Robolectric logged them.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    static void idle() {
        // Runs the tasks posted to the main looper that are due now.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits (running the main looper) until the engine prints the line. */
    static void awaitEngine(String line) {
        // Gives up after ten seconds and fails, listing the lines seen so far.
        long end = System.currentTimeMillis() + 10000;
        while (!engineSaid(line)) {
            if (System.currentTimeMillis() > end) fail("engine never got " + line + ": " + ENGINE);
            // Idling while polling lets main-thread work that the engine waits on go ahead.
            idle();
            Thread.yield();
        }
    }

    /** The process-wide state that one test leaves behind, and the device's shared storage. */
    static void reset() {
        // Adds an external storage dir, which the downloader library's save path resolves under.
        ShadowEnvironment.addExternalDir("storage");
        // Drops the observers of the activity a previous test left registered, so its handlers do
        // not fire again.
        NSNotificationCenter.defaultCenter().removeObserver(GameActivity.getInstance());
        GameActivity.FORCED_CLOSE = false;
        GameActivity.IS_GAME_FULL = false;
        GameActivity.USE_EXTENSION_FILES = true;
        GameActivity.STARTED_TO_DOWNLOAD_EXTENSION_FILES = false;
        GameActivity.mBillingAvailable = false;
        GameActivity.IS_EXTENSION_DOWNLOADED = false;
        GameActivity.IS_GAME_STARTED = false;
        GameActivity.NEED_TO_START_GAME = false;
        GameActivity.mMainExpansionFile = null;
        GameActivity.g_GLThread = null;
        // Products start unpaid. A test that needs a paid product sets it after reset.
        bfgPurchase.sharedInstance().setPaid(GameActivity.getProductID(), false);
        forgetEngine();
    }

    static File expansionFile(Context context) {
        // true asks for the main file's name. The version comes from GameActivity, so the test and
        // the game use the same path.
        return new File(Helpers.generateSaveFileName(context,
                Helpers.getExpansionAPKFileName(context, true, GameActivity.mExtFileVersion)));
    }

    /** The main expansion file: a zip of stored entries (name, text), sparse up to its full size. */
    static File writeExpansionFile(Context context, String... entries) throws IOException {
        File file = expansionFile(context);
        file.getParentFile().mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            // Arguments come in name and text pairs. An odd count throws
            // ArrayIndexOutOfBoundsException on the last name.
            for (int i = 0; i < entries.length; i += 2) {
                byte[] data = entries[i + 1].getBytes("UTF-8");
                ZipEntry entry = new ZipEntry(entries[i]);
                CRC32 crc = new CRC32();
                crc.update(data);
                // A STORED entry needs its size and CRC set before putNextEntry, or
                // ZipOutputStream throws. Stored entries are also the only kind ZipResourceFile
                // serves.
                entry.setMethod(ZipEntry.STORED);
                entry.setSize(data.length);
                entry.setCrc(crc.getValue());
                zip.putNextEntry(entry);
                zip.write(data);
            }
        }
        try (RandomAccessFile sparse = new RandomAccessFile(file, "rw")) {
            // Extending the file to mExtFileSize lets the game's size check accept it. Any other
            // length counts as missing.
            sparse.setLength(GameActivity.mExtFileSize);
        }
        return file;
    }

    /** The whole start: launch, branding, expansion file opened, game view, GL thread, engine run. */
    static ActivityController<GameActivity> startGame() throws IOException {
        reset();
        // Built but not yet created, so the file written below exists before onCreate looks for
        // it.
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class);
        writeExpansionFile(RuntimeEnvironment.getApplication(), "intro.mp4", "video bytes", "music/theme.ogg", "music bytes");
        game.setup();
        // Even with the file present, launch goes through ExtensionDownloader. Building that
        // activity from the same intent lets it open the file and finish.
        Intent downloader = shadowOf(game.get()).getNextStartedActivity();
        Robolectric.buildActivity(ExtensionDownloader.class, downloader).setup();
        // GameActivity picks up the downloader's result on resume, and the game view is looked up
        // only after that.
        game.pause().resume();
        GGEGLSurfaceView view = view(game);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        // Robolectric creates no real surface, so each registered callback is told of creation by
        // hand.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // 1280x720 is the size that tests later expect in the engine's sizeChanged line.
        holder.emitSurfaceChanged(PixelFormat.RGBA_8888, 1280, 720);
        game.windowFocusChanged(true);
        // Blocks until the GL thread's engine loop has started.
        awaitEngine("run(GLThread)");
        return game;
    }

    static GGEGLSurfaceView view(ActivityController<GameActivity> game) {
        ViewGroup content = game.get().findViewById(android.R.id.content);
        // Returns null when content has no child, as after endGame or a recreate. The cast passes
        // null through.
        return (GGEGLSurfaceView) content.getChildAt(0);
    }

    /** Detaches the game view, which ends the GL thread. */
    static void endGame(ActivityController<GameActivity> game) {
        GGEGLSurfaceView view = view(game);
        // The view may already be gone if a test ended the game itself.
        if (view != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
