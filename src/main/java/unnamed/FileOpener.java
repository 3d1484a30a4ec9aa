/*
 * Opens a named file as a FileResource on a worker thread; failures surface as IOException.
 */
package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import java.io.IOException;

public interface FileOpener {

  @WorkerThread
  @NonNull
  FileResource open(@NonNull String fileName) throws IOException;
}
