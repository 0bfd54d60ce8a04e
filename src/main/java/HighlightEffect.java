/*
 * Plays a five-frame animation from the canvas's bomb images over one board cell, clipped to one
 * frame's size, then clears active.
 */
import javax.microedition.lcdui.Graphics;

public final class HighlightEffect implements ColorPalette{

private final GameCanvas game;
private int frame;
public boolean active;
private int pixelX,pixelY;

public HighlightEffect(GameCanvas g, int row,int col){
game=g;
active=true;
// Board cells are 26 px. The frame's corner sits 13 px above and to the left of the cell's corner.
pixelX=game.boardX+col*26-13;
pixelY=game.boardY+row*26-13;
}

public final void draw(Graphics g)
{
if (active)
  if(frame>=0)
  {
  g.setClip(pixelX,pixelY,game.bomWidth,game.bomHeight);
  g.drawImage(game.bomImages[frame],pixelX,pixelY,Graphics.TOP|Graphics.LEFT);
  }
  // frame advances on every call, so frames 0 to 4 show over five calls.
  frame++;
  if(frame>=5) active=false;
}
}
