/*
 * Plays the opening of level 1 through the emulator. Walking right reaches the first peel's hint
 * and then the peel, and 5 throws it out of peelStack. A pause button placed by the hero goes into
 * pauseStack, and 5 again turns on the pause power, during which a nearby reporter and the clock
 * stand still. Once the power ends, the reporter moves and slips on the peel.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class ItemsTest {

    @Test
    public void peelsAndPauseButtonsAreTakenUsedAndThrown() {
        Driver.newGame();
        GameCanvas game = Driver.game;
        Actor hero = game.hero;

        // The level's first peel lies on the starting floor, to the right.
        game.keyPressed(Canvas.KEY_NUM6);
        Driver.await("the peel hint", () -> GameCanvas.bannerShown);
        assertEquals(-1, GameCanvas.peelHint);
        assertEquals(10, GameCanvas.bannerIndex);
        Driver.tap(Driver.FIVE);
        assertFalse(GameCanvas.bannerShown);
        game.keyPressed(Canvas.KEY_NUM6);
        Driver.await("the peel", () -> !game.peelStack.empty());
        // Releasing the key stops the walk, so the throw starts from a standing hero.
        game.keyReleased(Canvas.KEY_NUM6);
        Driver.await("the stop", () -> hero.state == 0);

        Item peel = (Item) game.peelStack.peek();
        Driver.tap(Driver.FIVE);
        // State 5 is the throw. The peel is marked thrown some ticks later, after which the stack
        // is empty.
        assertEquals(5, hero.state);
        Driver.await("the throw", () -> peel.thrown);
        assertTrue(game.peelStack.empty());

        Item button = game.pausePickups[0];
        // The button is placed 8 pixels off the hero on both axes, inside the trigger band, as
        // type 4, so it raises the pause hint (index 6).
        button.place(hero.posX + 8, hero.posY + 8, 4);
        Driver.await("the pause hint", () -> GameCanvas.bannerShown);
        assertEquals(6, GameCanvas.bannerIndex);
        // After this 5 the button is in pauseStack and is no longer visible.
        Driver.tap(Driver.FIVE);
        assertEquals(1, game.pauseStack.size());
        assertFalse(button.visible);

        // A reporter behind the hero, within reach, but the pause power keeps him and the clock still.
        Driver.tap(Driver.FIVE);
        assertTrue(game.pausePowerOn);
        Actor reporter = game.npcs[5];
        reporter.reset(hero.posX - 60, hero.posY, 1);
        int time = game.timeLeft;
        // For a second and a half under the pause power, timeLeft does not drop and the reporter
        // does not notice the hero.
        Driver.pause(1500);
        assertEquals(time, game.timeLeft);
        assertEquals(0, reporter.state);

        Driver.await("the end of the pause power", () -> !game.pausePowerOn);
        Driver.await("the reporter hint", () -> GameCanvas.bannerShown);
        Driver.tap(Driver.FIVE);
        Driver.await("the reporter to slip on the peel", () -> reporter.state == 4);
        assertTrue(game.timeLeft < time);
    }
}
