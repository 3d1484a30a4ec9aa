/*
 * Value object whose convert reads the "result" key through JsonParser.parseInt, so a missing or
 * undecodable value throws JSONException.
 */
package jp.co.galrevik.vmapp.api.model;

import org.json.JSONException;

import unnamed.ApiResponse;

public class CompensateResultVO extends VmCommonVO {

    private int result;

    @Override
    public void convert(ApiResponse response) throws JSONException {
        setResult(JsonParser.parseInt("result", response.getMap()));
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }
}
