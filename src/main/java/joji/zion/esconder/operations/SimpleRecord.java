package joji.zion.esconder.operations;

/**
 * Fixed-width text record, 300 bytes in all and padded with spaces. The name sits at 0 (100
 * chars), the path at 100 (150), the count at 250 (20) and the store name at 270 (30).
 */
public final class SimpleRecord {

    // The various index values and field lengths for the record.
    private static final int FILE_NAME_INDEX = 0;
    private static final int FIELD_LEN = 100;
    private static final int FIELD_LEN_PATH = 150;
    private static final int FILE_PATH_INDEX = FILE_NAME_INDEX + FIELD_LEN;
    private static final int FILE_COUNT_INDEX = FILE_PATH_INDEX + FIELD_LEN_PATH;
    private static final int FILE_COUNT_LEN = 20;
    private static final int STORE_NAME_INDEX = FILE_COUNT_INDEX + FILE_COUNT_LEN;
    private static final int STORE_NAME_LEN = 30;
    private static final int MAX_REC_LEN = STORE_NAME_INDEX + STORE_NAME_LEN;

    // Record buffer to hold the binary record contents.
    private static StringBuffer recBuf = new StringBuffer(MAX_REC_LEN);

    // Prevent instance creation.
    private SimpleRecord() {
    }

    // Clear the record buffer by filling it with spaces.
    private static void clearBuf() {
        // The spaces go in at the front, and setLength then cuts off the old contents.
        for (int i = 0; i < MAX_REC_LEN; i++) {
            recBuf.insert(i, ' ');
        }
        recBuf.setLength(MAX_REC_LEN);
    }

    // Create a binary record from the individual elements of
    // the record.
    public static byte[] createRecord(String name,
            String path,
            int recordCount,
            String storeName) {

        // The buffer is shared by all calls, so createRecord calls must not overlap.
        clearBuf();
        // Fields are inserted left to right into spaces, so each value must fit its width; a
        // longer one shifts every later field off its offset.
        recBuf.insert(FILE_NAME_INDEX, name);
        recBuf.insert(FILE_PATH_INDEX, path);

        recBuf.insert(FILE_COUNT_INDEX, String.valueOf(recordCount));
        recBuf.insert(STORE_NAME_INDEX, storeName);
        recBuf.setLength(MAX_REC_LEN);

        // Offsets count characters, so they match byte offsets only when each character encodes to
        // one byte.
        return recBuf.toString().getBytes();
    }

    // Return the name portion of a binary record.
    public static String getFileName(byte[] recBuf) {
        // The array must hold all 300 bytes; trim drops the padding.
        return new String(recBuf, FILE_NAME_INDEX, FIELD_LEN).trim();
    }

    // Return the path portion of a binary record.
    public static String getFilePath(byte[] recBuf) {
        return new String(recBuf, FILE_PATH_INDEX, FIELD_LEN_PATH).trim();
    }

    public static String getFileCount(byte[] recBuf) {
        return new String(recBuf, FILE_COUNT_INDEX, FILE_COUNT_LEN).trim();
    }

    // Return the store name portion of a binary record.
    public static String getStoreName(byte[] recBuf) {
        return new String(recBuf, STORE_NAME_INDEX, STORE_NAME_LEN).trim();
    }
}
