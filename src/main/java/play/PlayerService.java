package play;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.KeyEvent;

import metronome.Player;
import metronome.Playlist;

/**
 * Service for playing the songs in background.
 */
public class PlayerService extends Service implements AudioManager.OnAudioFocusChangeListener,
                                                      Player.PlayerListener {

  /** Manager for the audio */
  AudioManager mAM ;

  /** Class for receiving intents regarding the audio */
  PlayerServiceReceiver mReceiver ;

  /** Player of the service */
  protected Player mPlayer ;

  /** Messenger to communicate with the activity. */
  protected Messenger mActivity ;

  /** Whether the activity is changing configuration or not */
  private boolean isChangingConfig ;

  /**
   * {@inheritDoc}
   */
  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
      // Keep the service alive
      return Service.START_STICKY ;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public IBinder onBind(Intent intent) {
      // Every bind gets a new handler bound to this service. Its messages run on the thread that
      // called onBind.
      return new Messenger(new PlayerServiceHandler(this)).getBinder() ;
  }

  /**
   * Sends data to the activity.
   *
   * @param what
   *          message kind.
   * @param data
   *          optional data.
   *
   * @return Whether the message was successfully sent or not.
   */
  public boolean sendMessage(int what,Bundle data){
      boolean success = false ;

      // When no activity is attached, for example between unbind 98 and the next bind 99, player
      // events are dropped and false is returned.
      if(mActivity!=null){
          Message msg = Message.obtain(null, what);

          if(data!=null){
              msg.setData(data);
          }

          try {
              mActivity.send(msg);
              success = true ;
          } catch (RemoteException e) {
              e.printStackTrace();
          }
      }

      return success ;
  }

  /**
   * Returns whether the activity is changing configuration.
   *
   * @return Whether the activity is changing configuration.
   */
  public boolean isChangingConfig() {
      return isChangingConfig;
  }

  /**
   * Sets whether the activity is changing configuration.
   *
   * @param isChangingConfig
   *            whether the activity is changing configuration.
   */
  public void setChangingConfig(boolean isChangingConfig) {
      this.isChangingConfig = isChangingConfig;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void onCreate() {
    mAM = (AudioManager) getSystemService(Context.AUDIO_SERVICE) ;
    mReceiver = new PlayerServiceReceiver();

    // Registers the receiver
    // The BroadcastReceiver will receive intents when audio needs to stop
    // And when media buttons are pressed
    IntentFilter filter = new IntentFilter();
    // The receiver and the audio focus request are set up once per service instance and released
    // in onDestroy.
    filter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
    filter.addAction(Intent.ACTION_MEDIA_BUTTON);
    registerReceiver(mReceiver, filter);

    // Registers the listener: the player pauses when the audio focus is lost
    mAM.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

    // Set the priority of the thread to be very good.
    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);

  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void onDestroy() {
    // Important to call when using startForeground and stopForeground.
    stopForeground(true) ;

    // Unregisters the BroadcastReceiver
    unregisterReceiver(mReceiver);
    // The audio focus request made in onCreate is released here.
    mAM.abandonAudioFocus(this);

    // Stops and releases the player
    if(mPlayer!=null){
      mPlayer.release();
    }
    // The player is cleared so that the receiver and focus callbacks, which check for null, do
    // nothing after destruction.
    mPlayer = null ;
  }

  /**
   * Sets the messenger used to communicate with the activity.
   *
   * @param activity
   *          messenger used to communicate with the activity.
   */
  public void setActivityMessenger(Messenger activity) {
      mActivity = activity ;
  }

  /**
   * Sets the current player.
   *
   * @param player
   *            the current player.
   */
  public void setPlayer(Player player) {
      mPlayer = player ;
      // From here on the player's events are forwarded to the activity as messages 100 to 106.
      mPlayer.setPlayerListener(this);
  }

  /**
   * Returns the current player.
   * @return player
   *          the current player.
   */
  public Player getPlayer() {
      return mPlayer ;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void onPlaylistChanged(Playlist playlist) {
      sendMessage(100,null) ;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void onSongChanged(int currentSong) {
      Bundle data = new Bundle() ;
      data.putInt("current_song", currentSong) ;
      sendMessage(101,data) ;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void onPatternChanged(int totalPatterns, int currentPattern, boolean thereIsNext,
          int nextBpm, String nextTimeSignature) {
      Bundle data = new Bundle() ;
      data.putInt("total_patterns", totalPatterns) ;
      data.putInt("current_pattern", currentPattern) ;
      data.putBoolean("there_is_next", thereIsNext);
      data.putInt("next_bpm", nextBpm);
      data.putString("next_time_sig",nextTimeSignature);
      sendMessage(102,data) ;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void onRepetitionChanged(int totalRepetitions, int currentRepetition) {
      Bundle data = new Bundle() ;
      data.putInt("total_repetitions", totalRepetitions);
      data.putInt("current_repetition", currentRepetition) ;
      sendMessage(103,data) ;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void onABeatChanged(int totalBeats, int currentBeat) {
      Bundle data = new Bundle() ;
      data.putInt("total_beats", totalBeats);
      data.putInt("current_beat", currentBeat) ;
      sendMessage(104,data) ;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void onTimeChanged(long timeTotal, long timeCurrent, long songTimeTotal, long songTimeCurrent) {
      Bundle data = new Bundle() ;
      data.putLong("time_total", timeTotal);
      data.putLong("time_current", timeCurrent) ;
      data.putLong("song_time_total", songTimeTotal) ;
      data.putLong("song_time_current", songTimeCurrent) ;
      sendMessage(105,data) ;
  }

  /**
   * {@inheritDoc}
   * Samples of the playlist have been loaded.
   */
  @Override
  public void onSamplesLoadCompleted() {
        // Message 106 hides the activity's loading spinner. A play request made while samples were
        // loading is then reported with 1, so that keep-screen-on takes effect.
        sendMessage(106, null) ;
        // Play asked for while loading has just started
        if(mPlayer.isPlaying()){
            sendMessage(1, null) ;
        }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void onAudioFocusChange(int focus) {
      // Only full or transient focus loss pauses the player. Losses that allow ducking are
      // ignored, and regaining focus does not resume playback.
      if (mPlayer != null && (focus == AudioManager.AUDIOFOCUS_LOSS || focus == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT))
          mPlayer.pause();
  }

  /**
   * <p>
   * Handles media buttons and becoming noisy.
   * </p>
   */
  class PlayerServiceReceiver extends BroadcastReceiver {

      @Override
      public void onReceive(Context context, Intent intent) {

          final String action = intent.getAction() ;
          // The player is null until the playlist message 0 arrives and after onDestroy, so
          // broadcasts in those windows are ignored.
          if (mPlayer == null) return ;

          // Pause the player when becoming noisy
          if (action.equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
              mPlayer.pause();
          }

          // Handle the media button intent
          else if (action.equals(Intent.ACTION_MEDIA_BUTTON)) {

              KeyEvent event = (KeyEvent) intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
              // Only key-down is handled, so that one button press is not acted on twice (once for
              // down and once for up).
              if (event.getAction() == KeyEvent.ACTION_DOWN) switch (event.getKeyCode()) {
                  case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                      mPlayer.playPause();
                      break;
                  case KeyEvent.KEYCODE_MEDIA_PLAY:
                      mPlayer.play();
                      break;
                  case KeyEvent.KEYCODE_MEDIA_PAUSE:
                      mPlayer.pause();
                      break;
                  case KeyEvent.KEYCODE_MEDIA_STOP:
                      mPlayer.stop();
                      break;
              }
          }
      }
  }

}
