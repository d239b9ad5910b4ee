package joji.zion.esconder;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Vector;
import java.util.stream.Stream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import joji.zion.esconder.gui.ZionEsconder;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Runs the MIDlet in MicroEmulator's headless host and works it as a user's key presses do.
 */
public class Phone {

    /** The phone's file system; its roots are c/ and e/. */
    public static File files;

    /**
     * Starts the MIDlet on a new phone. Its record stores are files, as in MicroEmulator's window;
     * the host reads user.home once, so each start empties the one phone folder.
     */
    public static void start() throws Exception {
        // The host reads user.home only once, so the temporary home is made on the first start and
        // kept for all tests.
        if (files == null) {
            File home = Files.createTempDirectory(new File("target").toPath(), "phone").toFile();
            System.setProperty("user.home", home.getPath());
            files = new File(home, ".microemulator/filesystem");
        }
        // Files.walk fails on a missing start path, so the folder must exist before the wipe.
        files.mkdirs();
        // Reverse path order deletes children before their folders, so the whole tree under the
        // home, record stores included, is emptied.
        try (Stream<Path> paths = Files.walk(files.getParentFile().toPath())) {
            paths.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
        }
        // With --rms file the record stores live under the wiped home, so no password survives
        // from an earlier test.
        Headless.main(new String[] {"--rms", "file", "--appclassloader", "system",
            "--impl", "org.microemu.cldc.file.FileSystem", "joji.zion.esconder.gui.ZionEsconder"});
    }

    static DisplayAccess access() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    public static Displayable current() {
        return access().getCurrent();
    }

    /** Runs a command on the host's event thread, as a key press does. */
    public static void press(final Command c, final Displayable d) {
        // callSerially queues the command on the event thread and returns at once; callers must
        // wait for the next screen.
        ZionEsconder.display.callSerially(() -> access().commandAction(c, d));
    }

    /** Presses the command with this label on the screen shown. */
    public static void press(String label) throws Exception {
        Displayable d = current();
        // Displayable has no public getter for its commands, so the non-public getCommands is read
        // by reflection.
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        for (Object c : (Vector<?>) commands.invoke(d)) {
            if (((Command) c).getLabel().equals(label)) {
                press((Command) c, d);
                return;
            }
        }
        fail("no command " + label + " on " + d.getTitle());
    }

    /** Picks the entry of the implicit list shown that reads item. */
    public static void pick(String item) {
        // SELECT_COMMAND is what an implicit list fires when an entry is chosen.
        press(List.SELECT_COMMAND, select(item));
    }

    public static List select(String item) {
        List list = (List) current();
        // indexOf gives -1 for an item not shown, and setSelectedIndex then throws.
        list.setSelectedIndex(indexOf(list, item), true);
        return list;
    }

    public static int indexOf(List list, String item) {
        for (int i = 0; i < list.size(); i++) {
            if (list.getString(i).equals(item)) {
                return i;
            }
        }
        return -1;
    }

    public static String entries(List list) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            names.append(names.length() == 0 ? "" : ",").append(list.getString(i));
        }
        return names.toString();
    }

    /** Waits a bounded time for the screen shown to be the one wanted. */
    public static <T extends Displayable> T waitFor(Class<T> type, String title) throws InterruptedException {
        // 200 tries at 25 ms bound each wait at about 5 seconds.
        for (int i = 0; i < 200; i++) {
            Displayable d = current();
            if (type.isInstance(d) && title.equals(d.getTitle())) {
                return type.cast(d);
            }
            Thread.sleep(25);
        }
        fail("waited for " + title + ", got " + current());
        return null;
    }

    /** Waits for a list of these entries, in any order, and returns it. */
    public static List waitForList(String sorted) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            Displayable d = current();
            if (d instanceof List) {
                // The shown entries are sorted before comparing, so the expected string must
                // already be in Arrays.sort order; an empty list compares as "".
                String[] names = entries((List) d).split(",");
                Arrays.sort(names);
                if (String.join(",", names).equals(sorted)) {
                    return (List) d;
                }
            }
            Thread.sleep(25);
        }
        fail("waited for a list of " + sorted + ", got " + (current() instanceof List ? entries((List) current()) : current()));
        return null;
    }

    public static void waitFor(Displayable wanted) throws InterruptedException {
        for (int i = 0; i < 200 && current() != wanted; i++) {
            Thread.sleep(25);
        }
        // Identity is checked, not an equal title.
        assertTrue("waited for " + wanted.getTitle() + ", got " + current(), current() == wanted);
    }

    /** Waits a bounded time for the screen shown to change from d, and returns the new one. */
    public static Displayable leave(Displayable d) throws InterruptedException {
        for (int i = 0; i < 200 && current() == d; i++) {
            Thread.sleep(25);
        }
        // If the screen never changes, d itself is returned rather than failing.
        return current();
    }

    /** Waits for the alert that says text, then leaves it with its OK. */
    public static void alert(String text) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            Displayable d = current();
            if (d instanceof Alert && text.equals(((Alert) d).getString())) {
                press(Alert.DISMISS_COMMAND, d);
                // Waiting for the alert to go keeps the next step from acting on it.
                leave(d);
                return;
            }
            Thread.sleep(25);
        }
        fail("waited for alert " + text + ", got " + current());
    }
}
