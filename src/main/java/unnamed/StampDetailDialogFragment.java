/*
 * Shows a stamp's details in a transparent, untitled dialog: its name, an image loaded from a URL,
 * and either the reason, message and date or, for non-zero types, a single separate reason line.
 * The details come from a serialized argument. show skips display when that argument is absent,
 * while onCreateDialog still builds a dialog that can only close. A show animation starts in
 * onCreateView, and any close tap plays a hide animation before dismissing. onResume reports one
 * of two fixed screen labels, chosen by fromMyPage.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.zaltador.cokeon.R;

import jp.co.galrevik.vmapp.common.VmApp;
import com.bumptech.glide.request.RequestOptions;

public class StampDetailDialogFragment extends DialogFragment {

    public View backgroundView;
    public boolean fromMyPage = false;
    /**
     * Set on the first close tap and never reset, so later taps are ignored during and after the
     * hide animation.
     */
    public boolean dismissing = false;


    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Context context = getContext();
        Dialog dialog = new Dialog(context, R.style.StampDetailDialog);
        // Window features must be requested before content is set, so this call comes before
        // setContentView.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // A non-focusable window does not take input focus from the window beneath it.
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.fragment_sp_stamp_detail);

        backgroundView = dialog.findViewById(R.id.background_layout);
        TextView name_view = dialog.findViewById(R.id.name_view);
        ImageView imageView = dialog.findViewById(R.id.stamp_view);
        // Placeholder shown until the image loader replaces it.
        imageView.setImageResource(R.mipmap.stamp_loading);
        LinearLayout messageContentsView = dialog.findViewById(R.id.message_contents);
        TextView message_view = dialog.findViewById(R.id.message_view);
        TextView date_view = dialog.findViewById(R.id.date_view);
        TextView reason_view = dialog.findViewById(R.id.stamp_get_reson);
        TextView stamp_emp_reson_view = dialog.findViewById(R.id.stamp_emp_reson);

        Bundle bundle = getArguments();
        // getArguments must not be null here, so arguments have to be set before the dialog is
        // shown.
        StampDetailArgs stampDetail = (StampDetailArgs) bundle.getSerializable(StampDetailArgs.ARGS_KEY);
        if (stampDetail == null) {
            dialog.findViewById(R.id.close_btn).setOnClickListener(closeClickListener);
            dialog.findViewById(R.id.background_layout).setOnClickListener(closeClickListener);
            dialog.findViewById(R.id.content_layout).setOnClickListener(closeClickListener);
            return dialog;
        }

        // The bundle must also hold a Boolean under this key; a missing value unboxes from null
        // and throws NullPointerException.
        this.fromMyPage = (Boolean) bundle.getSerializable("StampDetailFromMyPage");
        name_view.setText(stampDetail.name);

        // Type 0 fills the message block; any other type hides that block and shows the reason in
        // the separate view.
        if (stampDetail.type == 0) {
            reason_view.setText(stampDetail.reason);
            message_view.setText(stampDetail.message);
            date_view.setText(stampDetail.date);
        } else {
            messageContentsView.setVisibility(View.GONE);
            stamp_emp_reson_view.setVisibility(View.VISIBLE);
            stamp_emp_reson_view.setText(stampDetail.reason);
        }

        RequestOptions requestOptions = new RequestOptions();
        ImageLoader.load(imageView, requestOptions, stampDetail.imageUrl, getActivity(), getActivity().getApplicationContext());

        // Close button, backdrop and content area all trigger the close listener, so a tap
        // anywhere dismisses the dialog.
        dialog.findViewById(R.id.close_btn).setOnClickListener(closeClickListener);
        dialog.findViewById(R.id.background_layout).setOnClickListener(closeClickListener);
        dialog.findViewById(R.id.content_layout).setOnClickListener(closeClickListener);

        return dialog;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // When the detail argument is missing, returning here means the dialog never appears and
        // no fragment transaction is committed.
        Bundle arguments = this.getArguments();
        Object stampDetail = arguments.getSerializable(StampDetailArgs.ARGS_KEY);
        if (stampDetail == null) {
            return;
        }
        super.show(manager, tag);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // backgroundView was already set by onCreateDialog, which DialogFragment calls while
        // preparing its layout inflater, before this method runs.
        AnimatorSet animatorSet = AnimationFactory.createShowAnimator(backgroundView);
        animatorSet.start();

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Initialized with the instance, so it already exists when onCreateDialog attaches it to
     * views.
     */
    public View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (dismissing) {
                return;
            }
            dismissing = true;
            AnimatorSet animatorSet = AnimationFactory.createHideAnimator(backgroundView);
            animatorSet.start();
            // Added right after start; the end callback still arrives because the animation
            // finishes on a later frame, and dismiss waits for it.
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    dismiss();
                }
            });
        }
    };

    @Override
    public void onResume() {
        super.onResume();

        // The activity is passed along with one of two fixed labels, chosen by fromMyPage.
        if (fromMyPage) {
            VmApp.getInstance().attachDataStore(getActivity(), "\u30de\u30a4\u30da\u30fc\u30b8\uff08\u30b9\u30bf\u30f3\u30d7\u8a73\u7d30\uff09");
        } else {
            VmApp.getInstance().attachDataStore(getActivity(), "\u30db\u30fc\u30e0\uff08\u30b9\u30bf\u30f3\u30d7\u8a73\u7d30\uff09");
        }
    }
}
