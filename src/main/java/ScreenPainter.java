/*
 * Paints an animated cover for screen states above 201: a row of tiles across the top, two side
 * pieces that sway by a few pixels, then content chosen by state. Each call advances a shared
 * tick, so the sway and the blink depend on how often paintScreen is called. State 202 draws two
 * lines split from one string plus a blinking piece; state 203 draws two pieces that move by the
 * same offset.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * paints the cover screens for screen states above 201.
 */
public final class ScreenPainter {

    /**
     * Index into ASC, advanced once per paint and wrapped to 0 at ASC.length (9), so the cycle
     * repeats every nine paints.
     */
    static private int tick;
    /**
     * Offsets rise from 0 to 3 and fall back, giving a back-and-forth sway.
     */
    private static final int ASC[] = {0, 1, 2, 3, 3, 3, 2, 1, 0};

    /**
     * painting cover
     *
     * @param graphics
     */
    public static void paintScreen(Graphics graphics) {
        int x, y;
        int currentOffset;
        
        if (MainGame.screenState > 201) {
            x = 0;
            y = 0;
            int tileWidth = ((Glyph)null).getWidth();
            // Steps by the tile width until x reaches screenWidth; e.g. width 240 with 32-pixel
            // tiles takes eight steps, the last one overhanging the edge.
            while (x < GameConfig.screenWidth) {
                ((Glyph)null).drawTransformed(graphics, x, y, 20, 0);
                ((Glyph)null).drawTransformed(graphics, x, y, 36, 3);
                x += tileWidth;
            }

            tick++;
            if (tick == ASC.length) {
                tick = 0;
            }
            // The side pieces and state 203 all read this offset, so they move in step.
            currentOffset = ASC[tick];   

            ((Glyph)null).drawTransformed(graphics, currentOffset + 5, 0, 6, 3);
            ((Glyph)null).drawTransformed(graphics, (GameConfig.screenWidth - 5) - currentOffset, 0, 10, 0);
            ((Glyph)null).draw(graphics, 6, 8);
            
            switch(MainGame.screenState) {
                default:
                    break;
                case 202:
                    int canvasHeight = ((Glyph)null).getHeight();
                    ((Glyph)null).drawAnchored(graphics, GameConfig.halfScreenWidth);
                    // split the text at '|'
                    int index = 0;
                    String cover = (null);
                    Vector texts = new Vector();
                    int id = 0;
                    // Each '|' ends one piece and the text after the last '|' is added below, so
                    // "a|b" gives two pieces.
                    while ((id = cover.indexOf('|', index)) != -1) {
                      texts.addElement(cover.substring(index,id));
                      index = id + 1;
                    }
                    texts.addElement(cover.substring(index));
                    final String[] pieces = new String[texts.size()];
                    texts.copyInto(pieces);
                    int firstY = canvasHeight / 3;

                    int secondY = canvasHeight / 6;
                    ((FontRenderer)null).drawString( graphics, pieces[0], GameConfig.halfScreenWidth, firstY, 3 );
                    ((FontRenderer)null).drawString( graphics, pieces[1], GameConfig.halfScreenWidth, secondY, 3 );
                   
                    // blinking: drawn during the first two thirds of the cycle
					if (tick < ((ASC.length<<1)/3)) {
                        ((Glyph)null).drawAnchored(graphics, GameConfig.halfScreenWidth);
                    }
                  break;
                case 203:
                    ((Glyph)null).drawTransformed(graphics, GameConfig.halfScreenWidth, currentOffset, 33, 6);
                    ((Glyph)null).drawTransformed(graphics, GameConfig.halfScreenWidth, 0 - currentOffset, 17, 5);
                    

                  break;
            } 
      
        }
    }

}
