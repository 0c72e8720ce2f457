/*
 * Draws and measures text with a bitmap font. The glyph pictures come from one PNG sheet and the
 * per-glyph widths from a matching comma-separated data file, both loaded as resources in the
 * constructor. loadFont turns the widths into x offsets for four glyph rows. drawString,
 * stringWidth and charWidth map each character code onto one of those rows by range. wrapText uses
 * stringWidth and split to insert line breaks for a pixel width, and hands words too wide for any
 * line to breakWord.
 */
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont
{
  /**
   * Widths and sheet x offsets for the first glyph row, indexed by character code minus 'A'. The
   * pairs below serve the rows starting at 'a', '0' and '!' the same way.
   */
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
    String imagePath = name + ".png";
    String dataPath = name + ".dat";
    if (!imagePath.startsWith("/")) {
      imagePath = "/" + imagePath;
    }
    if (!dataPath.startsWith("/")) {
      dataPath = "/" + dataPath;
    }
    loadFont(imagePath, dataPath);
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
    // The four rows are separated by three 1-pixel gaps, so a row is (sheet height - 3) / 4 pixels
    // high; a 43-pixel sheet gives 40 >> 2 = 10. The subtraction binds tighter than the shift.
    this.glyphHeight = (this.sheet.getHeight() - 3 >> 2);
    Vector lines = split("\n", readResource(dataPath));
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
    // Each glyph starts one pixel after the previous one ends, so widths 5, 3 and 4 give offsets
    // 0, 6 and 10. Each of the four loops repeats this for one row, after resetting index and
    // offset.
    int offset = 0;
    int index = 0;
    Enumeration elements = upperList.elements();
    while (elements.hasMoreElements())
    {
      this.upperWidths[index] = Integer.parseInt((String)elements.nextElement());
      this.upperOffsets[index] = offset;
      offset += this.upperWidths[(index++)] + 1;
    }
    index = 0;
    offset = 0;
    elements = lowerList.elements();
    while (elements.hasMoreElements())
    {
      this.lowerWidths[index] = Integer.parseInt((String)elements.nextElement());
      this.lowerOffsets[index] = offset;
      offset += this.lowerWidths[(index++)] + 1;
    }
    index = 0;
    offset = 0;
    elements = digitList.elements();
    while (elements.hasMoreElements())
    {
      this.digitWidths[index] = Integer.parseInt((String)elements.nextElement());
      this.digitOffsets[index] = offset;
      offset += this.digitWidths[(index++)] + 1;
    }
    index = 0;
    offset = 0;
    elements = punctList.elements();
    while (elements.hasMoreElements())
    {
      this.punctWidths[index] = Integer.parseInt((String)elements.nextElement());
      this.punctOffsets[index] = offset;
      offset += this.punctWidths[(index++)] + 1;
    }
    System.gc();
  }
  
  public final void drawString(Graphics graphics, String text, int x, int y)
  {
    // The caller's clip is saved because every glyph is drawn through its own clip rectangle; it
    // is restored after the last character.
    int clipX = graphics.getClipX();
    int clipY = graphics.getClipY();
    int clipWidth = graphics.getClipWidth();
    int clipHeight = graphics.getClipHeight();
    int advance = 0;
    char[] chars = text.toCharArray();
    int index = 0;
    while (index < chars.length)
    {
      // Only the copied char array changes, so the caller's string is untouched. ä, ö and ü are
      // drawn with the glyphs at '<', '>' and '#', and remap applies the same mapping when
      // measuring.
      if (chars[index] == '\u00e4')
      {
        chars[index] = '<';
        System.out.println("Font rendererer conversion \u00e4 to " + chars[index] + " done for " + text);
      }
      else if (chars[index] == '\u00f6')
      {
        chars[index] = '>';
        System.out.println("Font renderer conversion \u00f6 to " + chars[index] + " done for " + text);
      }
      else if (chars[index] == '\u00fc')
      {
        chars[index] = '#';
        System.out.println("Font renderer conversion \u00fc to " + chars[index] + " done for " + text);
      }
      int code;
      // Codes 65 to 91 ('A' to '[') use the first row. The clip limits drawing to one glyph cell
      // while the whole sheet is shifted left by that glyph's offset, so only that glyph shows.
      if (((code = chars[index]) >= 65) && (code <= 91))
      {
        code -= 65;
        graphics.setClip(x + advance, y, this.upperWidths[code], this.glyphHeight);
        graphics.drawImage(this.sheet, x - this.upperOffsets[code] + advance, y, Graphics.TOP | Graphics.LEFT);
        advance += this.upperWidths[code] + this.letterSpacing;
      }
      else if ((code >= 97) && (code <= 123))
      {
        code -= 97;
        graphics.setClip(x + advance, y, this.lowerWidths[code], this.glyphHeight);
        // The sheet is also shifted up by one row plus its 1-pixel gap, so the second row lands at
        // y. The digit and punctuation rows shift by two and three rows and gaps.
        graphics.drawImage(this.sheet, x - this.lowerOffsets[code] + advance, y - this.glyphHeight - 1, Graphics.TOP | Graphics.LEFT);
        advance += this.lowerWidths[code] + this.letterSpacing;
      }
      else if ((code >= 48) && (code <= 64))
      {
        code -= 48;
        graphics.setClip(x + advance, y, this.digitWidths[code], this.glyphHeight);
        graphics.drawImage(this.sheet, x - this.digitOffsets[code] + advance, y - (this.glyphHeight << 1) - 2, Graphics.TOP | Graphics.LEFT);
        advance += this.digitWidths[code] + this.letterSpacing;
      }
      else if ((code >= 33) && (code <= 47))
      {
        code -= 33;
        graphics.setClip(x + advance, y, this.punctWidths[code], this.glyphHeight);
        graphics.drawImage(this.sheet, x - this.punctOffsets[code] + advance, y - (this.glyphHeight << 1) - this.glyphHeight - 3, Graphics.TOP | Graphics.LEFT);
        advance += this.punctWidths[code] + this.letterSpacing;
      }
      else if (code == 32)
      {
        advance += this.spaceWidth;
      }
      else
      {
        // Characters outside every range take up no width and are only logged.
        System.out.println("Warning: No symbol for " + chars[index] + " (" + code + ")");
      }
      index++;
    }
    graphics.setClip(clipX, clipY, clipWidth, clipHeight);
  }
  
  /**
   * Adds glyph width plus letterSpacing for each character, so the result includes one trailing
   * spacing: with widths 5 and 4 and spacing 1, "Ab" measures 5 + 1 + 4 + 1 = 11. Spaces add
   * spaceWidth, and unmapped characters add nothing.
   */
  public final int stringWidth(String text)
  {
    int width = 0;
    char[] chars = text.toCharArray();
    int index = 0;
    while (index < chars.length)
    {
      int code;
      if (((code = remap(chars[index])) >= 65) && (code <= 91))
      {
        code -= 65;
        width += this.upperWidths[code] + this.letterSpacing;
      }
      else if ((code >= 97) && (code <= 123))
      {
        code -= 97;
        width += this.lowerWidths[code] + this.letterSpacing;
      }
      else if ((code >= 48) && (code <= 64))
      {
        code -= 48;
        width += this.digitWidths[code] + this.letterSpacing;
      }
      else if ((code >= 33) && (code <= 47))
      {
        code -= 33;
        width += this.punctWidths[code] + this.letterSpacing;
      }
      else if (code == 32)
      {
        width += this.spaceWidth;
      }
      index++;
    }
    return width;
  }
  
  private int charWidth(char ch)
  {
    int width = 0;
    ch = remap(ch);
    int code = ch;
    if ((ch >= 'A') && (code <= 91))
    {
      code -= 65;
      width = this.upperWidths[code] + this.letterSpacing;
    }
    else if ((code >= 97) && (code <= 123))
    {
      code -= 97;
      width = this.lowerWidths[code] + this.letterSpacing;
    }
    else if ((code >= 48) && (code <= 64))
    {
      code -= 48;
      width = this.digitWidths[code] + this.letterSpacing;
    }
    else if ((code >= 33) && (code <= 47))
    {
      code -= 33;
      width = this.punctWidths[code] + this.letterSpacing;
    }
    else if (code == 32)
    {
      width = this.spaceWidth;
    }
    return width;
  }
  
  // The umlauts that drawString draws in the '<', '>' and '#' slots are measured as those glyphs.
  private static char remap(char ch)
  {
    return ch == '\u00e4' ? '<' : ch == '\u00f6' ? '>' : ch == '\u00fc' ? '#' : ch;
  }
  
  /**
   * Turns each byte into one char of value 0 to 255. A missing resource gives an empty string, and
   * a read error gives what was read so far.
   */
  private String readResource(String path)
  {
    StringBuffer buffer = new StringBuffer();
    try
    {
      InputStream stream = null;
      if ((stream = getClass().getResourceAsStream(path)) != null)
      {
        int input;
        while ((input = stream.read()) != -1) {
          buffer.append((char)input);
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
   * Keeps the empty pieces between adjacent separators. The number of pieces is capped at the
   * trimmed length of the input, so blank text gives an empty Vector, and "a" plus a newline gives
   * just "a".
   */
  public static Vector split(String separator, String text)
  {
    Vector parts = new Vector();
    int length = text.trim().length();
    int count = 0;
    while (count < length)
    {
      int index;
      if ((index = text.indexOf(separator)) < 0)
      {
        parts.addElement(text);
        break;
      }
      parts.addElement(text.substring(0, index));
      text = text.substring(index + separator.length(), text.length());
      count++;
    }
    return parts;
  }
  
  /**
   * Refills each input line greedily, counting the gap before a word as 4 pixels. A word that fits
   * is appended after a space, including the first word of an input line. Every input line ends
   * with a newline in the result.
   */
  public final String wrapText(String text, int maxWidth)
  {
    StringBuffer buffer = new StringBuffer("");
    Vector lines = split("\n", text);
    int lineIndex = 0;
    while (lineIndex < lines.size())
    {
      Vector words = split(" ", ((String)lines.elementAt(lineIndex)).trim());
      int lineWidth = 0;
      int wordIndex = 0;
      while (wordIndex < words.size())
      {
        String word = (String)words.elementAt(wordIndex);
        int wordWidth = stringWidth(word);
        // With maxWidth 50, a line at 40 pixels and a word 8 pixels wide, 40 + 4 + 8 = 52 reaches
        // the limit. The word starts a new line and lineWidth becomes 8.
        if (lineWidth + 4 + wordWidth >= maxWidth)
        {
          // A line that is still empty needs no break first.
          if (lineWidth > 0) {
            buffer.append('\n');
          }
          if (wordWidth > maxWidth)
          {
            String pieces = breakWord(word, maxWidth);
            buffer.append(pieces);
            lineWidth = stringWidth(pieces.substring(pieces.lastIndexOf('\n') + 1));
          }
          else
          {
            buffer.append(word);
            lineWidth = wordWidth;
          }
        }
        else
        {
          buffer.append(' ');
          buffer.append(word);
          lineWidth += 4 + wordWidth;
        }
        wordIndex++;
      }
      buffer.append("\n");
      lineIndex++;
    }
    return buffer.toString();
  }
  
  // Hyphenates a word that is wider than the available width
  private String breakWord(String word, int maxWidth)
  {
    StringBuffer buffer = new StringBuffer("");
    int hyphenWidth = charWidth('-');
    int lineWidth = 0;
    int index = 0;
    while (index < word.length())
    {
      char ch = word.charAt(index);
      int width = charWidth(ch);
      // Before each character the code checks that it and a trailing hyphen still fit. With
      // maxWidth 10, hyphen width 3 and 4-pixel characters, the first fits (0 + 3 + 4 = 7). The
      // second would give 4 + 3 + 4 = 11, so "-" and a line break come first and that character
      // opens the next line at width 4.
      if (lineWidth + hyphenWidth + charWidth(ch) > maxWidth)
      {
        buffer.append('-');
        buffer.append('\n');
        buffer.append(ch);
        lineWidth = width;
      }
      else
      {
        buffer.append(ch);
        lineWidth += width;
      }
      index++;
    }
    return buffer.toString();
  }
}
