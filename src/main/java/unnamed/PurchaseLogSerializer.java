/*
 * Turns any log object into JSON text with one Gson instance kept for all calls; Gson reads the
 * object's fields by reflection.
 */
package unnamed;

import com.google.gson.Gson;

/**
 * 購入追跡ログ（TracingPurchaseLogInfo）を送信用のJSONにする。PurchaseLogClient が
 * これを "logs" の配列にまとめて送る。
 */
public class PurchaseLogSerializer implements PureeSerializer {

    public final Gson gson = new Gson();

    @Override
    public String serialize(Object log) {
        return gson.toJson(log);
    }
}
