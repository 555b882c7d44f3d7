/*
 * Maps integer result codes to named outcomes: zero is success, while negative and positive codes
 * name separate groups of failures. The codes are sparse, so values such as 6 to 11, 15 and 17 to
 * 19 have no constant. getCode gives the number for a constant, and getExceptionEnum turns a
 * number back into a constant.
 */
package br.com.brirerix.android.welnolia.common.model.enumerations;

public enum ExceptionEnum {

    COMMUNICATION_ERROR(-3),
    NO_SERVER_RESPONSE(-2),
    NO_INTERNET_CONNECTION(-1),

    SUCCESS(0),

    LOGIN_ERROR(1),
    INVALID_TOKEN(2),
    GENERATE_TOKEN_ERROR(3),
    TRACKER_NOT_FOUND(4),
    GENERIC_ERROR(5),

    // Especificas de Tracker
    NO_DEFINED_CLASS_FOR_TRACKER(12),
    IMEI_INVALID(13),
    PHONE_INVALID(14),

    // Específicas de check-in de usuário
    UNAUTHORIZED_CHECKING(16),
    DEVICES_LIMIT_FOR_PLAN_REACHED(20),
    LOGIN_ERROR_NOT_ALLOWED_APP(24),
    USER_IS_BLOCKED(25),
    USER_IS_INACTIVE(28);

    /**
     * Fixed per constant, and getExceptionEnum must list the same number for the conversion back
     * from the code to work.
     */
    private final int code;

    ExceptionEnum(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Reverses getCode through an explicit switch, so each constant comes back from its own code.
     * Any unlisted value, such as 6 or 99, falls back to GENERIC_ERROR and never to null.
     */
    public static ExceptionEnum getExceptionEnum(int code) {
        switch (code) {
            case -3:
                return COMMUNICATION_ERROR;
            case -2:
                return NO_SERVER_RESPONSE;
            case -1:
                return NO_INTERNET_CONNECTION;
            case 0:
                return SUCCESS;
            case 1:
                return LOGIN_ERROR;
            case 2:
                return INVALID_TOKEN;
            case 3:
                return GENERATE_TOKEN_ERROR;
            case 4:
                return TRACKER_NOT_FOUND;
            case 5:
                return GENERIC_ERROR;
            case 12:
                return NO_DEFINED_CLASS_FOR_TRACKER;
            case 13:
                return IMEI_INVALID;
            case 14:
                return PHONE_INVALID;
            case 16:
                return UNAUTHORIZED_CHECKING;
            case 20:
                return DEVICES_LIMIT_FOR_PLAN_REACHED;
            case 24:
                return LOGIN_ERROR_NOT_ALLOWED_APP;
            case 25:
                return USER_IS_BLOCKED;
            case 28:
                return USER_IS_INACTIVE;
            // A new constant without a matching case above would also resolve to GENERIC_ERROR.
            default:
                return GENERIC_ERROR;
        }
    }
}
