/**
 * One step of a stage's recorded solution: the cell to move and the direction (0 up, 1 down,
 * 2 left, 3 right).
 */
public class Trigger {
    public int stage;
    public int direction;

    public Trigger(int stage, int direction)
    {
        this.stage = stage;
        this.direction = direction;
    }
}
