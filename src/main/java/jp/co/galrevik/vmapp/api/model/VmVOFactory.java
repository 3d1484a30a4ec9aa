/*
 * Turns an ApiResponse into a typed value object. The caller names the response kind with a
 * VmCommonVO.Type, and convertDto creates the matching empty VO. It then lets that VO fill itself
 * from the response. Callers reach the factory only through the shared instance from getInstance,
 * and the class is marked deprecated.
 */
package jp.co.galrevik.vmapp.api.model;

import jp.co.galrevik.vmapp.api.model.general.GetVmInfoVO;
import jp.co.galrevik.vmapp.api.model.general.PurchaseInfoVO;
import jp.co.galrevik.vmapp.api.model.pass.PassAuthorizeVO;
import jp.co.galrevik.vmapp.api.model.pay.PayAuthorizeVO;
import jp.co.galrevik.vmapp.api.model.pay.PayTempVO;
import jp.co.galrevik.vmapp.api.model.pay.PayUsageHistVO;
import jp.co.galrevik.vmapp.api.model.pay.PurchaseReceiptVO;
import jp.co.galrevik.vmapp.api.model.walk.SetPrimaryVO;
import jp.co.galrevik.vmapp.api.model.walk.StepCountVO;
import jp.co.galrevik.vmapp.api.model.walk.TargetVO;
import jp.co.galrevik.vmapp.api.model.walk.WalkInfoVO;

import org.json.JSONException;

import unnamed.ApiResponse;

@Deprecated
public class VmVOFactory {

    /**
     * Created eagerly when the class loads, so getInstance needs no locking and every call returns
     * the same object.
     */
    private static final VmVOFactory instance = new VmVOFactory();

    public static VmVOFactory getInstance() {
        return instance;
    }

    public VmCommonVO convertDto(ApiResponse response, VmCommonVO.Type type)
            throws JSONException, IllegalArgumentException {

        VmCommonVO dto;
        // Each listed type maps to exactly one VO class. Switching on a null type throws
        // NullPointerException before any case is tried.
        switch (type) {
            case STEP_COUNT:
                dto = new StepCountVO();
                break;
            case WALK_INFO:
                dto = new WalkInfoVO();
                break;
            case COMPENSATEVO:
                dto = new CompensateResultVO();
                break;
            case TARGET:
                dto = new TargetVO();
                break;
            case SET_PRIMARY:
                dto = new SetPrimaryVO();
                break;
            case PAY_AUTHORIZE:
                dto = new PayAuthorizeVO();
                break;
            case PAY_TEMP:
                dto = new PayTempVO();
                break;
            case PASS_AUTHORIZE:
                dto = new PassAuthorizeVO();
                break;
            case PURCHASE_RECEIPT:
                dto = new PurchaseReceiptVO();
                break;
            case GET_VM_INFO:
                dto = new GetVmInfoVO();
                break;
            case PURCHASE_INFO:
                dto = new PurchaseInfoVO();
                break;
            case PAY_USAGE_HIST:
                dto = new PayUsageHistVO();
                break;
            // Reached for any enum constant without a case above, so a Type constant added without
            // a case here makes conversion throw rather than return an empty VO.
            default:
                throw new IllegalArgumentException("Unknown API type: " + type);
        }
        // Parsing starts only after the VO is chosen. A JSONException from convert propagates to
        // the caller, and no partly filled VO is returned.
        dto.convert(response);

        return dto;
    }

}
