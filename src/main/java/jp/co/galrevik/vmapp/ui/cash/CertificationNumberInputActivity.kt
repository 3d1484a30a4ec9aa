/*
 * Collects a five-digit number across five single-character fields and compares it with the number
 * passed in the launching intent. On a match it starts the charge through the vending machine
 * controller, shows a loading icon and hides the keyboard. On a mismatch it vibrates, shakes the
 * input and clears every field. The five digit fields are the shared state: typing moves focus
 * forward, a delete key-up clears the last filled field, and any focus gain is sent to the first
 * empty field. onResume reads the expected number and starts a countdown that drives the progress
 * bar, and onPause cancels it.
 */
package jp.co.galrevik.vmapp.ui.cash

import android.content.Context
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.view.HapticFeedbackConstants
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.view.inputmethod.InputMethodManager
import com.zaltador.cokeon.R
import jp.co.galrevik.vmapp.common.AnalyticsTracker
import jp.co.galrevik.vmapp.common.VmApp
import jp.co.galrevik.vmapp.ui.BaseVendingActivity
import jp.co.galrevik.vmapp.ui.cokecard.ticket.view.ConnectedTabItemView
import unnamed.AnalyticsEvent2
import unnamed.AnalyticsParamKey
import unnamed.CertificationNumberInputBinding
import unnamed.DpUtil
import unnamed.ImageLoader
import unnamed.Logger2
import unnamed.NetworkErrorDialog
import unnamed.VendingMachineController
import unnamed.VibrateUtil
import unnamed.performHapticWhenAttached

class CertificationNumberInputActivity :  BaseVendingActivity() ,TextWatcher, View.OnFocusChangeListener, View.OnKeyListener{

    private lateinit var binding: CertificationNumberInputBinding
    /**
     * Each digit field holds the one character accepted into the matching input, or is empty. The
     * entry is checked only once all five are non-empty.
     */
    private var digit1 = ""
    private var digit2 = ""
    private var digit3 = ""
    private var digit4 = ""
    private var digit5 = ""
    /**
     * Expected number, set from the intent in onResume and left empty when the extra is absent.
     */
    private var certificateNumber = ""
    /**
     * Created in onResume only when a display duration is configured. onPause cancels and clears
     * it, so each resume starts a new one.
     */
    private var countDownTimer: CountDownTimer? = null
    /**
     * Gives the first field focus with the keyboard forced visible. It then registers this
     * activity as the text, focus and key listener of all five fields, so one set of callbacks
     * drives the whole entry. The layout listener reruns the keyboard adjustment after every
     * layout pass.
     */
    private fun setupListeners() {
        binding.input1.apply {
            isFocusable = true
            isFocusableInTouchMode = true
            requestFocus()
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
        }
        binding.input1.addTextChangedListener(this)
        binding.input2.addTextChangedListener(this)
        binding.input3.addTextChangedListener(this)
        binding.input4.addTextChangedListener(this)
        binding.input5.addTextChangedListener(this)
        binding.input1.onFocusChangeListener = this
        binding.input2.onFocusChangeListener = this
        binding.input3.onFocusChangeListener = this
        binding.input4.onFocusChangeListener = this
        binding.input5.onFocusChangeListener = this
        binding.input1.setOnKeyListener(this)
        binding.input2.setOnKeyListener(this)
        binding.input3.setOnKeyListener(this)
        binding.input4.setOnKeyListener(this)
        binding.input5.setOnKeyListener(this)
        binding.scrollContainer.viewTreeObserver.addOnGlobalLayoutListener {
            adjustForKeyboard(binding)
        }
    }
    // Shifts the layout up so the input area stays above the soft keyboard
    private fun adjustForKeyboard(binding: CertificationNumberInputBinding) {
        val rect = Rect()
        binding.scrollContainer.getWindowVisibleDisplayFrame(rect)
        val visibleHeight = rect.height()

        val inputAreaBottom = binding.inputArea.bottom

        // Example: with a visible frame height of 1200 px and an input bottom of 1300 px,
        // translationY becomes -(100 + 60dp in px). When the area fits, the offset returns to 0.
        if (inputAreaBottom > visibleHeight) {
            binding.scrollContainer.translationY = -(inputAreaBottom - visibleHeight + DpUtil.toPx(60f).toFloat())
        } else {
            binding.scrollContainer.translationY = 0f
        }
    }
    /**
     * Only a one-character edit stores a digit, and only in the field that has focus. Clearing
     * that field's focus before the next field requests it keeps the store to exactly one field. A
     * deletion (length 0) falls through to the completion check, which stays false while any digit
     * is empty.
     */
    override fun afterTextChanged(s: Editable?) {
        if (s?.length == 1) {
            if(binding.input1.hasFocus()) {
                digit1 = s.toString()
                binding.input1.clearFocus()
                binding.input1.background = getDrawable(R.drawable.vm_input_focused)
                binding.input2.requestFocus()
            } else if (binding.input2.hasFocus()) {
                digit2 = s.toString()
                binding.input2.clearFocus()
                binding.input2.background = getDrawable(R.drawable.vm_input_focused)
                binding.input3.requestFocus()
            } else if (binding.input3.hasFocus()) {
                digit3 = s.toString()
                binding.input3.clearFocus()
                binding.input3.background = getDrawable(R.drawable.vm_input_focused)
                binding.input4.requestFocus()
            } else if (binding.input4.hasFocus()) {
                digit4 = s.toString()
                binding.input4.clearFocus()
                binding.input4.background = getDrawable(R.drawable.vm_input_focused)
                binding.input5.requestFocus()
            } else if (binding.input5.hasFocus()) {
                digit5 = s.toString()
                binding.input5.clearFocus()
                binding.input5.background = getDrawable(R.drawable.vm_input_focused)
            }
        }
        // Runs after every edit. Once the fifth digit arrives, the joined string (for example
        // "1","2","3","4","5" gives "12345") is logged with the expected number before they are
        // compared.
        if(digit1.isNotEmpty() && digit2.isNotEmpty() && digit3.isNotEmpty() && digit4.isNotEmpty() && digit5.isNotEmpty()) {
            val str = digit1 + digit2 + digit3 + digit4 + digit5
            Logger2.f("str:" + str)

            val input_5digits = mutableMapOf<AnalyticsParamKey, String>().apply {
                put(AnalyticsParamKey.INPUT_NUMBER, str)
                put(AnalyticsParamKey.DISPLAY_NUMBER, certificateNumber)
            }
            AnalyticsTracker.logEvent(this, AnalyticsEvent2.CASHCHARGE_SUBMIT_NUMBER, input_5digits)
            // On a match the fields stay filled, so onFinish later skips the timeout dialog.
            if (str == certificateNumber) {
                VendingMachineController.getInstance().applySpecifiedAmountCharge()
                ImageLoader.display(binding.loadingIcon, R.drawable.purchase_loading)
                binding.loadingIcon.setVisibility(View.VISIBLE)
                val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputMethodManager.hideSoftInputFromWindow(binding.input5.windowToken, 0)
            } else {
                // The REJECT haptic constant exists only from Android R; older versions use the
                // vibrate helper instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    window.decorView.rootView.performHapticWhenAttached(HapticFeedbackConstants.REJECT)
                } else {
                    VibrateUtil.vibrate(this, 2, 0L, 0)
                }
                val shake = AnimationUtils.loadAnimation(this, R.drawable.charge_input_shake)
                binding.shakeTarget.startAnimation(shake)

                // The digits are cleared before the setText calls because each setText fires
                // afterTextChanged with length 0. The completion check must then see empty digits,
                // or it would submit the old number again.
                digit1 = ""
                digit2 = ""
                digit3 = ""
                digit4 = ""
                digit5 = ""
                binding.input1.setText(digit1)
                binding.input1.requestFocus()
                binding.input2.setText(digit2)
                binding.input2.background = getDrawable(R.drawable.vm_input_normal)
                binding.input3.setText(digit3)
                binding.input3.background = getDrawable(R.drawable.vm_input_normal)
                binding.input4.setText(digit4)
                binding.input4.background = getDrawable(R.drawable.vm_input_normal)
                binding.input5.setText(digit5)
                binding.input5.background = getDrawable(R.drawable.vm_input_normal)
                binding.inputArea.setVisibility(View.VISIBLE)
                AnalyticsTracker.logEvent(this, AnalyticsEvent2.CASHCHARGE_MISTAKE_NUMBER, null)
            }
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = CertificationNumberInputBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupTabHeaderSafe(ConnectedTabItemView.TabMode.CASH)
        setupListeners()
    }
    /**
     * Whichever field gains focus, focus is moved to the first empty field, or to the fifth when
     * all are filled. This keeps a tap from placing a digit out of order.
     */
    override fun onFocusChange(v: View?, isFocused: Boolean) {
        if(isFocused) {
            if (digit1.isEmpty()) {
                binding.input1.requestFocus()
            } else if (digit2.isEmpty()) {
                binding.input2.requestFocus()
            } else if (digit3.isEmpty()) {
                binding.input3.requestFocus()
            } else if (digit4.isEmpty()) {
                binding.input4.requestFocus()
            } else if (digit5.isEmpty()) {
                binding.input5.requestFocus()
            } else {
                binding.input5.requestFocus()
            }
        }
    }

    /**
     * Delete is acted on only at key-up, and that key-up is consumed even when every field is
     * already empty. Key-down returns false, so the field's own handling still runs. Delete clears
     * the last filled digit: with three digits entered, it empties input3 and focuses it.
     */
    override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
        if(keyCode == KeyEvent.KEYCODE_DEL) {
            if(event?.action != KeyEvent.ACTION_UP) return false
            if(digit5.isNotEmpty()) {
                digit5 = ""
                binding.input5.setText(digit5)
                binding.input5.background = getDrawable(R.drawable.vm_input_normal)
                binding.input5.requestFocus()
            } else if (digit4.isNotEmpty()) {
                digit4 = ""
                binding.input4.setText(digit4)
                binding.input4.background = getDrawable(R.drawable.vm_input_normal)
                binding.input4.requestFocus()
            } else if (digit3.isNotEmpty()) {
                digit3 = ""
                binding.input3.setText(digit3)
                binding.input3.background = getDrawable(R.drawable.vm_input_normal)
                binding.input3.requestFocus()
            } else if (digit2.isNotEmpty()) {
                digit2 = ""
                binding.input2.setText(digit2)
                binding.input2.background = getDrawable(R.drawable.vm_input_normal)
                binding.input2.requestFocus()
            } else if (digit1.isNotEmpty()) {
                digit1 = ""
                binding.input1.setText(digit1)
                binding.input1.requestFocus()
            }
            return true
        }
        return false
    }

    /**
     * The expected number is read again from the intent on each resume. Without a current machine
     * the method returns before any countdown starts.
     */
    override fun onResume() {
        super.onResume()
        VmApp.getInstance().attachDataStore(this, "現金チャージ - 認証番号入力")

        val cert = intent.getStringExtra("INTENT_KEY_CERTIFICATE_NUMBER")
        certificateNumber = cert ?: ""

        VendingMachineController.getInstance().currentMachine ?: return

        val settings = VmApp.getInstance().chargeSettings
        // Example: with 30 display seconds the bar max is 300 and the timer runs 30000 ms, ticking
        // every 100 ms. With 12340 ms left, the progress is 123, so one bar step is a tenth of a
        // second.
        settings?.sdkSettings?.authCodeDisplaySeconds?.let {
            binding.progressBar.max = it * 10
            val millisInFuture = (it * 1000).toLong()
            countDownTimer = object : CountDownTimer(millisInFuture, 100) {
                override fun onFinish() {
                    binding.progressBar.progress = 0
                    val title = getString(R.string.chargeTimeout)
                    val message = getString(R.string.pleaseRetry)
                    val left = getString(R.string.close)
                    val dialog = NetworkErrorDialog.Companion().newInstance(title, message, left, null, TimeoutDialogListener(), false)
                    // The timeout dialog is shown only while some digit is still empty.
                    if (digit1.isEmpty() || digit2.isEmpty() || digit3.isEmpty() || digit4.isEmpty() || digit5.isEmpty()) {
                        dialog.show(fragmentManager, "javaClass")
                    }
                }
                override fun onTick(millisUntilFinished: Long) {
                    binding.progressBar.progress = millisUntilFinished.toInt() / 100
                }
            }.start()
        }
    }

    /**
     * Cancelling before super.onPause stops ticks from updating the views while paused. Setting
     * the field to null lets onResume create a fresh timer.
     */
    override fun onPause() {
        countDownTimer?.cancel()
        countDownTimer = null
        super.onPause()
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }
}
