/*
 * Extracts the proximity UUID, major, minor and 1-metre RSSI byte from a raw BLE scan record laid
 * out as a beacon advertisement. formScanData checks the record length and a fixed four-byte
 * signature at offsets 5 to 8, reads the other fields from fixed offsets, and returns a read-only
 * holder, or null when the record does not match. intToHex2 formats each UUID byte as two
 * uppercase hex digits.
 */
package jp.co.galrevik.cocacolasdk.ble;

import androidx.annotation.Nullable;

import java.util.UUID;

@SuppressWarnings("unused")
class CCVMBLEBeaconParser {

    private UUID                uuid;
    private int                 major;
    private int                 minor;
    private byte                rssiAt1m;

    private CCVMBLEBeaconParser(UUID uuid, int major, int minor, byte rssiAt1m) {
        this.uuid = uuid;
        this.major = major;
        this.minor = minor;
        this.rssiAt1m = rssiAt1m;
    }

    @Nullable
    public static CCVMBLEBeaconParser formScanData(byte[] scanData){
        CCVMBLEBeaconParser retData = null;

        if(scanData.length > 30) {
            if ((!(scanData[5] == 0x4c && scanData[6] == 0x0 && scanData[7] == 0x2 && scanData[8] == 0x15))) {
                // iBeacon形式でない
            } else {
                UUID  uuid;
                int   major;
                int   minor;
                byte  rssiAt1m;

                // Bytes 9 to 24 are the 16 UUID bytes, joined with hyphens in the 8-4-4-4-12
                // grouping that UUID.fromString expects.
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append(intToHex2(scanData[9]&0xff));
                stringBuilder.append(intToHex2(scanData[10]&0xff));
                stringBuilder.append(intToHex2(scanData[11]&0xff));
                stringBuilder.append(intToHex2(scanData[12]&0xff));
                stringBuilder.append("-");
                stringBuilder.append(intToHex2(scanData[13]&0xff));
                stringBuilder.append(intToHex2(scanData[14]&0xff));
                stringBuilder.append("-");
                stringBuilder.append(intToHex2(scanData[15]&0xff));
                stringBuilder.append(intToHex2(scanData[16]&0xff));
                stringBuilder.append("-");
                stringBuilder.append(intToHex2(scanData[17]&0xff));
                stringBuilder.append(intToHex2(scanData[18]&0xff));
                stringBuilder.append("-");
                stringBuilder.append(intToHex2(scanData[19]&0xff));
                stringBuilder.append(intToHex2(scanData[20]&0xff));
                stringBuilder.append(intToHex2(scanData[21]&0xff));
                stringBuilder.append(intToHex2(scanData[22]&0xff));
                stringBuilder.append(intToHex2(scanData[23]&0xff));
                stringBuilder.append(intToHex2(scanData[24]&0xff));

                String uuidString = stringBuilder.toString();

                uuid = UUID.fromString(uuidString);
                // Major and minor are big-endian unsigned 16-bit values, so bytes 0x01 0x02 give
                // 1*256+2 = 258; the 0xff mask keeps bytes above 0x7F from turning negative.
                major = ((scanData[25]&0xff) * 256) + (scanData[26]&0xff);
                minor = ((scanData[27]&0xff) * 256) + (scanData[28]&0xff);
                // Kept as a signed byte, so 0xC5 reads as -59.
                rssiAt1m = scanData[29];

                retData = new CCVMBLEBeaconParser(uuid, major, minor, rssiAt1m);
            }
        }

        return retData;

    }

    /**
     * Example: 0x0A gives '0' and 'a', which uppercase to "0A"; callers mask with 0xff, so val
     * stays within 0 to 255 and the high nibble is a single digit.
     */
    private static String intToHex2(int val) {
        char[] hex = new char[2];
        hex[0] = Character.forDigit((val >> 4) & 0xF, 16);
        hex[1] = Character.forDigit((val & 0xF), 16);
        return new String(hex).toUpperCase();
    }

    public int getMajor() {
        return major;
    }
    public int getMinor() {
        return minor;
    }
    public byte getRssiAt1m() {
        return rssiAt1m;
    }
    public UUID getUuid() {
        return uuid;
    }
}
