/*
 * Serializable holder for a list of HistoryInfo entries; the setter stores the given list
 * reference as is and the getter returns it.
 */
package jp.co.galrevik.vmapp.ui.support.history;

import java.io.Serializable;
import java.util.List;

public final class UsageHistoryVO implements Serializable {

    private List<HistoryInfo> histories;

    public final List<HistoryInfo> getHistories() {
        return this.histories;
    }

    public final void setHistories(final List<HistoryInfo> list) {
        this.histories = list;
    }
}
