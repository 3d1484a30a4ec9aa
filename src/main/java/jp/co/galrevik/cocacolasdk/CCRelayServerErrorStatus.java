/*
 * Decodes the error-status bytes that follow an application block's fixed header. The first byte
 * is a result. When it is non-zero a header-status byte follows, and when the result also has bit
 * value 2 set, the remaining bytes are read as key/value byte pairs into a map.
 */
package jp.co.galrevik.cocacolasdk;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

class CCRelayServerErrorStatus {
    private static final int CCRelayServerBlockStatusInvalidBlockCount = 4;
    private static final int CCRelayServerBlockStatusInvalidDirectionDataType = 6;
    private static final int CCRelayServerBlockStatusInvalidLength = 5;
    private static final int CCRelayServerBlockStatusUnknownDataType = 2;
    private static final int CCRelayServerBlockStatusUnknownDevice = 0;
    private static final int CCRelayServerBlockStatusUnknownDirection = 1;
    private static final int CCRelayServerBlockStatusUnknownFormatVersion = 3;
    private static final int CCRelayServerCommunicationResultErrorCRC = 16;
    private static final int CCRelayServerCommunicationResultSuccess = 0;
    private static final int CCRelayServerCommunicationResultWarningBody = 2;
    private static final int CCRelayServerCommunicationResultWarningHeader = 1;
    private static final int CCRelayServerHeaderStatusSuccess = 0;
    private static final int CCRelayServerHeaderStatusWarningInvalidRange = 2;
    private static final int CCRelayServerHeaderStatusWarningNotEnoughHeaderField = 4;
    private static final int CCRelayServerHeaderStatusWarningUnknown = 1;
    private Map<Integer, Integer> mBlockStatusDict;
    private int mHeaderStatus;
    private int mResult;

    public CCRelayServerErrorStatus(byte[] data) throws CCException {
        try (CCByteArrayInputStream input = new CCByteArrayInputStream(data)) {
            int res = input.readByte();
            // A zero result means success, so the header status is 0 and no map is built.
            if (res != 0) {
                this.mHeaderStatus = input.readByte();
                // Bit value 2 equals the body-warning result constant; without that bit the map
                // stays null even though the result is non-zero.
                if ((res & 2) != 0) {
                    Map<Integer, Integer> dict = new HashMap<>();
                    // The pairs fill whatever follows the two leading bytes; e.g. 7 bytes give (7
                    // - 2) / 2 = 2 pairs and the last byte is left unread.
                    int count = (data.length - 2) / 2;
                    for (int i = 0; i < count; i++) {
                        int key = input.readByte();
                        int val = input.readByte();

                        // If a key repeats, the map keeps the last value read for it.
                        dict.put(key, val);
                    }

                    this.mBlockStatusDict = dict;
                }
            } else {
                this.mHeaderStatus = 0;
                this.mBlockStatusDict = null;
            }

            // The raw result byte is stored unchanged, so callers can test its individual bits.
            this.mResult = res;
        } catch (IOException ex) {
            throw new CCException(CCErrorHelper.makeInvalidParamError());
        }
    }

    public Map<Integer, Integer> getBlockStatusDict() {
        return this.mBlockStatusDict;
    }

    public int getHeaderStatus() {
        return this.mHeaderStatus;
    }

    public int getResult() {
        return this.mResult;
    }
}
