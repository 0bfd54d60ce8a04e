/*
 * Scrolls one string horizontally inside a clipped area of a stored Graphics, by speed px per
 * scroll call. params is read as x, y, width, height, text x, text y, direction and speed;
 * direction 1 scrolls left, 2 scrolls right and 0 draws nothing. Once most of the text has passed
 * one edge, a second copy enters from the other edge, tracked by scrolledDistance. When the first
 * copy has fully left, textX takes the second copy's place and scrolledDistance restarts at 0, so
 * the text loops continuously.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * 字符串的滚动信息 ,可以使用设置滚动方向，滚动位置，滚动速度，
 * 滚动字体，以及文本信息来实现字符串的滚动。
 */
public final class ScrollingText
{
    private Graphics graphics;  //定义画布
    private int x, y;//滚动区域的起始坐标，为[x,y]，左上角为起始点
    private int width, height;//滚动区域的宽、高
    private int direction=0;//滚动方向
    private String text;//滚动的文本
    private int textX, textY;//设置初始滚动的起始坐标
    private int textWidth;//设置初始文本的宽度
    private int speed;//设置滚动速度
    private int scrolledDistance = 0;//定义滚动幅度的起始值
    private int[] params = null;//传递初始滚动参数
    private Font font = null;    //字体设置
    
    public ScrollingText(Graphics graphics, String text, int[] params,
        Font font)
    { /*定义初始化滚动数组*/
        this.graphics = graphics;
        this.text = text;
        this.params = params;
        this.x = params[0];
        this.y = params[1];
        this.width = params[2];
        this.height = params[3];
        this.textX = params[4];
        this.textY = params[5];
        this.font = font;
        this.textWidth = font.stringWidth(text);
        this.direction = params[6];
        this.speed = params[7];
        // When scrolling right, the text starts wholly to the left of its start x and slides in.
        if (direction == 2) /*向右滚动时文本从起始坐标左侧开始*/
            this.textX -= this.textWidth;
    }
    
    public final void scroll()
    { /*开始滚动程序*/
        if (direction != 0)
        {
            // Measured again on each call, so a string set by setText is sized correctly.
            textWidth = font.stringWidth(text);
            graphics.setFont(font);
            graphics.setColor(0x000000);
            graphics.setClip(x + 3, y, width, height);
            graphics.drawString(text, textX, (textY + 6),
                Graphics.TOP | Graphics.LEFT);
            
            if (direction == 1)
            { /*向左移动*/
                textX -= speed;
            }
            else if (direction == 2)
            { /*向右移动*/
                textX += speed;
            }
            
            switch (direction)
            {
            case 1:
                // 向左滚动
                if (textX + textWidth < x + (width / 2)
                    && (x - textX) << 1 > textWidth)
                {//初始文本的尾部滚动到x与width中间位置
                    scrolledDistance += speed;
                    graphics.drawString(text, x + width - scrolledDistance,
                        (textY + 6), Graphics.TOP | Graphics.LEFT);
                }
                
                // Once the first copy is fully past x, it jumps to the second copy's position and
                // the count restarts.
                if (textX + textWidth < x)
                {
                    textX = x + width - scrolledDistance;
                    scrolledDistance = 0;
                }
                break;
                
            case 2:
                // 向右滚动
                if ((textX - x) << 1 > width
                    && (x + width - textX) << 1 < textWidth)
                {// 初始文本的尾部滚动到x与width中间位置
                    scrolledDistance += speed;
                    graphics.drawString(text, x - textWidth + scrolledDistance,
                        (textY + 6), Graphics.TOP | Graphics.LEFT);
                    
                }
                
                // Once the first copy is fully past the right edge, it takes the second copy's
                // place and the count restarts.
                if (textX > x + width)
                {
                    textX = x - textWidth + scrolledDistance;
                    scrolledDistance = 0;
                }
                
                break;
                
                default:
                    break;
            }
        }
    }  
    
    public final void setText(String str)
    {
        // Replaces the string and moves textX back to the starting x from params.
        this.textX = params[4];
        this.text=str;
        
    }
}
