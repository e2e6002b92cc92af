import static org.junit.Assert.*;

import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.Hashtable;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Resources and sprites as the program loads them (from the main menu of the demo): sprite data is put in
 *  ResourceReader's cache under a free id and drawn on the 120x60 picture "/20e" (one picture id per sprite, as
 *  sprites are cached by picture id). */
public class ResourcesTest {
    static MidletHarness h;

    @BeforeClass public static void start() throws Exception { h = MidletHarness.toMainMenu(false); }
    @AfterClass public static void stop() throws Exception { h.stop(); }

    static int[] join(int[] a, int... b) {
        int[] r = java.util.Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }
    /** Version-1 data: one 10x10 frame of the picture, one entry, one part, no box, no points, then the sequences. */
    static int[] oneFrame(int... sequences) {
        return join(new int[] {1, 0, 0, 1, 0, 0, 0, 10, 10, 0, 1, 0, 0, 1, 1, 0, 0, 0, 0, 0}, sequences);
    }
    Object sprite(int dataId, int pictureId, int[] data) throws Exception {
        byte[] b = new byte[data.length];
        for (int i = 0; i < b.length; i++) b[i] = (byte) data[i];
        ((Hashtable) h.get("ResourceReader", "cache")).put(dataId, b);
        return h.cls("AnimatedSprite").getConstructor(int.class, int.class, int.class, int[].class).newInstance(dataId, pictureId, 0, null);
    }

    @Test
    public void aResourceReadAsAStringCanBeReadAsBytes() throws Exception {
        byte[] file = Files.readAllBytes(Paths.get("src/main/resources/151"));    // id 0x151: not a string id (kind 1)
        assertEquals(new String(file, StandardCharsets.UTF_8), h.call("ResourceReader", "readString", 0x151));
        assertArrayEquals(file, (byte[]) h.call("ResourceReader", "loadData", 0x151));
    }

    @Test
    public void aSharedFrameIsThePictureOfItsStoredId() throws Exception {
        // one frame shared from picture 0x129 (80x16), not one of the old ids
        Object s = sprite(0x03007f01, 0x0200020e, new int[] {1, 0, 0, 1, 1, 0, 0, 1, 0x29, 0, 0, 1, 0, 0, 1, 1, 0, 0, 0, 0, 0, 0});
        assertEquals(80, MidletHarness.callOn(s, "getWidth"));
        assertEquals(16, MidletHarness.callOn(s, "getHeight"));
    }

    @Test
    public void fewerEntriesThanFramesMayUseTheLastFrame() throws Exception {
        // three frames (10, 10 and 20 wide), one entry showing the third
        Object s = sprite(0x03007f02, 0x0300020e, new int[] {1, 0, 0, 3, 0, 0, 0, 10, 10, 10, 0, 10, 10, 20, 0, 20, 10,
            0, 1, 2, 0, 1, 1, 0, 0, 0, 0, 0, 0});
        assertEquals(20, MidletHarness.callOn(s, "getWidth"));
    }

    @Test
    public void aStepPast127OfALongSequenceCanBeSet() throws Exception {
        int[] steps = new int[200 * 3];
        for (int i = 0; i < 200; i++) steps[3 * i + 2] = 100;
        Object s = sprite(0x03007f03, 0x0400020e, oneFrame(join(new int[] {1, 200}, steps)));
        MidletHarness.callOn(s, "setFrame", 150);
        assertEquals(150, MidletHarness.callOn(s, "getFrame"));
    }

    @Test
    public void aPictureWithoutSpriteDataAdvances() throws Exception {
        Object s = h.cls("AnimatedSprite").getConstructor(int.class, int.class, int.class, int[].class)
            .newInstance(0x03007f00, 0x0500020e, 0, null);                     // no "/7f00"
        MidletHarness.callOn(s, "advance", 250);
        assertEquals(0, MidletHarness.callOn(s, "getFrame"));
    }

    @Test
    public void aZeroDelayDoesNotHang() throws Exception {
        Object s = sprite(0x03007f04, 0x0700020e, oneFrame(1, 2, 0, 0, 0, 0, 0, 0));
        Thread t = new Thread(() -> { try { MidletHarness.callOn(s, "advance", 50); } catch (Exception e) { throw new RuntimeException(e); } });
        t.setDaemon(true);
        t.start();
        t.join(5000);
        assertFalse("advance hangs", t.isAlive());
    }
}
