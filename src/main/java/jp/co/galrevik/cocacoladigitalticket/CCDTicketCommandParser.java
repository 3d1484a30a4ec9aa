package jp.co.galrevik.cocacoladigitalticket;

import androidx.annotation.Nullable;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import jp.co.galrevik.cocacolasdk.CCByteArrayInputStream;
import jp.co.galrevik.cocacolasdk.CCByteArrayOutputStream;
import jp.co.galrevik.cocacolasdk.CCError;
import jp.co.galrevik.cocacolasdk.CCException;
import jp.co.galrevik.cocacolasdk.CCVMCommandParser;
import jp.co.galrevik.cocacolasdk.CCVMEndian;

/**
 * Encodes and decodes only command 5, select product; other command numbers produce an empty
 * result.
 */
class CCDTicketCommandParser extends CCVMCommandParser {
    public static final String CCVMCommandParamSelectProductBlockNumber = "CCVMCommandParamSelectProductBlockNumber";
    public static final String CCVMCommandParamSelectProductTicketSerial = "CCVMCommandParamSelectProductTicketSerial";
    public static final int CCVMCommandPaymentTypeDTicket = 1;

    public CCDTicketCommandParser() {
    }

    @Override
    @Nullable
    public byte[] buildCommand(int i, @Nullable Map<String, Object> map) throws CCException {
        try {
            CCByteArrayOutputStream stream = new CCByteArrayOutputStream();
            try {
                // BCD swap must be set before the first write, or every BCD field comes out in the
                // wrong nibble order.
                stream.setBCDSwap(CCVMEndian.sharedEndian().isSwapEndian());
                if (i == 5) {
                    // All five base keys are required. The two ticket keys are checked only when
                    // the payment type is 1.
                    if (map == null || !map.containsKey("CCVMCommandParamSelectProductProcessCommandKey") || !map.containsKey("CCVMCommandParamSelectProductPaymentKey") || !map.containsKey("CCVMCommandParamSelectProductBottlerProductCodeKey") || !map.containsKey("CCVMCommandParamSelectProductCCJCCodeKey") || !map.containsKey("CCVMCommandParamSelectProductCoolTemperateKey")) {
                        throw new CCException(new CCError(3, (String) null, (Map) null));
                    }
                    int intValue = ((Number) map.get("CCVMCommandParamSelectProductProcessCommandKey")).intValue();
                    int intValue2 = ((Number) map.get("CCVMCommandParamSelectProductPaymentKey")).intValue();
                    // The process flag goes in bit 7 and the payment type in the low bits. For
                    // example, process 1 with payment 1 gives 0x81. parseCommand reads back only
                    // bits 0 to 3, so payment must be 0 to 15.
                    byte b = (byte) ((intValue << 7) + intValue2);
                    // A write result of 0 is treated as failure throughout.
                    if (stream.writeByte(b) == 0) {
                        throw new CCException(new CCError(3, (String) null, (Map) null));
                    } else if (stream.writeBCD(((Number) map.get("CCVMCommandParamSelectProductBottlerProductCodeKey")).longValue(), 6) == 0) {
                        throw new CCException(new CCError(3, (String) null, (Map) null));
                    } else if (stream.writeBCD(((Number) map.get("CCVMCommandParamSelectProductCCJCCodeKey")).longValue(), 14) == 0) {
                        throw new CCException(new CCError(3, (String) null, (Map) null));
                    } else {
                        int intValue3 = ((Number) map.get("CCVMCommandParamSelectProductCoolTemperateKey")).intValue();
                        CCVMParserUtil.checkCCVMProductTemperature((byte) intValue3);
                        // The temperature goes in the high nibble. For example, 2 becomes 0x20,
                        // which parseCommand reads back through mask 48.
                        if (stream.writeByte((byte) (intValue3 << 4)) == 0) {
                            throw new CCException(new CCError(3, (String) null, (Map) null));
                        } else if (intValue2 == 1) {
                            if (!map.containsKey(CCVMCommandParamSelectProductBlockNumber) || !map.containsKey(CCVMCommandParamSelectProductTicketSerial)) {
                                throw new CCException(new CCError(3, (String) null, (Map) null));
                            } else if (stream.writeBCD(((Number) map.get(CCVMCommandParamSelectProductBlockNumber)).longValue(), 2) == 0) {
                                throw new CCException(new CCError(3, (String) null, (Map) null));
                            } else if (stream.writeBCD(((Number) map.get(CCVMCommandParamSelectProductTicketSerial)).longValue(), 14) != 0) {
                                byte[] bytes = stream.toByteArray();
                                stream.close();
                                return bytes;
                            } else {
                                throw new CCException(new CCError(3, (String) null, (Map) null));
                            }
                        } else {
                            byte[] bytes = stream.toByteArray();
                            stream.close();
                            return bytes;
                        }
                    }
                } else {
                    byte[] bytes = stream.toByteArray();
                    stream.close();
                    return bytes;
                }
            } catch (Throwable error) {
                try {
                    stream.close();
                } catch (Throwable closeError) {
                    error.addSuppressed(closeError);
                }
                throw error;
            }
        } catch (IOException e) {
            throw new CCException(new CCError(3, (String) null, (Map) null));
        }
    }

    @Override
    public byte[] buildResponse(int i, @Nullable Map<String, Object> map) throws CCException {
        try {
            CCByteArrayOutputStream stream = new CCByteArrayOutputStream();
            try {
                stream.setBCDSwap(CCVMEndian.sharedEndian().isSwapEndian());
                if (i == 5) {
                    if (map == null || !map.containsKey("CCVMResponseParamSelectProductSelectResultKey") || !map.containsKey("CCVMResponseParamSelectProductBottlerProductCodeKey") || !map.containsKey("CCVMResponseParamSelectProductCoolTemperateKey")) {
                        throw new CCException(new CCError(3, (String) null, (Map) null));
                    }
                    // Unlike buildCommand, write results here are not checked.
                    byte intValue = (byte) ((Number) map.get("CCVMResponseParamSelectProductSelectResultKey")).intValue();
                    long longValue = ((Number) map.get("CCVMResponseParamSelectProductBottlerProductCodeKey")).longValue();
                    byte intValue2 = (byte) (((Number) map.get("CCVMResponseParamSelectProductCoolTemperateKey")).intValue() << 4);
                    stream.writeByte(intValue);
                    stream.writeBCD(longValue, 6);
                    stream.writeByte(intValue2);
                }
                byte[] bytes = stream.toByteArray();
                stream.close();
                return bytes;
            } catch (Throwable error) {
                try {
                    stream.close();
                } catch (Throwable closeError) {
                    error.addSuppressed(closeError);
                }
                throw error;
            }
        } catch (IOException e) {
            throw new CCException(new CCError(3, (String) null, (Map) null));
        }
    }

    @Override
    public boolean isSupportedCommand(int i) {
        return i == 5;
    }

    /**
     * The base command is 12 bytes: 1 flags byte, 3 bytes for 6 BCD digits, 7 bytes for 14 BCD
     * digits, 1 temperature byte. Payment type 1 requires exactly 20.
     */
    @Override
    public Map<String, Object> parseCommand(int i, byte[] bytes) throws CCException {
        HashMap hashMap = new HashMap();
        try {
            CCByteArrayInputStream stream = new CCByteArrayInputStream(bytes);
            try {
                stream.setBCDSwap(CCVMEndian.sharedEndian().isSwapEndian());
                if (i == 5) {
                    if (bytes.length >= 12) {
                        byte readByte = stream.readByte();
                        int paymentType = readByte & 15;
                        long readBCDToUInt32 = stream.readBCDToUInt32(6);
                        long readBCDToUInt64 = stream.readBCDToUInt64(14);
                        byte temperatureByte = stream.readByte();
                        // Only bits 4 and 5 carry the temperature. For example, 0x30 gives 3.
                        int temperature = (temperatureByte & 48) >> 4;
                        hashMap.put("CCVMCommandParamSelectProductProcessCommandKey", Integer.valueOf((readByte & 128) >> 7));
                        hashMap.put("CCVMCommandParamSelectProductPaymentKey", Integer.valueOf(paymentType));
                        hashMap.put("CCVMCommandParamSelectProductBottlerProductCodeKey", Long.valueOf(readBCDToUInt32));
                        hashMap.put("CCVMCommandParamSelectProductCCJCCodeKey", Long.valueOf(readBCDToUInt64));
                        hashMap.put("CCVMCommandParamSelectProductCoolTemperateKey", Integer.valueOf(temperature));
                        if (paymentType == 1) {
                            if (bytes.length == 20) {
                                short readBCDToUInt8 = stream.readBCDToUInt8(2);
                                long ticketSerial = stream.readBCDToUInt64(14);
                                hashMap.put(CCVMCommandParamSelectProductBlockNumber, Integer.valueOf(readBCDToUInt8));
                                hashMap.put(CCVMCommandParamSelectProductTicketSerial, Long.valueOf(ticketSerial));
                            } else {
                                throw new CCException(new CCError(3, (String) null, (Map) null));
                            }
                        } else if (bytes.length != 12) {
                            throw new CCException(new CCError(3, (String) null, (Map) null));
                        }
                    } else {
                        throw new CCException(new CCError(3, (String) null, (Map) null));
                    }
                }
                stream.close();
                return hashMap;
            } catch (Throwable error) {
                try {
                    stream.close();
                } catch (Throwable closeError) {
                    error.addSuppressed(closeError);
                }
                throw error;
            }
        } catch (IOException e) {
            throw new CCException(new CCError(3, (String) null, (Map) null));
        }
    }

    @Override
    @Nullable
    public Map<String, Object> parseResponse(int i, byte[] bytes) throws CCException {
        HashMap hashMap = new HashMap();
        try {
            CCByteArrayInputStream stream = new CCByteArrayInputStream(bytes);
            try {
                stream.setBCDSwap(CCVMEndian.sharedEndian().isSwapEndian());
                if (i == 5) {
                    // The response is exactly 5 bytes: 1 result byte, 3 bytes for 6 BCD digits, 1
                    // temperature byte.
                    if (bytes.length == 5) {
                        hashMap.put("CCVMResponseParamSelectProductSelectResultKey", Byte.valueOf(stream.readByte()));
                        hashMap.put("CCVMResponseParamSelectProductBottlerProductCodeKey", Long.valueOf(stream.readBCDToUInt32(6)));
                        int temperature = (stream.readByte() & 48) >> 4;
                        CCVMParserUtil.checkCCVMProductTemperature((byte) temperature);
                        hashMap.put("CCVMResponseParamSelectProductCoolTemperateKey", Integer.valueOf(temperature));
                    } else {
                        throw new CCException(new CCError(3, (String) null, (Map) null));
                    }
                }
                stream.close();
                return hashMap;
            } catch (Throwable error) {
                try {
                    stream.close();
                } catch (Throwable closeError) {
                    error.addSuppressed(closeError);
                }
                throw error;
            }
        } catch (IOException e) {
            throw new CCException(new CCError(3, (String) null, (Map) null));
        }
    }
}
