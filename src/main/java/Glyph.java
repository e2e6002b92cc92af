/*
 * Wraps an image with its width and height packed into one int, and draws it whole, transformed,
 * or as a horizontal strip. Instances come from an image, from encoded image bytes, or from a
 * rectangle copied out of another glyph's pixels. Every draw call goes through drawTransformed
 * with anchor 20 (top-left) or 3 (centred on both axes).
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Glyph
{
    public Image image;
    // Bits 0-11 hold the width, bits 12-23 the height, bits from 24 up are flags
    private int packedDimensions;

    public final int getWidth()
    {
        return packedDimensions & 0xfff;
    }

    public final int getHeight()
    {
        return (packedDimensions & 0xfff000) >>> 12;
    }

    private void setDimensions(int width, int height)
    {
        // Each value must fit in 12 bits (0-4095): width 4096 would read back as width 0 and
        // height plus 1. The assignment also wipes any flag bits set earlier.
        packedDimensions = width | height << 12;
    }

    private void setFlagBit(int bit)
    {
        // `+` binds tighter than `<<`, so flag 0 sets 0x1000000 and flag 1 sets 0x2000000.
        packedDimensions |= 1 << bit + 24;
    }

    protected Glyph() { }

    protected Glyph(Image image)
    {
        this.image = image;
        setDimensions(image.getWidth(), image.getHeight());
        setFlagBit(0);
    }

    protected Glyph(byte[] data)
    {
        loadImage(data, 0);
    }

    protected Glyph(Glyph source, int x, int y, int w, int h)
    {
        setDimensions(w, h);
        setFlagBit(0);
        int[] pixels = new int[w * h];
        // getWidth() already equals w here and serves as the scanline length of the pixel buffer,
        // so setDimensions must run before this line.
        source.image.getRGB(pixels, 0, getWidth(), x, y, w, h);
        image = Image.createRGBImage(pixels, w, h, true);
    }

    public final void loadImage(byte[] data, int flag)
    {
        // Decodes only once: a later call keeps the existing image and its dimensions but still
        // sets the flag bit.
        if(image == null)
        {
            image = Image.createImage(data, 0, data.length);
            setDimensions(image.getWidth(), image.getHeight());
        }
        setFlagBit(flag);
    }

    public final void draw(Graphics graphics, int x, int y)
    {
        drawTransformed(graphics, x, y, 20, 0);
    }

    public final void draw(Graphics graphics, int x, int y, int transform)
    {
        drawTransformed(graphics, x, y, 20, transform);
    }

    public final void drawAnchored(Graphics graphics, int x)
    {
        drawTransformed(graphics, x, 0, 3, 0);
    }

    public final void drawTransformed(Graphics graphics, int x, int y, int anchor, int transform)
    {
        // Transform 0 uses the plain drawImage; any other transform draws the full image through
        // drawRegion.
        if(transform != 0)
            graphics.drawRegion(image, 0, 0, getWidth(), getHeight(), transform, x, y, anchor);
        else
            graphics.drawImage(image, x, y, anchor);
    }

    public final void drawSubRegion(Graphics graphics, int srcX, int width, int height, int x, int y)
    {
        // The strip starts at (srcX, 0) and is drawn untransformed with its top-left at (x, y);
        // paintSoftKeys uses this to cut single icons from a sheet.
        graphics.drawRegion(image, srcX, 0, width, height, 0, x, y, 20);
    }
}
