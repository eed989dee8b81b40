/**
 * Undo record: the cell, where it stood before its moves, and the replay step at that time.
 */
public class MoveRecord {
    public int cell;
    public int row;
    public int col;
    public int trigger;

    public MoveRecord(int cell, int row, int col, int trigger)
    {
        this.cell = cell;
        this.row = row;
        this.col = col;
        this.trigger = trigger;
    }
}
