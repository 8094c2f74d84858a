/*
 * Ends a game with a score twice through the emulator to test the name Form. A blank name, a name
 * with a space and a seven-character name each bring up an Alert with its own message. Cancel
 * returns to the main menu with nothing stored. Submit with a valid name stores it with scoreA,
 * shows the table (state 8), and BACK then leaves it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Alert;

import org.junit.Test;

public class HighScoreEntryTest {

    @Test
    public void badNamesRaiseTheAlertCancelLeavesAndSubmitStoresThenBackLeaves() {
        Driver.newGame();
        GameCanvas game = Driver.game;
        endWithAScore();
        // assertAlert puts the Form back after reading each Alert, so the next try starts from the
        // name entry again.
        assertAlert("", "Your Name is blank");
        assertAlert("a b", "No Space is allowed");
        // The field holds six characters; a phone that lets a seventh through meets the check.
        game.fanNameTextField.setMaxSize(7);
        assertAlert("abcdefg", "Name should not be more than 6 characters.");
        game.commandAction(game.cancelCommand, game.nameForm);
        assertEquals(4, Menu.state);
        assertNull(Driver.menu.highScores.names[0]);
        // The test waits until the canvas is shown again before sending SELECT, which starts the
        // second game.
        Driver.await("the menu", () -> !game.hidden);

        Driver.tap(Driver.SELECT);
        Driver.playLevel();
        endWithAScore();
        game.fanNameTextField.setString("Mia");
        game.commandAction(game.submitCommand, game.nameForm);
        assertEquals(8, Menu.state);
        Driver.await("the table", () -> Driver.menu.display.getCurrent() == game);
        assertEquals("Mia", Driver.menu.highScores.names[0]);
        assertEquals(game.scoreA, Driver.menu.highScores.scores[0]);
        // tapUntil repeats BACK until the menu reaches state 4, in case one tap arrives before the
        // table takes input.
        Driver.pause(300);
        Driver.tapUntil(Driver.BACK, "the main menu", () -> Menu.state == 4);
    }

    /** Level 1 left by its door, then all mood lost on level 2: the game ends with level 1's score. */
    private static void endWithAScore() {
        // Row 8 is the floor under level 1's door, so level 1 ends with a level score before level
        // 2 is lost.
        Driver.leaveByTheDoor(8);
        Driver.pastTheSummary();
        Driver.playLevel();
        GameCanvas.mood = 0;
        Driver.await("the loss", () -> Driver.game.endState == 3);
        Driver.pastTheSummary();
        Driver.await("the name entry", () -> Driver.menu.display.getCurrent() == Driver.game.nameForm);
    }

    private static void assertAlert(String name, String message) {
        GameCanvas game = Driver.game;
        // setString followed by submitCommand stands in for typing and pressing Submit. setCurrent
        // back to the Form undoes the switch to the Alert.
        game.fanNameTextField.setString(name);
        game.commandAction(game.submitCommand, game.nameForm);
        Driver.await("the alert", () -> Driver.menu.display.getCurrent() instanceof Alert);
        assertEquals(message, ((Alert) Driver.menu.display.getCurrent()).getString());
        Driver.menu.display.setCurrent(game.nameForm);
        Driver.await("the name entry", () -> Driver.menu.display.getCurrent() == game.nameForm);
    }
}
