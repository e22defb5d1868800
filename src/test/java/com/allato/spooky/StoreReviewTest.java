/*
 * Checks the store review dialog that Unity's onStoreReview asks for. btn_review starts the store
 * page for the app's package, records 1 in the history flag and closes the dialog. After btn_wait,
 * showReviewAlert stays silent until the stored history time is 8 days older. After btn_refuse, it
 * stays silent even 100 days later. daysPass ages the history by moving the stored time back.
 */
package com.allato.spooky;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.bradanix.xdsdk.Constants;
import com.bradanix.xdsdk.XDHelper;
import com.bradanix.xdsdk.utils.SP;
import com.bradanix.xdsdk.wight.ReviewDialog;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(SpookyTestRunner.class)
public class StoreReviewTest {

    @Test
    public void reviewOpensTheStorePageAndRecordsIt() throws Exception {
        Game game = new Game();
        game.game().onStoreReview();
        game.settle();
        assertTrue(Game.dialog() instanceof ReviewDialog);

        game.tap("btn_review");

        Intent store = game.others.get(game.others.size() - 1);
        assertEquals("market://details?id=com.allato.spooky", store.getDataString());
        // The intent is aimed at the store app's package rather than left for any handler of
        // market: links.
        assertEquals("com.android.vending", store.getPackage());
        assertEquals(1, SP.getInt(game.app, Constants.SHOW_REVIEW_DIALOG_HISTORY_TIME_FLAG, -1));
        assertNull(Game.dialog());
    }

    /** The review history grows older by that many days. */
    private static void daysPass(Game game, int days) {
        long time = SP.getLong(game.app, Constants.SHOW_REVIEW_DIALOG_HISTORY_TIME, 0);
        // 24L makes the product long. 100 days is 8,640,000,000 ms, which would overflow int; 8
        // days is 691,200,000 ms.
        SP.putLong(game.app, Constants.SHOW_REVIEW_DIALOG_HISTORY_TIME, time - days * 24L * 60 * 60 * 1000);
    }

    @Test
    public void afterWaitItComesBackInTimeAndAfterRefuseNever() throws Exception {
        Game game = new Game();
        game.game().onStoreReview();
        game.settle();
        game.tap("btn_wait");

        XDHelper.showReviewAlert(game.game(), false);
        // Right after btn_wait, the dialog is not shown again.
        assertNull(Game.dialog());

        daysPass(game, 8);
        XDHelper.showReviewAlert(game.game(), false);
        assertTrue(Game.dialog() instanceof ReviewDialog);
        game.tap("btn_refuse");

        daysPass(game, 100);
        XDHelper.showReviewAlert(game.game(), false);
        assertNull(Game.dialog());
    }
}
