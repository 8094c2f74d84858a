/*
 * Plays level 1 through the emulator to reach the two endings that do not use the door. With
 * timeLeft set to 2 the clock runs to 0 and gives endState 4, and going on replays floor 0 with
 * 180 back on the clock. With mood set to 0 the game gives endState 3, and past the summary it
 * returns to the main menu (state 4).
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ClockMoodTest {

    @Test
    public void timeOverReplaysTheLevelAndMoodZeroLoses() {
        Driver.newGame();
        GameCanvas game = Driver.game;
        game.timeLeft = 2;
        Driver.await("time over", () -> game.overlayActive && game.endState == 4);
        assertEquals(0, game.timeLeft);
        Driver.await("the time over panel", () -> game.overlayStep == 10);
        Driver.pastTheSummary();
        Driver.playLevel();
        assertEquals(0, GameCanvas.floor);
        assertEquals(180, game.timeLeft);

        GameCanvas.mood = 0;
        Driver.await("the loss", () -> game.overlayActive && game.endState == 3);
        Driver.pastTheSummary();
        Driver.await("the main menu", () -> Menu.state == 4);
    }
}
