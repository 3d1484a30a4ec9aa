/*
 * Describes one machine location read from a map of string fields: position, status codes,
 * distance, address, and pay and charge support. parse fills every public field from the map and
 * turns the pay and charge codes into enums.
 */
package jp.co.galrevik.vmapp.api.model.general;

import java.util.Map;

import jp.co.galrevik.vmapp.api.model.JsonParser;

public class VmInfo {

	public enum PayStatus {
		NOT_SUPPORTED(0),
		SUPPORTED(1);

		private final int payStatusValue;

		PayStatus(int payStatusValue) {
			this.payStatusValue = payStatusValue;
		}

		public int getPayStatusValue() {
			return payStatusValue;
		}

		/**
		 * An int lookup beside the built-in valueOf(String). It scans the constants and returns
		 * the match, falling back to NOT_SUPPORTED, so a pay code of 2 or -1 yields NOT_SUPPORTED
		 * rather than an exception.
		 */
		public static PayStatus valueOf(int type) {
			for (PayStatus status : PayStatus.values()) {
				if (status.getPayStatusValue() == type) {
					return status;
				}
			}
			return NOT_SUPPORTED;
		}
	}

	public enum ChargeStatus {
		NOT_SUPPORTED(0),
		SUPPORTED(1);

		private final int chargeStatusValue;

		ChargeStatus(int chargeStatusValue) {
			this.chargeStatusValue = chargeStatusValue;
		}

		public int getChargeStatusValue() {
			return chargeStatusValue;
		}

		public static ChargeStatus valueOf(int type) {
			for (ChargeStatus status : ChargeStatus.values()) {
				if (status.getChargeStatusValue() == type) {
					return status;
				}
			}
			return NOT_SUPPORTED;
		}
	}

	public static final int VM_INSTALLED = 1;

	public static final int VM_SCHEDULED = 2;

	public static final int VM_TWO_DEGREES_NOT_INSTALLED = 0;

	public static final int VM_TWO_DEGREES_INSTALLED = 1;

	public double lat;

	public double lng;

	public int status;

	public int twoDegrees;

	public int distance;

	public String address;

	public PayStatus pay;

	public ChargeStatus charge;

	/**
	 * Reads each key through JsonParser and overwrites every field, so calling it again on the
	 * same object replaces earlier values. The pay and charge values are unboxed with intValue()
	 * before the enum lookup.
	 */
	public void parse(Map<String, String> data) {
		lat = JsonParser.parseNonNullDouble("lat", data);
		lng = JsonParser.parseNonNullDouble("lng", data);
		status = JsonParser.parseNonNullInt("status", data);
		twoDegrees = JsonParser.parseNonNullInt("twoDegrees", data);
		distance = JsonParser.parseNonNullInt("distance", data);
		address = JsonParser.parseNonNullString("address", data);
		pay = PayStatus.valueOf(JsonParser.parseNonNullInt("pay", data).intValue());
		charge = ChargeStatus.valueOf(JsonParser.parseNonNullInt("charge", data).intValue());
	}
}
