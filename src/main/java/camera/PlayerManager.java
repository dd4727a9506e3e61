/*
 * Keeps one shared MediaPlayer behind a lazily created singleton and reuses it for each video.
 * play stops and resets any current playback, loads the new path onto the given Surface and
 * prepares asynchronously, starting and reporting the duration once ready. release stops and frees
 * the player so the next play builds a new one.
 */
package camera;

import android.media.MediaPlayer;
import android.view.Surface;

import listener.DurationListener;

public class PlayerManager
{

    public static PlayerManager instance;
    public MediaPlayer         mediaPlayer;

    public static PlayerManager getInstance()
    {
        if (instance == null)
        {
            // Double-checked creation, locking on the CameraController class object.
            synchronized (CameraController.class)
            {
                if (instance == null)
                {
                    instance = new PlayerManager();
                }
            }
        }
        return instance;
    }

    public void play(Surface surface, String path, MediaPlayer.OnCompletionListener completionListener, DurationListener durationListener)
    {
        try
        {
            if (mediaPlayer == null)
            {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setDataSource(path);
            }
            else
            {
                // Stops only while playing, then resets so setDataSource can be called again on
                // the reused player.
                if (mediaPlayer.isPlaying())
                {
                    mediaPlayer.stop();
                }
                mediaPlayer.reset();
                mediaPlayer.setDataSource(path);
            }
            mediaPlayer.setSurface(surface);
            mediaPlayer.setOnCompletionListener(completionListener);
            // Preparation runs in the background; onPrepared starts playback and passes the
            // duration in milliseconds to durationListener.
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
            {
                @Override
                public void onPrepared(MediaPlayer mp)
                {
                    mp.start();
                    int duration = mp.getDuration();
                    durationListener.onDuration(duration);
                }
            });
        }
        catch (Exception e)
        {
            // Errors from setDataSource or player state are printed and playback does not start.
            e.printStackTrace();
        }
    }

    public void release()
    {
        try
        {
            if (mediaPlayer != null)
            {
                if (mediaPlayer.isPlaying())
                {
                    mediaPlayer.stop();
                }
                mediaPlayer.release();
                // Cleared so the next play creates a fresh player.
                mediaPlayer = null;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

}
