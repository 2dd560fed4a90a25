/*
 * Drives PatternPlayActivity with a pattern, and optionally a song, passed as text extras. It
 * reaches the PlayerService behind the activity's bound service to report sample loads and read
 * the player. Tapping the director starts and stops play. A play asked for while samples load
 * starts once loadSamples reports them, and the progress spinner and the keep-screen-on flag
 * follow. Time is advanced on the main looper to step through beats; the tests also cover full
 * screen, infinite patterns and a recreated activity.
 */
package play;

import static main.Screens.idle;
import static main.Screens.song;
import static main.Screens.text;
import static main.Screens.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.SoundPool;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import com.misopeth.progressivemetronome.R;

import java.time.Duration;

import metronome.Pattern;
import metronome.PlayerTest;
import metronome.Samples;
import metronome.Song;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PatternPlayTest {


	static PlayerService service(PlayActivity<?> activity) {
		// this$0 is the field through which a Java inner-class instance refers to its enclosing
		// instance, here the PlayerServiceHandler that holds the service.
		PlayerServiceHandler handler = ReflectionHelpers.getField(activity.mService.getBinder(), "this$0");
		return handler.mService;
	}

	/** Plays the device's part: each sample of the playlist finishes loading. */
	static void loadSamples(PlayActivity<?> activity) {
		// Uses PlayerTest's loader on the service's player, reporting the samples of the
		// activity's playlist.
		PlayerTest.load(service(activity).getPlayer(), activity.getPlaylist());
		// Idling lets the activity react to the finished load, hiding the spinner and starting any
		// play asked for earlier.
		idle();
	}

	static boolean played(PlayActivity<?> activity, int sample) {
		// Only the playlist's first song is consulted; its index pair for the given sound line
		// picks the resource in Samples.samplesIds.
		Song song = activity.getPlaylist().get(0);
		SoundPool pool = ReflectionHelpers.getField(service(activity).getPlayer(), "soundPool");
		return shadowOf(pool).wasResourcePlayed(Samples.samplesIds[song.getSampleIndex(sample, 0)][song.getSampleIndex(sample, 1)]);
	}

	static View progress(PlayActivity<?> activity) {
		// The spinner is the platform's view named progress_circular, looked up in the window's
		// decor view rather than in the activity's content.
		return activity.getWindow().getDecorView().findViewById(
				activity.getResources().getIdentifier("progress_circular", "id", "android"));
	}

	static PatternPlayActivity open(Pattern pattern) {
		// The pattern travels as its text form in the item extra.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PatternPlayActivity.class)
				.putExtra("item", pattern.toString());
		PatternPlayActivity activity = Robolectric.buildActivity(PatternPlayActivity.class, intent).setup().get();
		idle();
		return activity;
	}

	static void advance(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	@Test
	public void tapTheDirectorToPlayAndStop() {
		// At 120 BPM a quarter lasts 500 ms, so a 3/4 bar takes 1500 ms and both repetitions 3000
		// ms.
		PatternPlayActivity activity = open(new Pattern("Beat", 2, 120, 3, 4));
		assertEquals("Pattern: Beat", title(activity));
		assertEquals("120", text(activity, R.id.bpm_current));
		assertEquals("3 / 4", text(activity, R.id.time_sig_current));
		// The repetitions field shows the current repetition over the total.
		assertEquals("1 / 2", text(activity, R.id.repetitions_current));
		assertEquals(View.VISIBLE, progress(activity).getVisibility());

		// play asked for while loading starts once loading ends
		activity.findViewById(R.id.director).performClick();
		idle();
		// The tap is kept, but nothing plays while the samples are still loading.
		assertFalse(service(activity).getPlayer().isPlaying());
		loadSamples(activity);
		assertEquals(View.GONE, progress(activity).getVisibility());
		assertTrue(service(activity).getPlayer().isPlaying());
		assertTrue(played(activity, 0));
		assertEquals("1", text(activity, R.id.director_beat));
		// The background is compared with the activity's own dirRed drawable by reference.
		assertEquals(activity.dirRed, activity.findViewById(R.id.director_repetition).getBackground());
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

		// One quarter, 500 ms, moves the director to beat 2.
		advance(500);
		assertEquals("2", text(activity, R.id.director_beat));
		assertEquals(activity.dirGreen, activity.findViewById(R.id.director_beat).getBackground());
		// 1000 ms more completes the 1500 ms bar, so beat 1 of repetition 2 follows.
		advance(1000);
		assertEquals("1", text(activity, R.id.director_beat));
		assertEquals("2", text(activity, R.id.director_repetition));
		assertEquals("2 / 2", text(activity, R.id.repetitions_current));

		// A second tap stops play; the repetition display returns to 1 / 2 and the keep-screen-on
		// flag is cleared.
		activity.findViewById(R.id.director).performClick();
		idle();
		assertFalse(service(activity).getPlayer().isPlaying());
		assertEquals("1 / 2", text(activity, R.id.repetitions_current));
		assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Test
	public void fullScreenHidesAllButTheDirectorAndAnInfinitePatternHidesItsRepetitions() {
		// Zero repetitions make the pattern infinite, so its repetitions row is hidden.
		PatternPlayActivity activity = open(new Pattern("Forever", 0, 100, 4, 4));
		assertEquals(View.GONE, activity.findViewById(R.id.repetitions).getVisibility());
		// The fullscreen button toggles: the first tap hides everything but the director along
		// with the action bar, and the second shows them again.
		activity.findViewById(R.id.fullscreen).performClick();
		idle();
		assertEquals(View.GONE, activity.findViewById(R.id.all_but_director).getVisibility());
		assertFalse(activity.getActionBar().isShowing());
		activity.findViewById(R.id.fullscreen).performClick();
		idle();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.all_but_director).getVisibility());
		assertTrue(activity.getActionBar().isShowing());
	}

	@Test
	public void aRecreatedScreenKeepsFullScreenAndTheSongsSettings() {
		Song song = song("S", new Pattern("Forever", 0, 100, 4, 4));
		song.setMute(true);
		song.setRate(2);
		// With a song extra as well, the player is expected to play that song with its mute and
		// rate, holding only this one pattern.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PatternPlayActivity.class)
				.putExtra("item", song.get(0).toString()).putExtra("song", song.toString());
		ActivityController<PatternPlayActivity> controller = Robolectric.buildActivity(PatternPlayActivity.class, intent).setup();
		idle();
		controller.get().findViewById(R.id.fullscreen).performClick();
		// recreate destroys and rebuilds the activity, so full screen has to come back through the
		// saved state.
		controller.recreate();
		idle();
		assertEquals(View.GONE, controller.get().findViewById(R.id.all_but_director).getVisibility());
		Song played = service(controller.get()).getPlayer().getCurrentSong();
		assertTrue(played.isMute());
		assertEquals(2, played.getRate(), 0);
		assertEquals(1, played.size());
	}
}
