/*
 * Receives an external link intent and forwards its action, data and "MESSAGE" extra to
 * SplashActivity, first resolving Adjust links through the Adjust SDK. For an Adjust link it shows
 * a non-cancelable spinner, schedules a 10-second timeout on the main looper and asks Adjust to
 * resolve the link. The timeout and the resolve callback race on `resolved`: whichever sets it
 * first dismisses the spinner and launches the splash, and the other returns without acting. Any
 * other link, a missing link or a NameNotFoundException launches the splash at once.
 */
package jp.co.galrevik.vmapp.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustDeeplink;
import com.zaltador.cokeon.R;

import java.util.concurrent.atomic.AtomicBoolean;

import jp.co.galrevik.vmapp.common.AnalyticsManager;
import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.ui.start.SplashActivity;

import unnamed.Logger2;

/**
 * Activity for handle external deeplink scheme
 */
public class ExternalSchemeActivity extends AppCompatActivity {

    /**
     * One-shot guard shared by onTimeout and onDeeplinkResolved; compareAndSet lets at most one of
     * them launch the splash.
     */
    public final AtomicBoolean resolved = new AtomicBoolean(false);
    /**
     * The handler, runnable and progressDialog are assigned only on the Adjust path and stay null
     * otherwise, hence the null check and guarded dismiss calls below.
     */
    public Handler timeoutHandler;
    public Runnable timeoutRunnable;
    public ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger2.trace();
        Logger2.info("Activity onCreated. Class=" + this.getClass());

        Intent dataIntent = this.getIntent();
        Uri deepLink = dataIntent.getData();
        String action = dataIntent.getAction();
        String fromPushMessage = dataIntent.getStringExtra("MESSAGE");
        boolean goesSplash = false;

        try {
            // Adjust links are recognised by host plus path containing either Adjust pattern;
            // anything else, or no link at all, goes straight to the splash screen.
            boolean isDataAdjust = deepLink != null && ((deepLink.getHost() + deepLink.getPath()).contains(AnalyticsManager.getAdjustRaw())
                    || (deepLink.getHost() + deepLink.getPath()).contains(AnalyticsManager.getAdjustBrand()));
            if (isDataAdjust) {
                AdjustDeeplink adjustDeeplink = new AdjustDeeplink(deepLink);
                progressDialog = new ProgressDialog(this);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setMessage(VmApp.getInstance().getString(R.string.connecting));
                progressDialog.setCancelable(false);
                progressDialog.show();

                timeoutHandler = new Handler(Looper.getMainLooper());
                timeoutRunnable = () -> {
                    onTimeout(action, deepLink, fromPushMessage);
                };
                // 10 * 1000L = 10,000 ms before onTimeout falls back to the unresolved link.
                timeoutHandler.postDelayed(timeoutRunnable, 10 * 1000L);

                // The lambda's `resolved` is the resolved link string handed back by Adjust, not
                // the AtomicBoolean field.
                Adjust.processAndResolveDeeplink(adjustDeeplink,
                        this,
                        resolved -> onDeeplinkResolved(deepLink, action, fromPushMessage, resolved));
            } else {
                goesSplash = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            goesSplash = true;
        }

        if (goesSplash) {
            launchSplash(action, deepLink, fromPushMessage);
        }
    }

    /**
     * Copies the three inputs onto a new task intent unchanged; a null link or message is passed
     * through as null.
     */
    public final void launchSplash(String action,
                              Uri deepLink,
                              String fromPushMessage) {
        Intent intentSplash = new Intent(VmApp.getAppContext(), SplashActivity.class);
        intentSplash.setAction(action);
        intentSplash.setData(deepLink);
        intentSplash.putExtra("MESSAGE", fromPushMessage);
        intentSplash.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        startActivity(intentSplash);
    }

    public final void onTimeout(String action,
                           Uri deepLink,
                           String fromPushMessage) {
        // Example: if Adjust answers at 3 s, onDeeplinkResolved has already set the flag and
        // removed this runnable. If Adjust answers at 12 s, this call has already won and the late
        // answer is ignored.
        if (resolved.compareAndSet(false, true)) {
            try { progressDialog.dismiss(); } catch (Throwable ignored) { }
            launchSplash(action, deepLink, fromPushMessage);
        }
    }

    public final void onDeeplinkResolved(Uri deepLink,
                                    String action,
                                    String fromPushMessage,
                                    String deepLinkRaw) {
        Logger2.debug("Resolved deeplink: " + deepLinkRaw);
        // Ensure only processed once.
        if (!resolved.compareAndSet(false, true)) {
            return;
        }
        // Cancels the pending timeout so that it doesn't run after a successful resolve.
        if (timeoutHandler != null && timeoutRunnable != null) {
            timeoutHandler.removeCallbacks(timeoutRunnable);
        }
        try { progressDialog.dismiss(); } catch (Throwable ignored) { }

        try {
            // Should throw in case of `deepLinkRaw` is null here.
            deepLink = Uri.parse(deepLinkRaw);
        } catch (Throwable t) {
            // deepLink keeps the original intent data, so the splash still receives a usable link.
            Logger2.error("Failed to parse resolved link. Fallback to original Uri. " + t);
        }

        launchSplash(action, deepLink, fromPushMessage);
    }
}
