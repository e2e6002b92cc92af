import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

/** Job 3: the main menu by keys and by touch. */
public class MainMenuTest {
    MidletHarness h;

    @After public void stop() throws Exception { h.stop(); }

    int state() throws Exception { return h.getInt("MainGame", "screenState"); }
    int selectedItem() throws Exception {
        Object[] menu = (Object[]) h.get("MainGame", "menuData");
        return ((int[]) menu[0])[((int[]) menu[1])[3]];
    }

    @Test
    public void arrowsMoveFireSelectsAndRightSoftKeyAsksToExit() throws Exception {
        h = MidletHarness.toMainMenu(false);
        assertEquals(-3, selectedItem());                                // the demo's own item comes first
        h.key("down");
        h.sleep(300);
        h.key("down");
        h.sleep(300);
        assertEquals(570360239, selectedItem());                         // play demo, then options
        h.key("up");
        h.sleep(300);
        assertEquals(570360471, selectedItem());
        h.key("fire");
        h.waitFor(() -> state() == 43, 3000);                             // demo info before play
        h.key("soft2");
        h.waitFor(() -> state() == 18, 3000);
        h.key("soft2");
        h.waitFor(() -> state() == 33, 3000);
        assertEquals(55, h.getInt("MainGame", "pendingScreen"));          // yes leads through the upgrade page
    }

    @Test
    public void aTapSelectsAnItemAndASecondTapActivatesIt() throws Exception {
        h = MidletHarness.toMainMenu(false);
        h.tap(120, 209);                                                  // OPTIONS
        h.sleep(300);
        assertEquals(570360239, selectedItem());
        assertEquals(18, state());
        h.tap(120, 209);
        h.waitFor(() -> state() == 19, 3000);
    }
}
