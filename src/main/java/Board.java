import javax.microedition.lcdui.Graphics;

/**
 * The 5x4 grid of squares that the cells stand on, each square 50 x 46 px.
 */
public class Board {
    public static final int SQUARE_WIDTH = 50;
    public static final int SQUARE_HEIGHT = 46;

    public static Square[][] squares;
    public int offsetY;

    /**
     * One square: its top-left pixel, its place in the grid, the index of the cell on it
     * (-100 for none), and whether the cursor marks it.
     */
    public static class Square {
        public int x;
        public int y;
        public int row;
        public int col;
        public int cell = -100;
        public boolean occupied;
        public boolean marked;

        public void set(boolean occupied, int cell)
        {
            this.occupied = occupied;
            this.cell = cell;
        }
    }

    /**
     * The grid's top-left corner is at offsetX, offsetY; 4 x 50 by 5 x 46 px fills the frame
     * drawn from offsetY to offsetY + 230.
     */
    public Board(int offsetX, int offsetY)
    {
        this.offsetY = offsetY;
        squares = new Square[5][4];
        for (int row = 0; row < 5; row++) {
            for (int col = 0; col < 4; col++) {
                Square square = new Square();
                square.x = offsetX + col * SQUARE_WIDTH;
                square.y = offsetY + row * SQUARE_HEIGHT;
                square.row = row;
                square.col = col;
                squares[row][col] = square;
            }
        }
    }

    /**
     * The cursor: a frame on the marked square when no cell stands there.
     */
    public static void draw(Graphics g)
    {
        g.setColor(16776960);
        for (int row = 0; row < 5; row++) {
            for (int col = 0; col < 4; col++) {
                Square square = squares[row][col];
                if (square.marked && !square.occupied) {
                    g.drawRect(square.x + 1, square.y + 1, SQUARE_WIDTH - 3, SQUARE_HEIGHT - 3);
                }
            }
        }
    }

    public static void clearSelection()
    {
        for (int row = 0; row < 5; row++) {
            for (int col = 0; col < 4; col++) {
                squares[row][col].marked = false;
            }
        }
    }
}
