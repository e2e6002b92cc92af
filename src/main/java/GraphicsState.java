/*
 * Provides screen-sized drawing helpers: clearing to black, forcing the clip to the whole screen,
 * and saving and restoring clip rectangles on one shared stack. pushClip and popClip must be
 * paired, since Stack.pop on an empty stack throws EmptyStackException.
 */
import java.util.Stack;

import javax.microedition.lcdui.Graphics;

public final class GraphicsState
{
    private static Stack clipStack = new Stack();

    public static void clearScreen(Graphics graphics)
    {
        graphics.setColor(0);
        graphics.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
    }

    public static void pushClip(Graphics graphics)
    {
        clipStack.push(new int[] {
            graphics.getClipX(), graphics.getClipY(), graphics.getClipWidth(), graphics.getClipHeight()
        });
    }

    public static void popClip(Graphics graphics)
    {
        int[] clip = (int[])clipStack.pop();
        graphics.setClip(clip[0], clip[1], clip[2], clip[3]);
    }

    public static void resetClip(Graphics graphics)
    {
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
    }
}
