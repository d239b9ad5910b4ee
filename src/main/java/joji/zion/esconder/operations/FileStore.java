package joji.zion.esconder.operations;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

import joji.zion.esconder.gui.ZionEsconder;

/**
 * This class keeps records of files (name, path, record count and store name)
 * in a record store, looks them up by name and generates lists of them.
 */
public class FileStore {

    /**
     * Stays null if the store can't be opened; every later use then fails or, in genRecords,
     * returns null.
     */
    private RecordStore fileList = null; // a record store to retreive records from
    private int sortOrder = 1;
    private List fileNameList = null;
    Hashtable idHashtable;
    Hashtable pathHashTable;
    Hashtable countHashTable;
    Hashtable storeHashTable;
    Image lockedFileImage = null;
    RecordStoreOperation recordStoreOperation = null;

    public FileStore() {
        try {
            fileList = RecordStore.openRecordStore("ZionEsconderFileList", true);
            lockedFileImage = Image.createImage("/images/lfile.png");
        } catch (java.io.IOException ex) {
            ex.printStackTrace();
        } catch (RecordStoreException e) {
            fileList = null;
        }
    }

    /**
     * This method adds a record for the file at the given path, choosing a
     * new name if the file name is already stored
     *
     * @param path the path of the file
     * @param recordCount the record count to store
     * @param storeName the store name to store
     */
    public void addEntry(String path, int recordCount, String storeName) {

        // Everything after the last "/" of the path.
        String name = path.substring(path.lastIndexOf('/') + 1);
        int count = 0;
        // The split is at the first dot, so "a.b.txt" gives base "a" and ext ".b.txt"; a name
        // without a dot has an empty ext.
        String ext = name.indexOf(".") < 0 ? "" : name.substring(name.indexOf("."));
        String newFilename = name.substring(0, name.length() - ext.length());

        // Duplicates get a counter before the extension: "x.txt" becomes "x0.txt", then "x1.txt".
        // Each check rereads the whole store.
        while (isRecordExists(name)) {
            name = newFilename + count + ext;
            count++;
        }

        // create a record from the data
        byte[] record = SimpleRecord.createRecord(name, path, recordCount, storeName);
        try {
            // add the record into fileList
            fileList.addRecord(record, 0, record.length);
        } catch (RecordStoreException rse) {
            ZionEsconder.setAlert("error-" + path, null, AlertType.ERROR,null);
        }
    }

    public byte[] getStringFromFile(String filePath) {
        byte[] buf = null;
        FileConnection fileConnection = null;
        InputStream reader = null;
        try {

            fileConnection = (FileConnection) Connector.open(filePath);
            reader = fileConnection.openInputStream();
            // The file's contents, or null if opening fails.
            buf = new byte[(int) fileConnection.fileSize()];
            int numRead = 0;
            int offset = 0;
            while (offset < buf.length && (numRead = reader.read(buf, offset, buf.length - offset)) != -1) {
                offset += numRead;
            }
            reader.close();
        } catch (java.io.IOException e) {
            ZionEsconder.setAlert("in read file", null, AlertType.ERROR, null);
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
                if (fileConnection != null) {
                    fileConnection.close();
                }
            } catch (IOException e) {
            }
        }
        
        return buf;
    }

    /**
     * This method retrieves the record id of a stored file name
     *
     * @param name the file name
     * @return int the record id of the file
     */
    public int getRecordId(String name) {
        // Depends on idHashtable having been filled by genRecords; an unknown name leads to a
        // NullPointerException.
        return Integer.parseInt(idHashtable.get(name.trim()).toString());
    }

    /**
     * This method deletes the record of the given file name
     *
     * @param name the file name
     */
    public void deleteRecord(String name) {
        try {
            fileList.deleteRecord(Integer.parseInt(idHashtable.get(name.trim()).toString()));
        } catch (RecordStoreNotOpenException ex) {
            ex.printStackTrace();
        } catch (InvalidRecordIDException ex) {
            ex.printStackTrace();
        } catch (RecordStoreException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * This method returns the stored path of the given file name
     *
     * @param name the file name
     * @return String the stored path
     */
    public String getPathFromName(String name) {
        String filePath = null;
        if (pathHashTable == null) {

            // Lazy load: the tables are only built when first needed and are not refreshed after
            // later adds or deletes here.
            genRecords(null, null, null, true, 0);
        }

        if (pathHashTable != null) {
            // String.valueOf of a missing key gives the text "null", not a null reference.
            filePath = String.valueOf(pathHashTable.get(name.trim()));
        }
        return filePath;
    }

    /**
     * This method returns the stored store name of the given file name
     *
     * @param name the file name
     * @return String the stored store name
     */
    public String getStoreFromName(String name) {
        String storeName = null;
        if (storeHashTable == null) {

            genRecords(null, null, null, true, 0);
        }

        if (storeHashTable != null) {
            storeName = String.valueOf(storeHashTable.get(name.trim()));
        }
        return storeName;
    }

    /**
     * This method returns the stored record count of the given file name
     *
     * @param name the file name
     * @return String the stored record count
     */
    public String getCountFromName(String name) {
        String count = null;
        if (countHashTable == null) {

            genRecords(null, null, null, true, 0);
        }
        
        if (countHashTable != null) {
            count = String.valueOf(countHashTable.get(name.trim()));
        }
        return count;
    }

    /**
     * This method checks whether a file name already exists in the record
     * store
     *
     * @param name the file name to be searched
     * @return boolean true if the file name already exists in the record
     * store,otherwise false
     */
    public boolean isRecordExists(String name) {
        // Always reloads from the store so that names just added are seen.
        genRecords(null, null, null, true, 1);
        if (idHashtable != null) {
            return idHashtable.containsKey(name.trim());
        }
        return false;
    }

    /**
     * This method reloads the lookup tables from the record store and returns
     * a sorted list of the stored file names
     *
     * @param title String the title of the list
     * @param first String not used
     * @param last String not used
     * @param local boolean not used
     * @param option int 1 for a multiple choice list, otherwise an implicit
     * list
     * @return List the list of file names, or null if there are no records or
     * they can't be read
     */
    public List genRecords(String title, String first, String last, boolean local, int option) {
        String fileName = "";
        String filePath = "";
        String fileCount = "";
        String storeName = "0";

        String[] records = null;
        int i = 0;

        // Cleared first, so on any failure below the tables stay null and lookups report missing
        // names.
        idHashtable = null;
        pathHashTable = null;
        countHashTable = null;
        storeHashTable = null;

        RecordEnumeration enumeration = null;

        try {
            enumeration = fileList.enumerateRecords(null, null, false);

        } catch (Exception e) {
            return null; // return null if no records can be enumerated

        }
        fileNameList = null;

        // With no records the tables stay null and the returned list is null.
        if (enumeration.hasNextElement()) { // check if any record exists

            records = new String[enumeration.numRecords()];
            idHashtable = new Hashtable();
            pathHashTable = new Hashtable();
            countHashTable = new Hashtable();
            storeHashTable = new Hashtable();
            try {
                while (enumeration.hasNextElement()) {
                    int id = enumeration.nextRecordId();

                    byte[] record = fileList.getRecord(id);
                    fileName = SimpleRecord.getFileName(record);
                    filePath = SimpleRecord.getFilePath(record);
                    fileCount = SimpleRecord.getFileCount(record);
                    storeName = SimpleRecord.getStoreName(record);

                    records[i] = fileName.trim();
                    i++;
                    // Keys are trimmed names; a duplicate name overwrites the earlier id, path,
                    // count and store name.
                    idHashtable.put(fileName.trim(), String.valueOf(id));
                    pathHashTable.put(fileName.trim(), filePath.trim());
                    countHashTable.put(fileName.trim(), fileCount.trim());
                    storeHashTable.put(fileName.trim(), storeName.trim());

                }
                if (records != null) {
                    if (option == 1) {
                        fileNameList = new List(title, List.MULTIPLE);
                    } else {
                        fileNameList = new List(title, List.IMPLICIT);

                    }
                    // sort the array
                    String[] newRecords = ComparatorString.sortArray(records);

                    for (int temp = 0; temp < newRecords.length; temp++) {
                        fileNameList.append(newRecords[temp], lockedFileImage);

                    }
                }
            } catch (Exception e) {

                ZionEsconder.setAlert("in read file", null, AlertType.ERROR, null);
                enumeration.destroy();
                return null;
            }
        }
        enumeration.destroy();
        return fileNameList;
    }
}
