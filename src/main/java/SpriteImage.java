/*
 * Wraps an LCDUI Image with its width, height and loaded flags packed into one int: bits 0–11 hold
 * the width, bits 12–23 the height, and from bit 24 up there is one flag per index. An image comes
 * from an existing Image, from encoded image bytes, or from a region copied out of another
 * SpriteImage. It can be drawn whole, with a transform, or as a slice.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteImage
{
    public Image image;
    private int packedDimensions;
    
    public final int getWidth()
    {
        return packedDimensions & 0xFFF;
    }
    
    public final int getHeight()
    {
        return (packedDimensions & 0xFFF000) >>> 12;
    }
    
    private void setDimensions(int width, int height)
    {
        packedDimensions = width | height << 12;
    }
    
    /**
     * flagIndex should stay 0–7 so the bit lands in bits 24–31. Java masks the shift count to five
     * bits, so 8 would set bit 0, inside the width.
     */
    private void markLoaded(int flagIndex)
    {
        packedDimensions |= 1 << (flagIndex + 24);
    }
    
    protected SpriteImage()
    {
        
    }
    
    protected SpriteImage(Image image)
    {
        this.image = image;
        setDimensions(image.getWidth(), image.getHeight());
        markLoaded(0);
    }
    
    protected SpriteImage(byte[] raw)
    {
        loadImage(raw, 0);
    }
    
    /**
     * The pixels are copied through an ARGB array into a new image that keeps alpha. For example,
     * a 16×8 region needs a 128-int buffer.
     */
    protected SpriteImage(SpriteImage src, int x, int y, int width, int height)
    {
        setDimensions(width, height);
        markLoaded(0);
        int[] rgb = new int[width * height];
        src.image.getRGB(rgb, 0, getWidth(), x, y, width, height);
        image = Image.createRGBImage(rgb, width, height, true);
    }
    
    /**
     * Decodes only when there is no image yet; later calls just set another loaded flag.
     */
    public final void loadImage(byte[] raw, int flagIndex)
    {
        if(image == null)
        {
            image = Image.createImage(raw, 0, raw.length);
            setDimensions(image.getWidth(), image.getHeight());
        }
        markLoaded(flagIndex);
    }
    
    public final void draw(Graphics g, int x, int y)
    {
        drawFrame(g, x, y, 0);
    }
    
    /**
     * A nonzero frame is passed to drawRegion as its transform argument.
     */
    public final void drawFrame(Graphics g, int x, int y, int frame)
    {
        if(frame != 0)
            g.drawRegion(image, 0, 0, getWidth(), getHeight(), frame, x, y, Graphics.TOP | Graphics.LEFT);
        else
            g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
    }
    
    /**
     * part is the source x offset; the slice always starts at row 0 of the image.
     */
    public final void drawPart(Graphics g, int part, int width, int height, int x, int y)
    {
        g.drawRegion(image, part, 0, width, height, 0, x, y, Graphics.TOP | Graphics.LEFT);
    }
}
