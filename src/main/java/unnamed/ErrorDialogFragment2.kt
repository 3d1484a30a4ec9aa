/*
 * Shows an error dialog whose title, message and optional link text come from string resource ids
 * that create places in its arguments. onCreateView fills the bound layout and, when a link id is
 * set, makes that text clickable inside the message. The button reports result 1 and the link
 * reports result 2 to the result listener, each after dismissing the dialog. onCreateContent
 * passes VmApp a screen name derived from the title.
 */
package unnamed

import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.zaltador.cokeon.R
import jp.co.galrevik.vmapp.common.VmApp

class ErrorDialogFragment2 : BaseDialogFragment3() {

    private lateinit var binding: ErrorDialogBinding

    // This dialog's own ids, from its arguments, which a recreated or restored dialog gets back too.
    private val titleRes get() = arguments.getInt("titleRes")
    private val messageRes get() = arguments.getInt("messageRes")
    private val linkTextRes get() = arguments.getInt("linkTextRes")
    private val deleteMode get() = arguments.getBoolean("deleteMode")

    /**
     * タイトルに対応する画面名を VmApp に渡す
     */
    override fun onCreateContent() {
        // Only the six listed title ids give a screen name, and deleteMode matters only for
        // strAccountAuthDialogTitle, where true gives the deletion name; any other title passes an
        // empty string.
        val title = when (titleRes) {
            R.string.strAccountConfirmDialogTitle -> "認証エラー"
            R.string.strAccountErrorDialogTitle -> "汎用エラー"
            R.string.strAccountConnectErrorDialogTitle -> "アクセス集中エラー"
            R.string.strAccountDeleteDialogTitle -> "アカウント削除 \u2010 汎用エラー"
            R.string.strAccountLinkDialogTitle -> "アプリ設定 - 連携不可エラーダイアログ"
            R.string.strAccountAuthDialogTitle -> if (deleteMode) "アカウント削除 - 認証エラー" else "認証エラー"
            else -> ""
        }
        VmApp.getInstance().attachDataStore(activity, title)
    }

    /**
     * リンクの有効化
     */
    fun linkifyMessage(textView: TextView) {
        val messageText = textView.text as String
        val linkText = getString(linkTextRes)
        // Logging and returning leaves the message as plain text when either string is empty or
        // the link text does not occur in the message.
        if (TextUtils.isEmpty(messageText) || TextUtils.isEmpty(linkText)
            || !messageText.contains(linkText)
        ) {
            Logger2.log("リンク対象テキストなし")
            return
        }
        // リンク文字列にクリック時の処理を設定
        val text = SpannableStringBuilder()
        text.append(textView.text)
        // Only the first occurrence gets the span: for the message "Tap here or here" and the link
        // "here", it covers indices 4 to 8.
        AppUtils.setUnderlinedClickSpan(
            text,
            { this@ErrorDialogFragment2.onNegativeClick(textView) },
            messageText.indexOf(linkText),
            messageText.indexOf(linkText) + linkText.length
        )
        textView.text = text
        // Without LinkMovementMethod, taps on the TextView do not reach the span set above.
        textView.movementMethod = LinkMovementMethod.getInstance()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = ErrorDialogBinding.inflate(inflater, container, false)
        binding.titleView.text = getString(titleRes)
        binding.message.text = getString(messageRes)
        // A link id of 0 means no link was requested.
        if (linkTextRes != 0) {
            linkifyMessage(binding.message)
        }
        binding.positiveButton.setOnClickListener(this::onPositiveClick)
        return binding.root
    }

    private fun onPositiveClick(v: View) {
        dismiss()
        // The button keeps the listener, while the link path reports 2 and then clears it.
        resultListener?.onResult(this, 1)
    }

    private fun onNegativeClick(v: View) {
        dismiss()
        resultListener?.onResult(this, 2)
        // Once the listener is cleared, no later result from this dialog reaches a listener.
        resultListener = null
    }

    /**
     * These values are those of the latest create call, which hands them to its new dialog's
     * arguments; a dialog reads its arguments, so a later call does not change its texts.
     */
    companion object {

        private var titleRes: Int = 0
        fun setTitleRes(titleRes: Int) {
            Companion.titleRes = titleRes
        }

        private var messageRes: Int = 0
        fun setMessageRes(messageRes: Int) {
            Companion.messageRes = messageRes
        }

        private var linkTextRes: Int = 0
        fun setLinkTextRes(linkTextRes: Int) {
            Companion.linkTextRes = linkTextRes
        }

        private var deleteMode = false
        fun setDeleteMode(deleteMode: Boolean) {
            Companion.deleteMode = deleteMode
        }

        @JvmStatic
        fun create(
            titleRes: Int,
            messageRes: Int,
            linkTextRes: Int,
            deleteMode: Boolean
        ): ErrorDialogFragment2 {
            setTitleRes(titleRes)
            setMessageRes(messageRes)
            setLinkTextRes(linkTextRes)
            setDeleteMode(deleteMode)
            val dialog = ErrorDialogFragment2()
            dialog.arguments = Bundle().apply {
                putInt("titleRes", titleRes)
                putInt("messageRes", messageRes)
                putInt("linkTextRes", linkTextRes)
                putBoolean("deleteMode", deleteMode)
            }
            return dialog
        }
    }
}
