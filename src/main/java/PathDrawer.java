import java.util.Vector;

/*画线程序*/
public final class
  PathDrawer implements ColorPalette
{
  private int[] xs,ys;
  private int segmentCount;
  public int age;
  private final GameCanvas game;
  
  public PathDrawer(GameCanvas g,int startX,int startY,Vector directions)
  {
    game=g;
    age=0;
    segmentCount=directions.size();
    xs=new int[segmentCount+1];
    ys=new int[segmentCount+1];
    xs[0]=startX;
    ys[0]=startY;
    for(int i=segmentCount-1,j=0;i>=0;--i,++j)
    {
      String s=(String)directions.elementAt(i);
      if(s.equals("N")){
        xs[j+1]=xs[j]-1;
        ys[j+1]=ys[j];
      }
      else if(s.equals("S")){
        xs[j+1]=xs[j]+1;
        ys[j+1]=ys[j];
      }
      else if(s.equals("E")){
        xs[j+1]=xs[j];
        ys[j+1]=ys[j]+1;
      }
      else if(s.equals("W")){
        xs[j+1]=xs[j];
        ys[j+1]=ys[j]-1;
      }
    }
  }
  public final void draw()
  {
    age++;
    
    game.screenGraphics.setClip(0,0,240,320);
    game.screenGraphics.setColor(game.lineColor);
    for(int i=0;i<xs.length-1;i++){
      int x1=game.boardX + ys[i] *26+game.panelHeight;
      int y1=game.boardY + xs[i] *26+game.panelWidth;
      int x2=game.boardX + ys[i+1]*26+game.panelHeight;
      int y2=game.boardY + xs[i+1]*26+game.panelWidth;
      /* 画出两格之间的连线，并加粗一个像素 */
      game.screenGraphics.drawLine(x1,y1,x2,y2);
      if(ys[i]==ys[i+1])
        game.screenGraphics.drawLine(x1-1,y1,x2-1,y2);
      else if(xs[i]==xs[i+1])
        game.screenGraphics.drawLine(x1,y1-1,x2,y2-1);
    }
  }
}
