/*
 * Pre-renders a looping spinner of eight coloured dots, one image per frame, and cycles through
 * those images as a focusable form item. Each frame shows the three dots that trail the current
 * index around the ring, so advancing the index with tick makes the lit group appear to rotate;
 * paint only blits the current image.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CircleAnimation extends FormItem
{
  // x offset, y offset and colour of each dot
  private static int[][] frameData = {{ 3,0,0xea9608 },{ 2,3,0xd76f06 },{ -1,3,0xa52003 },{ -2,3,0xb13004 },{ -3,1,0xc44c05 },{ -3,-2,0xd76f06 },{0,-3,0xea9608 },{3,-2,0xf7b609}}; 
  
  private int frame = 0;
  private int radius = 3;
  private int offset = 3;
  
  private Image[] frames = new Image[frameData.length];
  
  /**
   * setY receives the width and setX the height, the same order TextItem.paint reads them back
   * with getY and getX.
   */
  public CircleAnimation(int w, int h) 
  {
    setY(w);
    setX(h);
    
    for(int f = 0; f < frames.length; f++)
    {
      frame = f;
      Image image = Image.createImage(w, h);
      Graphics ig = image.getGraphics();
      
      ig.setColor(0x000000);
      ig.fillRect(0,0,w,h);
      
      // The lit dots run from frame-3 up to frame-1, wrapping past the end: for frame 1, start is
      // -2+8=6, so dots 6, 7 and then 0 are drawn; for frame 4, dots 1 to 3.
      int start = frame - offset;
      if(start < 0)
      {
        start = frameData.length + start;
      }
      
      int end = 0;
      int nextStart = 0;
      // dots drawn from the start of the array when the range wraps around
      int wrapEnd = 0;
      if(start < frame)
      {
        nextStart = start;
        end = frame;
      }
      else
      {
        nextStart = start;
        end = frameData.length;
        wrapEnd = frame;
      }
      
      for(int i = nextStart; i < end; i++)
      {
        // Centres a 6-pixel disc on the dot's offset from the image middle: in a 20 by 20 image
        // the first dot gets ax 10 and ay 7, so its centre is 13,10.
        int ax = frameData[i][0] - radius + w/2;
        int ay = frameData[i][1] - radius + h/2;
        int aw = radius * 2;
        int ah = radius * 2;
        
        ig.setColor(frameData[i][2]);
        ig.fillArc(ax,ay,aw,ah,0,360);
        ig.setColor(0x000000);
      }
      
      for(int i = 0; i < wrapEnd; i++)
      {
        int ax = frameData[i][0] - radius + w/2;
        int ay = frameData[i][1] - radius + h/2;
        int aw = radius * 2;
        int ah = radius * 2;
        
        ig.setColor(frameData[i][2]);
        ig.fillArc(ax,ay,aw,ah,0,360);
        ig.setColor(0x000000);
      }

      
      ig.setColor(Navigator.borderColor);
      ig.drawRect(0,0,w,h);
      
      frames[f] = image;
    }
  }
  
  public boolean isInteractive()
  {
    return true;
  }
  
  /**
   * The constructor loop leaves frame at 7, so the first tick wraps it to 0.
   */
  public boolean tick()
  {
    frame++;
    if(frame == frames.length)
    {
      frame = 0;
    }
    return true;
  }  

  public void paint(Graphics g)
  {
    g.drawImage(frames[frame], 0, 0, Graphics.LEFT | Graphics.TOP);
  }
}
