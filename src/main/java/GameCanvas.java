/*
 * Full-screen canvas that hands every platform callback to static game code: visibility changes
 * pause or resume the game, keys and commands go to key input, pointer events drive scroll state,
 * and painting, resizing and the thread body are delegated to the game configuration.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class GameCanvas extends Canvas implements Runnable, CommandListener
{

    public GameCanvas()
    {
        setFullScreenMode(true);
    }

    public final void hideNotify()
    {
        // Skipped while the shared ignoreNotify flag is set, so hiding the canvas leaves the game
        // running.
        if(!GameConfig.ignoreNotify)
            GameConfig.pauseGame(true);
    }

    public final void showNotify()
    {
        if(!GameConfig.ignoreNotify)
            GameConfig.resumeGame();
    }

    public final void keyPressed(int keyCode)
    {
        // Presses are dropped in screen states 2, 3, 5 and 49; keyReleased filters the same
        // states, keeping presses and releases paired.
        switch(MainGame.screenState)
        {
        case 2:
        case 3:
        case 5:
        case 49:
            return;
        }
        KeyInput.handleKeyEvent(keyCode, true);
    }

    public final void keyReleased(int keyCode)
    {
        switch(MainGame.screenState)
        {
        case 2:
        case 3:
        case 5:
        case 49:
            return;
        }
        KeyInput.handleKeyEvent(keyCode, false);
    }

    public static void openPlatformUrl(MIDlet app, String url)
    {
        try
        {
            // If platformRequest throws, notifyDestroyed is never reached and the exception is
            // swallowed.
            app.platformRequest(url);
            app.notifyDestroyed();
        }
        catch(Exception e) { }
    }

    public final void run()
    {
        GameConfig.runGameLoop();
    }

    public final void paint(Graphics g)
    {
        GameConfig.paintFrame(g);
    }

    public final void commandAction(Command cmd, Displayable displayable)
    {
        KeyInput.handleCommand(cmd);
    }

    public final void sizeChanged(int w, int h)
    {
        GameConfig.resizeBuffers(w, h);
    }

    public final void pointerDragged(int x, int y)
    {
        ScrollState.setClip(x, y);
    }

    public final void pointerPressed(int x, int y)
    {
        ScrollState.setScrollAndClip(x, y);
    }

    public final void pointerReleased(int x, int y)
    {
        ScrollState.reset();
    }
}
