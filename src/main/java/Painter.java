/*
 * Provides drawing helpers that fill the screen black, reset the clip to the full screen, and save
 * and restore clip rectangles on a stack; each pushClip needs one matching later popClip.
 */
import java.util.Stack;

import javax.microedition.lcdui.Graphics;

public final class Painter {
    private static Stack clips = new Stack();

    public static void fillBackground(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, GameMain.screenWidth, GameMain.screenHeight);
    }

    public static void pushClip(Graphics g) {
        clips.push(new int[]{g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight()});
    }

    public static void popClip(Graphics g) {
        int[] clip = (int[])clips.pop();
        g.setClip(clip[0], clip[1], clip[2], clip[3]);
    }

    public static void resetClip(Graphics g) {
        g.setClip(0, 0, GameMain.screenWidth, GameMain.screenHeight);
    }

}
