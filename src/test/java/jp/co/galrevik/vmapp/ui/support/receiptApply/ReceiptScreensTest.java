/*
 * Drives the receipt screens end to end against the backend and the camera set up for tests, on a
 * signed-in session that each test creates and closes. The camera helpers open the capture screen,
 * with or without its tutorial already marked as seen, and wait for CameraX to bind. Tests then
 * send a receipt, follow it into the history, and reopen the history to watch its status change.
 * The rule tests steer the backend directly: a held reply, a maintenance flag, or receipts passed
 * straight to the history screen.
 */
package jp.co.galrevik.vmapp.ui.support.receiptApply;

import static jp.co.galrevik.cocacolasdk.SdkTestBed.await;
import static jp.co.galrevik.vmapp.ui.SignedInScreens.tap;
import static jp.co.galrevik.vmapp.ui.SignedInScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import com.zaltador.cokeon.R;

import jp.co.galrevik.vmapp.ar.internal.ui.ReceiptApplicationCameraActivity;
import jp.co.galrevik.vmapp.ar.internal.ui.ReceiptApplicationSendActivity;
import jp.co.galrevik.vmapp.ar.internal.ui.ReceiptMaintenanceActivity;
import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.ui.SignedInScreens;
import stubs.backend.Backend;
import stubs.camera.CameraStandIn;
import stubs.camera.ShadowCameraX;
import stubs.camera.ShadowPreviewTextureView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import javax.imageio.ImageIO;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Receipt applications against the backend stand-in: the camera screen plays its tutorial, shows the receipt in front
 * of the camera and takes it at the shutter, a receipt
 * (past the receipt library's check) is sent, listed in the history and judged there with its points; then the rules they rest on (a refused send, a slow send's long wait, the receipt maintenance, which receipts open
 * their detail).
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiptScreensTest {

    private SignedInScreens screens;

    @Before
    public void setUp() throws Exception {
        screens = new SignedInScreens();
        // The camera screen is expected to need this permission before it can bind the camera.
        shadowOf(screens.app).grantPermissions(Manifest.permission.CAMERA);
    }

    @After
    public void tearDown() {
        screens.close();
    }

    /**
     * Opens the camera screen with the tutorial state left as it is, so a first open plays the
     * tutorial.
     */
    private ReceiptApplicationCameraActivity camera() {
        return screens.open(ReceiptApplicationCameraActivity.class,
                new Intent(screens.app, ReceiptApplicationCameraActivity.class));
    }

    /** The camera screen, its tutorial seen, once CameraX has bound the stand-in camera. */
    private ReceiptApplicationCameraActivity cameraWithItsCamera() {
        // Marking the tutorial as seen first keeps its layout from covering the shutter.
        VmApp.getInstance().markReceiptTutorialShown();
        ReceiptApplicationCameraActivity[] shown = new ReceiptApplicationCameraActivity[1];
        // The supplier reads the array only when the camera asks for the activity, after the
        // screen is opened and stored in it on the next lines.
        CameraStandIn.install(screens.app, () -> shown[0]);
        ReceiptApplicationCameraActivity camera = camera();
        shown[0] = camera;
        // The camera field stays null until CameraX has bound, so tapping the shutter before this
        // point would find no camera.
        await("camera", () -> camera.camera != null);
        return camera;
    }

    @Test
    public void receiptIsSentAndListedInTheHistory() {
        ReceiptApplicationCameraActivity camera = camera();
        // Opening the screen is what marks the tutorial as shown, so the flag turning true shows
        // that the tutorial ran.
        await("tutorial", () -> VmApp.getInstance().isReceiptTutorialShown());
        assertEquals(View.VISIBLE, camera.binding.tutorialLayout.getVisibility());

        // These few bytes are passed straight to the send path with no capture, so the test does
        // not depend on the camera.
        camera.sendReceiptData("", new byte[] {(byte) 0xFF, (byte) 0xD8, 1, 2});
        ReceiptApplicationSendActivity send = screens.open(ReceiptApplicationSendActivity.class);
        await("sent", () -> send.getBinding().checkIcon.getVisibility() == View.VISIBLE);
        assertEquals(screens.app.getString(R.string.receiptAccept), text(send.getBinding().titleText));
        assertTrue(send.getBinding().titleText.isShown());

        // the message's link to the history
        send.getBinding().messageBody.performAccessibilityAction(AccessibilityNodeInfo.ACTION_CLICK, null);
        ReceiptHistoryActivity history = screens.open(ReceiptHistoryActivity.class);
        // the first row is the header
        await("history", () -> history.binding.listView.getCount() == 2);
        ReceiptHistoryInfoVO.Receipt receipt = (ReceiptHistoryInfoVO.Receipt) history.binding.listView.getItemAtPosition(1);
        assertEquals(ReceiptHistoryInfoVO.ReceiptStatus.RECEIPT_APPLIED, receipt.getOrgReceiptStatus());

        // analysed, then judged: the history shows the store the receipt is from and its points
        assertEquals(ReceiptHistoryInfoVO.ReceiptStatus.RECEIPT_ANALYZING, latestReceipt().getOrgReceiptStatus());
        ReceiptHistoryInfoVO.Receipt judged = latestReceipt();
        assertEquals(ReceiptHistoryInfoVO.ReceiptStatus.RECEIPT_GET, judged.getOrgReceiptStatus());
        assertEquals("コークオンマート 本町店", judged.getStoreName());
        // The granted receipt's points total 10.
        assertEquals(10, judged.totalWalletPoints());
    }

    @Test
    @Config(shadows = {ShadowCameraX.Provider.class, ShadowCameraX.Lifecycle.class, ShadowCameraX.Capture.class,
            ShadowPreviewTextureView.class},
            instrumentedPackages = {"androidx.camera.lifecycle", "androidx.camera.core"})
    public void shutterTakesTheReceiptInFrontOfTheCameraAndSendsIt() throws Exception {
        // white paper with printed rows on a dark table
        BufferedImage receipt = new BufferedImage(120, 200, BufferedImage.TYPE_INT_RGB);
        // The paper covers x 10 to 109 and y 10 to 189. Print rows sit where y % 16 < 8, inside y
        // 20 to 179 and x 20 to 99, and everything else is dark table.
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 120; x++) {
                boolean paper = x >= 10 && x < 110 && y >= 10 && y < 190;
                boolean print = paper && y >= 20 && y < 180 && y % 16 < 8 && x >= 20 && x < 100;
                receipt.setRGB(x, y, print ? 0x141414 : paper ? 0xFAFAFA : 0x282828);
            }
        }
        // The temporary file is removed when the JVM exits, so repeated runs leave nothing behind.
        File file = File.createTempFile("receipt", ".png");
        file.deleteOnExit();
        ImageIO.write(receipt, "png", file);
        // The picture must be set before the camera screen opens, because the preview reads it
        // once bound.
        CameraStandIn.show(file);
        ReceiptApplicationCameraActivity camera = cameraWithItsCamera();
        // the preview shows the picture: its middle is a printed row
        TextureView preview = (TextureView) camera.binding.scanner.getChildAt(0);
        // TextureView.getBitmap has nothing to return until its surface is available.
        await("preview", preview::isAvailable);
        Bitmap frame = preview.getBitmap();
        // The image centre (60, 100) lies inside the print bounds with 100 % 16 = 4 < 8, so it is
        // a print pixel, read back as ARGB with full alpha.
        assertEquals(0xFF141414, frame.getPixel(frame.getWidth() / 2, frame.getHeight() / 2));

        tap(camera.binding.shutterButton);
        // the library reads no date, telephone or total: the screen asks, and the receipt is sent as it is
        await("asked", () -> camera.getFragmentManager().findFragmentByTag("ReceiptConfirmDialog") != null);
        DialogFragment asked = (DialogFragment) camera.getFragmentManager().findFragmentByTag("ReceiptConfirmDialog");
        assertEquals(View.VISIBLE, camera.binding.capturedImage.getVisibility());
        // The right button accepts sending the receipt without the missing fields.
        tap(asked.getDialog().findViewById(R.id.right_button));

        ReceiptApplicationSendActivity send = screens.open(ReceiptApplicationSendActivity.class);
        await("sent", () -> send.getBinding().checkIcon.getVisibility() == View.VISIBLE);
        assertEquals(screens.app.getString(R.string.receiptAccept), text(send.getBinding().titleText));
    }

    @Test
    @Config(shadows = {ShadowCameraX.Provider.class, ShadowCameraX.Lifecycle.class, ShadowCameraX.Capture.class,
            ShadowPreviewTextureView.class},
            instrumentedPackages = {"androidx.camera.lifecycle", "androidx.camera.core"})
    public void failedShotBringsThePreviewBack() throws Exception {
        // nothing in front of the camera: the shot fails
        Field picture = CameraStandIn.class.getDeclaredField("picture");
        picture.setAccessible(true);
        picture.set(null, null);
        ReceiptApplicationCameraActivity camera = cameraWithItsCamera();

        tap(camera.binding.shutterButton);

        // the loading dialog is gone: the person can take the receipt again
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Opens a new history screen on every call, so each call sees the backend's current state of
     * the single receipt at position 1, after the header.
     */
    private ReceiptHistoryInfoVO.Receipt latestReceipt() {
        ReceiptHistoryActivity history = screens.open(ReceiptHistoryActivity.class,
                new Intent(screens.app, ReceiptHistoryActivity.class));
        await("history", () -> history.binding.listView.getCount() == 2);
        return (ReceiptHistoryInfoVO.Receipt) history.binding.listView.getItemAtPosition(1);
    }

    // ------------------------------------------------------------ rules

    @Test
    public void sendRefusedByTheBackendShowsTheFailedState() {
        // nothing was taken: no image goes with the application
        ReceiptApplicationSendActivity send = screens.open(ReceiptApplicationSendActivity.class,
                new Intent(screens.app, ReceiptApplicationSendActivity.class));

        // With no pending bytes the backend refuses the application and the screen switches to its
        // failed icon.
        await("failed", () -> send.getBinding().failedIcon.getVisibility() == View.VISIBLE);
        assertEquals(screens.app.getString(R.string.receiptTransmissionFailed), text(send.getBinding().titleText));
    }

    @Test
    public void slowSendShowsTheLongWait() throws Exception {
        // The latch holds the backend's reply for up to 30 seconds. The send therefore stays in
        // flight until the test releases it, and an interrupt keeps its flag.
        CountDownLatch answered = new CountDownLatch(1);
        screens.backend.route("receipt/apply", request -> {
            try {
                answered.await(30, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return new Backend.Reply(200, "application/json", "{\"result\":0}".getBytes(StandardCharsets.UTF_8));
        });
        // Pending bytes give the screen something to send, so the request reaches the held route.
        VmApp.getInstance().setPendingBytes(new byte[] {(byte) 0xFF, (byte) 0xD8, 1, 2});
        ReceiptApplicationSendActivity send = screens.open(ReceiptApplicationSendActivity.class,
                new Intent(screens.app, ReceiptApplicationSendActivity.class));

        // Advancing the main looper by LONG_WAIT_MS fires the screen's long-wait timer while the
        // reply is still held.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ReceiptApplicationSendActivity.LONG_WAIT_MS));

        assertEquals(screens.app.getString(R.string.receiptLongTimeSend), text(send.getBinding().titleText));
        // Releasing the latch lets the backend thread answer and finish before tearDown closes the
        // session.
        answered.countDown();
    }

    @Test
    public void receiptMaintenanceOpensItsScreen() {
        // The backend reports receipt maintenance, which opening the camera screen must turn into
        // the maintenance screen.
        screens.backend.maintenanceType = "RECEIPT";

        camera();

        screens.started(ReceiptMaintenanceActivity.class);
    }

    @Test
    public void onlyReceiptsWithTheirPointsDecidedOpenTheirDetail() {
        ReceiptHistoryActivity history = screens.open(ReceiptHistoryActivity.class,
                new Intent(screens.app, ReceiptHistoryActivity.class));

        // A receipt with status 10 is not yet decided, so asking for its detail must start
        // nothing.
        history.openReceiptDetail(new ReceiptHistoryInfoVO.Receipt("R1", "", "", "", "", "", "", false, 10, null));
        ReceiptHistoryInfoVO.Receipt granted = new ReceiptHistoryInfoVO.Receipt("R2", "", "", "", "", "", "", false, 40, null);
        history.openReceiptDetail(granted);
        // the first detail opened is the granted receipt's
        assertEquals(granted, screens.started(ReceiptHistoryDetailActivity.class).getSerializableExtra("history_info"));
    }
}
