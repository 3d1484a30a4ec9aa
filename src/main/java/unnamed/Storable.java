/*
 * Marks a coroutine Job under the Storable type without adding any members.
 */
package unnamed;

import kotlinx.coroutines.Job;

public interface Storable extends Job {


}
