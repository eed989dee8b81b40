/*
 * End-to-end tests that each start the MIDlet through the Game harness and drive its canvas frame
 * by frame with key presses and pointer drags. They check the canvas's state numbers and save
 * slots by reflection. The emulator's SMS connection decides payment paths: deliver(true) lets a
 * purchase go through, and the After hook sets it back to false so every test begins unpaid.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * One test a job, each through MainMIDlet and GameCanvas as MicroEmulator runs them.
 */
public class GameJobsTest {
    @After
    public void unpaid()
    {
        org.microemu.cldc.sms.Connection.deliver(false);
    }

    @Test
    public void startShowsLogosThenSoundPromptThenMenu() throws Exception
    {
        Game game = Game.start();
        game.frames(1);
        // One frame after start the canvas is still in state 0. toMenu then backdates startTime by
        // 5 s and presses FIRE at the sound prompt, which must leave sound on.
        assertEquals(0, game.state());
        game.toMenu();
        assertEquals(1, game.state());
        assertTrue(GameCanvas.soundOn);
    }

    @Test
    public void mainMenuPagesHelpTogglesSoundAndExits() throws Exception
    {
        Game game = Game.start().toMenu();
        game.press(Game.RIGHT);
        game.press(Game.RIGHT);
        game.press(Game.FIRE);
        game.frames(10);
        // Two RIGHTs and FIRE open menu page 4, whose text moves to its second page with DOWN.
        assertEquals(4, ((Byte) game.field("menuPage")).intValue());
        game.press(Game.DOWN);
        assertEquals(1, ((Integer) game.field("textPage")).intValue());
        game.press(Game.SOFT_RIGHT);
        game.frames(10);
        game.press(Game.RIGHT);
        game.press(Game.FIRE);
        game.frames(10);
        game.press(Game.DOWN);
        assertFalse(GameCanvas.soundOn);
        game.press(Game.SOFT_RIGHT);
        game.frames(10);
        game.press(Game.RIGHT);
        game.press(Game.RIGHT);
        game.press(Game.FIRE);
        assertEquals(15, game.state());
        game.press(Game.SOFT_RIGHT);
        // SOFT_RIGHT in state 15 ends the MIDlet, so the emulator no longer has it current.
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof MainMIDlet);
    }

    @Test
    public void newGamePlaysStageOneThroughItsStoriesToThePassScreen() throws Exception
    {
        Game game = Game.start().toMenu();
        game.press(Game.FIRE);
        // FIRE leads from the menu to state 9, then 6. Two more FIREs reach play state 2, and 25
        // frames pass, as Game.play also waits.
        assertEquals(9, game.state());
        game.press(Game.FIRE);
        assertEquals(6, game.state());
        game.press(Game.FIRE);
        game.press(Game.FIRE);
        assertEquals(2, game.state());
        game.frames(25);
        // Keys: from cell 0 DOWN selects cell 3 below it, whose only way is down.
        game.press(Game.DOWN);
        game.press(Game.FIRE);
        assertEquals(3, Game.cell(3).row);
        // UP marks the empty square it left; RIGHT then selects cell 4, which can go left or
        // down: arrows show and LEFT picks.
        game.press(Game.UP);
        assertTrue(Board.squares[2][0].marked);
        game.press(Game.RIGHT);
        game.press(Game.FIRE);
        assertTrue(Game.cell(4).showingTargets);
        game.press(Game.LEFT);
        assertEquals(0, Game.cell(4).col);
        // SOFT_LEFT takes back that move, returning cell 4 to column 1.
        game.press(Game.SOFT_LEFT);
        assertEquals(1, Game.cell(4).col);
        game.drag(4, 2);
        // The pointer does the rest of the recorded solution.
        game.drag(5, 1);
        game.drag(1, 1);
        game.drag(5, 3);
        game.drag(1, 1);
        game.drag(1, 1);
        // The last drag completes the stage and sets doneShown. Three FIREs then reach the pass
        // screen, state 10.
        assertTrue(((Boolean) Game.get("doneShown")).booleanValue());
        game.frames(10);
        game.press(Game.FIRE);
        game.press(Game.FIRE);
        game.press(Game.FIRE);
        assertEquals(10, game.state());
    }

    @Test
    public void passScreenReplaysTheSolutionThenGoesOn() throws Exception
    {
        Game game = Game.start().toMenu().play(0);
        game.solve(0);
        game.frames(10);
        game.press(Game.FIRE);
        game.press(Game.SOFT_RIGHT);
        assertEquals(10, game.state());
        game.press(Game.UP);
        game.press(Game.FIRE);
        // From the pass screen, UP and FIRE start the replay in state 7. Seven FIREs step it back
        // to 10, and the next FIRE moves to stage index 1 and state 12, as in the unlock test.
        assertEquals(7, game.state());
        for (int i = 0; i < 7; i++) {
            game.press(Game.FIRE);
        }
        assertEquals(10, game.state());
        game.press(Game.FIRE);
        assertEquals(1, ((Integer) Game.get("stageIndex")).intValue());
        assertEquals(12, game.state());
    }

    @Test
    public void bestWayStepsForwardAndBackThenReturnsToTheMap() throws Exception
    {
        Game game = Game.start().toMenu();
        game.press(Game.RIGHT);
        game.press(Game.FIRE);
        game.press(Game.FIRE);
        assertEquals(7, game.state());
        game.press(Game.FIRE);
        game.press(Game.FIRE);
        game.press(Game.SOFT_LEFT);
        // Two FIREs step the replay forward and SOFT_LEFT steps one back, leaving triggerIndex 1
        // with cell 4 at column 1. Six more FIREs end on state 9.
        assertEquals(1, ((Integer) game.field("triggerIndex")).intValue());
        assertEquals(1, Game.cell(4).col);
        for (int i = 0; i < 6; i++) {
            game.press(Game.FIRE);
        }
        assertEquals(9, game.state());
    }

    @Test
    public void staffOfferSellsStaffsThatKnockOutASmallCell() throws Exception
    {
        Game game = Game.start().toMenu().play(0);
        game.press(Game.KEY_0);
        assertEquals(12, game.state());
        org.microemu.cldc.sms.Connection.deliver(true);
        game.press(Game.SOFT_LEFT);
        assertTrue(game.until(2));
        // With delivery on, the purchase puts 10 in slot 8. One throw uses one staff and writes
        // slot 7 as "1,a" plus the letter 'a' + index, e.g. "1,ac," for cell 2.
        assertEquals("10", Game.slot(8));
        int cleared = game.knockOut();
        assertEquals(0, Game.cell(cleared).kind);
        assertEquals("1,a" + (char) ('a' + cleared) + ",", Game.slot(7));
        assertEquals("9", Game.slot(8));
    }

    @Test
    public void pausedGameIsSavedAndContinuesAfterARestart() throws Exception
    {
        Game game = Game.start().toMenu().play(0);
        game.drag(5, 1);
        game.press(Game.SOFT_RIGHT);
        // Dragging cell 5 down puts it at row 3. SOFT_RIGHT enters state 11, and DOWN then FIRE
        // return to play.
        assertEquals(11, game.state());
        game.press(Game.DOWN);
        game.press(Game.FIRE);
        assertEquals(2, game.state());
        game.press(Game.SOFT_RIGHT);
        game.press(Game.UP);
        game.press(Game.FIRE);
        assertEquals(1, game.state());
        for (int i = 0; i < 6; i++) {
            game.press(Game.LEFT);
        }
        game.press(Game.FIRE);
        game.press(Game.SOFT_LEFT);
        // Restart builds a new canvas. Its second menu entry, RIGHT then FIRE, resumes play from
        // the save with cell 5 still at row 3.
        Game again = Game.restart();
        assertNotSame(game.canvas, again.canvas);
        again.toMenu();
        again.press(Game.RIGHT);
        again.press(Game.FIRE);
        assertEquals(2, again.state());
        assertEquals(3, Game.cell(5).row);
    }

    @Test
    public void stageTwoUnlockFailsUnpaidThenOpensWhenDelivered() throws Exception
    {
        Game game = Game.start().toMenu();
        game.press(Game.FIRE);
        game.press(Game.LEFT);
        game.press(Game.FIRE);
        assertEquals(12, game.state());
        game.press(Game.SOFT_LEFT);
        assertTrue(game.until(14));
        String[] texts = (String[]) Game.get("payResultText");
        // Unpaid, result screen 14 shows the third wait text, then returns to state 12 with slot 6
        // still 0.
        assertEquals(((String[]) Game.get("payWaitText"))[2], texts[0]);
        assertTrue(game.until(12));
        assertEquals("0", Game.slot(6));
        org.microemu.cldc.sms.Connection.deliver(true);
        game.press(Game.SOFT_LEFT);
        assertTrue(game.until(6));
        // Once delivered, slot 6 becomes 1, slot 8 holds 3, and stage index 1 opens in state 6.
        assertEquals("1", Game.slot(6));
        assertEquals("3", Game.slot(8));
        assertEquals(1, ((Integer) Game.get("stageIndex")).intValue());
    }

    @Test
    public void leavingTheWindowDuringPlayPausesTheGame() throws Exception
    {
        Game game = Game.start().toMenu().play(0);
        MIDletBridge.getMIDletAccess().pauseApp();
        MIDletBridge.getMIDletAccess().startApp();
        // Starting the app restarts the frame thread, which must move play to state 11. The loop
        // waits up to 100 × 20 ms, and pausing again stops the thread before the check.
        for (int i = 0; i < 100 && game.state() != 11; i++) {
            Thread.sleep(20);
        }
        MIDletBridge.getMIDletAccess().pauseApp();
        assertEquals(11, game.state());
    }
}
