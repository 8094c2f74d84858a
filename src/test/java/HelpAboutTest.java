/*
 * Opens Help (index 1, one step down) and About from the main menu, each as a Form titled after
 * it. Two presses of 2 from index 1 wrap past 0 to 5, the About item. The back command is invoked
 * directly on the canvas and must bring back the canvas and menu state 4.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;

import org.junit.Test;

public class HelpAboutTest {

    @Test
    public void helpAndAboutOpenAndBackReturnsToTheMenu() {
        Driver.toMainMenu();
        Driver.tap(Canvas.KEY_NUM8);
        openAndGoBack("Help");
        Driver.tap(Canvas.KEY_NUM2);
        Driver.tap(Canvas.KEY_NUM2);
        assertEquals(5, Driver.game.selectedIndex);
        openAndGoBack("About");
    }

    private static void openAndGoBack(String title) {
        Driver.tap(Driver.SELECT);
        Driver.await(title, () -> Driver.menu.display.getCurrent() instanceof Form);
        Form form = (Form) Driver.menu.display.getCurrent();
        assertEquals(title, form.getTitle());
        Driver.game.commandAction(Driver.game.backCommand, form);
        Driver.await("the menu", () -> Driver.menu.display.getCurrent() == Driver.game);
        assertSame(Driver.game, Driver.menu.display.getCurrent());
        assertEquals(4, Menu.state);
    }
}
