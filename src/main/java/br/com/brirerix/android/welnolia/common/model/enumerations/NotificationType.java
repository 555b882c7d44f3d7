package br.com.brirerix.android.welnolia.common.model.enumerations;

/**
 * Tipos das notificações push, pelo código numérico do campo "type".
 */
public enum NotificationType {

    TRACKER_EDITED(1),
    REQUEST_LOGS(2);

    private final int code;

    NotificationType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
