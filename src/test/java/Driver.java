import static org.junit.Assert.fail;

import javax.microedition.lcdui.Canvas;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet under MicroEmulator in this JVM, once, and plays it through the canvas's own
 * key handlers, as the phone would.
 */
final class Driver {

    static final int SELECT = -6, BACK = -7, FIVE = Canvas.KEY_NUM5;
    static Menu menu;
    static GameCanvas game;

    interface Condition {
        boolean holds();
    }

    static void start() {
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "Menu"});
        menu = (Menu) MIDletBridge.getCurrentMIDlet();
        game = menu.gameScreen;
    }

    static void tap(int key) {
        game.keyPressed(key);
        game.keyReleased(key);
    }

    static void await(String what, Condition condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            pause(5);
        }
    }

    static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Splash, sound prompt (No), Press-5 title and the synopsis scrolled to its end. */
    static void toMainMenu() {
        start();
        await("the sound prompt", () -> Menu.state == 2);
        tap(Canvas.KEY_NUM8);
        tap(SELECT);
        await("the title", () -> Menu.state == 3);
        tap(FIVE);
        await("the synopsis", () -> Menu.state == 11);
        game.keyPressed(Canvas.KEY_NUM8);
        await("the synopsis end", () -> game.synopsisLine == GameCanvas.synopsisLines.length - 1);
        game.keyReleased(Canvas.KEY_NUM8);
        tap(FIVE);
        await("the main menu", () -> Menu.state == 4);
    }

    /** New Game from the main menu, through loading and the level intro, into play. */
    static void newGame() {
        toMainMenu();
        tap(SELECT);
        playLevel();
    }

    static void playLevel() {
        await("the level intro", () -> Menu.state == 9 && game.overlayActive && game.endState == 0
                && game.overlayStep >= 3);
        tapUntil(FIVE, "play", () -> !game.overlayActive);
    }

    /** Presses the key until the condition holds; a hint banner over a result screen takes a 5 too. */
    static void tapUntil(int key, String what, Condition condition) {
        await(what, () -> {
            if (condition.holds()) {
                return true;
            }
            tap(key);
            pause(150);
            return false;
        });
    }

    /** Puts the hero on the floor under the exit door with every fan wooed, until the level ends. */
    static void leaveByTheDoor(int floorRow) {
        game.fansWooed = game.fansToWoo;
        game.hero.posX = GameCanvas.exitCol[GameCanvas.floor] * GameCanvas.move;
        game.hero.posY = floorRow * GameCanvas.move - game.hero.height;
        await("the end of the level", () -> game.overlayActive && game.endState != 0);
    }

    /** From a result screen to the summary, then 5 once more. */
    static void pastTheSummary() {
        tapUntil(FIVE, "the summary", () -> game.endState == 5 && game.overlayStep >= 3);
        tap(FIVE);
    }
}
