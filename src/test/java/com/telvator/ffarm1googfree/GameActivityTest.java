package com.telvator.ffarm1googfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.telvator.bfglib.NSNotification;
import com.telvator.bfglib.NSNotificationCenter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
    private ActivityController<GameActivity> game;
    private int restores;

    public void restoreAsked(NSNotification notification) {
        restores++;
    }

    @After
    public void tearDown() {
        NSNotificationCenter.defaultCenter().removeObserver(this);
        if (game != null) GameHost.endGame(game);
    }

    @Test
    public void launchBrandsThenOpensTheExpansionDownloader() {
        GameHost.reset();
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ExtensionDownloader.class.getName(), next.getComponent().getClassName());
        assertTrue(GameActivity.STARTED_TO_DOWNLOAD_EXTENSION_FILES);
        assertFalse(GameActivity.IS_GAME_STARTED);
    }

    @Test
    public void expansionFilePresentStartsTheGameAndTheEngine() throws Exception {
        NSNotificationCenter.defaultCenter().addObserver(this, "restoreAsked", "NOTIFICATION_RESTORE_FAILED", null);
        game = GameHost.startGame();

        assertNotNull(GameActivity.mMainExpansionFile);
        assertTrue(GameActivity.IS_GAME_STARTED);
        assertTrue(GameActivity.mBillingAvailable);
        assertEquals(1, restores);
        assertTrue(GameHost.engineSaid("surfaceCreated(GLThread)"));
        assertTrue(GameHost.engineSaid("sizeChanged(GLThread, 1280, 720)"));
    }
}
