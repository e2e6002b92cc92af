import java.util.Hashtable;

import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * game entry MIDlet.
 */
public class GameMIDletLemTribe extends MIDlet  implements Runnable{
    private static boolean started = false;
    private static GameCanvas rootScreen;
    private static Displayable currentDisplayable; 
    private Hashtable appProperties;
    
    /**
     * create the GameCanvas.
     */
    public GameMIDletLemTribe() {
        GameConfig.midlet = this;
        currentDisplayable = rootScreen= GameConfig.createGameCanvas();
    }

    /**
     * destroy application.
     */
    public void destroyApp(boolean unconditional) 
    {}

    /**
     * pause application.
     */
    public void pauseApp() {
		GameConfig.pauseGame(true);
	}
    
    /**
     * show the given displayable.
     */
    public static void showScreen(Displayable displayable) {
    	if (displayable != null)	{
        currentDisplayable = displayable;
    	// setCurrent is skipped when the displayable is already current, so showing the same
    	// screen again does nothing.
    	if(GameConfig.display.getCurrent() != displayable) {
    		GameConfig.display.setCurrent(displayable);
    	}
	}
    }
    
    /**
     * start the application.
     */
    public void startApp() {
    	GameConfig.loadConfig(true);
    	// The license check thread starts only on the first startApp with feature flag 1 set;
    	// every later call, including a resume after pauseApp, takes the else branch.
    	if ((GameConfig.featureFlags[1]) && (!started)) {   // first start runs LicenseChecker once
    		new Thread(new LicenseChecker(this)).start();
    		started = true;
    	}
    	else {
    		showScreen(currentDisplayable);
    		// Only the root canvas resumes the game; any other saved displayable is just shown
    		// again.
    		if (currentDisplayable==rootScreen) {
    			GameConfig.resumeGame();
    		}
    	}
    }
    
    
    /**
     * worker thread body; clears its thread slot when done.
     */
	public void run() {
		GameConfig.loadsRunning++;
		try {
			MainGame.loadAssets();
		} catch (Exception e) {
		}
		GameConfig.loadsRunning--;
		// Slot 0 is cleared even when play throws, because the exception is swallowed above.
		GameConfig.threads[0] = null;
	}
	
	/**
     * get the property string data.
     */
	public final String getProperty(String key, String def){
		if (appProperties == null) {
			appProperties = new Hashtable();
			IntArrayReader.loadProperties(appProperties, "/p");
		}
		// Application attributes take priority over the bundled "/p" table, which is loaded once
		// on first use; found values are trimmed, but def is returned as given.
		String value = this.getAppProperty(key);
		if (value == null) {
			value = (String)appProperties.get(key);
		}
		if (value == null) {
			return def;
		}
		return value.trim();
	}
	
	/**
	 * get the rootScreen which is created first.
	 */
	static GameCanvas getRootScreen() {
		return rootScreen;
	}
    
}
