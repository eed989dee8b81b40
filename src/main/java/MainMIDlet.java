import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class MainMIDlet extends MIDlet {
    private GameCanvas canvas;

    /**
     * The canvas is created once; a later start (after a pause) shows it again and restarts its
     * frame thread.
     */
    protected void startApp()
    {
        if (canvas == null) {
            canvas = new GameCanvas(this);
        }
        Display.getDisplay(this).setCurrent(canvas);
        canvas.startThread();
    }

    protected void pauseApp()
    {
        canvas.stopThread();
    }

    public void destroyApp(boolean unconditional)
    {
        canvas.stopThread();
        notifyDestroyed();
    }
}
