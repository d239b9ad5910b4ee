/*
 * Hides files by copying their bytes into device record stores and later rebuilds them, while
 * drawing a progress screen. Each lock or unlock entry method fills the shared fields (selection
 * list, folder, lock flag) and starts a thread on run(). When locking, run() has
 * ObtainBytesFromFile copy each file into numbered stores, saves path, chunk count and store
 * prefix through FileStore, then deletes the original. When unlocking, it reads those values back,
 * lets fetchFile write the chunks to a new file and removes the FileStore entry. The worker thread
 * and paint() share fileName, content, process and imageIndex, so each step updates them and then
 * calls repaint().
 */
package joji.zion.esconder.operations;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import joji.zion.esconder.gui.ZionEsconder;

public class LockUnlockFile extends Canvas implements Runnable {

    Display display;
    /**
     * Four frames are loaded in the constructor, but the animation steps only move imageIndex
     * through 0, 1 and 2, wrapping back to 0 when it reaches 3.
     */
    Image[] images = new Image[4];
    int imageIndex = 0;
    /**
     * Index of locked files: addEntry is called when a file is locked, and entries are looked up
     * and deleted by name when unlocking.
     */
    FileStore fileStore;
    /**
     * Prefix of the record store names that hold one file's chunks; chunk i lives in the store
     * named storeName + i.
     */
    String storeName = "";
    String fileName = "";
    /**
     * Chooses the branch of run(): true copies files into stores, false rebuilds them.
     */
    boolean lock = false;
    String path = "";
    String name = "";
    /**
     * Screen handed to the alerts shown when the work finishes or fails.
     */
    Displayable next;
    public static long percentage = 0;
    String content = "";
    int bytesRead = 0;
    String dots = "%";
    String process = "Initializing..";
    RecordStoreOperation recordStoreOperation;
    /**
     * Read buffer for ObtainBytesFromFile; it shrinks once less than one chunk of the file
     * remains.
     */
    byte[] bytes = null;
    byte[] subbytes = null;
    /**
     * Chunk store count for the current file: set while locking, read back from FileStore while
     * unlocking, and used as the bound of fetchFile's loop.
     */
    int numberofrecords = 0;
    int value = 0;
    /**
     * Rows to process; run() handles only the selected rows, treating each row's text as a file
     * name when locking or as a FileStore name when unlocking.
     */
    List choiceList;
    /**
     * Folder prefix, ending in a slash, that run() joins to each selected file name when locking.
     */
    String location = "";

    public LockUnlockFile(Display display, Displayable next) {

        try {
            this.display = display;
            this.next = next;
            this.fileStore = new FileStore();
            //first of all load the image

            this.images[0] = Image.createImage("/images/1.png");
            this.images[1] = Image.createImage("/images/2.png");
            this.images[2] = Image.createImage("/images/3.png");
            this.images[3] = Image.createImage("/images/4.png");
            this.imageIndex = 0;

            display.setCurrent(this);

            setFullScreenMode(true);

        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns a float in the range 0 to under 100 as a string, used as a store prefix; a prefix
     * "42.15" with chunk 0, for example, gives the store name "42.150".
     */
    public String random() {
        Random number = new Random();

        float f = number.nextFloat();

        number.setSeed(System.currentTimeMillis());

        return (f * 100) % 100 + "";
    }

    /**
     * Locks one file by wrapping its name in a preselected one-row list, so run() uses the same
     * loop as multi-file locking; "dir/a.txt" gives location "dir/" and fileName "a.txt".
     */
    public void lockFile(String path) throws Exception {
        try {
            this.fileName = path.substring(path.lastIndexOf('/') + 1);
            this.storeName = random();
            this.path = path;
            this.location = path.substring(0, path.lastIndexOf('/') + 1);
            this.choiceList = new List("", List.MULTIPLE, new String[] {this.fileName}, null);
            this.choiceList.setSelectedIndex(0, true);
            this.lock = true;
            this.content = "Locking file";

            // The work runs on its own thread so the canvas can repaint progress while it goes on.
            Thread t = new Thread(this);
            t.start();

        } catch (Exception ex) {
            ZionEsconder.setAlert("Failed to lock", null, AlertType.ERROR, null);
        }
    }

    /**
     * Draws the current frame centred, 10 pixels above the middle, then the content line, the file
     * name and the progress text below it, each 15 pixels lower than the one before and 5 pixels
     * in from the frame's left edge.
     */
    protected void paint(Graphics g) {
        int width = getWidth();
        int height = getHeight();

        g.setColor(255, 255, 255);
        g.fillRect(0, 0, width, height);
        g.drawImage(this.images[this.imageIndex], width / 2 - this.images[this.imageIndex].getWidth() / 2, height / 2 - this.images[this.imageIndex].getHeight() / 2 - 10, 0);

        g.setColor(0, 0, 0);

        Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

        g.setFont(font);

        g.drawString(this.fileName, width / 2 - this.images[this.imageIndex].getWidth() / 2 + 5, height / 2 + this.images[this.imageIndex].getHeight() / 2 + 10, 0);
        g.drawString(this.content, width / 2 - this.images[this.imageIndex].getWidth() / 2 + 5, height / 2 + this.images[this.imageIndex].getHeight() / 2 - 5, 0);
        g.drawString(this.process, width / 2 - this.images[this.imageIndex].getWidth() / 2 + 5, height / 2 + this.images[this.imageIndex].getHeight() / 2 + 25, 0);
    }

    /**
     * Worker body; the entry methods set lock and choiceList, plus location for locking, before
     * starting it.
     */
    public void run() {
        if (this.lock) {
            int count = 0;
            int size = choiceList.size();
            for (int tmp = 0; tmp < size; tmp++) {
                if (choiceList.isSelected(tmp)) {
                    try {
                        // Rebuilds the full path from the folder and the row text, and draws a new
                        // store prefix for each file.
                        this.path = this.location + choiceList.getString(tmp).trim();
                        this.fileName = this.path.substring(this.path.lastIndexOf('/') + 1);
                        this.storeName = this.random();
                        try {
                            this.imageIndex++;
                            if (this.imageIndex == 3) {
                                this.imageIndex = 0;
                            }
                            this.repaint();
                            // Order matters: the chunks are written and the entry saved before the
                            // original is deleted, so a read failure throws before removeFile and
                            // the file stays in place.
                            ObtainBytesFromFile(this.path);
                            this.fileStore.addEntry(this.path, this.numberofrecords, this.storeName);
                            this.removeFile(this.path);
                            count++;
                        } catch (Exception ex) {
                            ZionEsconder.setAlert("Failed to lock", null, AlertType.ERROR, next);
                            ex.printStackTrace();
                        }

                    } catch (Exception ex) {
                        ZionEsconder.setAlert(ex.getMessage(), null, AlertType.INFO, choiceList);
                    }
                }
            }
            // count includes only the files that got through all three steps.
            ZionEsconder.setAlert(count + " File(s) locked successfully", null, AlertType.ERROR, next);
        } else if (!this.lock) {
            int count = 0;
            int size = choiceList.size();
            for (int row = 0; row < size; row++) {
                if (choiceList.isSelected(row)) {
                    //obtain the file store and file name from store name
                    this.name = choiceList.getString(row).trim();
                    // Reads the original path, chunk count and store prefix saved under this name;
                    // fetchFile depends on these fields being set.
                    this.path = fileStore.getPathFromName(this.name).trim();
                    this.numberofrecords = Integer.parseInt(fileStore.getCountFromName(this.name).trim());
                    this.fileName = this.path.substring(this.path.lastIndexOf('/') + 1);
                    this.storeName = fileStore.getStoreFromName(this.name).trim();
                    this.imageIndex++;
                    if (this.imageIndex == 3) {
                        this.imageIndex = 0;
                    }
                    this.repaint();
                    try {

                        this.imageIndex++;
                        if (this.imageIndex == 3) {
                            this.imageIndex = 0;
                        }
                        this.repaint();
                        fetchFile();
                        this.imageIndex++;
                        if (this.imageIndex == 3) {
                            this.imageIndex = 0;
                        }
                        this.repaint();
                        // The index entry is removed only after fetchFile returns, so a failed
                        // rebuild leaves the FileStore entry in place.
                        fileStore.deleteRecord(this.name);
                        count++;

                    } catch (Exception ex) {
                        ZionEsconder.setAlert(ex.getMessage(), null, AlertType.ERROR, next);
                    }
                }

            }
            ZionEsconder.setAlert(count + " File(s) unlocked successfully", null, AlertType.INFO, next);
        }
    }

    /**
     * Rebuilds the file from numberofrecords chunk stores, read in index order, at the saved path
     * or, if that name is taken, at the first free name with a counter before the extension. path,
     * fileName, storeName and numberofrecords must all be set first.
     */
    public void fetchFile() throws IOException {
        try {
            FileConnection fileConnectionnew = null;
            OutputStream dataOut = null;
            try {
                fileConnectionnew = (FileConnection) Connector.open(path);
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            String newLocation = path.substring(0, path.lastIndexOf('/') + 1);
            // The extension starts at the first dot, so "a.tar.gz" splits into "a" and ".tar.gz",
            // and the candidate names run "a0.tar.gz", "a1.tar.gz" and so on.
            String ext = fileName.indexOf(".") < 0 ? "" : fileName.substring(fileName.indexOf("."));
            String newFilename = fileName.substring(0, fileName.length() - ext.length());
            int cnt = 0;
            // find a file name that is not taken yet
            while (fileConnectionnew.exists()) {
                fileConnectionnew = (FileConnection) Connector.open(newLocation + newFilename + cnt + ext);
                cnt++;
            }

            fileConnectionnew.create();
            try {
                dataOut = fileConnectionnew.openOutputStream();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            int index = 0;
            int dot = 0;
            while (index < this.numberofrecords) {
                try {
                    // Each chunk store is read, closed and then deleted; it is closed first
                    // because the record store API will not delete a store that is still open.
                    recordStoreOperation = new RecordStoreOperation(this.storeName + index);
                    byte[] data = recordStoreOperation.getFile();
                    dataOut.write(data, 0, data.length);
                    recordStoreOperation.setFile(new byte[0]);
                    recordStoreOperation.closeFile();
                    recordStoreOperation.deleteFile(this.storeName + index);
                    index++;
                    this.dots = "";

                    // dot cycles from 0 to 3, giving one to four dots after "Processing".
                    if (dot > 3) {
                        dot = 0;
                    }
                    for (int k = 0; k <= dot; k++) {
                        this.dots = this.dots + ".";
                    }
                    dot++;
                    this.process = "Processing" + this.dots;
                    this.imageIndex++;
                    if (this.imageIndex == 3) {
                        this.imageIndex = 0;
                    }
                    this.repaint();

                } catch (IOException ex) {
                    ex.printStackTrace();
                    throw ex;
                }
            }
            dataOut.flush();
            dataOut.close();
            fileConnectionnew.close();
        } catch (IOException ex) {
            ex.printStackTrace();
            throw ex;
        }
    }

    /**
     * Unlocks one entry by name: it loads the entry's saved fields and wraps the name in a
     * preselected one-row list, so run() takes the same path as a multi-entry unlock.
     */
    public void unlockFile(String name) {
        try {
            this.path = fileStore.getPathFromName(name).trim();
            this.numberofrecords = Integer.parseInt(fileStore.getCountFromName(name).trim());
            this.name = name;
            this.fileName = this.path.substring(this.path.lastIndexOf('/') + 1);
            this.storeName = fileStore.getStoreFromName(name).trim();
            this.choiceList = new List("", List.MULTIPLE, new String[] {name}, null);
            this.choiceList.setSelectedIndex(0, true);
            this.lock = false;
            this.content = "Unlocking file";
            Thread t = new Thread(this);
            t.start();

        } catch (Exception ex) {
            ZionEsconder.setAlert("Failed to unlock" + fileStore.getCountFromName(name).trim(), null, AlertType.ERROR, null);
        }
    }

    /**
     * Writes data to a new file at path; if the file already exists nothing is written, and I/O
     * errors are only printed.
     */
    public void createFile(String path, byte[] data) {
        try {
            FileConnection fileConnectionnew = (FileConnection) Connector.open(path);
            if (!fileConnectionnew.exists()) {
                fileConnectionnew.create();
                OutputStream dataOut = fileConnectionnew.openOutputStream();
                dataOut.write(data);
                dataOut.flush();
                dataOut.close();
                fileConnectionnew.close();
            }

        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reads the whole file as text in 1024-byte blocks using the platform default encoding,
     * advancing the dots and the frame after each block; on an I/O error it shows an alert and
     * returns an empty string.
     */
    public String obtainStringFromFile(String filePath) {
        String fileData = "";
        try {
            FileConnection fileConnection = null;
            InputStream in = null;

            fileConnection = (FileConnection) Connector.open(filePath);
            in = fileConnection.openInputStream();

            int chars;
            byte[] b = new byte[1024];
            StringBuffer sb = new StringBuffer();

            this.imageIndex = 0;
            while ((chars = in.read(b, 0, b.length)) != -1) {
                sb.append(new String(b, 0, chars));
                // dots grows by one dot per block and goes back to a single dot once it is longer
                // than four.
                if (this.dots.length() > 4) {
                    this.dots = ".";
                } else {
                    this.dots = this.dots.concat(".");
                }
                this.imageIndex++;
                if (this.imageIndex == 3) {
                    this.imageIndex = 0;
                }
                this.repaint();
            }
            return new String(sb);

        } catch (IOException ex) {
            ZionEsconder.setAlert("Error in processing", null, AlertType.ERROR, null);
            return fileData;
        }
    }

    /**
     * Copies the file at filePath into consecutive record stores of at most 200 KiB each, named
     * storeName + 0, storeName + 1 and so on, and counts them in numberofrecords for the FileStore
     * entry. A failure while reading shows an alert and is rethrown as IOException, which makes
     * run() skip deleting the file.
     */
    public void ObtainBytesFromFile(String filePath) throws IOException {
        this.numberofrecords = 0;
        try {
            try {
                long lengthint = 0;
                FileConnection fileConnection = null;
                InputStream in = null;

                fileConnection = (FileConnection) Connector.open(filePath);
                in = fileConnection.openInputStream();
                double length = fileConnection.fileSize();

                if (length > Integer.MAX_VALUE) {
                    ZionEsconder.setAlert("File is too large", null, AlertType.ERROR, null);
                }
                lengthint = fileConnection.fileSize();

                // Chunks are 200 KiB; total is the number of full chunks, and zero means the whole
                // file fits in one buffer sized to its length.
                this.bytes = new byte[200 * 1024];
                int total = (int) (lengthint / (200 * 1024));
                int offset = 0;
                this.dots = "";
                offset = 0;
                int index = 0;

                if (total == 0) {

                    this.bytes = new byte[(int) lengthint];
                    while ((this.bytesRead = in.read(bytes)) > 0) {
                        this.recordStoreOperation = new RecordStoreOperation(this.storeName + index);
                        // Only bytesRead bytes are stored, so a short read still produces a chunk
                        // of the exact size.
                        this.subbytes = new byte[this.bytesRead];
                        System.arraycopy(this.bytes, 0, this.subbytes, 0, this.bytesRead);
                        this.recordStoreOperation.setFile(this.subbytes);
                        this.numberofrecords++;
                        this.recordStoreOperation.closeFile();
                        index++;
                        this.dots = "";
                        offset += bytesRead;
                        // Once less than a chunk remains, the buffer shrinks to what is left; when
                        // nothing is left, the zero-length read returns 0 and ends the loop. A 500
                        // KiB file whose reads fill their buffers is read as 200, 200 and 100 KiB,
                        // leaving numberofrecords at 3.
                        if (length - offset < (200 * 1024)) {
                            this.bytes = new byte[(int) (length - offset)];
                        }
                        // length is a double, so this is real division: 200 KiB read out of 500
                        // KiB gives 40.0 and the text "40.0% completed".
                        double percent = Math.floor(offset / length * 100);
                        this.process = percent + "% completed";
                        this.imageIndex++;
                        if (this.imageIndex == 3) {
                            this.imageIndex = 0;
                        }
                        this.repaint();
                    }
                } else {
                    // Same loop and the same buffer shrinking as the branch above; only the
                    // starting buffer size differs.
                    while ((this.bytesRead = in.read(bytes)) > 0) {
                        this.recordStoreOperation = new RecordStoreOperation(this.storeName + index);
                        this.subbytes = new byte[this.bytesRead];
                        System.arraycopy(this.bytes, 0, this.subbytes, 0, this.bytesRead);
                        this.recordStoreOperation.setFile(this.subbytes);
                        this.numberofrecords++;
                        this.recordStoreOperation.closeFile();
                        index++;
                        this.dots = "";
                        offset += bytesRead;
                        if (length - offset < (200 * 1024)) {
                            this.bytes = new byte[(int) (length - offset)];
                        }
                        double percent = Math.floor(offset / length * 100);
                        this.process = percent + "% completed";
                        this.imageIndex++;
                        if (this.imageIndex == 3) {
                            this.imageIndex = 0;
                        }
                        this.repaint();
                    }

                }
                in.close();
            } catch (Exception ex) {
                ZionEsconder.setAlert("Could not read completely", null, AlertType.ERROR, this.next);
                throw new IOException("Could not read completely");
            }
            this.process = "Finalizing..";

        } catch (RuntimeException ex) {
            ZionEsconder.setAlert("Error in processing", null, AlertType.ERROR, this.next);
        }

    }

    /**
     * Deletes the file at path; an I/O failure shows an alert instead of being passed to the
     * caller.
     */
    public void removeFile(String path) {
        try {
            FileConnection fileConnectionnew = (FileConnection) Connector.open(path);
            fileConnectionnew.delete();
            fileConnectionnew.close();
        } catch (IOException ex) {
            ZionEsconder.setAlert("Error in delete", null, AlertType.ERROR, null);
        }
    }

    /**
     * Locks every selected row of choiceList, each row being the name of a file inside location.
     */
    void lockFile(String location, List choiceList) {
        try {
            this.choiceList = choiceList;
            this.location = location;
            this.lock = true;
            this.content = "Locking file";

            Thread t = new Thread(this);
            t.start();

        } catch (Exception ex) {
            ZionEsconder.setAlert("Failed to lock", null, AlertType.ERROR, null);
        }
    }

    /**
     * Unlocks every selected row of choiceList, each row being a name known to FileStore.
     */
    public void unlockFile(List choiceList) {
        try {
            this.choiceList = choiceList;
            this.lock = false;
            this.content = "Unlocking file";

            Thread t = new Thread(this);
            t.start();

        } catch (Exception ex) {
            ZionEsconder.setAlert("Failed to unlock", null, AlertType.ERROR, null);
        }
    }
}
