/*
 * Measures and draws text with either a device Font or a bitmap font cut from a glyph sheet,
 * chosen once in the constructor from a packed long descriptor. The font field picks the path:
 * when it is set, measuring and drawing go through the Font; otherwise charWidth and drawing look
 * glyphs up through charCodes. Every public draw method feeds drawCharsAligned, and wrapText
 * splits text into lines using charWidth.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class FontRenderer {

	private static final char[] FALLBACK_CHARS = "čČžŽůŮřŘéÉàÀóÓçÇãÃáÁúÚíÍñÑâÂêÊîÎôÔûÛöÖèÈòÒüÜäÄõÕùÙìÌ".toCharArray();

	/**
	 * Character codes in the order the glyphs array is filled, so an index found here selects the
	 * glyph at the same index.
	 */
	private int[] charCodes;
	private Glyph[] glyphs;

	private int lineHeight;
	private int baseline;
	private int avgCharWidth;
	private int paddingTop;
	private int letterSpacing;

	/**
	 * Set only for a device-font descriptor; its null test in each measuring and drawing method
	 * chooses the device or bitmap path.
	 */
	private Font font;
	/**
	 * Text colour for device fonts; the value 16777214 leaves the Graphics colour untouched.
	 */
	private int color;
	private boolean outlined;

	public FontRenderer(long descriptor) {
		// all of the top 24 bits set marks a system font descriptor
		if ((descriptor & 0xFFFFFF0000000000L) == 0xFFFFFF0000000000L) {
			Font f = Font.getFont(
					(int) (descriptor & 0x60),
					(int) (descriptor & 0x7),
					(int) (descriptor & 0x18));

			// The masks 0x60, 0x7 and 0x18 line up with the MIDP face, style and size constants;
			// the remaining fields take bits 16 to 39 for colour, 12 to 15 for top padding, 8 to
			// 11 for bottom padding and bit 7 for the outline.
			int color = (int) ((descriptor & 0xffffff0000L) >> 16);
			int paddingTop = (int) ((descriptor & 0xf000) >> 12);
			int paddingBottom = (int) ((descriptor & 0xf00) >> 8);
			boolean outlined = (descriptor & 0x80) != 0;

			font = f;
			this.color = color;
			this.paddingTop = paddingTop;
			this.outlined = outlined;
			// A 14-pixel font with top padding 2 and bottom padding 1 gives a 17-pixel line, and
			// its baseline moves down by 2.
			lineHeight = f.getHeight() + paddingBottom + paddingTop;
			baseline = f.getBaselinePosition() + paddingTop;
			avgCharWidth = f.charWidth('W');

		} else {
			// Otherwise the high 32 bits name the glyph-sheet image and the low 32 bits the
			// metrics resource that load reads.
			int imageId = (int) (descriptor >>> 32);
			int id = (int) descriptor;
			load(imageId, id);

		}
	}

	/**
	 * Reads, in order: signed bytes for letter spacing, average width, line height and descent, an
	 * unsigned glyph count, a UTF character list, one data byte per glyph, then an x and a y short
	 * per glyph locating it on the sheet.
	 */
	private void load(int imageId, int id) {
		try {
			DataInputStream stream = new DataInputStream(ResourceReader.openStream(id));

			this.letterSpacing = stream.readByte();

			this.avgCharWidth = stream.readByte();

			this.lineHeight = stream.readByte();

			byte descent = stream.readByte();
			this.baseline = this.lineHeight - descent;

			// read() gives 0 to 255 here; indices found in the character list are used on glyphs,
			// so the list must not be longer than this count.
			int glyphCount = stream.read();

			String charList = stream.readUTF();

			char[] chars = charList.toCharArray();
			this.charCodes = new int[chars.length];

			int i;
			for(i = 0; i < chars.length; ++i) {
				this.charCodes[i] = chars[i];
			}

			byte[] glyphData = new byte[glyphCount];
			short[] glyphPositions = new short[glyphCount << 1];

			for(i = 0; i < glyphCount; ++i) {
				glyphData[i] = stream.readByte();
			}

			for(i = 0; i < (glyphCount << 1); ++i) {
				glyphPositions[i] = stream.readShort();
			}

			Glyph sheet = new Glyph(ImageDecoder.loadBytes(imageId));
			this.glyphs = new Glyph[glyphCount];

			for(i = 0; i < this.glyphs.length; ++i) {
				byte data = glyphData[i];
				short posX = glyphPositions[i << 1];
				short posY = glyphPositions[(i << 1) + 1];
				this.glyphs[i] = new Glyph(sheet, posX, posY, data, this.lineHeight);
			}

			stream.close();
		} catch (Exception e) {
		}
	}

	private int glyphIndex(char c) {
		return ArraySearch.binarySearch(this.charCodes, c, -1, -1);
	}

	public final int getHeight() {
		return this.lineHeight;
	}

	/**
	 * Each bitmap width includes letter spacing, and one spacing is taken off for the end: widths
	 * 5 and 6 with spacing 1 give 6 + 7 - 1 = 12.
	 */
	public final int stringWidth(String text) {
		int length = text.length();

		int width = 0;
		if (this.font != null) {
			return this.font.substringWidth(text, 0, length);
		} else {
			if (text != null) {
				for (int i = 0; i < length; ++i) {
					width += charWidth(text.charAt(i));
				}
			}

			return width - this.letterSpacing;
		}
	}

	public final int charWidth(char c) {
		if (this.font != null) {
			return this.font.charWidth(c);
		}

		c = normalizeChar(c);

		if (c == ' ') {
			return this.avgCharWidth >> 1;
		} else {
			int idx;
			if ((idx = glyphIndex(c)) != -1) {
				return this.glyphs[idx].getWidth() + this.letterSpacing;
			} else {
				return this.avgCharWidth >> 1;
			}
		}
	}

	private int measureChars(char[] chars, int offset, int length) {
		int width = 0;
		length = offset + length;

		for(; offset < length; ++offset) {
			width += charWidth(chars[offset]);
		}

		return width;
	}

	public final int charsWidth(char[] chars) {
		return measureChars(chars, 0, chars.length);
	}

	public final void drawString(Graphics g, String text, int x, int y) {
		drawCharsAligned(
			g,
			text.toCharArray(), 0, text.length(),
			x, y,
			g.getClipX(), g.getClipY(),
			g.getClipWidth(), g.getClipHeight(),
			Graphics.TOP | Graphics.LEFT
		);
	}

	public final void drawString(Graphics g, String text, int x, int y, int anchor) {
		drawCharsAligned(
			g,
			text.toCharArray(), 0, text.length(),
			x, y,
			g.getClipX(), g.getClipY(),
			g.getClipWidth(), g.getClipHeight(),
			anchor
		);
	}

	public final void drawChars(Graphics g, char[] chars, int x, int y) {
		drawCharsAligned(
			g,
			chars, 0, chars.length,
			x, y,
			g.getClipX(), g.getClipY(),
			g.getClipWidth(), g.getClipHeight(),
			Graphics.TOP | Graphics.HCENTER
		);
	}

	public final void drawCharsAligned(
		Graphics g,
		char[] chars, int offset, int length,
		int x, int y,
		int clipX, int clipY, int clipWidth, int clipHeight,
		int anchor) {
		// The clip is saved first and restored after the catch, so it comes back even when drawing
		// throws; the bitmap path replaces it with the passed rectangle.
		GraphicsState.pushClip(g);

		try {
			y += this.paddingTop;
			if (this.font != null) {
				int width = measureChars(chars, offset, length);

				// Anchors are resolved by hand, and the text is then drawn TOP|LEFT: with HCENTER,
				// width 40 and x = 100, the text starts at 80.
				if ((anchor & Graphics.HCENTER) > 0) {
					x -= width >> 1;
				} else if ((anchor & Graphics.RIGHT) > 0) {
					x -= width;
				}

				if ((anchor & Graphics.BOTTOM) > 0) {
					y -= this.lineHeight;
				}

				if ((anchor & Graphics.BASELINE) > 0) {
					y -= this.baseline;
				} else if ((anchor & Graphics.VCENTER) > 0) {
					y -= (this.lineHeight >> 1);
				}

				g.setFont(this.font);

				// Outline mode draws a black copy offset by one pixel under the text, which is
				// then drawn in the font's colour, as without outline.
				if (this.outlined) {
					int previousColor = g.getColor();
					g.setColor(0);
					g.drawChars(chars, offset, length, x + 1, y + 1, Graphics.TOP | Graphics.LEFT);
					g.setColor(previousColor);
				}
				if (this.color != 16777214) {
					g.setColor(this.color);
				}

				g.drawChars(chars, offset, length, x, y, Graphics.TOP | Graphics.LEFT);
			} else {
				int i = 0;
				int w = measureChars(chars, offset, length);
				int pos = x;
				int col = 16777215;

				if ((anchor & Graphics.HCENTER) > 0) {
					pos = x - (w >> 1);
				} else if ((anchor & Graphics.RIGHT) > 0) {
					pos = x - w;
				}

				if ((anchor & Graphics.BOTTOM) > 0) {
					y -= this.lineHeight;
				} else if ((anchor & Graphics.BASELINE) > 0) {
					y -= this.baseline;
				} else if ((anchor & Graphics.VCENTER) > 0) {
					y -= (this.lineHeight >> 1);
				}

				g.setClip(clipX, clipY, clipWidth, clipHeight);

				for(i = offset; i < offset + length; ++i) {
					char c = chars[i];

					// The raw character is tested for a space before normalising; a space advances
					// half the average width with no letter spacing, as charWidth reports.
					if (c == ' ') {
						pos += this.avgCharWidth >> 1;
					} else {
						c = normalizeChar(c);
						int idx;

						if ((idx = glyphIndex(c)) == -1) {
							// no glyph: draw the character with the device font on a white box
							g.setColor(col);
							g.fillRect(pos + 1, y + 1, (this.avgCharWidth >> 1) - 1, this.lineHeight - 1);
							g.setColor(0);
							g.drawString("" + c, pos + 1, y + 1, Graphics.TOP | Graphics.LEFT);
							pos += this.avgCharWidth >> 1;
						} else {
							Glyph glyph = this.glyphs[idx];
							glyph.draw(g, pos, y);
							pos += glyph.getWidth() + this.letterSpacing;
						}
					}
				}
			}
		} catch (Exception e) {
		}

		GraphicsState.popClip(g);
	}

	/**
	 * Returns the text's chars, then for each line its start offset, character count and pixel
	 * width, each stored as a char, so values are taken modulo 65536.
	 */
	public final char[][] wrapText(String text, int width) {
		int i = 0, off = 0, tw = 0, breakPos = 0, slen = text.length();
		StringBuffer offsets = new StringBuffer(200);
		StringBuffer lens = new StringBuffer(200);
		StringBuffer wids = new StringBuffer(200);
		char[] chars = text.toCharArray();

		while (i < slen) {
			char c = chars[i];
			switch (c) {
				case '\n':
					offsets.append((char) off);
					lens.append((char) (i - off));
					wids.append((char) tw);
					tw = 0;
					i++;
					breakPos = i;
					off = i;
					continue;
				// Characters 3, 11 and 12 are skipped while the line has no width yet; after that
				// they fall through and mark a break point like a space.
				case 3:
				case 11:
				case 12:
					if (tw == 0) {
						i++;
						continue;
					}

				case ' ':
					breakPos = i;
					break;
				default:
					break;
			}
			int widthBefore = tw;
			if ((tw += charWidth(c)) >= width) {
				offsets.append((char) off);
				wids.append((char) (off == breakPos ? widthBefore : measureChars(chars, off, breakPos - off)));
				// The line overflows once its width reaches the limit, exact fits included; with
				// no break point since the line start, it is cut hard before the current
				// character, which begins the next line.
				if (off == breakPos) {
					lens.append((char) (i - off));
					breakPos = i;
					tw = charWidth(c);
				} else {
					// Otherwise the line ends at the last break point and a space there is
					// dropped: with limit 20, letters 6 wide and a space 3 wide, "AB CD" breaks at
					// C into "AB" (width 12) and a line starting at offset 3.
					lens.append((char) (breakPos - off));
					if (chars[breakPos] == ' ') {
						breakPos++;
					}

					tw = measureChars(chars, breakPos, i + 1 - breakPos);
				}

				off = breakPos;
			}

			++i;
		}

		// Whatever follows the last break becomes the final line; empty text, or text ending in a
		// newline, adds no line here.
		if (slen - off > 0) {
			offsets.append((char) off);
			lens.append((char) (slen - off));
			wids.append((char) measureChars(chars, off, slen - off));
		}

		return new char[][]{
			chars,
			offsets.toString().toCharArray(),
			lens.toString().toCharArray(),
			wids.toString().toCharArray()
		};
	}

	private static char normalizeChar(char c) {
		char up = Character.toUpperCase(c);
		if (up != '¿') c = up;
		return c;
	}
}
