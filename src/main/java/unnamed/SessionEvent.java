/*
 * Immutable value holding a session event's type, session data and application info. The
 * constructor checks each one for null, and equality and hashing cover all three.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

public final class SessionEvent {
    public final SessionEventType eventType;
    public final SessionData sessionData;
    public final ApplicationInfo2 applicationInfo;

    public SessionEvent(SessionEventType eventType, SessionData sessionData, ApplicationInfo2 applicationInfo) {
        Intrinsics.checkNotNullParameter(eventType, "eventType");
        Intrinsics.checkNotNullParameter(sessionData, "sessionData");
        Intrinsics.checkNotNullParameter(applicationInfo, "applicationInfo");
        this.eventType = eventType;
        this.sessionData = sessionData;
        this.applicationInfo = applicationInfo;
    }

    public final ApplicationInfo2 getApplicationInfo() {
        return applicationInfo;
    }

    public final SessionEventType getEventType() {
        return eventType;
    }

    public final SessionData getSessionData() {
        return sessionData;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof SessionEvent)) {
            return false;
        }
        SessionEvent sessionEvent = (SessionEvent) other;
        // eventType is compared with ==, and the other two with equals, so two events match only
        // if their types are the same instance.
        return eventType == sessionEvent.eventType && Intrinsics.areEqual(sessionData, sessionEvent.sessionData) && Intrinsics.areEqual(applicationInfo, sessionEvent.applicationInfo);
    }

    public int hashCode() {
        // Combines the three hashes with multiplier 31. For example, hashes 1, 2 and 3 give
        // (1*31+2)*31+3 = 1026. The fields are non-null, so no null checks are needed.
        return (((eventType.hashCode() * 31) + sessionData.hashCode()) * 31) + applicationInfo.hashCode();
    }

    public String toString() {
        return "SessionEvent(eventType=" + eventType + ", sessionData=" + sessionData + ", applicationInfo=" + applicationInfo + ')';
    }
}
