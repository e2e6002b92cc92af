import java.io.DataInputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class GlyphFont
{
  private Font font;
  private int[] charCodes;
  private Glyph[] glyphs;
  private int extraSpacing;
  private int topPadding;
  private int baseline;
  private int cellWidth;
  private int lineHeight;
  private int fontColor;
  private boolean outlined;

  public GlyphFont(long fontSpec)
  {
    // All top 24 bits set: a system font whose face, style, size, color and padding are packed below
    if ((fontSpec & ~0xFFFFFFFFFFL) == -1099511627776L)
    {
      int size = (int)(fontSpec & 0x18);
      int face = (int)(fontSpec & 0x60);
      int style = (int)(fontSpec & 0x7);
      this.font = Font.getFont(face, style, size);
      this.fontColor = (int)((fontSpec & 0xFFFFFF0000L) >> 16);
      this.outlined = ((fontSpec & 0x80) != 0L);
      this.topPadding = (int)((fontSpec & 0xF000) >> 12);
      int spacing = (int)((fontSpec & 0xF00) >> 8);
      this.lineHeight = (this.font.getHeight() + spacing + this.topPadding);
      this.baseline = (this.font.getBaselinePosition() + this.topPadding);
      this.cellWidth = this.font.charWidth('W');
      return;
    }
    // Otherwise the high word is the glyph image id and the low word the glyph table resource id
    loadGlyphs((int)(fontSpec >>> 32), (int)fontSpec);
  }

  private void loadGlyphs(int imageId, int resourceId)
  {
    try
    {
      DataInputStream in = new DataInputStream(ResourceLoader.openStream(resourceId));

      this.extraSpacing = in.readByte();
      this.cellWidth = in.readByte();
      this.lineHeight = in.readByte();
      int descent = in.readByte();
      this.baseline = (this.lineHeight - descent);
      int glyphCount = in.read();
      String codeList = in.readUTF();

      char[] codes = codeList.toCharArray();
      this.charCodes = new int[codes.length];
      for (int i = 0; i < codes.length; i++)
      {
        this.charCodes[i] = codes[i];
      }

      byte[] offsets = new byte[glyphCount];
      short[] coords = new short[glyphCount << 1];
      for (int i = 0; i < glyphCount; i++)
      {
        offsets[i] = in.readByte();
      }

      for (int i = 0; i < coords.length; i++)
      {
        coords[i] = in.readShort();
      }

      Glyph sheet = new Glyph(GlyphImages.load(imageId));
      this.glyphs = new Glyph[glyphCount];
      for (int i = 0; i < this.glyphs.length; i++)
      {
        byte offset = offsets[i];
        short x = coords[(i << 1)];
        short y = coords[((i << 1) + 1)];
        this.glyphs[i] = new Glyph(sheet, x, y, offset, this.lineHeight);
      }
      in.close();
    }
    catch (Exception ex)
    {
    }
  }

  private int indexOf(char ch)
  {
    return ArraySearch.find(this.charCodes, ch, -1, -1);
  }

  public final int getLineHeight()
  {
    return this.lineHeight;
  }

  public final int stringWidth(String text)
  {
    int length = text.length();
    if (this.font != null) {
      return this.font.substringWidth(text, 0, length);
    }
    int width = 0;
    if (text != null) {
      for (int i = 0; i < length; i++)
      {
        width += charAdvance(text.charAt(i));
      }
    }

    return width - this.extraSpacing;
  }

  public final int charAdvance(char ch)
  {
    if (this.font != null) {
      return this.font.charWidth(ch);
    }
    if ((ch = normalizeChar(ch)) == ' ') {
      return this.cellWidth >> 1;
    }
    int index = indexOf(ch);
    if (index != -1)
    {
      Glyph glyph = this.glyphs[index];
      return glyph.getWidth() + this.extraSpacing;
    }

    return this.cellWidth >> 1;
  }

  private int rangeWidth(char[] chars, int offset, int length)
  {
    int width = 0;
    length += offset;
    for (int i = offset; i < length; i++)
    {
      width += charAdvance(chars[i]);
    }

    return width;
  }

  public final int arrayWidth(char[] chars)
  {
    return rangeWidth(chars, 0, chars.length);
  }

  public final void drawString(Graphics g, String text, int x, int y)
  {
    drawAligned(g, text.toCharArray(), 0, text.length(), x, y, g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight(), 20);
  }

  public final void drawChars(Graphics g, char[] chars, int x, int y)
  {
    drawAligned(g, chars, 0, chars.length, x, y, g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight(), 17);
  }

  public final void drawAligned(Graphics g, char[] chars, int offset, int length, int x, int y, int clipX, int clipY, int clipW, int clipH, int align)
  {
    GraphicsState.pushClip(g);
    try {
      y += this.topPadding;
      if (this.font != null)
      {
        int width = rangeWidth(chars, offset, length);
        if ((align & 1) > 0) {
          x -= (width >> 1);
        }
        else if ((align & 0x8) > 0) {
          x -= width;
        }
        if ((align & 0x20) > 0) {
          y -= this.lineHeight;
        }
        if ((align & 0x40) > 0) {
          y -= this.baseline;
        }
        else if ((align & 0x2) > 0) {
          y -= (this.lineHeight >> 1);
        }
        g.setFont(this.font);
        if (this.outlined)
        {
          int oldColor = g.getColor();
          g.setColor(0);
          g.drawChars(chars, offset, length, x + 1, y + 1, 20);
          g.setColor(oldColor);
        }
        if (this.fontColor != 16777214) {
          g.setColor(this.fontColor);
        }
        g.drawChars(chars, offset, length, x, y, 20);
      }
      else
      {
        int width = rangeWidth(chars, offset, length);
        if ((align & 1) > 0) {
          x -= (width >> 1);
        }
        else if ((align & 0x8) > 0) {
          x -= width;
        }
        if ((align & 0x20) > 0) {
          y -= this.lineHeight;
        }
        else if ((align & 0x40) > 0) {
          y -= this.baseline;
        }
        else if ((align & 0x2) > 0) {
          y -= (this.lineHeight >> 1);
        }
        g.setClip(clipX, clipY, clipW, clipH);
        for (int i = offset; i < offset + length; i++)
        {
          char ch = chars[i];

          if (ch == ' ')
          {
            x += (this.cellWidth >> 1);
          }
          else
          {
            ch = normalizeChar(ch);
            int index = indexOf(ch);

            if (index == -1)
            {
              // No glyph for this character: draw it with the default font on a white box
              g.setColor(16777215);
              g.fillRect(x + 1, y + 1, (this.cellWidth >> 1) - 1, this.lineHeight - 1);
              g.setColor(0);
              g.drawString(new StringBuffer().append("").append(ch).toString(), x + 1, y + 1, 20);
              x += (this.cellWidth >> 1);
            }
            else
            {
              Glyph glyph = this.glyphs[index];
              glyph.draw(g, x, y);
              x += glyph.getWidth() + this.extraSpacing;
            }
          }
        }
      }
    }
    catch (Exception exception) {
    }
    GraphicsState.popClip(g);
  }

  // Returns the characters, then each line's start offset, length and pixel width
  public final char[][] wrapLines(String text, int maxWidth)
  {
    int lineWidth = 0;
    int i = 0;
    int lineStart = 0;
    int lastBreak = 0;
    int length = text.length();
    StringBuffer lineOffsets = new StringBuffer(200); StringBuffer lineLengths = new StringBuffer(200); StringBuffer lineWidths = new StringBuffer(200);
    char[] chars = text.toCharArray();
    while (i < length)
    {
      char ch = chars[i];

      switch (ch)
      {
      case '\n':
        lineOffsets.append((char)lineStart);
        lineLengths.append((char)(i - lineStart));
        lineWidths.append((char)lineWidth);
        lineWidth = 0;
        lineStart = i + 1;
        lastBreak = lineStart;
        i++;
        continue;
      case '\u0003':
      case '\u000B':
      case '\f':
        if (lineWidth == 0) {
          i++;
          continue;
        }
      case ' ':
        lastBreak = i;
        break;
      }

      int lastWidth = lineWidth;
      lineWidth += charAdvance(ch);

      if (lineWidth >= maxWidth)
      {
        lineOffsets.append((char)lineStart);
        lineWidths.append((char)(lineStart == lastBreak ? lastWidth : rangeWidth(chars, lineStart, lastBreak - lineStart)));

        if (lineStart == lastBreak)
        {
          lineLengths.append((char)(i - lineStart));
          lastBreak = i;
          lineWidth = charAdvance(ch);
        }
        else
        {
          lineLengths.append((char)(lastBreak - lineStart));
          if (chars[lastBreak] == ' ') {
            lastBreak++;
          }
          lineWidth = rangeWidth(chars, lastBreak, i + 1 - lastBreak);
        }

        lineStart = lastBreak;
      }

      i++;
    }

    if (length - lineStart > 0)
    {
      lineOffsets.append((char)lineStart);
      lineLengths.append((char)(length - lineStart));
      lineWidths.append((char)rangeWidth(chars, lineStart, length - lineStart));
    }

    return new char[][] { chars, lineOffsets.toString().toCharArray(), lineLengths.toString().toCharArray(), lineWidths.toString().toCharArray() };
  }

  private static char normalizeChar(char ch)
  {
    char upper = Character.toUpperCase(ch);
    if (upper != '\u00bf') {
      ch = upper;
    }
    return ch;
  }

  static
  {
    "\u010d\u010c\u017e\u017d\u016f\u016e\u0159\u0158\u00e9\u00c9\u00e0\u00c0\u00f3\u00d3\u00e7\u00c7\u00e3\u00c3\u00e1\u00c1\u00fa\u00da\u00ed\u00cd\u00f1\u00d1\u00e2\u00c2\u00ea\u00ca\u00ee\u00ce\u00f4\u00d4\u00fb\u00db\u00f6\u00d6\u00e8\u00c8\u00f2\u00d2\u00fc\u00dc\u00e4\u00c4\u00f5\u00d5\u00f9\u00d9\u00ec\u00cc"
        .toCharArray();
  }
}
