/*
 * Keeps the login password in a record store that is created the first time it is opened.
 * setPassword adds a new record each time rather than replacing the old one, and getPassword
 * returns the text of the last record, or null when the store has no records.
 */
package joji.zion.esconder.operations;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotOpenException;

public class LoginStore {

    private RecordStore passwordStore;

    public LoginStore() {
        try {
            this.passwordStore = RecordStore.openRecordStore("passStoreESCONDERMINI", true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void setPassword(String password) {
        try {
            passwordStore.addRecord(password.getBytes(), 0, password.getBytes().length);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public String getPassword() {
        String data = null;
        try {
            if (this.passwordStore.getNumRecords() > 0) {
                data = getRecord(this.passwordStore);
            }
        } catch (RecordStoreNotOpenException ex) {
            ex.printStackTrace();
        }
        return data;
    }

    /**
     * Walks record IDs from 1 to the record count, growing the buffer only when a record is larger
     * and keeping the length of the last read; records "abc" then "xy" leave a 3-byte buffer whose
     * first 2 bytes give "xy".
     */
    public String getRecord(RecordStore recordStore) {
        byte[] byteInputData = new byte[1];

        int length = 0;
        try {
            for (int x = 1; x <= recordStore.getNumRecords(); x++) {
                if (recordStore.getRecordSize(x) > byteInputData.length) {
                    byteInputData = new byte[recordStore.getRecordSize(x)];
                }
                length = recordStore.getRecord(x, byteInputData, 0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return new String(byteInputData, 0, length);
    }
}
