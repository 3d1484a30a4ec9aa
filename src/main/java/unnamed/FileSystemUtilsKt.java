/*
 * Extension helpers over FileStore. exists treats any non-null metadata as present.
 * createDirectories creates a directory together with each missing ancestor, parents first.
 */
package unnamed;

import java.io.IOException;
import java.util.Iterator;
import kotlin.jvm.internal.Intrinsics;

public final class FileSystemUtilsKt {
    public static final boolean exists(FileStore $this$exists, FilePath path) throws IOException {
        Intrinsics.checkNotNullParameter($this$exists, "<this>");
        Intrinsics.checkNotNullParameter(path, "path");
        return $this$exists.metadataOrNull(path) != null;
    }

    public static final void createDirectories(FileStore $this$createDirectories, FilePath dir, boolean mustCreate) throws IOException {
        Intrinsics.checkNotNullParameter($this$createDirectories, "<this>");
        Intrinsics.checkNotNullParameter(dir, "dir");
        DequeList directories = new DequeList<>();
        FilePath current = dir;
        // Walks up from dir, adding each missing path at the front so the order runs from root to
        // leaf. For a/b/c where only a exists, it creates a/b and then a/b/c.
        while (true) {
            FilePath currentFile = current;
            if (currentFile != null && !$this$createDirectories.exists(currentFile)) {
                directories.addFirst(currentFile);
                current = currentFile.parent();
            } else if (mustCreate && directories.isEmpty()) {
                throw new IOException(dir + " already exist.");
            } else {
                Iterator it = directories.iterator();
                while (it.hasNext()) {
                    $this$createDirectories.createDirectory((FilePath) it.next());
                }
                return;
            }
        }
    }
}
