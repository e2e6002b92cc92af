import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

/** Job 3: the main menu by keys and by touch. */
public class MainMenuTest {
    MidletHarness h;

    @After public void stop() throws Exception { h.stop(); }


    @Test
    public void arrowsMoveFireSelectsAndRightSoftKeyAsksToExit() throws Exception {
        h = MidletHarness.toMainMenu(false);
        assertEquals(-3, h.selectedItem());                                // the demo's own item comes first
        h.key("down");
        h.sleep(300);
        h.key("down");
        h.sleep(300);
        assertEquals(570360239, h.selectedItem());                         // play demo, then options
        h.key("up");
        h.sleep(300);
        assertEquals(570360471, h.selectedItem());
        h.key("fire");
        h.waitFor(() -> h.state() == 43, 3000);                             // demo info before play
        h.key("soft2");
        h.waitFor(() -> h.state() == 18, 3000);
        h.key("soft2");
        h.waitFor(() -> h.state() == 33, 3000);
        assertEquals(55, h.getInt("MainGame", "pendingScreen"));          // yes leads through the upgrade page
    }

    @Test
    public void aTapSelectsAnItemAndASecondTapActivatesIt() throws Exception {
        h = MidletHarness.toMainMenu(false);
        h.tap(120, 209);                                                  // OPTIONS
        h.sleep(300);
        assertEquals(570360239, h.selectedItem());
        assertEquals(18, h.state());
        h.tap(120, 209);
        h.waitFor(() -> h.state() == 19, 3000);
    }
}
