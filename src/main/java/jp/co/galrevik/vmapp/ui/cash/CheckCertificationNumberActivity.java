/*
 * A cash-charge screen that asks the connected vending machine to issue an authentication number
 * and passes it on to CertificationNumberInputActivity. onCreate inflates the layout, binds the
 * optional footer and wires the charge button. On each resume, the display button gets a click
 * handler only if a machine is connected. A tap records analytics, installs numberListener and
 * requests a number for the configured number of seconds. It also shows a loading animation, which
 * the listener hides when the reply arrives.
 */
package jp.co.galrevik.vmapp.ui.cash;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.zaltador.cokeon.R;

import jp.co.galrevik.vmapp.api.model.charge.VmChargeSettings;
import jp.co.galrevik.vmapp.common.AnalyticsTracker;
import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.ui.BaseVendingActivity;
import jp.co.galrevik.vmapp.ui.cokecard.ticket.view.ConnectedTabItemView;

import unnamed.AnalyticsEvent;
import unnamed.BaseDialogFragment3;
import unnamed.CheckCertificationNumberBinding;
import unnamed.DialogFactory;
import unnamed.ImageLoader;
import unnamed.NetworkErrorDialog;
import unnamed.ProgressBinding;
import unnamed.VendingMachineController;

/**
 * 認証番号表示画面.
 */
public final class CheckCertificationNumberActivity extends BaseVendingActivity
{
	/**
	 * バインディング.
	 */
	public CheckCertificationNumberBinding binding;

	/**
	 * コンストラクタ.
	 */
	public CheckCertificationNumberActivity() {
		super();
	}

	//==============================================================================================
	// life cycle
	//==============================================================================================

	@Override
	public void onCreate(@Nullable final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.binding = CheckCertificationNumberBinding.inflate(getLayoutInflater());
		setContentView(this.binding.getRoot());

		// Attach footer buttons view if present
		View transactionView = findViewById(R.id.footer_buttons);
		// The footer is optional; the connected binding is set only when the layout contains it.
		if (transactionView != null) {
			setConnectedBinding(ProgressBinding.bind(transactionView));
		}

		setupTabHeaderSafe(ConnectedTabItemView.TabMode.CASH);

		setupButtons();
	}

	@Override
	public void onResume() {
		super.onResume();

		// The data store is reattached with this screen's name on every resume, not only on
		// creation.
		VmApp.getInstance().attachDataStore(this, "現金チャージ - 認証番号表示");

		// コントローラー取得
		VendingMachineController controller = VendingMachineController.getInstance();

		// 接続中のマシンがなければ何もしない
		if (controller.getCurrentMachine() == null) {
			// With no current machine, this resume leaves the display button without a new click
			// handler.
			return;
		}
		// 認証番号表示ボタン
		View btnViewCertificationNum = binding.btnViewCertificationNum;
		btnViewCertificationNum.setContentDescription(getString(R.string.certificationNumberButton) +
				getString(R.string.descriptionButton));
		btnViewCertificationNum.setOnClickListener(
				(View v) -> {
					AnalyticsTracker.track(CheckCertificationNumberActivity.this,
							AnalyticsEvent.CASHCHARGE_TAP_DISPLAY, null);
					// The listener is installed at tap time so that the machine's reply is
					// delivered to this screen.
					controller.setMessageListener(numberListener);
					// 表示用の秒数が設定されていれば使う
					VmChargeSettings chargeSettings = VmApp.getInstance().getChargeSettings();
					// The duration stays null unless the charge settings, their SDK settings and
					// the seconds value are all present.
					Integer authCodeDisplaySeconds = null;
					if (chargeSettings != null) {
						VmChargeSettings.SettingsData settings = chargeSettings.getSdkSettings();
						authCodeDisplaySeconds =
								(settings != null) ? settings.getAuthCodeDisplaySeconds() : null;
					}
					if (authCodeDisplaySeconds != null) {
						// The request is sent only when a duration was found. The value is
						// narrowed with byteValue, so it must fit in a byte to pass unchanged; for
						// example, 30 stays 30.
						controller.issueAuthNumberForSeconds(authCodeDisplaySeconds.byteValue());
					}
					ImageLoader.load(binding.progressImage, R.drawable.purchase_loading);
					binding.progressImage.setVisibility(View.VISIBLE);
				});
	}

	//==============================================================================================
	// protected, private methods
	//==============================================================================================

	/**
	 * ボタンの設定.
	 */
	public final void setupButtons() {
		getConnectedBinding().chargeButton.setOnClickListener(
				(View v) -> {
						// The charge button opens a dialog, and its result decides whether to
						// check machine readiness.
						BaseDialogFragment3 dialog = DialogFactory.create(null);
					dialog.setResultListener((fragment, which) -> {
							// Only result 0 triggers checkReadiness; any other result does
							// nothing.
							if (which == 0) {
									VendingMachineController.getInstance().checkReadiness();
								}
					});
					dialog.show(getFragmentManager(),
							DialogFactory.class.getSimpleName());
				});
	}

	//==============================================================================================
	// listeners
	//==============================================================================================

	/** レスポンスを受け取るリスナー. */
	public VendingMachineController.StringCallback numberListener =
			(response) -> {
					// The loading image is hidden before either outcome, so it clears on error as
					// well as on success.
					binding.progressImage.setVisibility(View.GONE);
					// Replies of four characters or fewer count as failures; for example, "1234"
					// shows the error dialog, while "12345" proceeds.
					if (response.length() <= 4 || response.isEmpty()) {
						NetworkErrorDialog.Companion
								.newInstance(
										getString(R.string.certificationNumErrorToVM),
										getString(R.string.pleaseRetry),
										getString(R.string.close), null,
										new CertificationDialogListener(), false)
								.show(getFragmentManager(), NetworkErrorDialog.class.getName());
						return;
					}
				Intent intent = new Intent(CheckCertificationNumberActivity.this,
						CertificationNumberInputActivity.class);
					// The raw reply string is passed on unchanged under this extra key.
					intent.putExtra("INTENT_KEY_CERTIFICATE_NUMBER", response);
					// FLAG_ACTIVITY_NEW_TASK is set on the intent that starts the input screen.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
			};
}
