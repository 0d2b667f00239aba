/*
 * Drives the terms dialog through TermsCondic.trans and the exit dialog through
 * ExitDialog.crearDialogoSalida on fresh Robolectric activities, then takes the dialog each call
 * left on screen from shown(). The tests expect a choice to outlast its activity: once the terms
 * are accepted or the exit box is ticked, a later call on a new activity shows nothing, so the
 * steps inside each test must keep their order.
 */
package es.mitera.fveviews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The terms and exit dialogs, called as an activity of the app calls them. */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

	/**
	 * setup() creates, starts and resumes a new activity, so each step begins with one that is not
	 * finishing.
	 */
	private static Activity activity() {
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	/**
	 * Idling the main looper first runs anything posted; getLatestDialog gives the last dialog
	 * shown, so null means none since the last ShadowDialog.reset().
	 */
	private static Dialog shown() {
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void termsShowUntilAcceptedAndCancelClosesTheActivity() {
		Activity first = activity();
		TermsCondic.trans(first, "Condiciones de uso");
		Dialog terms = shown();
		assertEquals("Condiciones de uso", ((TextView) terms.findViewById(R.id.layouttext)).getText().toString());
		terms.findViewById(R.id.buttonDialogCancelar).performClick();
		assertTrue(first.isFinishing());

		Activity second = activity();
		TermsCondic.trans(second, "Condiciones de uso");
		terms = shown();
		// Back does not take the terms away: only a choice does.
		terms.onBackPressed();
		assertTrue(terms.isShowing());
		terms.findViewById(R.id.buttonDialogAceptar).performClick();
		assertFalse(terms.isShowing());
		assertFalse(second.isFinishing());
		// Clearing the record of the last dialog lets the null below prove that accepted terms are
		// not shown again, even to a new activity.
		ShadowDialog.reset();
		TermsCondic.trans(activity(), "Condiciones de uso");
		assertNull(shown());
	}

	@Test
	public void exitDialogOpensTheSocialPagesAndExits() {
		Activity activity = activity();
		ExitDialog.crearDialogoSalida(activity);
		Dialog exit = shown();
		exit.findViewById(R.id.buttonDialogFacebook).performClick();
		// getNextStartedActivity takes the started intent off the queue, so the next assert sees
		// the Twitter one rather than this one.
		assertEquals("http://www.facebook.com/examplefoundation", shadowOf(activity).getNextStartedActivity().getDataString());
		exit.findViewById(R.id.buttonDialogTwitter).performClick();
		assertEquals("https://twitter.com/ExampleOrg", shadowOf(activity).getNextStartedActivity().getDataString());
		// Opening a page keeps the dialog up and the activity running; only Salir finishes it.
		assertTrue(exit.isShowing());
		assertFalse(activity.isFinishing());
		exit.findViewById(R.id.buttonDialogSalir).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void tickedBoxSkipsTheExitDialogNextTime() {
		Activity activity = activity();
		ExitDialog.crearDialogoSalida(activity);
		Dialog exit = shown();
		// Leaving by a social button rather than Salir shows the tick is kept on that path too.
		exit.findViewById(R.id.radioButton1).performClick();
		exit.findViewById(R.id.buttonDialogTwitter).performClick();
		ShadowDialog.reset();
		Activity later = activity();
		ExitDialog.crearDialogoSalida(later);
		// With the box ticked, the call is expected to finish the activity at once and show no
		// dialog.
		assertTrue(later.isFinishing());
		assertNull(shown());
	}
}
