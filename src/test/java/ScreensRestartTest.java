import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

/** Job 7 across a restart (file record stores, own JVM): leaving Options saves them; reset progress clears the stores. */
public class ScreensRestartTest {
    MidletHarness h;

    @After public void stop() throws Exception { h.stop(); }

    boolean stored(int id) throws Exception { return (Boolean) h.call("SaveStore", "hasRecords", id); }
    void keys(String... k) throws Exception { for (String s : k) { h.key(s); h.sleep(300); } }
    /** Answers the sound question with no and waits for the main menu. */
    void toMainMenu() throws Exception {
        h.toMenu(false);
        h.sleep(300);
    }

    @Test
    public void optionsAreKeptAfterARestartAndResetProgressClearsTheStores() throws Exception {
        h = MidletHarness.startRefused(MidletHarness.newHome());
        toMainMenu();
        keys("down", "down", "fire", "down", "fire");                     // Options, vibration on
        assertTrue(h.getBool("SoundManager", "vibrateEnabled"));
        h.key("soft2");                                                   // leaving saves record store 0
        h.waitFor(() -> h.state() == 18, 3000);
        h = h.restart();
        toMainMenu();
        assertTrue(h.getBool("SoundManager", "vibrateEnabled"));
        for (int id : new int[] {1, 2, 3}) h.call("SaveStore", "writeRecord", id, 1, new byte[] {1});
        keys("down", "down", "fire", "down", "down", "fire");            // Options, reset progress
        h.waitFor(() -> h.state() == 33, 3000);
        assertTrue(stored(0) && stored(3) && stored(5));
        keys("up", "fire");                                               // yes
        h.waitFor(() -> h.state() == 19, 3000);
        for (int id : new int[] {0, 1, 2, 3, 5}) assertFalse("GLU_LT_" + id, stored(id));
    }
}
