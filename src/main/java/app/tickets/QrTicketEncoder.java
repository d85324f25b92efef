/*
 * Builds the Base64 payload of a signed QR ticket. The body is either the server-supplied Base64
 * data, decoded and copied as is, or the ticket's own fields serialized by encodeFields. Fields
 * for server time, validity, activation times and key id are then appended. The whole buffer is
 * signed, the signature is appended as a final field, and the result is Base64-encoded. The key id
 * comes from PrivateKeyReader, so a stored private key row is required.
 */
package app.tickets;

import android.content.Context;
import android.util.Base64;

import support.VmtLog;
import app.servertime.ServerTimeUtils;
import exceptions.NoPrivateKeyException;
import exceptions.SDKNotInitializedException;
import app.support.SdkConfig;
import app.support.TicketDatabase;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

import modules.ticketManagerModule.TicketData.Field;
import modules.ticketManagerModule.TicketData.Field.FieldType;
import modules.ticketManagerModule.TicketData.PurchasedTicket;

public abstract class QrTicketEncoder {

    public static String buildSignedTicket(List<Field> ticketFields,
                                           String serverFields, PurchasedTicket ticket, Context context) throws NoPrivateKeyException, SDKNotInitializedException, IOException {

        ByteArrayOutputStream output = new ByteArrayOutputStream();

        // A null or empty serverFields string selects local encoding; otherwise the ticketFields
        // list is ignored.
        if (serverFields != null && serverFields.length() > 0) {

            // decode the data fetched from the server
            byte[] data = Base64.decode(serverFields, Base64.NO_WRAP);
            output.write(data);

        } else {

            output = encodeFields(ticketFields, context);
        }

        // After encoding server fields (if they exist) or all fields, it's time to add time and sig data.
        long currentTimeStamp = ServerTimeUtils.getServerTimeMillis(0) / 1000;
        // Times are converted from milliseconds to whole seconds by integer division, so 12345 ms
        // becomes 12.
        long ticketFromDate = (ticket.getActivationTimeForQR().getTime()) / 1000;
        int validity = SdkConfig.getInstanceValidityTime(context);
        VmtLog.debug("ticket validity time " + validity);
        // Throws NoPrivateKeyException when the PrivateKey table has no row, before anything is
        // signed.
        int keyId = PrivateKeyReader.getKeyId(TicketDatabase.getInstance(context));

        VmtLog.debug("activation time in UTC " +  ticket.getActivationTimeForQR().getTime());

        Field currentTimeStampField = new Field(200, currentTimeStamp);
        Field ticketValidityField = new Field(201, validity);
        Field ticketFromField = new Field(202, ticketFromDate);
        Field keyIdField = new Field(254, keyId);

        // Field 203 is written only for single metro rides that have an activation date. Field 204
        // below follows the same rule for single train rides.
        Field singleRidePassValidFrom = null;
        if (ticket.isSingleMetroRide() && ticket.getSingleRideActivationDateForQR() != null) {
            long singleRidePassFlowDate =  (ticket.getSingleRideActivationDateForQR().getTime()) / 1000;
            singleRidePassValidFrom = new Field(203, singleRidePassFlowDate);
        }

        Field singleTrainRidePassValidFrom = null;
        if (ticket.isSingleTrainRide() && ticket.getTrainSingleRideActivationDateForQR() != null) {
            long singleTrainRidePassFlowDate =  (ticket.getTrainSingleRideActivationDateForQR().getTime()) / 1000;
            singleTrainRidePassValidFrom = new Field(204, singleTrainRidePassFlowDate);
        }

        // Append order is fixed at 200, 201, 202, then the optional 203 and 204, then 254, so the
        // bytes passed to the signer end with the key id field.
        try {
            output.write(currentTimeStampField.toBytes(FieldType.DATETIME));
            output.write(ticketValidityField.toBytes(FieldType.UINT));
            output.write(ticketFromField.toBytes((FieldType.DATETIME)));
            if (singleRidePassValidFrom != null) {
                output.write(singleRidePassValidFrom.toBytes((FieldType.DATETIME)));
            }
            if (singleTrainRidePassValidFrom != null) {
                output.write(singleTrainRidePassValidFrom.toBytes((FieldType.DATETIME)));
            }
            output.write(keyIdField.toBytes(FieldType.UINT));
        } catch (IOException e) { }

        String signedTicket = null;
        try {
            Signer signer = new Signer(context);
            // The signature covers every byte written so far, including the fields just appended.
            // Anything written after this call would fall outside the signed data.
            String sig = signer.sign(output.toByteArray());

            Field signatureField = new Field(255, sig);
            output.write(signatureField.toBytes(Field.FieldType.BLOB));

            // Any exception from signing or encoding leaves signedTicket null, so callers receive
            // null rather than an exception.
            signedTicket = Base64.encodeToString(output.toByteArray(), Base64.NO_WRAP);

        } catch (Exception e) {
            e.printStackTrace();
        }

        VmtLog.debug("server data" + serverFields);
        VmtLog.debug("signed ticket: " + signedTicket);

        return signedTicket;
    }

    /**
     * Serializes each field with a type chosen from its numeric id, writing fields in list order
     * into a fresh stream. Ids without a mapping are skipped and logged through logAndStore, and
     * encoding carries on.
     */
    private static ByteArrayOutputStream encodeFields(List<Field> ticketFields, Context context) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();

        for (Field field : ticketFields) {
            FieldType type = null;
            switch (field.getFieldId()) {
                case 1:
                case 2:
                case 8:
                case 9:
                case 10:
                case 11:
                    type = FieldType.STRING;
                    break;

                case 65:
                case 66:
                case 76:
                    type = FieldType.DATETIME;
                    break;

                case 0:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 12:

                case 67:
                case 68:
                case 69:
                case 70:
                case 71:
                case 72:
                case 73:
                case 74:
                case 75:

                case 126:
                case 77:
                    type = FieldType.UINT;
                    break;

                case 127:
                    type = FieldType.BLOB;
                    break;

                default:
                    break;
            }

            // Stays null for unmapped ids, which sends the field to the logging branch below.
            byte[] ticketFieldData = null;
            if (type != null) {
                ticketFieldData = field.toBytes(type);
            }

            try {
                if (ticketFieldData != null) {
                    output.write(ticketFieldData);
                } else {
                    String fieldId = "Unexpected ticket field" +  field.getFieldId();
                    VmtLog.logAndStore(fieldId, true, context);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return output;
    }
}
