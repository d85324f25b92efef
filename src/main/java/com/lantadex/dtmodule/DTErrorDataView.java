/*
 * Describes an error with a domain string, an integer code, a message and a tag, passing "error"
 * to the DTDataView constructor. The class also holds a catalogue of numeric codes as public
 * static ints; they are not final, so any code may reassign them, and some share a value, so a
 * code cannot always be mapped back to one name. The static OK value is shared by every instance
 * and changed through setOK.
 */
package com.lantadex.dtmodule;

public class DTErrorDataView extends DTDataView {

    protected String domain;
    protected int code;
    protected String message;
    protected String tag;

    /**
     * Values meant for the domain field; nothing here checks that domain holds one of them.
     */
    public static final String DOMAIN_CORE = "Core";
    public static final String DOMAIN_API = "Api";

    /**
     * Codes fall into ranges: negative numbers, HTTP-style 401, 404 and 500, and blocks of
     * thousands whose later members count up from the block base, such as 6000 to 6006.
     */
    public static int DT_ERROR_NO_LOCATION = -200;
    public static int DT_ERROR_LOCATION_FAILED = -201;
    public static int DT_ERROR_NO_REVERSE_LOCATION = -202;

    public static int DT_ERROR_OPERATION_RENEW_INVALID = -400;

    public static int DT_ERROR_TICKET_ALREADY_EXISTS = -300;

    public static int DT_ERROR_DB_NOT_FOUND = -100;
    public static int DT_ERROR_DB_READ_FAILED = -101;
    public static int DT_ERROR_DB_WRITE_FAILED = -102;
    public static int DT_ERROR_COMMAND_NOT_FOUND = -103;
    public static int DT_ERROR_PARSE_FAILED = -104;
    public static int DT_ERROR_NOT_INITIALIZED = -105;
    public static int DT_ERROR_DB_TRANSACTION_FAILED = -106;

    /**
     * DT_ERROR_SERVER_NOT_FOUND and DT_NOT_FOUND are both 404, and DT_ERROR_SERVER_INTERNAL and
     * DT_INTERNAL_ERROR are both 500, so comparing a code with either name of a pair matches both.
     */
    public static int DT_ERROR_SERVER_NOT_FOUND = 404;
    public static int DT_ERROR_SERVER_INTERNAL = 500;
    public static int DT_ERROR_INVALID_PARAMS = 1000;
    public static int DT_ERROR_INTERNAL_ERROR = 1001;
    public static int DT_ERROR_NO_CONNECTION = 1002;
    public static int DT_ERROR_INVALID_SESSION = 1003;

    public static int DT_ERROR_NOT_AUTHORIZED = 401;

    public static int DT_ERROR_PROVIDER_NOT_FOUND = 5000;
    public static int DT_ERROR_COMPANY_NOT_FOUND = 2000;
    public static int DT_ERROR_BOX_OFFICE_NOT_FOUND = 3000;
    public static int DT_ERROR_SERVICE_NOT_FOUND = 4000;

    public static int DT_ERROR_TICKET_NOT_FOUND = 6000;
    public static int DT_ERROR_TICKET_SIGNATURE_NOT_VALID = 6001;
    public static int DT_ERROR_TICKET_EXPIRED = 6002;
    public static int DT_ERROR_TICKET_REFUNDED = 6003;

    public static int DT_ERROR_TRANSFER_DEVICE_LIMIT_EXCEEDED = 6004;
    public static int DT_ERROR_TRANSFER_INVALIDE_CODE = 6005;
    public static int DT_ERROR_TRANSFER_TICKET_IS_ACTIVE = 6006;

    /**
     * Block bases do not follow declaration order: 9000, 10000 and 13000 appear together here,
     * while 11000 and 12000 come elsewhere.
     */
    public static int DT_ERROR_BUNDLE_NOT_FOUND = 9000;
    public static int DT_ERROR_CATEGORY_NOT_FOUND = 10000;
    public static int DT_ERROR_FILTER_NOT_FOUND = 13000;

    public static int DT_ERROR_CHECKIN_NOT_FOUND = 7000;
    public static int DT_ERROR_CHECKIN_CHANNEL_NOT_FOUND = 7001;
    public static int DT_ERROR_CHECKIN_CHANNEL_INVALID_PARAMS = 7002;
    public static int DT_ERROR_CHECKIN_ACTIVE_THRESHOLD_EXCEEDED = 7003;
    public static int DT_ERROR_CHECKIN_NO_CREDIT = 7004;
    public static int DT_ERROR_CHECKIN_ALREADY_ACTIVE = 7005;
    public static int DT_ERROR_CHECKIN_INPUT_INVALID = 7006;

    public static int DT_ERROR_CHECK_CHANNEL_NOT_FOUND = 8001;
    public static int DT_ERROR_CHECK_CHANNEL_INVALID_PARAMS = 8002;
    public static int DT_ERROR_CHECK_NOT_FOUND = 8000;

    public static int DT_ERROR_TRANSACTION_NOT_FOUND = 12000;
    public static int DT_ERROR_TRANSACTION_NOT_CREATED = 12001;
    public static int DT_ERROR_TRANSACTION_INVALID_REQUEST = 12002;
    public static int DT_ERROR_TRANSACTION_NOT_BILLED = 12003;
    public static int DT_ERROR_TRANSACTION_ALREADY_USED = 12004;
    public static int DT_ERROR_TRANSACTION_EMTPY_STOCK = 12005;

    public static int DT_ERROR_PLATE_GENERIC = 10001;

    public static int DT_ERROR_USER_NOT_FOUND = 14000;
    public static int DT_ERROR_USER_PASSWORD_NOT_MATCH = 14003;
    public static int DT_ERROR_USER_PASSWORD_NOT_SECURE = 14002;
    public static int DT_ERROR_USER_PASSWORD_EXPIRED = 14001;
    public static int DT_ERROR_USER_PASSWORD_ALREADY_USED = 14004;

    public static int DT_SHOP_NOT_FOUND = 15000;
    public static int DT_SHOP_PAGE_NOT_FOUND = 15001;
    public static int DT_SHOP_SECTION_NOT_FOUND = 15002;
    public static int DT_SHOP_ITEM_NOT_FOUND = 15003;
    public static int DT_SHOP_KEYWORD_NOT_FOUND = 15004;

    public static int DT_ERROR_PROMOCARD_NOT_CREATED = 20000;
    public static int DT_ERROR_PROMOCARD_NOT_VALID = 20001;
    public static int DT_ERROR_PROMOCARD_NOT_FOUND = 20002;
    public static int DT_ERROR_PROMOCARD_NOT_UPDATED = 20003;

    // Provider
    public static int DT_NOT_IMPLEMENTED = 11000;
    public static int DT_NOT_FOUND = 404;
    public static int DT_INTERNAL_ERROR = 500;

    // forced logout
    public static int DT_FORCED_LOGOUT = 11401;

    // update
    public static int DT_UPDATE = 11087;

    // default OK code
    public static int OK;

    /**
     * Leaves code at 0, which equals OK while setOK has not been called, and leaves domain,
     * message and tag null.
     */
    public DTErrorDataView() {
        super("error");
    }

    /**
     * OK is 0 until setOK is called, since Java zero-initialises static ints.
     */
    public static int getOK() {

        return OK;
    }

    /**
     * Changes OK for every caller in the process, since the field is static.
     */
    public static void setOK(int OK) {

        DTErrorDataView.OK = OK;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * Sets domain, code and message; tag stays null until setTag.
     */
    public DTErrorDataView(String domain, int code, String message) {
        super("error");

        this.domain = domain;
        this.code = code;
        this.message = message;
    }
}
