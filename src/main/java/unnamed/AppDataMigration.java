package unnamed;

/**
 * The app's migration of its local data store, given to DatabaseConfig.Builder.migration.
 */
public class AppDataMigration implements DataMigration {
}
