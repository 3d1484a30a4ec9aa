/*
 * A full-width dialog fragment anchored to the bottom of the screen that shows a quick menu with
 * close, help, vending machine and wallet buttons. onCreateView sets the window's size, position
 * and animation, inflates the binding and then calls bindClickListeners, which wires the buttons
 * and switches to the in-use state when the controller reports being in region. showUsingVmState
 * and hideUsingVmState toggle the highlight and the remaining-time view, and they rely on binding
 * already being inflated. The companion's helpers register and unregister receivers for one local
 * broadcast action and send that action with an on/off flag.
 */
package unnamed

import android.content.BroadcastReceiver
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.zaltador.cokeon.R
import jp.co.galrevik.vmapp.common.AnalyticsTracker
import jp.co.galrevik.vmapp.common.VmApp
import jp.co.galrevik.vmapp.ui.BaseActivity
import jp.co.galrevik.vmapp.ui.WebViewActivity
import jp.co.galrevik.vmapp.ui.vm.VendingMachineActivity
import jp.co.galrevik.vmapp.ui.wallet.WalletActivity

/**
 * クイックメニュー
 */
class QuickMenuDialog : BaseDialogFragment3() {
	/**
	 * Assigned only in onCreateView, so any method touching it before the view is created throws
	 * UninitializedPropertyAccessException.
	 */
	private lateinit var binding: DialogVmQuickMenuBinding
    
    private var usingVm: Boolean = false
    
    fun showUsingVmState() {
        usingVm = true
        // The fragment must be attached when this runs, because context!! throws when the context
        // is null.
        binding.vendingMachineButton.backgroundTintList = ColorStateList.valueOf(context!!.getColor(R.color.usingVmYellowInRegion))
        binding.usingVmButton.isActivated = true
        
        // The host must be a BaseActivity or this cast throws ClassCastException; the remaining
        // time is treated as milliseconds by postDelayed below.
        val baseActivity = (activity as BaseActivity)
        val remainingTime = baseActivity.getRemainingTime()
        // A zero or negative time leaves the remaining-time view in whatever visibility it already
        // had.
        if(remainingTime > 0) {
            binding.remainingTimeView.visibility = View.VISIBLE
			activity?.let { activity ->
                VmApp.getInstance().attachDataStore(activity, "自販機近接案内（ポップアップ）")
            }
            binding.remainingTimeView.setOnClickListener {
                val intent = Intent(context, VendingMachineActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
            }
            
            // hide the remaining time view once the remaining time has elapsed
            binding.remainingTimeView.postDelayed({
                binding.remainingTimeView.visibility =  View.INVISIBLE
            }, remainingTime)
        }
        
    }
	
	fun hideUsingVmState() {
        usingVm = false
        binding.usingVmButton.isActivated = false
        // Clearing the tint list returns the button to its default tint, which undoes the yellow
        // set in showUsingVmState.
        binding.vendingMachineButton.backgroundTintList = null
        binding.remainingTimeView.visibility = View.INVISIBLE
    }

    fun bindClickListeners() {
        binding.dismissButton.setOnClickListener {
            dismiss()
        }

        binding.helpButton.setOnClickListener {
            AnalyticsTracker.trackEvent(context, QuickMenuEvent.QUICKMENU_TAP_FAQ)
            val url =  String.format("https://help.example/spn/app/help/?appid=%s&version=%s", VmApp.getInstance().appId, AppUtils.getAppVersionName())
            val intent = Intent(context, WebViewActivity::class.java)
            intent.putExtra("url", url)
            intent.putExtra("title", R.string.strTitleWebViewHelp)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
        }

        binding.vendingMachineButton.setOnClickListener {
            AnalyticsTracker.trackEvent(context, QuickMenuEvent.QUICKMENU_TAP_VM)
            val intent = Intent(context, VendingMachineActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
        }

        binding.walletButton.setOnClickListener {
            AnalyticsTracker.trackEvent(context, QuickMenuEvent.QUICKMENU_TAP_OSAIFU)
            startActivity(Intent(context, WalletActivity::class.java))
        }

        binding.closeButton.setOnClickListener {
            dismiss()
        }
        
        // This runs on every onCreateView, so a recreated view picks up the current region state
        // again.
        if(VendingMachineController.getInstance().checkInRegion()) {
            showUsingVmState()
        }
    }

    override fun onCreateContent() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.VmFullWidthDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // DialogFragment has already created the dialog by this point, so its window attributes
        // can be set before the content is inflated.
        dialog?.let{
            val window = it.window
            if (window != null) {
                window.attributes.width = WindowManager.LayoutParams.MATCH_PARENT
                window.attributes.height = WindowManager.LayoutParams.WRAP_CONTENT
                window.attributes.gravity = Gravity.BOTTOM
                window.attributes.windowAnimations = R.style.QuickMenuDialogAnim
            }
        }

        // The binding has to exist before bindClickListeners, which reads it and may call
        // showUsingVmState.
        binding = DialogVmQuickMenuBinding.inflate(inflater, container,false)
        bindClickListeners()
        return binding.root
    }
    
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Clears the shared flag on BaseActivity so that the quick menu is no longer recorded as
        // showing.
        BaseActivity.isShowQuickMenu = false
		// The close event is logged on every dismissal, whether it comes from either button, a
		// cancel or a programmatic dismiss.
		AnalyticsTracker.trackEvent(context, QuickMenuEvent.QUICKMENU_TAP_CLOSE)
    }
    
    override fun onResume() {
        super.onResume()
        // Lets a back press or an outside touch cancel the dialog each time it resumes.
        isCancelable = true
    }

    fun isShowing(): Boolean {
        // Returns false before the dialog exists and after it is gone.
        return dialog?.isShowing ?: false
    }

    companion object {
        /** @return インスタンス */
        @JvmStatic
        fun newInstance(): QuickMenuDialog {
            return QuickMenuDialog()
		}
		
		@JvmStatic
        fun unregisterReceiver2(receiver: BroadcastReceiver){
            // LocalBroadcastManager delivers only within this app process, so register and
            // unregister have to use the same receiver instance.
            LocalBroadcastManager.getInstance(VmApp.getAppContext()).unregisterReceiver(receiver)
        }
		
		@JvmStatic
        fun registerReceiver2(receiver: BroadcastReceiver){
            // The action string must match the one sent by setQuickMenuSwitch, because that shared
            // action is the only link between sender and receivers.
            val filter = IntentFilter("jp.co.galrevik.cocacolasdk.ACTION_SHOW_QUICK_MENU")
            LocalBroadcastManager.getInstance(VmApp.getAppContext()).registerReceiver(receiver, filter)
        }
		
		@JvmStatic
        fun setQuickMenuSwitch(isOn: Boolean){
            // Receivers read the boolean extra to learn whether the quick menu is switched on or
            // off.
            val intent = Intent("jp.co.galrevik.cocacolasdk.ACTION_SHOW_QUICK_MENU").apply {
                putExtra("jp.co.galrevik.cocacolasdk.EXTRA_SWITCH_QUICK_MENU", isOn)
            }
            LocalBroadcastManager.getInstance(VmApp.getAppContext()).sendBroadcast(intent)
        }
    }
}
