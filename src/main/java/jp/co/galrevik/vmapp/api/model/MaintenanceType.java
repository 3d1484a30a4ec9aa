package jp.co.galrevik.vmapp.api.model;

import org.json.JSONObject;

/**
 * メンテナンス種別。
 * A 502 or 503 answer names the service under maintenance in its JSON body as
 * {"maintenanceType":"WALLET"}; a body without a known name means the whole app (ALL).
 */
public enum MaintenanceType {
    ALL,
    WALLET,
    PAY,
    CHARGE,
    PASS,
    RECEIPT,
    WALK;

    /**
     * The HTTP status that reported the maintenance, set by the task before its listener runs.
     */
    private int statusCode;

    public static MaintenanceType fromBody(String body) {
        if (body != null) {
            try {
                String name = new JSONObject(body).optString("maintenanceType", "");
                for (MaintenanceType type : values()) {
                    if (type.name().equalsIgnoreCase(name)) {
                        return type;
                    }
                }
            } catch (Exception ignore) {
                // メンテナンス画面のHTMLなど、JSONでない本文は全体メンテナンスとして扱う
            }
        }
        return ALL;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }
}
