package unnamed;

/**
 * Build-time switches. EMULATOR makes the SDK read the advertising data from the device name, as
 * the vending machine emulator sends it.
 */
public final class BuildFlags {
    public static final boolean EMULATOR = false;

    private BuildFlags() {
    }
}
