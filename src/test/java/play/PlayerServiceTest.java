/*
 * Drives the playback service through a pattern screen under Robolectric and checks four things:
 * media-button presses, a becoming-noisy broadcast and a transient audio-focus loss each start or
 * stop the shared Player, and the service stops itself once the screen is destroyed but not after
 * handler messages. The activity is built and its samples loaded before the service and its Player
 * are fetched, so every later step acts on that one Player.
 */
package play;

import static main.Screens.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static play.PatternPlayTest.loadSamples;
import static play.PatternPlayTest.service;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Message;
import android.view.KeyEvent;

import metronome.Pattern;
import metronome.Player;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PlayerServiceTest {

	Context context = RuntimeEnvironment.getApplication();

	/** One press, as the system delivers it: a key-down, then a key-up. */
	void mediaButton(int keyCode) {
		// Each action gets its own ACTION_MEDIA_BUTTON broadcast carrying the KeyEvent, and idle
		// runs once after both, so the whole press is handled before the caller asserts.
		for (int action : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP })
			context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
					.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, keyCode)));
		idle();
	}

	@Test
	public void mediaButtonsNoisyAudioAndLostFocusControlThePlayer() {
		Intent intent = new Intent(context, PatternPlayActivity.class).putExtra("item", new Pattern("P").toString());
		ActivityController<PatternPlayActivity> controller = Robolectric.buildActivity(PatternPlayActivity.class, intent).setup();
		idle();
		loadSamples(controller.get());
		PlayerService service = service(controller.get());
		Player player = service.getPlayer();
		mediaButton(KeyEvent.KEYCODE_MEDIA_PLAY);
		assertTrue(player.isPlaying());
		mediaButton(KeyEvent.KEYCODE_MEDIA_PAUSE);
		assertFalse(player.isPlaying());
		// PLAY_PAUSE toggles, and it is sent while paused, so it must start playback.
		mediaButton(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
		assertTrue(player.isPlaying());
		mediaButton(KeyEvent.KEYCODE_MEDIA_STOP);
		assertFalse(player.isPlaying());

		player.play();
		context.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
		idle();
		assertFalse(player.isPlaying());

		player.play();
		AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// The focus listener is called directly on the last recorded request, so no idle is needed
		// before asserting.
		shadowOf(audio).getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
		assertFalse(player.isPlaying());

		// a configuration change keeps the service; leaving the screen stops it
		PlayerServiceHandler handler = new PlayerServiceHandler(service);
		// Codes -1 and 98 must not make the service stop itself. Code 99, carrying the activity's
		// messenger as replyTo, must leave isChangingConfig false.
		handler.handleMessage(Message.obtain(null, -1));
		handler.handleMessage(Message.obtain(null, 98));
		assertFalse(shadowOf(service).isStoppedBySelf());
		Message rebind = Message.obtain(null, 99);
		rebind.replyTo = controller.get().mMessenger;
		handler.handleMessage(rebind);
		assertFalse(service.isChangingConfig());
		controller.pause().stop().destroy();
		idle();
		assertTrue(shadowOf(service).isStoppedBySelf());
	}
}
