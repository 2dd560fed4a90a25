package main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.misopeth.progressivemetronome.R;

import java.util.Arrays;

import metronome.Pattern;
import metronome.Song;

import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;

/** Plays the framework's part for the tests (menus, started screens, the looper) and reads screens. */
public class Screens {

	/** The options menu as the framework builds it before showing it. */
	public static RoboMenu menu(Activity activity) {
		// Create and then prepare, in the framework's order, so items that onPrepareOptionsMenu
		// hides or shows have their final state.
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onPrepareOptionsMenu(menu);
		return menu;
	}

	public static boolean clickMenu(Activity activity, int itemId) {
		// findItem gives null for an id not in the menu.
		boolean handled = activity.onOptionsItemSelected(menu(activity).findItem(itemId));
		idle();
		return handled;
	}

	/** Opens the screen that activity started last, as the framework does. */
	public static <A extends Activity> A openStarted(Activity activity, Class<A> type) {
		// This consumes the intent, so a second call gets the next started one or null.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		if (intent == null || !intent.getComponent().getClassName().equals(type.getName()))
			throw new AssertionError("not started: " + type.getName() + ", but " + intent);
		// Built with the same intent, so the extras reach the started screen.
		A started = Robolectric.buildActivity(type, intent).setup().get();
		idle();
		return started;
	}

	/**
	 * Runs what is due on the main looper now, without moving its clock forward.
	 */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The action bar's title */
	public static String title(Activity activity) {
		return ((TextView) activity.getActionBar().getCustomView().findViewById(R.id.title)).getText().toString();
	}

	public static Song song(String name, Pattern... patterns) {
		return new Song(name, Arrays.asList(patterns));
	}
}
