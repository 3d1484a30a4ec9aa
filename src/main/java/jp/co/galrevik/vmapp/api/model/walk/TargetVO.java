/*
 * Collects TargetInfo entries from the response list. A null or empty list is treated as
 * malformed, and convert throws JSONException instead of leaving targetList empty.
 */
package jp.co.galrevik.vmapp.api.model.walk;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.co.galrevik.vmapp.api.model.VmCommonVO;

import org.json.JSONException;

import unnamed.ApiResponse;

public class TargetVO extends VmCommonVO {
    public List<TargetInfo> targetList = new ArrayList<>();

    private void convertTargetList(List<Map<String, String>> list) throws JSONException {
        for(Map<String, String> map : list){
            TargetInfo info = new TargetInfo();
            info.parse(map);
            targetList.add(info);
        }
    }

    @Override
    public void convert(ApiResponse response) throws JSONException {
        List<Map<String, String>> list = response.getList();
        // Because this check runs before parsing, a convert that succeeds always leaves at least
        // one target in targetList.
        if(list == null || list.isEmpty()) {
            throw new JSONException("Empty target list");
        }

        convertTargetList(list);
    }

}
