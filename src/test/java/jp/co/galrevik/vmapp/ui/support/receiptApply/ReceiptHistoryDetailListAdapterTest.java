/*
 * Checks how the receipt detail adapter binds its one row by status code. The row helper puts a
 * fresh adapter on a ListView, sets a single receipt with the given status and points, and builds
 * row 0 with nothing to recycle. Each test then reads that row's texts and visibilities. Statuses
 * 40 and 41 show the summed points, statuses 46 and 90 show only a reason, and an empty or null
 * point list leaves the point text empty with the status frame shown.
 */
package jp.co.galrevik.vmapp.ui.support.receiptApply;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.zaltador.cokeon.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** The detail row of a receipt shows the points for granted and scheduled receipts, else only why none were granted. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReceiptHistoryDetailListAdapterTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * A new adapter per call keeps rows from sharing state; every other receipt field is empty or
     * false, so only the status and the points differ between cases.
     */
    private View row(int status, List<WalletPoint> points) {
        ReceiptHistoryDetailListAdapter adapter = new ReceiptHistoryDetailListAdapter(app);
        ListView list = new ListView(app);
        list.setAdapter(adapter);
        adapter.setReceipt(new ReceiptHistoryInfoVO.Receipt("R1", "", "", "", "", "", "", false, status, points));
        // A null convertView makes the adapter build a new row rather than reuse one.
        return adapter.getView(0, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void grantedAndScheduledReceiptsShowTheirPoints() {
        // The points add up to 10 + 5 = 15, the number both formatted messages must carry, while
        // the history text must match the first point's label.
        List<WalletPoint> points = List.of(new WalletPoint(1, 10, "レシート応募"), new WalletPoint(1, 5, "追加"));
        View granted = row(40, points);
        assertEquals(app.getString(R.string.receiptGetPointMessage, 15), text(granted, R.id.pointMessageText));
        assertEquals("レシート応募", text(granted, R.id.historyMessageText));
        assertEquals(View.GONE, granted.findViewById(R.id.statusMessageFrame).getVisibility());

        View scheduled = row(41, points);
        assertEquals(app.getString(R.string.receiptWillGetPointMessage, 15), text(scheduled, R.id.pointMessageText));
    }

    @Test
    public void otherStatusesShowOnlyTheReason() {
        // A single zero point stands for a receipt that earned nothing, so only the reason should
        // show.
        View duplicate = row(46, List.of(new WalletPoint(0, 0, "")));
        assertEquals(View.GONE, duplicate.findViewById(R.id.pointMessageText).getVisibility());
        assertEquals(app.getString(R.string.receiptDuplicate), text(duplicate, R.id.statusMessageText));

        View failed = row(90, List.of(new WalletPoint(0, 0, "")));
        // Status 90 expects two messages joined by a newline in one text view.
        assertEquals(app.getString(R.string.analyzeFailed) + "\n" + app.getString(R.string.receiptRetake),
                text(failed, R.id.statusMessageText));
    }

    @Test
    public void receiptStillAnalysedWithAnEmptyPointListBindsNothing() {
        // the backend sends an empty point list until the receipt is judged
        View row = row(20, List.of());
        assertEquals("", text(row, R.id.pointMessageText));
        assertEquals(View.VISIBLE, row.findViewById(R.id.statusMessageFrame).getVisibility());
    }

    @Test
    public void receiptWithoutPointsBindsNothing() {
        // A granted status with a null point list must bind nothing rather than fail, keeping the
        // status frame visible.
        View row = row(40, null);
        assertEquals("", text(row, R.id.pointMessageText));
        assertEquals(View.VISIBLE, row.findViewById(R.id.statusMessageFrame).getVisibility());
    }
}
