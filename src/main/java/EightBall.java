/*
 * Runs a fortune-telling screen in three stages: a prompt under a cat picture, a swaying picture
 * after a key press, then a random answer under the picture. restart must run before the first
 * paint, because it builds the wrapped question and answer lines and starts the thread that drives
 * the repaints. keyPressed and run share showingQuestion and shakeFrame. The first key ends the
 * idle loop, run then counts shakeFrame up to 50, and paint chooses its screen from those two
 * fields.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class EightBall
  extends Canvas
  implements Runnable
{
  /**
   * Pixels kept free on each side of wrapped text.
   */
  private static int margin = 3;
  
  public String[] answers = {
    "Are you out of your mind", 
    "I think you already know the answer to that", 
    "Only when you give up trying", 
    "I highly doubt it", 
    "Yes, and you will be very proud of it.", 
    "It's a sure thing, go for it!", 
    "In the very near future.", 
    "When the weather is warmer.", 
    "Only through your own efforts.", 
    "Your wish is my command!", 
    "Only if you really need it and not just want it.", 
    "Could be sooner than you think.", 
    "Proceed with caution!", 
    "Some things are better left unknown.", 
    "Yes..within a summer season!", 
    "Hmm, that depends. you need more information.", 
    "Only when you give up trying.", 
    "It will happen!", 
    "Your desire will be realized.", 
    "Knock on wood!", 
    "Never mind.", 
    "It could happen...in another world.", 
    "Yes, yes, yes!", 
    "Maybe", 
    "You are wasting your time with these stupid things.", 
    "Outlook Good", 
    "You have a lot of chances. Do not give up.", 
    "You already know the answer: yes!", 
    "It seems to be like this", 
    "Outlook Not So Good", 
    "My Reply Is No", 
    "Don't Count On It", 
    "You May Rely On It", 
    "Ask Again Later", 
    "Most Likely", 
    "Cannot Predict Now", 
    "Yes", 
    "Yes Definately", 
    "Better Not Tell You Now", 
    "It Is Certain", 
    "Very Doubtful", 
    "It Is Decidedly So", 
    "Concentrate and Ask Again", 
    "Signs Point to Yes", 
    "My Sources Say No", 
    "Without a Doubt", 
    "Reply Hazy, Try Again", 
    "As I See It, Yes", 
    "Seek professional help", 
    "How could you think of such things" };
  private Vector answerLines;
  private Vector questionLines;
  private BitmapFont font;
  private int width;
  private int height;
  /**
   * Sixteen offsets that trace a loop of radius about 4 around the centred picture. Frame 0 shifts
   * it by (0, -4) and frame 4 by (4, 0).
   */
  private int[] swayX = { 0, 2, 3, 4, 4, 4, 3, 2, 0, -2, -3, -4, -4, -4, -3, -2 };
  private int[] swayY = { -4, -4, -3, -2, 0, 2, 3, 4, 4, 4, 3, 2, 0, -2, -3, -4 };
  private Image shakeImage;
  private Image catImage;
  private int backgroundColor = 0xFFFFFF;
  private int shakeFrame = 0;
  public Random random = new Random();
  public boolean showingQuestion = true;
  
  public EightBall(BitmapFont font)
  {
    this.font = font;
    this.width = getWidth();
    this.height = getHeight();
    try
    {
      this.shakeImage = Image.createImage("/cat1.png");
      this.catImage = Image.createImage("/cat2.png");
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
  
  public final void run()
  {
    try
    {
      synchronized (this)
      {
        try
        {
          // Idle until a key is pressed, then play the shake animation
          while (this.showingQuestion) {
            repaint();
            // Repaints every 300 ms until keyPressed clears showingQuestion. After that, 50 frames
            // at 30 ms give about 1.5 seconds of shaking.
            wait(300L);
          }
          while (this.shakeFrame < 50) {
            this.shakeFrame += 1;
            repaint();
            wait(30L);
          }
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      }
    }
    catch (Exception e) {}
  }
  
  public final void restart()
  {
    // The remainder of nextInt lies strictly between minus and plus answers.length, so Math.abs
    // gives a valid index. Text is wrapped to the screen width minus the margin on both sides.
    this.answerLines = BitmapFont.split("\n", this.font.wrapText(this.answers[Math.abs(this.random.nextInt() % this.answers.length)], this.width - margin * 2));
    this.questionLines = BitmapFont.split("\n", this.font.wrapText("What is your question?\nPress any key when ready.", this.width - margin * 2));
    this.shakeFrame = 0;
    this.showingQuestion = true;
    // Each round gets a new thread. keyPressed calls restart only once shakeFrame has reached 50,
    // which is after the previous run has left its loops.
    new Thread(this).start();
  }
  
  public final void paint(Graphics graphics)
  {
    graphics.setColor(this.backgroundColor);
    graphics.fillRect(0, 0, this.width, this.height);
    if (this.showingQuestion)
    {
      // Shift binds looser than minus, so this centres the image: (width - imageWidth) / 2.
      graphics.drawImage(this.catImage, this.width - this.catImage.getWidth() >> 1, this.height - this.catImage.getHeight() >> 1, Graphics.TOP | Graphics.LEFT);
      int lineCount = this.questionLines.size();
      // Text starts 5 pixels below the centred picture. Each line is centred on its own measured
      // width, and lines are glyphHeight + 2 apart.
      int y = (this.height - this.catImage.getHeight() >> 1) + this.catImage.getHeight() + 5;
      int line = 0;
      while (line < lineCount)
      {
        String str = (String)this.questionLines.elementAt(line);
        int x = this.width - this.font.stringWidth(str) >> 1;
        this.font.drawString(graphics, str, x, y);
        y += this.font.glyphHeight + 2;
        line += 1;
      }
    }
    else if (this.shakeFrame < 50)
    {
      // The picture is centred, then moved by this frame's sway entry; the pattern repeats every
      // 16 frames.
      graphics.drawImage(this.shakeImage, (this.width - this.shakeImage.getWidth() >> 1) + this.swayX[(this.shakeFrame % this.swayX.length)], (this.height - this.shakeImage.getHeight() >> 1) + this.swayY[(this.shakeFrame % this.swayY.length)], Graphics.TOP | Graphics.LEFT);
    }
    else
    {
      graphics.drawImage(this.catImage, this.width - this.catImage.getWidth() >> 1, this.height - this.catImage.getHeight() >> 1, Graphics.TOP | Graphics.LEFT);
      int lineCount = this.answerLines.size();
      int y = (this.height - this.catImage.getHeight() >> 1) + this.catImage.getHeight() + 5;
      int line = 0;
      while (line < lineCount)
      {
        String str = (String)this.answerLines.elementAt(line);
        int x = this.width - this.font.stringWidth(str) >> 1;
        this.font.drawString(graphics, str, x, y);
        y += this.font.glyphHeight + 2;
        line += 1;
      }
    }
  }
  
  public final void keyPressed(int keyCode)
  {
    // The first key leaves the question screen, keys during the shake are ignored, and a key on
    // the answer screen starts a new round.
    if (this.showingQuestion)
    {
      this.showingQuestion = false;
      return;
    }
    if (this.shakeFrame >= 50) {
      restart();
    }
  }
}
