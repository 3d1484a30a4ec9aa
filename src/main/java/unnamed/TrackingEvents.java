/*
 * Static, non-instantiable facade that gives readable names to the purchase and OlympicPoint
 * milestone events. Each method just returns the matching AnalyticsManager factory result. Nothing
 * here checks dates, so the caller decides which 30-day variant applies.
 */
package unnamed;

import jp.co.galrevik.vmapp.common.AnalyticsManager;
import jp.co.galrevik.vmapp.common.AnalyticsManager.TrackingEvent;

/**
 * 購入・オリパ取得の節目に送る Adjust のイベント（定義は {@link AnalyticsManager}）。
 */
public final class TrackingEvents {

    /**
     * Private constructor blocks instantiation, because the class only holds static methods.
     */
    private TrackingEvents() {
    }

    /** 購入完了（スタンプ取得）。 */
    public static TrackingEvent purchaseCompleted() {
        return AnalyticsManager.eventGetStamp();
    }

    /** リワード券の取得。 */
    public static TrackingEvent rewardGranted() {
        return AnalyticsManager.eventGetRewardTicket();
    }

    /** 初回購入（初回起動から 30 日以内）。 */
    public static TrackingEvent firstPurchaseWithin30Days() {
        return AnalyticsManager.eventPurchaseWithin30dDl();
    }

    /** 前回の購入から 30 日を超えての購入。 */
    public static TrackingEvent purchaseAfter30Days() {
        return AnalyticsManager.eventPurchaseOv30d();
    }

    /** 初めてのオリパ取得。 */
    public static TrackingEvent firstOlympicPoint() {
        return AnalyticsManager.eventGetOlpt();
    }

    /** 初めてのオリパ取得（初回起動から 30 日以内）。 */
    public static TrackingEvent firstOlympicPointWithin30Days() {
        return AnalyticsManager.eventGetOlptWithin30dDl();
    }

    /** 前回の取得から 30 日を超えてのオリパ取得。 */
    public static TrackingEvent olympicPointAfter30Days() {
        return AnalyticsManager.eventGetOlptOv30d();
    }
}
