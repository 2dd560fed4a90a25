/*
 * Exercises the song editor: a grid of pattern cells, with the pattern editor opened in place
 * above it, and the cell overflow and contextual multi-select actions for copying, pasting,
 * deleting, extracting and editing. The helpers build a cell view through the grid's adapter, read
 * its text fields, and get the list's action mode with reflection so its actions can be driven
 * directly. The playlist test reuses cell, field, names and subtitle.
 */
package edit;

import static edit.PatternEditTest.confirm;
import static edit.PatternEditTest.dialog;
import static main.Screens.clickMenu;
import static main.Screens.idle;
import static main.Screens.menu;
import static main.Screens.song;
import static main.Screens.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.ActionMode;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.misopeth.progressivemetronome.R;

import metronome.Pattern;
import metronome.Song;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import play.PatternPlayActivity;
import play.SongPlayActivity;
import utils.FileManager;

@RunWith(RobolectricTestRunner.class)
public class SongEditTest {

	Context context = RuntimeEnvironment.getApplication();

	<A extends ListedEditActivity<?, ?>> A open(Class<A> type, Object item) {
		Intent intent = new Intent(context, type);
		if (item != null)
			intent.putExtra("item", item.toString());
		A activity = Robolectric.buildActivity(type, intent).setup().get();
		idle();
		return activity;
	}

	static GridView grid(ListedEditActivity<?, ?> activity) {
		return (GridView) activity.findViewById(R.id.grid);
	}

	/** The grid's cell at position, as the grid lays it out. */
	static View cell(ListedEditActivity<?, ?> activity, int position) {
		// Passing no view to reuse makes the adapter build a fresh cell, which this helper
		// returns.
		GridView grid = grid(activity);
		return grid.getAdapter().getView(position, null, grid);
	}

	static String field(View cell, int id) {
		return ((TextView) cell.findViewById(id)).getText().toString();
	}

	static String subtitle(ListedEditActivity<?, ?> activity) {
		// Reads the activity's subtitle view, which names the parent items of the one being
		// edited.
		return activity.subtitle.getText().toString();
	}

	/**
	 * A long press on a cell's sum view starts multi-select or adds to it. The grid keeps the
	 * resulting ActionMode in a private field of AbsListView, read here by reflection; it is null
	 * if no press started a mode.
	 */
	static ActionMode longPress(ListedEditActivity<?, ?> activity, int... positions) {
		for (int position : positions)
			cell(activity, position).findViewById(R.id.sum).performLongClick();
		return ReflectionHelpers.getField(grid(activity), "mChoiceActionMode");
	}

	static void clickAction(ListedEditFragment<?, ?> fragment, ActionMode mode, int itemId) {
		// Calls the fragment's action callback with the mode's own menu item, as a tap on that
		// action would.
		fragment.onActionItemClicked(mode, mode.getMenu().findItem(itemId));
		idle();
	}

	@Test
	public void gridShowsThePatternsOrTheEmptyText() {
		SongEditActivity activity = open(SongEditActivity.class, null);
		// A new song is named "NewSong #1".
		assertEquals("Song: NewSong #1", title(activity));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.empty).getVisibility());
		assertEquals("This song has no patterns: add one", ((TextView) activity.findViewById(R.id.empty)).getText());
		// An empty song cannot be saved, so save is hidden.
		assertFalse(menu(activity).findItem(R.id.save).isVisible());

		// The last argument, 3, picks the subdivision that the cell shows as "16" for a 6/8
		// pattern.
		activity = open(SongEditActivity.class, song("S", new Pattern("A"), new Pattern("B", 3, 90, 6, 8, 3)));
		assertEquals(View.GONE, activity.findViewById(R.id.empty).getVisibility());
		View cell = cell(activity, 1);
		// Positions are shown counting from 1.
		assertEquals("2", field(cell, R.id.position_indicator));
		assertEquals("B", field(cell, R.id.name));
		assertEquals("3", field(cell, R.id.repetitions));
		assertEquals("90", field(cell, R.id.bpm));
		assertEquals("6 / 8", field(cell, R.id.time_signature));
		assertEquals("16", field(cell, R.id.beats_subdivision));
	}

	@Test
	public void addEditAPatternInPlaceThenDonePutsItIntoTheSong() {
		SongEditActivity activity = open(SongEditActivity.class, song("S", new Pattern("A", 2, 140, 3, 4)));
		// add opens a pattern editor for a new pattern over the grid, with the song named in the
		// subtitle.
		clickMenu(activity, R.id.add);
		assertEquals("Pattern: Unnamed", title(activity));
		assertEquals("from \"S\"", subtitle(activity));
		Pattern edited = activity.patternFrag.getItem();
		// The new pattern copies the BPM of the pattern before it.
		assertEquals(140, edited.getBPM()); // a copy of the one before
		// With no saved patterns, load saved is hidden.
		assertFalse(menu(activity).findItem(R.id.load_saved).isVisible());
		activity.findViewById(R.id.bpm_plus).performClick();
		clickMenu(activity, R.id.done);
		assertEquals("Song: *S", title(activity));
		Song song = activity.songFrag.getItem();
		assertEquals(2, song.size());
		// done appends the new pattern after A, with the step added: 140 + 1 = 141.
		assertEquals(141, song.get(1).getBPM());

		// Clicking a cell edits that pattern in place rather than adding one.
		cell(activity, 0).findViewById(R.id.sum).performClick();
		idle();
		assertEquals("Pattern: A", title(activity));
		activity.findViewById(R.id.rep_plus).performClick();
		assertEquals("Pattern: *A", title(activity));
		clickMenu(activity, R.id.done);
		// A's repetitions went from 2 to 3, and the song still holds two patterns.
		assertEquals(3, activity.songFrag.getItem().get(0).getRepetitions());
		assertEquals(2, activity.songFrag.getItem().size());
	}

	@Test
	public void loadSavedIsOfferedWithSavedPatternsAndLoadsOneIntoTheEditedPattern() {
		// Saves a pattern under kind 0 so load saved has an entry.
		FileManager.save(context, 0, "Saved", new Pattern("Saved", 7, 77, 7, 8).toString());
		SongEditActivity activity = open(SongEditActivity.class, song("S"));
		clickMenu(activity, R.id.add);
		assertTrue(menu(activity).findItem(R.id.load_saved).isVisible());
		clickMenu(activity, R.id.load_saved);
		// Loading entry 0 of the saved list replaces the pattern being edited, name included.
		activity.onClick(dialog(activity, "load_saved_dialog").getDialog(), 0);
		assertEquals("Pattern: Saved", title(activity));
		assertEquals(77, activity.patternFrag.getItem().getBPM());
	}

	@Test
	public void overflowCopyThenPasteOrDropTheCopyDeleteAndExtract() {
		SongEditActivity activity = open(SongEditActivity.class, song("S", new Pattern("A"), new Pattern("B")));
		SongEditFragment fragment = activity.songFrag;
		// Copying from the overflow holds the pattern for pasting and shows paste.
		fragment.onOverflowMenuItemClick(R.id.copy, 0);
		idle();
		assertTrue(menu(activity).findItem(R.id.paste).isVisible());
		// add before on cell 1 inserts the held copy in front of that cell.
		cell(activity, 1).findViewById(R.id.add_before).performClick();
		idle();
		assertEquals("[A, A, B]", names(fragment.getItem()));
		// Once the copy is used, paste leaves the menu entirely.
		assertNull(menu(activity).findItem(R.id.paste));

		fragment.onOverflowMenuItemClick(R.id.copy, 2);
		// Paste in the menu appends the copy at the end.
		clickMenu(activity, R.id.paste);
		assertEquals("[A, A, B, B]", names(fragment.getItem()));
		fragment.onOverflowMenuItemClick(R.id.copy, 2);
		// dont_paste drops the held copy without changing the song, and add comes back.
		clickMenu(activity, R.id.dont_paste);
		assertEquals(4, fragment.getItem().size());
		assertTrue(menu(activity).findItem(R.id.add).isVisible());

		fragment.onOverflowMenuItemClick(R.id.delete, 0);
		idle();
		assertEquals("[A, B, B]", names(fragment.getItem()));
		// Extract starts a separate pattern editor holding a copy of the pattern at position 1.
		fragment.onOverflowMenuItemClick(R.id.extract, 1);
		Intent extracted = shadowOf(activity).getNextStartedActivity();
		assertEquals(PatternEditActivity.class.getName(), extracted.getComponent().getClassName());
		assertEquals("B", Pattern.fromString(extracted.getStringExtra("item")).getName());
	}

	@Test
	public void contextualModeSelectsAllDeletesCopiesAndEditsOne() {
		SongEditActivity activity = open(SongEditActivity.class,
				song("S", new Pattern("A"), new Pattern("B"), new Pattern("C")));
		SongEditFragment fragment = activity.songFrag;
		ActionMode mode = longPress(activity, 0);
		assertEquals("1 selected", mode.getTitle().toString());
		// In multi-select the cells' overflow buttons are hidden.
		assertEquals(View.INVISIBLE, cell(activity, 0).findViewById(R.id.overflow).getVisibility());
		clickAction(fragment, mode, R.id.all);
		assertEquals("3 selected", mode.getTitle().toString());
		// A click while the mode is on toggles that cell, so B is deselected and A and C remain.
		cell(activity, 1).findViewById(R.id.sum).performClick();
		assertEquals("2 selected", mode.getTitle().toString());
		clickAction(fragment, mode, R.id.copy);
		clickMenu(activity, R.id.paste);
		// The copied A and C are appended in list order.
		assertEquals("[A, B, C, A, C]", names(fragment.getItem()));

		mode = longPress(activity, 3, 4);
		// Both pasted patterns are selected, at positions 3 and 4, and deleted together.
		clickAction(fragment, mode, R.id.delete);
		assertEquals("[A, B, C]", names(fragment.getItem()));

		mode = longPress(activity, 1);
		// edit acts on the single selected pattern and opens it in place.
		clickAction(fragment, mode, R.id.edit);
		assertEquals("Pattern: B", title(activity));
		activity.findViewById(R.id.bpm_plus).performClick();
		clickMenu(activity, R.id.done);
		assertEquals("[A, B, C]", names(activity.songFrag.getItem()));
		// B kept its place and went from 120 to 121 BPM.
		assertEquals(121, activity.songFrag.getItem().get(1).getBPM());
	}

	@Test
	public void anInfinitePatternMayOnlyBeTheSongsSinglePattern() {
		Pattern infinite = new Pattern("Forever", 0, 100, 4, 4);
		SongEditActivity activity = open(SongEditActivity.class, song("S", infinite));
		// A song whose only pattern is infinite cannot take more: add is hidden and so is the
		// cell's add before.
		assertFalse(menu(activity).findItem(R.id.add).isVisible());
		assertEquals(View.INVISIBLE, cell(activity, 0).findViewById(R.id.add_before).getVisibility());
		cell(activity, 0).findViewById(R.id.sum).performClick();
		idle();
		// As the only pattern, it may still switch infinite off and on.
		assertTrue(activity.findViewById(R.id.rep_infinite).isEnabled());

		activity = open(SongEditActivity.class, song("S", new Pattern("A")));
		clickMenu(activity, R.id.add);
		// With another pattern present, the new pattern cannot be made infinite.
		assertFalse(activity.findViewById(R.id.rep_infinite).isEnabled());
		activity.patternFrag.getItem().setRepetitions(0);
		clickMenu(activity, R.id.done);
		// Even when set to infinite directly, the new pattern is not added: the song still holds
		// only A.
		assertEquals("[A]", names(activity.songFrag.getItem()));

		activity.songFrag.toPaste = new java.util.ArrayList<Pattern>(java.util.Arrays.asList(infinite));
		// Pasting an infinite pattern into a song that has one is refused.
		assertFalse(activity.songFrag.canPaste());
	}

	@Test
	public void saveAndPlayTheSongOrItsInfinitePatternAndAskBeforeDiscarding() {
		SongEditActivity activity = open(SongEditActivity.class, song("S", new Pattern("A")));
		clickMenu(activity, R.id.save);
		// The song is saved under kind 1 with its one pattern.
		assertEquals(1, Song.fromString(FileManager.getSaved(context, 1, "S")).size());
		clickMenu(activity, R.id.play);
		Intent play = shadowOf(activity).getNextStartedActivity();
		assertEquals(SongPlayActivity.class.getName(), play.getComponent().getClassName());

		// A song made of one infinite pattern without a name.
		activity = open(SongEditActivity.class, song("S", new Pattern(null, 0, 100, 4, 4)));
		clickMenu(activity, R.id.play);
		play = shadowOf(activity).getNextStartedActivity();
		assertEquals(PatternPlayActivity.class.getName(), play.getComponent().getClassName());
		// Such a song plays in the pattern player; the unnamed pattern is named "Infinite Pattern"
		// and the song goes along in the "song" extra.
		assertEquals("Infinite Pattern", Pattern.fromString(play.getStringExtra("item")).getName());
		assertEquals("S", Song.fromString(play.getStringExtra("song")).getName());

		activity.songFrag.onOverflowMenuItemClick(R.id.copy, 0);
		// Copying and then dropping the copy changes nothing, so back finishes.
		activity.songFrag.deleteCopy();
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
		activity = open(SongEditActivity.class, song("S", new Pattern("A")));
		activity.songFrag.onOverflowMenuItemClick(R.id.copy, 0);
		// Pasting the copy changes the song, so back must ask.
		cell(activity, 0).findViewById(R.id.add_before).performClick();
		activity.onBackPressed();
		idle();
		assertFalse(activity.isFinishing());
		confirm(activity, "discard_changes_dialog");
		assertTrue(activity.isFinishing());
	}

	/**
	 * Collects the items' names in list order and returns the list's toString(), as in "[A, B]"; a
	 * null name shows as "null".
	 */
	static String names(java.util.List<? extends metronome.Reproducible> items) {
		java.util.ArrayList<String> names = new java.util.ArrayList<String>();
		for (metronome.Reproducible item : items)
			names.add(item.getName());
		return names.toString();
	}
}
