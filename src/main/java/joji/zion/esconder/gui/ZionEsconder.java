/*
 * Drives the phone interface: the constructor loads images, builds the login, settings and about
 * forms and the five-entry dashboard list, and wires a CommandListener to each, while startApp
 * picks the first screen by whether LoginStore holds a saved password. Dashboard choices are
 * routed by selected index to locking through FileOperations, unlocking through a list built by
 * FileStore and handled by LockUnlockFile, password editing, or the about screen. The display,
 * dashboard and logo are static so that other classes can switch screens through displayMain,
 * displayForm, displayText and setAlert. Those static helpers dereference fields set in the
 * constructor, so they only work once the MIDlet has been constructed.
 */
package joji.zion.esconder.gui;

import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import joji.zion.esconder.operations.FileOperations;
import joji.zion.esconder.operations.FileStore;
import joji.zion.esconder.operations.LockUnlockFile;
import joji.zion.esconder.operations.LoginStore;

/**
 * <p/>
 * ZionEsconder MIDlet
 */
public class ZionEsconder extends MIDlet {

    /**
     * Set once in the constructor; every listener and static helper below uses it.
     */
    public static Display display;                //LCDUI Display
    /**
     * Entry order Lock, Unlock, Settings, About, Exit must match the index checks 0 to 4 in its
     * listener.
     */
    public static List mainList;                  //Main dashboard List
    /**
     * Rebuilt each time Unlock is chosen; null when no locked files were found.
     */
    public static List unlockList;             //Files list
    /**
     * Stores all the Command objects used in the application.
     */
    public Command unlockCommand, browseCommand,
            backCommand, exitCommand,
            saveCommand, loginCommand;
    /**
     * Replaced by a new FileStore on every Unlock selection.
     */
    FileStore fileStore;
    /**
     * using for lock/unlock operation.
     */
    LockUnlockFile lockUnlockFile;
    /**
     * Images used in the application.
     */
    Image lockimage, unlockimage, settingsimage, aboutimage, exitimage, aboutimags;
    /**
     * Static because the static setAlert uses it as the icon of every alert.
     */
    public static Image  esconderimage;
    private Form aboutForm, settingsForm, loginForm;
    private TextField passwordField, confirmPasswordField, checkPasswordField;
  
    LoginStore loginStore;

    /**
     * Constructor
     */
    public ZionEsconder() {
        // Only IOException from the image loads is caught; a failed load skips all the
        // construction after it, so the screens below are never built.
        try {
            display = Display.getDisplay(this);//LCDUI Display initiation

            // Read in startApp and on every login to decide whether a user password has been
            // saved.
            loginStore = new LoginStore();    //initializing login store



            /**
             * loading Images
             */
            lockimage = Image.createImage("/images/lock.png");
            unlockimage = Image.createImage("/images/unlock.png");
            settingsimage = Image.createImage("/images/settings.png");
            aboutimage = Image.createImage("/images/about.png");
            exitimage = Image.createImage("/images/exit.png");
            esconderimage=Image.createImage("/images/esconder.png");
           

            /**
             * Initializing Commands
             */
            unlockCommand = new Command("Unlock", Command.OK, 1);
            // Lower priority numbers rank higher among commands of the same type, so Browse (0) is
            // placed ahead of the OK commands with priority 1.
            browseCommand = new Command("Browse", Command.OK, 0);
            backCommand = new Command("Back", Command.BACK, 0);
            exitCommand = new Command("Exit", Command.EXIT, 2);
            saveCommand = new Command("Save", Command.OK, 1);
            loginCommand = new Command("Login", Command.OK, 1);
            /**
             * Initializing AboutForm and its commands
             */
            aboutForm = new Form("About");
            aboutForm.addCommand(backCommand);
            /**
             * Initializing LoginForm and its Commands
             */
            loginForm = new Form("Login");


            // The device may grant a smaller maximum than 100000 characters if it cannot support
            // that size.
            checkPasswordField = new TextField("Password",
                    "", 100000, TextField.PASSWORD);


            loginForm.append(checkPasswordField);



            loginForm.addCommand(loginCommand);
            loginForm.addCommand(exitCommand);


            // Login handler: exit ends the MIDlet; login compares the trimmed input either with a
            // built-in default or with the saved password.
            loginForm.setCommandListener(new CommandListener() {

                public void commandAction(Command c, Displayable d) {

                    if (c == exitCommand) {
                        /**
                         * Exiting from mid let
                         */
                        notifyDestroyed();
                    } else if (c == loginCommand) {

                             // Null means no password has been saved through Settings yet, so the
                             // built-in default is checked instead.
                             String pass=loginStore.getPassword();
                       if(pass==null){
                                                       
                        // Input is trimmed first, so a password typed with a stray leading or
                        // trailing space still matches.
                        if (checkPasswordField.getString().trim().equals("esconder")) {
                            /**
                             * Displaying main Dashboard after user
                             * had logged
                             */
                            display.setCurrent(mainList);
                        } else {
                            /**
                             * User entered an invalid password..
                             * displaying password error.
                             */
                            setAlert("Invalid password",  null, null, loginForm);
                        }
                    }
                        else{

                            // Settings stores the password already trimmed, so comparing the
                            // trimmed input matches it exactly.
                            if (checkPasswordField.getString().trim().equals(pass)) {
                            /**
                             * Displaying main Dashboard after user
                             * had logged
                             */
                            display.setCurrent(mainList);
                        } else {
                            /**
                             * User entered an invalid password..Displaying Login error
                             */
                            setAlert("Invalid password",  null, null, loginForm);
                        }
                        }


                    }
                }
            });



          
            // The image is appended before the text, so the logo appears above the description.
            aboutForm.append(esconderimage);
            aboutForm.append("\nZion Esconder Mini 1.0(Beta)\n" +
                    "\n*Hide your secret/importand files\n" +
                    "\n" +
                    "Move your application to external memory for" +
                    " locking bigger files.For more details visit www.esconder-app.example" +
                    "\n" +
                    "\nDeveloped By Sam Carter " +
                    "\ne-mail:support@esconder-app.example" +
                    "\nweb:www.esconder-app.example" +
                    "\nPhone:0000000000");
          
            /**
             * Initializing Settings form and its commands..
             */
            settingsForm = new Form("Settings");


            passwordField = new TextField("New password",
                    "", 100000, TextField.PASSWORD);
            confirmPasswordField = new TextField("Confirm password",
                    "", 100000, TextField.PASSWORD);


            settingsForm.append(passwordField);
            settingsForm.append(confirmPasswordField);

            settingsForm.addCommand(backCommand);
            settingsForm.addCommand(saveCommand);



            // Settings handler: Back returns to the dashboard without saving; Save validates both
            // fields before storing.
            settingsForm.setCommandListener(new CommandListener() {

                public void commandAction(Command c, Displayable d) {
                    /**
                     * Handling Settings form back command...
                     */
                    if (c == backCommand) {
                        display.setCurrent(mainList);
                    } else if (c == saveCommand) {
                        /**
                         * Handling save command...checking password is present or not
                         */
                        if (passwordField.getString().trim().equals("") ||
                                confirmPasswordField.getString().trim().equals("")) {

                            // Checks run in order, empty first and mismatch second, so two blank
                            // fields report empty rather than mismatch.
                            setAlert("Password Cannot be empty",  null, null, settingsForm);
                        } else if (!passwordField.getString().trim().
                                equals(confirmPasswordField.getString().trim())) {

                            // The comparison uses trimmed values; for example "abc" and "abc "
                            // count as equal, and "abc" is what gets stored.
                            setAlert("Password mismatch", null , null, settingsForm);
                        } else {
                            /**
                             * Stores password into the login store based on the input password
                             */
                            loginStore.setPassword(passwordField.getString().trim());
                            // Fields are cleared only after a successful save, so a failed attempt
                            // keeps the typed text for correction.
                            passwordField.setString("");
                            confirmPasswordField.setString("");
                            // The alert returns to the settings form, not to the dashboard.
                            setAlert("Updated Successfully", null,  null, settingsForm);
                        }
                    }

                }
            });
            /**
             * Handling about form back command
             */
            aboutForm.setCommandListener(new CommandListener() {

                public void commandAction(Command c, Displayable d) {

                    if (c == backCommand) {
                        display.setCurrent(mainList);
                    }
                }
            });
            /**
             * Initializing main dashboard and its Commands
             */
            mainList = new List("Zion Esconder Mini",
                    List.IMPLICIT);


            // Append order fixes the indices 0 to 4 tested in the listener; inserting an entry
            // shifts every later index.
            mainList.append("Lock", lockimage);
            mainList.append("Unlock", unlockimage);
            mainList.append("Settings", settingsimage);
            mainList.append("About", aboutimage);
            mainList.append("Exit", exitimage);

           mainList.addCommand(exitCommand);

            // In an IMPLICIT list a selection arrives as the list's select command, so any command
            // other than Exit falls through to the index checks.
            mainList.setCommandListener(new CommandListener() {

                public void commandAction(Command c, Displayable d) {
                  
                    // Selected List item id..

                    int selIndex = mainList.getSelectedIndex();

                    // Exit is tested before the index because the command fires whichever entry is
                    // highlighted.
                    if (c == exitCommand) {
                        /**
                         * Exiting from midlet
                         */
                        notifyDestroyed();
                    }  else if (selIndex == 0) {
                          /**
                           * Lock option to lock file
                           */
                        try {

                              // Only the constructor is called and the object is dropped; any
                              // exception it throws is printed and the dashboard stays current.
                              new FileOperations();
                          } catch (Exception ex) {
                              ex.printStackTrace();
                          }

                    } else if (selIndex == 1) {

                        /**
                         * generates unlockList form based on the available
                         * locked files from folder.if there are no files,the list
                         * will not be created and shows the information alertto user
                         */
                        fileStore = new FileStore(); // opened on each Unlock, to see the files locked since
                        // A null result is treated below as having no locked files.
                        unlockList = fileStore.genRecords("Zion Esconder",
                                null, null, true, 1);

                        if (unlockList == null) {
                            setAlert("You have no locked file(s)",
                                    esconderimage, AlertType.INFO, mainList);
                        } else {   //If there is a file to unlock

                            // Commands and listener are attached to each freshly built list, since
                            // the list from an earlier visit is discarded.
                            unlockList.addCommand(unlockCommand);
                            unlockList.addCommand(backCommand);

                            unlockList.setCommandListener(new CommandListener() {

                                public void commandAction(Command c, Displayable d) {
                          
                                    if (c == backCommand) {
                                        display.setCurrent(mainList);
                                    }
                                    if (c == unlockCommand) {
                          
                                          /**
                                           * creating a LockUnlockFile object
                                           * to use for unlock operation
                                           */
                                         lockUnlockFile =
                                                  new LockUnlockFile(display, mainList);
                                                                      
                                        // Counts checked entries; for example with three entries
                                        // and only the second checked, count is 1, and unlockFile
                                        // still receives the whole list.
                                        int n = unlockList.size();
                                        int count = 0;
                                        for (int t = 0; t < n; t++) {
                                            if (unlockList.isSelected(t)) {
                                                count++;
                                            }
                                        }
                                        // With nothing checked, the alert returns to the unlock
                                        // list so the user can make a selection.
                                        if (count == 0) {
                                            setAlert("No file(s) selected",
                                                    esconderimage, AlertType.INFO, unlockList);
                                        } else {
                                            lockUnlockFile.unlockFile(
                                                    unlockList);
                                      
                                        }
                                    }
                                }
                            });

                            // Shown only when files exist; otherwise the alert above keeps the
                            // dashboard current.
                            display.setCurrent(unlockList);

                        }

                    } else if (selIndex == 2) {
                        /**
                         * From dashboard into the settings form
                         */
                        passwordField.setString("");
                        confirmPasswordField.setString("");
                        // Both fields were just cleared, so Settings always opens blank, with no
                        // text from an earlier visit.
                        display.setCurrent(settingsForm);

                    } else if (selIndex == 3) {

                        display.setCurrent(aboutForm);
                    } else if (selIndex == 4) {

                        /**
                         * Exiting application from main dashboard
                         */
                        notifyDestroyed();
                    }
                }
            });




        } catch (IOException ex) {

              // Construction errors are only printed; the MIDlet carries on with whatever had been
              // initialized.
              ex.printStackTrace();

          }
    }

    /**
     * returning the display to mainList(main dashboard)
     */
    public static void displayMain() {

        // Static so other classes can return to the dashboard without a reference to the MIDlet.
        display.setCurrent(mainList);
    }

    /**
     * returning the display to main dashboard from sub
     * forms such as file list....
     */
    public static void displaySub() {

    }

    /**
     * displaying an alert
     */
    public static void setAlert(String title, Image image, AlertType alertType, final Displayable next) {

        // The caller's title argument becomes the alert's body text, shown under the fixed heading
        // "Zion Esconder".
        final Alert alert = new Alert("Zion Esconder", title, esconderimage, AlertType.INFO);
        // A FOREVER timeout keeps the alert up until the user dismisses it.
        alert.setTimeout(Alert.FOREVER);
        /**
         * shown after the screen changes already asked for; with no next
         * screen, OK returns to the screen under the alert
         */
        display.callSerially(new Runnable() {

            public void run() {
                if (next == null) {
                    display.setCurrent(alert);
                } else {
                    // Shows the alert, then next once it is dismissed; next must not itself be an
                    // Alert.
                    display.setCurrent(alert, next);
                }
            }
        });
    }

    /**
     * starting the application
     */
    public void startApp() {
        // No stored password means none was ever set: login is skipped, and the dashboard opens
        // with a hint.
        String pass = loginStore.getPassword();

        if (pass == null) {

            // The dashboard is set first; because setAlert defers through callSerially, the alert
            // then appears over it and returns to it.
            display.setCurrent(mainList);
            setAlert("You can set password for this application from settings menu",
                    esconderimage, AlertType.INFO, mainList);
        } else {

            // A saved password exists, so the login form guards the dashboard.
            display.setCurrent(loginForm);
        }
        
}

    /**
     * Nothing is released on pause; screens and fields stay as they are.
     */
    public void pauseApp() {
    }

    /**
     * The exit handlers call notifyDestroyed directly, and the platform does not call destroyApp
     * after that.
     */
    public void destroyApp(boolean unconditional) {
    }


    /**
     * Lets another class put a list it has built on screen through the shared display.
     */
    public static void displayForm(List t) {

        display.setCurrent(t);

    }

    /**
     * Same as displayForm, but for a TextBox.
     */
    public static void displayText(TextBox t) {

        display.setCurrent(t);

     }





}
