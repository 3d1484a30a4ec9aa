package unnamed;

import androidx.annotation.Nullable;

import jp.co.galrevik.vmapp.ui.support.VmParams;

/**
 * Holds the machine parameters (fast mode conditions, timeouts) once they are known; null until
 * then, which lets every machine use fast mode.
 */
public final class VmParamsStore {
    public static final Companion Companion = new Companion();

    private static final VmParamsStore instance = new VmParamsStore();

    @Nullable
    private VmParams vmParams;

    private VmParamsStore() {
    }

    @Nullable
    public VmParams getVmParams() {
        return vmParams;
    }

    public void setVmParams(@Nullable VmParams vmParams) {
        this.vmParams = vmParams;
    }

    public static final class Companion {
        private Companion() {
        }

        public VmParamsStore getInstance() {
            return instance;
        }
    }
}
