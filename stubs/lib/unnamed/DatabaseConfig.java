// Stand-in for Realm's RealmConfiguration (see LocalDatabase): where the local store's file lives and its schema version.
package unnamed;

import java.io.File;

/**
 * Where the local data store lives (a file in the directory LocalDatabase.init was given) and its
 * schema version.
 */
public class DatabaseConfig {
    public final File directory;
    public final String name;
    public final long schemaVersion;
    public final DataMigration migration;

    public DatabaseConfig(File directory, String name, long schemaVersion, DataMigration migration) {
        this.directory = directory;
        this.name = name;
        this.schemaVersion = schemaVersion;
        this.migration = migration;
    }

    public String getPath() {
        return new File(directory, name).getAbsolutePath();
    }

    public static class Builder {
        public File directory;
        public String name = "default.realm";
        public long schemaVersion;
        public DataMigration migration;

        /**
         * Takes the directory from LocalDatabase.init, which must have run.
         */
        public void prepare() {
            directory = LocalDatabase.directory;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder schemaVersion(long schemaVersion) {
            this.schemaVersion = schemaVersion;
            return this;
        }

        public Builder migration(DataMigration migration) {
            this.migration = migration;
            return this;
        }

        public DatabaseConfig build() {
            return new DatabaseConfig(directory, name, schemaVersion, migration);
        }
    }
}
