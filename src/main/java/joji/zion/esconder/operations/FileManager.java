/*
 * Reads a whole file, named by a Connector URL, into a String by decoding 1024-byte chunks with
 * the platform default encoding and concatenating them. On IOException it shows an error alert and
 * returns whatever had been read, or an empty string if nothing had. The finally block closes the
 * stream and connection.
 */
package joji.zion.esconder.operations;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.AlertType;

import joji.zion.esconder.gui.ZionEsconder;

public class FileManager {
 
   
       
    /**
     * Reads the whole file into a string
     */
    public static String readFileAsString(String filePath) {
        String fileData = "";
        FileConnection fileConnection = null;
        InputStream reader = null;
        try {
            fileConnection = (FileConnection) Connector.open(filePath);
            reader = fileConnection.openInputStream();
            byte[] buf = new byte[1024];
            int numRead = 0;
            while ((numRead = reader.read(buf)) != -1) {
                // Only the numRead bytes filled on this pass are decoded, so a short final chunk
                // adds no stale bytes.
                String readData = new String(buf, 0, numRead);
                fileData += readData;
                buf = new byte[1024];
            }
            reader.close();
        } catch (IOException ex) {
            // With no next screen, dismissing the alert returns to whichever screen was current.
            ZionEsconder.setAlert("in read file", null, AlertType.ERROR, null);
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
                if (fileConnection != null) {
                    fileConnection.close();
                }
            } catch (IOException ex) {
            }
        }
        return fileData;
    }

}
