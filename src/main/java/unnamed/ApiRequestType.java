package unnamed;

/**
 * The responses ResponseParser reads into a model, each with the model class.
 */
public final class ApiRequestType {

    private ApiRequestType() {
    }

    public enum Kind {
        WALK_INFO(WalkInfo.class),
        SET_PRIMARY(SetPrimaryResponse.class);

        public final Class<?> modelClass;

        Kind(Class<?> modelClass) {
            this.modelClass = modelClass;
        }
    }
}
