/*
 * Checks CodeScanActivity on Robolectric, with SignedInScreens giving each test a fresh app and
 * backend. Some tests add Robolectric's camera and call the preview's surface listener by hand, as
 * a window would. The others install CameraStandIn with a generated code picture plus shadows, so
 * the reader decodes real frames, and scan waits for the started activity or a toast. The camera
 * screen tests build ArActivity and expect it to start the reader whether the blacklist loads,
 * answers 503 or returns HTML.
 */
package jp.co.galrevik.vmapp.ar.internal.ui;

import static jp.co.galrevik.cocacolasdk.SdkTestBed.await;
import static jp.co.galrevik.vmapp.ui.SignedInScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraManager;
import android.view.TextureView;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.annotation.Config;

import com.zaltador.cokeon.R;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.ui.SignedInScreens;
import jp.co.galrevik.vmapp.ui.WebViewActivity;
import stubs.backend.Backend;
import stubs.camera.CameraStandIn;
import stubs.camera.ShadowBarcodeDetector;
import stubs.camera.ShadowCameraDevice;
import stubs.camera.ShadowPreviewTextureView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import jp.co.galrevik.vmapp.ui.ar.ArActivity;
import unnamed.ArCampaignStore;

/**
 * The code reader: opened from a link in its QR mode with Robolectric's camera, it opens the camera once its
 * preview has a surface, uncovers the preview with the first frame and switches modes; the camera screen loads
 * the running AR campaigns and then opens the reader; with the camera stand-in holding a code's picture, a
 * bar code scanned in the default mode opens its campaign page. Then the rules when the camera is refused (the guide), and an
 * unknown code's message.
 */
@RunWith(RobolectricTestRunner.class)
public class CodeScanScreenTest {

    private SignedInScreens screens;

    @Before
    public void setUp() throws Exception {
        screens = new SignedInScreens();
    }

    /** Robolectric's camera: the reader opens it, and its frames hold no picture. */
    private void plainCamera() {
        // Registers camera "0" with the camera service; without it the reader has no camera to
        // open.
        shadowOf(screens.app.getSystemService(CameraManager.class))
                .addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
    }

    @After
    public void tearDown() {
        screens.close();
    }

    /** The intent the app builds for a codeReader link's tab. */
    private ActivityController<CodeScanActivity> codeReader(String tabIndex) {
        Intent intent = new Intent(screens.app, CodeScanActivity.class).putExtra("tabIndex", tabIndex);
        // setup() runs create, start and resume, so the reader's views exist when the test reads
        // them.
        return Robolectric.buildActivity(CodeScanActivity.class, intent).setup();
    }

    private static boolean askedForTheCamera(CodeScanActivity reader) {
        ShadowActivity.PermissionsRequest asked = shadowOf(reader).getLastRequestedPermission();
        // null when nothing was requested, so a reader that never asked reads as false.
        return asked != null && Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.CAMERA);
    }

    @Test
    public void codeReaderOpensTheCameraInTheLinkedMode() {
        plainCamera();
        // Granted before the reader is built, so opening the camera needs no request.
        shadowOf(screens.app).grantPermissions(Manifest.permission.CAMERA);
        CodeScanActivity reader = codeReader(CodeScanActivity.TAB_QR_CODE).get();
        assertEquals(screens.app.getString(R.string.qr_code_text), text(reader.findViewById(R.id.scan_message)));

        // the preview gets its surface as a phone's window gives it, and then its frames
        TextureView preview = reader.findViewById(R.id.scanner);
        SurfaceTexture surface = new SurfaceTexture(0);
        // The surface size 360x640 is what the listener receives; with the permission already
        // granted, the camera opens here without a request.
        preview.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, 360, 640);
        assertFalse(askedForTheCamera(reader));
        // The first frame hides backgroundView, which covers the preview until then.
        preview.getSurfaceTextureListener().onSurfaceTextureUpdated(surface);
        assertEquals(View.GONE, reader.findViewById(R.id.backgroundView).getVisibility());

        // The bar code button switches the message shown in the same reader.
        reader.findViewById(R.id.btn_bar_code).performClick();
        assertEquals(screens.app.getString(R.string.bar_code_text), text(reader.findViewById(R.id.scan_message)));
    }

    @Test
    public void cameraScreenLoadsTheRunningArCampaignsThenOpensTheReader() {
        shadowOf(screens.app).grantPermissions(Manifest.permission.CAMERA);
        // the person agreed to the camera's terms on an earlier visit
        VmApp.getInstance().setOpenedPage("openedUseCokeONCameraPage", true);

        // setup() runs the screen's lifecycle, which loads the campaigns and then starts the
        // reader.
        Robolectric.buildActivity(ArActivity.class).setup();

        screens.started(CodeScanActivity.class);
        // The backend's campaign list leaves one running AR campaign in the store, with target
        // name cola_bottle.
        assertEquals(1, ArCampaignStore.getCampaignList().size());
        assertEquals("cola_bottle", ArCampaignStore.getCampaignList().get(0).getTargetName());
    }

    @Test
    public void cameraScreenOpensTheReaderWhenTheBlacklistCannotBeLoaded() {
        // The blacklist answers 503 with an empty body, and the reader must still be started.
        screens.backend.route("static/cdn.example/vuforia/blacklist/arBlackList.json",
                request -> new Backend.Reply(503, "text/plain", new byte[0]));
        shadowOf(screens.app).grantPermissions(Manifest.permission.CAMERA);
        VmApp.getInstance().setOpenedPage("openedUseCokeONCameraPage", true);

        Robolectric.buildActivity(ArActivity.class).setup();

        screens.started(CodeScanActivity.class);
    }

    @Test
    public void cameraScreenOpensTheReaderWhenTheBlacklistIsNoList() {
        // The blacklist answers 200 with an HTML page, which is not a list, and the reader must
        // still be started.
        screens.backend.route("static/cdn.example/vuforia/blacklist/arBlackList.json",
                request -> new Backend.Reply(200, "text/html", "<html>maintenance</html>".getBytes(StandardCharsets.UTF_8)));
        shadowOf(screens.app).grantPermissions(Manifest.permission.CAMERA);
        VmApp.getInstance().setOpenedPage("openedUseCokeONCameraPage", true);

        Robolectric.buildActivity(ArActivity.class).setup();

        screens.started(CodeScanActivity.class);
    }

    /** A code of the format holding the text, as the picture in front of the camera. */
    private static File code(BarcodeFormat format, String text) throws Exception {
        // ZXing encodes the text into a 300x300 bit matrix in the requested format.
        BitMatrix matrix = new MultiFormatWriter().encode(text, format, 300, 300);
        BufferedImage image = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 300; x++) {
                // Set bits become black pixels and clear bits white, giving a dark-on-light
                // picture a reader can decode.
                image.setRGB(x, y, matrix.get(x, y) ? 0 : 0xFFFFFF);
            }
        }
        // Written to a temporary PNG file, which CameraStandIn.show takes as the picture.
        File file = File.createTempFile("code", ".png");
        ImageIO.write(image, "png", file);
        return file;
    }

    /** Holds the picture in front of the camera stand-in for the reader in the tab's mode, until it opens a screen or shows a message. */
    private Intent scan(File picture, String tabIndex, Class<?> next) throws Exception {
        shadowOf(screens.app).grantPermissions(Manifest.permission.CAMERA);
        // The picture has to be in place before the reader opens the camera and asks for frames.
        CameraStandIn.show(picture);
        CodeScanActivity[] reader = new CodeScanActivity[1];
        // Installed with a supplier because the reader does not exist yet; the lambda reads
        // reader[0] only when called, after the next line sets it.
        CameraStandIn.install(screens.app, () -> reader[0]);
        reader[0] = codeReader(tabIndex).get();
        Intent[] opened = new Intent[1];
        await("scanned", () -> {
            // getNextStartedActivity takes one intent off the started queue on each check, so
            // intents for other classes are passed over.
            Intent started = shadowOf(screens.app).getNextStartedActivity();
            if (started != null && next != null && started.getComponent() != null
                    && next.getName().equals(started.getComponent().getClassName())) {
                opened[0] = started;
            }
            // With no expected class, the first toast ends the wait and opened stays null.
            return opened[0] != null || (next == null && ShadowToast.getLatestToast() != null);
        });
        return opened[0];
    }

    /**
     * The shadows replace the preview, camera device and barcode detector, and
     * instrumentedPackages lets Robolectric apply them to the gms vision classes.
     */
    @Test
    @Config(shadows = {ShadowPreviewTextureView.class, ShadowCameraDevice.class, ShadowBarcodeDetector.class},
            instrumentedPackages = "com.google.android.gms.vision")
    public void scannedCodeOpensItsCampaignPage() throws Exception {
        // the reader's default mode reads bar codes
        Intent page = scan(code(BarcodeFormat.EAN_13, "4902102000017"), null, WebViewActivity.class);

        // The page address is the campaign page under the backend's base URL.
        assertEquals(screens.backend.getBaseUrl() + "campaign/code/cola.html", page.getStringExtra("url"));
    }

    @Test
    @Config(shadows = {ShadowPreviewTextureView.class, ShadowCameraDevice.class, ShadowBarcodeDetector.class},
            instrumentedPackages = "com.google.android.gms.vision")
    public void campaignPageGetsTheSetCodeOfItsAddress() throws Exception {
        // the campaign's address carries its set code and then another parameter
        screens.backend.route("codeCampaign/url", request -> new Backend.Reply(200, "application/json",
                ("{\"result\":0,\"status\":2,\"transitionUrl\":\"" + screens.backend.getBaseUrl()
                        + "campaign/code/cola.html?setCode=A12&from=reader\"}").getBytes(StandardCharsets.UTF_8)));

        Intent page = scan(code(BarcodeFormat.EAN_13, "4902102000017"), null, WebViewActivity.class);

        // Only the value of setCode is taken from the transition URL's query; the parameter after
        // it is not.
        assertEquals("A12", page.getStringExtra("setCode"));
    }

    // ------------------------------------------------------------ rules

    @Test
    @Config(shadows = {ShadowPreviewTextureView.class, ShadowCameraDevice.class, ShadowBarcodeDetector.class},
            instrumentedPackages = "com.google.android.gms.vision")
    public void unknownCodeShowsItsMessage() throws Exception {
        // A QR code whose campaign the backend does not know; with no expected screen, scan
        // returns on the toast.
        scan(code(BarcodeFormat.QR_CODE, "4902102999999"), CodeScanActivity.TAB_QR_CODE, null);

        // The message appears in a custom toast, inside the view with id tvMessage.
        assertTrue(ShadowToast.showedCustomToast(screens.app.getString(R.string.strNotAvailableCampaign), R.id.tvMessage));
    }

    @Test
    public void refusedCameraShowsThePermissionGuide() {
        plainCamera();
        // Permission is not granted in this test, so opening the camera has to ask for it.
        ActivityController<CodeScanActivity> controller = codeReader(null);
        CodeScanActivity reader = controller.get();
        TextureView preview = reader.findViewById(R.id.scanner);
        // The surface becoming available is what triggers the camera permission request.
        preview.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 360, 640);
        assertTrue(askedForTheCamera(reader));

        // The user refuses the camera.
        reader.onRequestPermissionsResult(CodeScanActivity.PERMISSION_REQUEST_ID,
                new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_DENIED});
        // Pause and then resume replay the cycle the activity goes through when the system
        // permission prompt closes; the guide is expected after it.
        controller.pause().resume();

        // The guide is found by its fragment tag.
        assertTrue(reader.getFragmentManager().findFragmentByTag("ScanCodePermissionDialog") != null);
    }
}
