/*
 * Base for response value objects, each of which fills its fields from an ApiResponse in convert.
 * BOOLEAN_FALSE and BOOLEAN_TRUE are the integer encodings JsonParser uses for booleans.
 */
package jp.co.galrevik.vmapp.api.model;

import org.json.JSONException;

import unnamed.ApiResponse;

public abstract class VmCommonVO {
    public abstract void convert(ApiResponse apiRes) throws JSONException;

    public static final int BOOLEAN_FALSE = 0;
    public static final int BOOLEAN_TRUE = 1;

    public enum Type {
        STEP_COUNT,
        WALK_INFO,
        TARGET,
        SET_PRIMARY,
        PAY_AUTHORIZE,
        PURCHASE_RECEIPT,
        PAY_TEMP,
        PASS_AUTHORIZE,
        GET_VM_INFO,
        PURCHASE_INFO,
        COMPENSATEVO,
        PAY_USAGE_HIST
    }
}
