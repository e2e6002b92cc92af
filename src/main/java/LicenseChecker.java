/*
 * As a Runnable, checks the license with settings from GameConfig. A result other than 1 or -1
 * clears featureFlags[2] and resumes the game on the root screen; for 1 or -1, the game resumes
 * only while featureFlags[2] is set, and otherwise a denial form is shown.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

final class LicenseChecker implements Runnable, CommandListener {
    private GameMIDletLemTribe midlet = null;

    private Form form;
    private Command exitCommand;
    
    public LicenseChecker(GameMIDletLemTribe midlet) {
        this.midlet = midlet;
    }

    public final void run() {

        LicenseCanvas ly = new LicenseCanvas(GameConfig.mrcServer, GameConfig.mrcGameId, GameConfig.carrierId, GameConfig.mrcDeviceId, GameConfig.fallbackVersion, midlet);

        int result;
        if ((result = ly.validateLicense()) != 1 && result != -1) {

            GameConfig.featureFlags[2] = false;
            GameMIDletLemTribe.showScreen(GameMIDletLemTribe.getRootScreen());
            GameConfig.resumeGame(); 
            return;
            
        }

        if (GameConfig.featureFlags[2]) {

            GameMIDletLemTribe.showScreen(GameMIDletLemTribe.getRootScreen());
            GameConfig.resumeGame();

            return;
        }

        form = new Form("Access Denied");
        form.append("License expired");
        
        exitCommand = new Command("OK", Command.SCREEN, 1);
        form.addCommand(exitCommand);
        form.setCommandListener(this);
        // The form's OK command is its only command, and commandAction ends the MIDlet through
        // notifyDestroyed.
        Display.getDisplay(this.midlet).setCurrent(form);
    }

    public final void commandAction(Command cmd, Displayable dsp) {
        if (cmd == exitCommand) {
            midlet.notifyDestroyed();
        }
    }
}
