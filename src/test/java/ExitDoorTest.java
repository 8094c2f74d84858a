/*
 * Walks all three floors by putting the hero straight onto the floor under each exit door (rows 8,
 * 26 and 34) instead of steering him. It checks that the door waits for every fan, that floors 0
 * and 1 end with endState 1 and floor 2 with endState 2, and that the game then asks for a name.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class ExitDoorTest {

    @Test
    public void theDoorEndsEachLevelOnceTheFansAreWooedAndTheThirdWins() {
        Driver.newGame();
        GameCanvas game = Driver.game;
        Actor hero = game.hero;
        // The floor under level 1's door, with one fan still to woo: the door stays shut.
        hero.posX = GameCanvas.exitCol[0] * GameCanvas.move;
        hero.posY = 8 * GameCanvas.move - hero.height;
        game.fansWooed = game.fansToWoo - 1;
        // Half a second lets the game loop run with the hero on the door one fan short. No overlay
        // means the level has not ended.
        Driver.pause(500);
        assertFalse(game.overlayActive);

        Driver.leaveByTheDoor(8);
        assertEquals(1, game.endState);
        // The expected level score is 8 * 50 plus mood and timeLeft, both read after the level has
        // ended.
        assertEquals(8 * 50 + GameCanvas.mood + game.timeLeft, game.scorePerLevel[0]);
        Driver.pastTheSummary();
        Driver.playLevel();
        assertEquals(1, GameCanvas.floor);
        assertEquals(10, game.fansToWoo);

        Driver.leaveByTheDoor(26);
        assertEquals(1, game.endState);
        Driver.pastTheSummary();
        Driver.playLevel();
        assertEquals(2, GameCanvas.floor);

        Driver.leaveByTheDoor(34);
        assertEquals(2, game.endState);
        Driver.pastTheSummary();
        Driver.await("the name entry", () -> Driver.menu.display.getCurrent() == game.nameForm);
        assertEquals(3, GameCanvas.floor);
    }
}
