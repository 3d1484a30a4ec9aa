/*
 * Merges BaseContract and ExtensionContract into one type that adds no members.
 */
package unnamed;

public interface CombinedContract extends BaseContract, ExtensionContract {
}
