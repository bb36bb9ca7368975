/*
 * Holds the API's paths and form field names as constants, so the request code and the server
 * agree on one spelling. Paths start with "/" and are appended to the saved base URL. Field names
 * are grouped by request. Several constants share one value, so that each request can name its own
 * fields.
 */
package resto.reelec.tricity.util;

/**
 * Paths (appended to the base URL) and form field names of the app's API.
 */
public class ApiKeys
{
    /**
     * Each path begins with "/", so the saved base URL must not end with one, or the joined URL
     * contains "//".
     */
    public static final String CONFIG_URL_PATH = "/api/config";
    public static final String LOGIN_URL = "/api/login";
    public static final String VIEW_URL_PATH = "/api/view";
    public static final String SUBMIT_TASK_URL = "/api/task";
    public static final String BALANCE_URL = "/api/balance";
    public static final String RECHARGE_URL = "/api/recharge";
    public static final String MORE_APPS_URL = "/api/more_apps";

    /**
     * ENCODED_KEY and TASK_KEY are both "key", so a change to one leaves the other as it was.
     */
    public static final String PARAM_NUMBER = "number";
    public static final String ENCODED_KEY = "key";
    public static final String LOGIN_MOBILE = "mobile";
    public static final String LOGIN_PASSWORD = "password";

    /**
     * PARAM_MEMBER_ID, TASK_USER_ID, BALANCE_USER_ID and RECHARGE_USER_ID all send the same field,
     * "user_id".
     */
    public static final String PARAM_MEMBER_ID = "user_id";
    public static final String PARAM_STATUS = "status";
    public static final String PARAM_ACCOUNT_ID = "account_id";
    public static final String PARAM_TYPE = "type";
    public static final String PARAM_DEVICE_ID = "device_id";
    public static final String PARAM_REMARK = "remark";
    public static final String PARAM_REFERENCE = "reference";
    public static final String PARAM_TOKEN = "token";

    /**
     * Fields of a task submission.
     */
    public static final String TASK_USER_ID = "user_id";
    public static final String TASK_TYPE = "type";
    public static final String TASK_POINTS = "points";
    public static final String TASK_STATUS = "status";
    public static final String TASK_REFERENCE = "reference";
    public static final String TASK_NOTE = "note";
    public static final String TASK_REMARK = "remark";
    public static final String TASK_KEY = "key";

    /**
     * The balance request sends only the user id.
     */
    public static final String BALANCE_USER_ID = "user_id";

    /**
     * Fields of a recharge request.
     */
    public static final String RECHARGE_USER_ID = "user_id";
    public static final String RECHARGE_TYPE = "type";
    public static final String RECHARGE_TOKEN = "token";
    public static final String RECHARGE_AMOUNT = "amount";
}
