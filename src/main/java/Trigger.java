/**
 * One step of a stage's recorded solution: the cell to move and the direction (0 up, 1 down,
 * 2 left, 3 right).
 */
public class Trigger {
    public int cell;
    public int direction;

    public Trigger(int cell, int direction)
    {
        this.cell = cell;
        this.direction = direction;
    }
}
