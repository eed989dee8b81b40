import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Frames cut from a horizontal strip image. The text resource "/name.ani" holds the number of
 * frames in the strip, then one line per state: "loop,frame,frame,..." with loop 1 for a state
 * that repeats and 0 for one that plays once.
 */
public class AnimatedSprite {
    public String imagePath;
    private int stripFrames;
    private boolean[] loops;
    private int[][] frames;
    private int state;
    private int frame;
    private boolean looped;

    public AnimatedSprite(String name, String imagePath)
    {
        this.imagePath = imagePath;
        String[] lines = GameUtils.splitLines(GameUtils.readResource("/" + name + ".ani"));
        stripFrames = Integer.parseInt(lines[0]);
        loops = new boolean[lines.length - 1];
        frames = new int[lines.length - 1][];
        for (int i = 1; i < lines.length; i++) {
            String[] tokens = GameUtils.split(lines[i].getBytes(), ',');
            loops[i - 1] = tokens[0].equals("1");
            frames[i - 1] = new int[tokens.length - 1];
            for (int j = 1; j < tokens.length; j++) {
                frames[i - 1][j - 1] = Integer.parseInt(tokens[j]);
            }
        }
    }

    public void setState(int state)
    {
        this.state = state;
        frame = 0;
        looped = false;
    }

    public int getState()
    {
        return state;
    }

    /**
     * Advances one frame. Past the last frame a looping state starts again and a play-once state
     * stays on its last frame; either way it has then looped.
     */
    public void update()
    {
        if (frame < frames[state].length - 1) {
            frame++;
        }
        else {
            looped = true;
            if (loops[state]) {
                frame = 0;
            }
        }
    }

    public boolean isFinished()
    {
        return looped && !loops[state];
    }

    public boolean hasLooped()
    {
        return looped;
    }

    /**
     * Draws the current frame centred on x, y.
     */
    public void draw(Graphics g, int x, int y, Image image)
    {
        int width = image.getWidth() / stripFrames;
        g.drawRegion(image, frames[state][frame] * width, 0, width, image.getHeight(), Sprite.TRANS_NONE, x, y, Graphics.HCENTER | Graphics.VCENTER);
    }
}
