/**
 * Lines of wrapped text; info is {line count, x offset}.
 */
public class TextLayout {
    public String[] lines;
    public int[] info;

    public TextLayout(String[] lines, int[] info)
    {
        this.lines = lines;
        this.info = info;
    }
}
