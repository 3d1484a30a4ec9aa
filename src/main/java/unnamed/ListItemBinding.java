/*
 * Data-binding base for a list row. The constructor hands the binding component, root and local
 * field count to ViewDataBinding, then stores the icon and title views as non-null fields.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class ListItemBinding extends ViewDataBinding {

   @NonNull
   public final ImageView icon;
   @NonNull
   public final TextView title;

   public ListItemBinding(Object bindingComponent, View root, int localFieldCount, ImageView icon, TextView title) {
      super(bindingComponent, root, localFieldCount);
      this.icon = icon;
      this.title = title;
   }
}
