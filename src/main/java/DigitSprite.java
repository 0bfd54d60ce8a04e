/*
 * Draws a number from a digit strip image, one cell per digit, and in modes 1 and 2 animates that
 * number over a fixed count of frames. animate lowers countdown once per call and places the
 * number from it. drawNumber splits the value into digits, and drawDigit blits each one through a
 * temporary clip. In mode 1 the number is drawn by the sprite held in next while countdown is 19
 * or 18, so next must be set before animate runs.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DigitSprite{
private byte digitValue;
private Image image;
private int columns;
private byte cellWidth,cellHeight;
/**
 * 用于绘制连击数字的精灵
 */
DigitSprite next;
/** 显示的数值与动画倒计时 */
int value,countdown;
/** 精灵的工作模式 */
private int mode;
public DigitSprite(Image aimage,byte acellWidth,byte acellHeight)
{
image=aimage;
cellHeight=10;
cellWidth=8;
columns=image.getWidth()/cellWidth;
mode=0;
}
public DigitSprite(Image aimage,byte acellWidth,byte acellHeight,int avalue,int amode)
{
  image=aimage;
  cellHeight=acellHeight;
  cellWidth=acellWidth;
  columns=image.getWidth()/acellWidth;
  this.value=avalue;
  this.mode=amode;
  // Mode 1 runs for 20 frames and mode 2 for 10. Any other mode leaves countdown at 0, and animate
  // then draws nothing.
  switch(amode)
  { case 1:
    countdown=20;
    break;
    case 2:
      countdown=10;
      break;
      default:
        break;
  }
}

public final void animate(Graphics g,int x,int y)
{
  switch(mode)
  {
    case 1:
      int a=0;
      countdown--;
      if (countdown<0)
      {
        countdown=0;
      }
      // countdown is lowered before this test, so the first two calls see 19 and 18. The number
      // slides left from 23 px to 17 px past the combo image's width plus 3; after that, the image
      // and the number rise 2 px per frame.
      if (countdown>17)
      {
        for(a=0;a<countdown/2+1;a++)
          g.drawImage(GameCanvas.comboImage,x,y,Graphics.TOP|Graphics.LEFT);
        next.drawNumber(g,x+GameCanvas.comboImage.getWidth()+3+26-(20-countdown)*6,y,value);
      }
      else
      {
        for(a=0;a<countdown/2+1;a++)
        {
          g.drawImage(GameCanvas.comboImage,x,y-2*(17-countdown),Graphics.TOP|Graphics.LEFT);
          drawNumber(g,x+GameCanvas.comboImage.getWidth()+3,y+2-2*(17-countdown),value);
        }
      }
      break;
      case 2:
        countdown--;
        if (countdown<0)
        {
          countdown=0;
        }
        // In mode 2 the number starts 16 px above y at countdown 9 and drops 2 px per frame to y+2
        // at 0.
        for(int a1=0;a1<countdown+1;a1++)
        {
          drawNumber(g,x,y+2-2*countdown,value);
        }
        break;
        default:
          break;
  }
  
}

public final void drawNumber(Graphics g,int x,int y,int number) {
  int a=0;
  // Counts decimal digits. A value of 0 gives a=0, which is why it has its own branch below.
  for(int i=number;i!=0;i/=10)
    a++;
    /* 从最低位开始由右向左逐位绘制 */
    int step=cellWidth;
    // Animated modes place digits cellWidth-10 apart instead of cellWidth.
    if(mode!=0)
      step=step-10;
    // Digits go right to left from the lowest. For 305 with step 8, the 5 lands at x+16, the 0 at
    // x+8 and the 3 at x.
    int dx=x+(a-1)*step;
    int n=number;
    if(number==0)
    {
      digitValue=0;
      drawDigit(g,x,y);
    }
    else
      for (int i=0;i<a;i++)
      {
        digitValue=(byte) (n%10);
        drawDigit(g,dx,y);
        n/=10;
        dx-=step;
      }
}

private void drawDigit(Graphics g, int dx, int dy)
{
  
  int clipX=g.getClipX();/** 返回当前有效的剪贴区域左上角x坐标 */
  int clipY=g.getClipY();
  int clipHeight=g.getClipHeight();/** 返回剪贴区域高度 */
  int clipWidth=g.getClipWidth();
  // Clips to one cell, then shifts the whole strip so the wanted cell lands at (dx,dy). With 10
  // columns and width 8, digit 7 draws the image at dx-56. The caller's clip is restored
  // afterwards.
  g.setClip(dx, dy, cellWidth, cellHeight);
  int x=dx-cellWidth*(digitValue%columns);
  int y=dy-cellHeight*(digitValue/columns);
  g.drawImage(image,x, y,0);
  g.setClip(clipX, clipY, clipWidth, clipHeight);
  
}
}
