/*
 * Exposes a Play services task and a result of type ResultValue.
 */
package unnamed;

import com.google.android.gms.tasks.Task;

/**
 * ソースとなるタスクを宣言する
 */
public interface TaskSource {

  Task<ResultValue> getTask();

  ResultValue getResult();
}
