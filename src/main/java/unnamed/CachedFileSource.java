/*
 * Wraps one file on disk as a keyed source. b() opens the file as a stream, and c() reads that
 * stream fully, gzip-compresses it in memory and packs the bytes with sourceId through the qk0.d.b
 * builder. A missing, non-regular or unreadable file gives null from these methods instead of an
 * exception.
 */
package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPOutputStream;

public class CachedFileSource implements t53 {

    @NonNull
    public final String sourceId;

    @NonNull
    public final String key;

    @NonNull
    public final File file;


    public CachedFileSource(@NonNull String sourceId,
                            @NonNull String key,
                            @NonNull File file) {
        this.sourceId = sourceId;
        this.key = key;
        this.file = file;
    }

    @Nullable
    private byte[] gzipContents() {

        // Copies in 8 KB chunks; try-with-resources closes the input, gzip and byte streams on
        // every exit from the block.
        byte[] buffer = new byte[8192];
        try (InputStream contents = this.b();
             ByteArrayOutputStream stream = new ByteArrayOutputStream();
             GZIPOutputStream gzip = new GZIPOutputStream(stream)) {
            // With no stream to read there is nothing to compress, so null is returned and c()
            // produces no result.
            if (contents == null) {
                gzip.close();
                return null;
            }
            int bytes;
            // The loop ends when read returns -1 at end of stream.
            while ((bytes = contents.read(buffer)) > 0) {
                gzip.write(buffer, 0, bytes);
            }
            // finish() flushes the deflater and writes the gzip trailer; without it the byte array
            // would hold an incomplete gzip stream.
            gzip.finish();
            return stream.toByteArray();

        } catch (IOException e) {
            // A read or compression failure is reported as null, the same as a missing file.
            return null;
        }
    }

    @Override
    @NonNull
    public String a() {
        return key;
    }

    @Override
    @Nullable
    public InputStream b() {
        // The existence and regular-file checks run first; the catch below still covers a file
        // that vanishes or cannot be opened after the checks.
        if (!file.exists() || !file.isFile()) {
            return null;
        }
        try {
            return new FileInputStream(file);
        } catch (FileNotFoundException fne) {
        }
        return null;
    }

    @Override
    @Nullable
    public qk0.d.b c() {
        final byte[] bytes = gzipContents();
        if (bytes != null) {
            return qk0.d.b.a()
                    .b(bytes)
                    .c(sourceId)
                    .a();
        }
        return null;
    }

}
