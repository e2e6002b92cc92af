/*
 * Holds the game's shared static state and runs its lifecycle. createCanvas and loadSettings read
 * the device settings. The load and save methods move option and progress flags between ScreenFlow
 * and GameState fields and numbered record stores. runLoop calls ScreenFlow.update on each tick
 * and then repaints the canvas. paintFrame renders a frame under the same midlet lock, so an
 * update and a render never overlap. onPause and onResume flip the paused flag that runLoop
 * checks, and startTask hands work to lemTribe.run through the shared taskId and taskArgs fields.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public final class GameMain
{
    /**
     * Index 0 is set from the upsell setting and index 2 from the demo setting. Demo mode (index
     * 2) makes loadProgress skip stored progress.
     */
    public static final boolean[] flags = new boolean[3];
    
    public static GameCanvas canvas;
    public static lemTribe midlet;
    /**
     * There is one slot per task id: startTask fills a slot and lemTribe.run clears it when the
     * task ends, so ids must be 0 to 3.
     */
    public static Thread[] threads = new Thread[4];
    /**
     * startTask writes taskId and taskArgs before starting the thread, and run reads them on the
     * new thread. Starting a second task before the first has read them makes both threads see the
     * second id.
     */
    public static int taskId;
    public static Object[] taskArgs;
    
    private static boolean paused = true;
    private static boolean repaintPending = false;
    public static Display display;
    
    public static int screenWidth;
    public static int screenHeight;
    public static int halfScreenWidth;
    public static int halfScreenHeight;
    
    private static long lastTickTime;
    private static long frameDuration;
    private static long totalElapsed;
    
    /**
     * While any background task is running, runLoop sleeps 100 ms per tick instead of 60.
     */
    public static int activeTasks = 0;
    
    public static Thread gameThread;
    private static Thread loopThread;
    
    public static String demoUrl, demoText1, demoText2, demoText3, demoText4, demoText5, demoText6, demoText7, demoText8, upsellUrl;
    public static boolean ignoreNotify = true;
    /**
     * Added to the reported canvas height in setScreenSize; it is parsed from settings in
     * createCanvas and defaults to 0.
     */
    private static int screenVariance;
    
    public static String version;
    
    /**
     * midlet must already be set, as the lemTribe constructor does before calling this. A
     * non-numeric variance setting makes parseInt throw.
     */
    public static GameCanvas createCanvas()
    {
        canvas = new GameCanvas();
        display = Display.getDisplay(midlet);
        screenVariance = Integer.parseInt(midlet.getSetting("Glu-Canvas-Variance", "0"));
        setScreenSize(canvas.getWidth(), canvas.getHeight());
        return canvas;
    }
    
    public static void collectGarbage()
    {
        System.gc();
    }
    
    public static void loadSettings()
    {
        version = midlet.getSetting("MIDlet-Version", "0.0.0");
        
        String setting;
        
        // A missing key-code setting falls back to -6, -7 and -8 for left, right and back. A
        // present but non-numeric value throws NumberFormatException.
        if((setting = midlet.getSetting("Glu-Left-Key-Code", null)) == null)
            KeyHandler.leftKeyCode = -6;
        else
            KeyHandler.leftKeyCode = Integer.parseInt(setting);
        
        if((setting = midlet.getSetting("Glu-Right-Key-Code", null)) == null)
            KeyHandler.rightKeyCode = -7;
        else
            KeyHandler.rightKeyCode = Integer.parseInt(setting);
        
        if((setting = midlet.getSetting("Glu-Back-Key-Code", null)) == null)
            KeyHandler.backKeyCode = -8;
        else
            KeyHandler.backKeyCode = Integer.parseInt(setting);
        
        KeyHandler.setSoftkeyReverse(StringUtil.parseBoolean(midlet.getSetting("Glu-Softkey-Reverse", null)));
        
        // Only the exact strings "True" or "true" enable demo mode; any other value, or no value,
        // disables it.
        if((setting = midlet.getSetting("Glu-Demo-Enabled", null)) != null && (setting.equals("True") || setting.equals("true")))
            flags[2] = true;
        else
            flags[2] = false;
        
        ignoreNotify = StringUtil.parseBoolean(midlet.getSetting("Glu-Ignore-Notify", null));
        
        // Because the default is "0", setting is never null here, so a missing setting just yields
        // false.
        if((setting = midlet.getSetting("Glu-Upsell-Enabled", "0")) != null && (setting.equals("True") || setting.equals("true")))
            flags[0] = true;
        else
            flags[0] = false;
        
        upsellUrl = midlet.getSetting("Glu-Upsell-URL", null);
        
        ResourceCache.selectBundle(midlet.getSetting("Glu-Locale", null));
    }
    
    /**
     * Reads the first eight booleans of the record, in the order saveOptions writes them. A short
     * or unreadable record deletes store 0. In that case only soundOn is reset to true and the
     * other fields keep their current values.
     */
    public static void loadOptions()
    {
        // read "options" record
        
        boolean exists = false;
        
        if(RecordStoreUtil.hasRecords(0))
        {
            try
            {
                byte[] rec = RecordStoreUtil.readRecord(0, 1);
                
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(rec));
                
                Options.soundOn = in.readBoolean();
                GameState.tutorialDone = in.readBoolean();
                ScreenFlow.solvedGroup0 = in.readBoolean();
                ScreenFlow.solvedGroup2 = in.readBoolean();
                ScreenFlow.solvedGroup1 = in.readBoolean();
                ScreenFlow.completedGroup0 = in.readBoolean();
                ScreenFlow.completedGroup2 = in.readBoolean();
                ScreenFlow.completedGroup1 = in.readBoolean();
                
                exists = true;
            }
            catch(IOException e)
            {
                RecordStoreUtil.deleteStore(0);
            }
        }
        
        if(!exists)
        {
            Options.soundOn = true;
        }
        
        if(flags[2])
        {
            if(RecordStoreUtil.hasRecords(4))
                RecordStoreUtil.readRecord(4, 1);
        }
    }
    
    /**
     * The field order must match loadOptions. The eight booleans take 8 bytes and zero padding
     * fills the rest, so the record is 512 bytes. An IOException skips the write.
     */
    public static void saveOptions()
    {
        try
        {
            ByteArrayOutputStream bout = new ByteArrayOutputStream(512);
            DataOutputStream out = new DataOutputStream(bout);
            out.writeBoolean(Options.soundOn);
            out.writeBoolean(GameState.tutorialDone);
            out.writeBoolean(ScreenFlow.solvedGroup0);
            out.writeBoolean(ScreenFlow.solvedGroup2);
            out.writeBoolean(ScreenFlow.solvedGroup1);
            out.writeBoolean(ScreenFlow.completedGroup0);
            out.writeBoolean(ScreenFlow.completedGroup2);
            out.writeBoolean(ScreenFlow.completedGroup1);
            
            //pad to 512 bytes
            int rem = 512 - bout.size();
            while(rem-- > 0) bout.write(0);
            
            bout.close();
            
            RecordStoreUtil.writeRecord(0, 1, bout.toByteArray());
        }
        catch(IOException e) { }
    }
    
    /**
     * In demo mode no record is read: fresh all-false arrays are built and only item 0 is made
     * available, unless onlyId is 2, in which case nothing is available.
     */
    public static void loadProgress(int onlyId)
    {
        boolean exists = false;
        
        if(flags[2])
        {
            ScreenFlow.itemDone = new boolean[ScreenFlow.itemIds.length];
            ScreenFlow.itemAvailable = new boolean[ScreenFlow.itemIds.length];
            ScreenFlow.itemCompleted = new boolean[ScreenFlow.itemIds.length];
            if(onlyId != 2) ScreenFlow.itemAvailable[0] = true;
            return;
        }
        
        // Maps onlyId to a record store: 0 goes to 1, 1 to 2, 2 to 3, and any other value shares
        // store 2 with id 1. saveProgress uses the same mapping.
        int type;
        if(onlyId == 0) type = 1;
        else if(onlyId == 1) type = 2;
        else if(onlyId == 2) type = 3;
        else type = 2;
        
        if(RecordStoreUtil.hasRecords(type))
        {
            try
            {
                // The arrays are sized from ScreenFlow.itemIds, so the record must hold three runs
                // of itemIds.length booleans, in done, available, completed order. A shorter
                // record throws EOFException, an IOException, which deletes that store.
                ScreenFlow.itemDone = new boolean[ScreenFlow.itemIds.length];
                ScreenFlow.itemAvailable = new boolean[ScreenFlow.itemIds.length];
                ScreenFlow.itemCompleted = new boolean[ScreenFlow.itemIds.length];
                
                byte[] rec = RecordStoreUtil.readRecord(type, 1);
                
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(rec));
                
                for(int i = 0; i < ScreenFlow.itemDone.length; i++)
                    ScreenFlow.itemDone[i] = in.readBoolean();
                for(int i = 0; i < ScreenFlow.itemAvailable.length; i++)
                    ScreenFlow.itemAvailable[i] = in.readBoolean();
                for(int i = 0; i < ScreenFlow.itemCompleted.length; i++)
                    ScreenFlow.itemCompleted[i] = in.readBoolean();
                
                exists = true;
            }
            catch(IOException e)
            {
                RecordStoreUtil.deleteStore(type);
            }
        }
        
        // With no usable record, items 0 to 2 start available, so itemIds needs at least three
        // entries.
        if(!exists)
        {
            ScreenFlow.itemDone = new boolean[ScreenFlow.itemIds.length];
            ScreenFlow.itemAvailable = new boolean[ScreenFlow.itemIds.length];
            ScreenFlow.itemCompleted = new boolean[ScreenFlow.itemIds.length];
            ScreenFlow.itemAvailable[0] = true;
            ScreenFlow.itemAvailable[1] = true;
            ScreenFlow.itemAvailable[2] = true;
        }
    }
    
    /**
     * Nothing is saved while cheatUnlocked is set. Unlike saveOptions, the record is not padded:
     * it takes 3 × itemIds.length bytes, for example 30 bytes for 10 items.
     */
    public static void saveProgress(int onlyId)
    {
        try
        {
            if(ScreenFlow.cheatUnlocked) return;
            
            ByteArrayOutputStream bout = new ByteArrayOutputStream(512);
            DataOutputStream out = new DataOutputStream(bout);
            for(int i = 0; i < ScreenFlow.itemDone.length; i++)
                out.writeBoolean(ScreenFlow.itemDone[i]);
            for(int i = 0; i < ScreenFlow.itemAvailable.length; i++)
                out.writeBoolean(ScreenFlow.itemAvailable[i]);
            for(int i = 0; i < ScreenFlow.itemCompleted.length; i++)
                out.writeBoolean(ScreenFlow.itemCompleted[i]);
            
            int type;
            if(onlyId == 0) type = 1;
            else if(onlyId == 1) type = 2;
            else if(onlyId == 2) type = 3;
            else type = 2;
            
            bout.close();
            
            RecordStoreUtil.writeRecord(type, 1, bout.toByteArray());
        }
        catch(IOException e) { }
    }
    
    /**
     * The halves use unsigned shifts. For example, 240×320 with variance 0 gives halves of 120 and
     * 160; a variance of -20 gives a height of 300 and a half of 150.
     */
    public static void setScreenSize(int width, int height)
    {
        // apply the configured canvas height variance
        
        height += screenVariance;
        
        screenWidth = width;
        halfScreenWidth = width >>> 1;
        
        screenHeight = height;
        halfScreenHeight = height >>> 1;
    }
    
    /**
     * Only one thread runs the loop at a time. A second caller polls every 50 ms under the canvas
     * lock while loopThread is set, and returns if it is no longer gameThread. The loop ends once
     * gameThread stops matching this thread, as state 37 or a paint exception causes.
     */
    public static void runLoop()
    {
        Thread thread = Thread.currentThread();
        
        synchronized(canvas)
        {
            while(loopThread != null)
            {
                if(gameThread != thread) return;
                ThreadUtil.sleep(50);
            }
            
            loopThread = thread;
        }
        
        long timestamp;
        long elapsed;
        long waitTime;
        
        for(;;)
        {
            repaintPending = false;
            
            // Spins until at least 10 ms have passed since the last tick, so elapsed is never
            // below 10.
            do
                timestamp = System.currentTimeMillis();
            while((elapsed = timestamp - lastTickTime) < 10);
            
            lastTickTime = timestamp;
            
            // A gap of over a second, such as after a pause, is replaced by the previous frame's
            // duration so the update does not jump ahead. onResume seeds that duration with 1000.
            if(elapsed > 1000) elapsed = frameDuration;
            
            frameDuration = elapsed;
            
            if(paused)
            {
                ThreadUtil.sleep(50);
            }
            else
            {
                synchronized(midlet)
                {
                    // Key bits gathered since the last tick become prevKeys and keys restarts at
                    // 0. This happens under the midlet lock that paintFrame also renders under.
                    KeyHandler.prevKeys = KeyHandler.keys;
                    KeyHandler.keys = 0;
                    
                    ScreenFlow.update((int)elapsed);
                }
                
                // State 37 quits. Clearing gameThread also makes the exit check at the end of this
                // iteration end the loop.
                if(ScreenFlow.state == 37)
                {
                    gameThread = null;
                    
                    // kill the midlet
                    
                    midlet.notifyDestroyed();
                }
            }
            
            if(!paused)
            {
                canvas.repaint();
                canvas.serviceRepaints();
            }
            
            waitTime = 100;
            
            if(activeTasks == 0)
            {
                // elapsed is at least 10 here, so 0 - elapsed is negative and the wait is 60 ms
                // when no task is running, and 100 ms otherwise.
                waitTime = Math.max(0 - elapsed, 60);
            }
            
            totalElapsed += elapsed;
            
            if(waitTime > 0)
            {
                ThreadUtil.sleep(waitTime);
            }
            
            try { Thread.yield(); }
            catch(Exception e) { }
            
            if(gameThread != loopThread) // this thread is no longer the game thread, so the loop ends
            {
                loopThread = null;
                return;
            }
        }
    }
    
    /**
     * needsFullRedraw draws the background and overlay once, before the frame. repaintPending,
     * which onPause sets and each loop tick clears, draws them again over the rendered frame. Any
     * exception clears gameThread, which ends runLoop at its next exit check.
     */
    public static void paintFrame(Graphics g)
    {
        try
        {
            if(needsFullRedraw)
            {
                Painter.paintBackground(g);
                Painter.paintOverlay(g);
                
                needsFullRedraw = false;
            }
            
            synchronized(midlet)
            {
                ScreenFlow.render(g);
                
                KeyHandler.paintKeys(g);
            }
            
            if(repaintPending)
            {
                Painter.paintBackground(g);
                Painter.paintOverlay(g);
            }
        }
        catch(Exception e)
        {
            gameThread = null;
            return;
        }
    }
    
    public static boolean needsFullRedraw = true;
    
    /**
     * Only the first call while running does the pause work. Every call sets repaintPending so the
     * next paint covers the frame with the background and overlay.
     */
    protected static void onPause()
    {
        if(!paused)
        {
            paused = true;
            
            ResourceCache.loadPaused = true;
            
            suspended = true;
            
            GameState.stateDirty = true;
            
            KeyHandler.resetKeys(-1);
            
            needsFullRedraw = true;
            
            MessageBox.visible = true;
            
            if(Options.soundEnabled)
                Options.pauseMusic();
        }
        
        repaintPending = true;
    }
    
    protected static void onResume()
    {
        MessageBox.visible = true;
        
        if(paused)
        {
            paused = false;
            
            ResourceCache.loadPaused = false;
            
            suspended = false;
            
            // A null gameThread means the loop has stopped. lastTickTime is reset so the first
            // elapsed counts from now rather than from before the pause.
            if(gameThread == null)
            {
                lastTickTime = System.currentTimeMillis();
                frameDuration = 1000;
                
                gameThread = new Thread(canvas);
                gameThread.start();
            }
            
            // Music restarts only in states 18 to 30 inclusive: track 1 when
            // ThreadUtil.getStatus() is 0, and track 2 otherwise.
            if(Options.soundEnabled && ScreenFlow.state >= 18 && ScreenFlow.state < 31)
            {
                if(ThreadUtil.getStatus() == 0)
                {
                    Options.setTrack(1);
                    return;
                }
                
                Options.setTrack(2);
            }
        }
    }
    
    public static boolean suspended = false;
    
    public static void startTask(int id, Object[] args)
    {
        taskId = id;
        taskArgs = args;
        threads[id] = new Thread(midlet);
        threads[id].start();
    }
    
    /**
     * The demo strings and URL are read only in demo mode. releaseAfterUse is true only for the
     * span of these lookups.
     */
    public static void loadDemoText()
    {
        ResourceCache.releaseAfterUse = true;
        
        if(flags[2])
        {
            demoUrl = midlet.getSetting("Glu-Demo-URL", null);
            
            demoText1 = ResourceCache.getString(570360314);
            demoText2 = ResourceCache.getString(570360838);
            demoText3 = ResourceCache.getString(570360417);
            demoText4 = ResourceCache.getString(570360629);
            ResourceCache.getString(570360869);
            demoText5 = ResourceCache.getString(570360093);
            demoText6 = ResourceCache.getString(570360568);
            demoText7 = ResourceCache.getString(570360643);
            demoText8 = ResourceCache.getString(570360423);
        }
        
        ResourceCache.releaseAfterUse = false;
    }
}
