/*
 * Locks files through the browser's Mark screen and unlocks them through the dashboard's Unlock
 * list, checking file contents byte for byte. Locking removes each file from its folder. Unlocking
 * writes it back to the same path, uses a numbered name when that path is taken, and leaves it
 * locked when the folder is gone.
 */
package joji.zion.esconder;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import javax.microedition.lcdui.List;

import org.junit.Before;
import org.junit.Test;

import joji.zion.esconder.gui.ZionEsconder;
import joji.zion.esconder.operations.LockUnlockFile;

import static joji.zion.esconder.Phone.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class LockTest {

    File docs;
    /**
     * 500 KiB of random bytes from a fixed seed, so the contents are the same on each run and a
     * round trip must restore them exactly.
     */
    byte[] big = new byte[500 * 1024];

    @Before
    public void start() throws Exception {
        Phone.start();
        docs = new File(files, "c/docs");
        docs.mkdirs();
        new File(files, "e").mkdirs();
        new Random(7).nextBytes(big);
        Files.write(new File(docs, "big.bin").toPath(), big);
        Files.write(new File(docs, "a.txt").toPath(), "alpha".getBytes());
        Files.write(new File(docs, "README").toPath(), "read me".getBytes());
        alert("You can set password for this application from settings menu");
    }

    @Test
    public void lock() throws Exception {
        List marks = markAll();
        press("Lock");
        // Pressing Lock with nothing ticked gives this alert and returns to the marking list.
        alert("No file(s) selected");
        waitFor(marks);
        lockAll(marks);
        assertEquals(0, docs.list().length);
        pick("Unlock");
        // The Unlock list shows bare file names, without their folder.
        assertEquals("README,a.txt,big.bin", entries(waitForList("README,a.txt,big.bin")));
    }

    @Test
    public void unlock() throws Exception {
        pick("Unlock");
        alert("You have no locked file(s)");
        lockAll(markAll());
        // A new a.txt now sits at the path where the locked a.txt will be restored.
        Files.write(new File(docs, "a.txt").toPath(), "taken".getBytes());
        pick("Unlock");
        List unlock = waitForList("README,a.txt,big.bin");
        press("Unlock");
        alert("No file(s) selected");
        waitFor(unlock);
        unlock.setSelectedFlags(new boolean[] {true, true, true});
        press("Unlock");
        alert("3 File(s) unlocked successfully");
        waitFor(ZionEsconder.mainList);
        assertArrayEquals(big, Files.readAllBytes(new File(docs, "big.bin").toPath()));
        assertEquals("read me", new String(Files.readAllBytes(new File(docs, "README").toPath())));
        // The locked a.txt is blocked by the new file, so it comes back as a0.txt, and the new
        // a.txt is left as it was.
        assertEquals("alpha", new String(Files.readAllBytes(new File(docs, "a0.txt").toPath())));
        assertEquals("taken", new String(Files.readAllBytes(new File(docs, "a.txt").toPath())));
        pick("Unlock");
        // Unlocked files leave the locked set, so nothing remains to list.
        alert("You have no locked file(s)");
    }

    @Test
    public void unlockIntoAMissingFolder() throws Exception {
        lockAll(markAll());
        // docs is empty after locking, so delete removes it.
        docs.delete();
        pick("Unlock");
        waitForList("README,a.txt,big.bin").setSelectedFlags(new boolean[] {true, true, true});
        press("Unlock");
        // No file can be written into the missing folder, and all three stay locked, since the
        // list shown after mkdirs still holds them.
        alert("0 File(s) unlocked successfully");
        docs.mkdirs();
        pick("Unlock");
        waitForList("README,a.txt,big.bin").setSelectedFlags(new boolean[] {true, true, true});
        press("Unlock");
        alert("3 File(s) unlocked successfully");
        assertArrayEquals(big, Files.readAllBytes(new File(docs, "big.bin").toPath()));
    }

    @Test
    public void lockAndUnlockOneFile() throws Exception {
        // lockFile takes a full file URL, while unlockFile takes only the bare name shown in the
        // Unlock list.
        new LockUnlockFile(ZionEsconder.display, ZionEsconder.mainList).lockFile("file:///c/docs/a.txt");
        alert("1 File(s) locked successfully");
        assertFalse(new File(docs, "a.txt").exists());
        new LockUnlockFile(ZionEsconder.display, ZionEsconder.mainList).unlockFile("a.txt");
        alert("1 File(s) unlocked successfully");
        assertEquals("alpha", new String(Files.readAllBytes(new File(docs, "a.txt").toPath())));
    }

    private static List markAll() throws Exception {
        pick("Lock");
        waitForList("c/,e/");
        pick("c/");
        waitForList("docs/");
        pick("docs/");
        List folder = waitForList("README,a.txt,big.bin");
        // Mark leaves the folder list for a list of the folder's files whose entries can be
        // ticked, and that list is returned.
        press("Mark");
        return (List) leave(folder);
    }

    /** Locks every marked file, then leaves the browser for the dashboard. */
    private static void lockAll(List marks) throws Exception {
        marks.setSelectedFlags(new boolean[] {true, true, true});
        press("Lock");
        alert("3 File(s) locked successfully");
        press("Exit");
        waitFor(ZionEsconder.mainList);
    }
}
