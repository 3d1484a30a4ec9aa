/*
 * Groups a walk sync result into three nested value types: session info, flag state and a step
 * snapshot. Each is an abstract class with getters and a static create that passes its arguments
 * unchanged to a concrete AutoValue-prefixed class.
 */
package unnamed;

public abstract class WalkSyncResult {
    public static WalkSyncResult create(
            SessionInfo sessionInfo,
            FlagState flagState,
            StepSnapshot stepSnapshot) {
        // Arguments go in session, flags, steps order, which differs from the getter order
        // declared below.
        return new AutoValueWalkSyncResult(sessionInfo, flagState, stepSnapshot);
    }

    /** セッションに関する情報 */
    public abstract SessionInfo getSessionInfo();

    /** ステップ数に関する情報 */
    public abstract StepSnapshot getStepSnapshot();

    /** 各種フラグ状態 */
    public abstract FlagState getFlagState();


    public abstract static class SessionInfo {
        /**
         * Takes four strings, an int and a ChallengeKind and passes them in the same order to
         * AutoValueSessionInfo.
         */
        public static SessionInfo create(
                String sessionId,
                String sign,
                String projectName,
                String projectVersion,
                int challengeId,
                ChallengeKind challengeKind) {
            return new AutoValueSessionInfo(
                    sessionId, sign, projectName, projectVersion, challengeId, challengeKind);
        }

        public abstract String getSessionId();
        public abstract String getToken();
        public abstract String getName();
        public abstract String getEmail();
        public abstract int getIndex();
        public abstract ChallengeKind getKind();
    }

    public abstract static class FlagState {
        /**
         * Takes two strings and a boolean and passes them in order to AutoValueFlagState.
         */
        public static FlagState create(
                String name,
                String code,
                boolean isEnable) {
            return new AutoValueFlagState(name, code, isEnable);
        }

        public abstract String getName();
        public abstract String getCode();
        public abstract boolean isEnabled();
    }

    public abstract static class StepSnapshot {
        /**
         * Takes nine values, including the period start and end as longs, and passes them in the
         * same order to AutoValueStepSnapshot.
         */
        public static StepSnapshot create(
                int steps,
                String date,
                int timeZone,
                long periodStart,
                long periodEnd,
                boolean achieved,
                int bottleCount,
                String complaintName,
                String complaintCode) {
            return new AutoValueStepSnapshot(steps,
                    date,
                    timeZone,
                    periodStart,
                    periodEnd,
                    achieved,
                    bottleCount,
                    complaintName,
                    complaintCode);
        }
        public abstract int getSteps();
        public abstract String getDate();
        public abstract int getTarget();
        public abstract long getStartTime();
        public abstract long getEndTime();
        public abstract boolean isAchieved();
        public abstract int getReward();
        public abstract String getName();
        public abstract String getCode();
    }
}
