/*
 * Browses the device file system through FileConnection URLs, using one LCDUI list per directory
 * depth, and offers delete, rename and marking files for locking. The string location holds the
 * URL of the folder being shown, groupIndex holds the depth, and fileGroup[groupIndex] is the list
 * on screen. Opening a folder appends its name to location and builds the next deeper list, while
 * back, lock and backLocation cut the last name off location and lower groupIndex, so the two must
 * move together. setUpAll must run after each change of groupIndex, since it attaches commands and
 * listeners to the current list. Delete and rename refresh a level by lowering groupIndex and
 * calling fileOpen with an empty name, which rebuilds the list for the same location.
 */
package joji.zion.esconder.operations;

import java.io.IOException;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import joji.zion.esconder.gui.ZionEsconder;

public class FileOperations {

    /**
     * Connection to the most recently opened location; fileOpen closes it before opening the next
     * one.
     */
    FileConnection fileConnection;
    FileSystemRegistry reg;

    LockUnlockFile lockUnlockFile; //the lockunlockfile instance
    /**
     * Names read from the current enumeration, stored from index rootIndex upward; fileOpen resets
     * rootIndex to 0 before listing a new level.
     */
    String[] rootElem = new String[1000];
    int rootIndex = 0;
    int groupIndex = 0;
    List[] fileGroup = new List[1000]; //one list per directory level
    List choiceList;
    Image[] images = new Image[9];
    int selected; //to hold the current index selected
    String location = "file:///"; //location of where we are now ==the root 

    /*forbasic commands*/
    Command backCommand;
    Command createNew;
    Command exit;
    Command backCommand1;
    Command renameCommand;
    Command deleteCommand;
    Command saveCommand;
    Command markCommand;
    Command lockCommand;

    Image errorImage;
    Image fileImage;
    Image folderImage;
    Image lockImage;

    TextField fileName;
    TextField newFileName;
    Form saveAsForm;
    
    int option = 0;

    /**
     * Loads images and builds the shared text fields, the commands and the rename form, then shows
     * the level-0 list filled with the file system roots. With groupIndex still 0, setUpAll adds
     * only exit to that list. An IOException from loading an image skips every remaining step and
     * shows an alert.
     */
    public FileOperations() {
        try {
            images[0] = Image.createImage("/images/1.png");
            images[1] = Image.createImage("/images/2.png");
            images[2] = Image.createImage("/images/3.png");
            images[3] = Image.createImage("/images/4.png");
            errorImage = Image.createImage("/images/error.png");
            fileImage = Image.createImage("/images/file.png");
            folderImage = Image.createImage("/images/folder.png");
            lockImage = Image.createImage("/images/lfile.png");

            fileName = new TextField("File Name", "newfile", 64, TextField.ANY);
            newFileName = new TextField("File Name", "newfile", 64, TextField.ANY);

            // An implicit list, so selecting an entry fires the list's select command and lands in
            // the final else branch of its listener.
            fileGroup[groupIndex] = new List("Zion Esconder", List.IMPLICIT);
            ZionEsconder.displayForm(fileGroup[groupIndex]);
            saveAsForm = new Form("Zion Esconder");

            backCommand = new Command("Back", Command.BACK, 1);
            backCommand1 = new Command("Back", Command.BACK, 1);
            createNew = new Command("New File", Command.OK, 1);
            deleteCommand = new Command("Delete", Command.OK, 0);
            renameCommand = new Command("Rename", Command.OK, 0);
            markCommand = new Command("Mark", Command.OK, 0);
            lockCommand = new Command("Lock", Command.OK, 0);
            saveCommand = new Command("Save", Command.OK, 0);
            exit = new Command("Exit", Command.EXIT, 0);
            saveAsForm.addCommand(saveCommand);
            saveAsForm.addCommand(backCommand);

            //add all to the form
            saveAsForm.append(newFileName);
            setUpAll();
            
            //start printing the roots to the screen
            Enumeration roots = FileSystemRegistry.listRoots();      
            // Roots are listed with option 0, so a root name with a slash after index 0, such as
            // "E:/", is appended as a folder.
            listDirectories(roots, 0);

        } catch (IOException e) {
            setAlert("Error occured ", errorImage);
        }
    }

    public void setAlert(String text, Image image) {
        ZionEsconder.setAlert(text, image, AlertType.INFO, null);
    }

    /**
     * Option 1 builds a multiple-choice list of the current level's files for marking, and any
     * other option appends url to location and opens it. With option 0 a directory becomes a new,
     * deeper list; a file is refused and location is restored. Other options open the directory
     * but build no list.
     */
    private void fileOpen(String url, int option) {

        try {
            if (option == 1) {//option 1 is to list the files of the current level for selection
                
                choiceList = new List("Zion Esconder", List.MULTIPLE);
                setUpChoiceList();
                
                ZionEsconder.displayForm(choiceList);
                for (int item = 0; item < fileGroup[groupIndex].size(); item++) {//only display FILES
                    // Keeps only entries with no slash after index 0; folder names end in "/", so
                    // only files pass.
                    if (fileGroup[groupIndex].getString(item).indexOf("/") <= 0) {
                        choiceList.append(fileGroup[groupIndex].getString(item),fileImage);
                    }
                }
            } else {//other wise do normal operations
                location = location + url;
                System.out.println(location);
                // Closing the previous connection first means this field holds only one open
                // connection at a time.
                if (fileConnection != null) fileConnection.close();
                fileConnection = (FileConnection) Connector.open(location);
                
                if (fileConnection.isDirectory()) {
                    Enumeration roots = fileConnection.list();
                    if (option == 0) { //display the directory contents in a new list
                        
                        // The parent level loses these commands before the deeper list appears;
                        // setUpAll adds them back when back returns to it.
                        fileGroup[groupIndex].removeCommand(exit); //level
                        fileGroup[groupIndex].removeCommand(backCommand);    //level
                        fileGroup[groupIndex].removeCommand(deleteCommand); //item
                        fileGroup[groupIndex].removeCommand(renameCommand); //item
                        groupIndex++; //increment the level
                        
                        // rootIndex restarts so that the new level's names fill rootElem from
                        // index 0.
                        rootIndex = 0;
                        fileGroup[groupIndex] = new List("Zion Esconder", List.IMPLICIT);
                        setUpAll();
                        ZionEsconder.displayForm(fileGroup[groupIndex]);
                        listDirectories(roots, 0);
                    } 
                } else {
                    location = location.substring(0, location.length() - url.length());
                    ZionEsconder.setAlert("You can't open a file", null, AlertType.WARNING, null);
                }
            }
        } catch (IOException e) {
            setAlert("Can't open an unexpected error occured", errorImage);
        }
    }

    private void backLocation() {
        StringBuffer temp = new StringBuffer(location);
        temp = temp.reverse();
        location = new String(temp);
        
        System.out.println("index is" + location.indexOf("/"));
        // Drops the trailing slash and the name, up to the "/" before them, which stays.
        location = location.substring(location.indexOf("/", 1), location.length());
        temp = new StringBuffer(location);
        temp = temp.reverse();
        location = new String(temp);
        
        groupIndex--;// decrement the level
    }

    /**
     * Appends each enumerated name to a list, treating names with a slash after index 0 as
     * folders. Option 0 puts folders and files into the current level's list, option 1 puts only
     * files into choiceList, and any other option appends files but skips folders.
     */
    private void listDirectories(Enumeration roots, int option) {
        while (roots.hasMoreElements()) {
            rootElem[rootIndex] = roots.nextElement().toString();
            if (rootElem[rootIndex].indexOf("/") > 0) {
                if (option == 0)
                fileGroup[groupIndex].append(rootElem[rootIndex],folderImage);
            } else {
                if (option == 1)
                choiceList.append(rootElem[rootIndex],fileImage);
                else
                    fileGroup[groupIndex].append(rootElem[rootIndex],fileImage);
            }
            rootIndex++;
        }
    }

    /**
     * Rebuilds the current location as a new list at groupIndex + 1 and shows it, then cuts the
     * last name from location and lowers groupIndex. groupIndex therefore ends at its starting
     * value while the shown list sits one index higher.
     */
    public void showBackList() {
        fileOpen("", 0);
        backLocation();
    }

     /**
      * Gives the marking list its back and lock commands; back shows the current level again
      * without changing location or groupIndex.
      */
     private void setUpChoiceList() {
        choiceList.addCommand(backCommand);
        choiceList.addCommand(lockCommand);
        choiceList.setCommandListener(new CommandListener() {

            public void commandAction(Command c, Displayable d) {
                if (c == backCommand) {
                    ZionEsconder.displayForm(fileGroup[groupIndex]);
                }
                if (c == lockCommand) {
                    // Mark is only added to levels above 0, so groupIndex - 1 is at least 0; the
                    // lock helper receives the parent level's list.
                    lockUnlockFile = new LockUnlockFile(ZionEsconder.display,fileGroup[groupIndex-1]);
                    int size = choiceList.size();
                    int count=0;
                    // Counts the checked entries so that an empty selection raises an alert
                    // instead of calling lockFile.
                    for(int tmp=0;tmp<size;tmp++){
                        if(choiceList.isSelected(tmp))
                            count++;
                    }
                    if(count==0)
                        ZionEsconder.setAlert("No file(s) selected", null, AlertType.INFO,choiceList);
                    else{
                        // After locking, location is cut back one folder with the same two-pass
                        // trim as the list's back command, and groupIndex drops to the parent
                        // before setUpAll re-attaches its commands.
                        lockUnlockFile.lockFile(location,choiceList);
                        StringBuffer temp = new StringBuffer(location);
                        temp = temp.reverse();
                        location = new String(temp);

                        // The first reverse-cut removes only the trailing slash; the second keeps
                        // the "/" it finds, so the result still ends with a slash.
                        location = location.substring(location.indexOf("/") + 1, location.length());
                        temp = new StringBuffer(location);
                        temp = temp.reverse();
                        location = new String(temp);

                        temp = new StringBuffer(location);
                        temp = temp.reverse();
                        location = new String(temp);

                        location = location.substring(location.indexOf("/"), location.length());
                        temp = new StringBuffer(location);
                        temp = temp.reverse();
                        location = new String(temp);
                        groupIndex = groupIndex-1;
                        setUpAll();
                    }
                    
                }
               
            }
        });
     }

    /**
     * Attaches commands and new listeners to the list at the current groupIndex and to the rename
     * form. Levels above 0 get back, mark, delete and rename, and every level gets exit. The
     * listeners read groupIndex and location when a command fires, not when they are installed, so
     * they act on whatever level is current at that moment.
     */
    private void setUpAll() {
        if(groupIndex!=0){
            fileGroup[groupIndex].addCommand(backCommand);
            fileGroup[groupIndex].addCommand(markCommand);
            if(fileGroup[groupIndex].size()>0){
                
            }
            fileGroup[groupIndex].addCommand(deleteCommand);
            fileGroup[groupIndex].addCommand(renameCommand);
        }
         
        fileGroup[groupIndex].addCommand(exit);
        
        saveAsForm.setCommandListener(new CommandListener() {

            public void commandAction(Command c, Displayable d) {
                // When location ends with "/", the reversed string has "/" at index 0, so this cut
                // keeps the whole string and location is left unchanged before the current list is
                // shown again.
                if (c == backCommand) {
                    StringBuffer temp = new StringBuffer(location);
                    temp = temp.reverse();
                    location = new String(temp);

                    location = location.substring(location.indexOf("/"), location.length());
                    temp = new StringBuffer(location);
                    temp = temp.reverse();
                    location = new String(temp);
                    ZionEsconder.displayForm(fileGroup[groupIndex]);
                } else if (c == saveCommand) {
                    try {
                        // The name is trimmed, and an empty result raises an alert without
                        // renaming anything.
                        String name = newFileName.getString().trim();
                        // The entry to rename is the one still selected in the current list,
                        // resolved against location.
                        FileConnection selectedFile = (FileConnection) Connector.open(location + fileGroup[groupIndex].getString(fileGroup[groupIndex].getSelectedIndex()));
                        if (!name.equals("")){
                           
                            FileConnection targetFile;
                            if (selectedFile.isDirectory()) {
                                targetFile = (FileConnection)
                                Connector.open(location + name);
                            } else {
                                targetFile = (FileConnection)
                                Connector.open(location + name);
                            }

                            // An existing target name blocks the rename. Otherwise rename keeps
                            // the entry in the same folder under the new name, and lowering
                            // groupIndex before fileOpen("", 0) rebuilds this folder's list at the
                            // same depth.
                            if (targetFile.exists()) {
                                setAlert("File already exists", errorImage);
                            } else {

                                selectedFile.rename(name);
                                groupIndex = groupIndex - 1;
                                fileOpen("", 0);
                            }
                            targetFile.close();
                        

                        } else {
                            setAlert("Specify valid filename", errorImage);
                        }
                        selectedFile.close();
                    } catch (Exception e) {
                        setAlert("Error occured..", errorImage);
                    }
                }
            }
        });
        fileGroup[groupIndex].setCommandListener(new CommandListener() {

            public void commandAction(Command c, Displayable d) { //this is where all list actions are done

                if (c == backCommand) { //back command is only set on levels > 0
                    StringBuffer temp = new StringBuffer(location);
                    temp = temp.reverse();
                    location = new String(temp);

                    System.out.println("index is" + location.indexOf("/"));
                    location = location.substring(location.indexOf("/") + 1, location.length());
                    temp = new StringBuffer(location);
                    temp = temp.reverse();
                    location = new String(temp);
                    System.out.println("Last String:" + location);

                    temp = new StringBuffer(location);
                    temp = temp.reverse();
                    location = new String(temp);

                    System.out.println("index is" + location.indexOf("/"));
                    location = location.substring(location.indexOf("/"), location.length());
                    temp = new StringBuffer(location);
                    temp = temp.reverse();
                    location = new String(temp);
                    System.out.println("Last String:" + location);
                    // The parent list is shown, and setUpAll restores the commands removed from it
                    // when this level was opened.
                    groupIndex = groupIndex - 1;
                    ZionEsconder.displayForm(fileGroup[groupIndex]);
                    setUpAll();
                } else if (c == exit) {
                    ZionEsconder.displayMain();
                } else if (c == deleteCommand) {
                    try {
                        // delete throws IOException for a non-empty folder, among other failures,
                        // and that case lands in the alert below.
                        FileConnection fileConnectionTemp = (FileConnection) Connector.open(location + fileGroup[groupIndex].getString(fileGroup[groupIndex].getSelectedIndex()));
                        fileConnectionTemp.delete();
                        fileConnectionTemp.close();
                        // Lowering groupIndex before fileOpen("", 0) makes the refresh rebuild the
                        // list at the same depth without the deleted entry.
                        groupIndex = groupIndex - 1;
                        fileOpen("", 0);
                    } catch (IOException e) {
                        setAlert("You can't delete a folder with contents..make sure that the folder is empty", errorImage);
                    }
                } else if (c == renameCommand) {
                    

                    try {
                        
                        String val = fileGroup[groupIndex].getString(fileGroup[groupIndex].getSelectedIndex());
                        // Folder entries end with "/"; the slash is cut so the form shows only the
                        // name, so "Music/" becomes "Music".
                        if (val.indexOf("/") > 0) { //if dealing with folder we take the name without slash
                            val = val.substring(0, val.indexOf("/"));
                            
                        }
                        newFileName.setString(val);
                        ZionEsconder.display.setCurrent(saveAsForm);
                    } catch (Exception e) {
                        setAlert("Can't do..try again..", errorImage);
                    }
                } else if(c ==markCommand){
                    try{
                        // Shows the multiple-choice list of this level's files, which the lock
                        // command acts on.
                        fileOpen("",1);
                    }catch(Exception e){
                        setAlert("Can't do..try again..", errorImage);
                    }
                }
                else {
                    
                    // Opening a folder name appends it to location and descends one level; a file
                    // name is refused inside fileOpen.
                    selected = fileGroup[groupIndex].getSelectedIndex();
                    fileOpen(fileGroup[groupIndex].getString(selected), 0); //start opening the selected things
                }
            }
        });
    }
}
