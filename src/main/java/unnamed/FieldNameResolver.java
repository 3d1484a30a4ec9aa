/*
 * Maps a reflected Field to the item name used for it, leaving the naming rule to implementers.
 */
package unnamed;

import java.lang.reflect.Field;

/**
 * フィールドから項目名称を決める
 */
public interface FieldNameResolver {


    String resolveName(Field field);
}
