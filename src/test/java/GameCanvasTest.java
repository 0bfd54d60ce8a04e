/*
 * Plays the real game inside a headless MicroEmulator. start launches LLK_MIDlet once and polls
 * the display for its GameCanvas; every test then drives that single shared canvas by calling
 * keyPressed and by writing its fields and the static state directly. Because the frame thread
 * keeps running, timing tests sleep and then read the clock. Each test sets up the state it needs
 * with play and fill rather than relying on test order.
 */
import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.HashSet;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.Headless;

/** 通过模拟器启动真正的MIDlet，用按键来玩 */
public class GameCanvasTest
{
  /**
   * Raw key codes given to keyPressed; the tests rely on -1 to -5 being mapped to the game actions
   * UP, DOWN, LEFT, RIGHT and FIRE, and KEY5 equals Canvas.KEY_NUM5.
   */
  static final int UP=-1,DOWN=-2,LEFT=-3,RIGHT=-4,FIRE=-5,RIGHT_SOFT=-7,KEY5='5';
  static GameCanvas game;
  static int stateAtStart;

  @BeforeClass
  public static void start() throws Exception
  {
    Headless.main(new String[]{"--usesystemclassloader","LLK_MIDlet"});
    // Polls up to 50 times, 100 ms apart, for the canvas the MIDlet puts on the display.
    for(int i=0;i<50&&game==null;i++,Thread.sleep(100))
      game=(GameCanvas)Display.getDisplay(LLK_MIDlet.instance).getCurrent();
    // Recorded before any test changes the shared static state.
    stateAtStart=GameCanvas.state;
  }

  /** 从地图开始第一关 */
  static void play()
  {
    // Needs LLK_MIDlet.level of at least 1, since FIRE on index 0 starts level 1 only when it is
    // unlocked; this resets the score to 0 and each stock to 3.
    GameCanvas.state=GameCanvas.MAP;
    game.mapIndex=0;
    game.keyPressed(FIRE);
  }

  /** 用一种图块填满棋盘，0为清空 */
  static void fill(int kind)
  {
    for(int r=0;r<12;r++)
      for(int c=0;c<10;c++)
        game.map[r][c]=r>0&&r<11&&c>0&&c<9?kind:0;
  }

  /** 依次选中两格，返回是否消除 */
  static boolean match(int r1,int c1,int r2,int c2)
  {
    // Sets the cursor directly and presses FIRE twice; success is judged by both cells being
    // empty.
    game.cursorRow=r1;game.cursorCol=c1;
    game.keyPressed(FIRE);
    game.cursorRow=r2;game.cursorCol=c2;
    game.keyPressed(FIRE);
    return game.map[r1][c1]==0&&game.map[r2][c2]==0;
  }

  @Test
  public void startShowsMenu()
  {
    assertEquals(GameCanvas.MENU,stateAtStart);
  }

  /** 滚动字幕接上的文字与正文同高，向左向右都是 */
  @Test
  public void marqueeCopyKeepsHeight()
  {
    final HashSet<Integer> ys=new HashSet<>();
    // Records only the y of every string drawn, so a single value means the text and its copy
    // share one baseline.
    Graphics g=new Graphics(){public void drawString(String s,int x,int y,int a){ys.add(y);}};
    // Runs the check for both direction values placed at index 6 of the layout array, clearing the
    // set between them.
    for(int dir=1;dir<=2;dir++,ys.clear())
    {
      ScrollingText text=new ScrollingText(g,"方向键移动",new int[]{0,300,240,20,240,300,dir,3},Font.getDefaultFont());
      for(int i=0;i<200;i++) text.scroll();
      assertEquals("direction "+dir,1,ys.size());
    }
  }

  @Test
  public void rulesOpenAndClose()
  {
    GameCanvas.state=GameCanvas.MENU;
    game.menuIndex=0;
    // UP from entry 0 wraps to entry 2, the rules.
    game.keyPressed(UP);
    game.keyPressed(FIRE);
    assertEquals(GameCanvas.RULES,GameCanvas.state);
    // DOWN scrolls the rules instead of leaving them.
    game.keyPressed(DOWN);
    assertEquals(GameCanvas.RULES,GameCanvas.state);
    game.keyPressed(FIRE);
    assertEquals(GameCanvas.MENU,GameCanvas.state);
  }

  @Test
  public void pauseFreezesAndKeyResumes() throws Exception
  {
    play();
    Thread.sleep(300);
    assertTrue(game.music.playing);
    // The test expects pauseApp to stop the clock and the music; the first sleep lets a frame pass
    // before time is sampled.
    LLK_MIDlet.instance.pauseApp();
    Thread.sleep(300);
    int time=game.time;
    Thread.sleep(300);
    assertEquals(time,game.time);
    assertFalse(game.music.playing);
    // Any key resumes the state that was active before the pause.
    game.keyPressed(FIRE);
    assertEquals(GameCanvas.PLAY,GameCanvas.state);
    Thread.sleep(300);
    assertTrue(game.time<time);
    assertTrue(game.music.playing);
  }

  @Test
  public void destroyAppSavesWhatNextStartLoads()
  {
    game.lastPoints=4;game.savedBombStock=1;game.savedShuffleStock=2;
    game.savedHintStock=0;game.savedTimeStock=3;game.savedScore=120;
    LLK_MIDlet.level=5;LLK_MIDlet.score=300;
    // Saves through destroyApp and then overwrites the statics, so the assertion can pass only if
    // the new canvas reloads them.
    LLK_MIDlet.instance.destroyApp(true);
    LLK_MIDlet.level=3;LLK_MIDlet.score=0;
    GameCanvas next=new GameCanvas(LLK_MIDlet.instance,"audio/midi");
    // Order: six values from the LLK store, then the level and best score from the check store.
    assertArrayEquals(new int[]{4,1,2,0,3,120,5,300},new int[]{next.lastPoints,next.savedBombStock,
      next.savedShuffleStock,next.savedHintStock,next.savedTimeStock,next.savedScore,LLK_MIDlet.level,LLK_MIDlet.score});
  }

  @Test
  public void joinablePairIsRemovedAndScores()
  {
    play();
    fill(0);
    game.map[1][1]=game.map[1][3]=1;
    // A second pair keeps the board non-empty, so the removal does not end the level.
    game.map[5][5]=game.map[9][2]=2;
    game.cursorRow=game.cursorCol=1;
    game.keyPressed(KEY5);
    game.keyPressed(RIGHT);
    game.keyPressed(RIGHT);
    game.keyPressed(KEY5);
    assertEquals(0,game.map[1][1]+game.map[1][3]);
    // The first pair of a level has combo 1, worth 10.
    assertEquals(10,game.score);
  }

  @Test
  public void pathRule()
  {
    play();
    // Kind 10 fills every cell, so only the cells opened for each case form paths.
    fill(10);
    game.map[3][2]=game.map[3][4]=1;game.map[3][3]=0;
    assertTrue("straight",match(3,2,3,4));
    game.map[5][2]=game.map[6][3]=2;game.map[5][3]=0;
    assertTrue("one turn",match(5,2,6,3));
    game.map[8][2]=game.map[8][4]=3;game.map[7][2]=game.map[7][3]=game.map[7][4]=0;
    assertTrue("two turns",match(8,2,8,4));
    game.map[1][3]=game.map[1][6]=4;
    // Row 1 cells 4 and 5 hold tiles, so the path goes up into empty row 0 and back down.
    assertTrue("through the ring",match(1,3,1,6));
    game.map[2][6]=game.map[4][8]=5;game.map[2][7]=game.map[3][7]=game.map[3][8]=0;
    // No route of at most three legs exists for this pair.
    assertFalse("four segments",match(2,6,4,8));
    game.map[9][5]=game.map[9][7]=6;
    assertFalse("blocked",match(9,5,9,7));
    game.map[10][1]=7;game.map[10][2]=8;
    assertFalse("two kinds",match(10,1,10,2));
    // A failed second pick becomes the new selection, here (10,2).
    assertEquals(10,game.selRow);
    assertEquals(2,game.selCol);
  }

  /** 只剩一对，消掉它 */
  static void clearBoard()
  {
    fill(0);
    game.map[4][4]=game.map[4][5]=1;
    match(4,4,4,5);
  }

  @Test
  public void clearedBoardOpensNextLevel()
  {
    LLK_MIDlet.level=3;
    play();
    // Jumps to stage 3 directly; play only ensures a running game.
    game.startLevel(3);
    clearBoard();
    // Clearing stage 3 unlocks level 4.
    assertEquals(GameCanvas.WIN,GameCanvas.state);
    assertEquals(4,LLK_MIDlet.level);
    game.keyPressed(FIRE);
    assertEquals(GameCanvas.PLAY,GameCanvas.state);
    assertEquals(4,game.stage);
    // The next stage records the 10 points earned as its starting score.
    assertEquals(10,game.savedScore);
    game.startLevel(10);
    clearBoard();
    assertEquals(GameCanvas.ALLCLEAR,GameCanvas.state);
    // Clearing stage 10 zeroes lastPoints, so Continue is disabled.
    assertEquals(0,game.lastPoints);
    game.keyPressed(FIRE);
    assertEquals(GameCanvas.MENU,GameCanvas.state);
  }

  @Test
  public void timeRunningOutEndsLevel() throws Exception
  {
    play();
    game.time=2;
    // About five 100 ms frames pass, more than the 2 frames left on the clock.
    Thread.sleep(500);
    assertEquals(GameCanvas.TIMEOUT,GameCanvas.state);
    game.keyPressed(FIRE);
    assertEquals(GameCanvas.MENU,GameCanvas.state);
  }

  @Test
  public void mapStartsOpenLevelAndRefusesLocked()
  {
    LLK_MIDlet.level=3;
    GameCanvas.state=GameCanvas.MAP;
    game.mapIndex=0;
    game.keyPressed(RIGHT);
    game.keyPressed(RIGHT);
    game.keyPressed(RIGHT);
    // mapIndex 3 is level 4, locked while level is 3, so FIRE is ignored.
    game.keyPressed(FIRE);
    assertEquals(GameCanvas.MAP,GameCanvas.state);
    game.keyPressed(LEFT);
    game.score=50;
    // Level 3 starts fresh, with the score reset and three of each item.
    game.keyPressed(FIRE);
    assertEquals(GameCanvas.PLAY,GameCanvas.state);
    assertEquals(3,game.stage);
    assertEquals(0,game.score);
    assertArrayEquals(new int[]{3,3,3,3},game.items);
    game.keyPressed(RIGHT_SOFT);
    assertEquals(GameCanvas.MENU,GameCanvas.state);
  }

  @Test
  public void continueResumesSavedLevel()
  {
    GameCanvas.state=GameCanvas.MENU;
    game.lastPoints=0;
    game.menuIndex=0;
    // DOWN moves to Continue, which does nothing while lastPoints is 0.
    game.keyPressed(DOWN);
    game.keyPressed(FIRE);
    assertEquals(GameCanvas.MENU,GameCanvas.state);
    game.lastPoints=5;game.savedScore=70;
    game.savedBombStock=1;game.savedShuffleStock=2;game.savedHintStock=0;game.savedTimeStock=3;
    game.keyPressed(FIRE);
    assertEquals(GameCanvas.PLAY,GameCanvas.state);
    assertEquals(5,game.stage);
    assertEquals(70,game.score);
    assertArrayEquals(new int[]{1,2,0,3},game.items);
  }

  @Test
  public void bombRemovesJoinablePair()
  {
    play();
    fill(0);
    game.map[4][4]=game.map[4][5]=1;
    // Key '1' is the bomb; it removes the only pair, costing one bomb and scoring 10.
    game.keyPressed('1');
    assertEquals(0,game.map[4][4]+game.map[4][5]);
    assertEquals(2,game.items[0]);
    assertEquals(10,game.score);
  }

  @Test
  public void shuffleKeepsSameTiles()
  {
    play();
    // Two cells are emptied first to check that shuffle keeps empty cells in place.
    game.map[3][3]=game.map[6][6]=0;
    int[] before=tiles();
    game.keyPressed('3');
    assertArrayEquals(before,tiles());
    assertEquals(0,game.map[3][3]+game.map[6][6]);
    assertEquals(2,game.items[1]);
  }

  static int[] tiles()
  {
    // Sorted contents of all 120 cells, so equal arrays mean the same tiles in any arrangement.
    int[] t=new int[120];
    for(int i=0;i<120;i++) t[i]=game.map[i/10][i%10];
    Arrays.sort(t);
    return t;
  }

  @Test
  public void hintMarksJoinablePair()
  {
    play();
    game.keyPressed('7');
    int[] h=game.hint;
    assertNotNull(game.link(h[0],h[1],h[2],h[3]));
    assertEquals(2,game.items[2]);
  }

  @Test
  public void addTimeRaisesClock()
  {
    play();
    game.time=100;
    game.keyPressed('9');
    // 100 plus 300 frames, well below the stage 1 limit of 3000.
    assertTrue(game.time>300);
    assertEquals(2,game.items[3]);
  }

  @Test
  public void emptyStockChangesNothing()
  {
    play();
    game.items=new int[4];
    int[][] map=new int[12][];
    for(int r=0;r<12;r++) map[r]=game.map[r].clone();
    game.time=100;
    // With zero stock no key changes the board, hint or stock; time can only have gone down
    // through the running clock.
    game.keyPressed('1');game.keyPressed('3');game.keyPressed('7');game.keyPressed('9');
    assertArrayEquals(map,game.map);
    assertNull(game.hint);
    assertTrue(game.time<=100);
    assertArrayEquals(new int[4],game.items);
  }
}
