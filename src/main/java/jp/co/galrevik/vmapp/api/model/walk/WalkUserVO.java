/*
 * Reads targetSteps from an API response map through JsonParser.parseLong. The class keeps no
 * other state and has no other logic.
 */
package jp.co.galrevik.vmapp.api.model.walk;

import java.util.Map;

import jp.co.galrevik.vmapp.api.model.JsonParser;
import jp.co.galrevik.vmapp.api.model.VmCommonVO;

import org.json.JSONException;

import unnamed.ApiResponse;

public class WalkUserVO extends VmCommonVO {

	///目標歩数
	public long targetSteps;

	@Override
	public void convert(ApiResponse testResponse) throws JSONException {
		Map<String, String> map = testResponse.getMap();
		this.targetSteps = JsonParser.parseLong("targetSteps", map);
	}
}
