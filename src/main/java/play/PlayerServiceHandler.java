package play;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import metronome.Player;
import metronome.Playlist;

/**
 * Handler of incoming message between
 * the service and the activity.
 *
 */
public class PlayerServiceHandler extends Handler  {

    PlayerService mService ;

    public PlayerServiceHandler(PlayerService service) {
        super();

        mService = service ;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void handleMessage(Message msg) {
        Bundle data = msg.getData() ;

        // Codes: -1 config change, 98 unbind, 0 load playlist, 1/2/4/5 play control, 6/7/8
        // seeking, 99 bind. Replies 1, 2 and 3 mean playing, paused and stopped.
        switch(msg.what){
            // Changing config
            case -1:
                // The flag stays set until the next bind 99. This keeps the unbind 98 that follows
                // from stopping the service.
                mService.setChangingConfig(true) ;
                break ;
            // Create and unbind
            case 98:
                mService.setActivityMessenger(null);
                // A normal unbind stops the service. An unbind during a configuration change keeps
                // the service and its player alive.
                if(!mService.isChangingConfig()){
                    mService.stopSelf();
                }
                break ;
            case 0:
                String pString = data.getString("playlist") ;
                Playlist pt = Playlist.fromString(pString) ;
                // Each load message builds a new Player from the playlist string.
                mService.setPlayer(new Player(mService,pt)) ;
                break ;

            // Control the player
            case 1:
                mService.getPlayer().play();
                mService.sendMessage(1, null) ;
                break ;
            case 2:
                mService.getPlayer().pause() ;
                mService.sendMessage(2, null) ;
                break ;
            case 4:
                mService.getPlayer().playPause();
                // Tell the activity the new state
                if(mService.getPlayer().isPlaying()){
                    mService.sendMessage(1, null) ;
                }else{
                    mService.sendMessage(2, null) ;
                }
                break ;
            case 5:
                mService.getPlayer().playStop();
                // Tell the activity the new state
                if(mService.getPlayer().isPlaying()){
                    mService.sendMessage(1, null) ;
                }else{
                    mService.sendMessage(3, null) ;
                }
                break ;
            case 6:
                // True seeks forward. False or a missing key seeks backward.
                boolean next = data.getBoolean("next?") ;
                if(next){
                    mService.getPlayer().seekToNextPattern() ;
                }else{
                    mService.getPlayer().seekToPreviousPattern() ;
                }
                break ;
            case 7:
                next = data.getBoolean("next?") ;
                if(next){
                    mService.getPlayer().seekToNextSong() ;
                }else{
                    mService.getPlayer().seekToPreviousSong() ;
                }
                break ;
            case 8:
                int progress = data.getInt("progress") ;
                mService.getPlayer().seekToInCurrentSong(progress) ;
                break ;

            // On bind: creates the player
            case 99: // The activity lets us know it's ready

                // We set the activity messenger used to communicate with the activity
                mService.setActivityMessenger(msg.replyTo) ;

                // On a fresh bind the reply 99 makes the activity send its playlist. After a
                // configuration change, the existing player is kept and only its state is re-sent.
                if(!mService.isChangingConfig()){
                    // We tell the activity we're ready when it's not changing of configuration
                    mService.sendMessage(99,null);
                }else{
                    mService.setChangingConfig(false);
                    mService.getPlayer().timeChanged(5) ;
                    // We tell the activity to update the play/pause director
                    if(mService.getPlayer().isPlaying()){
                        mService.sendMessage(1, null) ;
                    }
                }

                break ;
            default:
                super.handleMessage(msg) ;
        }
    }

}
