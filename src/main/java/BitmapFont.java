/*
 * Measures and draws text either with a MIDP system font or with a bitmap font whose glyphs are
 * cut from one sprite sheet. The constructor picks the mode from a packed long, and a non-null
 * font field then sends every measuring and drawing method down the system-font path. In bitmap
 * mode a character is upper-cased and looked up in charMap, whose positions match the glyph array;
 * characters without a glyph take half the nominal width. wrapText splits text into lines with the
 * same per-character widths that drawClipped advances by.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class BitmapFont {
    /**
     * Height of one text line in pixels, and in bitmap mode also the height of every glyph cell.
     */
    private int lineHeight;
    /**
     * Nominal character width; half of it is the bitmap advance for spaces and for characters
     * without a glyph.
     */
    private int charWidth;

    /**
     * Distance from the top of the line to the baseline, used by the baseline anchor.
     */
    private int baseline;
    /**
     * Pixels added above the text; drawClipped shifts every draw down by this amount.
     */
    private int topPadding;
    /**
     * Color for system-font text; the value 16777214 leaves the current graphics color in place.
     */
    private int color;
    private boolean shadow;
    private int spacing;
    private SpriteImage[] glyphs;
    /**
     * Character codes whose index is the glyph index into glyphs.
     */
    private int[] charMap;

    private Font font;

    static {
        "\u010d\u010c\u017e\u017d\u016f\u016e\u0159\u0158\u00e9\u00c9\u00e0\u00c0\u00f3\u00d3\u00e7\u00c7\u00e3\u00c3\u00e1\u00c1\u00fa\u00da\u00ed\u00cd\u00f1\u00d1\u00e2\u00c2\u00ea\u00ca\u00ee\u00ce\u00f4\u00d4\u00fb\u00db\u00f6\u00d6\u00e8\u00c8\u00f2\u00d2\u00fc\u00dc\u00e4\u00c4\u00f5\u00d5\u00f9\u00d9\u00ec\u00cc".toCharArray();
    }

    /**
     * When the top 24 bits are all set, the low 40 bits describe a system font; otherwise the high
     * 32 bits are the sprite sheet id and the low 32 bits the glyph data id.
     */
    public BitmapFont(long spec) {
        // a set top 24 bits marks a system font whose attributes are packed into the low bits
        if ((spec & -1099511627776L) == -1099511627776L) {
            // Face, style and size come from bits 5-6, 0-2 and 3-4, passed unshifted to match the
            // Font constant values.
            this.font = Font.getFont((int)(spec & 96L), (int)(spec & 7L), (int)(spec & 24L));
            // Bits 16-39 hold a 24-bit RGB color, bits 12-15 the top padding, bits 8-11 extra line
            // spacing and bit 7 the shadow flag.
            this.color = (int)((spec & 1099511562240L) >> 16);
            this.topPadding = (int)((spec & 61440L) >> 12);
            int extraSpacing = (int)((spec & 3840L) >> 8);
            this.shadow = (spec & 128L) != 0L;
            // For example, a 12-pixel font with topPadding 2 and extraSpacing 1 gives a 15-pixel
            // line.
            this.lineHeight = extraSpacing + this.font.getHeight() + this.topPadding;
            this.baseline = this.topPadding + this.font.getBaselinePosition();
            this.charWidth = this.font.charWidth('W');
        } else {
            this.loadFont((int)(spec >>> 32), (int)spec);
        }

    }

    /**
     * Reads the glyph data and cuts every glyph from the combined sprite sheet; an exception is
     * swallowed, leaving the fields read so far and glyphs possibly null.
     */
    private void loadFont(int imageId, int dataId) {
        try {
            DataInputStream stream = new DataInputStream(ResourceCache.openStream(dataId));
            // Header order: spacing, nominal width, line height and a descent byte, each signed,
            // then an unsigned glyph count and the UTF-encoded character list.
            this.spacing = stream.readByte();
            this.charWidth = stream.readByte();
            this.lineHeight = stream.readByte();
            // Baseline measured from the top: a 14-pixel line with descent 3 puts it at 11.
            this.baseline = this.lineHeight - stream.readByte();
            int count = stream.read();
            String chars = stream.readUTF();
            char[] charArray = chars.toCharArray();
            this.charMap = new int[charArray.length];

            int i;
            for(i = 0; i < charArray.length; ++i) {
                this.charMap[i] = charArray[i];
            }

            // After the header come count widths, then count (x, y) short pairs giving each
            // glyph's top-left corner on the sheet.
            byte[] widths = new byte[count];
            short[] coords = new short[count << 1];

            for(i = 0; i < count; ++i) {
                widths[i] = stream.readByte();
            }

            for(i = 0; i < count << 1; ++i) {
                coords[i] = stream.readShort();
            }

            SpriteImage sheet = new SpriteImage(ComposedResources.loadCombined(imageId));
            this.glyphs = new SpriteImage[count];

            for(i = 0; i < this.glyphs.length; ++i) {
                byte width = widths[i];
                short x = coords[i << 1];
                short y = coords[(i << 1) + 1];
                // Every glyph cell is lineHeight tall, so glyphs differ only in width.
                this.glyphs[i] = new SpriteImage(sheet, x, y, width, this.lineHeight);
            }

            stream.close();
        } catch (Exception e) {
        }

    }

    /**
     * Position of c in charMap, which is also its glyph index; callers treat -1 as not found.
     */
    private int getGlyphIndex(char c) {
        return ThreadUtil.indexOf(this.charMap, c, -1, -1);
    }

    public final int getLineHeight() {
        return this.lineHeight;
    }

    /**
     * In bitmap mode this is the sum of per-character advances minus one spacing, dropping the gap
     * after the last glyph: widths 5 and 6 with spacing 1 give 6 + 7 - 1 = 12.
     */
    public final int getStringWidth(String text) {
        int length = text.length();
        if (this.font != null) {
            return this.font.substringWidth(text, 0, length);
        } else {
            int width = 0;
            if (text != null) {
                for(int i = 0; i < length; ++i) {
                    width += this.getCharWidth(text.charAt(i));
                }
            }

            return width - this.spacing;
        }
    }

    /**
     * Bitmap advance is glyph width plus spacing, or half the nominal width for spaces and
     * characters without a glyph; lookup uses the upper-cased character.
     */
    public final int getCharWidth(char c) {
        if (this.font != null) {
            return this.font.charWidth(c);
        } else {
            char upper;
            if ((upper = toUpperChar(c)) == ' ') {
                return this.charWidth >> 1;
            } else {
                int index;
                return (index = this.getGlyphIndex(upper)) != -1 ? this.glyphs[index].getWidth() + this.spacing : this.charWidth >> 1;
            }
        }
    }

    private int getTextWidth(char[] chars, int offset, int length) {
        int width = 0;

        for(length += offset; offset < length; ++offset) {
            width += this.getCharWidth(chars[offset]);
        }

        return width;
    }

    public final int measureChars(char[] chars) {
        return this.getTextWidth(chars, 0, chars.length);
    }

    public final void drawString(Graphics g, String text, int x, int y) {
        // Anchor 20 is Graphics.TOP | Graphics.LEFT, and the clip passed on is the graphics
        // object's current one.
        this.drawClipped(g, text.toCharArray(), 0, text.length(), x, y, g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight(), 20);
    }

    public final void drawChars(Graphics g, char[] chars, int x, int y) {
        // Anchor 17 is Graphics.TOP | Graphics.HCENTER, centering the chars on x.
        this.drawClipped(g, chars, 0, chars.length, x, y, g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight(), 17);
    }

    /**
     * Converts the MIDP-style anchor to a top-left position by hand before drawing. saveState and
     * restoreState bracket the whole draw, and the empty catch lets restoreState run even when
     * drawing throws.
     */
    public final void drawClipped(Graphics g, char[] chars, int offset, int length, int x, int y, int clipX, int clipY, int clipWidth, int clipHeight, int anchor) {
        Painter.saveState(g);

        try {
            int drawY = y + this.topPadding;
            if (this.font != null) {
                int width = this.getTextWidth(chars, offset, length);
                // HCENTER (1) moves left by half the width, RIGHT (8) by the full width: 40 pixels
                // of text anchored right at 100 start at 60.
                if ((anchor & 1) > 0) {
                    x -= width >> 1;
                } else if ((anchor & 8) > 0) {
                    x -= width;
                }

                // Here BOTTOM (32) and BASELINE (64) are tested separately, so both adjustments
                // apply if both bits are set; the bitmap branch takes only the first match.
                if ((anchor & 32) > 0) {
                    drawY -= this.lineHeight;
                }

                if ((anchor & 64) > 0) {
                    drawY -= this.baseline;
                } else if ((anchor & 2) > 0) {
                    drawY -= this.lineHeight >> 1;
                }

                g.setFont(this.font);
                // The shadow is drawn in black one pixel down and right, and the previous color is
                // put back so the color rule below starts from it.
                if (this.shadow) {
                    int previousColor = g.getColor();
                    g.setColor(0);
                    g.drawChars(chars, offset, length, x + 1, drawY + 1, 20);
                    g.setColor(previousColor);
                }
                if (this.color != 16777214) {
                    g.setColor(this.color);
                }

                // The position is already converted, so the text is drawn top-left.
                g.drawChars(chars, offset, length, x, drawY, 20);
            } else {
                int width = this.getTextWidth(chars, offset, length);
                if ((anchor & 1) > 0) {
                    x -= width >> 1;
                } else if ((anchor & 8) > 0) {
                    x -= width;
                }

                if ((anchor & 32) > 0) {
                    drawY -= this.lineHeight;
                } else if ((anchor & 64) > 0) {
                    drawY -= this.baseline;
                } else if ((anchor & 2) > 0) {
                    drawY -= this.lineHeight >> 1;
                }

                // Glyph clipping uses the rectangle passed in, which need not be the current clip.
                g.setClip(clipX, clipY, clipWidth, clipHeight);

                for(int i = offset; i < offset + length; ++i) {
                    char c;
                    if ((c = chars[i]) == ' ') {
                        // Spaces advance half the nominal width without glyph spacing, matching
                        // getCharWidth.
                        x += this.charWidth >> 1;
                    } else {
                        char upper = toUpperChar(c);
                        int index;
                        if ((index = this.getGlyphIndex(upper)) == -1) {
                            // no glyph: draw a placeholder box with the system font
                            g.setColor(16777215);
                            // The box is inset one pixel and the pen advances half the nominal
                            // width, the same as getCharWidth counts.
                            g.fillRect(x + 1, drawY + 1, (this.charWidth >> 1) - 1, this.lineHeight - 1);
                            g.setColor(0);
                            g.drawString("" + upper, x + 1, drawY + 1, 20);
                            x += this.charWidth >> 1;
                        } else {
                            SpriteImage glyph;
                            (glyph = this.glyphs[index]).draw(g, x, drawY);
                            x += glyph.getWidth() + this.spacing;
                        }
                    }
                }
            }
        } catch (Exception e) {
        }

        Painter.restoreState(g);
    }

    /**
     * Splits text into lines that stay under maxWidth, breaking after the last space or, failing
     * that, before the character that overflows. Returns the text's chars plus three parallel
     * arrays whose chars encode each line's start, length and pixel width, so these must stay
     * below 65536.
     */
    public final char[][] wrapText(String text, int maxWidth) {
        int pos = 0;
        int lineWidth = 0;
        int lineStart = 0;
        int breakPos = 0;
        int length = text.length();
        StringBuffer starts = new StringBuffer(200);
        StringBuffer lengths = new StringBuffer(200);
        StringBuffer widths = new StringBuffer(200);
        char[] chars = text.toCharArray();

        while(pos < length) {
            char c;
            // Characters 3, 11 and 12 are dropped at the start of a line and elsewhere fall
            // through to act as break points like a space.
            switch((c = chars[pos])) {
                case 3:
                case 11:
                case 12:
                    if (lineWidth == 0) {
                        ++pos;
                        continue;
                    }
                case 32:
                    breakPos = pos;
                    break;
                // A newline ends the line without counting itself, and the next line starts after
                // it with no break point.
                case 10:
                    starts.append((char)lineStart);
                    lengths.append((char)(pos - lineStart));
                    widths.append((char)lineWidth);
                    lineWidth = 0;
                    ++pos;
                    breakPos = pos;
                    lineStart = pos;
                    continue;
                default:
                    break;
            }

            int previousWidth = lineWidth;
            // A line closes once its width reaches maxWidth, not only when it exceeds it.
            if ((lineWidth += this.getCharWidth(c)) >= maxWidth) {
                starts.append((char)lineStart);
                // With no break point the width before this character is kept; otherwise the text
                // before the break point is measured again.
                widths.append((char)(lineStart == breakPos ? previousWidth : this.getTextWidth(chars, lineStart, breakPos - lineStart)));
                // Hard break: the current character starts the next line and its width begins the
                // new total.
                if (lineStart == breakPos) {
                    lengths.append((char)(pos - lineStart));
                    breakPos = pos;
                    lineWidth = this.getCharWidth(c);
                } else {
                    lengths.append((char)(breakPos - lineStart));
                    // The space at the break is skipped. With maxWidth 20 and 5-pixel chars, in
                    // "ab cd" the c reaches 20, "ab" closes with width 10, and the new line starts
                    // at c with width 5.
                    if (chars[breakPos] == ' ') {
                        ++breakPos;
                    }

                    lineWidth = this.getTextWidth(chars, breakPos, pos + 1 - breakPos);
                }

                lineStart = breakPos;
            }

            ++pos;
        }

        // The remainder after the last break becomes the final line; empty text yields no lines.
        if (length - lineStart > 0) {
            starts.append((char)lineStart);
            lengths.append((char)(length - lineStart));
            widths.append((char)this.getTextWidth(chars, lineStart, length - lineStart));
        }

        return new char[][]{chars, starts.toString().toCharArray(), lengths.toString().toCharArray(), widths.toString().toCharArray()};
    }

    /**
     * Upper-cases c for glyph lookup, but keeps c unchanged when the upper-case result is char
     * 191.
     */
    private static char toUpperChar(char c) {
        char upper;
        return (upper = Character.toUpperCase(c)) == 191 ? c : upper;
    }
}
