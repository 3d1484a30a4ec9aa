/*
 * Shows the user's receipt application history as a list with a header row, fetched from the
 * server each time onCreate runs. onCreate inflates the layout and the header, attaches a
 * ReceiptHistoryListAdapter and calls loadHistory. loadHistory shows a loading dialog and requests
 * the history; its callback parses the JSON body with Gson and passes it through applyReceipts to
 * updateReceipts. updateReceipts either reveals the header's empty text or hands the data to the
 * adapter and installs the item click listener, which opens a detail screen only for receipts with
 * status 40 or above. A static instance field holds the most recently created activity until
 * finish clears it.
 */
package jp.co.galrevik.vmapp.ui.support.receiptApply;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import jp.co.galrevik.vmapp.api.model.MaintenanceType;
import jp.co.galrevik.vmapp.ar.internal.ui.ReceiptMaintenanceActivity;
import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.ui.BaseActivity;

import unnamed.ActivityReceiptHistoryBinding;
import unnamed.ApiCallback;
import unnamed.ApiResponse;
import kotlin.jvm.internal.DefaultConstructorMarker;
import unnamed.HttpAsyncTask;
import kotlin.jvm.internal.Intrinsics;
import com.google.gson.Gson;
import unnamed.LoadingDialog;
import unnamed.Logger;
import unnamed.ReceiptApiRequest;
import unnamed.ReceiptHistoryHeaderBinding;

public final class ReceiptHistoryActivity extends BaseActivity {
  /**
   * Set at the end of onCreate and cleared in finish, so it is null before creation completes and
   * after finishing; read through currentInstance or Companion.getInstance.
   */
  public static ReceiptHistoryActivity instance;
  public static final Companion Companion = new Companion(null);
  public ActivityReceiptHistoryBinding binding;
  public ReceiptHistoryHeaderBinding headerView;

  public static final class Companion {
    public Companion() {}

    public final ReceiptHistoryActivity getInstance() {
      return ReceiptHistoryActivity.currentInstance();
    }

    public Companion(DefaultConstructorMarker constructorMarker) {
      this();
    }
  }

  public static final ReceiptHistoryActivity currentInstance() {
    return instance;
  }

  @Override
  public void finish() {
    super.finish();
    instance = null;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ActivityReceiptHistoryBinding inflatedBinding = ActivityReceiptHistoryBinding.inflate(this.getLayoutInflater());
    this.binding = inflatedBinding;
    if (inflatedBinding == null) {
      Intrinsics.throwUninitializedPropertyAccessException("binding");
      inflatedBinding = null;
    }

    this.setContentView(inflatedBinding.getRoot());
    ReceiptHistoryListAdapter adapter = new ReceiptHistoryListAdapter(this);
    ActivityReceiptHistoryBinding currentBinding = this.binding;
    if (currentBinding == null) {
      Intrinsics.throwUninitializedPropertyAccessException("binding");
      currentBinding = null;
    }

    ListView listView = currentBinding.listView;
    listView.setAdapter(adapter);
    // The header is added after setAdapter, so ListView then reports a HeaderViewListAdapter from
    // getAdapter, which updateReceipts unwraps to reach the list adapter.
    ReceiptHistoryHeaderBinding header = ReceiptHistoryHeaderBinding.inflate(this.getLayoutInflater());
    this.headerView = header;
    if (header == null) {
      Intrinsics.throwUninitializedPropertyAccessException("headerView");
      header = null;
    }

    listView.addHeaderView(header.getRoot());
    // instance is assigned only after loadHistory has started the request, so currentInstance
    // still returns the previous value while onCreate runs.
    this.loadHistory();
    instance = this;
  }

  @Override
  public void onResume() {
    super.onResume();
    VmApp.getInstance().attachDataStore(this, "レシート応募 - レシート応募履歴");
  }

  public final void loadHistory() {
    final LoadingDialog dialog = new LoadingDialog(this);
    dialog.setType(4);
    dialog.show();
    new ReceiptApiRequest().getReceiptHistory(new ApiCallback(this, this) {
      @Override
      public void onResponse(int requestCode, ApiResponse response) {
        Intrinsics.checkNotNullParameter(response, "response");
        // Every callback path dismisses the dialog first, so it does not stay open once the
        // request has ended in any way.
        dialog.dismiss();
        Logger.debug("receiptHist.onResponse. " + response);
        // The whole response body is parsed as one ReceiptHistoryInfoVO; a null result, such as
        // from an empty body, fails checkNotNull before the list is read.
        ReceiptHistoryInfoVO historyVO = new Gson().fromJson(response.getBody(), ReceiptHistoryInfoVO.class);
        Intrinsics.checkNotNull(historyVO);
        ReceiptHistoryActivity.applyReceipts(ReceiptHistoryActivity.this, historyVO);
      }

      @Override
      public void onError(int requestCode, HttpAsyncTask asyncRequestTask) {
        Intrinsics.checkNotNullParameter(asyncRequestTask, "asyncRequestTask");
        dialog.dismiss();
        super.onError(requestCode, asyncRequestTask);
        Logger.debug("receiptHist.onError.");
      }

      @Override
      public void onMaintenance(MaintenanceType type) {
        dialog.dismiss();
        // Only receipt maintenance leads to the receipt maintenance screen; any other maintenance
        // type falls back to the inherited handling.
        if (MaintenanceType.RECEIPT == type) {
          ReceiptHistoryActivity.transitionTo(ReceiptHistoryActivity.this, ReceiptMaintenanceActivity.class);
        } else {
          super.onMaintenance(type);
        }

      }
    });
  }

  public final void updateReceipts(ReceiptHistoryInfoVO historyVO) {
    // With an empty receipt list the adapter is left untouched and no click listener is installed;
    // only the header's empty message becomes visible.
    if (historyVO.getReceiptList().isEmpty()) {
      ReceiptHistoryHeaderBinding header = this.headerView;
      if (header == null) {
        Intrinsics.throwUninitializedPropertyAccessException("headerView");
        header = null;
      }

      header.emptyText.setVisibility(View.VISIBLE);
    } else {
      ActivityReceiptHistoryBinding currentBinding = this.binding;
      if (currentBinding == null) {
        Intrinsics.throwUninitializedPropertyAccessException("binding");
        currentBinding = null;
      }

      ReceiptHistoryListAdapter adapter = null;
      final ListView listView = currentBinding.listView;
      // getAdapter returns the header wrapper, so the real adapter is recovered by unwrapping it;
      // if either type check fails, adapter stays null and the data is not applied.
      ListAdapter listAdapter = listView.getAdapter();
      HeaderViewListAdapter headerAdapter;
      if (listAdapter instanceof HeaderViewListAdapter) {
        headerAdapter = (HeaderViewListAdapter)listAdapter;
      } else {
        headerAdapter = null;
      }

      ListAdapter wrappedAdapter;
      if (headerAdapter != null) {
        wrappedAdapter = headerAdapter.getWrappedAdapter();
      } else {
        wrappedAdapter = null;
      }

      if (wrappedAdapter instanceof ReceiptHistoryListAdapter) {
        adapter = (ReceiptHistoryListAdapter)wrappedAdapter;
      }

      if (adapter != null) {
        adapter.setReceiptInfo(historyVO);
      }

      final ReceiptHistoryActivity activity = this;
      // The listener is replaced on every non-empty update rather than set once in onCreate.
      listView.setOnItemClickListener((parent, view, position, id) ->
          onReceiptItemClick(listView, activity, parent, view, position, id));
      Intrinsics.checkNotNull(listView);
    }
  }

  public static final void onReceiptItemClick(ListView listView, ReceiptHistoryActivity activity, AdapterView parent, View view, int position, long id) {
    // position counts the header row too, so the item is read through the list view's wrapping
    // adapter; the header position yields no Receipt and the tap is ignored.
    Object item = listView.getAdapter().getItem(position);
    ReceiptHistoryInfoVO.Receipt receipt;
    if (item instanceof ReceiptHistoryInfoVO.Receipt) {
      receipt = (ReceiptHistoryInfoVO.Receipt)item;
    } else {
      receipt = null;
    }

    if (receipt != null) {
      activity.openReceiptDetail(receipt);
    }

  }

  public final void openReceiptDetail(ReceiptHistoryInfoVO.Receipt receipt) {
    // Receipts with a status below 40 ignore taps; for example status 30 does nothing, while 40
    // opens ReceiptHistoryDetailActivity with the receipt in the history_info extra.
    if (receipt.getReceiptStatus() >= 40) {
      Intent intent = new Intent(this, ReceiptHistoryDetailActivity.class);
      intent.putExtra("history_info", receipt);
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      this.startActivity(intent);
    }

  }

  /**
   * Static bridge used by the anonymous callback in loadHistory to reach updateReceipts on the
   * activity it belongs to.
   */
  public static final void applyReceipts(ReceiptHistoryActivity activity, ReceiptHistoryInfoVO historyInfoVO) {
    activity.updateReceipts(historyInfoVO);
  }

  /**
   * Static bridge used by onMaintenance to reach the inherited transitionActivity.
   */
  public static final void transitionTo(ReceiptHistoryActivity activity, Class activityClass) {
    activity.transitionActivity(activityClass);
  }
}
