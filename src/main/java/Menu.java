/*
 * Sets up the game from the constructor rather than from startApp: it opens the score store,
 * builds the game canvas, sets the static state to 1 and shows the canvas at once, and it closes
 * the store when destroyed.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Menu extends MIDlet 
                  {

  public Display display;
  public HighScores highScores;
  public GameCanvas gameScreen;
  public static byte  state;
  public boolean submitscores;
  public boolean soundOn = false;

  public Menu() 
  {
    display = Display.getDisplay(this);
    try {
      highScores = HighScores.getInstance(this);
    } catch (Exception e){
    }
    gameScreen = new GameCanvas(this);
    state = 1;
    display.setCurrent(gameScreen);
  }
  
  public void startApp() 
  {
  }

  public void pauseApp() 
  {
  }

  public void destroyApp(boolean unconditional) 
  {
    try{
      highScores.close();
    }catch(Exception e){
    }
  }
  public void submit(String playername)
  {
    // An empty name skips both the score save and the canvas notification.
    if(!playername.equals("")) {
      if(highScores.addScore(gameScreen.fanName,gameScreen.scoreA)) {
        gameScreen.isScoreSaved(playername);
      } else {
        display.setCurrent(new Alert("Alert","Score could not be saved",null,AlertType.ERROR),gameScreen);
      }
    }
  }
}
