/*
 * Checks the dashboard, shown once the first-start hint that no password is set is dismissed, and
 * the Settings, Login, About and Exit paths from it. Settings stores a password only when both
 * fields are filled and equal, and a stored password makes the next startApp show the Login form
 * first.
 */
package joji.zion.esconder;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.launcher.Launcher;

import joji.zion.esconder.gui.ZionEsconder;
import joji.zion.esconder.operations.LoginStore;

import static joji.zion.esconder.Phone.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class DashboardTest {

    @Before
    public void start() throws Exception {
        Phone.start();
        alert("You can set password for this application from settings menu");
        waitFor(ZionEsconder.mainList);
    }

    @Test
    public void startShowsTheDashboard() {
        assertEquals("Lock,Unlock,Settings,About,Exit", entries((List) current()));
    }

    @Test
    public void settingsSavesAMatchingPassword() throws Exception {
        pick("Settings");
        Form settings = waitFor(Form.class, "Settings");
        press("Save");
        alert("Password Cannot be empty");
        waitFor(settings);
        type(settings, "secret", "secrets");
        alert("Password mismatch");
        type(settings, "secret", "secret");
        alert("Updated Successfully");
        waitFor(settings);
        // LoginStore reads back the password the Settings form saved.
        assertEquals("secret", new LoginStore().getPassword());
    }

    @Test
    public void loginAsksForTheStoredPassword() throws Exception {
        pick("Settings");
        type(waitFor(Form.class, "Settings"), "secret", "secret");
        alert("Updated Successfully");
        // Calling startApp again, as a relaunch does, brings up Login because a password is now
        // stored.
        MIDletBridge.getMIDletAccess().startApp();
        Form login = waitFor(Form.class, "Login");
        ((TextField) login.get(0)).setString("wrong");
        press("Login");
        alert("Invalid password");
        waitFor(login);
        ((TextField) login.get(0)).setString("secret");
        press("Login");
        waitFor(ZionEsconder.mainList);
    }

    @Test
    public void aboutAndExit() throws Exception {
        pick("About");
        waitFor(Form.class, "About");
        press("Back");
        waitFor(ZionEsconder.mainList);
        pick("Exit");
        leave(ZionEsconder.mainList);
        // After Exit the host's launcher is the current MIDlet again.
        assertTrue(MIDletBridge.getCurrentMIDlet() instanceof Launcher);
    }

    /**
     * Fills the password and confirmation fields, at positions 0 and 1 of the Settings form, and
     * presses Save.
     */
    private static void type(Form settings, String password, String confirm) throws Exception {
        ((TextField) settings.get(0)).setString(password);
        ((TextField) settings.get(1)).setString(confirm);
        press("Save");
    }
}
