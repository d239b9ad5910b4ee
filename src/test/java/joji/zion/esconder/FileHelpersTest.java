package joji.zion.esconder;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;

import joji.zion.esconder.operations.Decryptor;
import joji.zion.esconder.operations.FileManager;
import joji.zion.esconder.operations.FileStore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

public class FileHelpersTest {

    @Before
    public void start() throws Exception {
        Phone.start();
        new File(Phone.files, "c").mkdirs();
    }

    @Test
    public void decryptRestoresTheBytes() throws Exception {
        byte[] plain = "hidden text, longer than the twelve bytes of the key".getBytes();
        byte[] key = "zionesconder".getBytes();
        FileOutputStream ze = new FileOutputStream(new File(Phone.files, "c/s.txt.ze"));
        // The locked file begins with this five-byte header before the scrambled data.
        ze.write(new byte[] {37, 69, 78, 67, 37});
        for (int i = 0; i < plain.length; i++) {
            // Each byte is raised by the key byte at i mod 12, so byte 13 uses key byte 1; write
            // keeps only the low eight bits, so sums past 255 wrap.
            ze.write(plain[i] + key[i % key.length]);
        }
        ze.close();
        // Decrypt is given the path without .ze and is expected to write the restored bytes to
        // c/s.txt.
        Decryptor.Decrypt("file:///c/s.txt");
        assertArrayEquals(plain, Files.readAllBytes(new File(Phone.files, "c/s.txt").toPath()));
    }

    @Test
    public void readFileAsString() throws Exception {
        Files.write(new File(Phone.files, "c/t.txt").toPath(), "some text".getBytes());
        assertEquals("some text", FileManager.readFileAsString("file:///c/t.txt"));
    }

    @Test
    public void getStringFromFile() throws Exception {
        Files.write(new File(Phone.files, "c/t.txt").toPath(), "some text".getBytes());
        assertArrayEquals("some text".getBytes(), new FileStore().getStringFromFile("file:///c/t.txt"));
    }
}
