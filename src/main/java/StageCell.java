import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One wooden piece. row and col are its top-left square. Kind 0 is 1x1, kind 1 one row by two
 * columns, kind 2 two rows by one column, kind 3 the 2x2 piece.
 */
public class StageCell {
    public int row;
    public int col;
    public int kind;
    public String imagePath;
    public int index;
    public int width;
    public int height;
    public boolean cleared;
    public boolean selected;
    public boolean showingTargets;
    public int lastDirection = -1;
    public AnimatedSprite moveSprite;
    public Vector moveTargets;
    public Board.Square[] neighbors = new Board.Square[4];
    private Image[] arrowImages;

    public StageCell(int row, int col, int kind, String imagePath, int index, Image[] arrowImages)
    {
        this.row = row;
        this.col = col;
        this.kind = kind;
        this.imagePath = imagePath;
        this.index = index;
        this.arrowImages = arrowImages;
        width = (kind == 1 || kind == 3 ? 2 : 1) * Board.SQUARE_WIDTH;
        height = (kind >= 2 ? 2 : 1) * Board.SQUARE_HEIGHT;
        moveSprite = new AnimatedSprite("move", "/move.png");
    }

    /**
     * Records the footprint in Board.squares and finds the squares next to it up, down, left and
     * right, wrapping at the edges. Advances the move sprite.
     */
    public void animate()
    {
        if (!cleared)
        {
            int rows = height / Board.SQUARE_HEIGHT;
            int cols = width / Board.SQUARE_WIDTH;
            for (int r = row; r < row + rows; r++) {
                for (int c = col; c < col + cols; c++) {
                    Board.squares[r][c].set(true, index);
                }
            }
            neighbors[0] = Board.squares[(row + 4) % 5][col];
            neighbors[1] = Board.squares[(row + rows) % 5][col];
            neighbors[2] = Board.squares[row][(col + 3) % 4];
            neighbors[3] = Board.squares[row][(col + cols) % 4];
        }
        moveSprite.update();
    }

    public void draw(Graphics g)
    {
        if (cleared) {
            return;
        }
        int x = Board.squares[row][col].x;
        int y = Board.squares[row][col].y;
        g.drawImage(GameCanvas.loadSharedImage(imagePath), x, y, Graphics.TOP | Graphics.LEFT);
        if (selected && GameCanvas.blinkOn)
        {
            g.setColor(16776960);
            g.drawRect(x, y, width - 1, height - 1);
            g.drawRect(x + 1, y + 1, width - 3, height - 3);
        }
        // The dust of the last move shows on the side the cell left.
        if (lastDirection >= 0 && !moveSprite.isFinished())
        {
            int[] side = edgeCentre(x, y, lastDirection ^ 1);
            moveSprite.draw(g, side[0], side[1], GameCanvas.loadSharedImage(moveSprite.imagePath));
        }
        if (showingTargets && moveTargets != null)
        {
            for (int i = 0; i < moveTargets.size(); i++) {
                int direction = ((int[]) moveTargets.elementAt(i))[0];
                int[] side = edgeCentre(x, y, direction);
                g.drawImage(arrowImages[direction], side[0], side[1], Graphics.HCENTER | Graphics.VCENTER);
            }
        }
    }

    /**
     * The middle of the edge that faces direction (0 top, 1 bottom, 2 left, 3 right).
     */
    private int[] edgeCentre(int x, int y, int direction)
    {
        switch (direction) {
        case 0:
            return new int[] { x + width / 2, y };
        case 1:
            return new int[] { x + width / 2, y + height };
        case 2:
            return new int[] { x, y + height / 2 };
        default:
            return new int[] { x + width, y + height / 2 };
        }
    }

    /**
     * Fills moveTargets with an int[]{direction} for each direction in which every square the
     * cell would move onto is on the board and free.
     */
    public void computeTargets()
    {
        moveTargets = new Vector();
        int rows = height / Board.SQUARE_HEIGHT;
        int cols = width / Board.SQUARE_WIDTH;
        for (int direction = 0; direction < 4; direction++)
        {
            int newRow = row + (direction == 0 ? -1 : (direction == 1 ? 1 : 0));
            int newCol = col + (direction == 2 ? -1 : (direction == 3 ? 1 : 0));
            boolean free = newRow >= 0 && newRow + rows <= 5 && newCol >= 0 && newCol + cols <= 4;
            for (int r = newRow; free && r < newRow + rows; r++) {
                for (int c = newCol; c < newCol + cols; c++) {
                    if (Board.squares[r][c].occupied && Board.squares[r][c].cell != index) {
                        free = false;
                    }
                }
            }
            if (free) {
                moveTargets.addElement(new int[] { direction });
            }
        }
    }
}
