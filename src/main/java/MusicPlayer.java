import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Plays one sound resource. Where the device cannot play it (no audio device, no synthesizer)
 * the player stays null and the game goes on silently.
 */
public class MusicPlayer {
    private Player player;

    public MusicPlayer(String path, String type, int loopCount)
    {
        try
        {
            player = Manager.createPlayer(getClass().getResourceAsStream(path), type);
            player.setLoopCount(loopCount);
            player.prefetch();
        }
        catch (Exception e)
        {
            System.out.println("no sound: " + e);
            player = null;
        }
    }

    public void play()
    {
        try
        {
            if (player != null) {
                player.start();
            }
        }
        catch (Exception e)
        {
            System.out.println("no sound: " + e);
        }
    }

    public void stop()
    {
        try
        {
            if (player != null) {
                player.stop();
            }
        }
        catch (Exception e)
        {
            System.out.println("no sound: " + e);
        }
    }
}
