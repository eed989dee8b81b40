import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class GameUtils {
    private static Random random = new Random();

    /**
     * The whole resource as UTF-8 text.
     */
    public static String readResource(String path)
    {
        try
        {
            InputStream in = GameUtils.class.getResourceAsStream(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[512];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            in.close();
            return new String(out.toByteArray(), "UTF-8");
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Lines without their "\r". A final line break adds no empty line.
     */
    public static String[] splitLines(String text)
    {
        String[] lines = null;
        try
        {
            lines = split(text.getBytes("UTF-8"), '\n');
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        for (int i = 0; i < lines.length; i++) {
            if (lines[i].endsWith("\r")) {
                lines[i] = lines[i].substring(0, lines[i].length() - 1);
            }
        }
        return lines;
    }

    /**
     * Splits UTF-8 bytes at each separator. Empty tokens between two separators are kept, but no
     * empty token follows a trailing separator: "0,aa," gives "0" and "aa".
     */
    public static String[] split(byte[] data, char separator)
    {
        Vector tokens = new Vector();
        int start = 0;
        try
        {
            for (int i = 0; i < data.length; i++) {
                if (data[i] == separator) {
                    tokens.addElement(new String(data, start, i - start, "UTF-8"));
                    start = i + 1;
                }
            }
            if (start < data.length) {
                tokens.addElement(new String(data, start, data.length - start, "UTF-8"));
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        String[] result = new String[tokens.size()];
        tokens.copyInto(result);
        return result;
    }

    public static Image loadImage(String path)
    {
        try
        {
            return Image.createImage(path);
        }
        catch (IOException e)
        {
            System.out.println("missing image " + path);
            return null;
        }
    }

    /**
     * 0 to n - 1.
     */
    public static int randomInt(int n)
    {
        return random.nextInt(n);
    }

    /**
     * Fills a rectangle with rgb at the given alpha (the top byte of alpha, e.g. 0x70000000).
     */
    public static void fillAlpha(Graphics g, int x, int y, int width, int height, int rgb, int alpha)
    {
        int[] line = new int[width];
        for (int i = 0; i < width; i++) {
            line[i] = (alpha & 0xff000000) | (rgb & 0xffffff);
        }
        Image image = Image.createRGBImage(line, width, 1, true);
        for (int row = 0; row < height; row++) {
            g.drawImage(image, x, y + row, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Draws value in decimal, left to right from x, y, cutting each digit out of a strip of ten.
     */
    public static void drawNumber(int value, Graphics g, int x, int y, Image digits, int digitWidth, int digitHeight)
    {
        String text = String.valueOf(value);
        for (int i = 0; i < text.length(); i++) {
            g.drawRegion(digits, (text.charAt(i) - '0') * digitWidth, 0, digitWidth, digitHeight, Sprite.TRANS_NONE, x + i * digitWidth, y, Graphics.TOP | Graphics.LEFT);
        }
    }
}
