/*
 * Shows a bottom-anchored dialog that fills the screen on a transparent background and lets the
 * user choose how to pay at a connected vending machine. onCreateView creates the binding.
 * onViewCreated then wires the close handlers and runs one update method per button. Each update
 * reads shared state from VmApp, the vending activity's companion and the controller singleton to
 * pick an active or inactive image and a click handler. Active handlers dismiss the dialog and
 * report a numeric code to resultListener: 1 pass, 2 pay, 3 cash, 4 charge. Inactive handlers keep
 * the dialog open and write a reason into the shared textInactiveReasonPopup.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zaltador.cokeon.R;

import jp.co.galrevik.vmapp.api.model.charge.VmChargeSettings;
import jp.co.galrevik.vmapp.api.model.pass.PassAuthorizeVO;
import jp.co.galrevik.vmapp.api.model.pay.PayAuthorizeVO;
import jp.co.galrevik.vmapp.api.model.wallet.BalanceInquiryInfo;
import jp.co.galrevik.vmapp.api.model.wallet.CokeONMoneyInfo;
import jp.co.galrevik.vmapp.common.AnalyticsTracker;
import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.ui.cokecard.ticket.view.ConnectedTabHeaderView;
import jp.co.galrevik.vmapp.ui.cokecard.ticket.view.ConnectedTabItemView;
import jp.co.galrevik.vmapp.ui.vending.VendingConnectedActivity;
import com.bumptech.glide.request.RequestOptions;

public final class PayMethodDialogFragment extends BaseDialogFragment3 {
	/**
	 * create() returns a new fragment with default state, so the current tab starts as CASH.
	 */
	public static final Companion Companion = new Companion();
	/**
	 * Set in onCreateView and cleared in onDestroyView. Every getBinding() caller must run between
	 * those two calls, or it gets null.
	 */
	public ChangeOfPaymentMethodDialogBinding binding;

	/**
	 * @brief 現在選択中のタブ
	 */
	public ConnectedTabItemView.TabMode currentTab =
			ConnectedTabItemView.TabMode.CASH;

	public Drawable iconDrawable;

	/**
	 * Filled from the controller singleton in onViewCreated. updateCokeOnMoneyButton dereferences
	 * it, so it must be set before that method runs.
	 */
	public VendingMachineController sdkManager;

	/**
	 * Dismisses the dialog, reports code 2 if a listener is attached, then logs the pay tap.
	 */
	public static final void onPayClick(PayMethodDialogFragment fragment, View view){
		fragment.dismiss();
		if (fragment.resultListener != null) {
			fragment.resultListener.onResult(fragment, 2);            // Pay決済
		}

		AnalyticsTracker.logEvent(VmApp.getAppContext(), AnalyticsEvent.VMCONNECTION_TAP_PAY, null);
	}
	/**
	 * Mask 1 drops the pass argument, so only the pay status message is shown. The dialog stays
	 * open, and the tap is logged under the same event as an enabled pay tap.
	 */
	public static final void onPayDisabledClick(PayMethodDialogFragment fragment, View view){
		showHeaderMessageWithDefaults(fragment, null, ConnectedTabHeaderView.checkPayStatus(), 1, null);

		AnalyticsTracker.logEvent(VmApp.getAppContext(), AnalyticsEvent.VMCONNECTION_TAP_PAY, null);
	}
	/**
	 * Closes the dialog without calling resultListener, so the listener learns of no choice.
	 * onCancelClick behaves the same.
	 */
	public static final void onCloseClick(PayMethodDialogFragment fragment, View view){
		fragment.dismiss();
	}
	public static final void onCancelClick(PayMethodDialogFragment fragment, View view){
		fragment.dismiss();

	}
	/**
	 * Reports code 3. The cash button has no disabled handler, so this path is always available.
	 */
	public static final void onCashClick(PayMethodDialogFragment fragment, View view) {
		fragment.dismiss();
		if (fragment.resultListener != null) {
			fragment.resultListener.onResult(fragment, 3);            // 現金決済
		}

		AnalyticsTracker.logEvent(VmApp.getAppContext(), AnalyticsEvent.VMCONNECTION_TAP_CASH, null);
	}
	// Each set bit of mask replaces the matching status argument with null.
	public static void showHeaderMessageWithDefaults(PayMethodDialogFragment fragment, ConnectedTabHeaderView.PassStatus passStatus, ConnectedTabHeaderView.PayStatus payStatus, int mask, Object marker) {
		// Example: mask 3 nulls both statuses, and showStatusMessage then shows the popup with
		// empty text. marker is never read.
		if ((mask & 1) != 0) {
			passStatus = null;
		}

		if ((mask & 2) != 0) {
			payStatus = null;
		}

		fragment.showStatusMessage(passStatus, payStatus);
	}
    /**
     * Reports code 4 but, unlike the other choices, logs no analytics event.
     */
    public static final void onCokeOnMoneyClick(PayMethodDialogFragment fragment, View view) {
		fragment.dismiss();
		if (fragment.resultListener != null) {
			fragment.resultListener.onResult(fragment, 4);        // Coke On Money決済
		}
	}

    /**
     * Picks one reason in priority order and writes it into the popup. The order is maintenance,
     * then an unregistered wallet, then a network error. In a balance state it then checks the
     * balance limit, reauthentication and the charge setting. A state that is not a balance state
     * shows no reason.
     */
    public static final void onCokeOnMoneyDisabledClick(PayMethodDialogFragment fragment, View view) {
		VmChargeSettings chargeSettings = VmApp.getInstance().getChargeSettings();

		VendingConnectedActivity.Companion activityCompanion = VendingConnectedActivity.companion;
		VendingState currentState = activityCompanion.getCurrentState();
		// The popup is made visible before a reason is chosen. Branches without a reason hide it
		// again.
		fragment.getBinding().textInactiveReasonPopup.setVisibility(View.VISIBLE);

		TextView popup = fragment.getBinding().textInactiveReasonPopup;
		// Error code 503 or a maintenance state wins over every other reason, including the wallet
		// check.
		if (activityCompanion.getErrorCode() == 503 || currentState instanceof VendingState.MaintenanceState) {
			popup.setText(VmApp.getAppContext().getString(R.string.ngPassApiMaintenance));
		} else if (VmApp.getInstance().getWalletStatus() != 3) {
			popup.setText(VmApp.getAppContext().getString(R.string.needRegistWallet));
		} else {
            if (activityCompanion.getErrorCode() == 999 || currentState instanceof VendingState.ErrorState) {
                popup.setText(VmApp.getAppContext().getString(R.string.chargeNetworkError));
            } else if (currentState instanceof VendingState.BalanceState) {
                BalanceInquiryInfo info = ((VendingState.BalanceState) currentState).getBalanceInfo();

                // Example: with a threshold deposit of 5000, a balance of 5001 gives the limit
                // message formatted with 5001, while 5000 falls through. A null chargeSettings
                // skips this check.
                if (chargeSettings != null && info.getPrepaidValue() != null &&
                        info.getPrepaidValue().getBalanceTotal() >= chargeSettings.getBalanceThreshold().getDeposit() + 1){
                    popup.setText(VmApp.getAppContext().getString(R.string.cantCashChargelimitOver,
                                    chargeSettings.getBalanceThreshold().getDeposit() + 1));

                }else if(info.getResult() == 1){
                    popup.setText(VmApp.getAppContext().getString(R.string.specifyReauthenticationRequired));
                }else if (chargeSettings != null && (chargeSettings.getCharge() == null || chargeSettings.getCharge().getDeposit() != 1)) {
                    popup.setText(VmApp.getAppContext().getString(R.string.needChargeSetting));
                }else {
                    // No reason applies, so the popup is hidden again but keeps whatever text it
                    // had before.
                    fragment.getBinding().textInactiveReasonPopup.setVisibility(View.GONE);
                }
            } else {
                popup.setVisibility(View.GONE);
            }
		}
		// Runs for every branch, so a hidden popup still gets its leftover text as its
		// description.
		fragment.getBinding().textInactiveReasonPopup.setContentDescription(popup.getText());
		// With a listener attached, taps on the popup are consumed here instead of reaching
		// root, which would close the dialog.
		fragment.getBinding().textInactiveReasonPopup.setOnClickListener(clicked ->{
			onEmptyClick(clicked);
		});
	}

	public static final void onEmptyClick(View view){
		//NOP
	}

	/**
	 * Reports code 1, then logs the pass tap.
	 */
	public static final void onPassClick(PayMethodDialogFragment fragment, View view){
		fragment.dismiss();
		if (fragment.resultListener != null) {
			fragment.resultListener.onResult(fragment, 1);            // PASS決済
		}

		AnalyticsTracker.logEvent(VmApp.getAppContext(), AnalyticsEvent.VMCONNECTION_TAP_PASS, null);
	}
	
	/**
	 * Mask 2 drops the pay argument, so the pass status message is shown.
	 */
	public static final void onPassDisabledClick(PayMethodDialogFragment fragment, View view){
		showHeaderMessageWithDefaults(fragment, ConnectedTabHeaderView.checkPassStatus(), null, 2, null);

		AnalyticsTracker.logEvent(VmApp.getAppContext(), AnalyticsEvent.VMCONNECTION_TAP_PASS, null);
	}

	/**
	 * A hidden pay button gets no listener. Otherwise the button is active only when
	 * checkPayStatus returns OK. Every other status shows the inactive image and routes taps to
	 * onPayDisabledClick.
	 */
	public final void updatePayButton() {
		if (this.getPayVisibility() == View.GONE) {
			this.getBinding().buttonPay.setVisibility(View.GONE);
		} else {
			if (this.currentTab == ConnectedTabItemView.TabMode.PAY) {
				this.getBinding().imagePayCheck.setVisibility(View.VISIBLE);
			}

			boolean enabled = false;
			ConnectedTabHeaderView.PayStatus payStatus = ConnectedTabHeaderView.checkPayStatus();
			if (payStatus == ConnectedTabHeaderView.PayStatus.OK) {
				enabled = true;
			}

			if (enabled) {
				this.getBinding().buttonPay.setImageDrawable(this.getResources().getDrawable(R.drawable.button_pay_active));
			} else {
				this.getBinding().buttonPay.setImageDrawable(this.getResources().getDrawable(R.drawable.button_pay_inactive));
			}

			if (enabled) {
				this.getBinding().textInactiveReasonPopup.setVisibility(View.GONE);
				this.getBinding().paymentImage.setVisibility(View.VISIBLE);
				// Only the active case shows the card-type image, loaded into paymentImage.
				ImageLoader.load(this.getBinding().paymentImage, new RequestOptions(), VmApp.getInstance().getAuthorizeCardTypeImage(), this.getActivity(), VmApp.getAppContext());
				this.getBinding().buttonPay.setOnClickListener(new View.OnClickListener() {
					public final void onClick(View it) {
						onPayClick(PayMethodDialogFragment.this, it);
					}
				});
			} else {

				// An unsupported status shows no alert badge, while every other failure shows one.
				// Both cases hide paymentImage.
				if (payStatus != ConnectedTabHeaderView.PayStatus.NG_PAY_NOT_SUPPORT) {
					this.getBinding().imagePayAnnounce.setVisibility(View.VISIBLE);
					this.getBinding().imagePayAnnounce.setImageDrawable(this.getResources().getDrawable(R.drawable.badge_paymentmethod_butoon_alart));
					this.getBinding().paymentImage.setVisibility(View.GONE);

				} else {
					this.getBinding().imagePayAnnounce.setVisibility(View.GONE);
					this.getBinding().paymentImage.setVisibility(View.GONE);
				}

				this.getBinding().imagePayCheck.setVisibility(View.GONE);
				this.getBinding().buttonPay.setOnClickListener(new View.OnClickListener() {
					public final void onClick(View it) {
						onPayDisabledClick(PayMethodDialogFragment.this, it);
					}
				});
			}
			// The tab label and the card-type label are joined with no separator.
			this.getBinding().buttonPay.setContentDescription(VmApp.getAppContext().getString(R.string.tabPay) + VmApp.getInstance().getCardTypeLabel());
		}
	}

	/**
	 * Returns VISIBLE when the contract is AUTHORIZEING or AUTHORIZE_OK, or when an error reason
	 * is set. For example, a null pass authorize with no error reason gives GONE, but with a
	 * reason it gives VISIBLE.
	 */
	public final int getPassVisibility() {
		PassAuthorizeVO passAuthorize = VmApp.getInstance().getPassAuthorize();
		PassAuthorizeVO.ContractStatus contractStatus = passAuthorize != null ? passAuthorize.getContractStatus() : null;
		int visibility;
		if (contractStatus != PassAuthorizeVO.ContractStatus.AUTHORIZEING) {
			// Reads the pass authorize again rather than reusing contractStatus. Either read may
			// be null.
			passAuthorize = VmApp.getInstance().getPassAuthorize();
			if ((passAuthorize != null ? passAuthorize.getContractStatus() : null) != PassAuthorizeVO.ContractStatus.AUTHORIZE_OK && VmApp.getInstance().getPassAuthorizeErrorReason() == null) {
				visibility = View.GONE;
				return visibility;
			}
		}

		visibility = View.VISIBLE;
		return visibility;
	}
	/**
	 * Visible when authorized, or when the reason is maintenance or unauthenticated, so those
	 * failures can still explain themselves. Any other state hides the pay button.
	 */
	public final int getPayVisibility() {
		int visibility;
		if (VmApp.getInstance().getAuthorizeStatus() == PayAuthorizeVO.AuthorizeStatus.AUTHORIZE_OK
				|| VmApp.getInstance().getAuthorizeReason() == PayAuthorizeVO.AuthorizeReason.AUTHORIZE_MAINTENANCE
				|| VmApp.getInstance().getAuthorizeReason() == PayAuthorizeVO.AuthorizeReason.AUTHORIZE_NG_UNAUTHENTICATED) {
			visibility = View.VISIBLE;
		} else {
			visibility = View.GONE;
		}

		return visibility;
	}

	public final void setIconDrawable(Drawable value) {
		this.iconDrawable = value;
	}

	public final void setCashButtonListener() {
		this.getBinding().buttonCash.setOnClickListener(new View.OnClickListener() {
			public final void onClick(View it) {
				onCashClick(PayMethodDialogFragment.this, it);
			}
		});
	}

	public final void setSdkManager(VendingMachineController manager) {
		sdkManager = manager;
	}

	public final void setCurrentTab(ConnectedTabItemView.TabMode tab) {
		this.currentTab = tab;
	}

	/**
	 * A pass status wins when both statuses are non-null. The popup is made visible before the
	 * message is built because headerMessageOf and payMessageOf hide it again for statuses they
	 * have no text for.
	 */
	public final void showStatusMessage(ConnectedTabHeaderView.PassStatus passStatus, ConnectedTabHeaderView.PayStatus payStatus) {
		this.getBinding().textInactiveReasonPopup.setVisibility(View.VISIBLE);
		this.getBinding().textInactiveReasonPopup.setText(passStatus != null ? this.headerMessageOf(passStatus) : (payStatus != null ? this.payMessageOf(payStatus) : ""));
	}


	@Override
	public void onCreateContent() {
		final Activity activity = this.getActivity();

		if (activity != null) {
			VmApp.getInstance().attachDataStore(activity, "支払い変更ポップアップ");
		}
	}

	/**
	 * Sets bottom gravity on the window's layout attributes. A null dialog, window or attributes
	 * skips the change.
	 */
	public final void adjustDialogGravity() {
		Dialog dialog = this.getDialog();
		Window window;
		if (dialog != null) {
			window = dialog.getWindow();
			if (window != null) {
				WindowManager.LayoutParams attributes = window.getAttributes();
				if (attributes != null) {
					attributes.gravity = Gravity.BOTTOM;
				}
			}
		}
	}
	public final ChangeOfPaymentMethodDialogBinding getBinding() {
		return this.binding;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // attachToParent is false because the fragment returns the root itself.
    binding = ChangeOfPaymentMethodDialogBinding.inflate(inflater, container, false);
  
    ConstraintLayout root = getBinding().root;
    Dialog dialog = getDialog();
    if (dialog != null) {
      // FEATURE_NO_TITLE must be requested before the dialog's content is added, which is why it
      // happens here and not in onStart.
      dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    return root;
  }

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cleared after super so that getBinding() returns null once the view is gone.
		this.binding = null;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Unregisters this fragment from VmApp's display tracking before the base dismiss handling
		// runs.
		VmApp.getInstance().removeDisplay(this);
		super.onDismiss(dialog);
	}

	@Override
	public void onStart() {
		super.onStart();
		Dialog dialog = this.getDialog();
		Window window;
		if (dialog != null) {
			window = dialog.getWindow();
			if (window != null) {
				// Applied after super.onStart, once the dialog is showing. This makes the window
				// fill the screen with a transparent background, so only the layout's own views,
				// such as dialogBg, draw anything.
				window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
				window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			}
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Must come before updateCokeOnMoneyButton, which reads sdkManager.
		VendingMachineController reference = VendingMachineController.getInstance();
		this.setSdkManager(reference);
		this.getBinding().dialogBg.setVisibility(View.VISIBLE);
		// A tap on the background closes the dialog. The popup's own no-op listener keeps its taps
		// from reaching here.
		this.getBinding().root.setOnClickListener(new View.OnClickListener() {
			public final void onClick(View it) {
				onCloseClick(PayMethodDialogFragment.this, it);
			}
		});
		this.adjustDialogGravity();
		// When no money brand is supported, the cash button gets a cash-only image and
		// description.
		if (VendingMachineController.getInstance().allMoneyBrandsUnsupported()) {
			this.getBinding().buttonCash.setImageResource(R.mipmap.button_cash_only);
			this.getBinding().buttonCash.setContentDescription(VmApp.getAppContext().getString(R.string.tabCashOnly));
		}
		this.setCashButtonListener();
		// Several of these updates can hide the shared popup, so its visibility ends as the last
		// one to touch it left it.
		this.updatePayButton();
		this.updatePassButton();
		this.updateCokeOnMoneyButton();
		this.updateCashButton();
		this.getBinding().btnClose.setOnClickListener(new View.OnClickListener() {
			public final void onClick(View it) {
				onCancelClick(PayMethodDialogFragment.this, it);
			}
		});
	}
	
	/**
	 * Maps each pass failure to its message. Any other status, such as OK, hides the popup and
	 * returns an empty string.
	 */
	public final String headerMessageOf(ConnectedTabHeaderView.PassStatus status) {
		String message;
		switch (status) {
			case NG_PAY_NOT_SUPPORT:
				message = VmApp.getAppContext().getResources().getString(R.string.ngPassNotSupport);
				break;

			case NG_PASS_AMOUNT_UNAVAILABLE:
				message = VmApp.getAppContext().getResources().getString(R.string.ngPassAmountUnavailable);
				break;

			case NG_PASS_UNAVAILABLE_DEVICE:
				message = VmApp.getAppContext().getResources().getString(R.string.ngPassUnavailableDevice);
				break;

			case NG_PASS_API_MAINTENACNE:
				message = VmApp.getAppContext().getResources().getString(R.string.ngPassApiMaintenance);
				break;

			case NG_PASS_AUTHORIZEING:
				message = VmApp.getAppContext().getResources().getString(R.string.ngPassAuthorizing);
				break;

			default:
				this.getBinding().textInactiveReasonPopup.setVisibility(View.GONE);
				message = "";
		}

		return message;
	}

	/**
	 * Eight different failures share the invalid-key message, and MAINTENANCE reuses the pass
	 * maintenance text. Any other status hides the popup and returns an empty string.
	 */
	public final String payMessageOf(ConnectedTabHeaderView.PayStatus status) {
		String message;
		switch (status) {
			case NG_PAY_NOT_SUPPORT:
				message = VmApp.getAppContext().getResources().getString(R.string.ngPayNotSupport);
				break;

			case NG_PAY_API_FAILED:
			case NG_PAY_NEED_LOGIN:
			case NG_PAY_UNAVAILABLE_DEVICE:
			case NG_PAY_AUTHORIZE_FAILED:
			case NG_PAY_AUTHORIZING:
			case NG_PAY_INVALID_KEY:
			case NG_PAY_NO_TICKET:
			case NG_NO_PRODUCTS:
				message = VmApp.getAppContext().getResources().getString(R.string.ngPayInvalidKey);
				break;
			
			case MAINTENANCE:
				message = VmApp.getAppContext().getResources().getString(R.string.ngPassApiMaintenance);
				break;
			
			default:
				this.getBinding().textInactiveReasonPopup.setVisibility(View.GONE);
				message = "";
		}

		return message;
	}
	
	public final VendingMachineController getSdkManager() {
		return this.sdkManager;
	}

	/**
	 * Only shows the check mark. The cash listener is set separately by setCashButtonListener.
	 */
	public final void updateCashButton() {
		if (this.currentTab == ConnectedTabItemView.TabMode.CASH) {
			this.getBinding().imageCashCheck.setVisibility(View.VISIBLE);
		}

	}
	/**
	 * When the controller is not isReady2, the charge button and its divider are hidden and btnPay
	 * uses the plain change text. Otherwise the charge button is shown, and it becomes active only
	 * if five conditions all hold.
	 */
	public final void updateCokeOnMoneyButton() {
		if (!this.getSdkManager().isReady2()) {
			this.getBinding().bottedLine.setVisibility(View.GONE);
			this.getBinding().buttonCharge.setVisibility(View.GONE);
			this.getBinding().btnPay.setText(VmApp.getAppContext().getString(R.string.buttonChangeText));

		} else {
			this.getBinding().btnPay.setText(VmApp.getAppContext().getString(R.string.btnPayTypeChange));

			ImageView bottedLine = this.getBinding().bottedLine;
			bottedLine.setVisibility(View.VISIBLE);
			this.getBinding().buttonCharge.setVisibility(View.VISIBLE);
			VmChargeSettings chargeSettings = VmApp.getInstance().getChargeSettings();

			boolean walletStatusOK = VmApp.getInstance().getWalletStatus() == 3;
			VmChargeSettings.ChargeData charge;
			// Needs a charge entry whose deposit is exactly 1. onCokeOnMoneyDisabledClick uses the
			// same test to choose the charge-setting reason.
			boolean chargeSettingOK = chargeSettings != null && (charge = chargeSettings.getCharge()) != null && charge.getDeposit() == 1;

			VendingConnectedActivity.Companion activityCompanion = VendingConnectedActivity.companion;
			VendingState currentState = activityCompanion.getCurrentState();
			// Any non-zero error code, such as 503 or 999, makes the button inactive.
			boolean allApiErrorOK = activityCompanion.getErrorCode() == 0;
			boolean isInBalanceOK = false;
			boolean cardRegistOK = false;

			// Outside a balance state, or without charge settings, both flags stay false, so the
			// button is inactive.
			if (currentState instanceof VendingState.BalanceState && chargeSettings != null) {
				VendingState.BalanceState balanceState = (VendingState.BalanceState) currentState;
				CokeONMoneyInfo prepaidValue = balanceState.getBalanceInfo().getPrepaidValue();
				// Example: with a threshold deposit of 5000, a balance of 5000 passes and 5001
				// fails. This is the reverse of the limit check in onCokeOnMoneyDisabledClick.
				isInBalanceOK = prepaidValue != null && prepaidValue.getBalanceTotal() < (chargeSettings.getBalanceThreshold().getDeposit() + 1);
				// Only result 0 counts as a registered card.
				cardRegistOK = balanceState.getBalanceInfo().getResult() == 0;
			}

			if(walletStatusOK && chargeSettingOK && isInBalanceOK && cardRegistOK && allApiErrorOK){
				this.getBinding().buttonCharge.setImageResource(R.mipmap.button_cokeonmoney);
				this.getBinding().textInactiveReasonPopup.setVisibility(View.GONE);
				this.getBinding().buttonCharge.setOnClickListener(new View.OnClickListener() {
					public final void onClick(View it) {
						onCokeOnMoneyClick(PayMethodDialogFragment.this, it);
					}
				});
			}else {
				this.getBinding().buttonCharge.setImageResource(R.mipmap.button_cokeonmoney_inactive);
				this.getBinding().buttonCharge.setOnClickListener(new View.OnClickListener() {
					public final void onClick(View it) {
						onCokeOnMoneyDisabledClick(PayMethodDialogFragment.this, it);
					}
				});
			}}
	}
	
	public final void updatePassButton() {
		if (this.getPassVisibility() == View.GONE) {
			this.getBinding().buttonPass.setVisibility(View.GONE);
		} else {
			if (this.currentTab == ConnectedTabItemView.TabMode.PASS) {
				this.getBinding().imagePassCheck.setVisibility(View.VISIBLE);
			}

			ConnectedTabHeaderView.PassStatus passStatus = ConnectedTabHeaderView.checkPassStatus();
			boolean enabled = false;
			if (passStatus == ConnectedTabHeaderView.PassStatus.OK) {
				enabled = true;
			}
			// The badge is hidden first and comes back only for maintenance, an API failure or an
			// authorizing contract, so a stale badge never remains.
			this.getBinding().imagePassAnnounce.setVisibility(View.GONE);
			if (enabled) {
				this.getBinding().buttonPass.setImageDrawable(this.getResources().getDrawable(R.drawable.button_pass_active));
			} else {
				this.getBinding().buttonPass.setImageDrawable(this.getResources().getDrawable(R.drawable.button_pass_inactive));
			}

			if (enabled) {
				this.getBinding().textInactiveReasonPopup.setVisibility(View.GONE);
				this.getBinding().buttonPass.setOnClickListener(new View.OnClickListener() {
					public final void onClick(View it) {
						onPassClick(PayMethodDialogFragment.this, it);
					}
				});
			} else {
				// Both API problems show the badge. Other failures show it only while the contract
				// is still AUTHORIZEING.
				if (passStatus == ConnectedTabHeaderView.PassStatus.NG_PASS_API_MAINTENACNE || passStatus == ConnectedTabHeaderView.PassStatus.NG_PASS_API_FAILED) {
					this.getBinding().imagePassAnnounce.setVisibility(View.VISIBLE);
				} else {
					PassAuthorizeVO passAuthorize = VmApp.getInstance().getPassAuthorize();
					if ((passAuthorize != null ? passAuthorize.getContractStatus() : null) == PassAuthorizeVO.ContractStatus.AUTHORIZEING) {
						this.getBinding().imagePassAnnounce.setVisibility(View.VISIBLE);
					}
				}

				this.getBinding().buttonPass.setOnClickListener(new View.OnClickListener() {
					public final void onClick(View it) {
						onPassDisabledClick(PayMethodDialogFragment.this, it);
					}
				});
			}
		}
	}

	public static final class Companion {
		public final PayMethodDialogFragment create() {
			return new PayMethodDialogFragment();
		}

		public Companion() {
		}
	}
}
