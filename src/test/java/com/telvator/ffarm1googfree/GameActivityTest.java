/*
 * Checks GameActivity by itself: what launch starts with and without the expansion file, which
 * dialog each id builds, and what the dialog buttons do. Observers registered on
 * NSNotificationCenter count notifications in fields of the test. tearDown unregisters them and
 * detaches the game view, so the GL thread from GameHost.startGame does not outlive the test.
 */
package com.telvator.ffarm1googfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.telvator.bfglib.NSNotification;
import com.telvator.bfglib.NSNotificationCenter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
    private ActivityController<GameActivity> game;
    /**
     * Incremented by restoreAsked for each restore-failed notification.
     */
    private int restores;

    /**
     * Named by string in addObserver, so renaming it breaks the registration.
     */
    public void restoreAsked(NSNotification notification) {
        restores++;
    }

    @After
    public void tearDown() {
        NSNotificationCenter.defaultCenter().removeObserver(this);
        // Only the test that starts the whole game sets this field.
        if (game != null) GameHost.endGame(game);
    }

    @Test
    public void launchBrandsThenOpensTheExpansionDownloader() {
        // Clears the static flags so that launch sees a fresh process.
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
        // Startup asks for a restore once, and here that restore fails once.
        assertEquals(1, restores);
        assertTrue(GameHost.engineSaid("surfaceCreated(GLThread)"));
        assertTrue(GameHost.engineSaid("sizeChanged(GLThread, 1280, 720)"));
    }
    @Test
    public void dialogsById() {
        GameHost.reset();
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        // Consumes the downloader launch, so the later getNextStartedActivity sees only the
        // support page.
        shadowOf(activity).getNextStartedActivity();
        int[][] dialogs = { { 1, R.string.cannot_connect_title, R.string.cannot_connect_message },
                { 2, R.string.billing_not_supported_title, R.string.billing_not_supported_message },
                { 3, R.string.billing_validation_failed_title, R.string.billing_not_supported_message } };
        AlertDialog dialog = null;
        for (int[] d : dialogs) {
            dialog = (AlertDialog) activity.onCreateDialog(d[0], null);
            dialog.show();
            assertEquals(activity.getString(d[1]), shadowOf(dialog).getTitle().toString());
            assertEquals(activity.getString(d[2]), shadowOf(dialog).getMessage().toString());
        }
        // dialog holds the last one built, id 3. Its negative button opens the support page.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        GameHost.idle();
        assertEquals("https://support.example.com/en/us/billing", shadowOf(activity).getNextStartedActivity().getDataString());
        // An id outside the handled ones gives no dialog.
        assertNull(activity.onCreateDialog(9, null));

        NSNotificationCenter.defaultCenter().addObserver(this, "purchaseFailed", "NOTIFICATION_PURCHASE_FAILED", null);
        Bundle product = new Bundle();
        // Id 4 reads the product from this bundle key and puts it in its title.
        product.putString("CONFIRM_PURCHASE_PRODUCT_ID", "extra_levels");
        AlertDialog confirm = (AlertDialog) activity.onCreateDialog(4, product);
        confirm.show();
        assertEquals("Purchase our debug product extra_levels?", shadowOf(confirm).getTitle().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        GameHost.idle();
        // Confirming an unpaid product posts purchase-failed. The notification's object is
        // GameActivity's product id, not the id from the bundle.
        assertEquals(Arrays.asList(GameActivity.getProductID()), failedPurchases);
    }

    private final List<Object> failedPurchases = new ArrayList<Object>();

    public void purchaseFailed(NSNotification notification) {
        failedPurchases.add(notification.getObject());
    }
}
