import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Bitmap font drawn from a PNG sheet of four glyph rows, with a data file giving each glyph's
 * width per row.
 */
public final class BitmapFont
{
  private int[] upperWidths;
  private int[] upperOffsets;
  private int[] lowerWidths;
  private int[] lowerOffsets;
  private int[] digitWidths;
  private int[] digitOffsets;
  private int[] punctWidths;
  private int[] punctOffsets;
  private Image sheet;
  public int glyphHeight;
  public int letterSpacing = 1;
  public int spaceWidth = 4;
  
  public BitmapFont(String name)
  {
    String str1 = name + ".png";
    String str2 = name + ".dat";
    if (!str1.startsWith("/")) {
      str1 = "/" + str1;
    }
    if (!str2.startsWith("/")) {
      str2 = "/" + str2;
    }
    loadFont(str1, str2);
  }
  
  // The sheet holds four rows of glyphs; the data file lists their widths per row
  private void loadFont(String imagePath, String dataPath)
  {
    try
    {
      this.sheet = Image.createImage(imagePath);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    // There are four rows of equal height with 1-px separators between them, so 3 px are
    // subtracted. For example, a height of 43 gives rows of 10.
    this.glyphHeight = (this.sheet.getHeight() - 3 >> 2);
    Vector lines = split("\n", readResource(dataPath));
    // Data lines, in order: uppercase (from 'A'), lowercase (from 'a'), digits (from '0'),
    // punctuation (from '!'). Each is comma-separated.
    Vector upperList = split(",", (String)lines.elementAt(0));
    Vector lowerList = split(",", (String)lines.elementAt(1));
    Vector digitList = split(",", (String)lines.elementAt(2));
    Vector punctList = split(",", (String)lines.elementAt(3));
    this.upperWidths = new int[upperList.size()];
    this.upperOffsets = new int[this.upperWidths.length];
    this.lowerWidths = new int[lowerList.size()];
    this.lowerOffsets = new int[this.lowerWidths.length];
    this.digitWidths = new int[digitList.size()];
    this.digitOffsets = new int[this.digitWidths.length];
    this.punctWidths = new int[punctList.size()];
    this.punctOffsets = new int[this.punctWidths.length];
    int i = 0;
    int j = 0;
    Enumeration elements = upperList.elements();
    while (elements.hasMoreElements())
    {
      this.upperWidths[j] = Integer.parseInt((String)elements.nextElement());
      this.upperOffsets[j] = i;
      // Glyphs are packed left to right with a 1-px gap between them. For example, widths 5 and 6
      // give offsets 0 and 6.
      i += this.upperWidths[(j++)] + 1;
    }
    j = 0;
    i = 0;
    elements = lowerList.elements();
    while (elements.hasMoreElements())
    {
      this.lowerWidths[j] = Integer.parseInt((String)elements.nextElement());
      this.lowerOffsets[j] = i;
      i += this.lowerWidths[(j++)] + 1;
    }
    j = 0;
    i = 0;
    elements = digitList.elements();
    while (elements.hasMoreElements())
    {
      this.digitWidths[j] = Integer.parseInt((String)elements.nextElement());
      this.digitOffsets[j] = i;
      i += this.digitWidths[(j++)] + 1;
    }
    j = 0;
    i = 0;
    elements = punctList.elements();
    while (elements.hasMoreElements())
    {
      this.punctWidths[j] = Integer.parseInt((String)elements.nextElement());
      this.punctOffsets[j] = i;
      i += this.punctWidths[(j++)] + 1;
    }
    System.gc();
  }
  
  public final void drawString(Graphics graphics, String text, int x, int y)
  {
    int i = graphics.getClipX();
    int j = graphics.getClipY();
    int k = graphics.getClipWidth();
    int m = graphics.getClipHeight();
    int n = 0;
    char[] chars = text.toCharArray();
    int i1 = 0;
    while (i1 < chars.length)
    {
      // These three characters are mapped to '<', '>' and '#', whose sheet slots are then drawn in
      // their place.
      if (chars[i1] == '\u00e4')
      {
        chars[i1] = '<';
        System.out.println("Font rendererer conversion \u00e4 to " + chars[i1] + " done for " + text);
      }
      else if (chars[i1] == '\u00f6')
      {
        chars[i1] = '>';
        System.out.println("Font renderer conversion \u00f6 to " + chars[i1] + " done for " + text);
      }
      else if (chars[i1] == '\u00fc')
      {
        chars[i1] = '#';
        System.out.println("Font renderer conversion \u00fc to " + chars[i1] + " done for " + text);
      }
      int i2;
      // 65 to 91 covers 'A' to '['. The ranges below cover 'a' to '{', '0' to '@' and '!' to '/',
      // each matching its row.
      if (((i2 = chars[i1]) >= 65) && (i2 <= 91))
      {
        i2 -= 65;
        // The clip limits drawing to one glyph cell. The sheet is shifted left by the glyph's
        // offset and up by its row times (glyphHeight + 1).
        graphics.setClip(x + n, y, this.upperWidths[i2], this.glyphHeight);
        graphics.drawImage(this.sheet, x - this.upperOffsets[i2] + n, y, Graphics.TOP | Graphics.LEFT);
        n += this.upperWidths[i2] + this.letterSpacing;
      }
      else if ((i2 >= 97) && (i2 <= 123))
      {
        i2 -= 97;
        graphics.setClip(x + n, y, this.lowerWidths[i2], this.glyphHeight);
        graphics.drawImage(this.sheet, x - this.lowerOffsets[i2] + n, y - this.glyphHeight - 1, Graphics.TOP | Graphics.LEFT);
        n += this.lowerWidths[i2] + this.letterSpacing;
      }
      else if ((i2 >= 48) && (i2 <= 64))
      {
        i2 -= 48;
        graphics.setClip(x + n, y, this.digitWidths[i2], this.glyphHeight);
        graphics.drawImage(this.sheet, x - this.digitOffsets[i2] + n, y - (this.glyphHeight << 1) - 2, Graphics.TOP | Graphics.LEFT);
        n += this.digitWidths[i2] + this.letterSpacing;
      }
      else if ((i2 >= 33) && (i2 <= 47))
      {
        i2 -= 33;
        graphics.setClip(x + n, y, this.punctWidths[i2], this.glyphHeight);
        graphics.drawImage(this.sheet, x - this.punctOffsets[i2] + n, y - (this.glyphHeight << 1) - this.glyphHeight - 3, Graphics.TOP | Graphics.LEFT);
        n += this.punctWidths[i2] + this.letterSpacing;
      }
      else if (i2 == 32)
      {
        n += this.spaceWidth;
      }
      else
      {
        // Characters with no glyph add no width, and stringWidth gives them no width either, so
        // measured and drawn widths agree.
        System.out.println("Warning: No symbol for " + chars[i1] + " (" + i2 + ")");
      }
      i1++;
    }
    // The caller's clip is restored because each glyph replaced it.
    graphics.setClip(i, j, k, m);
  }
  
  public final int stringWidth(String text)
  {
    int i = 0;
    char[] chars = text.toCharArray();
    int j = 0;
    while (j < chars.length)
    {
      int k;
      if (((k = remap(chars[j])) >= 65) && (k <= 91))
      {
        k -= 65;
        i += this.upperWidths[k] + this.letterSpacing;
      }
      else if ((k >= 97) && (k <= 123))
      {
        k -= 97;
        i += this.lowerWidths[k] + this.letterSpacing;
      }
      else if ((k >= 48) && (k <= 64))
      {
        k -= 48;
        i += this.digitWidths[k] + this.letterSpacing;
      }
      else if ((k >= 33) && (k <= 47))
      {
        k -= 33;
        i += this.punctWidths[k] + this.letterSpacing;
      }
      else if (k == 32)
      {
        i += this.spaceWidth;
      }
      j++;
    }
    return i;
  }
  
  private int charWidth(char ch)
  {
    int i = 0;
    ch = remap(ch);
    int j = ch;
    // The ranges are the same as in drawString and stringWidth, and these three must stay in step.
    if ((ch >= 'A') && (j <= 91))
    {
      j -= 65;
      i = this.upperWidths[j] + this.letterSpacing;
    }
    else if ((j >= 97) && (j <= 123))
    {
      j -= 97;
      i = this.lowerWidths[j] + this.letterSpacing;
    }
    else if ((j >= 48) && (j <= 64))
    {
      j -= 48;
      i = this.digitWidths[j] + this.letterSpacing;
    }
    else if ((j >= 33) && (j <= 47))
    {
      j -= 33;
      i = this.punctWidths[j] + this.letterSpacing;
    }
    else if (j == 32)
    {
      i = this.spaceWidth;
    }
    return i;
  }
  
  // The umlauts that drawString draws in the '<', '>' and '#' slots are measured as those glyphs.
  private static char remap(char ch)
  {
    return ch == '\u00e4' ? '<' : ch == '\u00f6' ? '>' : ch == '\u00fc' ? '#' : ch;
  }
  
  private String readResource(String path)
  {
    StringBuffer buffer = new StringBuffer();
    try
    {
      InputStream stream = null;
      if ((stream = getClass().getResourceAsStream(path)) != null)
      {
        int i;
        while ((i = stream.read()) != -1) {
          // Each byte becomes one char, with no multi-byte decoding.
          buffer.append((char)i);
        }
        stream.close();
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return buffer.toString();
  }
  
  /**
   * Returns an empty Vector for blank text. An empty piece after a final separator is dropped, so
   * "a\n" gives just "a".
   */
  public static Vector split(String separator, String text)
  {
    Vector parts = new Vector();
    int i = text.trim().length();
    int j = 0;
    while (j < i)
    {
      int k;
      if ((k = text.indexOf(separator)) < 0)
      {
        parts.addElement(text);
        break;
      }
      parts.addElement(text.substring(0, k));
      text = text.substring(k + separator.length(), text.length());
      j++;
    }
    return parts;
  }
  
  public final String wrapText(String text, int maxWidth)
  {
    StringBuffer buffer = new StringBuffer("");
    Vector lines = split("\n", text);
    int i = 0;
    while (i < lines.size())
    {
      Vector words = split(" ", ((String)lines.elementAt(i)).trim());
      int lineWidth = 0;
      int j = 0;
      while (j < words.size())
      {
        String word = (String)words.elementAt(j);
        int k = stringWidth(word);
        // The word gap is fixed at 4, matching the default spaceWidth. Each non-wrapped word is
        // preceded by a space, so lines can begin with one.
        if (lineWidth + 4 + k >= maxWidth)
        {
          // A line that is still empty needs no break first.
          if (lineWidth > 0) {
            buffer.append('\n');
          }
          // A word wider than a whole line is hyphenated across lines instead of being placed
          // alone.
          if (k > maxWidth)
          {
            String pieces = breakWord(word, maxWidth);
            buffer.append(pieces);
            lineWidth = stringWidth(pieces.substring(pieces.lastIndexOf('\n') + 1));
          }
          else
          {
            buffer.append(word);
            lineWidth = k;
          }
        }
        else
        {
          buffer.append(' ');
          buffer.append(word);
          lineWidth += 4 + k;
        }
        j++;
      }
      // Every source line ends with a newline, so a line break in the input is always kept.
      buffer.append("\n");
      i++;
    }
    return buffer.toString();
  }
  
  // Hyphenates a word that is wider than the available width
  private String breakWord(String word, int maxWidth)
  {
    StringBuffer buffer = new StringBuffer("");
    int hyphenWidth = charWidth('-');
    int i = 0;
    int j = 0;
    while (j < word.length())
    {
      char ch = word.charAt(j);
      int k = charWidth(ch);
      // Room for a hyphen is reserved before each character is placed, so the line that gets the
      // '-' still fits maxWidth.
      if (i + hyphenWidth + charWidth(ch) > maxWidth)
      {
        buffer.append('-');
        buffer.append('\n');
        buffer.append(ch);
        i = k;
      }
      else
      {
        buffer.append(ch);
        i += k;
      }
      j++;
    }
    return buffer.toString();
  }
}
