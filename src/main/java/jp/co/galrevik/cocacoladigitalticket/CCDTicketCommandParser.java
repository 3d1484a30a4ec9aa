/*
 * Encodes and decodes select-product messages, including the extra fields for ticket payment.
 * buildCommand and parseCommand handle the command body, and buildResponse and parseResponse
 * handle the 5-byte response. Before each read or write, BCD swapping is set from the shared
 * CCVMEndian setting, so both ends must use the same setting. Any other command yields an empty
 * byte array or an empty map, and missing or bad input throws CCException with an
 * invalid-parameter error.
 */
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

class CCDTicketCommandParser extends CCVMCommandParser {
    public static final String CCVMCommandParamSelectProductBlockNumber = "CCVMCommandParamSelectProductBlockNumber";
    public static final String CCVMCommandParamSelectProductTicketSerial = "CCVMCommandParamSelectProductTicketSerial";
    /**
     * Payment type that adds a block number and a ticket serial to the command, making it 20 bytes
     * instead of 12.
     */
    public static final int CCVMCommandPaymentTypeDTicket = 1;

    public CCDTicketCommandParser() {
    }

    @Override
    @Nullable
    public byte[] buildCommand(int command, @Nullable Map<String, Object> params) throws CCException {
        try {
            CCByteArrayOutputStream stream = new CCByteArrayOutputStream();
            try {
                // Must come before any BCD write, since it decides the digit order within each
                // byte.
                stream.setBCDSwap(CCVMEndian.sharedEndian().isSwapEndian());
                if (command == CCVM_COMMAND_SELECTPRODUCT) {
                    // All five base keys are required, even for non-ticket payments. The ticket
                    // keys are checked later, only when payment is 1.
                    if (params == null || !params.containsKey("CCVMCommandParamSelectProductProcessCommandKey") || !params.containsKey("CCVMCommandParamSelectProductPaymentKey") || !params.containsKey("CCVMCommandParamSelectProductBottlerProductCodeKey") || !params.containsKey("CCVMCommandParamSelectProductCCJCCodeKey") || !params.containsKey("CCVMCommandParamSelectProductCoolTemperateKey")) {
                        throw new CCException(new CCError(CCError.CCErrorInvalidParameter, (String) null, (Map) null));
                    }
                    int processCommand = ((Number) params.get("CCVMCommandParamSelectProductProcessCommandKey")).intValue();
                    int payment = ((Number) params.get("CCVMCommandParamSelectProductPaymentKey")).intValue();
                    // The process flag goes in bit 7 and the payment type in the low bits;
                    // processCommand 1 with payment 1 gives 0x81. parseCommand reads back only bit
                    // 7 and the low 4 bits, so values round-trip only for processCommand 0 or 1
                    // and payment 0 to 15.
                    byte b = (byte) ((processCommand << 7) + payment);
                    // A zero return from a write counts as failure. The layout is 1 flag byte, 6
                    // BCD digits (3 bytes) of bottler code, 14 BCD digits (7 bytes) of product
                    // code and 1 temperature byte, which is 12 bytes.
                    if (stream.writeByte(b) == 0) {
                        throw new CCException(new CCError(CCError.CCErrorInvalidParameter, (String) null, (Map) null));
                    } else if (stream.writeBCD(((Number) params.get("CCVMCommandParamSelectProductBottlerProductCodeKey")).longValue(), 6) == 0) {
                        throw new CCException(new CCError(CCError.CCErrorInvalidParameter, (String) null, (Map) null));
                    } else if (stream.writeBCD(((Number) params.get("CCVMCommandParamSelectProductCCJCCodeKey")).longValue(), 14) == 0) {
                        throw new CCException(new CCError(CCError.CCErrorInvalidParameter, (String) null, (Map) null));
                    } else {
                        int temperature = ((Number) params.get("CCVMCommandParamSelectProductCoolTemperateKey")).intValue();
                        // The temperature passes through checkCCVMProductTemperature before it is
                        // written.
                        CCVMParserUtil.checkCCVMProductTemperature((byte) temperature);
                        // Temperature goes in the high nibble, so 2 becomes 0x20. Parsing keeps
                        // only bits 4 and 5, so only values 0 to 3 come back unchanged.
                        if (stream.writeByte((byte) (temperature << 4)) == 0) {
                            throw new CCException(new CCError(CCError.CCErrorInvalidParameter, (String) null, (Map) null));
                        } else if (payment == CCVMCommandPaymentTypeDTicket) {
                            // Ticket payment appends 2 BCD digits (1 byte) of block number and 14
                            // digits (7 bytes) of serial, giving 12 + 8 = 20 bytes, the only
                            // length parseCommand accepts for this payment type.
                            if (!params.containsKey(CCVMCommandParamSelectProductBlockNumber) || !params.containsKey(CCVMCommandParamSelectProductTicketSerial)) {
                                throw new CCException(new CCError(CCError.CCErrorInvalidParameter, (String) null, (Map) null));
                            } else if (stream.writeBCD(((Number) params.get(CCVMCommandParamSelectProductBlockNumber)).longValue(), 2) == 0) {
                                throw new CCException(new CCError(CCError.CCErrorInvalidParameter, (String) null, (Map) null));
                            } else if (stream.writeBCD(((Number) params.get(CCVMCommandParamSelectProductTicketSerial)).longValue(), 14) != 0) {
                                byte[] bytes = stream.toByteArray();
                                stream.close();
                                return bytes;
                            } else {
                                throw new CCException(new CCError(CCError.CCErrorInvalidParameter, (String) null, (Map) null));
                            }
                        } else {
                            byte[] bytes = stream.toByteArray();
                            stream.close();
                            return bytes;
                        }
                    }
                } else {
                    // Unsupported commands produce an empty body rather than an error.
                    byte[] bytes = stream.toByteArray();
                    stream.close();
                    return bytes;
                }
            } catch (Throwable error) {
                // Any failure closes the stream, adds a close failure as suppressed and rethrows
                // the original.
                try {
                    stream.close();
                } catch (Throwable closeError) {
                    error.addSuppressed(closeError);
                }
                throw error;
            }
        } catch (IOException e) {
            // Stream IOExceptions from any step reach the caller as CCException.
            throw new CCException(new CCError(CCError.CCErrorInvalidParameter, (String) null, (Map) null));
        }
    }

    @Override
    public byte[] buildResponse(int command, @Nullable Map<String, Object> params) throws CCException {
        try {
            CCByteArrayOutputStream stream = new CCByteArrayOutputStream();
            try {
                stream.setBCDSwap(CCVMEndian.sharedEndian().isSwapEndian());
                if (command == CCVM_COMMAND_SELECTPRODUCT) {
                    // The response needs select result, bottler code and temperature; layout is 1
                    // byte, 6 BCD digits (3 bytes) and 1 byte, 5 bytes in all.
                    if (params == null || !params.containsKey("CCVMResponseParamSelectProductSelectResultKey") || !params.containsKey("CCVMResponseParamSelectProductBottlerProductCodeKey") || !params.containsKey("CCVMResponseParamSelectProductCoolTemperateKey")) {
                        throw new CCException(new CCError(CCError.CCErrorInvalidParameter, (String) null, (Map) null));
                    }
                    byte selectResult = (byte) ((Number) params.get("CCVMResponseParamSelectProductSelectResultKey")).intValue();
                    long bottlerProductCode = ((Number) params.get("CCVMResponseParamSelectProductBottlerProductCodeKey")).longValue();
                    // Temperature is shifted into the high nibble, as in the command.
                    byte temperatureByte = (byte) (((Number) params.get("CCVMResponseParamSelectProductCoolTemperateKey")).intValue() << 4);
                    stream.writeByte(selectResult);
                    stream.writeBCD(bottlerProductCode, 6);
                    stream.writeByte(temperatureByte);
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
            throw new CCException(new CCError(CCError.CCErrorInvalidParameter, (String) null, (Map) null));
        }
    }

    @Override
    public boolean isSupportedCommand(int command) {
        // Only select product is supported here; other commands are left to other parsers.
        return command == CCVM_COMMAND_SELECTPRODUCT;
    }

    @Override
    public Map<String, Object> parseCommand(int command, byte[] bytes) throws CCException {
        HashMap result = new HashMap();
        try {
            CCByteArrayInputStream stream = new CCByteArrayInputStream(bytes);
            try {
                stream.setBCDSwap(CCVMEndian.sharedEndian().isSwapEndian());
                if (command == CCVM_COMMAND_SELECTPRODUCT) {
                    // 12 bytes is the smallest valid body, the fixed part that buildCommand
                    // writes.
                    if (bytes.length >= 12) {
                        byte flags = stream.readByte();
                        // Payment type is the low 4 bits of the flag byte and the process flag is
                        // bit 7, so 0x81 gives payment 1 and process flag 1.
                        int paymentType = flags & 15;
                        long bottlerProductCode = stream.readBCDToUInt32(6);
                        long ccjcCode = stream.readBCDToUInt64(14);
                        byte temperatureByte = stream.readByte();
                        // Only bits 4 and 5 are kept, so a byte of 0x20 gives 2.
                        int temperature = (temperatureByte & 48) >> 4;
                        // The result uses the same keys as buildCommand's params, so a parsed map
                        // can be passed back to build the same command.
                        result.put("CCVMCommandParamSelectProductProcessCommandKey", Integer.valueOf((flags & 128) >> 7));
                        result.put("CCVMCommandParamSelectProductPaymentKey", Integer.valueOf(paymentType));
                        result.put("CCVMCommandParamSelectProductBottlerProductCodeKey", Long.valueOf(bottlerProductCode));
                        result.put("CCVMCommandParamSelectProductCCJCCodeKey", Long.valueOf(ccjcCode));
                        result.put("CCVMCommandParamSelectProductCoolTemperateKey", Integer.valueOf(temperature));
                        if (paymentType == CCVMCommandPaymentTypeDTicket) {
                            // Ticket payment needs exactly 20 bytes: the 12 fixed bytes plus 1
                            // byte of block number and 7 bytes of serial.
                            if (bytes.length == 20) {
                                short blockNumber = stream.readBCDToUInt8(2);
                                long ticketSerial = stream.readBCDToUInt64(14);
                                result.put(CCVMCommandParamSelectProductBlockNumber, Integer.valueOf(blockNumber));
                                result.put(CCVMCommandParamSelectProductTicketSerial, Long.valueOf(ticketSerial));
                            } else {
                                throw new CCException(new CCError(CCError.CCErrorInvalidParameter, (String) null, (Map) null));
                            }
                        } else if (bytes.length != 12) {
                            throw new CCException(new CCError(CCError.CCErrorInvalidParameter, (String) null, (Map) null));
                        }
                    } else {
                        throw new CCException(new CCError(CCError.CCErrorInvalidParameter, (String) null, (Map) null));
                    }
                }
                stream.close();
                return result;
            } catch (Throwable error) {
                try {
                    stream.close();
                } catch (Throwable closeError) {
                    error.addSuppressed(closeError);
                }
                throw error;
            }
        } catch (IOException e) {
            throw new CCException(new CCError(CCError.CCErrorInvalidParameter, (String) null, (Map) null));
        }
    }

    @Override
    @Nullable
    public Map<String, Object> parseResponse(int command, byte[] bytes) throws CCException {
        HashMap result = new HashMap();
        try {
            CCByteArrayInputStream stream = new CCByteArrayInputStream(bytes);
            try {
                stream.setBCDSwap(CCVMEndian.sharedEndian().isSwapEndian());
                if (command == CCVM_COMMAND_SELECTPRODUCT) {
                    // Only an exact 5-byte response is accepted.
                    if (bytes.length == 5) {
                        // The select result is stored as a Byte; buildResponse reads it through
                        // Number, so this map can be fed back into it.
                        result.put("CCVMResponseParamSelectProductSelectResultKey", Byte.valueOf(stream.readByte()));
                        result.put("CCVMResponseParamSelectProductBottlerProductCodeKey", Long.valueOf(stream.readBCDToUInt32(6)));
                        // The temperature is masked to bits 4 and 5, then passed to
                        // checkCCVMProductTemperature before it is stored.
                        int temperature = (stream.readByte() & 48) >> 4;
                        CCVMParserUtil.checkCCVMProductTemperature((byte) temperature);
                        result.put("CCVMResponseParamSelectProductCoolTemperateKey", Integer.valueOf(temperature));
                    } else {
                        throw new CCException(new CCError(CCError.CCErrorInvalidParameter, (String) null, (Map) null));
                    }
                }
                stream.close();
                return result;
            } catch (Throwable error) {
                try {
                    stream.close();
                } catch (Throwable closeError) {
                    error.addSuppressed(closeError);
                }
                throw error;
            }
        } catch (IOException e) {
            throw new CCException(new CCError(CCError.CCErrorInvalidParameter, (String) null, (Map) null));
        }
    }
}
