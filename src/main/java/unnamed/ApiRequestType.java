package unnamed;

import java.util.function.Supplier;

import jp.co.galrevik.vmapp.api.model.VmCommonVO;
import jp.co.galrevik.vmapp.api.model.walk.SetPrimaryVO;
import jp.co.galrevik.vmapp.api.model.walk.WalkInfoVO;

/**
 * The responses ResponseParser reads into a model, each with the model it makes.
 */
public final class ApiRequestType {

    private ApiRequestType() {
    }

    public enum Kind {
        WALK_INFO(WalkInfoVO::new),
        SET_PRIMARY(SetPrimaryVO::new);

        public final Supplier<? extends VmCommonVO> model;

        Kind(Supplier<? extends VmCommonVO> model) {
            this.model = model;
        }
    }
}
