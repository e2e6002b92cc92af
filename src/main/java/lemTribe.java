/*
 * Acts as the MIDlet. The constructor registers itself in GameMain and builds the canvas; startApp
 * shows the canvas and resumes the game, and pauseApp pauses it. run executes the background task
 * chosen by GameMain.taskId on threads that startTask creates. getSetting supplies configuration
 * values to GameMain.
 */
import java.util.Hashtable;

import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class lemTribe extends MIDlet implements Runnable
{
    private static GameCanvas canvas;
    private static Displayable currentDisplayable;
    private Hashtable properties;
    
    public lemTribe()
    {
        GameMain.midlet = this;
        currentDisplayable = canvas = GameMain.createCanvas();
    }

    public void destroyApp(boolean b)
    {

    }

    public void pauseApp()
    {
        GameMain.onPause();
    }
    
    public void startApp()
    {
        Displayable disp;
        if((disp = currentDisplayable) != null)
        {
            currentDisplayable = disp;
            
            if(GameMain.display.getCurrent() != disp)
                GameMain.display.setCurrent(disp);
        }
        
        if(currentDisplayable == canvas)
            GameMain.onResume();
    }

    /**
     * activeTasks counts this task while it runs and is decremented even when the task throws,
     * because all exceptions are swallowed. Task 0 starts loading, task 2 opens the URL in
     * taskArgs[0] and exits after 100 ms, and task 3 exits at once.
     */
    public void run()
    {
        GameMain.activeTasks++;

        try
        {
            switch(GameMain.taskId)
            {
                case 0:
                    ScreenFlow.startLoad();
                break;
                case 2:
                    platformRequest((String)GameMain.taskArgs[0]);
                    ThreadUtil.sleep(100);
                    notifyDestroyed();
                break;
                case 3:
                    notifyDestroyed();
                break;
                default:
            }
        }
        catch(Exception e)
        {
        }

        GameMain.activeTasks--;
        GameMain.threads[GameMain.taskId] = null;
    }
    
    /**
     * Application properties take precedence over the "/p" resource, which is read once, on the
     * first call. Found values are trimmed, while the default is returned unchanged.
     */
    public final String getSetting(String key, String defaultValue)
    {
        String value;

        if(properties == null)
        {
            properties = new Hashtable();

            StreamUtil.loadProperties(properties, "/p");
        }

        if((value = getAppProperty(key)) == null)
            value = (String)properties.get(key);

        if(value == null)
            value = defaultValue;
        else
            value = value.trim();

        return value;
    }
}
