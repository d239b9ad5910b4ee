/*
 * Drives the Lock file browser on a fresh phone and checks both what its lists show and what is
 * left on disk. Each test starts inside c/docs, reached by picking Lock, then c/, then docs/,
 * after the first-start password hint is dismissed. Folders are listed with a trailing slash, and
 * expected entries are given sorted because waitForList sorts what it reads.
 */
package joji.zion.esconder;

import java.io.File;
import java.io.FileOutputStream;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import org.junit.Before;
import org.junit.Test;

import joji.zion.esconder.gui.ZionEsconder;

import static joji.zion.esconder.Phone.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class BrowserTest {

    File docs;

    @Before
    public void openDocs() throws Exception {
        Phone.start();
        docs = new File(files, "c/docs");
        new File(docs, "sub").mkdirs();
        // full gets a file inside it so deleting it must be refused, while sub stays empty and can
        // be deleted.
        new File(docs, "full").mkdirs();
        new File(files, "e").mkdirs();
        for (String name : new String[] {"a.txt", "b.txt", "full/x.txt"}) {
            new FileOutputStream(new File(docs, name)).close();
        }
        alert("You can set password for this application from settings menu");
        pick("Lock");
        waitForList("c/,e/");
        pick("c/");
        waitForList("docs/");
        pick("docs/");
        waitForList("a.txt,b.txt,full/,sub/");
    }

    @Test
    public void browse() throws Exception {
        pick("a.txt");
        // Picking a file rather than a folder does not open it; the browser shows this alert
        // instead.
        alert("You can't open a file");
        select("sub/");
        press("Rename");
        TextField name = (TextField) waitFor(Form.class, "Zion Esconder").get(0);
        // The rename form opens with the folder's name filled in, without its trailing slash.
        assertEquals("sub", name.getString());
        name.setString("sub3");
        press("Save");
        waitForList("a.txt,b.txt,full/,sub3/");
        assertTrue(new File(docs, "sub3").isDirectory());
        // Back climbs one folder per press, from docs to c and then to the roots; Exit returns to
        // the dashboard.
        press("Back");
        waitForList("docs/");
        press("Back");
        waitForList("c/,e/");
        press("Exit");
        waitFor(ZionEsconder.mainList);
    }

    @Test
    public void delete() throws Exception {
        select("a.txt");
        press("Delete");
        waitForList("b.txt,full/,sub/");
        select("sub/");
        press("Delete");
        List list = waitForList("b.txt,full/");
        select("full/");
        press("Delete");
        alert("You can't delete a folder with contents..make sure that the folder is empty");
        // After the refusal the same list object comes back, with full/ still on it.
        waitFor(list);
        assertFalse(new File(docs, "a.txt").exists());
        assertFalse(new File(docs, "sub").exists());
        assertTrue(new File(docs, "full/x.txt").exists());
    }

    @Test
    public void rename() throws Exception {
        select("a.txt");
        press("Rename");
        Form form = waitFor(Form.class, "Zion Esconder");
        TextField name = (TextField) form.get(0);
        name.setString("b.txt");
        press("Save");
        alert("File already exists");
        waitFor(form);
        // A name made of only a space is rejected as invalid.
        name.setString(" ");
        press("Save");
        alert("Specify valid filename");
        waitFor(form);
        name.setString("c.txt");
        press("Save");
        waitForList("b.txt,c.txt,full/,sub/");
        assertTrue(new File(docs, "c.txt").exists());
        assertFalse(new File(docs, "a.txt").exists());
    }
}
