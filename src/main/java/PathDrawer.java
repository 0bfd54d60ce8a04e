/*
 * Turns a start cell and a Vector of N, S, E and W strings into a chain of board cells. It draws
 * that chain as a two-pixel line on the canvas's screen graphics, and age counts the draw calls.
 */
import java.util.Vector;

/*画线程序*/
public final class
  PathDrawer implements ColorPalette
{
  private int[] rows,cols;
  private int segmentCount;
  public int age;
  private final GameCanvas game;
  
  public PathDrawer(GameCanvas g,int startRow,int startCol,Vector directions)
  {
    game=g;
    age=0;
    segmentCount=directions.size();
    rows=new int[segmentCount+1];
    cols=new int[segmentCount+1];
    rows[0]=startRow;
    cols[0]=startCol;
    // Directions are read from last to first. From start (2,3), the elements "E","N" step N to
    // (1,3), then E to (1,4).
    for(int i=segmentCount-1,j=0;i>=0;--i,++j)
    {
      String s=(String)directions.elementAt(i);
      if(s.equals("N")){
        rows[j+1]=rows[j]-1;
        cols[j+1]=cols[j];
      }
      else if(s.equals("S")){
        rows[j+1]=rows[j]+1;
        cols[j+1]=cols[j];
      }
      else if(s.equals("E")){
        rows[j+1]=rows[j];
        cols[j+1]=cols[j]+1;
      }
      else if(s.equals("W")){
        rows[j+1]=rows[j];
        cols[j+1]=cols[j]-1;
      }
    }
  }
  public final void draw()
  {
    age++;
    
    // Resets the clip to the full 240 by 320 area so a clip left by earlier drawing cannot cut the
    // line.
    game.screenGraphics.setClip(0,0,240,320);
    game.screenGraphics.setColor(game.lineColor);
    for(int i=0;i<rows.length-1;i++){
      // Cell centres come from a 26-px grid on the board origin plus the canvas's centre offsets.
      int x1=game.boardX + cols[i] *26+game.cellCenterX;
      int y1=game.boardY + rows[i] *26+game.cellCenterY;
      int x2=game.boardX + cols[i+1]*26+game.cellCenterX;
      int y2=game.boardY + rows[i+1]*26+game.cellCenterY;
      /* 画出两格之间的连线，并加粗一个像素 */
      game.screenGraphics.drawLine(x1,y1,x2,y2);
      // Vertical segments are thickened one pixel to the left, horizontal ones one pixel up.
      if(cols[i]==cols[i+1])
        game.screenGraphics.drawLine(x1-1,y1,x2-1,y2);
      else if(rows[i]==rows[i+1])
        game.screenGraphics.drawLine(x1,y1-1,x2,y2-1);
    }
  }
}
