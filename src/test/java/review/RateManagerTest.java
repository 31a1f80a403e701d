/*
 * Checks the rate prompt under Robolectric. Each test starts the game with startGame, then either
 * writes values straight into the RateManager.STATE_DATA preferences or clicks through the dialogs
 * with performClick. It then checks which dialog is newest and showing, the visibility of the
 * rate_background overlay, and the stored askForReview flag. Dialog steps are given time with idle
 * before their results are read, so the checks see the state after any delayed closing.
 */
package review;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.unity3d.player.GameTest;
import com.unity3d.player.R;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RateManagerTest extends GameTest {

    /**
     * Set by each test from startGame before any helper runs, because every helper reads
     * preferences or views through it.
     */
    private UnityPlayerActivity game;

    /**
     * Writes sessionCount and only then builds a new RateManager, so the answer comes from a
     * manager created after the write. Example: eligibleInSession(6) stores 6 and returns what a
     * fresh manager's canShowReview says for it.
     */
    private boolean eligibleInSession(int session) {
        game.getSharedPreferences(RateManager.STATE_DATA, Context.MODE_PRIVATE).edit().putInt("sessionCount", session).apply();
        return new RateManager(game).canShowReview();
    }

    private View overlay() {
        return game.findViewById(R.id.rate_background);
    }

    /**
     * Clicks the button on the newest dialog, waits two seconds, then returns the newest dialog
     * again. That is the dialog the click opened, or the same one if the click opened none.
     */
    private Dialog openedFrom(int button) {
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        idle(Duration.ofSeconds(2));
        return ShadowDialog.getLatestDialog();
    }

    /**
     * A missing key reads as true, so a prompt that was never answered counts as still on.
     */
    private boolean askForReview() {
        return game.getSharedPreferences(RateManager.STATE_DATA, Context.MODE_PRIVATE).getBoolean("askForReview", true);
    }

    /** The last dialog closed with the overlay, and the prompt stays on or is turned off. */
    private void assertPromptEnded(Dialog last, boolean askAgain) {
        // Waits first, so the checks below see the state after the dialog and overlay have had two
        // seconds to close.
        idle(Duration.ofSeconds(2));
        assertFalse(last.isShowing());
        assertEquals(askAgain, askForReview());
        assertEquals(View.GONE, overlay().getVisibility());
    }

    @Test
    public void thePromptComesInSessions2To5And7OnceAnInstanceAndNeverAfterTheOptOut() {
        game = startGame();
        // Indexed by session - 1, so sessions 2 to 5 and 7 are eligible while 1, 6 and 8 are not.
        // For example, session 6 reads expected[5], which is false.
        boolean[] expected = {false, true, true, true, true, false, true, false};
        for (int session = 1; session <= 8; session++) {
            assertEquals("session " + session, expected[session - 1], eligibleInSession(session));
        }
        RateManager rate = new RateManager(game);
        // sessionCount is left at 8 by the loop, which a fresh manager's canShowReview just
        // refused, so this passes through canShowReviewOnBack.
        assertTrue(rate.canShowReview() || rate.canShowReviewOnBack());
        rate.showReviewDialog();
        // Once this instance has shown the dialog, it refuses both checks even though the stored
        // count is unchanged.
        assertFalse(rate.canShowReviewOnBack());
        assertFalse(rate.canShowReview());

        // The opt-out outlasts the instance: session 3, eligible above, is now refused, and a
        // brand-new manager refuses the back check too.
        rate.setAskForReview(false);
        assertFalse(eligibleInSession(3));
        assertFalse(new RateManager(game).canShowReviewOnBack());
    }

    @Test
    public void yesThenYesStoresTheOptOutAsksForTheReviewAndClearsTheOverlay() {
        game = startGame();
        // Uses the activity's own manager, whose dialog puts the overlay up.
        game.rateManager.showReviewDialog();
        idle(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, overlay().getVisibility());
        assertTrue(game.rateManager.isReviewDialogShowing());

        // Yes on the first dialog opens a second one with a Later button, and the first no longer
        // counts as the review dialog showing.
        Dialog second = openedFrom(R.id.btn_yes);
        assertNotNull(second.findViewById(R.id.btn_later));
        assertFalse(game.rateManager.isReviewDialogShowing());

        // Yes on the second dialog ends the prompt with askForReview stored as false.
        second.findViewById(R.id.btn_yes).performClick();
        assertPromptEnded(second, false);
    }

    @Test
    public void hidingTheMainDialogClearsTheOverlayButLeavesTheSecondDialogsOverlay() {
        game = startGame();
        game.rateManager.showReviewDialog();
        // Hiding right after showing ends the prompt without an opt-out, so askForReview stays
        // true.
        game.rateManager.hideReviewDialog();
        assertPromptEnded(ShadowDialog.getLatestDialog(), true);

        game.rateManager.showReviewDialog();
        Dialog second = openedFrom(R.id.btn_yes);
        // Once the second dialog is open, hideReviewDialog leaves both it and the overlay in
        // place.
        game.rateManager.hideReviewDialog();
        idle(Duration.ofSeconds(2));
        assertTrue(second.isShowing());
        assertEquals(View.VISIBLE, overlay().getVisibility());
    }

    @Test
    public void laterClearsTheOverlayAndKeepsThePromptForLater() {
        game = startGame();
        game.rateManager.showReviewDialog();
        Dialog second = openedFrom(R.id.btn_yes);
        // Later closes everything but keeps askForReview true, so the prompt can come back.
        second.findViewById(R.id.btn_later).performClick();
        assertPromptEnded(second, true);
    }

    @Test
    public void noOpensTheFeedbackWhichSendsTheMessageByMail() {
        game = startGame();
        game.rateManager.showReviewDialog();
        // No on the first dialog opens a feedback dialog with a text field instead of the second
        // dialog.
        Dialog feedback = openedFrom(R.id.btn_no);
        assertNotNull(feedback.findViewById(R.id.feedback_text));

        // Send with an empty text field does nothing visible: the dialog stays open and no opt-out
        // is stored.
        feedback.findViewById(R.id.btn_send).performClick();
        assertTrue(feedback.isShowing());
        assertTrue(askForReview());

        ((EditText) feedback.findViewById(R.id.feedback_text)).setText("More pets please");
        // With text entered, Send ends the prompt with the opt-out stored and starts an activity.
        feedback.findViewById(R.id.btn_send).performClick();
        assertPromptEnded(feedback, false);
        // The started intent is a chooser that wraps the mail intent in EXTRA_INTENT. The mailto
        // data carries the message with its spaces encoded as %20, plus a to= parameter.
        Intent chooser = shadowOf(game).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, mail.getAction());
        String data = mail.getDataString();
        assertTrue(data, data.startsWith("mailto:") && data.contains("More%20pets%20please") && data.contains("to=feedback@studio.example"));
    }

    @Test
    public void closingTheFeedbackStoresTheOptOut() {
        game = startGame();
        game.rateManager.showReviewDialog();
        Dialog second = openedFrom(R.id.btn_yes);
        // No on the second dialog also leads to the feedback dialog and closes the second dialog.
        Dialog feedback = openedFrom(R.id.btn_no);
        assertFalse(second.isShowing());
        // Closing feedback without sending still stores the opt-out.
        feedback.findViewById(R.id.close_dialog).performClick();
        assertPromptEnded(feedback, false);
    }

    @Test
    public void theFlowIsDrawnOnceAndReadBack() {
        game = startGame();
        // The default of -1 makes a missing key fail the 0-or-1 check, so startGame must already
        // have stored a flow.
        int flow = game.getSharedPreferences(RateManager.STATE_DATA, Context.MODE_PRIVATE).getInt("flow", -1);
        assertTrue(flow == 0 || flow == 1);
        assertEquals(flow, game.rateManager.getFlow());

        // 1 - flow swaps 0 and 1. A new manager returning the swapped value shows the flow is read
        // back from preferences rather than drawn again.
        game.getSharedPreferences(RateManager.STATE_DATA, Context.MODE_PRIVATE).edit().putInt("flow", 1 - flow).apply();
        assertEquals(1 - flow, new RateManager(game).getFlow());
    }
}
