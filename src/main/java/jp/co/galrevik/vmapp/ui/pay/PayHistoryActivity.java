/*
 * Shows the payment usage history. onCreate binds the list and the empty-state text, sets a back
 * header and starts one history request. The request's callback hides the progress indicator in
 * every branch and hands either the parsed history list or null to setUsageHistory.
 * setUsageHistory alone decides between showing the list and showing the empty text, so errors,
 * non-full maintenance and empty results all end in the same empty state. onResume reports the
 * screen to the app's data store on each resume.
 */
package jp.co.galrevik.vmapp.ui.pay;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zaltador.cokeon.R;

import java.util.List;

import jp.co.galrevik.vmapp.api.model.MaintenanceType;
import jp.co.galrevik.vmapp.api.model.VmCommonVO;
import jp.co.galrevik.vmapp.api.model.VmVOFactory;
import jp.co.galrevik.vmapp.api.model.pay.PayUsageHistVO;
import jp.co.galrevik.vmapp.api.model.pay.UsageHistInfo;
import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.ui.BaseActivity;
import jp.co.galrevik.vmapp.ui.common.VmHeaderLayout;

import org.json.JSONException;

import unnamed.ApiCallback;
import unnamed.ApiResponse;
import unnamed.HttpAsyncTask;
import unnamed.Logger;
import unnamed.PayHistoryAdapter;
import unnamed.PayUsageHistRequest;
import unnamed.HttpAsyncTask;

public class PayHistoryActivity extends BaseActivity {

    public TextView emptyText;
    public ListView listView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_history);
        // Both views must be bound before loadUsageHistory runs, because every callback branch
        // ends in setUsageHistory, which touches them.
        listView = findViewById(R.id.list);
        emptyText = findViewById(R.id.empty_text);
        // init header
        setupHeaderMenu(VmHeaderLayout.LeftButton.BACK, getString(R.string.payHistoryTitle), VmHeaderLayout.RightButton.NONE);
        loadUsageHistory();
    }

    public final void loadUsageHistory() {
        // Each callback path below calls finishProgress first, balancing this call.
        showProgress();
        new PayUsageHistRequest().requestUsageHistory(-1,
                0,
                new ApiCallback(this, this) {
                    @Override
                    public void onError(final int statusCode, HttpAsyncTask error) {
                        finishProgress();
                        // The empty state is set before the base class handles the error, so the
                        // list area is settled before base error handling runs.
                        setUsageHistory(null);
                        super.onError(statusCode, error);
                    }

                    @Override
                    public void onMaintenance(MaintenanceType type) {
                        finishProgress();
                        // Only full maintenance is passed to the base handler; any other
                        // maintenance type just shows the empty state for this screen.
                        if (MaintenanceType.ALL == type) {
                            super.onMaintenance(type);
                        } else {
                            setUsageHistory(null);
                        }
                    }

                    @Override
                    public void onResponse(final int statusCode, ApiResponse response) {
                        finishProgress();
                        PayUsageHistVO usageHistory;
                        try {
                            usageHistory = (PayUsageHistVO) VmVOFactory.getInstance().convertDto(response, VmCommonVO.Type.PAY_USAGE_HIST);
                        } catch (JSONException e) {
                            Logger.error("Error: failed to parse JSON.", e);
                            // A parse failure is routed through onError with a null task, so
                            // it ends in the empty state like any other error. finishProgress then
                            // runs a second time.
                            onError(statusCode, null);
                            return;
                        }
                        setUsageHistory(usageHistory.histories);
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        // 履歴一覧
        VmApp.getInstance().attachDataStore(this, "Coke ON PAY - ご利用履歴");
    }

    public final void setUsageHistory(@Nullable final List<UsageHistInfo> histories) {
        // Null and an empty list are treated alike: a failed request (null) and a response with
        // zero entries both show the empty text.
        if (histories == null || histories.isEmpty()) {
            listView.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
            // A fresh adapter is built on each call and replaces any previous one on the list.
            PayHistoryAdapter adapter = new PayHistoryAdapter(this,
                    R.layout.list_item_pay_history,
                    histories);
            listView.setAdapter(adapter);
        }
    }
}
