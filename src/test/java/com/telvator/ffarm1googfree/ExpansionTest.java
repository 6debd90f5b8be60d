/*
 * Drives the expansion-file flow under Robolectric: the ExtensionDownloader screen, the
 * GoogleDownloaderService it binds to, GoogleAlarmReceiver, VideoProvider and ZipResourceFile.
 * Each test begins in setUp, which clears process-wide state through GameHost, deletes the main
 * expansion file and binds a fresh service. The downloader therefore sees a missing file unless a
 * test writes one with GameHost.writeExpansionFile. Downloader and service talk through
 * Messengers, so the tests run the main looper with idle() after each step, which lets posted
 * replies reach the screen before the asserts.
 */
package com.telvator.ffarm1googfree;

import static com.telvator.ffarm1googfree.GameHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.view.Display;
import android.view.KeyEvent;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The expansion file: download screen, downloader service, alarm receiver, video provider, zip reader. */
@RunWith(RobolectricTestRunner.class)
public class ExpansionTest {
    private Application app;
    /**
     * Created in setUp for each test. downloadEndsUnlicensed feeds it start intents by hand,
     * because Robolectric only records startService calls.
     */
    private GoogleDownloaderService service;

    @Before
    public void setUp() {
        GameHost.reset();
        app = RuntimeEnvironment.getApplication();
        // Deleted so that each test starts with no expansion file. Tests that need one write it
        // after this point.
        GameHost.expansionFile(app).delete();
        service = Robolectric.buildService(GoogleDownloaderService.class).create().get();
        // The binding has to be registered before any downloader activity is built, or its
        // bindService finds no service.
        serve(new Messenger(service.onBind(null)));
    }

    /** Binds the downloader's clients to this messenger, as the service. */
    private void serve(Messenger service) {
        // Without this mapping Robolectric's bindService delivers no binder. A later call replaces
        // an earlier one, and the progress test relies on that to listen in the service's place.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, GoogleDownloaderService.class), service.getBinder());
    }

    private static String text(ExtensionDownloader downloader, int id) {
        // Throws ClassCastException if the id does not name a TextView.
        return ((TextView) downloader.findViewById(id)).getText().toString();
    }

    @Test
    public void missingFileAsksAndTheDownloadEndsUnlicensed() {
        // setup() runs create, start and resume. idle() then delivers the service connection, so
        // the status text is current when checked.
        ExtensionDownloader downloader = Robolectric.buildActivity(ExtensionDownloader.class).setup().get();
        idle();
        assertEquals(app.getString(R.string.state_idle), text(downloader, R.id.statusText));

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Only a fragment of the prompt's message is matched.
        assertTrue(shadowOf(dialog).getMessage().toString().contains("download an additional"));
        downloadEndsUnlicensed(downloader);
        // A refused download leaves the screen open so it can show the failure.
        assertFalse(downloader.isFinishing());
    }

    /** Presses Download: the downloader service starts, and its refusal shows in the status text. */
    private void downloadEndsUnlicensed(ExtensionDownloader downloader) {
        shadowOf(app).clearStartedServices(); // binding the service counts as a start here
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GoogleDownloaderService.class.getName(), started.getComponent().getClassName());

        // Started services are recorded, not run, so the start command is delivered by hand. Here
        // the license check fails, which yields the unlicensed state.
        service.onStartCommand(started, 0, 1);
        idle();
        assertEquals(app.getString(R.string.state_failed_unlicensed), text(downloader, R.id.statusText));
    }

    @Test
    public void cancelOrBackBeforeDownloadClosesTheDownloaderAndTheGame() {
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();
        ExtensionDownloader downloader = Robolectric.buildActivity(ExtensionDownloader.class).setup().get();
        // The negative button is the one that declines the download.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(downloader.isFinishing());
        // The game notices the cancelled download on its next resume and finishes too.
        game.pause().resume();
        assertTrue(game.get().isFinishing());

        // Cleared so that the assertion below proves the back key set it.
        GameActivity.FORCED_CLOSE = false;
        ExtensionDownloader second = Robolectric.buildActivity(ExtensionDownloader.class).setup().get();
        assertTrue(second.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(second.isFinishing());
        assertTrue(GameActivity.FORCED_CLOSE);
    }

    @Test
    public void progressSetsTextsAndBarAndCompletionOpensTheFile() throws Exception {
        List<Messenger> clients = new ArrayList<Messenger>();
        // This handler takes the service's place. The downloader's first message on connecting
        // carries the downloader's own Messenger in replyTo, and the test keeps it to play the
        // service's side.
        serve(new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                clients.add(msg.replyTo);
            }
        }));
        ExtensionDownloader downloader = Robolectric.buildActivity(ExtensionDownloader.class).setup().get();
        idle();
        // Fails with IndexOutOfBoundsException if the downloader sent nothing after setup.
        Messenger client = clients.get(0);

        Message progress = Message.obtain(null, DownloaderClientMarshaller.MSG_ONDOWNLOADPROGRESS);
        Bundle data = new Bundle();
        data.putLong(DownloaderClientMarshaller.PARAM_OVERALL_TOTAL, 219288263L);
        data.putLong(DownloaderClientMarshaller.PARAM_OVERALL_PROGRESS, 109644131L);
        progress.setData(data);
        client.send(progress);
        idle();
        // 109644131 / 219288263 is just under 0.5 and the percentage is truncated, so the text
        // reads 49%, not 50%.
        assertEquals("49%", text(downloader, R.id.progressAsPercentage));
        // Sizes are in binary megabytes: 219288263 / 1048576 = 209.13 and 109644131 / 1048576 =
        // 104.56.
        assertEquals("104.56MB / 209.13MB", text(downloader, R.id.progressAsFraction));
        Display display = downloader.getWindowManager().getDefaultDisplay();
        // The longer side of the display, as in landscape.
        int width = Math.max(display.getWidth(), display.getHeight());
        RelativeLayout.LayoutParams bar = (RelativeLayout.LayoutParams) downloader.findViewById(R.id.loader).getLayoutParams();
        // At 100% the bar spans 480/1024 of that side. For a 1280 side that is 600, so 49% gives
        // 294. The integer division runs before the float multiply, so the expected value rounds
        // the same way the screen does.
        assertEquals((int) (width * 480 / 1024 / 100.0f * 49), bar.width);

        // The file must exist before COMPLETED arrives, because completion opens it.
        GameHost.writeExpansionFile(app, "intro.mp4", "video bytes");
        // arg1 carries the new downloader state.
        client.send(Message.obtain(null, DownloaderClientMarshaller.MSG_ONDOWNLOADSTATE_CHANGED, IDownloaderClient.STATE_COMPLETED, 0));
        idle();
        assertEquals(app.getString(R.string.state_completed), text(downloader, R.id.statusText));
        assertNotNull(GameActivity.mMainExpansionFile);
        // On completion the screen leaves starting the game to GameActivity through this flag,
        // then closes itself.
        assertTrue(GameActivity.NEED_TO_START_GAME);
        assertTrue(downloader.isFinishing());
    }

    @Test
    public void fileOfAnotherSizeCountsAsMissingAndTheDownloadStarts() throws Exception {
        File file = GameHost.writeExpansionFile(app, "intro.mp4", "video bytes");
        // Cut to a length other than mExtFileSize after writeExpansionFile had sized it correctly.
        new java.io.RandomAccessFile(file, "rw").setLength(123456);
        ExtensionDownloader downloader = Robolectric.buildActivity(ExtensionDownloader.class).setup().get();
        idle();
        assertFalse(downloader.isFinishing());
        // A file of the wrong size counts as no file, so nothing is opened.
        assertNull(GameActivity.mMainExpansionFile);
        downloadEndsUnlicensed(downloader);
    }

    @Test
    public void alarmRestartsTheServiceWithTheClientsPendingIntent() throws Exception {
        PendingIntent client = PendingIntent.getActivity(app, 0, new Intent(app, ExtensionDownloader.class), 0);
        // The pending intent travels as an extra and reaches the service start unchanged.
        new GoogleAlarmReceiver().onReceive(app, new Intent().putExtra(DownloaderClientMarshaller.EXTRA_PENDING_INTENT, client));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GoogleDownloaderService.class.getName(), started.getComponent().getClassName());
        assertEquals(client, started.getParcelableExtra(DownloaderClientMarshaller.EXTRA_PENDING_INTENT));
    }

    @Test
    public void videoProviderServesEntriesOfTheExpansionZip() throws Exception {
        GameHost.writeExpansionFile(app, "logo.mp4", "logo bytes", "intro.mp4", "video bytes");
        // Registers the provider under the authority the URIs below use. The path after the
        // authority names a zip entry.
        Robolectric.setupContentProvider(VideoProvider.class, "com.telvator.ffarm1googfree.provider.VideoProvider");
        Uri root = Uri.parse("content://com.telvator.ffarm1googfree.provider.VideoProvider");
        try (InputStream in = app.getContentResolver().openInputStream(Uri.withAppendedPath(root, "intro.mp4"))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[64];
            // Reads in 64-byte chunks until the end of the stream.
            for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
            assertEquals("video bytes", out.toString("UTF-8"));
        }
        try {
            // An entry name that is not in the zip fails at open time with FileNotFoundException.
            app.getContentResolver().openInputStream(Uri.withAppendedPath(root, "missing.mp4"));
            fail();
        } catch (FileNotFoundException expected) {
        }
    }

    @Test
    public void zipReaderServesStoredEntriesAndRefusesOthers() throws Exception {
        File zipFile = new File(app.getCacheDir(), "deflated.zip");
        // A default ZipEntry is DEFLATED, unlike the STORED entries that GameHost writes.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipFile))) {
            zip.putNextEntry(new ZipEntry("packed.txt"));
            zip.write("packed".getBytes("UTF-8"));
        }
        // For this compressed entry the reader returns null instead of a descriptor.
        assertNull(new ZipResourceFile(zipFile.getPath()).getAssetFileDescriptor("packed.txt"));

        File notZip = new File(app.getCacheDir(), "plain.txt");
        try (FileOutputStream out = new FileOutputStream(notZip)) {
            out.write("this is no zip file at all, just some text".getBytes("UTF-8"));
        }
        try {
            // Text with no zip directory fails in the constructor with IOException.
            new ZipResourceFile(notZip.getPath());
            fail();
        } catch (IOException expected) {
        }
    }
}
