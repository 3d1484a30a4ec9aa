// Stand-in for Realm's RealmMigration (see LocalDatabase): a migration between schema versions of the local store.
package unnamed;

/**
 * Migration of the local data store (LocalDatabase) between schema versions. The store keeps no
 * record types now, so a migration has nothing to convert.
 */
public interface DataMigration {
}
