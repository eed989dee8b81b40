/*
 * Replays every stage's recorded solution and plays the whole campaign, stepping with FIRE and
 * checking the state number after each phase; the campaign's press loops stop after nine presses,
 * so a stalled screen fails an assert instead of hanging.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * All 18 stages: every recorded solution replays to the exit, and the campaign plays through
 * every stage and its stories.
 */
public class StagesTest {
    @Test
    public void bestWayOfEveryStageBringsThePieceOutAndReturnsToTheMap() throws Exception
    {
        Game game = Game.startWith(new int[] { 1 }, new String[] { "17" });
        game.press(Game.RIGHT);
        game.press(Game.FIRE);
        for (int stage = 0; stage < 18; stage++)
        {
            game.press(Game.FIRE);
            assertEquals("stage " + (stage + 1), 7, game.state());
            // triggerCount is the number of FIRE steps in the replay: state 7 must hold through
            // all but the last, and the last must give 9, so a solution that ends early or late
            // fails.
            int steps = ((Integer) game.field("triggerCount")).intValue();
            for (int i = 0; i < steps - 1; i++) {
                game.press(Game.FIRE);
            }
            assertEquals("stage " + (stage + 1) + " ended early", 7, game.state());
            game.press(Game.FIRE);
            assertEquals("stage " + (stage + 1), 9, game.state());
            game.press(Game.LEFT);
        }
    }

    @Test
    public void campaignPlaysEveryStageWithItsStoriesToTheLastPassScreen() throws Exception
    {
        Game game = Game.startWith(new int[] { 6 }, new String[] { "1" });
        game.press(Game.FIRE);
        for (int stage = 0; stage < 18; stage++)
        {
            game.press(Game.FIRE);
            assertEquals("stage " + (stage + 1), 6, game.state());
            for (int i = 0; i < 9 && game.state() == 6; i++) {
                game.press(Game.FIRE);
            }
            game.frames(25);
            game.solve(stage);
            game.frames(10);
            game.press(Game.FIRE);
            for (int i = 0; i < 9 && game.state() == 2; i++) {
                game.press(Game.FIRE);
            }
            assertEquals("stage " + (stage + 1), 10, game.state());
        }
        assertEquals(0, ((Integer) Game.get("passMenuSelection")).intValue());
        // Slot 1 ends at 17, the index of the last stage.
        assertEquals("17", Game.slot(1));
    }
}
