/*
 * Runs a voice search screen: Android speech recognition listens for Japanese, and the top
 * recognized string is matched against product tags in two VmApp lists and logged to analytics.
 * onResume and the mic and retry buttons each start the intro ripple, recognition and a 20-second
 * timeout. A result cancels the timeout; the timeout instead cancels recognition and shows the
 * timeout layout a second later. One second after a result, the screen either hands the matches to
 * VmApp and finishes, or shows a not-found message with retry. Every finish call is preceded by
 * setting BaseVendingActivity's reset-timer flag.
 */
package jp.co.galrevik.vmapp.ui.cokecard.product;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.activity.OnBackPressedCallback;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.zaltador.cokeon.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.galrevik.vmapp.common.AnalyticsTracker;
import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.ui.BaseVendingActivity;
import jp.co.galrevik.vmapp.ui.cokecard.ticket.view.ConnectedTabItemView;

import unnamed.ActivityVoiceControlBinding;
import unnamed.AnalyticsEvent;
import unnamed.AnalyticsParam;
import kotlin.ranges.IntRange;
import unnamed.Logger2;
import unnamed.ProductInfo;
import unnamed.StatusBarHelper;
import unnamed.StringUtils;
import unnamed.UnderlinedErrorDialog;
import unnamed.VendingMachineController;

public final class VoiceControlActivity extends BaseVendingActivity {

    public ActivityVoiceControlBinding binding;
    public ConnectedTabItemView.TabMode tabMode;

    /**
     * Delay before the timeout task runs, passed to Timer.schedule.
     */
    public final long timeoutMillis = 20000L;
    public Timer timeoutTimer;
    /**
     * Built once per activity instance in the constructor and destroyed in onDestroy;
     * startRecognition replaces its listener on every call.
     */
    public final SpeechRecognizer speechRecognizer;
    /**
     * Pause between showing the recognized text and acting on the matches.
     */
    public final long resultDelayMillis = 1000L;

    /**
     * Intent extra key whose value must be the exact name of a TabMode constant, since onCreate
     * passes it to Enum.valueOf, which throws on null or unknown names.
     */
    public static String tabModeExtra = "VoiceControlActivity.TabMode";
    public static final VoiceControlActivity.Companion COMPANION = new VoiceControlActivity.Companion();

    private final void startTimeoutTimer() {
        // Cancelling the previous Timer leaves at most one pending timeout. A new Timer is needed
        // because a cancelled java.util.Timer accepts no more tasks.
        if (this.timeoutTimer != null) {
            this.timeoutTimer.cancel();
        }
        this.timeoutTimer = new Timer();
        this.timeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                VoiceControlActivity activity = VoiceControlActivity.this;
                // TimerTask.run executes on the Timer's background thread, so view and recognizer
                // work is moved to the UI thread.
                activity.runOnUiThread(() -> onTimeout(activity));
            }

            // Cancels recognition, then waits one second on the main looper before switching to
            // the timeout layout. That switch is also where VmApp's lists are reset.
            private final void onTimeout(VoiceControlActivity activity) {
                VmApp.getInstance().attachDataStore(activity, "音声認識タイムアウト");
                VoiceControlActivity.this.speechRecognizer.cancel();
                new Handler(Looper.getMainLooper())
                        .postDelayed(() -> showTimeoutMessage(activity), 1000L);
            }

            private final void showTimeoutMessage(VoiceControlActivity activity) {
                ActivityVoiceControlBinding binding = activity.binding;

                binding.timeoutLayout.setVisibility(View.VISIBLE);
                binding.listeningImage.setVisibility(View.GONE);
                binding.resultText.setVisibility(View.GONE);
                binding.rippleAnimation.setVisibility(View.GONE);
                binding.titleText.setText(activity.getString(R.string.voiceControlNotTitle));
                binding.titleText.setVisibility(View.VISIBLE);
                binding.titleText.setContentDescription(activity.getString(R.string.voiceControlNotTitle)
                        + activity.getString(R.string.descriptionHeadline));
                binding.titleText.setFocusable(true);
                binding.titleText.setFocusableInTouchMode(true);
                // Focus moves to the title after its text and description are set, so the focused
                // view is the timeout message.
                binding.titleText.requestFocus();


                VmApp.getInstance().resetLists();
            }
        }, timeoutMillis);
    }

    public VoiceControlActivity() {
        this.speechRecognizer = SpeechRecognizer.createSpeechRecognizer(this);
    }

    /**
     * Uses the system display density and truncates: 57 dp at density 2.75 is 156.75, giving 156
     * pixels.
     */
    public final int dpToPx(int dp) {
        float px = dp * Resources.getSystem().getDisplayMetrics().density;
        return (int) px;
    }

    public final void startRippleAnimation() {
        ActivityVoiceControlBinding binding = this.binding;

        // The intro plays once with repeat count 0. The listener added after playAnimation swaps
        // in the looping ripple when it ends.
        binding.rippleAnimation.setAnimation("ripples_01.json");
        binding.rippleAnimation.setRepeatCount(0);
        binding.rippleAnimation.playAnimation();

        binding.rippleAnimation.addAnimatorListener(new RippleAnimatorListener(binding, this));
    }

    /**
     * Restores the listening layout, then repeats onResume's three steps in the same order, so the
     * ripple, recognition and timeout restart together.
     */
    public final void resetToListening() {
        ActivityVoiceControlBinding binding = this.binding;
        binding.timeoutLayout.setVisibility(View.GONE);
        binding.titleText.setText(getString(R.string.voiceControlTitle));
        binding.titleText.setVisibility(View.VISIBLE);
        binding.listeningImage.setVisibility(View.VISIBLE);
        binding.rippleAnimation.setVisibility(View.VISIBLE);

        startRippleAnimation();
        startRecognition();
        startTimeoutTimer();

    }


    public final void showFailedDialog() {

        // Shown from onCreate when no activity handles speech recognition. Its result listener
        // dismisses the dialog, flags the reset timer and closes the screen.
        UnderlinedErrorDialog underlinedErrorDialog = UnderlinedErrorDialog.newInstance();
        Bundle bundle = new Bundle();
        bundle.putString("screenName", "音声認識不可案内");
        bundle.putString("title1", getString(R.string.voiceControlFailedTitle1));
        bundle.putString("title2", getString(R.string.voiceControlFailedTitle2));
        bundle.putString("text1", getString(R.string.voiceControlFailedText));
        underlinedErrorDialog.setArguments(bundle);
        underlinedErrorDialog.setResultListener((baseDialogFragment, value) -> {
            baseDialogFragment.dismiss();
            BaseVendingActivity.Companion.setResetTimer(true);
            finish();
        });
        underlinedErrorDialog.showAllowingStateLoss(getFragmentManager(), "VoiceControlFailedDialogFragment");
    }

    public final void showNotFound(String text) {
        VmApp.getInstance().attachDataStore(this, "音声認識結果一致なし");
        Integer length;
        if (text != null) {
            length = text.length();
        } else {
            length = null;
        }
        // Text of 15 or more characters is cut with the 0..14 range and given an ellipsis, so a
        // long phrase shows its opening part followed by "…".
        if (length.intValue() >= 15) {
            text = StringUtils.substring(text, new IntRange(0, 14)) + "…";
        }
        ActivityVoiceControlBinding binding = this.binding;
        // The possibly shortened text is the only format argument to voiceControlNotFound;
        // Arrays.copyOf just builds the one-element varargs array.
        binding.titleText.setText(String.format(getString(R.string.voiceControlNotFound), Arrays.copyOf(new Object[]{text}, 1)));
        binding.titleText.setVisibility(View.VISIBLE);
        binding.titleText.setContentDescription(String.format(getString(R.string.voiceControlNotFound), Arrays.copyOf(new Object[]{text}, 1)) + getString(R.string.descriptionHeadline));
        binding.resultText.setVisibility(View.GONE);
        binding.rippleAnimation.setVisibility(View.GONE);
        // The mic and retry buttons shown here both start a new attempt through resetToListening.
        binding.micButton.setVisibility(View.VISIBLE);
        binding.retryButton.setVisibility(View.VISIBLE);
    }

    public final void startRecognition() {

        // The intent is final so onError can pass the same request back to startListening when it
        // restarts.
        final Intent intent = new Intent("android.speech.action.RECOGNIZE_SPEECH");
        intent.putExtra("android.speech.extra.LANGUAGE_MODEL", "free_form");
        intent.putExtra("android.speech.extra.LANGUAGE", "ja-JP");

        this.speechRecognizer.setRecognitionListener(new RecognitionListener() {
            public void onReadyForSpeech(Bundle params) {
            }

            public void onBeginningOfSpeech() {
            }

            public void onRmsChanged(float rmsdB) {
            }

            public void onBufferReceived(byte[] buffer) {
            }

            public void onEndOfSpeech() {
            }

            // For codes outside the list below, listening is not restarted, and the pending
            // timeout task later shows the timeout layout.
            public void onError(int errorCode) {
                Logger2.log("onError errorCode:" + errorCode);

                // Restart listening on network timeout, network, speech timeout and no-match errors
                if (errorCode == 1 || errorCode == 2 || errorCode == 6 || errorCode == 7) {
                    speechRecognizer.startListening(intent);
                }
            }

            public void onResults(Bundle results) {
                // Cancelling first keeps the pending timeout from replacing the result screen.
                // timeoutTimer must already be set by startTimeoutTimer, since this call has no
                // null check.
                VoiceControlActivity.this.timeoutTimer.cancel();

                ArrayList<String> matches;
                if (results != null) {
                    // "results_recognition" is the SpeechRecognizer.RESULTS_RECOGNITION key; entry
                    // 0 is taken as the recognized text.
                    matches = results.getStringArrayList("results_recognition");
                } else {
                    matches = null;
                }
                final String text;
                if (matches != null) {
                    text = matches.get(0);
                } else {
                    text = null;
                }

                ActivityVoiceControlBinding binding = VoiceControlActivity.this.binding;
                binding.titleText.setVisibility(View.GONE);
                binding.listeningImage.setVisibility(View.GONE);
                binding.resultText.setText(text);
                binding.resultText.setVisibility(View.VISIBLE);
                binding.rippleAnimation.setProgress(0.0F);
                // Resetting progress to 0 before pausing leaves the ripple on its first frame.
                binding.rippleAnimation.pauseAnimation();

                // The recognition session is cancelled before matching begins.
                VoiceControlActivity.this.speechRecognizer.cancel();

                List<ProductInfo> important = VmApp.getInstance().getImportantNewsList();
                List<ProductInfo> light = VmApp.getInstance().getLightNewsList();
                // Products with a keyword containing the recognized text
                List<ProductInfo> importantMatches = new ArrayList<>();
                // A product joins the list once, at its first tag that matches per
                // StringUtils.contains; with null text both lists stay empty.
                if (text != null) {
                    for (ProductInfo item : important) {
                        for (String keyword : item.tags) {
                            if (StringUtils.contains(keyword, text, false)) {
                                importantMatches.add(item);
                                break;
                            }
                        }
                    }
                }
                List<ProductInfo> lightMatches = new ArrayList<>();
                if (text != null) {
                    for (ProductInfo item : light) {
                        for (String keyword : item.tags) {
                            if (StringUtils.contains(keyword, text, false)) {
                                lightMatches.add(item);
                                break;
                            }
                        }
                    }
                }
                // Insertion order is TEXT, RESULT, QUANTITY. RESULT is "1" when there is an
                // important or a light match, and then QUANTITY is the total match count. For
                // example, 2 important and 1 light match give "1" and "3".
                Map<AnalyticsParam, String> linkedHashMap = new LinkedHashMap<>();
                linkedHashMap.put(AnalyticsParam.TEXT, text);
                String result;
                if (importantMatches.isEmpty()) {
                    result = lightMatches.isEmpty() ? "0" : "1";
                } else {
                    result = "1";
                }
                linkedHashMap.put(AnalyticsParam.RESULT, result);
                String quantity;
                if (importantMatches.isEmpty()) {
                    quantity = lightMatches.isEmpty() ? "0" : String.valueOf(importantMatches.size() + lightMatches.size());
                } else {
                    quantity = String.valueOf(importantMatches.size() + lightMatches.size());
                }
                linkedHashMap.put(AnalyticsParam.QUANTITY, quantity);
                AnalyticsTracker.logEvent(getApplicationContext(), AnalyticsEvent.VMCONNECTION_COMPLETE_VOICECONTROL, linkedHashMap);
                // The no-argument Handler posts to the looper of the thread running onResults. The
                // decision is delayed by resultDelayMillis, so the recognized text is on screen
                // for that long first.
                new Handler().postDelayed(() -> {
                    // Without an important match, only PAY mode with a light match goes on;
                    // anything else shows not-found.
                    if (importantMatches.isEmpty()) {
                        // Example: PAY mode with 0 important and 2 light matches goes on, while
                        // any other mode with 0 important and 3 light matches shows not-found.
                        if (VoiceControlActivity.this.tabMode != ConnectedTabItemView.TabMode.PAY) {
                            VmApp.getInstance().resetLists();
                            showNotFound(text);
                            return;
                        }
                        if (lightMatches.isEmpty()) {
                            VmApp.getInstance().resetLists();
                            showNotFound(text);
                            return;
                        }
                    }
                    // On success the matched lists and the recognized text are stored on the VmApp
                    // singleton before the screen closes; the not-found paths reset VmApp's lists
                    // instead.
                    VmApp.getInstance().setNewsPending(importantMatches);
                    VmApp.getInstance().setNewsHidden(lightMatches);
                    VmApp.getInstance().setPurchaseTransactionId(text);
                    BaseVendingActivity.Companion.setResetTimer(true);
                    finish();
                }, VoiceControlActivity.this.resultDelayMillis);
            }

            public void onPartialResults(Bundle partialResults) {
            }

            public void onEvent(int eventType, Bundle params) {
            }
        });

        this.speechRecognizer.startListening(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActivityVoiceControlBinding voiceControlBinding = ActivityVoiceControlBinding.inflate(getLayoutInflater());
        this.binding = voiceControlBinding;
        setContentView(voiceControlBinding.getRoot());
        StatusBarHelper.setStatusBarColor(this, "#effbff");

        String tabMode = getIntent().getStringExtra(tabModeExtra);

        this.tabMode = ConnectedTabItemView.TabMode.valueOf(tabMode);


        List<ResolveInfo> speechActivities = getPackageManager()
                .queryIntentActivities(new Intent("android.speech.action.RECOGNIZE_SPEECH"), 0);
        // With no speech activity, the failure dialog is shown, but the setup below still runs,
        // and onResume still starts recognition.
        if (speechActivities.isEmpty()) {
            showFailedDialog();
        }
        VendingMachineController.getInstance().cancelDelayedTask();

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int heightPixels = displayMetrics.heightPixels;
        int widthPixels = displayMetrics.widthPixels;

        // The listening image is sized to 15% of the screen width and 2.4% of its height, so 1080
        // by 2340 pixels gives 162 by 56.
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams((int) (((double) widthPixels) * 0.15d), (int) (((double) heightPixels) * 0.024d));

        // 0 is ConstraintLayout's parent id, so with bias 0.5 the image is centred horizontally in
        // the parent, 57 dp below voiceTitle.
        layoutParams.startToStart = 0;
        layoutParams.endToEnd = 0;
        layoutParams.topToBottom = R.id.voiceTitle;
        layoutParams.topMargin = dpToPx(57);
        layoutParams.horizontalBias = 0.5f;

        ActivityVoiceControlBinding binding = this.binding;
        binding.listeningImage.setLayoutParams(layoutParams);

        binding.closeButton.setContentDescription(getString(R.string.voiceControlButton) + getString(R.string.descriptionButton));
        binding.closeButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                BaseVendingActivity.Companion.setResetTimer(true);
                finish();
            }
        });

        binding.micButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View it) {
                resetToListening();
            }
        });
        binding.micButton.setContentDescription(getString(R.string.descriptionVoiceMicIcon) + getString(R.string.descriptionImage));
        binding.retryButton.setContentDescription(getString(R.string.voiceControlAgain) + getString(R.string.descriptionButton));

        binding.retryButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View it) {
                resetToListening();
            }
        });

        VoiceControlActivity activity = VoiceControlActivity.this;
        // Back closes the screen the same way the close button does.
        OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                BaseVendingActivity.Companion.setResetTimer(true);
                activity.finish();
            }
        };
        getOnBackPressedDispatcher().addCallback(onBackPressedCallback);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any pending timeout so its task does not run against the destroyed screen.
        this.timeoutTimer.cancel();
        VendingMachineController.getInstance().startDisconnectTimer(60000);
        try {
            // An IllegalArgumentException from destroy is printed and swallowed so teardown
            // completes.
            this.speechRecognizer.destroy();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume restarts the whole listening sequence, including a fresh intro ripple with
        // its own RippleAnimatorListener.
        VmApp.getInstance().attachDataStore(this, "音声認識");
        startRippleAnimation();
        startRecognition();
        startTimeoutTimer();
    }

    public static final class Companion {
        public Companion() {
        }
    }
}
