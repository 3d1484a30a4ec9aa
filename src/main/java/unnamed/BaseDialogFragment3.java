/*
 * Base class for dialogs. They do not appear when no activity is tracked or the app is not
 * visible. They go to the application's display queue instead when the splash activity is current
 * (unless they implement UpdateListener) or the activity is finishing. A static set records
 * dialogs that show has added, allows one dialog per class on each activity class, and is pruned
 * in onDismiss. Before showing, any open CloseableDialog is dismissed. onCreate takes the result,
 * show and dismiss listeners from the target fragment and the current activity, and subclass
 * content is built on the first resume.
 */
package unnamed;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zaltador.cokeon.R;

import java.util.HashSet;
import java.util.Set;

import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.ui.start.SplashActivity;

@SuppressWarnings({"deprecation", "Convert2Lambda"})
public abstract class BaseDialogFragment3 extends DialogFragment {

    // Shared by all subclasses and guarded by synchronizing on the set itself; show adds entries,
    // and they are removed in onDismiss or when super.show throws.
    public static final Set<BaseDialogFragment3> openDialogs = new HashSet<>();
    // Becomes true after the first onResume, so onCreateContent runs once per instance even across
    // later resumes.
    public boolean initialized;
    public ResultListener resultListener;
    public OnShowListener showListener;
    public OnDismissListener dismissListener;

    public BaseDialogFragment3() {
        super();
        initialized = false;
        resultListener = null;
        showListener = null;
        dismissListener = null;
        // Non-cancelable by default, so back presses and outside taps do not close the dialog
        // unless a subclass changes this.
        setCancelable(false);
    }

    public abstract void onCreateContent();

    public void setResultListener(ResultListener listener) {
        resultListener = listener;
    }

    @Override
    public void show(@NonNull FragmentManager manager, @Nullable String tag) {
        Logger2.log("show(FragmentManager manager, String tag) が呼ばれました");
        Activity activity = VmApp.activityTracker.getCurrentActivity();
        Logger2.log("activity=" + activity + ", fragment=" + this);
        if (activity == null) {
            Logger2.log("activity is null.");
            return;
        }
        if (!VmApp.isActivityVisible()) {
            Logger2.log("in background.");
            return;
        }
        // Only dialogs implementing UpdateListener may show over the splash screen; all others are
        // queued and nothing is shown now.
        if (activity instanceof SplashActivity && !(this instanceof UpdateListener)) {
            VmApp.getInstance().enqueueDisplay(this);
            return;
        }
        synchronized (openDialogs) {
            // 同じインスタンスのダイアログは重複して表示しない
            if (openDialogs.contains(this)) {
                Logger2.log("same instance exists.");
                return;
            }
            // 同じActivity上で同じクラスのダイアログは重複して表示しない
            for (BaseDialogFragment3 openDialog: openDialogs) {
                Activity openActivity = openDialog.getActivity();
                if (openDialog.getClass().equals(this.getClass())) {
                    if (openActivity != null && openActivity.getClass().equals(activity.getClass())) {
                        Logger2.log("class " + openDialog.getClass() + " has already shown.");
                        return;
                    } else {
                        Logger2.log("currentActivity=" + activity + ", dialogActivity=" + openActivity);
                    }
                }
            }

            // 開いている CloseableDialog を閉じてから表示する
            for (BaseDialogFragment3 openDialog: openDialogs) {
                if (openDialog instanceof CloseableDialog) {
                    Logger2.log("ダイアログを閉じます：" + openDialog);
                    openDialog.dismissAllowingStateLoss();
                }
            }
            // Checked after the CloseableDialog sweep, so those dialogs are dismissed even when
            // this one is deferred.
            if (activity.isFinishing()) {
                // Activity が終了処理中なら表示を保留する
                VmApp.getInstance().enqueueDisplay(this);
                return;
            }
            // Recorded while still holding the lock and before super.show, so a concurrent show of
            // the same class already sees it as open.
            openDialogs.add(this);
        }
        try {
            super.show(manager, tag);
        } catch (IllegalStateException e) {
            // FragmentTransaction の IllegalStateException は無視する
            synchronized (openDialogs) {
                openDialogs.remove(this);
            }
        }
    }
    @Override
    public int show(@NonNull FragmentTransaction transaction, @Nullable String tag) {
        Logger2.log("show(FragmentTransaction transaction, String tag) が呼ばれました");
        return super.show(transaction, tag);
    }

    // Unlike show, this skips the visibility, splash, duplicate and finishing checks and does not
    // add the dialog to openDialogs; it only closes open CloseableDialogs and commits with state
    // loss allowed.
    public void showAllowingStateLoss(@NonNull FragmentManager manager,
            @SuppressWarnings("SameParameterValue") @Nullable String tag) {
        Logger2.log("showWithCommitAllowingStateLoss(FragmentManager manager, String tag) が呼ばれました tag:" + tag);
        synchronized (openDialogs) {
            for (BaseDialogFragment3 openDialog: openDialogs) {
                if (openDialog instanceof CloseableDialog) {
                    Logger2.log("ダイアログを閉じます：" + openDialog);
                    openDialog.dismissAllowingStateLoss();
                }
            }
        }
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(this, tag);
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void dismiss() {
        Logger2.logWarning("dismiss() が呼ばれました");
        // removeDisplay runs even when no FragmentManager is attached, so a dialog that was only
        // queued is still passed to it.
        VmApp.getInstance().removeDisplay(this);
        if (getFragmentManager() == null) {
            Logger2.logWarning("FragmentManager を取得できないため、終了します。");
            return;
        }
        // Dismissing with state loss allowed avoids the IllegalStateException a plain dismiss
        // would raise after the activity has saved its state.
        dismissAllowingStateLoss();
    }
    
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
    
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.Theme_VmDialog);
        Fragment targetFragment = getTargetFragment();
        if (targetFragment != null) {
            // A target fragment that implements ResultListener replaces any listener set earlier
            // through setResultListener.
            if (targetFragment instanceof ResultListener) {
                resultListener = (ResultListener) targetFragment;
            }
        }
        Activity activity = VmApp.activityTracker.getCurrentActivity();
        Logger2.log("activity=" + activity + ", fragment=" + this);
        if (activity != null) {
            if (activity instanceof OnShowListener) {
                showListener = (OnShowListener) activity;
            }
        }
        if (activity != null) {
            if (activity instanceof OnDismissListener) {
                dismissListener = (OnDismissListener) activity;
            }
        }
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        Logger2.logWarning("onDismiss(DialogInterface dialog) が呼ばれました");
        super.onDismiss(dialog);
        synchronized (openDialogs) {
            // Removing the entry lets another dialog of this class show on the same activity
            // class.
            openDialogs.remove(this);
        }
        if (dismissListener != null) {
            dismissListener.onDismissed();
        }
    }
    
    @Override
    public void onPause() {
        super.onPause();
        // When the activity is finishing while the dialog exists, the dialog is dismissed and then
        // queued for display again.
        if (getActivity().isFinishing() && super.getDialog() != null) {
            dismiss();
            VmApp.getInstance().enqueueDisplay(this);
        }
    }
    
    /**
     * 最初の onResume でのみ onCreateContent を呼び出します。
     */
    @Override
    public void onResume() {
        super.onResume();
        // onShown fires on every resume, not only the first, whereas content is created only once.
        if (showListener != null) {
            showListener.onShown();
        }
        if (!initialized) {
            onCreateContent();
        }
        initialized = true;
    }


    public interface ResultListener {
        public void onResult(final BaseDialogFragment3 dialogFragment, int result);
    }

    public interface OnDismissListener {
        public void onDismissed();
    }

    public interface OnShowListener {
        public void onShown();
    }
}
