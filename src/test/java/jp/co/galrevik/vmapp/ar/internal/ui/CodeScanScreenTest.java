package jp.co.galrevik.vmapp.ar.internal.ui;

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

import com.zaltador.cokeon.R;

import java.util.Arrays;

import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.ui.SignedInScreens;
import jp.co.galrevik.vmapp.ui.ar.ArActivity;
import unnamed.ArCampaignStore;

/**
 * The code reader as far as the camera stand-in (Robolectric's camera) lets it: opened from a link in
 * its QR mode, it opens the camera once its preview has a surface, uncovers the preview with the first
 * frame and switches modes; the stand-in's frames hold no code to read (and Play Services' barcode
 * detector does not run here); the camera screen loads the running AR campaigns and then opens the reader. Then the rule when the camera is refused (the guide).
 */
@RunWith(RobolectricTestRunner.class)
public class CodeScanScreenTest {

    private SignedInScreens screens;

    @Before
    public void setUp() throws Exception {
        screens = new SignedInScreens();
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
        return Robolectric.buildActivity(CodeScanActivity.class, intent).setup();
    }

    private static boolean askedForTheCamera(CodeScanActivity reader) {
        ShadowActivity.PermissionsRequest asked = shadowOf(reader).getLastRequestedPermission();
        return asked != null && Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.CAMERA);
    }

    @Test
    public void codeReaderOpensTheCameraInTheLinkedMode() {
        shadowOf(screens.app).grantPermissions(Manifest.permission.CAMERA);
        CodeScanActivity reader = codeReader(CodeScanActivity.TAB_QR_CODE).get();
        assertEquals(screens.app.getString(R.string.qr_code_text), text(reader.findViewById(R.id.scan_message)));

        // the preview gets its surface as a phone's window gives it, and then its frames
        TextureView preview = reader.findViewById(R.id.scanner);
        SurfaceTexture surface = new SurfaceTexture(0);
        preview.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, 360, 640);
        assertFalse(askedForTheCamera(reader));
        preview.getSurfaceTextureListener().onSurfaceTextureUpdated(surface);
        assertEquals(View.GONE, reader.findViewById(R.id.backgroundView).getVisibility());

        reader.findViewById(R.id.btn_bar_code).performClick();
        assertEquals(screens.app.getString(R.string.bar_code_text), text(reader.findViewById(R.id.scan_message)));
    }

    @Test
    public void cameraScreenLoadsTheRunningArCampaignsThenOpensTheReader() {
        shadowOf(screens.app).grantPermissions(Manifest.permission.CAMERA);
        // the person agreed to the camera's terms on an earlier visit
        VmApp.getInstance().setOpenedPage("openedUseCokeONCameraPage", true);

        Robolectric.buildActivity(ArActivity.class).setup();

        screens.started(CodeScanActivity.class);
        assertEquals(1, ArCampaignStore.getCampaignList().size());
        assertEquals("cola_bottle", ArCampaignStore.getCampaignList().get(0).getTargetName());
    }

    // ------------------------------------------------------------ rules

    @Test
    public void refusedCameraShowsThePermissionGuide() {
        ActivityController<CodeScanActivity> controller = codeReader(null);
        CodeScanActivity reader = controller.get();
        TextureView preview = reader.findViewById(R.id.scanner);
        preview.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 360, 640);
        assertTrue(askedForTheCamera(reader));

        reader.onRequestPermissionsResult(CodeScanActivity.PERMISSION_REQUEST_ID,
                new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_DENIED});
        controller.pause().resume();

        assertTrue(reader.getFragmentManager().findFragmentByTag("ScanCodePermissionDialog") != null);
    }
}
