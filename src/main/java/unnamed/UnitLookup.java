/*
 * Resolves a unit by name or by key by asking several unit registries in a fixed order, returning
 * the first non-null match or null when none has it.
 */
package unnamed;

public class UnitLookup {
    public static Unit2 findByName(String name) {
        // Earlier registries win, so a name defined in several places resolves to the SystemUnits
        // entry first.
        Unit2 unit = SystemUnits.byName(name);

        if (null == unit) {
            unit = AliasUnits.byName(name);
        }
        if (null == unit) {
            unit = PrefixUnits.byName(name);
        }
        if (null == unit) {
            unit = DerivedUnits.byName(name);
        }
        if (null == unit) {
            unit = BaseUnits.byName(name);
        }
        if (null == unit) {
            unit = FallbackUnits.byName(name);
        }

        return unit;
    }

    public static Unit2 findByKey(UnitKey key) {
        // Same order as findByName, except that PrefixUnits is not consulted for keys.
        Unit2 unit = SystemUnits.byKey(key);

        if (null == unit) {
            unit = AliasUnits.byKey(key);
        }
        if (null == unit) {
            unit = DerivedUnits.byKey(key);
        }
        if (null == unit) {
            unit = BaseUnits.byKey(key);
        }
        if (null == unit) {
            unit = FallbackUnits.byKey(key);
        }

        return unit;
    }
}
