/*
 * Holds the list of environment entries that the environment screen parses from fetched JSON; the
 * constructor and the setter both reject a null list before storing it.
 */
package jp.co.galrevik.vmapp.endpoint;

import java.io.Serializable;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class InternalEnvironment implements Serializable {
    /**
     * Gson matches the JSON key to this field name exactly, as "enviroments", and sets it directly
     * without running the constructor's null check.
     */
    private List<InternalEnvironmentItem> enviroments;

    public InternalEnvironment(List<InternalEnvironmentItem> enviroments) {
        Intrinsics.checkNotNullParameter(enviroments, "enviroments");
        this.enviroments = enviroments;
    }

    public final List<InternalEnvironmentItem> getEnviroments() {
        return this.enviroments;
    }

    public final void setEnviroments(List<InternalEnvironmentItem> enviroments) {
        Intrinsics.checkNotNullParameter(enviroments, "<set-?>");
        this.enviroments = enviroments;
    }
}
