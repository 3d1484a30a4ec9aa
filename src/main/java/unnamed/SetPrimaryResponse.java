package unnamed;

/**
 * The answer of walk/setPrimary: whose steps count now, and whether this device is the primary
 * one (0) or not.
 */
public class SetPrimaryResponse {
    public long userId;
    public int primary;
}
