import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.List;
import java.util.concurrent.*;
import javax.imageio.ImageIO;
import javax.microedition.lcdui.*;
import javax.microedition.midlet.MIDlet;
import org.microemu.*;
import org.microemu.app.launcher.Launcher;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.*;
import org.microemu.device.impl.ui.CommandManager;
import org.microemu.device.j2se.*;

/**
 * Test helper (not a test): runs the MIDlet GameMIDletLemTribe headless in MicroEmulator 2.0.4 inside the test JVM,
 * from target/classes with MicroEmulator's default (instrumenting) MIDlet class loader, on a 240x320 device.
 * <pre>
 *   MidletHarness h = MidletHarness.start("Glu-Demo-Enabled: false");   // settings = src/main/resources/p + overrides
 *   h.waitFor(() -> h.state() == 18, 20000);
 *   h.key("down", "fire"); h.tap(120, 150); h.sleep(500); h.shot("target/shots/menu.png");
 * </pre>
 * Stand-ins: start them before the MIDlet with the same settings file, e.g.
 * {@code Path p = MidletHarness.settings(); LicenseServer.start(p.toString()); MidletHarness.start(p, null);}, as startRefused does.
 * <p>
 * The program's classes live in MicroEmulator's MIDletClassLoader, not the test's: reach them by name with
 * get/getInt/set/call/cls (static members; {@link #field}/{@link #callOn} for an instance's). call() runs on the
 * caller's thread; reading a class the program has not loaded yet initializes it from the test's thread.
 * <p>
 * End of the MIDlet: notifyDestroyed does not exit the JVM (no --quit); MicroEmulator calls destroyApp(true), then
 * shows its built-in Launcher (a List "Launcher"): {@link #destroyed()} tells. Soft keys on Forms: Command.OK sits
 * on soft2 ({@link #softKeys()}). Uncaught exceptions of any thread are kept in
 * {@link #errors}; one on MicroEmulator's "event-thread" freezes the display.
 * <p>
 * Record stores: {@code --rms memory} by default (nothing survives the JVM). For persistence pass a home folder
 * ({@link #newHome()}): {@code --rms file}, stores under HOME/.microemulator/suite-.../ (user.home is set to HOME).
 * Restart: {@link #restart()} ends the running MIDlet (as MicroEmulator does on notifyDestroyed, destroyApp(true))
 * and starts the program again in this JVM through Headless.main with a new MIDletClassLoader, so the program's
 * statics start fresh and file record stores are read back from disk (memory stores start empty again).
 * MicroEmulator caches the first user.home, so one JVM has one home.
 */
public class MidletHarness {
    public static String CLASSES = System.getProperty("harness.classes", "target/classes"),
        MIDLET = System.getProperty("harness.midlet", "GameMIDletLemTribe"), SETTINGS = System.getProperty("harness.settings", "src/main/resources/p");
    public static final List<Throwable> errors = new CopyOnWriteArrayList<>();
    public final Path settingsFile, home;
    private MIDlet midlet;
    private ClassLoader loader;

    private MidletHarness(Path settings, Path home) { this.settingsFile = settings; this.home = home; }

    /** Starts the program with src/main/resources/p plus the overriding "Key: value" lines; record stores in memory. */
    public static MidletHarness start(String... overrides) throws Exception { return start(settings(overrides), null); }

    /** Starts the program with this settings file; home == null: --rms memory, else --rms file under home. */
    public static MidletHarness start(Path settings, Path home) throws Exception {
        MidletHarness h = new MidletHarness(settings, home);
        h.launch();
        return h;
    }

    /** Starts the licence stand-in (once per JVM) and then the program, both with these overrides. */
    public static MidletHarness startRefused(String... overrides) throws Exception { return startRefused(null, overrides); }
    /** As startRefused, with file record stores in home (null: memory stores). */
    public static MidletHarness startRefused(Path home, String... overrides) throws Exception {
        Path p = settings(overrides);
        if (licence == null) licence = LicenseServer.start(p.toString());
        return start(p, home);
    }
    private static com.sun.net.httpserver.HttpServer licence;

    /** startRefused, then on to the main menu (toMenu). */
    public static MidletHarness toMainMenu(boolean sound, String... overrides) throws Exception {
        return startRefused(overrides).toMenu(sound);
    }

    /** Answers the sound question (yes or no), skips the splash pictures and waits for the main menu (state 18). */
    public MidletHarness toMenu(boolean sound) throws Exception {
        waitFor(() -> state() == 33, 20000);
        sleep(500);                                                     // the dialog takes keys once it is up
        if (sound) choose("up"); else key("fire");
        for (long end = System.currentTimeMillis() + SLOW * 30000; state() != 18; sleep(200)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("no main menu; " + info());
            if (state() == 14) key("fire");                             // skip a splash picture
        }
        return this;
    }

    /** A temporary copy of SETTINGS in which each "Key: value" override replaces or adds its key ("Key" alone drops it). */
    public static Path settings(String... overrides) throws Exception {
        Map<String, String> m = new LinkedHashMap<>();
        List<String> lines = new ArrayList<>(Files.readAllLines(Paths.get(SETTINGS), StandardCharsets.UTF_8));
        lines.add("MRC-Server: http://127.0.0.1:" + PORTS[0] + "/mrc");          // the stand-ins of the tests, apart from tries
        lines.add("Glu-AP-URL: http://127.0.0.1:" + PORTS[1] + "/ap?");
        lines.addAll(Arrays.asList(overrides));
        for (String l : lines) {
            int c = l.indexOf(':');
            if (c > 0) m.put(l.substring(0, c).trim(), l.substring(c + 1).trim());
            else m.remove(l.trim());
        }
        StringBuilder sb = new StringBuilder();
        m.forEach((k, v) -> sb.append(k).append(": ").append(v).append('\n'));
        Path p = Files.createTempFile("lemtribe", ".jad");
        p.toFile().deleteOnExit();
        return Files.write(p, sb.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static final int[] PORTS = {freePort(), freePort()};
    private static int freePort() {
        try (java.net.ServerSocket s = new java.net.ServerSocket(0)) { return s.getLocalPort(); } catch (Exception e) { throw new IllegalStateException(e); }
    }

    public static Path newHome() throws Exception { return Files.createTempDirectory("lemtribe-home"); }

    private void launch() throws Exception {
        System.setProperty("java.awt.headless", "true");
        org.microemu.log.Logger.setLocationEnabled(false);
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> { errors.add(e); System.err.print(t.getName() + ": "); e.printStackTrace(); });
        if (home != null) System.setProperty("user.home", home.toString());
        List<String> a = new ArrayList<>(deviceArgs(240, 320));
        a.addAll(Arrays.asList("--appclasspath", Paths.get(CLASSES).toAbsolutePath().toString(), MIDLET,
            "--propertiesjad", settingsFile.toString(), "--rms", home == null ? "memory" : "file"));
        org.microemu.app.Headless.main(a.toArray(new String[0]));     // returns after MIDlet.startApp()
        midlet = MIDletBridge.getCurrentMIDlet();
        if (midlet == null || midlet instanceof Launcher) throw new IllegalStateException("no MIDlet started (see log)");
        loader = midlet.getClass().getClassLoader();
        settle();
    }

    /** Ends the running MIDlet (if still running) and starts the program again in this JVM (same settings/home). */
    public MidletHarness restart() throws Exception {
        stop();
        MidletHarness h = new MidletHarness(settingsFile, home);
        h.launch();
        return h;
    }

    /** Ends the running MIDlet as MicroEmulator does on notifyDestroyed (destroyApp(true)), if it still runs. */
    public void stop() throws Exception {
        if (!destroyed()) { MIDletBridge.getMicroEmulator().notifyDestroyed(MIDletBridge.getMIDletContext()); settle(); }
    }

    /** MainGame.screenState, the screen the program shows. */
    public int state() throws Exception { return getInt("MainGame", "screenState"); }
    /** The index of the selected menu item (MainGame.menuData[1][3], stored a frame after a key). */
    public int selectedIndex() throws Exception { return ((int[]) ((Object[]) get("MainGame", "menuData"))[1])[3]; }
    /** The id of the selected menu item (MainGame.menuData[0]: the items' ids). */
    public int selectedItem() throws Exception { return ((int[]) ((Object[]) get("MainGame", "menuData"))[0])[selectedIndex()]; }
    /** Moves the menu selection (each key a frame apart: the menu stores a new selection a frame later), then fires. */
    public void choose(String... moves) throws Exception {
        for (String m : moves) { key(m); sleep(300); }
        key("fire");
    }

    public boolean destroyed() { return MIDletBridge.getCurrentMIDlet() != midlet; }

    // ---- driving (as shared/medriver/MeDriver.java) ----

    /** Press and release each key: soft1 soft2 up down left right fire 0-9 * # or a raw code (-6, -7, -5 ...). */
    public void key(String... names) throws Exception {
        for (String n : names) { press(n); settle(); release(n); settle(); }
    }
    public void press(String name) throws Exception { button(name, true); }
    public void release(String name) throws Exception { button(name, false); }

    private void button(String name, boolean press) throws Exception {
        String n = name.toUpperCase();
        ButtonName bn = n.equals("FIRE") || n.equals("OK") ? ButtonName.SELECT : ButtonName.getButtonName(n);
        Integer code = n.matches("-?\\d\\d+|-\\d") ? Integer.valueOf(n) : null;
        J2SEInputMethod im = (J2SEInputMethod) DeviceFactory.getDevice().getInputMethod();
        for (Object o : DeviceFactory.getDevice().getButtons()) {
            J2SEButton b = (J2SEButton) o;
            if (code == null ? b.getFunctionalName() == bn : b.getKeyCode() == code) {
                if (press) im.buttonPressed(b, '\0'); else im.buttonReleased(b, '\0');
                if (!press) Thread.sleep(80);          // with repeat events the release is delivered after 50 ms
                return;
            }
        }
        if (code == null) throw new IllegalArgumentException("no such button " + name);
        if (press) display().keyPressed(code); else display().keyReleased(code);
    }

    /** How long tap() holds the pointer: the game loop polls ScrollState about every 50 ms and a release clears it. */
    public static long TAP_MS = 150;
    public void tap(int x, int y) throws Exception { down(x, y); Thread.sleep(TAP_MS); up(x, y); }
    public void down(int x, int y) throws Exception { pointer(0, x, y); settle(); }
    public void drag(int x, int y) throws Exception { pointer(2, x, y); settle(); }
    public void up(int x, int y) throws Exception { pointer(1, x, y); settle(); }

    /** type 0=press 1=release 2=drag, in screenshot pixels; outside full screen a tap on a soft-key label runs its Command. */
    private void pointer(int type, int x, int y) {
        J2SEDeviceDisplay dd = (J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay();
        DisplayAccess da = display();
        if (!dd.isFullScreenMode()) {
            for (Object o : DeviceFactory.getDevice().getSoftButtons()) {
                SoftButton sb = (SoftButton) o;
                if (!sb.isVisible() || sb.getPaintable() == null || !sb.getPaintable().contains(x, y)) continue;
                Command cmd = type == 1 ? sb.getCommand() : null;
                if (cmd != null && cmd.equals(CommandManager.CMD_MENU)) CommandManager.getInstance().commandAction(cmd);
                else if (cmd != null) da.commandAction(cmd, da.getCurrent());
                return;
            }
            x -= dd.getDisplayPaintable().x;
            y -= dd.getDisplayPaintable().y;
        }
        if (type == 0) da.pointerPressed(x, y); else if (type == 1) da.pointerReleased(x, y); else da.pointerDragged(x, y);
    }

    /** Lets the game's own loop run for ms of wall-clock time, then drains the event queue. */
    public void sleep(long ms) throws Exception { Thread.sleep(ms); settle(); }

    /** Waits until the MIDlet's event queue (keys, pointer, paints) is drained, three rounds deep. */
    public void settle() throws InterruptedException {
        for (int r = 0, t = 0; r < 3 && !destroyed(); r++) {
            DisplayAccess d = current();                                      // null once the MIDlet has ended
            if (d == null) return;
            CountDownLatch l = new CountDownLatch(1);
            d.getDisplay().callSerially(l::countDown);
            while (!l.await(100, TimeUnit.MILLISECONDS) && !destroyed())     // a destroyed MIDlet's queue never drains
                if (++t > 100) throw new IllegalStateException("event thread busy >10s");
        }
    }

    /** A condition for poll/waitFor; may throw (e.g. h.getInt), which ends the wait with that exception. */
    public interface Cond { boolean ok() throws Exception; }

    /** Waits last SLOW times their timeout: the game counts frames, and a slow or busy machine paints fewer a second. */
    public static long SLOW = Long.getLong("harness.slow", 3);
    /** Polls cond every 20 ms until true (then drains the event queue and returns true) or SLOW * timeoutMs passed (false). */
    public boolean poll(Cond cond, long timeoutMs) throws Exception {
        for (long end = System.currentTimeMillis() + SLOW * timeoutMs; !cond.ok(); Thread.sleep(20))
            if (System.currentTimeMillis() > end) return false;
        settle();
        return true;
    }
    /** As poll, but a timeout fails the test (message: info()). E.g. waitFor(() -> h.state() == 18, 20000). */
    public void waitFor(Cond cond, long timeoutMs) throws Exception {
        if (!poll(cond, timeoutMs)) throw new AssertionError("timeout after " + SLOW * timeoutMs + " ms; " + info());
    }

    /** The screen as painted (copied on the event thread, never half a frame); shot(file) also saves a PNG. */
    public BufferedImage shot() throws Exception {
        BufferedImage[] out = new BufferedImage[1];
        CountDownLatch l = new CountDownLatch(1);
        display().getDisplay().callSerially(() -> {
            J2SEMutableImage mi = (J2SEMutableImage) DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage();
            if (mi != null) out[0] = new BufferedImage(mi.getWidth(), mi.getHeight(), BufferedImage.TYPE_INT_RGB);
            if (mi != null) out[0].getGraphics().drawImage(mi.getImage(), 0, 0, null);
            l.countDown();
        });
        l.await(10, TimeUnit.SECONDS);
        if (out[0] == null) throw new IllegalStateException("nothing painted yet");
        return out[0];
    }
    public BufferedImage shot(String file) throws Exception {
        BufferedImage img = shot();
        new File(file).getAbsoluteFile().getParentFile().mkdirs();
        ImageIO.write(img, "png", new File(file));
        return img;
    }

    // ---- what is shown ----

    static DisplayAccess current() {
        MIDletAccess ma = MIDletBridge.getMIDletAccess();
        return ma == null ? null : ma.getDisplayAccess();
    }
    static DisplayAccess display() { return Objects.requireNonNull(current(), "no MIDlet display"); }

    public Displayable displayable() { return current() == null ? null : current().getCurrent(); }
    public String title() { Displayable d = displayable(); return d == null ? null : d.getTitle(); }
    /** Title and texts of the current Form/Alert (e.g. "Access Denied License expired"), else the title. */
    public String text() {
        Displayable d = displayable();
        StringBuilder sb = new StringBuilder(d == null || d.getTitle() == null ? "" : d.getTitle());
        if (d instanceof Alert) sb.append(' ').append(((Alert) d).getString());
        if (d instanceof Form) for (int i = 0; i < ((Form) d).size(); i++) {
            Item it = ((Form) d).get(i);
            if (it.getLabel() != null) sb.append(' ').append(it.getLabel());
            if (it instanceof StringItem) sb.append(' ').append(((StringItem) it).getText());
        }
        return sb.toString().trim();
    }
    /** Labels of the Commands on the soft keys, e.g. {soft2=OK} (screens that are not full-screen Canvases). */
    public Map<String, String> softKeys() {
        Map<String, String> m = new TreeMap<>();
        for (Object o : DeviceFactory.getDevice().getSoftButtons())
            if (((SoftButton) o).getCommand() != null) m.put(((SoftButton) o).getName().toLowerCase(), ((SoftButton) o).getCommand().getLabel());
        return m;
    }
    public String info() {
        Displayable d = displayable();
        return "midlet=" + String.valueOf(MIDletBridge.getCurrentMIDlet()).replaceAll("@.*", "") + " current="
            + (d == null ? null : d.getClass().getName() + " title=" + d.getTitle()) + " softkeys=" + softKeys()
            + (destroyed() ? "" : " screenState=" + safe(() -> get("MainGame", "screenState")));
    }
    private static Object safe(Callable<Object> c) { try { return c.call(); } catch (Exception e) { return e; } }

    // ---- the program's classes, through the MIDlet's class loader ----

    public Class<?> cls(String name) throws ClassNotFoundException { return Class.forName(name, true, loader); }

    private static Field find(Class<?> c, String name) throws NoSuchFieldException {
        for (Class<?> k = c; k != null; k = k.getSuperclass())
            for (Field f : k.getDeclaredFields()) if (f.getName().equals(name)) { f.setAccessible(true); return f; }
        throw new NoSuchFieldException(c.getName() + "." + name);
    }
    /** Static field value (arrays come back as the live array). */
    public Object get(String cls, String field) throws Exception { return find(cls(cls), field).get(null); }
    public int getInt(String cls, String field) throws Exception { return ((Number) get(cls, field)).intValue(); }
    public boolean getBool(String cls, String field) throws Exception { return (Boolean) get(cls, field); }
    public void set(String cls, String field, Object value) throws Exception { find(cls(cls), field).set(null, value); }
    /** Instance field of a program object (e.g. one got by get()). */
    public static Object field(Object target, String field) throws Exception { return find(target.getClass(), field).get(target); }

    /** Calls a static method by name and argument count (first whose parameter types accept args). */
    public Object call(String cls, String method, Object... args) throws Exception { return invoke(cls(cls), null, method, args); }
    /** Calls an instance method of a program object. */
    public static Object callOn(Object target, String method, Object... args) throws Exception {
        return invoke(target.getClass(), target, method, args);
    }
    private static Object invoke(Class<?> c, Object target, String name, Object[] args) throws Exception {
        for (Class<?> k = c; k != null; k = k.getSuperclass())
            for (Method m : k.getDeclaredMethods()) {
                if (!m.getName().equals(name) || m.getParameterCount() != args.length) continue;
                m.setAccessible(true);
                try { return m.invoke(target, args); }
                catch (IllegalArgumentException wrongTypes) { continue; }
                catch (InvocationTargetException e) { throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e; }
            }
        throw new NoSuchMethodException(c.getName() + "." + name + "/" + args.length);
    }

    /** Device descriptor WxH inheriting MicroEmulator's resizable device; returns the --classpath/--device args. */
    static List<String> deviceArgs(int w, int h) throws Exception {
        Path root = Files.createTempDirectory("medev"), xml = root.resolve("medev/device.xml");
        Files.createDirectories(xml.getParent());
        for (Path q : new Path[] {root, xml.getParent(), xml}) q.toFile().deleteOnExit();
        int top = 22, bottom = 22, sw = w * 2 / 5;
        Files.write(xml, ("<device name='" + w + "x" + h + "' extends='/org/microemu/device/resizable/device.xml'>"
            + "<display>" + rect("rectangle", 0, 0, w, h) + rect("paintable", 0, top, w, h - top - bottom)
            + "<icon name='up'>" + rect("paintable", w / 2 - 11, h - 14, 12, 12) + "</icon>"
            + "<icon name='down'>" + rect("paintable", w / 2 + 1, h - 14, 12, 12) + "</icon></display>"
            + "<input><softbutton name='SOFT1'>" + rect("paintable", 1, h - 17, sw, 16) + "</softbutton>"
            + "<softbutton name='SOFT2'>" + rect("paintable", w - 1 - sw, h - 17, sw, 16) + "</softbutton>"
            + "</input></device>").getBytes(StandardCharsets.UTF_8));
        return Arrays.asList("--classpath", root.toUri().toString(), "--device", "medev/device.xml");
    }
    static String rect(String tag, int x, int y, int w, int h) {
        return "<" + tag + "><x>" + x + "</x><y>" + y + "</y><width>" + w + "</width><height>" + h + "</height></" + tag + ">";
    }
}
