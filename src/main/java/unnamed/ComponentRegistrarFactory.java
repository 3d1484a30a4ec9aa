/*
 * Abstracts how a registrar's components are fetched; the shared instance delegates to
 * getComponents.
 */
package unnamed;

import com.google.firebase.components.ComponentRegistrar;

import java.util.List;
import com.google.firebase.components.Component;

public interface ComponentRegistrarFactory {

  static ComponentRegistrarFactory componentsGetter = ComponentRegistrar::getComponents;

  List<Component<?>> getComponents(ComponentRegistrar ob);

}
