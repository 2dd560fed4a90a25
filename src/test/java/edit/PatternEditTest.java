/*
 * Drives the pattern editor under Robolectric: each test opens PatternEditActivity with a
 * serialized pattern, or with none for a new one. It then works the editor's buttons, spinners,
 * check boxes, menu items and dialogs, and checks both the views and the Pattern held by the
 * activity's patternFrag. The static helpers dialog, button and confirm are imported by the song,
 * playlist and song-parameter tests as well. Saving goes through FileManager, so tests read files
 * back through it to see what was written or that nothing was.
 */
package edit;

import static main.Screens.clickMenu;
import static main.Screens.idle;
import static main.Screens.text;
import static main.Screens.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TableRow;

import com.misopeth.progressivemetronome.R;

import metronome.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import play.PatternPlayActivity;
import utils.FileManager;

@RunWith(RobolectricTestRunner.class)
public class PatternEditTest {

	/**
	 * The application context from Robolectric, used to build intents and for every FileManager
	 * call in these tests.
	 */
	Context context = RuntimeEnvironment.getApplication();

	/**
	 * Passes the pattern as its toString() form in the "item" extra, the same form the editor puts
	 * into intents it starts.
	 */
	PatternEditActivity open(Pattern pattern) {
		Intent intent = new Intent(context, PatternEditActivity.class);
		// Without the extra the editor starts a new pattern, which the first test sees titled
		// "NewPattern #1".
		if (pattern != null)
			intent.putExtra("item", pattern.toString());
		// setup() runs the activity through its creation lifecycle until it is visible, so its
		// views and fragment exist before any assertion.
		PatternEditActivity activity = Robolectric.buildActivity(PatternEditActivity.class, intent).setup().get();
		idle();
		return activity;
	}

	/**
	 * Clicks the view the given number of times, then calls idle() once so the assertions that
	 * follow read the editor after all the clicks.
	 */
	static void click(FragmentActivity activity, int id, int times) {
		for (int i = 0; i < times; i++)
			activity.findViewById(id).performClick();
		idle();
	}

	/**
	 * findFragmentByTag gives null when no fragment has the tag, and the cast lets null through;
	 * the save test relies on that to check that no name dialog was opened.
	 */
	public static DialogFragment dialog(FragmentActivity activity, String tag) {
		return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
	}

	public static View button(FragmentActivity activity, String tag, int which) {
		// The cast holds only for dialog fragments whose dialog is an AlertDialog; the name and
		// discard dialogs used here are checked that way.
		return ((AlertDialog) dialog(activity, tag).getDialog()).getButton(which);
	}

	public static void confirm(FragmentActivity activity, String tag) {
		button(activity, tag, AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	/**
	 * A Spinner's setSelection alone does not notify its listener, because an AdapterView reports
	 * a changed selection only after a layout pass. Measuring and laying out the whole window at a
	 * fixed 480 by 800 forces that pass, so the editor reacts before the test reads the pattern.
	 */
	static void select(FragmentActivity activity, int spinnerId, int position) {
		((Spinner) activity.findViewById(spinnerId)).setSelection(position);
		View decor = activity.getWindow().getDecorView();
		decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 480, 800);
		idle();
	}

	@Test
	public void repetitionsStayWithinTheirBoundsAndInfiniteHidesThem() {
		PatternEditActivity activity = open(null);
		Pattern pattern = activity.patternFrag.getItem();
		// A new pattern starts unchanged, so its title has no asterisk.
		assertEquals("Pattern: NewPattern #1", title(activity));
		// Repetitions start at 1, the lowest allowed, so both minus buttons start disabled.
		assertFalse(activity.findViewById(R.id.rep_minus).isEnabled());
		assertFalse(activity.findViewById(R.id.rep_minus5).isEnabled());
		// Trace: 1 + 5 + 5 = 11, then 11 - 1 = 10, which the label and the pattern must both show.
		click(activity, R.id.rep_plus5, 2);
		click(activity, R.id.rep_minus, 1);
		assertEquals("10", text(activity, R.id.repetitions));
		assertEquals(10, pattern.getRepetitions());
		// The asterisk marks unsaved changes.
		assertEquals("Pattern: *NewPattern #1", title(activity));
		click(activity, R.id.rep_minus5, 1);
		assertEquals(5, pattern.getRepetitions());
		// At 5 another minus-five would give 0, under the minimum of 1, so that button turns off.
		assertFalse(activity.findViewById(R.id.rep_minus5).isEnabled());
		// 5 + 199 × 5 = 1000, the upper bound, so both plus buttons are disabled there.
		click(activity, R.id.rep_plus5, 199);
		assertEquals(1000, pattern.getRepetitions());
		assertFalse(activity.findViewById(R.id.rep_plus).isEnabled());
		assertFalse(activity.findViewById(R.id.rep_plus5).isEnabled());

		((CheckBox) activity.findViewById(R.id.rep_infinite)).setChecked(true);
		// Ticking infinite both marks the pattern and hides the repetition controls.
		assertTrue(pattern.isInfinite());
		assertEquals(View.GONE, activity.findViewById(R.id.rep_controls).getVisibility());
		((CheckBox) activity.findViewById(R.id.rep_infinite)).setChecked(false);
		// Unticking resets repetitions to 1 rather than restoring the earlier 1000.
		assertEquals(1, pattern.getRepetitions());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.rep_controls).getVisibility());
	}

	@Test
	public void bpmByButtonsSeekBarAndTapTempo() throws InterruptedException {
		// The constructor arguments are name, repetitions, BPM and time signature, as the BPM of
		// 34 read back below shows.
		PatternEditActivity activity = open(new Pattern("Slow", 1, 34, 4, 4));
		Pattern pattern = activity.patternFrag.getItem();
		// 34 - 5 = 29 would fall under the minimum of 30.
		assertFalse(activity.findViewById(R.id.bpm_minus5).isEnabled());
		click(activity, R.id.bpm_minus, 4);
		// Four single steps bring 34 down to the minimum of 30.
		assertEquals(30, pattern.getBPM());
		assertFalse(activity.findViewById(R.id.bpm_minus).isEnabled());
		click(activity, R.id.bpm_plus5, 2);
		click(activity, R.id.bpm_plus, 1);
		// 30 + 5 + 5 + 1 = 41.
		assertEquals("41", text(activity, R.id.bpm));

		SeekBar seekBar = (SeekBar) activity.findViewById(R.id.bpm_seekbar);
		// Progress is BPM minus 30 (41 gives 11), so a maximum of 270 lets the bar cover 30 to
		// 300.
		assertEquals(270, seekBar.getMax());
		assertEquals(11, seekBar.getProgress());
		// Calls the fragment's listener directly with fromUser set, as a drag would; progress 270
		// maps to 300 BPM, the top, so plus is disabled.
		activity.patternFrag.onProgressChanged(seekBar, 270, true);
		assertEquals(300, pattern.getBPM());
		assertFalse(activity.findViewById(R.id.bpm_plus).isEnabled());

		// four taps give the BPM of their three intervals, timed on the wall clock the editor reads
		long first = System.currentTimeMillis(), last = first;
		// The first tap only starts the timing; each later tap comes after a 500 ms sleep, giving
		// three intervals.
		for (int i = 0; i < 4; i++) {
			if (i > 0) {
				Thread.sleep(500);
				last = System.currentTimeMillis();
			}
			click(activity, R.id.bpm_tap, 1);
		}
		// Three intervals of about 500 ms give 60000 × 3 / 1500 = 120 BPM; the tolerance of 2
		// absorbs scheduling delay between the measured time and the click.
		assertEquals(60000 * 3.0 / (last - first), pattern.getBPM(), 2);
	}

	@Test
	public void timeSignatureAndSubdivisionResetTheBeatsAndBoxesSetThem() {
		PatternEditActivity activity = open(new Pattern("P"));
		Pattern pattern = activity.patternFrag.getItem();
		TableRow row1 = (TableRow) activity.findViewById(R.id.row1);
		// Each row holds one leading child plus one per beat cell; the default pattern has 4.
		assertEquals(1 + 4, row1.getChildCount());
		assertEquals(32, ((Spinner) activity.findViewById(R.id.timesig_num)).getCount());
		assertEquals(5, ((Spinner) activity.findViewById(R.id.timesig_den)).getCount());
		assertEquals(5, ((Spinner) activity.findViewById(R.id.beatssub)).getCount());

		((CheckBox) ((TableRow) activity.findViewById(R.id.row2)).getChildAt(2)).setChecked(false);
		assertEquals(0, pattern.getBeats()[1][1]);
		assertEquals("Pattern: *P", title(activity));

		// Position 6 is numerator 7, positions counting from 1.
		select(activity, R.id.timesig_num, 6);
		assertEquals("7 / 4", pattern.getTimeSigString());
		assertEquals(1 + 7, row1.getChildCount());
		// Changing the signature rebuilds the beats, so the beat unticked above is 1 again.
		assertEquals(1, pattern.getBeats()[1][1]);

		// Position 3 of the denominator list is 8.
		select(activity, R.id.timesig_den, 3);
		assertEquals("7 / 8", pattern.getTimeSigString());
		Spinner sub = (Spinner) activity.findViewById(R.id.beatssub);
		// After the denominator becomes 8 only three subdivision choices remain, and the selected
		// one is the beat value itself.
		assertEquals(3, sub.getCount());
		assertEquals("8", sub.getSelectedItem());

		// Position 1 picks "16": each of the 7 eighths splits into two cells, so 7 × 2 = 14 plus
		// the leading child.
		select(activity, R.id.beatssub, 1);
		assertEquals("16", pattern.getBeatDurationName());
		assertEquals(1 + 14, row1.getChildCount());
	}

	@Test
	public void renameByTheTitleReplacesTheCharactersFileManagerRefuses() {
		PatternEditActivity activity = open(new Pattern("P"));
		// Tapping the custom view in the action bar opens the name dialog.
		activity.getActionBar().getCustomView().findViewById(R.id.bar).performClick();
		idle();
		EditText name = (EditText) dialog(activity, "edit_name_dialog").getDialog().findViewById(R.id.editText);
		assertEquals("P", name.getText().toString());
		// The dialog rewrites the text as it is set, putting "-" in place of characters
		// FileManager will not take.
		name.setText("a/b:c");
		assertEquals("a-b-c", name.getText().toString());
		confirm(activity, "edit_name_dialog");
		assertEquals("Pattern: *a-b-c", title(activity));
		// Renaming only marks the pattern changed; nothing is written, so no pattern names are
		// saved.
		assertNull(FileManager.getSavedNames(context, 0));
	}

	@Test
	public void saveAsksForANameOnlyWhenNeededAndOverwritesOnlyWhenTicked() {
		PatternEditActivity activity = open(null);
		// Repetitions go from 1 to 2 before the first save.
		click(activity, R.id.rep_plus, 1);
		clickMenu(activity, R.id.save);
		// Under a name not yet saved, save writes straight away without asking.
		assertNull(dialog(activity, "edit_name_dialog"));
		assertEquals("Saved", ShadowToast.getTextOfLatestToast());
		assertEquals("Pattern: NewPattern #1", title(activity));
		// Saving clears the asterisk, and the file under kind 0, the index these tests use for
		// patterns, holds the 2 repetitions.
		assertEquals(2, Pattern.fromString(FileManager.getSaved(context, 0, "NewPattern #1")).getRepetitions());

		click(activity, R.id.rep_plus, 1);
		clickMenu(activity, R.id.save);
		// With its name now taken, the next save asks for a name.
		DialogFragment dialog = dialog(activity, "edit_name_dialog");
		CheckBox overwrite = (CheckBox) dialog.getDialog().findViewById(R.id.checkBox);
		assertEquals(View.VISIBLE, overwrite.getVisibility());
		// OK stays disabled while the name is a saved one and overwrite is unticked.
		assertFalse(button(activity, "edit_name_dialog", AlertDialog.BUTTON_POSITIVE).isEnabled());
		((EditText) dialog.getDialog().findViewById(R.id.editText)).setText("Other");
		// A free name hides the overwrite box and enables OK.
		assertEquals(View.GONE, overwrite.getVisibility());
		assertTrue(button(activity, "edit_name_dialog", AlertDialog.BUTTON_POSITIVE).isEnabled());
		// a typed character that FileManager replaces can make the name a saved one
		FileManager.save(context, 0, "Taken-", new Pattern("Taken-").toString());
		EditText name = (EditText) dialog.getDialog().findViewById(R.id.editText);
		name.setText("Taken:");
		// "Taken:" becomes "Taken-", which matches the file saved just above, so the dialog treats
		// it as taken.
		assertEquals("Taken-", name.getText().toString());
		assertEquals(View.VISIBLE, overwrite.getVisibility());
		assertFalse(button(activity, "edit_name_dialog", AlertDialog.BUTTON_POSITIVE).isEnabled());
		name.setText("NewPattern #1");
		overwrite.setChecked(true);
		// Ticking overwrite is what enables OK for a saved name.
		assertTrue(button(activity, "edit_name_dialog", AlertDialog.BUTTON_POSITIVE).isEnabled());
		confirm(activity, "edit_name_dialog");
		// The overwrite replaced the earlier file: repetitions are now 3.
		assertEquals(3, Pattern.fromString(FileManager.getSaved(context, 0, "NewPattern #1")).getRepetitions());
	}

	@Test
	public void playOpensThePatternPlayerWithThePattern() {
		PatternEditActivity activity = open(new Pattern("P"));
		click(activity, R.id.bpm_plus, 1);
		clickMenu(activity, R.id.play);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(PatternPlayActivity.class.getName(), intent.getComponent().getClassName());
		// The player gets the edited pattern, 120 plus one step, in the same "item" extra, without
		// a save.
		assertEquals(121, Pattern.fromString(intent.getStringExtra("item")).getBPM());
	}

	@Test
	public void backWithChangesAsksBeforeDiscardingThem() {
		PatternEditActivity activity = open(new Pattern("P"));
		// With no changes, back finishes at once.
		activity.onBackPressed();
		assertTrue(activity.isFinishing());

		activity = open(new Pattern("P"));
		click(activity, R.id.bpm_plus, 1);
		activity.onBackPressed();
		idle();
		// After a change, back opens the discard dialog instead of finishing.
		assertFalse(activity.isFinishing());
		confirm(activity, "discard_changes_dialog");
		assertTrue(activity.isFinishing());
		// Confirming discards: the activity finishes and nothing is saved.
		assertNull(FileManager.getSavedNames(context, 0));
	}
}
