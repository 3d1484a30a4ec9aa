package unnamed;

/**
 * Developer settings. forceNormalMode makes purchases skip fast mode, whatever the machine.
 */
public final class DebugSettings {
    public static final DebugSettings INSTANCE = new DebugSettings();

    private boolean forceNormalMode = false;

    private DebugSettings() {
    }

    public boolean isForceNormalMode() {
        return forceNormalMode;
    }
}
