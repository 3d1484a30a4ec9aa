/*
 * Shows a dialog explaining a permission. Factory.newInstance packs title, message and image id
 * into the arguments, and onCreateView reads them into the binding and keeps the title in a field.
 * onCreateContent compares that title with two string resources to attach a matching label to the
 * data store. The confirm button dismisses the dialog and reports result 1 to the base class's
 * resultListener, and onDismiss then runs dismissTask on the UI thread only when the host is a
 * HomeActivity.
 */
package jp.co.galrevik.vmapp.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zaltador.cokeon.R;

import java.util.Objects;

import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.ui.home.HomeActivity;

import unnamed.BaseDialogFragment3;
import unnamed.VmPermissionBinding;

/**
 * 権限の説明ダイアログ
 */
public final class VmPermissionDialog extends BaseDialogFragment3 {

    /**
     * タイトル
     */
    public String title = "";

    /**
     * ダイアログ非表示後実行
     */
    @Nullable
    public Runnable dismissTask = null;

    /**
     * Set in onCreateView and used there to wire the button and image.
     */
    public VmPermissionBinding binding;


    public final void setDismissTask(@NonNull Runnable task) {
        this.dismissTask = task;
    }

    /**
     * Compares the title field set in onCreateView with resource strings, so only the two known
     * permission titles record a label, and any other title records nothing.
     */
    @Override
    public void onCreateContent() {
        Context context = VmApp.getInstance().getApplicationContext();
        Resources res = context.getResources();
        Activity activity = getActivity();
        // With no attached activity there is nothing to pass to attachDataStore, so nothing is
        // recorded.
        if (activity != null)
        {
            if (Objects.equals(this.title, res.getString(R.string.strAboutLocationAccess))) {
                VmApp.getInstance().attachDataStore(activity, "位置情報設定の説明");
            } else if (Objects.equals(this.title, res.getString(R.string.strAboutNearbyDevicesAccess))) {
                VmApp.getInstance().attachDataStore(activity, "付近のデバイスの説明");
            }
        }
    }

    public static final class Factory {
        public Factory() {
        }

        /**
         * These argument keys must match the ones read in onCreateView.
         */
        public final VmPermissionDialog newInstance(@NonNull String title, @NonNull String message, int imageId) {
            Bundle args = new Bundle();
            args.putString("title", title);
            args.putString("message", message);
            args.putInt("imageId", imageId);

            VmPermissionDialog dialog = new VmPermissionDialog();
            dialog.setArguments(args);
            return dialog;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        VmPermissionBinding vb = VmPermissionBinding.inflate(inflater, container, false);

        // Requires arguments as set by Factory; if none were set, getArguments returns null and
        // this throws.
        String title = getArguments().getString("title");
        // A null title leaves the field at its previous value, so onCreateContent then matches
        // neither permission title.
        if (title != null) {
            vb.setTitle(title);
            this.title = title;
        }

        vb.setMessage(getArguments().getString("message"));

        binding = vb;
        binding.confirmButton.setOnClickListener(view -> onConfirmClick(VmPermissionDialog.this, view));
        // imageId is used directly as a drawable resource id, so it must name a valid image.
        binding.imageView.setImageResource(getArguments().getInt("imageId"));

        View root = binding.getRoot();
        return root;

    }


    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);

        Activity activity = getActivity();
        // The task runs only for a HomeActivity host; with any other host, or none, it is silently
        // skipped.
        if (dismissTask != null && activity instanceof HomeActivity) {
            activity.runOnUiThread(dismissTask);
        }

    }

    /**
     * Dismisses first, so onDismiss and its task are triggered, and then reports 1 only if a
     * listener is set.
     */
    public static final void onConfirmClick(@NonNull VmPermissionDialog dialog, @NonNull View view) {

        dialog.dismiss();

        if (dialog.resultListener != null) {
            dialog.resultListener.onResult(dialog, 1);
        }
    }

    /**
     * A single shared Factory through which callers create dialogs with their arguments in place.
     */
    public static final Factory Companion = new Factory();
}
