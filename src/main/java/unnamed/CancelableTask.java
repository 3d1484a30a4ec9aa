/*
 * Coroutine Job type that also exposes its CancellationException through getCancellationException.
 */
package unnamed;

import java.util.concurrent.CancellationException;
import kotlinx.coroutines.Job;

public interface CancelableTask extends Job {
    public CancellationException getCancellationException();
}
