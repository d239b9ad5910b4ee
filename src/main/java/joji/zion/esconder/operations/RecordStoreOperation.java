/*
 * Wraps one named record store, opened or created in the constructor, that holds one chunk of a
 * file. Callers write with setFile, read with getFile, and call closeFile before deleteFile,
 * because the record store API refuses to delete a store that is still open.
 */
package joji.zion.esconder.operations;

import java.io.IOException;

import javax.microedition.rms.RecordStore;

public class RecordStoreOperation {

    private RecordStore fileStore;

    public RecordStoreOperation(String store) {
        try {
            this.fileStore = RecordStore.openRecordStore(store, true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public RecordStore getFileStore() {
        return fileStore;
    }

    public void closeFile() {
        try {
            this.fileStore.closeRecordStore();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Appends the bytes as a new record; any store error is rethrown as IOException, so the
     * caller's copy stops.
     */
    public void setFile(byte[] byteInputData) throws IOException {
        try {
            fileStore.addRecord(byteInputData, 0, byteInputData.length);
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new IOException(ex.toString());
        }
    }

    public void deleteFile(String name) {
        try {
            RecordStore.deleteRecordStore(name);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns the bytes of the last record, resizing the buffer to each record's exact size; a
     * zero-length record makes it return null, and a store with no records gives an empty array.
     */
    public byte[] getFile() {
        byte[] byteInputData = new byte[0];
        int length = 0;
        try {
            for (int x = 1; x <= fileStore.getNumRecords(); x++) {
                if (fileStore.getRecordSize(x) != byteInputData.length) {
                    byteInputData = new byte[fileStore.getRecordSize(x)];
                }
                length = fileStore.getRecord(x, byteInputData, 0);
                if (length == 0) {
                    return null;
                }
            }
            return byteInputData;
        } catch (Exception ex) {
            ex.printStackTrace();
            return byteInputData;
        }

    }

    /**
     * Works like getFile but starts from a 1-byte buffer and never returns null, so a store with
     * no records gives a 1-byte array.
     */
    public byte[] getRecord(RecordStore recordStore) {
        byte[] byteInputData = new byte[1];
        int length = 0;
        try {
            for (int x = 1; x <= recordStore.getNumRecords(); x++) {
                if (recordStore.getRecordSize(x) != byteInputData.length) {
                    byteInputData = new byte[recordStore.getRecordSize(x)];
                }
                length = recordStore.getRecord(x, byteInputData, 0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return byteInputData;
    }
}
