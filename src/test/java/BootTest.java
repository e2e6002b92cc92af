import static org.junit.Assert.*;

import java.util.*;
import org.junit.Test;

/** Jobs 1 and 2: the refused licence leads into the demo, which boots through the sound question, logo, splash
 *  pictures and loading to the main menu. */
public class BootTest {
    @Test
    public void refusedLicenceInTheDemoBootsToTheMainMenu() throws Exception {
        MidletHarness h = MidletHarness.startRefused();
        h.waitFor(() -> h.state() == 33, 20000);
        assertTrue(((boolean[]) h.get("GameConfig", "featureFlags"))[2]);       // still the demo
        h.sleep(500);
        h.choose("up");                                                     // "yes"
        h.waitFor(() -> h.getBool("SoundManager", "soundEnabled"), 3000);
        Set<Integer> seen = new TreeSet<>();
        boolean menu = h.poll(() -> { int s = h.state(); seen.add(s); return s == 18; }, 30000);
        assertTrue("no main menu; seen " + seen, menu);
        assertTrue(seen.toString(), seen.containsAll(Arrays.asList(9, 10, 11, 12, 13, 14)));
        int[] items = (int[]) ((Object[]) h.get("MainGame", "menuData"))[0];
        assertArrayEquals(new int[] {-3, 570360471, -4, 570360239, 570360099, 570360332, 570360184}, items);
    }
}
