/*
 * Turns an ApiResponse's list of string maps into VmInfo objects, parsing each map in order and
 * appending the results to the public vmInfo list.
 */
package jp.co.galrevik.vmapp.api.model.general;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.co.galrevik.vmapp.api.model.VmCommonVO;

import org.json.JSONException;

import unnamed.ApiResponse;

public class GetVmInfoVO extends VmCommonVO {

	public List<VmInfo> vmInfo = new ArrayList<>();

	@Override
	public void convert(ApiResponse response) throws JSONException {
		List<Map<String, String>> data = response.getList();
		// A null or empty list leaves vmInfo as it was. Otherwise entries are only added, so
		// earlier contents stay.
		if (data != null && !data.isEmpty()) {
			convertVmInfo(data);
		}
	}

	private void convertVmInfo(List<Map<String, String>> infoList) {
		for (Map<String, String> info : infoList) {
			VmInfo vmInfo = new VmInfo();
			vmInfo.parse(info);

			this.vmInfo.add(vmInfo);
		}
	}
}
