/*
 * Shows the result of scanning a target in the camera screen and, when a point is granted, plays a
 * reward animation followed by a survey prompt. onAttach takes the host as ArContext, onCreate
 * reads the target name from the arguments, and onCreateView builds the binding; all three must
 * have run before onStart calls checkScanTarget. A date saved in preferences skips the server call
 * on the same day; otherwise ScanApi.checkTarget's result code picks the UI branch. After the
 * animation, a survey answer fades out the button area, sends the answer with ScanApi.sendResult,
 * and turns the whole view into a link to the campaign web page.
 */
package jp.co.galrevik.vmapp.ui.ar

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Vibrator
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView

import androidx.annotation.Keep
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment

import com.zaltador.cokeon.R

import java.util.Date

import jp.co.galrevik.vmapp.common.VmApp
import jp.co.galrevik.vmapp.ui.WebViewActivity
import jp.co.galrevik.vmapp.ui.common.OswaldTextView

import jp.co.galrevik.vmapp.common.AnalyticsTracker
import unnamed.ApiResponse
import unnamed.AppLogger
import unnamed.ArContext
import unnamed.ApiCallback
import unnamed.CampaignKeyApi
import unnamed.DateUtils
import unnamed.ErrorDialogFactory
import unnamed.EventType
import unnamed.FrameAnimator
import unnamed.InternalConstant
import unnamed.OlympicScanFragmentBinding
import unnamed.PayListener
import unnamed.ScanApi
import unnamed.SessionManager
import unnamed.HttpAsyncTask

/**
 * Implements PayListener, whose isStateResumed member is answered from the fragment's own
 * lifecycle.
 */
@Keep
class OlympicScanFragment : Fragment(), PayListener {
    /**
     * Created in onCreateView and unbound in onDestroyView, so API callbacks that touch it assume
     * the view still exists.
     */
    private lateinit var binding: OlympicScanFragmentBinding
    /**
     * Only assigned when the host activity implements ArContext; with any other host, the first
     * access throws UninitializedPropertyAccessException.
     */
    private lateinit var arContext: ArContext
    /**
     * Comes from the KEY_STATE argument, or is empty when the fragment has no arguments; it is
     * sent to both checkTarget and sendResult.
     */
    private lateinit var targetName: String

    /**
     * Preference key for the day, written as "yyyy/MM/dd", on which a point was last granted. The
     * success branch writes it and checkScanTarget reads it back with the same pattern.
     */
    private val saveOpenedStatusKey = "getPointDate"
    /**
     * Values of the "result" field returned by ScanApi.checkTarget. Any other value, or a missing
     * one, goes to ApiCallback's generic handling.
     */
    private var SUCCESS = 0
    private val OUTSIDE_PERIOD = 1
    private val ACQUIRED = 2

    /**
     * First reward sequence: the 54 a_ frames followed by the b_ frames, 113 entries in all.
     * Vibration is keyed to the frame number reported while this array plays.
     */
    private val frames1 = intArrayOf(R.mipmap.a_1, R.mipmap.a_2, R.mipmap.a_3, R.mipmap.a_4, R.mipmap.a_5, R.mipmap.a_6,
            R.mipmap.a_7, R.mipmap.a_8, R.mipmap.a_9, R.mipmap.a_10, R.mipmap.a_11, R.mipmap.a_12, R.mipmap.a_13,
            R.mipmap.a_14, R.mipmap.a_15, R.mipmap.a_16, R.mipmap.a_17, R.mipmap.a_18, R.mipmap.a_19, R.mipmap.a_20,
            R.mipmap.a_21, R.mipmap.a_22, R.mipmap.a_23, R.mipmap.a_24, R.mipmap.a_25, R.mipmap.a_26, R.mipmap.a_27,
            R.mipmap.a_28, R.mipmap.a_29, R.mipmap.a_30, R.mipmap.a_31, R.mipmap.a_32, R.mipmap.a_33, R.mipmap.a_34,
            R.mipmap.a_35, R.mipmap.a_36, R.mipmap.a_37, R.mipmap.a_38, R.mipmap.a_39, R.mipmap.a_40, R.mipmap.a_41,
            R.mipmap.a_42, R.mipmap.a_43, R.mipmap.a_44, R.mipmap.a_45, R.mipmap.a_46, R.mipmap.a_47, R.mipmap.a_48,
            R.mipmap.a_49, R.mipmap.a_50, R.mipmap.a_51, R.mipmap.a_52, R.mipmap.a_53, R.mipmap.a_54, R.mipmap.b_1,
            R.mipmap.b_2, R.mipmap.b_3, R.mipmap.b_4, R.mipmap.b_5, R.mipmap.b_6, R.mipmap.b_7, R.mipmap.b_8,
            R.mipmap.b_9, R.mipmap.b_10, R.mipmap.b_11, R.mipmap.b_12, R.mipmap.b_13, R.mipmap.b_14, R.mipmap.b_15,
            R.mipmap.b_16, R.mipmap.b_17, R.mipmap.b_18, R.mipmap.b_19, R.mipmap.b_20, R.mipmap.b_21, R.mipmap.b_22,
            R.mipmap.b_23, R.mipmap.b_24, R.mipmap.b_25, R.mipmap.b_26, R.mipmap.b_27, R.mipmap.b_28, R.mipmap.b_29,
            R.mipmap.b_30, R.mipmap.b_31, R.mipmap.b_32, R.mipmap.b_33, R.mipmap.b_34, R.mipmap.b_35, R.mipmap.b_36,
            R.mipmap.b_37, R.mipmap.b_38, R.mipmap.b_39, R.mipmap.b_40, R.mipmap.b_41, R.mipmap.b_42, R.mipmap.b_43,
            R.mipmap.b_44, R.mipmap.b_45, R.mipmap.b_46, R.mipmap.b_47, R.mipmap.b_48, R.mipmap.b_49, R.mipmap.b_50,
            R.mipmap.b_51, R.mipmap.b_52, R.mipmap.b_53, R.mipmap.b_55, R.mipmap.b_56, R.mipmap.b_57, R.mipmap.b_58,
            R.mipmap.b_59, R.mipmap.b_60)

    /**
     * Forty-frame sequence that only starts once frames1 has ended, run with a repeat count of -1.
     */
    private val frames2 = intArrayOf(R.mipmap.b_loop_1, R.mipmap.b_loop_2, R.mipmap.b_loop_3, R.mipmap.b_loop_4,
            R.mipmap.b_loop_5, R.mipmap.b_loop_6, R.mipmap.b_loop_7, R.mipmap.b_loop_8, R.mipmap.b_loop_9, R.mipmap.b_loop_10,
            R.mipmap.b_loop_11, R.mipmap.b_loop_12, R.mipmap.b_loop_13, R.mipmap.b_loop_14, R.mipmap.b_loop_15,
            R.mipmap.b_loop_16, R.mipmap.b_loop_17, R.mipmap.b_loop_18, R.mipmap.b_loop_19, R.mipmap.b_loop_20,
            R.mipmap.b_loop_21, R.mipmap.b_loop_22, R.mipmap.b_loop_23, R.mipmap.b_loop_24, R.mipmap.b_loop_25,
            R.mipmap.b_loop_26, R.mipmap.b_loop_27, R.mipmap.b_loop_28, R.mipmap.b_loop_29, R.mipmap.b_loop_30,
            R.mipmap.b_loop_31, R.mipmap.b_loop_32, R.mipmap.b_loop_33, R.mipmap.b_loop_34, R.mipmap.b_loop_35,
            R.mipmap.b_loop_36, R.mipmap.b_loop_37, R.mipmap.b_loop_38, R.mipmap.b_loop_39, R.mipmap.b_loop_40)

    /**
     * Reports the fragment's own isResumed to PayListener callers.
     */
    override val isStateResumed: Boolean
        get() = isResumed

    /**
     * Lengths passed to Vibrator.vibrate(long), which takes milliseconds: 200 when the reward
     * starts and 1000 at the frame-54 cue.
     */
    private enum class VibrationDuration(private val duration: Long) {
        DEFAULT(1000),
        SHORT(200);

        val duraion: Long
            get() = duration
    }

    /**
     * The `is` check leaves arContext unset rather than throwing here, so a wrong host type only
     * fails later, at checkScanTarget.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        val activity = activity
        if (activity is ArContext) arContext = activity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bundle = arguments
        if (bundle != null) {
            // The `!!` requires any supplied bundle to carry KEY_STATE, as newInstance guarantees;
            // a bundle without it throws NullPointerException.
            targetName = bundle.getString(KEY_STATE)!!
        } else {
            targetName = ""
        }
    }

    /**
     * Passing the fragment as handler lets the layout reach the public methods checkCampaign and
     * surveyButtonEvent.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = DataBindingUtil.inflate(inflater, R.layout.olympic_scan_fragment, container, false)
        binding.lifecycleOwner = this
        binding.handler = this
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding.unbind()
    }

    /**
     * Runs on every start, including a return from the background. After a success the saved date
     * makes later starts on the same day skip the network call.
     */
    override fun onStart() {
        super.onStart()
        checkScanTarget(targetName)
    }

    private fun checkScanTarget(targetName: String) {
        // Both dates go through the same "yyyy/MM/dd" parse, so any two times on one calendar day
        // compare equal. A missing or unparsable preference gives null and falls through to the
        // server check.
        val date = DateUtils.parse(VmApp.getInstance().getPrefString(saveOpenedStatusKey), "yyyy/MM/dd")
        // The point was already acquired today
        if (date != null && date.compareTo(DateUtils.parse(DateUtils.today(), "yyyy/MM/dd")) == 0) {
            binding.setScanCompleted(true)
            arContext.setScanEnabled(true)
        } else {
            // ApiCallback gets the activity and this fragment as PayListener; overridden paths
            // that fall through call its base onError with -1.
            ScanApi().checkTarget(targetName, object : ApiCallback(activity, this) {
                override fun onResponse(code: Int, response: ApiResponse?) {
                    if (response != null) {
                        val resultStr = response.map["result"] as String?
                        val result = resultStr?.toIntOrNull()
                        // The field arrives as a string; a non-numeric value becomes null and ends
                        // in the generic error branch below.
                        if (result != null && result == SUCCESS) {
                            // The steps run in this order: record secure data, send tracking,
                            // store today's date so the next onStart short-circuits, reset the
                            // session's scan state, then disable scanning and start the reward.
                            VmApp.getInstance().updateSecureData("camera-scan", "get-olympic-point", null)
                            AnalyticsTracker.track(requireActivity(), EventType.GET_OLYMPIC_POINT, null)
                            VmApp.getInstance().attachDataStore(requireActivity(), "Coke ON カメラ - オリンピック応援マーク（ポイント獲得）")
                            VmApp.getInstance().putStringPref(saveOpenedStatusKey, DateFormat.format("yyyy/MM/dd", Date()).toString())
                            SessionManager.getInstance().resetOlympicScan()
                            binding.setScanCompleted(false)
                            arContext.setScanEnabled(false)
                            initAndStartGetPointAnimation()
                        } else if (result != null && result == OUTSIDE_PERIOD) {
                            val imageView = binding.root.findViewById<ImageView>(R.id.coke_on_image)!!
                            imageView.visibility = View.VISIBLE
                            val errorDialogFragment = ErrorDialogFactory.create(ErrorDialogFactory.AR_CAMPAIGN_ENDED)
                            errorDialogFragment.show(requireActivity().fragmentManager, "ArErrorDialogFragment")
                            VmApp.getInstance().attachDataStore(requireActivity(), "Coke ON カメラ - オリンピック応援マーク（キャンペーン終了）")
                        } else if (result != null && result == ACQUIRED) {
                            binding.setScanCompleted(true)
                            arContext.setScanEnabled(true)
                            VmApp.getInstance().attachDataStore(requireActivity(), "Coke ON カメラ - オリンピック応援マーク（ポイント獲得済み）")
                        } else {
                            // Any other numeric code, like a null response below, goes to the base
                            // error handling with the original code replaced by -1.
                            super.onError(-1, null)
                        }
                    } else {
                        super.onError(-1, null)
                    }
                }

                override fun onError(code: Int, error: HttpAsyncTask?) {
                    // Only timeout (408) and server error (500) get the scan-error dialog and
                    // fallback image; every other code reaches the base handler as -1.
                    if (code == 408 || code == 500) {
                        val imageView = binding.root.findViewById<ImageView>(R.id.coke_on_image)!!
                        imageView.visibility = View.VISIBLE
                        val errorDialogFragment = ErrorDialogFactory.create(ErrorDialogFactory.AR_SCAN_ERROR)
                        errorDialogFragment.show(requireActivity().fragmentManager, "ArErrorDialogFragment")
                        VmApp.getInstance().attachDataStore(requireActivity(), "Coke ON カメラ - オリンピック応援マーク（スキャンエラー）")
                    } else {
                        super.onError(-1, null)
                    }
                }
            })
        }
    }

    /**
     * Chains two frame sequences. The first plays once, and its onEnd starts the second plus a
     * fade-in. Both sequences draw into the same olympic_scan_anim view.
     */
    private fun initAndStartGetPointAnimation() {
        val animator = FrameAnimator.getInstance()
        val row_a = animator.create(binding.root.findViewById(R.id.olympic_scan_anim), frames1)
        row_a.setDuration(1000)
        row_a.setListener(object : FrameAnimator.Listener {
            override fun onFrame(frameNumber: Int) {
                // Gives the long vibration when the animator reports frame 54, which equals the
                // number of a_ entries at the head of frames1.
                if (frameNumber == 54) {
                    // Uses a cast on a nullable result, so this throws if the fragment has lost
                    // its activity before the frame arrives.
                    val vibrator = activity?.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
                    vibrator.vibrate(VibrationDuration.DEFAULT.duraion)
                }
            }

            // When the first sequence finishes, the looping sequence and the fade-in start
            // together. The purchase button area appears only after the fade-in ends.
            override fun onEnd() {
                val animator = FrameAnimator.getInstance()
                val row_b = animator.create(binding.root.findViewById(R.id.olympic_scan_anim), frames2)
                row_b.setDuration(1000)
                row_b.setRepeatCount(-1)
                row_b.start()

                val anim = AnimationUtils.loadAnimation(activity, R.anim.animation_fadein)
                anim.setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationStart(animation: Animation) {}
                    override fun onAnimationEnd(animation: Animation) {
                        binding.root.findViewById<ConstraintLayout>(R.id.purchase_button_area)!!.visibility = View.VISIBLE
                    }

                    override fun onAnimationRepeat(animation: Animation) {}
                })
                val view = binding.root
                val imageView = view.findViewById<ImageView>(R.id.scan_anime_image)!!
                imageView.startAnimation(anim)
            }
        })

        // The short buzz fires just before the first frame starts, so the user feels the reward
        // begin.
        val vibrator = activity?.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        vibrator.vibrate(VibrationDuration.SHORT.duraion)
        row_a.start()
    }

    /**
     * Builds a WebViewActivity intent once the campaign key request returns. The key extra is
     * added only when the response map contains it, and the url and title extras are always set.
     * There is no onError override, so failed requests go to ApiCallback's own handling.
     */
    private fun showActivityWithCampaignKey(url: String, resId: Int) {
        val campaignApi = CampaignKeyApi()
        campaignApi.fetchCampaignKey(object : ApiCallback(activity, this) {
            override fun onResponse(statusCode: Int, response: ApiResponse) {
                val intent = Intent(VmApp.getAppContext(), WebViewActivity::class.java)
                val map = response.map
                if (map.containsKey("campaignKey")) {
                    intent.putExtra("campaingnCode", map.get("campaignKey"))
                }
                intent.putExtra("url", url)
                intent.putExtra("title", resId)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
            }
        })
    }

    /**
     * Opens the campaign page titled with strCokeOnCameraCampaignTitle; the thank-you tap below
     * uses strCameraTitle instead.
     */
    fun checkCampaign() {
        showActivityWithCampaignKey(InternalConstant.GET_WEBVIEW_CAMERA_CAMPAIGN_URL(), R.string.strCokeOnCameraCampaignTitle)
    }

    /**
     * Fades out the purchase button area that the reward animation revealed, and sends the answer
     * to the server at the same time. The server call only logs its outcome and never changes the
     * UI.
     */
    fun surveyButtonEvent(result: Int) {
        //　アニメーションさせる
        val anim = AnimationUtils.loadAnimation(context, R.anim.animation_fadeout)
        anim.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {
                // アニメーション完了後に非表示にする
                binding.setSurveyListener(null)
                val view = binding.root
                val purchaseButtonLayout = view.findViewById<ConstraintLayout>(R.id.purchase_button_area)!!
                purchaseButtonLayout.visibility = View.INVISIBLE

                binding.root.findViewById<OswaldTextView>(R.id.thank_you_bottom_msg)!!.visibility = View.VISIBLE
                // After a survey answer, a tap anywhere on the root view opens the campaign page.
                binding.root.setOnClickListener { showActivityWithCampaignKey(InternalConstant.GET_WEBVIEW_CAMERA_CAMPAIGN_URL(), R.string.strCameraTitle) }
            }

            override fun onAnimationRepeat(animation: Animation) {}
        })
        binding.root.findViewById<ConstraintLayout>(R.id.purchase_button_area)!!.startAnimation(anim)

        // アンケートAPI実行
        ScanApi().sendResult(targetName, result, object : ApiCallback(activity, this) {
            override fun onResponse(code: Int, response: ApiResponse?) {
                AppLogger.log("アンケートAPI実行成功:識別子" + targetName + ":結果コード" + result)
            }

            override fun onError(code: Int, error: HttpAsyncTask?) {
                AppLogger.log("アンケートAPI実行失敗:識別子" + targetName + ":結果コード" + result)
            }
        })
    }

    @Keep
    companion object {
        const val KEY_STATE = "target_name"

        /**
         * Stores targetName under KEY_STATE, the argument onCreate requires whenever a bundle is
         * present.
         */
        fun newInstance(targetName: String): OlympicScanFragment {
            val fragment = OlympicScanFragment()
            val args = Bundle()
            args.putString(KEY_STATE, targetName)
            fragment.arguments = args
            return fragment
        }
    }
}
