/*
 * Wraps a detected BarcodeData. When a Matrix is given, its bounding box and corner points are
 * mapped once in the constructor and stored in fields. Format, raw value and value type are read
 * from the wrapped barcode on each call.
 */
package unnamed;

import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.annotation.KeepForSdk;
import com.google.android.gms.common.internal.Preconditions;

public class BarcodeResult {

  public final BarcodeData barcode;

  @Nullable
  public final Rect boundingBox;

  @Nullable
  public final Point[] cornerPoints;

  @KeepForSdk
  public BarcodeResult(@NonNull BarcodeData barcode, @Nullable Matrix matrix) {
    this.barcode = Preconditions.checkNotNull(barcode);
    Rect originalBoundingBox = barcode.getBoundingBox();
    // A null matrix or null geometry leaves the value as the barcode returned it; otherwise
    // CoordinateUtils transforms that same Rect before it is stored.
    if (originalBoundingBox != null && matrix != null) {
      CoordinateUtils.transformRect(originalBoundingBox, matrix);
    }
    this.boundingBox = originalBoundingBox;
    Point[] originalCornerPoints = barcode.getCornerPoints();
    // Corner points follow the same rule as the bounding box, so both stay in one coordinate
    // space.
    if (originalCornerPoints != null && matrix != null) {
      CoordinateUtils.transformPoints(originalCornerPoints, matrix);
    }
    this.cornerPoints = originalCornerPoints;
  }

  @Nullable
  public Point[] getCornerPoints() {
    return cornerPoints;
  }

  // Unknown (0) and out-of-range formats are reported as -1
  public int getFormat() {
    // For example, format 256 is returned unchanged, while 0 or 8192 falls through to the final
    // return.
    int format = barcode.getFormat();
    if (format <= 4096)
    {
      if (format != 0) {
        return format;
      }
    }
    else {
      format = 0;
    }return -1;
  }

  @Nullable
  public String getRawValue() {
    return barcode.getRawValue();
  }

  public int getValueType() {
    return barcode.getValueType();
  }
}
