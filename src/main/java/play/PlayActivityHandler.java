package play;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
* Handler of incoming message between
* the service and the activity.
*
*/
public class PlayActivityHandler extends Handler {

  PlayActivity<?> mActivity ;

  public PlayActivityHandler(PlayActivity<?> activity) {
      super();

      mActivity = activity ;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void handleMessage(Message msg) {
      // Message.getData never returns null. When a key is missing, the reads below give 0, false
      // or null.
      Bundle data = msg.getData() ;

      switch(msg.what){
      // Update GUI
          case 100:
              mActivity.updateLayForPlaylist() ;
              break ;
          case 101:
              int currentSong = data.getInt("current_song") ;
              mActivity.updateLayForSong(currentSong) ;
              break ;
          case 102:
              int totalPatterns = data.getInt("total_patterns") ;
              int patIndex = data.getInt("current_pattern") ;
              boolean thereIsNext = data.getBoolean("there_is_next") ;
              int nextBpm =  data.getInt("next_bpm");
              String nextTimeSignature = data.getString("next_time_sig") ;
              mActivity.updateLayForPattern(totalPatterns, patIndex, thereIsNext, nextBpm, nextTimeSignature) ;
              break ;
          case 103:
              int totalRepetitions = data.getInt("total_repetitions");
              int currentRepetition = data.getInt("current_repetition") ;
              mActivity.updateLayForRepetition(totalRepetitions, currentRepetition);
              break ;
          case 104:
              int totalBeats = data.getInt("total_beats");
              int currentBeat = data.getInt("current_beat") ;
              mActivity.updateLayForABeat(totalBeats, currentBeat);
              break ;
          case 105:
              long timeTotal = data.getLong("time_total");
              long timeCurrent = data.getLong("time_current");
              long songTimeTotal = data.getLong("song_time_total");
              long songTimeCurrent = data.getLong("song_time_current");
              mActivity.updateLayForTime(timeTotal, timeCurrent, songTimeTotal, songTimeCurrent);
              break ;

          // The spinner stays visible from this reply until message 106 reports that the samples
          // have loaded.
          case 99: // The service lets us know he has bounded the activity
              mActivity.setProgressBarIndeterminateVisibility(true);

              // As soon as the message to bound has been received, the Activity sends the playlist to the service
              // so that the player can load the samples.
              // The playlist is converted into a string and then transfered with Bundle
              data = new Bundle() ;
              // The playlist travels as its string form. The service rebuilds it with
              // Playlist.fromString, so both ends must agree on that format.
              data.putString("playlist", mActivity.getPlaylist().toString()) ;
              // Code 0 tells the service to build a new player from this playlist.
              mActivity.sendMessage(0, data) ;
              break ;
          // Message 1 means playing, 2 means paused and 3 means stopped. The service sends them
          // after play control requests.
          case 1:
        	  // On play, keep the screen on
        	  mActivity.applyKeepScreenOn(true);
        	  break ;

          // Pause and stop both let the screen turn off again.
          case 2:
          case 3:
        	  // On pause or stop, don't keep the screen on
        	  mActivity.applyKeepScreenOn(false);
        	  break ;

          case 106:
                mActivity.setProgressBarIndeterminateVisibility(false);
              break ;
        default:
            super.handleMessage(msg) ;
      }

  }
}
