/*
 * Turns SDK device objects back into org.json structures to send upstream. parseVendingMachineInfo
 * is the entry point and nests the capability, advertise and machine-info objects built by the
 * other methods. Byte-array fields become one-line Base64 text, and null values become
 * JSONObject.NULL so that their keys stay in the output.
 */
package jp.co.galrevik.vmapp.api.model;

import android.util.Base64;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.co.galrevik.cocacolasdk.CCVMAdvertiseInfo;
import jp.co.galrevik.cocacolasdk.CCVMCapability;
import jp.co.galrevik.cocacolasdk.CCVMDeviceInfo;
import jp.co.galrevik.cocacolasdk.CCVMInfo;
import jp.co.galrevik.cocacolasdk.CCVMProduct;
import jp.co.galrevik.cocacolasdk.CCVendingMachine;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppUtils;

public class ObjectParser {

    /**
     * Null and zero-length arrays both give ""; NO_WRAP keeps the encoding on a single line with
     * no trailing newline.
     */
    private static String encodeBase64String(byte[] strBytes) {

        String bytesEncoded;

        if (strBytes == null || strBytes.length == 0) {
            bytesEncoded = "";
        } else {
            bytesEncoded = Base64.encodeToString(strBytes, Base64.NO_WRAP);
        }

        return bytesEncoded;
    }

    /**
     * JSONObject.put with a null value removes the key, so substituting JSONObject.NULL keeps the
     * key and writes an explicit JSON null.
     */
    public static Object getObjectOrNull(Object value) {

        if (value == null) {
            return JSONObject.NULL;
        }

        return value;
    }

    /**
     * advertiseInfo must be non-null, or the first getter throws NullPointerException.
     */
    private static JSONObject parseAdvertiseInfo(CCVMAdvertiseInfo advertiseInfo) throws JSONException {

        JSONObject advertiseInfoJson = new JSONObject();

        advertiseInfoJson.put("serialNumber", advertiseInfo.getSerialNumber());
        advertiseInfoJson.put("minor", advertiseInfo.getMinor());
        advertiseInfoJson.put("strength", advertiseInfo.getStrength());
        advertiseInfoJson.put("linked", advertiseInfo.isLinked() == true);
        advertiseInfoJson.put("type", advertiseInfo.getType());
        advertiseInfoJson.put("major", advertiseInfo.getMajor());

        return advertiseInfoJson;
    }

    /**
     * Each flag is written as a JSON boolean, not as the 0/1 integers that JsonParser reads;
     * capability must be non-null.
     */
    public static JSONObject parseCapabilityInfo(CCVMCapability capability) throws JSONException {

        JSONObject capabilityJson = new JSONObject();

        capabilityJson.put("pay", capability.isPay() == true);
        capabilityJson.put("beacon", capability.isBeacon() == true);
        capabilityJson.put("receipt", capability.isReceipt() == true);
        capabilityJson.put("areaCode", capability.isAreaCode() == true);
        capabilityJson.put("code", capability.isCode() == true);
        capabilityJson.put("loyalty", capability.isLoyalty() == true);
        capabilityJson.put("bluetooth", capability.isBluetooth() == true);
        capabilityJson.put("gps", capability.isGps() == true);
        capabilityJson.put("digitalTicket", capability.isDigitalTicket() == true);
        capabilityJson.put("charge", capability.isCharge() == true);

        return capabilityJson;
    }

    /**
     * Typed Object so the result, a formatted string or JSONObject.NULL, can go straight into
     * JSONObject.put.
     */
    public static Object parseDateOrNull(Date date, String formatPattern) {

        if (date == null) {
            return JSONObject.NULL;
        } else {
            return AppUtils.formatDate(date, formatPattern);
        }
    }

    /**
     * Manufacturer and model names arrive as byte arrays and are sent as Base64 text; the other
     * fields are written as returned.
     */
    public static JSONObject parseDeviceInfo(CCVMDeviceInfo deviceInfo) throws JSONException {

        JSONObject deviceInfoJson = new JSONObject();

        deviceInfoJson.put("serialNumber", deviceInfo.getSerialNumber());
        deviceInfoJson.put("manufacturerName", encodeBase64String(deviceInfo.getManufactureName()));
        deviceInfoJson.put("modelName", encodeBase64String(deviceInfo.getModelName()));
        deviceInfoJson.put("softwareVersionDisp", deviceInfo.getSoftwareVersionDisp());
        deviceInfoJson.put("hardwareVersion", deviceInfo.getHardwareVersion());
        deviceInfoJson.put("softwareVersionBT", deviceInfo.getSoftwareVersionBT());
        deviceInfoJson.put("openState", deviceInfo.isOpenState() == true);

        return deviceInfoJson;
    }

    /**
     * Null input gives an empty list rather than null. Each product becomes its own JSONObject,
     * with moneyList wrapped in a JSONArray.
     */
    public static List<Object> parseProductInfo(List<CCVMProduct> products) throws JSONException {

        List<Object> productList = new ArrayList<>();
        if (products == null) {
            return productList;
        }

        JSONObject product;
        for (CCVMProduct productInfo: products) {
            product = new JSONObject();
            product.put("temperature", productInfo.getTemperature());
            product.put("state", productInfo.getState());
            product.put("moneyList", new JSONArray(productInfo.getMoneyList()));
            product.put("price", productInfo.getPrice());
            product.put("bottlerProductCode", productInfo.getBottlerProductCode());

            productList.add(product);
        }

        return productList;
    }

    /**
     * updateDate is formatted as "yyyy/MM/dd HH:mm:ss". A null machine info becomes an empty
     * object, but capability and advertise info must be non-null.
     */
    public static JSONObject parseVendingMachineInfo(CCVendingMachine vendingMachine) throws JSONException {

        JSONObject vendingMachineJson = new JSONObject();

        vendingMachineJson.put("updateDate", parseDateOrNull(vendingMachine.getUpdateDate(), "yyyy/MM/dd HH:mm:ss"));
        vendingMachineJson.put("rssi", vendingMachine.getRSSI());
        vendingMachineJson.put("identifier", vendingMachine.getIdentifier());
        vendingMachineJson.put("state", vendingMachine.getState());
        vendingMachineJson.put("capability", parseCapabilityInfo(vendingMachine.getCapability()));
        vendingMachineJson.put("advertiseInfo", parseAdvertiseInfo(vendingMachine.getAdvertiseInfo()));
        vendingMachineJson.put("info", parseVmInfo(vendingMachine.getVMInfo()));
        
        return vendingMachineJson;
    }

    /**
     * A null vmInfo gives {} rather than JSONObject.NULL. Firmware version and equipment data are
     * Base64-encoded, and fields that may be null go through getObjectOrNull.
     */
    public static JSONObject parseVmInfo(CCVMInfo vmInfo) throws JSONException {

        JSONObject vmInfoJson = new JSONObject();

        if (vmInfo == null) {
            return vmInfoJson;
        }

        vmInfoJson.put("machineCode", vmInfo.getMachineCode());
        vmInfoJson.put("specification", getObjectOrNull(vmInfo.getSpecification()));
        vmInfoJson.put("releaseVersion", getObjectOrNull(vmInfo.getReleaseVersion()));
        vmInfoJson.put("RWVersion", getObjectOrNull(vmInfo.getRWVersion()));
        vmInfoJson.put("v33Version", getObjectOrNull(vmInfo.getV33Version()));
        vmInfoJson.put("moneyBrandList", new JSONArray(vmInfo.getMoneyBrandList()));
        vmInfoJson.put("type", vmInfo.getType());
        vmInfoJson.put("makerCode", getObjectOrNull(vmInfo.getMakerCode()));
        vmInfoJson.put("masterFirmwareVersion", encodeBase64String(vmInfo.getMasterFirmwareVersion()));
        vmInfoJson.put("equipmentData", encodeBase64String(vmInfo.getEquipmentData()));
        vmInfoJson.put("locationCode", vmInfo.getLocationCode());
        vmInfoJson.put("yearVersion", getObjectOrNull(vmInfo.getYearVersion()));
        vmInfoJson.put("areaCode", vmInfo.getAreaCode());
        vmInfoJson.put("RWMakerCode", getObjectOrNull(vmInfo.getRWMakerCode()));
        vmInfoJson.put("bottlerCode", vmInfo.getBottlerCode());

        return vmInfoJson;
    }
}
