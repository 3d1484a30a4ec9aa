/*
 * Protobuf enum whose getNumber returns the fixed wire number given to each constant, 0 or 1.
 */
package unnamed;

import com.google.firebase.encoders.proto.ProtoEnum;

public enum SessionEventType implements ProtoEnum {
    EVENT_TYPE_UNKNOWN(0),
    SESSION_START(1);
    
    public final int number;

    @Override
    public int getNumber() {
        return this.number;
    }

    SessionEventType(int i) {
        this.number = i;
    }

    /**
     * Returns a new array on each call, in declaration order.
     */
    public static final SessionEventType[] allValues() {
        return new SessionEventType[]{EVENT_TYPE_UNKNOWN, SESSION_START};
    }
}
