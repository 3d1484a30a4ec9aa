package unnamed;

/**
 * Migration of the local data store (LocalDatabase) between schema versions. The store keeps no
 * record types now, so a migration has nothing to convert.
 */
public interface DataMigration {
}
