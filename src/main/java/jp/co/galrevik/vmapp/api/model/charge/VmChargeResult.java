/*
 * Holds the outcome of a charge request: an int result code and a list of reason entries, each
 * with a code, a message and message parameters. A new instance starts with result 0 and one
 * placeholder reason. reasons is never null, because the setter rejects null through Kotlin's
 * Intrinsics check, which throws. The static Companion field holds the single Companion instance,
 * built through its marker constructor.
 */
package jp.co.galrevik.vmapp.api.model.charge;

import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class VmChargeResult {

    public static final int RESULT_OK = 0;
    public static final int RESULT_NG = 1;

    public static final Companion Companion = new Companion((DefaultConstructorMarker)null);

    /**
     * setResult accepts any int; only 0 and 1 have names here.
     */
    private int result;

    private List<VmChargeResult.VmChargeResultVO> reasons;

    public final List<VmChargeResult.VmChargeResultVO> getReasons() {
        return this.reasons;
    }

    public final void setReasons(List<VmChargeResult.VmChargeResultVO> db) {
        Intrinsics.checkNotNullParameter(db, "<set-?>");
        this.reasons = db;
    }

    public final int getResult() {
        return this.result;
    }

    public final void setResult(int rc) {
        this.result = rc;
    }

    public VmChargeResult() {
        this.result = 0;
        // The placeholder reason has code "00000", an empty message and a parameter list holding
        // one empty string, so reading reasons.get(0) on a fresh result finds an entry.
        VmChargeResult.VmChargeResultVO defaultReason = new VmChargeResult.VmChargeResultVO("00000", "", CollectionsKt.listOf(""));
        this.reasons = CollectionsKt.listOf(defaultReason);
    }

    /**
     * This is an inner (non-static) class, so each instance is tied to an enclosing
     * VmChargeResult. Outside code needs such an instance to build one, as the constructor above
     * does with this.
     */
    public final class VmChargeResultVO {
        private final String code;
        private final String message;
        private final List<String> messageParamList;

        public final String getCode() {
            return this.code;
        }

        public final String getMessage() {
            return this.message;
        }

        public final List<String> getMessageParamList() {
            return this.messageParamList;
        }

        public VmChargeResultVO(String code, String message, List<String> messageParamList) {
            super();
            Intrinsics.checkNotNullParameter(code, "code");
            Intrinsics.checkNotNullParameter(message, "message");
            Intrinsics.checkNotNullParameter(messageParamList, "messageParamList");
            this.code = code;
            this.message = message;
            this.messageParamList = messageParamList;
        }
    }

    public static final class Companion {

		public static void getRESULT_NG$annotations() {
		}

		private Companion() {
		}

        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
		}
    }
}
