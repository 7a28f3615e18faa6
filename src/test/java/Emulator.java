// Emulator: JUnit helper that runs MIDlets on MicroEmulator 2.0.4 inside the test JVM, without the emulator's
// main. It sets up once per JVM what org.microemu.app.Headless sets up (no-UI display, default 176x220 device,
// record stores in memory), then starts MIDlets, reads the current Displayable, presses keys, takes the screen.
// - Record stores live as long as the JVM: freshRecordStores() empties them for the MIDlets started after it;
//   a start() without it sees what the MIDlet before it saved.
// - Display.setCurrent and key events are queued for the MIDlet's "event-thread": waitFor() polls for a new
//   screen; press(), hold() and screen() return once that thread has handled what was queued before them.
// - start() destroys the MIDlet started before it (destroyApp(true)) if it still runs, as MicroEmulator does
//   when it launches another. notifyDestroyed() never exits the JVM here.
// Java 8 source without lambdas, like the MIDlet code (MicroEmulator's old ASM).
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import org.junit.Assert;
import org.microemu.DisplayAccess;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.device.j2se.J2SEMutableImage;
import org.microemu.util.MemoryRecordStoreManager;

public final class Emulator {
    private static EmulatorContext context;
    private static Common common;
    private static MIDlet last;

    private Emulator() {}

    /**
     * Runs once per JVM. Every public entry calls it first.
     */
    private static synchronized void setUp() {
        if (common != null) {
            return;
        }
        context = new EmulatorContext() {
            private final DisplayComponent display = new NoUiDisplayComponent();
            private final InputMethod input = new J2SEInputMethod();
            private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
            private final FontManager fonts = new J2SEFontManager();
            public DisplayComponent getDisplayComponent() { return display; }
            public InputMethod getDeviceInputMethod() { return input; }
            public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
            public FontManager getDeviceFontManager() { return fonts; }
            public InputStream getResourceAsStream(String name) {
                // Resources are read through the class of the current MIDlet, so a MIDlet must be
                // current when one is loaded.
                return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
            }
            // No platform request is ever carried out.
            public boolean platformRequest(String url) { return false; }
        };
        common = new Common(context);
        // Wrapped in an ArrayList so the argument list is modifiable, unlike the fixed-size
        // Arrays.asList view.
        List<String> args = new ArrayList<String>(Arrays.asList("--rms", "memory"));
        common.initParams(args, new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION, true, false),
                J2SEDevice.class);
    }

    /** Empty record stores for the MIDlets started from now on. */
    public static synchronized void freshRecordStores() {
        setUp();
        // A new manager replaces the one holding earlier stores. MIDlets started after this call
        // see none of what was saved before.
        MemoryRecordStoreManager stores = new MemoryRecordStoreManager();
        common.setRecordStoreManager(stores);
        stores.init(common);
    }

    /** Constructs the MIDlet in a MIDlet context of its own and runs startApp as the emulator does. */
    public static synchronized <T extends MIDlet> T start(Class<T> midletClass) {
        setUp();
        // Only one MIDlet runs at a time. The previous one gets destroyApp(true) unless it has
        // already ended.
        if (last != null && !destroyed(last)) {
            destroy(last);
        }
        // This context belongs to this thread only while the MIDlet is constructed and started.
        // The finally clears it, so a later start() does not reuse it.
        MIDletBridge.setThreadMIDletContext(new MIDletContext());
        try {
            T m = midletClass.getDeclaredConstructor().newInstance();
            // Set before startApp, so resource loads made during startApp find this MIDlet.
            MIDletBridge.setCurrentMIDlet(m);
            last = m;
            MIDletBridge.getMIDletAccess(m).startApp();
            return m;
        } catch (Exception e) {
            // A constructor's exception comes wrapped by reflection. It is unwrapped so the
            // failure names the real cause.
            Throwable cause = e instanceof java.lang.reflect.InvocationTargetException ? e.getCause() : e;
            throw new AssertionError("could not start " + midletClass.getName() + ": " + cause, cause);
        } finally {
            MIDletBridge.setThreadMIDletContext(null);
        }
    }

    /** destroyApp(true) as the emulator calls it (hideNotify, display released). */
    public static void destroy(MIDlet m) {
        try {
            MIDletBridge.getMIDletAccess(m).destroyApp(true);
        } catch (Exception e) {
            throw new AssertionError("destroyApp of " + m.getClass().getName() + " failed: " + e, e);
        }
    }

    /** True once the MIDlet called notifyDestroyed() or was destroyed. */
    public static boolean destroyed(MIDlet m) {
        // A MIDlet without a context counts as destroyed, whether it ended itself or was
        // destroyed.
        return MIDletBridge.getMIDletContext(m) == null;
    }

    /** The current Displayable: null before the first setCurrent has taken effect, and after destruction. */
    public static Displayable current(MIDlet m) {
        DisplayAccess display = displayAccess(m);
        return display == null ? null : display.getCurrent();
    }

    /** Polls until the current Displayable is a {@code type}; fails the test after timeoutMillis. */
    public static <T extends Displayable> T waitFor(MIDlet m, Class<T> type, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        // Polls every 10 ms. A null current display never matches, so it waits through the time
        // before the first setCurrent.
        for (Displayable d = current(m); !type.isInstance(d); d = current(m)) {
            if (System.currentTimeMillis() > end) {
                Assert.fail("after " + timeoutMillis + " ms the current displayable of " + m.getClass().getName()
                        + " is " + (d == null ? "none" : d.getClass().getName()) + ", not a " + type.getName()
                        + (destroyed(m) ? " (the MIDlet was destroyed)" : ""));
            }
            sleep(10);
        }
        return type.cast(current(m));
    }

    /** A tap: keyPressed and keyReleased at once; a game loop that polls "key is down" flags won't see it. */
    public static void press(MIDlet m, int keyCode) {
        hold(m, keyCode, 0);
    }

    /** keyPressed, then keyReleased millis later: a key held down, as a game loop polling flags needs. */
    public static void hold(MIDlet m, int keyCode, long millis) {
        DisplayAccess display = displayAccess(m);
        if (display == null) {
            Assert.fail(m.getClass().getName() + " has no display: destroyed, or never called Display.getDisplay");
        }
        display.keyPressed(keyCode);
        // With 0 ms both events are queued back to back, so no key-down state lasts into a game
        // frame.
        if (millis > 0) {
            // The press is handled before the hold time starts to count.
            settle(m);
            sleep(millis);
        }
        display.keyReleased(keyCode);
        settle(m);
    }

    /** A copy of the 176x220 screen, taken once the current MIDlet's queued events and repaints are done. */
    public static BufferedImage screen() {
        setUp();
        MIDlet m = MIDletBridge.getCurrentMIDlet();
        if (m != null) {
            settle(m);
        }
        J2SEMutableImage image = (J2SEMutableImage) context.getDisplayComponent().getDisplayImage();
        if (image == null) {
            Assert.fail("nothing has been painted on the screen yet");
        }
        BufferedImage live = (BufferedImage) image.getImage();
        // copyData(null) makes a new raster, so later painting leaves the returned image
        // unchanged.
        return new BufferedImage(live.getColorModel(), live.copyData(null), live.isAlphaPremultiplied(), null);
    }

    /** The value of a field, private ones too, of the object or of its superclasses. */
    public static Object get(Object target, String name) {
        try {
            return field(target, name).get(target);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    /** Sets a field, private ones too, of the object or of its superclasses. */
    public static void set(Object target, String name, Object value) {
        try {
            field(target, name).set(target, value);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    private static java.lang.reflect.Field field(Object target, String name) {
        // Searches from the object's class upward. A field in a subclass hides one of the same
        // name higher up.
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                java.lang.reflect.Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new AssertionError("no field " + name + " in " + target.getClass().getName());
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError("interrupted");
        }
    }

    private static DisplayAccess displayAccess(MIDlet m) {
        MIDletContext c = MIDletBridge.getMIDletContext(m);
        return c == null ? null : c.getMIDletAccess().getDisplayAccess();
    }

    /** Waits until the MIDlet's event thread has run all it had queued (or the MIDlet is destroyed). */
    private static void settle(MIDlet m) {
        DisplayAccess display = displayAccess(m);
        if (display == null) {
            return;
        }
        final AtomicBoolean done = new AtomicBoolean();
        // callSerially runs the marker after everything queued before it, so done means the
        // earlier events are handled.
        display.getDisplay().callSerially(new Runnable() {
            public void run() {
                done.set(true);
            }
        });
        // Also stops if the MIDlet is destroyed while waiting, since its queue may never run then.
        for (long end = System.currentTimeMillis() + 5000; !done.get() && !destroyed(m); sleep(5)) {
            if (System.currentTimeMillis() > end) {
                Assert.fail("the event thread of " + m.getClass().getName() + " has not got through its queue in 5 s:"
                        + " it is busy, or an exception thrown by the MIDlet ended it (see the stack trace printed)");
            }
        }
    }
}
