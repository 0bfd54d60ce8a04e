/*
 * Shows the game rules on a Canvas. The constructor lays the rule text out into per-line index
 * ranges in static fields, trying again at a narrower width when the lines exceed one page.
 * keyPressed scrolls cursor through those lines. paint draws fixed, already-broken strings at
 * 20-px steps and reads none of the layout state. All layout fields are static, so every instance
 * shares them.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class RulesCanvas
  extends Canvas
{
  private static Font ruleFont=Font.getFont(
    Font.FACE_PROPORTIONAL,Font.STYLE_PLAIN,Font.SIZE_SMALL);
  
  private static final Font defaultFont=Font.getFont(
    Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_MEDIUM);
  private static final int defaultFontHeight=defaultFont.getHeight();
  
  private static int margin=8;
  private static int padding=7;/* 内边距 */
  private static int maxLineWidth;/* 每行文本存储的最大值 */
  private static int textWidth;
  private static int lineCount;/* 字符串包含的行数 */
  private static int linesPerPage=0;/*每一页不超过的行数*/
  private static int[] lineOffsets=null;//每行的起止索引
  public static int cursor;//当前显示的首行
  
  public RulesCanvas(int ax, int ay,int w,int h,int i,int j)
  {
    int x=40,y=75,w1=160,h1=170;//这是游戏规则框最初的构造值
    int j1=0xFFFFFF;
    int lineSpacing=0,l=0;
    String text="【游戏规则】："+
      "将游戏画面中的2个相同图案连接起来，连接线不多于3条直线，即可将对子成功消除。\n"+
      "【胜利条件】："+
      "将棋盘上的对子全部消除掉，判定为当前关胜利。";
    // The first layout is 160 px wide. If it gives more lines than fit in 170 px of height, the
    // text is laid out again 8 px (margin) narrower.
    layoutText(text, x,y,w1,h1,lineSpacing,j1,l);
    /* 执行文本排列
     * 如果一页显示不下，缩小宽度后重新排列
     */
    if (linesPerPage<lineCount)
    {
      /* 如果文本的显示不下*/
      layoutText(text,x, y, w1-margin, h1,lineSpacing, j1, l);
    }
    
  }
  
  /** 按键按下事件的监听 */
  public final void keyPressed(int code)
  {
    // Codes whose absolute value is 1 move up a line, and 2 moves down a line. Any other key only
    // repaints.
    switch (Math.abs(code))
    {
      case 1:
        if (cursor>0)
        {
          cursor--;
        }
        break;
        
      case 2:
        // Scrolling stops once the last page is full. With 12 lines and 8 per page, cursor goes no
        // higher than 4.
        if (cursor+linesPerPage<lineCount)
        {
          cursor++;
        }
        break;
        default:
          break;
    }
    
    repaint();
  }
  
  /** 按键释放事件的监听 */
  public final void keyReleased(int code)
  {
  }
  
  public final void paint(Graphics g)
  {
    g.setColor(0xFF,0xFF,0xFF);
    g.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL));
    g.drawString("【游戏规则】：将游戏",120,50,Graphics.TOP|Graphics.HCENTER);
    g.drawString("画面中的2个相同图案",120,70,Graphics.TOP|Graphics.HCENTER);
    g.drawString("连接起来，连接线不多",120,90,Graphics.TOP|Graphics.HCENTER);
    g.drawString("于3条直线成功消除.",120,110,Graphics.TOP|Graphics.HCENTER);
    g.drawString("【胜利条件】：将棋盘",120,130,Graphics.TOP|Graphics.HCENTER);
    g.drawString("上的对子全部消除掉，",120,150,Graphics.TOP|Graphics.HCENTER);
    g.drawString("判定为当前关胜利。",120,170,Graphics.TOP|Graphics.HCENTER);
  }
  
  /**
   * 文本排列*/
  private static void layoutText(String text, int x, int y,int w, int h,int lineSpacing, int tc,int sc_size) {
    maxLineWidth = w;//文本行的最大值
    textWidth = 0;//最宽文本行的宽度
    int textX = 0;
    /* 计算每一页包含的文本行数 */
    lineCount = 0;
    cursor = 0;
    // For example, a font 18 px high with no spacing fits 170/18 = 9 lines per page.
    linesPerPage = h/ (defaultFontHeight + lineSpacing);
    ByteArrayOutputStream baos = new 
    ByteArrayOutputStream();
    DataOutputStream dos = new DataOutputStream(baos);
    /* 数据输出流 */
    int i = 0;
    /* 文本行首起始索引 */
    int pixels = 0;
    /* 文本行的水平像素宽度 */
    char c;
    /* 文本当前扫描结果 */
    boolean newline;
    /* 是否换行 */
    try {
      // Each line is written to the stream as two ints, a start index and an end index.
      while (i < text.length()) {       /* update pixels by char */
        int cchar = defaultFont.charWidth(text.charAt(i));
        c = text.charAt(i);
        newline = (c == '\n' || c == '\r');
        //判定是否折行
        pixels += cchar;
        /* 如果文本行的水平像素总尺寸大于文本的最大显示尺寸 */
        if (pixels > maxLineWidth || newline) {
          dos.writeInt(textX);
          if (newline) {
            dos.writeInt(i);
            i++;
            // A CR-LF or LF-CR pair counts as one break. The second character is skipped only when
            // it differs from the first, so two LFs still give an empty line.
            if (i < text.length()) {
              char c1 = text.charAt(i);
              if (c != c1)
                if (c1 == '\r' || c1 == '\n')
                  i++;
            }
          } else {
            // On overflow, the last character's width is removed and i steps back, so the next
            // line restarts at the recorded end index.
            pixels -= cchar;
            i--;
            dos.writeInt(i);
          }
          // textWidth keeps the widest line seen so far.
          if (pixels > textWidth) {
            textWidth = pixels;
            // 取文本的水平像素的最大值
          }
          pixels = 0;
          textX = i;
        } else {
          i++;
        }
      } /* end while */
      // Any text left after the last break becomes a final line ending at text.length().
      if (pixels > 0) {
        dos.writeInt(textX);
        dos.writeInt(text.length());
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    
    /* 把得到的二进制流数据进行类型转换，便于后续处理 */
    byte[] sb = baos.toByteArray();
    // Each int takes 4 bytes. The ints come in start/end pairs, so lineCount is half their number.
    lineOffsets = new int[sb.length / 4];
    DataInputStream dis = new 
    DataInputStream(new ByteArrayInputStream(sb));
    
    try {
      for (i = 0; i < (sb.length / 4); i++) {
        lineOffsets[i] = dis.readInt();
      }
      lineCount = lineOffsets.length / 2;
    } catch (Exception e) {
      lineOffsets = null;
    }
    
    // Clamped so textWidth never exceeds maxLineWidth, and falls back to it when no line was
    // measured.
    if (textWidth == 0 || textWidth > maxLineWidth)
      textWidth = maxLineWidth;
  }
  
}
