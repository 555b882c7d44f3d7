/*
 * Numbers device categories with the bit values 1, 2 and 4, and ALL is 7, their bitwise OR.
 */
package br.com.brirerix.android.welnolia.common.model.enumerations;

public enum ModelType {

    UNKNOWN(0),
    VEHICULAR(1),
    HANDHELD(2),
    PERSONAL(4),
    ALL(7);

    final int code;

    public int getCode() {
        return code;
    }

    ModelType(int code) {
        this.code = code;
    }

    /**
     * Matches exact codes only, so a combination such as 3 returns null.
     */
    public static ModelType getModelType(int code) {
        switch (code) {
            case 0: return UNKNOWN;
            case 1: return VEHICULAR;
            case 2: return HANDHELD;
            case 4: return PERSONAL;
            case 7: return ALL;
            default: return null;
        }
    }
}
