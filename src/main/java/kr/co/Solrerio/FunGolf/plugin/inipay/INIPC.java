/*
 * Holds the payment page URL set by setINIpayUrl(), the string result codes the payment page
 * reports, and the integer results the purchase activity returns to its caller. resultString()
 * gives each integer result a readable text.
 */
package kr.co.Solrerio.FunGolf.plugin.inipay;

// "INI Pay Constants"
public class INIPC {

    // inipay request url
    static String s_payUrl = null;

    /**
     * Stores into package-private s_payUrl, which INIpayPurchaseActivity.startPurchase() reads
     * directly. If it is null or empty there, the activity loads a blank page instead of posting.
     */
    public static void setINIpayUrl(String payUrl) {
        s_payUrl = payUrl;
    }

    /************************************************************
     WTA 결제정보 리스폰스 코드
     ************************************************************/
    // "WTA Result Code"
    public static class WTA_RESULT_CODE {
        /**
         * These codes are strings that the activity's JavaScript bridge compares with equals().
         * They are not the integers returned to the caller.
         */
        public static final String SUCCESS = "00";
        public static final String USER_CANCEL = "01";

        /* 회원코드 수신 실패 */
        public static final String FAIL_INVALID_USER = "ff_0001";

        /* ProductCode 수신 실패 */
        public static final String FAIL_INVALID_ITEM = "ff_0002";
    }

    // purchase result codes
    public static class RESULT {
        // intent result value (requestCode : PURCHASE_REQUEST_CODE)
        public static final int FAIL_UNKNOWN = 0;
        /**
         * SUCCESS is the only positive value; every failure is zero or negative. The same int
         * becomes the activity's result code.
         */
        public static final int SUCCESS = 1;
        public static final int FAIL_INVALID_INTENT = -1;
        public static final int FAIL_START_POST_PARAM_ENCODING = -2;
        public static final int FAIL_USER_CANCEL = -3;
        public static final int FAIL_INVALID_USER = -4;
        public static final int FAIL_INVALID_PRODUCT = -5;
        public static final int FAIL_INIPAY_PURCHASE = -6;
        public static final int FAIL_SUCCESS_PARAM_EMPTY = -7;

        /**
         * Appends the numeric code in parentheses. For example, -3 becomes "Fail : user
         * cancel(-3)" and an unmapped 7 becomes "unknown result code(7)".
         */
        public static String resultString(final int resultCode) {
            String ret;
            switch (resultCode) {
                case FAIL_USER_CANCEL:
                    ret = "Fail : user cancel";
                    break;
                case FAIL_INVALID_USER:
                    ret = "Fail : invalid request user";
                    break;
                case FAIL_INVALID_PRODUCT:
                    ret = "Fail : invalid request product";
                    break;
                case FAIL_INIPAY_PURCHASE:
                    ret = "Fail : inipay purchase";
                    break;
                case FAIL_START_POST_PARAM_ENCODING:
                    ret = "Fail : start encoding";
                    break;
                case FAIL_INVALID_INTENT:
                    ret = "Fail : invalid intent";
                    break;
                case FAIL_UNKNOWN:
                    ret = "Fail : unknown";
                    break;
                case FAIL_SUCCESS_PARAM_EMPTY:
                    ret = "Fail : inipay success with empty param";
                    break;
                case SUCCESS:
                    ret = "Success";
                    break;
                default:
                    ret = "unknown result code";
            }
            return ret + "(" + resultCode + ")";
        }
    }
}
