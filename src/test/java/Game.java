import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.CommonInterface;
import org.microemu.app.Headless;

/**
 * Runs MainMIDlet in MicroEmulator's headless mode (in-memory record store) and drives its
 * GameCanvas one frame at a time: the frame thread is paused as the emulator pauses an app, and
 * each frame paints the canvas into a 240x320 screen image.
 */
public class Game {
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7, KEY_0 = Canvas.KEY_NUM0;

    public GameCanvas canvas;
    public Image screen = Image.createImage(240, 320);

    public static Game start() throws Exception
    {
        Headless.main(new String[] { "--device", "org/microemu/device/large/device.xml", "--appclassloader", "system", "MainMIDlet" });
        return attach();
    }

    /** Starts the MIDlet again in the same emulator, as its launcher does. */
    public static Game restart() throws Exception
    {
        ((CommonInterface) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        return attach();
    }

    /** A new program, started again once slots[i] of its save store hold values[i]. */
    public static Game startWith(int[] slots, String[] values) throws Exception
    {
        start();
        for (int i = 0; i < slots.length; i++) {
            ((SaveStore) get("saveStore")).writeString(values[i], slots[i]);
        }
        return restart().toMenu();
    }

    private static Game attach() throws Exception
    {
        Game game = new Game();
        for (int i = 0; i < 250 && !(current() instanceof GameCanvas); i++) {
            Thread.sleep(20);
        }
        game.canvas = (GameCanvas) current();
        MIDletBridge.getMIDletAccess().pauseApp();
        return game;
    }

    public static Object current()
    {
        return Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
    }

    /** Lets the 5 s of logos pass, then answers the sound prompt with sound on. */
    public Game toMenu() throws Exception
    {
        Field startTime = GameCanvas.class.getDeclaredField("startTime");
        startTime.setAccessible(true);
        startTime.setLong(canvas, System.currentTimeMillis() - 5000);
        frames(1);
        press(FIRE);
        return this;
    }

    /** New game, stage `index` on the map, story skipped: the board is in play. */
    public Game play(int index) throws Exception
    {
        press(FIRE);
        for (int i = 0; i < index; i++) {
            press(LEFT);
        }
        press(FIRE);
        press(SOFT_RIGHT);
        frames(25);
        return this;
    }

    public void frames(int count)
    {
        for (int i = 0; i < count; i++) {
            canvas.paint(screen.getGraphics());
        }
    }

    /** Frames, a little apart, until the screen is `state`; false after 400. */
    public boolean until(int state) throws Exception
    {
        for (int i = 0; i < 400 && state() != state; i++) {
            frames(1);
            Thread.sleep(5);
        }
        return state() == state;
    }

    /** One key press, handled by the next frame. */
    public void press(int keyCode)
    {
        canvas.keyPressed(keyCode);
        canvas.keyReleased(keyCode);
        frames(1);
    }

    /** Drags the cell 30 px from its middle in a direction (0 up, 1 down, 2 left, 3 right). */
    public void drag(int index, int direction) throws Exception
    {
        frames(1);
        StageCell cell = cell(index);
        int x = Board.squares[cell.row][cell.col].x + cell.width / 2;
        int y = Board.squares[cell.row][cell.col].y + cell.height / 2;
        canvas.pointerPressed(x, y);
        canvas.pointerReleased(x + (direction == 2 ? -30 : direction == 3 ? 30 : 0), y + (direction == 0 ? -30 : direction == 1 ? 30 : 0));
        frames(1);
    }

    /** Plays the stage's recorded solution with the pointer. */
    public void solve(int index) throws Exception
    {
        String[] steps = GameUtils.splitLines(GameUtils.readResource("/stage" + (index + 1) + ".rdf"));
        for (int i = 0; i < steps.length; i++) {
            drag(Integer.parseInt(steps[i].substring(0, steps[i].indexOf(','))), steps[i].charAt(steps[i].indexOf(',') + 1) - '0');
        }
    }

    /** Throws the staff with key 0 and answers the index of the cell it knocked out, or -1. */
    public int knockOut() throws Exception
    {
        press(KEY_0);
        frames(30);
        for (int i = 0; i < 7; i++) {
            if (cell(i).cleared) {
                return i;
            }
        }
        return -1;
    }

    public static StageCell cell(int index) throws Exception
    {
        return ((StageCell[]) get("cells"))[index];
    }

    public static String slot(int slot) throws Exception
    {
        return ((SaveStore) get("saveStore")).readString(slot);
    }

    public static Object get(String name) throws Exception
    {
        Field field = GameCanvas.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    public Object field(String name) throws Exception
    {
        Field field = GameCanvas.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(canvas);
    }

    public int state() throws Exception
    {
        return ((Byte) get("gameState")).intValue();
    }
}
