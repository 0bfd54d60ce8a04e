/*
 * Runs a tile-matching game drawn into a 240x320 off-screen buffer. A background thread started by
 * startThread wakes every 100 ms; holding the canvas lock, it counts down the clock in PLAY,
 * redraws the buffer for the current state and asks for a repaint. keyPressed, holding the same
 * lock, moves between the menu, rules, level map, play and end screens. The board is a 12x10 grid
 * whose outer ring is kept empty so link can route paths around the tiles. startLevel deals and
 * shuffles, and each picked pair goes through link and remove, which score it, animate it and
 * detect a cleared board.
 */
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** 连连看的游戏画布：菜单、规则、关卡地图、游戏、暂停 */
public final class GameCanvas extends Canvas implements Runnable, ColorPalette
{
  /**
   * Screen states; the value 777, drawn with the pause caption, is handled as an extra state that
   * any key leaves by restoring prevState.
   */
  static final int MENU=0,RULES=1,MAP=2,PLAY=3,WIN=4,TIMEOUT=5,ALLCLEAR=6;
  private static final String[] MESSAGES={"过关","时间到","通关"};
  private static final String HELP="方向键移动 5/确定键选择 1炸弹 3重排 7提示 9加时 右软键返回";
  /**
   * Static, so every canvas and the tests share one current state; the frame thread and keyPressed
   * both change it while holding the canvas lock.
   */
  public static int state=MENU;
  static Image comboImage;
  /* 棋盘位置、爆炸图每帧的尺寸与格子中心的偏移，供PathDrawer和HighlightEffect使用 */
  int boardX=-10,boardY=10,bomWidth=52,bomHeight=52,cellCenterX=13,cellCenterY=13;
  int lineColor=0xFF0000;
  Graphics screenGraphics;
  /**
   * The five frames cut from bom.png, each bomWidth by bomHeight, left to right.
   */
  Image[] bomImages=new Image[5];
  RecordStoreHelper recordStorage;
  /* 存档：关卡与关卡开始时的道具和分数 */
  int lastPoints,savedBombStock,savedShuffleStock,savedHintStock,savedTimeStock,savedScore;
  MusicPlayer music;
  /* 棋盘：12行10列，外圈为空；0为空格 */
  int[][] map=new int[12][10];
  /**
   * tick counts PLAY frames, time is the frames left, lastPair is the tick of the last removal and
   * combo is the current chain length.
   */
  int stage,score,time,tick,lastPair,combo;
  int[] items=new int[4];//炸弹、重排、提示、加时
  /**
   * Pair {r1,c1,r2,c2} outlined by the hint item; cleared whenever tiles are removed or moved.
   */
  int[] hint;
  /**
   * selRow 0 means nothing is selected, because the cursor is kept within rows 1-10.
   */
  int cursorRow=1,cursorCol=1,selRow,selCol,menuIndex,mapIndex,prevState,pointsX,pointsY;
  private Image buffer,tiles,bigDigits;
  private DigitSprite digits,points,comboSprite;
  private PathDrawer line;
  private Vector effects=new Vector();
  private RulesCanvas rules;
  private ScrollingText marquee;
  private Random random=new Random();

  public GameCanvas(LLK_MIDlet midlet,String type)
  {
    // Everything is drawn into buffer and paint only copies it, so the frame thread can build a
    // frame while the previous one is shown.
    setFullScreenMode(true);
    buffer=Image.createImage(240,320);
    screenGraphics=buffer.getGraphics();
    try {
      tiles=Image.createImage("/tiles.png");
      bigDigits=Image.createImage("/bignum.png");
      comboImage=Image.createImage("/combo.png");
      digits=new DigitSprite(Image.createImage("/num.png"),(byte)8,(byte)10);
      Image bom=Image.createImage("/bom.png");
      // Cuts the explosion strip into five frames at x = 0, 52, 104, 156 and 208.
      for(int i=0;i<5;i++) bomImages[i]=Image.createImage(bom,i*bomWidth,0,bomWidth,bomHeight,0);
    } catch(IOException e) { e.printStackTrace(); }
    recordStorage=new RecordStoreHelper("LLK");
    // The LLK store holds six ints in the order of the saved fields; with no data the fields keep
    // their zero defaults, so Continue stays disabled.
    int[] s=recordStorage.loadScores();
    if(s!=null)
    {
      lastPoints=s[0];savedBombStock=s[1];savedShuffleStock=s[2];
      savedHintStock=s[3];savedTimeStock=s[4];savedScore=s[5];
    }
    // Closed before reopening as check, which holds the unlocked level and the best score.
    recordStorage.close();
    recordStorage.open("check");
    s=recordStorage.loadScores();
    if(s!=null) { LLK_MIDlet.level=s[0];LLK_MIDlet.score=s[1]; }
    recordStorage.close();
    // Music exists only for the audio/midi type, and run checks it for null.
    if(type.equals("audio/midi")) music=new MusicPlayer("/llk.mid","MIDI");
    rules=new RulesCanvas(40,75,160,170,0,0xFFFFFF);
    marquee=new ScrollingText(screenGraphics,HELP,new int[]{0,300,240,20,240,300,1,3},
      Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL));
  }

  public void startThread() { new Thread(this).start(); }

  public void run()
  {
    while(true)
    {
      synchronized(this)
      {
        // The pause state silences the music; every other state keeps it playing.
        if(music!=null) { if(state==777) music.stop(); else music.play(); }
        // Remembers the last non-paused state so a key press can return to it.
        if(state!=777) prevState=state;
        // One frame is one unit of time; at zero the level ends as TIMEOUT.
        if(state==PLAY) { tick++; if(--time<=0) { time=0;state=TIMEOUT; } }
        draw(screenGraphics);
      }
      // repaint and the sleep run outside the lock, so key presses are handled between frames.
      repaint();
      try { Thread.sleep(100); } catch(InterruptedException e) {}
    }
  }

  protected void paint(Graphics g) { g.drawImage(buffer,0,0,Graphics.TOP|Graphics.LEFT); }

  /** 关卡的时限（帧数，每秒10帧），关卡越高越短 */
  int limit() { return (32-2*stage)*100; }

  /** 开始一关：发牌、计时，并存下关卡开始时的分数和道具 */
  void startLevel(int n)
  {
    stage=n;
    // Deals 80 tiles over rows 1-10 and columns 1-8: i/2%10+1 gives kinds
    // 1,1,2,2,...,10,10,1,1,..., so each of the ten kinds appears eight times, in matching pairs.
    for(int i=0;i<80;i++) map[i/8+1][i%8+1]=i/2%10+1;
    shuffle();
    // The clock starts full at limit(), e.g. (32-2)*100 = 3000 frames for stage 1 and 1200 for
    // stage 10; lastPair=-99 keeps the first removal from counting as a combo.
    time=limit();tick=0;lastPair=-99;combo=0;
    line=null;points=comboSprite=null;effects.removeAllElements();
    marquee.setText("第"+n+"关 "+HELP);
    // lastPoints stores the level for Continue, together with the score and stock at its start, so
    // a resumed level restarts with what the player had when it began.
    lastPoints=n;savedScore=score;savedBombStock=items[0];savedShuffleStock=items[1];
    savedHintStock=items[2];savedTimeStock=items[3];
    state=PLAY;
  }

  /** 把棋盘上剩下的图块在它们所占的格子上重新打乱 */
  void shuffle()
  {
    // Fisher-Yates pass over the 80 inner cells, with index i mapping to row i/8+1 and column
    // i%8+1.
    for(int i=79;i>0;i--)
    {
      int j=random.nextInt(i+1),a=map[i/8+1][i%8+1],b=map[j/8+1][j%8+1];
      // Swaps only when both cells hold tiles, so empty cells stay empty and the same tiles remain
      // on the board.
      if(a!=0&&b!=0) { map[i/8+1][i%8+1]=b;map[j/8+1][j%8+1]=a; }
    }
    // Any hint or selection refers to old positions, so both are dropped.
    hint=null;selRow=0;
  }

  /** 沿直线从(r1,c1)走到(r2,c2)，中间的格子全空返回true；v不为空时记下每步方向（后走的在前） */
  private boolean segment(int r1,int c1,int r2,int c2,Vector v)
  {
    // Unit step toward the target on each axis; link only passes two points on a common row or
    // column, so one of dr and dc is zero.
    int dr=r2>r1?1:r2<r1?-1:0,dc=c2>c1?1:c2<c1?-1:0;
    while(r1!=r2||c1!=c2)
    {
      // Inserting at index 0 means that, across the three calls in remove, the vector ends up with
      // the last step first.
      if(v!=null) v.insertElementAt(dr<0?"N":dr>0?"S":dc>0?"E":"W",0);
      r1+=dr;c1+=dc;
      // The end cell itself is not checked, so it may hold a tile; only the cells in between must
      // be empty.
      if((r1!=r2||c1!=c2)&&map[r1][c1]!=0) return false;
    }
    return true;
  }

  /** 两格同类且能用不多于三条直线连通时，返回最短连线的两个拐点{r,c,r,c}，否则返回null */
  int[] link(int r1,int c1,int r2,int c2)
  {
    // Rejects the same cell, an empty cell and different kinds before any path search.
    if(r1==r2&&c1==c2||map[r1][c1]==0||map[r1][c1]!=map[r2][c2]) return null;
    int[] best=null;
    int length=999;
    // Tries 22 routes. For i < 12 the path runs vertically from the first tile to row i, across
    // that row, then vertically to the second tile. For i >= 12 it runs horizontally to column
    // i-12, along that column, then horizontally. Straight and one-turn paths are the cases where
    // a corner coincides with an end tile.
    for(int i=0;i<22;i++)
    {
      /* 拐点经过第i行，或第i-12列 */
      int ar=i<12?i:r1,ac=i<12?c1:i-12,br=i<12?i:r2,bc=i<12?c2:i-12;
      // l is the Manhattan length of the three legs; only a strictly shorter valid route replaces
      // best, so ties keep the lowest i.
      int l=Math.abs(ar-r1)+Math.abs(ac-c1)+Math.abs(br-ar)+Math.abs(bc-ac)+Math.abs(r2-br)+Math.abs(c2-bc);
      // Each corner must be empty unless it is its own end tile; e.g. for a straight pair on row
      // 3, the route with i=3 puts both corners on the tiles themselves.
      if(l<length&&(map[ar][ac]==0||ar==r1&&ac==c1)&&(map[br][bc]==0||br==r2&&bc==c2)
        &&segment(r1,c1,ar,ac,null)&&segment(ar,ac,br,bc,null)&&segment(br,bc,r2,c2,null))
      { length=l;best=new int[]{ar,ac,br,bc}; }
    }
    return best;
  }

  /** 找一对可以消除的图块{r1,c1,r2,c2}，没有返回null */
  int[] findPair()
  {
    // Scans every cell pair in row-major order, index a giving row a/10 and column a%10; ring and
    // empty cells fail link at once, and the first linkable pair is returned.
    for(int a=0;a<120;a++)
      for(int b=a+1;b<120;b++)
        if(link(a/10,a%10,b/10,b%10)!=null) return new int[]{a/10,a%10,b/10,b%10};
    return null;
  }

  /** 消除一对图块：连线、爆炸、计分、连击，清空棋盘则过关 */
  void remove(int r1,int c1,int r2,int c2)
  {
    // Callers check link first; the corners then rebuild the step list for PathDrawer.
    int[] p=link(r1,c1,r2,c2);
    Vector v=new Vector();
    segment(r1,c1,p[0],p[1],v);segment(p[0],p[1],p[2],p[3],v);segment(p[2],p[3],r2,c2,v);
    line=new PathDrawer(this,r1,c1,v);
    effects.addElement(new HighlightEffect(this,r1,c1));
    effects.addElement(new HighlightEffect(this,r2,c2));
    // Tiles are cleared only after the effects have been created at their positions.
    map[r1][c1]=map[r2][c2]=0;
    hint=null;selRow=0;
    // A pair within 30 ticks of the previous one extends the chain: removals at ticks 100, 120 and
    // 145 give combo 1, 2, 3 and add 10, 20 and 30 points.
    combo=tick-lastPair<=30?combo+1:1;
    lastPair=tick;
    score+=10*combo;
    if(score>LLK_MIDlet.score) LLK_MIDlet.score=score;
    points=new DigitSprite(bigDigits,(byte)20,(byte)16,10*combo,2);
    // The score popup is placed at the second tile's top-left pixel.
    pointsX=boardX+c2*26;pointsY=boardY+r2*26;
    if(combo>1)
    {
      comboSprite=new DigitSprite(bigDigits,(byte)20,(byte)16,combo,1);
      comboSprite.next=new DigitSprite(bigDigits,(byte)20,(byte)16,combo,2);
    }
    // Any remaining tile ends the method; otherwise the level is won.
    for(int i=0;i<120;i++) if(map[i/10][i%10]!=0) return;
    // Unlocks the next level, capped at 10, without lowering a higher unlock: clearing stage 3
    // while level 5 is already open keeps 5.
    LLK_MIDlet.level=Math.max(LLK_MIDlet.level,Math.min(stage+1,10));
    state=WIN;
    // After the last stage lastPoints is zeroed, which disables Continue in the menu.
    if(stage==10) { state=ALLCLEAR;lastPoints=0; }
  }

  /** 使用道具，用掉了返回true */
  private boolean useItem(int i)
  {
    // The index follows the key string 1379: bomb, shuffle, hint, add time.
    switch(i)
    {
      case 0:
        int[] p=findPair();
        if(p!=null) remove(p[0],p[1],p[2],p[3]);
        // With no pair on the board the bomb is not spent.
        return p!=null;
      case 1:
        shuffle();
        return true;
      case 2:
        hint=findPair();
        return hint!=null;
      default:
        // Adds 300 frames (30 seconds) but not past the full clock: at stage 1, 2900 goes to 3000.
        time=Math.min(time+300,limit());
        return true;
    }
  }

  /** 开始新游戏或继续存档 */
  private void newGame(int level,int startScore,int bomb,int shuffleStock,int hintStock,int timeStock)
  {
    score=startScore;
    // Replaces the whole inventory before startLevel records it as the level's starting stock.
    items=new int[]{bomb,shuffleStock,hintStock,timeStock};
    startLevel(level);
  }

  /**
   * Synchronized on the same lock as the frame thread, so input is not handled while a frame is
   * being updated and drawn.
   */
  protected synchronized void keyPressed(int key)
  {
    int a=getGameAction(key);
    switch(state)
    {
      // Any key leaves the pause state.
      case 777:
        state=prevState;
        break;
      // Continue works only when lastPoints names a saved level.
      case MENU:
        // UP adds 2 mod 3, the same as subtracting 1, so the three entries wrap: from 0, UP goes
        // to 2.
        if(a==UP||a==DOWN) menuIndex=(menuIndex+(a==UP?2:1))%3;
        else if(a==FIRE&&menuIndex==0) state=MAP;
        else if(a==FIRE&&menuIndex==1&&lastPoints>0)
          newGame(lastPoints,savedScore,savedBombStock,savedShuffleStock,savedHintStock,savedTimeStock);
        else if(a==FIRE&&menuIndex==2) state=RULES;
        break;
      case RULES:
        // Only UP and DOWN reach the rules view; any other key goes back.
        if(a==UP||a==DOWN) rules.keyPressed(key);
        else state=MENU;
        break;
      case MAP:
        // Key -7 is the right soft key; FIRE starts a level only if its index is below the
        // unlocked count, with zero score and three of each item.
        if(key==-7) state=MENU;
        else if(a==FIRE&&mapIndex<LLK_MIDlet.level) newGame(mapIndex+1,0,3,3,3,3);
        else if(a==LEFT||a==UP) mapIndex=Math.max(mapIndex-1,0);
        else if(a==RIGHT||a==DOWN) mapIndex=Math.min(mapIndex+1,9);
        break;
      case PLAY:
        // Number keys 1, 3, 7 and 9 map to items 0-3 and other keys give -1; the stock drops only
        // when useItem reports the item was used.
        int i="1379".indexOf((char)key);
        // On a pick, the inner break leaves the whole switch, so an empty cell or the already
        // selected cell is ignored.
        if(key==-7) state=MENU;
        else if(a==FIRE||key==KEY_NUM5)
        {
          /* 空格或同一格不算；第二次选中能连通的同类图块则消除，否则作为新的第一次选择 */
          if(map[cursorRow][cursorCol]==0||selRow==cursorRow&&selCol==cursorCol) break;
          // A second pick that cannot link becomes the new first pick.
          if(selRow>0&&link(selRow,selCol,cursorRow,cursorCol)!=null) remove(selRow,selCol,cursorRow,cursorCol);
          else { selRow=cursorRow;selCol=cursorCol; }
        }
        else if(a==UP) cursorRow=Math.max(cursorRow-1,1);
        else if(a==DOWN) cursorRow=Math.min(cursorRow+1,10);
        else if(a==LEFT) cursorCol=Math.max(cursorCol-1,1);
        else if(a==RIGHT) cursorCol=Math.min(cursorCol+1,8);
        else if(i>=0&&items[i]>0&&useItem(i)) items[i]--;
        break;
      case WIN:
        // Any key on the win screen deals the next stage.
        startLevel(stage+1);
        break;
      default:
        // TIMEOUT and ALLCLEAR return to the menu on any key.
        state=MENU;
    }
  }

  private void draw(Graphics g)
  {
    int s=state;//别的线程可能正在改变state
    g.setClip(0,0,240,320);
    g.setColor(s==PLAY?0x305030:0x203050);
    g.fillRect(0,0,240,320);
    g.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_LARGE));
    g.setColor(0xFFFFFF);
    switch(s)
    {
      case 777:
        g.drawString("暂停",120,150,Graphics.TOP|Graphics.HCENTER);
        // The pause screen returns early, without the help strip.
        return;
      case MENU:
        g.drawString("连连看",120,50,Graphics.TOP|Graphics.HCENTER);
        for(int i=0;i<3;i++)
        {
          g.setColor(i==menuIndex?0xFFFF00:0xA0A0A0);
          g.drawString(i==0?"开始游戏":i==1?"继续游戏":"游戏规则",120,120+i*40,Graphics.TOP|Graphics.HCENTER);
        }
        g.setColor(0xFFFFFF);
        g.drawString("最高分",70,260,Graphics.TOP|Graphics.HCENTER);
        digits.drawNumber(g,120,265,LLK_MIDlet.score);
        break;
      case RULES:
        rules.paint(g);
        break;
      case MAP:
        for(int i=0;i<10;i++)
        {
          /* 关卡标记与关卡号的位置 */
          g.setColor(i<LLK_MIDlet.level?0xFF9000:0x606060);
          g.fillArc(levelX[i],levelY[i],26,26,0,360);
          g.setColor(0xFFFF00);
          if(i==mapIndex) g.drawRect(levelX[i]-3,levelY[i]-3,31,31);
          digits.drawNumber(g,levelNumberX[i],levelNumberY[i],i+1);
        }
        break;
      default:
        // WIN, TIMEOUT and ALLCLEAR keep the board visible under their message, indexed from WIN:
        // TIMEOUT picks MESSAGES[1].
        drawGame(g);
        if(s!=PLAY) g.drawString(MESSAGES[s-WIN],120,150,Graphics.TOP|Graphics.HCENTER);
    }
    // The full clip is restored before the help strip at y 300, which matches the marquee's area.
    g.setClip(0,0,240,320);
    g.setColor(0xE0E0E0);
    g.fillRect(0,300,240,20);
    marquee.scroll();
  }

  private void drawGame(Graphics g)
  {
    /* 面板：关卡、分数、时间条与秒数、四种道具的数量 */
    g.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL));
    g.drawString("关",2,2,Graphics.TOP|Graphics.LEFT);
    digits.drawNumber(g,18,4,stage);
    g.drawString("分",44,2,Graphics.TOP|Graphics.LEFT);
    digits.drawNumber(g,60,4,score);
    g.drawRect(120,4,80,8);
    // The bar width scales the remaining time to 80 px: 1500 of 3000 frames gives 40 px; the
    // number beside it is seconds.
    g.fillRect(120,4,80*time/limit(),8);
    digits.drawNumber(g,206,3,time/10);
    for(int i=0;i<4;i++)
    {
      g.drawString("炸重提加".substring(i,i+1),2+i*60,19,Graphics.TOP|Graphics.LEFT);
      digits.drawNumber(g,18+i*60,21,items[i]);
    }
    // Only the inner 10x8 cells are drawn, taking the image at x (kind-1)*26 in tiles.png; cell
    // (r,c) sits at boardX+c*26, boardY+r*26, so column 1 starts at x 16 and row 10 ends at y 296,
    // above the help strip.
    for(int r=1;r<11;r++)
      for(int c=1;c<9;c++)
        if(map[r][c]!=0)
          g.drawRegion(tiles,(map[r][c]-1)*26,0,26,26,0,boardX+c*26,boardY+r*26,Graphics.TOP|Graphics.LEFT);
    if(hint!=null)
    {
      g.setColor(0x00FFFF);
      // The hint, selection and cursor outlines are inset by 2, 1 and 0 px, so all three stay
      // visible on the same cell.
      g.drawRect(boardX+hint[1]*26+2,boardY+hint[0]*26+2,21,21);
      g.drawRect(boardX+hint[3]*26+2,boardY+hint[2]*26+2,21,21);
    }
    if(selRow>0)
    {
      g.setColor(0xFF0000);
      g.drawRect(boardX+selCol*26+1,boardY+selRow*26+1,23,23);
    }
    g.setColor(0xFFFFFF);
    g.drawRect(boardX+cursorCol*26,boardY+cursorRow*26,25,25);
    // The path stays on screen until its age reaches 3.
    if(line!=null) { line.draw(); if(line.age>=3) line=null; }
    // Walks backwards so removing a finished effect does not skip the next one.
    for(int i=effects.size()-1;i>=0;i--)
    {
      HighlightEffect e=(HighlightEffect)effects.elementAt(i);
      e.draw(g);
      if(!e.active) effects.removeElementAt(i);
    }
    // The clip is reset before the popups in case the effects narrowed it.
    g.setClip(0,0,240,320);
    // Popups are dropped once their countdown reaches 0.
    if(points!=null) { points.animate(g,pointsX,pointsY); if(points.countdown==0) points=null; }
    if(comboSprite!=null) { comboSprite.animate(g,50,140); if(comboSprite.countdown==0) comboSprite=null; }
    // Restores the large bold font that draw set, because the end-state message is drawn after
    // this returns.
    g.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_LARGE));
    g.setColor(0xFFFFFF);
  }
}
