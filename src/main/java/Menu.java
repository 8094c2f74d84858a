/*
 * Sets up the game from the constructor rather than from startApp: it opens the score store,
 * builds the game canvas, sets the static phase to 1 and shows the canvas at once, and it closes
 * the store when destroyed.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Menu extends MIDlet 
                  {

  public Display display;
  public ScoreStore scores;
  public GameCanvas gameScreen;
  public static byte  phase;
  public boolean submitscores;
  public boolean ready = false;

  public Menu() 
  {
    display = Display.getDisplay(this);
    try {
      scores = ScoreStore.open(this);
    } catch (Exception e){
    }
    gameScreen = new GameCanvas(this);
    phase = 1;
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
      scores.close();
    }catch(Exception e){
    }
  }
  public void submit(String playername)
  {
    // An empty name skips both the score save and the canvas notification.
    if(!playername.equals("")) {
      scores.save(gameScreen.playerName,gameScreen.finalScore);
      gameScreen.isScoreSaved(playername);
    }
  }
}
