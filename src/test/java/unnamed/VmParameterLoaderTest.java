package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import jp.co.galrevik.vmapp.ui.support.VmParams;
import stubs.backend.BackendServer;
import stubs.backend.StubHosts;

/** At launch the machine parameter file is loaded and decides which machines use fast mode. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VmParameterLoaderTest {

    @Test
    public void loadedParameterFileDecidesFastMode() throws Exception {
        VmParamsStore store = VmParamsStore.Companion.getInstance();
        store.setVmParams(null);
        try (BackendServer server = BackendServer.start()) {
            StubHosts.redirectTo(server.baseUrl() + "static/");
            VmParameterLoader.loader.getInstance().execute();
            long end = System.currentTimeMillis() + 10000;
            while (store.getVmParams() == null && System.currentTimeMillis() < end) {
                Thread.sleep(50);
            }
        }
        VmParams params = store.getVmParams();
        assertNotNull(params);
        // maker 1 lists firmware 12AB0405; another firmware falls to its year limit (20)
        byte[] listed = {0x12, (byte) 0xAB, 0x04, 0x05};
        byte[] other = {0x12, (byte) 0xAB, 0x04, 0x06};
        assertTrue(params.canFastmode(false, 1, Collections.singletonList(1001), listed, 2019));
        assertFalse(params.canFastmode(false, 1, Collections.singletonList(1001), other, 2019));
        // a maker not listed follows "Z": fast mode only with a brand other than 1001
        assertFalse(params.canFastmode(false, 9, Collections.singletonList(1001), other, 2019));
        assertTrue(params.canFastmode(false, 9, java.util.Arrays.asList(1001, 2002), other, 2019));
    }
}
