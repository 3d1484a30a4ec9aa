/*
 * Shows the completion screen after a cash charge. onCreate gives haptic feedback or a vibration,
 * plays a one-shot charge animation, and fills in the charged amount and an optional completion
 * time from the intent extras. onResume then logs an analytics event with the amount that onCreate
 * stored, so it depends on onCreate having run first. Most of the BaseActivity dialog and
 * navigation hooks are overridden as no-ops, so they do not interrupt this screen.
 */
package jp.co.galrevik.vmapp.ui.cash

import android.animation.Animator
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.Vibrator
import android.view.HapticFeedbackConstants
import android.view.KeyEvent
import android.view.View

import com.zaltador.cokeon.R

import java.text.SimpleDateFormat

import jp.co.galrevik.vmapp.common.AnalyticsTracker
import jp.co.galrevik.vmapp.common.VmApp
import jp.co.galrevik.vmapp.ui.BaseActivity

import unnamed.ActivityCashChargedBinding
import unnamed.AnalyticsEvent2
import unnamed.AnalyticsParamKey
import unnamed.OptionalUpdateDialog
import unnamed.StatusBarHelper
import unnamed.VendingMachineController
import unnamed.VibrateUtil
import unnamed.performHapticWhenAttached

/**
 * 現金チャージ画面
 */
class CashChargedActivity : BaseActivity() {
    /** 入金額 */
    private var chargeAmount = 0

    /** バインド */
    private lateinit var binding: ActivityCashChargedBinding

    /**
     * 現金チャージ画面
     *
     * @param savedInstanceState Bundle
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The binding must exist before setContentView and before playChargeAnimation, which reads
        // chargingAnimationView from it.
        binding = ActivityCashChargedBinding.inflate(layoutInflater)

        StatusBarHelper.setStatusBarColor(this, "#ffffff")

        setContentView(binding.root)

        // API30以降はhaptic feedbackを使用
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val rootView = window.decorView.rootView
            // ViewがWindowにアタッチされて、描画準備ができてからhapticを実行する
            rootView.performHapticWhenAttached(HapticFeedbackConstants.CONFIRM)
        } else {
            // API30未満は従来の振動実行
            VibrateUtil.vibrate(this, 1, 0L, 0)
        }

        // チャージアニメーション開始
        playChargeAnimation()

        // ダイアログが表示されている場合は消す
        progressDialog?.apply {
            // The progress dialog can exist without being shown, so it is dismissed only while it
            // is showing.
            if (this.isShowing) {
                dismiss()
            }
        }

        // 受け取ったパラメータを表示
        val intent = intent
        // A missing extra falls back to 0, so the screen and the analytics event both show a zero
        // amount.
        chargeAmount = intent.getIntExtra("chargeAmount", 0)
        // The string resource is used as a format pattern, with chargeAmount as its only argument.
        binding.textChargeAmount.text =
            resources.getText(R.string.chargeAmount).toString().format(chargeAmount)

        // チャージ完了日時が渡された場合のみ、表示
        val chargeDateTime = intent.getStringExtra("chargeDateTime")
        chargeDateTime?.also { published ->
            val sourceFormat = SimpleDateFormat("yyyyMMddHHmmss")
            val destinationFormat = SimpleDateFormat("yyyy/MM/dd HH:mm")
            // If parsing fails, the exception is caught here and the completion-time view keeps
            // the visibility it had in the layout.
            try {
                // 日付の整形
                val date = sourceFormat.parse(published)
                val formattedDate = destinationFormat.format(date)

                val format = resources.getText(R.string.cashChargeDateTime).toString()
                binding.textChargeCompleteDateTime.run {
                    text = format.format(formattedDate)
                    visibility = View.VISIBLE
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // 閉じるボタン設定
        binding.btnClose.run {
            // アイコン画像の設定
            setLeftIcon(R.mipmap.btn_close)
            contentDescription =
                getString(R.string.close) + getString(R.string.descriptionButton)
            setTitle(getString(R.string.close))
            // Before closing, the screen asks the vending machine controller to check its
            // readiness.
            setOnclick {
                // VM状態の問い合わせを行う
                VendingMachineController.getInstance().checkReadiness()
                finish()
            }
        }
    }

    /**
     * This hook is a no-op, so no must-buy dialog is dismissed or shown on this screen.
     */
    override fun dismissMustBuyDialogAndShowNewOneIfNecessary() {}

    /**
     * This returns false without calling super, so the activity and its views never receive key
     * events. That includes the back key, which leaves the close button as the way out.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        return false
    }

    /**
     * ResumeState時の処理
     */
    override fun onResume() {
        super.onResume()

        // タグを紐づけ
        VmApp.getInstance().attachDataStore(
            this,
            "現金チャージ - 受付完了"
        )

        // ユーザーアクションを登録
        val extras = mutableMapOf<AnalyticsParamKey, String>()
        // chargeAmount was set in onCreate, which always runs before onResume.
        extras[AnalyticsParamKey.CHARGE_AMOUNT] = chargeAmount.toString()

        AnalyticsTracker.logEvent(this, AnalyticsEvent2.CASHCHARGE_COMPLETE_RECEPTION, extras)
    }

    /**
     * チャージアニメーションの再生
     */
    private fun playChargeAnimation() {
        // タグを紐づけ
        VmApp.getInstance().attachDataStore(
            this,
            "現金チャージ - チャージ演出"
        )
        // チャージアニメーション
        val animationView = binding.chargingAnimationView
        // This call dismisses the dialog without checking whether it is showing.
        progressDialog?.dismiss()
        animationView.visibility = View.VISIBLE
        animationView.addAnimatorListener(
            object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                    // 端末を振動させる
                    val vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
                    // This one-second vibration at the start of the animation comes in addition to
                    // the feedback given in onCreate.
                    vibrator.vibrate(1000)
                }

                override fun onAnimationEnd(animation: Animator) {
                    // The animation view is hidden once playback ends, so it no longer covers the
                    // charge details.
                    binding.chargingAnimationView.visibility = View.GONE
                }

                override fun onAnimationCancel(animation: Animator) = Unit
                override fun onAnimationRepeat(animation: Animator) = Unit
            }
        )
        // The listener is registered before playback starts, so onAnimationStart fires for this
        // run.
        animationView.setAnimation("cashcharge_staging.json")
        animationView.playAnimation()
    }

    /** {@inheritDoc} */
    override fun showVmDormantUserDialogFragment(tag: String?) {
    }

    /** {@inheritDoc} */
    override fun showVmNewsDialogFragment(tag: String?) {
    }

    /** {@inheritDoc} */
    override fun showVmTicketExpirationReminderDialogFragment(tag: String?) {
    }

    /** {@inheritDoc} */
    override fun showOptionalUpdateDialogFragmentIfExists(dialog: OptionalUpdateDialog) {
        // The dialog is not shown here. It is passed to VmApp.setAdjustHelper instead.
        VmApp.getInstance().setAdjustHelper(dialog)
    }

    override fun showVendingConnectedActivity() {
        // 自動販売機接続後遷移しない
    }

    override fun didChangeButtonAvailable(available: Boolean) {
        // ボタンのローディング対象にならないので何もしない
    }

    override fun showVendingGuideActivityOnReturnFromBackground() {
        // このActivity表示中に起動できる自販機ガイド画面はないため何もしない
    }

    companion object
}
