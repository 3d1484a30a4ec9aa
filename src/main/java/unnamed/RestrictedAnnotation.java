/*
 * Marker annotation with no members for parameters, methods and fields, kept at the default class
 * retention.
 */
package unnamed;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target({ElementType.PARAMETER, ElementType.METHOD, ElementType.FIELD})
public @interface RestrictedAnnotation {
}
