/*
 * Starts AlertDialogActivity with title "T" and body "B", checks that the dialog shows both, then
 * clicks one button. The positive button must start Youkai and the negative button must start
 * nothing, and either click finishes the activity.
 */
package jp.co.dalravo.youkai_hyakkitan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The alert dialog: title and body, 開く opens the game, 閉じる only closes.
 */
@RunWith(RobolectricTestRunner.class)
public class AlertDialogTest {

	/**
	 * Each call builds a fresh activity, so the two clicks in the test share no state. Idling the
	 * main looper runs the work posted by the click before the activity is checked as finishing.
	 */
	private static AlertDialogActivity click(int button) {
		Intent intent = new Intent().putExtra("title", "T").putExtra("body", "B");
		AlertDialogActivity a = Robolectric.buildActivity(AlertDialogActivity.class, intent).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("T", shadowOf(dialog).getTitle());
		assertEquals("B", shadowOf(dialog).getMessage());
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.isFinishing());
		return a;
	}

	@Test
	public void positiveOpensTheGameAndNegativeOnlyCloses() {
		Intent next = shadowOf(click(AlertDialog.BUTTON_POSITIVE)).getNextStartedActivity();
		assertEquals(Youkai.class.getName(), next.getComponent().getClassName());
		// The negative click starts no activity, so the shadow has no next started intent to
		// report.
		assertNull(shadowOf(click(AlertDialog.BUTTON_NEGATIVE)).getNextStartedActivity());
	}
}
