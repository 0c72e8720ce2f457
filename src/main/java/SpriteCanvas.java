/*
 * Draws either one whole image or the current frame of a sprite sheet laid out in rows and
 * columns, placed by the alignment bits on a background colour. showNotify starts an animation
 * thread for sheets with more than one frame. That thread advances frameIndex and repaints every
 * frameDelay ms for as long as it is the current animThread, and hideNotify detaches it. The
 * background is filled once per showing. A key release or pointer press reports the canvas to the
 * listener.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteCanvas
  extends Canvas
  implements Runnable
{
  private Image image = null;
  private boolean backgroundPainted = false;
  /**
   * Gets onCanvasDismissed on key release or pointer press; while it is null, input is ignored.
   */
  public Matchmaker listener = null;
  private int bgColor = 0xffffff;
  private int frameDelay = 50;
  private int frameIndex = 0;
  private int frameWidth = 0;
  private int frameHeight = 0;
  private int columns = 0;
  private int frameCount = 0;
  private Thread animThread;
  /**
   * Bits follow the Graphics anchors HCENTER, RIGHT, VCENTER and BOTTOM. The default centres the
   * image both ways.
   */
  public int alignment = Graphics.HCENTER | Graphics.VCENTER;
  
  public SpriteCanvas() {}
  
  public SpriteCanvas(String path)
  {
    // A frame count of 0 makes paint draw the image whole, so the zero column count is never used
    // as a divisor.
    loadSheet(path, 0, 0);
  }
  
  public SpriteCanvas(String path, int width, int count, int color, int rows)
  {
    loadSheet(path, width, count, rows);
    this.bgColor = color;
  }
  
  private void loadSheet(String path, int width, int count)
  {
    loadSheet(path, width, count, 1);
  }
  
  private void loadSheet(String path, int width, int count, int rows)
  {
    this.frameWidth = width;
    this.frameCount = count;
    // Frames run left to right, then row by row: 8 frames in 2 rows give 4 columns. frameHeight is
    // the sheet height divided by the row count.
    this.columns = (count / rows);
    try
    {
      this.image = Image.createImage(path);
    }
    catch (IOException e)
    {
      System.out.println("Cannot load PNG: " + path);
    }
    if (this.image != null) {
      this.frameHeight = (this.image.getHeight() / rows);
    }
  }
  
  public final void start()
  {
    this.animThread = new Thread(this);
    this.animThread.start();
  }
  
  public final void run()
  {
    try
    {
      Thread current = Thread.currentThread();
      // The loop ends once animThread refers to another thread or to null, so hideNotify or a
      // later start stops this thread after its current wait.
      while (current == this.animThread) {
        synchronized (this)
        {
          try
          {
            // frameIndex steps from 0 to frameCount - 1 and then wraps to 0. serviceRepaints makes
            // the frame paint before the wait.
            this.frameIndex = (this.frameIndex >= this.frameCount - 1 ? 0 : this.frameIndex + 1);
            repaint();
            serviceRepaints();
            wait(this.frameDelay);
          }
          catch (InterruptedException e) {}
        }
      }
    }
    catch (Exception e) {}
  }
  
  public final void paint(Graphics graphics)
  {
    // The full background is filled only on the first paint after the canvas is shown; later
    // frames redraw only the frame cell.
    if (!this.backgroundPainted)
    {
      graphics.setClip(0, 0, getWidth(), getHeight());
      graphics.setColor(this.bgColor);
      graphics.fillRect(0, 0, getWidth(), getHeight());
      this.backgroundPainted = true;
    }
    if (this.image != null) {
      if (this.frameCount > 1)
      {
        // Clip to the current frame of the sprite sheet
        int x = 0;
        // HCENTER is checked before RIGHT, and VCENTER before BOTTOM, so centring wins when both
        // bits are set. With neither bit set, the frame sits at the left or top edge.
        if ((this.alignment & Graphics.HCENTER) != 0) {
          x = (getWidth() >> 1) - (this.frameWidth >> 1);
        } else if ((this.alignment & Graphics.RIGHT) != 0) {
          x = getWidth() - this.frameWidth;
        }
        int y = 0;
        if ((this.alignment & Graphics.VCENTER) != 0) {
          y = (getHeight() >> 1) - (this.frameHeight >> 1);
        } else if ((this.alignment & Graphics.BOTTOM) != 0) {
          y = getHeight() - this.frameHeight;
        }
        // The sheet is shifted so the wanted frame falls inside the clip. With 4 columns, frame 5
        // is at column 1, row 1, so the sheet moves left by one frame width and up by one frame
        // height.
        int sheetX = x - this.frameIndex % this.columns * this.frameWidth;
        int sheetY = y - this.frameIndex / this.columns * this.frameHeight;
        graphics.setClip(x, y, this.frameWidth, this.frameHeight);
        graphics.drawImage(this.image, sheetX, sheetY, Graphics.TOP | Graphics.LEFT);
      }
      else
      {
        int x = 0;
        if ((this.alignment & Graphics.HCENTER) != 0) {
          x = (getWidth() >> 1) - (this.image.getWidth() >> 1);
        } else if ((this.alignment & Graphics.RIGHT) != 0) {
          x = getWidth() - this.image.getWidth();
        }
        int y = 0;
        if ((this.alignment & Graphics.VCENTER) != 0) {
          y = (getHeight() >> 1) - (this.image.getHeight() >> 1);
        } else if ((this.alignment & Graphics.BOTTOM) != 0) {
          y = getHeight() - this.image.getHeight();
        }
        graphics.drawImage(this.image, x, y, Graphics.TOP | Graphics.LEFT);
      }
    }
  }
  
  // A hidden canvas stops its animation thread; an animated one starts it again when shown.
  public final void showNotify()
  {
    if ((this.frameCount > 1) && (this.animThread == null)) {
      start();
    }
  }
  
  public final void hideNotify()
  {
    // Clearing the flag makes the next showing repaint the background, and clearing animThread
    // ends the running loop.
    this.backgroundPainted = false;
    this.animThread = null;
  }
  
  public final void keyReleased(int keyCode)
  {
    if (this.listener != null) {
      this.listener.onCanvasDismissed(this);
    }
  }
  
  public final void pointerPressed(int x, int y)
  {
    if (this.listener != null) {
      this.listener.onCanvasDismissed(this);
    }
  }
  
  public final void unloadImage()
  {
    if (this.image != null)
    {
      // Afterwards paint draws only the background.
      this.image = null;
      System.gc();
    }
  }
}
