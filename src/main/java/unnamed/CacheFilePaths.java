/*
 * Adapts a CacheConfig to CacheDirectories by returning each location directly from the config's
 * fields, with no copying or defaulting.
 */
package unnamed;

import java.io.File;

public class CacheFilePaths implements CacheDirectories {
    public final CacheConfig paths;

    public CacheFilePaths(CacheConfig paths) {
        this.paths = paths;
    }

    @Override
    public File getFilesDirectory() {
        return paths.filesDirectory;
    }

    @Override
    public File getTempDirectory() {
        return paths.tempDirectory;
    }

    @Override
    public File getDataDirectory() {
        return paths.dataDirectory;
    }

    @Override
    public CacheKey.Type getKeyType() {
        CacheConfig.Entry entry = paths.entry;
        // A config with no entry yields a null key type instead of failing.
        return entry == null ? null : entry.keyType;
    }

    @Override
    public File getEntryFile() {
        // Unlike getKeyType, this dereferences entry directly, so a config without an entry throws
        // NullPointerException here.
        return paths.entry.file;
    }

    @Override
    public File getCacheDirectory() {
        return paths.cacheDirectory;
    }

    @Override
    public File getBackupDirectory() {
        return paths.backupDirectory;
    }
}
