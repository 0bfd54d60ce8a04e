/*
 * Runs the game as a MIDlet. The first startApp builds the canvas and starts its thread, and
 * pauseApp only sets the canvas's static state. destroyApp writes two record stores before
 * exiting. Each store is opened, saved and closed in turn through the canvas's one helper, because
 * saveScores writes to whichever store was opened last.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class LLK_MIDlet
  extends MIDlet
{
  public static LLK_MIDlet instance=null;
  private static GameCanvas game=null;
  public static int level=3;
  public static int score;
  private Display display;
  
  public LLK_MIDlet()
  {
    instance=this;
    if (display==null) display=Display.getDisplay(this);
  }
  
  public void startApp()
  {
    /* 显示屏管理器 */
    Displayable disp=Display.getDisplay(this).getCurrent();
    
    // Nothing is current only before the first setCurrent, so a resume after a pause reuses the
    // existing canvas.
    if (disp==null)
    {
      game=new GameCanvas(this,"audio/midi");
      game.startThread();
    }
    Display.getDisplay(instance).setCurrent(game);
  }
  
  public void pauseApp()
  {
    GameCanvas.state=777;
  }
  
  public void destroyApp(boolean e)
  {
    game.recordStorage.open("LLK");
    // The index order here fixes each value's record ID, and loadScores returns the values in that
    // same order.
    int[] buf=new int[6];
    buf[0]=game.lastPoints;
    buf[1]=game.savedBombStock;
    buf[2]=game.savedShuffleStock;
    buf[3]=game.savedHintStock;
    buf[4]=game.savedTimeStock;
    buf[5]=game.savedScore;
    game.recordStorage.saveScores(buf);//保存游戏存档
    game.recordStorage.close();
    
    game.recordStorage.open("check");
    int[] buf1=new int[2];
    buf1[0]=level;
    buf1[1]=score;
    game.recordStorage.saveScores(buf1);
    game.recordStorage.close();
    
    Display.getDisplay(this).setCurrent(null);
    notifyDestroyed();
  }
  
}
