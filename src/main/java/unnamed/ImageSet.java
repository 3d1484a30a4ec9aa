/*
 * Immutable holder of up to three image values in primary, secondary and tertiary slots, any of
 * which may be null, plus a config that carries no nullable marking.
 */
package unnamed;

import androidx.annotation.Nullable;

public class ImageSet {

   @Nullable
   public final ImageValue primary;
   @Nullable
   public final ImageValue secondary;
   @Nullable
   public final ImageValue tertiary;
   public final ImageSetConfig config;

   public ImageSet(@Nullable ImageValue primary, @Nullable ImageValue secondary, @Nullable ImageValue tertiary, ImageSetConfig config) {
      this.primary = primary;
      this.secondary = secondary;
      this.tertiary = tertiary;
      this.config = config;
   }
}
