/*
 * Encodes one field as a record of one id byte, one length byte and then the data bytes. A Field
 * holds either a long or a string, set by its constructor. toBytes chooses the data encoding from
 * the caller's FieldType: minimal big-endian bytes for UINT and DATETIME, UTF-8 text for STRING,
 * and decoded Base64 for BLOB.
 */
package modules.ticketManagerModule.TicketData;

import android.util.Base64;

import support.VmtLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;

public class Field {

    private String stringValue;
    private long numericValue;
    private int fieldId;

    public enum FieldType {UINT, STRING, DATETIME,
        BLOB}


    public int getFieldId() {
        return fieldId;
    }

    public Field(int fieldId, String value) {
        this.fieldId = fieldId;
        this.stringValue = value;
    }

    public Field(int fieldId, long value) {
        this.fieldId = fieldId;
        this.numericValue = value;
    }

    /**
     * Example: id 3 holding 300, encoded as UINT, gives the bytes 03 02 01 2C. A STRING request on
     * a numeric field sends the decimal text, so the same 300 gives 03 03 followed by the UTF-8
     * bytes of "300".
     */
    public byte[] toBytes(FieldType fieldType) {

        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        // getUintBytes() consumes numericValue, so keep the original for logging
        Long originalValue = numericValue;
        String valueStr = null;

        byte[] bytes = null;
        bos.write((byte) this.fieldId);

        switch (fieldType) {
            case UINT:
            case DATETIME:
                bytes = getUintBytes();
                valueStr = originalValue + "";
                break;
            case STRING:
                bytes = getStringBytes();
                valueStr = stringValue != null ? stringValue : originalValue + "";
                break;
            case BLOB:  //(Base64)
                bytes = getBlobBytes();
                valueStr = stringValue;
                break;
            default:
                break;
        }

        int size = bytes.length;
        try {
            // The cast keeps only the low 8 bits of the data length, so the length byte is that
            // length modulo 256.
            bos.write((byte) size);
            bos.write(bytes);
        } catch (IOException e) {
            e.printStackTrace();
        }
        byte[] array = bos.toByteArray();
        // This loop only logs the id, size and value, each at its own position in the output; it
        // does not change the array.
        for (int i = 0; i < array.length; i++) {
            if (i == 0)
                VmtLog.debug("id '" + fieldId + "': ");
            if (i == 1)
                VmtLog.debug("  size '" + size + "': ");
            if (i == 2)
                VmtLog.debug(" data: '" + valueStr + "': ");
        }
        return bos.toByteArray();
    }

    /**
     * A BLOB sends the raw bytes that the Base64 text decodes to, not the text itself.
     */
    private byte[] getBlobBytes(){
        return Base64.decode(stringValue, Base64.NO_WRAP);
    }

    /**
     * A field built from a number is sent as its decimal text, and that text is also stored in
     * stringValue.
     */
    private byte[] getStringBytes() {
        if (stringValue == null) {
            stringValue = Long.toString(numericValue);
        }
        return stringValue.getBytes(Charset.forName("UTF-8"));
    }

    /**
     * Fills an 8-byte buffer from the end, one low byte at a time, then copies only the used tail.
     * Example: 300 (0x12C) stores 0x2C, then 0x01, so i is 2 and the result is {0x01, 0x2C}. A
     * value of zero or below skips the loop and gives an empty array.
     */
    private byte[] getUintBytes() {
        int i = 0;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] bytes = new byte[8];
        // big-endian, without leading zero bytes
        while (numericValue > 0) {
            // The int cast keeps the low 32 bits, and the byte cast below keeps only the lowest 8.
            int rem = (int) numericValue;
            bytes[7 - i] = (byte) rem;
            numericValue = (numericValue >> 8L);
            i++;
        }
        for (int j = 8 - i; j < 8; j++) {
            bos.write(bytes[j]);
        }
        return bos.toByteArray();
    }
}
