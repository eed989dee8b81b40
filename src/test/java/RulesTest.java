/*
 * Scripts drags and key presses against the game, then checks piece cells, counters and save
 * slots; startWith presets save slots before a stage is played.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The rules the jobs rest on: moves and their blocking, undo, save and restore, and the record
 * of cells knocked out by the staff (save slot 7).
 */
public class RulesTest {
    /**
     * Both coordinates must match, so a blocked drag shows up as an unchanged cell.
     */
    private static void assertAt(int index, int row, int col) throws Exception
    {
        assertEquals(row, Game.cell(index).row);
        assertEquals(col, Game.cell(index).col);
    }

    @Test
    public void piecesStopAtEdgesAndAtEverySquareOfTheirFootprint() throws Exception
    {
        Game game = Game.start().toMenu().play(0);
        // The second argument is the direction: the asserts in these tests show 1 moving a piece
        // down a row and 3 right a column; all six drags here are blocked.
        game.drag(1, 0);
        game.drag(1, 1);
        game.drag(0, 2);
        game.drag(0, 1);
        game.drag(2, 3);
        game.drag(2, 2);
        assertAt(1, 0, 1);
        assertAt(0, 0, 0);
        assertAt(2, 0, 3);
        // With one of the two squares below it free, the 2x2 piece still cannot go down.
        game.drag(4, 1);
        // Piece 4 goes from row 2 to row 3, so the move count of 1 is this drag alone.
        assertAt(4, 3, 1);
        game.drag(1, 1);
        assertAt(1, 0, 1);
        assertEquals(1, ((Integer) Game.get("moveCount")).intValue());
    }

    @Test
    public void movesOfOneCellInARowAreUndoneTogether() throws Exception
    {
        Game game = Game.start().toMenu().play(0);
        game.press(Game.SOFT_LEFT);
        game.drag(5, 1);
        game.drag(5, 1);
        game.drag(5, 3);
        game.drag(4, 1);
        // Piece 5's drags down, down and right count as one move; piece 4's drag is the second.
        assertEquals(2, ((Integer) Game.get("moveCount")).intValue());
        game.press(Game.SOFT_LEFT);
        assertAt(4, 2, 1);
        assertAt(5, 4, 3);
        game.press(Game.SOFT_LEFT);
        // One undo took piece 5 from (4,3) back to (2,2) in a single step.
        assertAt(5, 2, 2);
        assertEquals(0, ((Integer) Game.get("moveCount")).intValue());
    }

    @Test
    public void savedBoardComesBackWithItsKnockedOutCell() throws Exception
    {
        Game game = Game.startWith(new int[] { 8 }, new String[] { "1" }).play(0);
        int cleared = game.knockOut();
        // Moves piece 6, unless 6 was the one knocked out, then piece 5.
        int moved = cleared == 6 ? 5 : 6;
        game.drag(moved, 1);
        game.press(Game.SOFT_RIGHT);
        game.press(Game.DOWN);
        game.press(Game.FIRE);
        assertEquals("0", Game.slot(5));
        // Slot 2 holds four characters per piece, row first and column second; the fourth is 1 for
        // a piece on the board and 0 for one knocked out, so piece 6 uses characters 24 to 27.
        assertEquals("3" + Game.cell(moved).col + "01", Game.slot(2).substring(moved * 4, moved * 4 + 4));
        assertEquals("0", Game.slot(2).substring(cleared * 4 + 3, cleared * 4 + 4));
        game.press(Game.SOFT_RIGHT);
        game.press(Game.UP);
        game.press(Game.FIRE);
        game.press(Game.RIGHT);
        game.press(Game.FIRE);
        assertEquals(2, game.state());
        assertEquals(3, Game.cell(moved).row);
        assertTrue(Game.cell(cleared).cleared);
        assertEquals(3, ((Integer) game.field("reachableCount")).intValue());
    }

    @Test
    public void knockedOutCellsStayOnRestartAndAreDroppedWhenTheStageIsCleared() throws Exception
    {
        Game game = Game.startWith(new int[] { 8, 7 }, new String[] { "1", "1,bc," }).play(0);
        int cleared = game.knockOut();
        assertEquals(0, ((Integer) Game.get("jingubangCount")).intValue());
        // The staff count drops to 0, and slot 7 gains a and the letter 'a' plus the cleared index
        // after bc, so ag when cell 6 is cleared.
        assertEquals("1,bc,a" + (char) ('a' + cleared) + ",", Game.slot(7));
        game.press(Game.SOFT_RIGHT);
        game.press(Game.DOWN);
        game.press(Game.DOWN);
        game.press(Game.FIRE);
        assertTrue(Game.cell(cleared).cleared);
        game.solve(0);
        game.frames(10);
        // Clearing the stage removes only its own entry.
        assertEquals("1,bc,", Game.slot(7));
    }
}
