/*
 * Screen that runs a manual search for a vending machine and a connection to it, showing one state
 * layout at a time. onResume stops early while a connection runs, then checks the disconnect
 * extra, Bluetooth and fine location permission before calling startSearch. startSearch sets a 15
 * second not-found timer and, with the percentage extra, a one-second proximity refresh, and
 * connects at once if a machine is already available. From there the connection events drive the
 * connecting, connected and finish animations, and the connecting flag they share blocks double
 * connects and late not-found screens.
 */
package jp.co.galrevik.vmapp.ui.vm;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.zaltador.cokeon.R;

import jp.co.galrevik.cocacolasdk.CCVendingMachine;
import jp.co.galrevik.cocacolasdk.CCVendingMachineManager;
import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.ui.BaseActivity;
import jp.co.galrevik.vmapp.ui.vending.VendingTutorialActivity;
import unnamed.AnimationBinding;
import unnamed.Logger2;
import unnamed.VendingMachineBinding;
import unnamed.VendingMachineController;

/**
 * 自販機画面。近くの自販機をさがし、見つかったら接続して接続完了画面へ進む。
 * <p>
 * It shows one state at a time: searching, none found, Bluetooth off, precise location off, or the
 * end of a connection ("disconnect" extra). A machine in range for a manual connection is connected
 * at once; the connection plays its animation over the screen, and once connected the vibration
 * marks it and the connected screen opens. With "force_show_percentage" the search shows how close
 * the nearest machine is to the connectable signal strength.
 */
public class VendingMachineActivity extends BaseActivity {

    /** 機種ごとの設定（getModelDependentInfo）。接続に要する電波強度 (dBm) など。 */
    public static double rssi = -79;
    /**
     * These settings are static and mutable, so a new value stays for the whole process and is
     * shared by every instance of this screen.
     */
    public static int mtu = 158;
    public static int samplingCount = 3;
    /** 手動接続の圏内・圏外の閾値（rssi からの差, dB）。 */
    public static double manualRssiIn = -6;
    public static int manualRssiOut = -12;
    public static int withInCount = 2;

    /** 自販機が見つからないと判断するまでの時間。 */
    private static final long SEARCH_TIMEOUT_MS = 15000L;
    /** 近さの表示を更新する間隔。 */
    private static final long PERCENTAGE_INTERVAL_MS = 1000L;

    /**
     * Both are set in onCreate; animationBinding is the included layout inside binding, so both
     * refer to one view tree.
     */
    public VendingMachineBinding binding;
    public AnimationBinding animationBinding;
    /**
     * Main-looper handler for the not-found timeout and the percentage refresh; onPause and
     * onConnectStart remove both tasks, and releaseResources clears everything on it.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /** A connection was started from this screen and has not ended yet. */
    public boolean connecting;
    public boolean showPercentage;

    /**
     * Kept as fields so the same Runnable objects can be removed later; a new lambda each time
     * would not match the posted one.
     */
    private final Runnable notFoundTask = this::showNotFound;
    private final Runnable percentageTask = new Runnable() {
        @Override
        public void run() {
            updatePercentage();
            // Reposts itself, so once started it runs every second until it is removed.
            handler.postDelayed(this, PERCENTAGE_INTERVAL_MS);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = VendingMachineBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        animationBinding = binding.includeLayout;
        showPercentage = getIntent().getBooleanExtra("force_show_percentage", false);

        binding.headerBackButton.setOnClickListener(v -> finish());
        binding.buttonHome.setOnClickListener(v -> finish());
        binding.buttonCommonHome.setOnClickListener(v -> finish());
        binding.buttonVmSearch.setOnClickListener(v -> startActivity(new Intent(this, VmSearchActivity.class)));
        binding.buttonVmInfo.setOnClickListener(v -> startActivity(new Intent(this, VendingTutorialActivity.class)));
        binding.layoutNotFoundLink.setOnClickListener(v -> startActivity(new Intent(this, VendingTutorialActivity.class)));
        binding.buttonSearch.setOnClickListener(v -> startSearch());
        // Asks the system to turn on Bluetooth; when the user comes back, onResume runs its checks
        // again.
        binding.buttonTurnOn.setOnClickListener(v -> startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)));
        animationBinding.secondButton.setText(R.string.vendingMachineCancel);
        animationBinding.secondButton.setOnClickListener(v -> cancelConnection());
    }

    @Override
    public void onResume() {
        super.onResume();
        VmApp.getInstance().attachDataStore(this, "自販機接続");
        // While a connection runs, the screen is left as it is, so coming back to it does not
        // restart the search under the animation.
        if (connecting) {
            return;
        }
        // The disconnect extra takes priority over every other check and shows the end message
        // without searching.
        if (getIntent().getBooleanExtra("disconnect", false)) {
            showCommon(getString(R.string.vendingMachineDisconnectedTitle), getString(R.string.vendingMachineDisconnectedMessage));
            return;
        }
        if (!isBluetoothEnabled()) {
            showCommon(getString(R.string.vendingMachineBluetoothOffTitle), getString(R.string.vendingMachineBluetoothOffMessage));
            // showCommon hides the turn-on button, so it has to be shown after that call.
            binding.buttonTurnOn.setVisibility(View.VISIBLE);
            return;
        }
        // Only precise location counts, so a coarse-only grant also lands here.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            showState(binding.layoutPreciseOff);
            binding.layoutPreciseOffAnimationView.setContentDescription(getString(R.string.vendingMachinePreciseOffTitle));
            return;
        }
        startSearch();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The timers stop while the screen is paused; onResume starts them again through
        // startSearch unless a connection is running.
        handler.removeCallbacks(notFoundTask);
        handler.removeCallbacks(percentageTask);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears pending handler work and animation listeners so that nothing runs on the
        // destroyed screen.
        releaseResources(this);
    }

    /** Searches again; a machine already in range is connected at once. */
    public void startSearch() {
        showState(binding.layoutSearching);
        binding.layoutSearchingAnimationView.setContentDescription(getString(R.string.vendingMachineSearching));
        VendingMachineController controller = VendingMachineController.getInstance();
        controller.prepareStartVmSearch();
        // Removing first leaves a single pending timeout, so searching again restarts the 15
        // seconds instead of adding a second timer.
        handler.removeCallbacks(notFoundTask);
        handler.postDelayed(notFoundTask, SEARCH_TIMEOUT_MS);
        if (showPercentage) {
            handler.removeCallbacks(percentageTask);
            handler.post(percentageTask);
        }
        // If a machine is already available, the connection starts here instead of waiting for
        // didChangeButtonAvailable.
        if (controller.isButtonAvailable()) {
            connect();
        }
    }

    public void showNotFound() {
        // Ignored while a connection runs, so only a search that ended without one shows this
        // state.
        if (connecting) {
            return;
        }
        showState(binding.layoutNotFound);
        binding.layoutNotFoundLinkText.setText(R.string.vendingMachineNotFoundLink);
        binding.buttonSearch.setVisibility(View.VISIBLE);
    }

    /**
     * How close the nearest machine is, as a percentage of the strength a connection needs: 0 at
     * 40 dB below it, 100 at it or above. Shown under the search animation.
     */
    public void updatePercentage() {
        CCVendingMachine nearest = CCVendingMachineManager.sharedVMManager(VmApp.getAppContext()).getNearestDiscoverVM();
        // With no machine discovered yet, the previous description stays as it is.
        if (nearest == null) {
            return;
        }
        // How many dB the average signal is below rssi; negative when the signal is stronger.
        double below = rssi - nearest.averageOfRSSI();
        // Each dB below costs 2.5 points, clamped to 0..100; for example, an average of -89 with
        // rssi -79 gives 10 below and 75 percent, and an average of -60 gives 100.
        int percentage = (int) Math.max(0, Math.min(100, Math.round(100 - below * 100 / 40)));
        // The value goes into the content description of the search animation, replacing the plain
        // searching text set in startSearch.
        binding.layoutSearchingAnimationView.setContentDescription(getString(R.string.vendingMachineSearching) + " " + percentage + "%");
    }

    private void showState(View state) {
        // Afterwards exactly one of the four state layouts is visible; a view outside this list
        // would hide all four.
        for (View each : new View[] {binding.layoutSearching, binding.layoutNotFound, binding.layoutPreciseOff, binding.layoutCommon}) {
            each.setVisibility(each == state ? View.VISIBLE : View.GONE);
        }
        // Both action buttons are reset to hidden, so a caller that needs one must show it after
        // this call.
        binding.buttonTurnOn.setVisibility(View.GONE);
        binding.buttonSearch.setVisibility(View.GONE);
    }

    private void showCommon(String title, String message) {
        showState(binding.layoutCommon);
        binding.layoutCommonTitle.setText(title);
        binding.layoutCommonMessage.setText(message);
        binding.layoutCommonHint.setVisibility(View.GONE);
    }

    private boolean isBluetoothEnabled() {
        BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        // A missing manager or adapter, as on a device without Bluetooth, counts as off.
        BluetoothAdapter adapter = manager != null ? manager.getAdapter() : null;
        return adapter != null && adapter.isEnabled();
    }

    private void connect() {
        // Prevents a second connect while one is starting or already established; both startSearch
        // and didChangeButtonAvailable call this.
        if (connecting || VendingMachineController.getInstance().isConnected2()) {
            return;
        }
        VendingMachineController.getInstance().connectManually();
    }

    private void cancelConnection() {
        Logger2.info("接続をやめる");
        VendingMachineController.getInstance().checkReadiness();
        ResetAnimationListener reset = new ResetAnimationListener(animationBinding);
        // The reset and return listeners are added before playAnimation, so they are in place when
        // this run ends.
        animationBinding.animationView.addAnimatorListener(reset);
        animationBinding.animationView.addAnimatorListener(new ReturnToStartListener(animationBinding, this));
        animationBinding.animationView.setRepeatCount(0);
        animationBinding.animationView.playAnimation();
    }

    // ----------------------------------------------------------------------------------------------
    // controller events
    // ----------------------------------------------------------------------------------------------

    @Override
    public void didChangeButtonAvailable(boolean isAvailable) {
        super.didChangeButtonAvailable(isAvailable);
        // Connects only while resumed and not on the disconnect screen, so a machine that becomes
        // available in the background or after a disconnect does not reconnect.
        if (isAvailable && isStateResumed() && !getIntent().getBooleanExtra("disconnect", false)) {
            connect();
        }
    }

    /** The controller begins connecting to vm: the connection animation plays over the screen. */
    public void onConnectStart(CCVendingMachine vm) {
        Logger2.info("onConnectStart. vm=" + vm);
        // Set first so that onResume, showNotFound and connect all see the connection as running.
        connecting = true;
        // Both timers stop, so neither the not-found layout nor a percentage update can fire
        // during the animation.
        handler.removeCallbacks(notFoundTask);
        handler.removeCallbacks(percentageTask);
        animationBinding.messageView.setText(R.string.vendingMachineConnecting);
        animationBinding.animationView.setVisibility(View.VISIBLE);
        animationBinding.animationView.addAnimatorListener(new ButtonFadeInListener(animationBinding, binding, this));
        animationBinding.animationView.setAnimation(getLanguageJSONFile("vm_connecting"));
        animationBinding.animationView.setRepeatCount(0);
        animationBinding.animationView.playAnimation();
    }

    /** The connection animation has ended: the message and the cancel button wait for the machine. */
    public void showMessageScreen() {
        animationBinding.messageView.setEnabled(true);
        animationBinding.secondButton.setEnabled(true);
        animationBinding.secondButton.setVisibility(View.VISIBLE);
        // If the controller is already connected by now, the connected step runs from here.
        if (VendingMachineController.getInstance().isConnected2()) {
            onConnect();
        }
    }

    @Override
    public void onConnect() {
        super.onConnect();
        // isAnimating is true for any animation running on the view, not only the connecting one.
        if (animationBinding.animationView.isAnimating()) {
            // The connection animation calls back through showMessageScreen when it ends.
            return;
        }
        animationBinding.messageView.setText(R.string.vendingMachineConnected);
        animationBinding.secondButton.setVisibility(View.INVISIBLE);
        animationBinding.animationView.setVisibility(View.VISIBLE);
        animationBinding.animationView.addAnimatorListener(new ActionCompleteListener(animationBinding, this));
        animationBinding.animationView.setAnimation(getLanguageJSONFile("vm_connected"));
        animationBinding.animationView.setRepeatCount(0);
        animationBinding.animationView.playAnimation();
    }

    /** Connected and vibrated: the connected screen takes over and this one closes. */
    public void resumeAfterVibration() {
        // Cleared first so that a later onDisConnect on this closing screen does not fall back to
        // the not-found state.
        connecting = false;
        VendingMachineController.getInstance().showVendingConnectedScreen();
        startFinishAnimation(this);
    }

    @Override
    public void onDisConnect() {
        super.onDisConnect();
        // Only a running connection resets the screen; a disconnect at any other time gets just
        // the base handling.
        if (connecting) {
            connecting = false;
            animationBinding.animationView.setVisibility(View.GONE);
            animationBinding.messageView.setVisibility(View.INVISIBLE);
            animationBinding.secondButton.setVisibility(View.INVISIBLE);
            binding.content.setVisibility(View.VISIBLE);
            animationBinding.overlayView.setVisibility(View.VISIBLE);
            // connecting is false by now, so the not-found state does appear; no new search starts
            // until the user taps search.
            showNotFound();
        }
    }

    // ----------------------------------------------------------------------------------------------
    // animation chain
    // ----------------------------------------------------------------------------------------------

    /** Plays the closing animation; the screen finishes when it ends. */
    public static void startFinishAnimation(VendingMachineActivity activity) {
        activity.animationBinding.animationView.addAnimatorListener(new FinishAnimationListener(activity.animationBinding, activity));
        activity.animationBinding.animationView.setAnimation(activity.getLanguageJSONFile("vm_finish"));
        activity.animationBinding.animationView.setRepeatCount(0);
        activity.animationBinding.animationView.playAnimation();
    }

    /** Stops the timers and animations of a closing screen. */
    public static void releaseResources(VendingMachineActivity activity) {
        // A null token removes every callback and message on this handler, both timers included.
        activity.handler.removeCallbacksAndMessages(null);
        if (activity.animationBinding != null) {
            activity.animationBinding.animationView.removeAllAnimatorListeners();
            // Listeners are removed before the cancel, so cancelling cannot trigger a step meant
            // for the end of an animation.
            activity.animationBinding.animationView.cancelAnimation();
        }
    }
}
