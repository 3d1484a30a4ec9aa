/*
 * Component creator that passes whether a name read from the container's zzqn component equals
 * "[DEFAULT]", along with an error message, to Preconditions.b. It then builds an
 * AutoMlModelManager from the zzqn component and the result of calling get(5) on the zzqo.zza
 * component.
 */
package unnamed;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.firebase_ml.zzqn;
import com.google.android.gms.internal.firebase_ml.zzqo;

/** Creates the AutoML model manager; only the default app is supported. */
public final class ModelManagerFactory implements ComponentCreator {
  public static final ComponentCreator INSTANCE = new ModelManagerFactory();

  @Override
  public final Object create(ComponentLookup container) {
    Preconditions.b(container.get(zzqn.class).zzos().o().equals("[DEFAULT]"),
        "FirebaseAutoMLModelManager doesn't support Nondefault FirebaseApp");
    return new AutoMlModelManager(container.get(zzqn.class), container.get(zzqo.zza.class).get(5));
  }
}
