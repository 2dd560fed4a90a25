/*
 * Checks the song parameters dialog and the sample picker it launches for a result. The test
 * changes rate, mute, name and sample 2 in the dialog. It then drives SamplePickerActivity itself
 * and passes the picker's result intent back to the song editor by hand. Confirming the dialog
 * must move all those values into the song.
 */
package edit;

import static edit.PatternEditTest.confirm;
import static edit.PatternEditTest.dialog;
import static main.Screens.clickMenu;
import static main.Screens.idle;
import static main.Screens.song;
import static main.Screens.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.misopeth.progressivemetronome.R;

import metronome.Pattern;
import metronome.Samples;
import metronome.Song;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SongParamsTest {

	@Test
	public void songParametersAndASamplePickedFromTheKits() {
		Song song = song("S", new Pattern("A"));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SongEditActivity.class).putExtra("item", song.toString());
		SongEditActivity activity = Robolectric.buildActivity(SongEditActivity.class, intent).setup().get();
		// At the song level the bar tap opens the parameters dialog.
		activity.getActionBar().getCustomView().findViewById(R.id.bar).performClick();
		idle();
		Dialog params = dialog(activity, "song_params_dialog").getDialog();
		SeekBar rate = (SeekBar) params.findViewById(R.id.rate_seekbar);
		// Progress 3 shows a rate of x1.0 and progress 0 shows x0.25.
		assertEquals(3, rate.getProgress());
		assertEquals("Rate: x1.0", ((TextView) params.findViewById(R.id.rate)).getText().toString());
		rate.setProgress(0);
		assertEquals("Rate: x0.25", ((TextView) params.findViewById(R.id.rate)).getText().toString());
		((Switch) params.findViewById(R.id.mute)).setChecked(true);
		((TextView) params.findViewById(R.id.name)).setText("Renamed");
		TextView sample2 = (TextView) params.findViewById(R.id.sample_2);
		assertEquals("Sample 2: Click medium", sample2.getText().toString());

		sample2.performClick();
		// The sample label starts the picker for a result; the test takes that intent and builds
		// the picker from it.
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		SamplePickerActivity picker = Robolectric.buildActivity(SamplePickerActivity.class, pick).setup().get();
		assertEquals(8, picker.getExpandableListAdapter().getGroupCount());
		assertEquals(29, picker.getExpandableListAdapter().getChildrenCount(2));
		// The picker opens on the first group, and its subtitle names the current sample with its
		// group.
		assertTrue(picker.getExpandableListView().isGroupExpanded(0));
		assertEquals("Metronome: Click medium", picker.getActionBar().getSubtitle());

		// Choosing child 23 of group 2 makes it the picked sample, shown in the subtitle.
		picker.onChildClick(picker.getExpandableListView(), null, 2, 23, 0);
		assertEquals("Rock: Crash 01", picker.getActionBar().getSubtitle());
		// The picker's sound pool plays the chosen sample once Robolectric's shadow reports it
		// loaded.
		shadowOf(picker.sp).notifyResourceLoaded(Samples.samplesIds[2][23], true);
		assertTrue(shadowOf(picker.sp).wasResourcePlayed(Samples.samplesIds[2][23]));
		clickMenu(picker, R.id.done);
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());

		// Delivers the picker's result to the song editor, which updates the open dialog's label.
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		assertEquals("Sample 2: Crash 01", sample2.getText().toString());
		confirm(activity, "song_params_dialog");
		Song changed = activity.songFrag.getItem();
		assertEquals("Song: *Renamed", title(activity));
		assertEquals(0.25, changed.getRate(), 0);
		assertTrue(changed.isMute());
		// The second sample, index 1, now holds group 2, child 23; the third, index 2, keeps group
		// 0, child 2.
		assertEquals(2, changed.getSampleIndex(1, 0));
		assertEquals(23, changed.getSampleIndex(1, 1));
		assertEquals(0, changed.getSampleIndex(2, 0));
		assertEquals(2, changed.getSampleIndex(2, 1));
	}
}
