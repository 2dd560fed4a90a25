package play;

import android.app.ActionBar;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.misopeth.progressivemetronome.R;

import metronome.Playlist;
import metronome.Reproducible;

/**
 * Abstract Activity for implementing an interface for the player.
 *
 *
 * @param <T>
 *            either a {@link Pattern}, or a {@link Song}, the types of
 *            reproducible item that can be controlled by the player.
 */
public abstract class PlayActivity<T extends Reproducible> extends FragmentActivity implements ServiceConnection,View.OnClickListener  {

  /**
   * Set by the subclass in loadArgs. Its toString output is saved under "item" and must be
   * readable again by that subclass's fromString.
   */
  protected T mItem ;

  /** Whether fullscreen mode is activated. */
  protected boolean fullscreen ;

  /** View used to show director (left) on top. */
  protected TextView dirBeat ;
  /** View used to show director (right) on bottom. */
  protected TextView dirRepetition ;

  /** Value of transparent for the views. */
  protected int dirTransparent;
  /** Drawable for green. */
  protected Drawable dirGreen;
  /** Drawable for red. */
  protected Drawable dirRed;

  /** Messenger to communicate with the service. */
  protected Messenger mService = null ;
  /** Messenger to receive replies from the service. */
  protected final Messenger mMessenger = new Messenger(new PlayActivityHandler(this));


  /**
   * Save the instance data (item and fullscreen mode)
   */
  @Override
  public void onSaveInstanceState(Bundle savedInstanceState) {
	    super.onSaveInstanceState(savedInstanceState);
	    // The key matches the launching extras, so loadArgs reads the saved state the same way it
	    // reads the intent.
	    savedInstanceState.putString("item",mItem.toString()) ;
	    savedInstanceState.putBoolean("fullscreen", fullscreen) ;
  }
  /**
   * Loads the arguments passed to the activity, either from the current intent or the
   * previous saved instance. Used by subclasses to load their arguments during onCreate().<br />
   *
   * Here, we set whether the activity is in fullscreen mode or not.
   */
  protected void loadArgs(Bundle arguments){
    // When the key is absent, fullscreen keeps its current value, which defaults to false.
    if(arguments.containsKey("fullscreen"))
        fullscreen = arguments.getBoolean("fullscreen") ;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Volume keys control the music stream
    setVolumeControlStream(AudioManager.STREAM_MUSIC);

    // To use the Indeterminate circle
    requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

    // The custom view is set here so that subclasses can find their title inside it once this
    // method returns.
    ActionBar actionbar = getActionBar();
    actionbar.setCustomView(R.layout.actionbar_progress);

    actionbar.setDisplayShowTitleEnabled(false);
    actionbar.setDisplayShowCustomEnabled(true) ;

    // Check whether we're recreating a previously destroyed instance
    if (savedInstanceState == null) {
        // Populate the activity with the given arguments, if any
        loadArgs(getIntent().getExtras());
    }else{
        // Populate the activity with the previous arguments, if any
        loadArgs(savedInstanceState);
    }

    // Obtention of the Resources for the director view
    Resources res = getResources() ;
    // The director colours are loaded after loadArgs and before the subclass builds its layout.
    dirTransparent = res.getColor(android.R.color.transparent) ;
    dirGreen = res.getDrawable(R.drawable.director_green) ;
    dirRed = res.getDrawable(R.drawable.director_red) ;

  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void onStart(){
    // Binding happens in onStart and unbinding in onStop, so the connection lasts only while the
    // activity is visible.
    super.onStart();

    /// Connection to the service
    doBindService();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void onResume(){
    super.onResume();

    // Set "this" as on click listener for the fullscreen button
    // (top right of activity) and director (center)
    findViewById(R.id.fullscreen).setOnClickListener(this);
    // These ids, and all_but_director used by applyFullscreen, must exist in every subclass
    // layout.
    findViewById(R.id.director).setOnClickListener(this);

    applyFullscreen() ;
  }

 @Override
 protected void onStop(){
        // The -1 must reach the service before the unbind message 98. Otherwise the service treats
        // the unbind as final and stops itself.
        super.onStop();

        // If it's a configuration change, only the service should be rebinded
        if(isChangingConfigurations()){
            // Tell the service the configuration is changing
            sendMessage(-1,null);
        }

        // Detach our existing connection.
        doUnbindService();
 }

  /**
   * Returns whether the player services is alive or not.
   *
   * @return Whether the player services is alive or not.
   */
  public boolean isPlayerServiceRunning(){
      ActivityManager manager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
      // Integer.MAX_VALUE lists every running service, so the name check cannot miss an instance
      // because of a size limit.
      for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
          if (PlayerService.class.getName().equals(service.service.getClassName())) {
              return true;
          }
      }
      return false;
  }

  /**
   * {@inheritDoc}
   */
  public void onServiceConnected(ComponentName className, IBinder service) {

      // This is called when the connection with the service has been
      // established, giving us the service object we can use to
      // interact with the service.  We are communicating with the
      // service using a Messenger, so here we get a client-side
      // representation of that from the raw IBinder object.
      mService = new Messenger(service);

      // Send the message on binding the activity to the service
      sendMessage(99,null);
  }

  /**
   * {@inheritDoc}
   */
  public void onServiceDisconnected(ComponentName className) {
      // This is called when the connection with the service has been
      // unexpectedly disconnected -- that is, its process crashed.
      mService = null;
  }


  /**
   * Binds the activity to the player service
   */
  protected void doBindService() {

      // We want the service to run even if the activity stops
      // If it's already running though
      // we don't want to create and start it again
      // So we just bind to it

      Intent playerServiceIntent = new Intent(this, PlayerService.class) ;

      // Start the service, only if it isn't running already
      if(!isPlayerServiceRunning()){
          // Starting the service as well as binding to it keeps it alive after the activity
          // unbinds. It ends only through stopSelf.
          this.startService(playerServiceIntent) ;
      }

      // Binds to the service
      bindService(playerServiceIntent, this, Context.BIND_AUTO_CREATE);
  }

  /**
   * Unbinds the activity from the player service
   */
  protected void doUnbindService() {
      // Nothing is sent or unbound if the connection was never made or was lost.
      if (mService != null) {

          // Send the message to unbind the activity from the service
          sendMessage(98,null);

          // Unbind the service
          unbindService(this);
      }
  }

  /**
   * Sends data to the service.
   *
   * @param what
   *          message kind.
   * @param data
   *          optional data.
   *
   * @return Whether the message was successfully sent or not.
   */
  public boolean sendMessage(int what,Bundle data) {
      // The result is false when the service is not bound or the remote send fails. The message is
      // dropped, not queued.
      boolean success = false ;

      if(mService!=null){
          Message msg = Message.obtain(null, what);

          if(data!=null){
              msg.setData(data);
          }

          // The service keeps this replyTo when it receives the bind message 99, and uses it for
          // every later reply.
          msg.replyTo = mMessenger;

          try {
              mService.send(msg);
              success = true ;
          } catch (RemoteException e) {
              e.printStackTrace();
          }
      }

      return success ;
  }

  /**
   * Set or not the keepscreenon flags, playing is true.
   *
   * @param playing
   *          whether it is playing currently or not.
   */
  protected void applyKeepScreenOn(boolean playing) {
      Window w = getWindow();
      if (playing) {
          w.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
      } else {
          w.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
      }
  }

  /**
   * Enables or disables the fullscreen mode.
   */
  protected void applyFullscreen() {
      // Fullscreen hides everything except the director and the fullscreen button.
      int visibility = fullscreen ? View.GONE : View.VISIBLE;

      // The all_but_director variable is
      // all the view but the director :
      // item play view and time layout
      findViewById(R.id.all_but_director).setVisibility(visibility);

      // Show or hide the action bar too
      if (fullscreen) {
          getActionBar().hide();
      } else {
          getActionBar().show();
      }

      // Show the right icon for enabling/disabling the fullscreen mode
      int icon = fullscreen ? R.drawable.ic_fullscreen_off : R.drawable.ic_fullscreen_on;
      ((ImageView) findViewById(R.id.fullscreen)).setImageResource(icon);
  }

  /**
  * {@inheritDoc}
  */
  @Override
  public void onClick(View v) {

    // Ids that no case handles are ignored.
    switch(v.getId()){
        case R.id.director:
            // Toggle play/pause
            sendMessage(4, null) ;
            break ;
        case R.id.fullscreen:
            // The toggle is purely local. It is saved in onSaveInstanceState so that it survives
            // recreation.
            fullscreen = !fullscreen ;
            applyFullscreen();
            break ;
    }

  }

  /**
   * Returns the playlist to be played by the service.
   */
  public abstract Playlist getPlaylist() ;

/**
   * Updates the layout when the playlist changes.
   */
  public abstract void updateLayForPlaylist() ;


  /**
   * Updates the layout when the current song changes.
   */
  public abstract void updateLayForSong(int currentSong) ;

  /**
   * Updates the layout when the current pattern changes.
   */
  public abstract void updateLayForPattern(int totalPatterns, int currentPattern,
          boolean thereIsNext, int nextBpm, String nextTimeSig) ;

  /**
   * Updates the layout when the current repetition changes.
   */
  public abstract void updateLayForRepetition(int totalRepetitions, int currentRepetition) ;

  /**
   * Updates the layout when the current beat changes.
   */
  public abstract void updateLayForABeat(int totalBeats, int currentBeat) ;

  /**
   * Updates the layout when the playing time changes.
   */
  public abstract void updateLayForTime(long timeTotal, long timeCurrent, long songTimeTotal, long songTimeCurrent) ;

}
