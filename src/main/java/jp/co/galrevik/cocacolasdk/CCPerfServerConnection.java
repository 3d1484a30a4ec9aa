/*
 * Answers requests in-process instead of over a network: after a 10 ms delay it decodes the binary
 * request, builds a reply from the request header, two static ids and random values, and
 * Base64-encodes it. The reply goes to a parser created by reflection from classRef, and the
 * result goes to the listener. Command 0x0010 has two sub-steps that share state: a 0x3a
 * session-control request stores the system and service ids in static fields, and a later 0x3b
 * card-access request emits ticket records only if that stored service id is 4. DTicketData builds
 * each ticket record, using the product map and the temperature table for its "open" records.
 */
package jp.co.galrevik.cocacolasdk;

import android.os.Handler;
import android.util.Base64;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Random;

import jp.co.galrevik.vcssdk.VCSError;
import jp.co.galrevik.vcssdk.VCSException;
import jp.co.galrevik.vcssdk.VCSServerConnection;
import jp.co.galrevik.vcssdk.VCSServerRequest;
import jp.co.galrevik.vcssdk.VCSServerResponseParser;

class CCPerfServerConnection extends VCSServerConnection {
    /**
     * Values for the local accessType in the constructor's runnable; DataAccessNone leaves a
     * 0x0010 reply empty.
     */
    public static final int DataAccessNone = 0;
    public static final int DataAccessSessionControl = 1;
    public static final int DataAccessCardAccess = 2;

    private VCSServerRequest mRequest;
    /**
     * Static, so a session-control request on one connection decides what card-access requests on
     * every later connection return; both start at 0, so card access yields no ticket records
     * until a 0x3a request has set the service id to 4.
     */
    private static short CCPrefServerConnectionSystemId = 0;
    private static short CCPrefServerConnectionServiceId = 0;
    private static HashMap<Long, Long> sProductMap = null;
    private static Random sRandom = new Random();

    /**
     * classRef must have a public constructor taking one byte[]; the listener is called once from
     * the posted runnable, whether or not parsing succeeds.
     */
    public CCPerfServerConnection(final VCSServerRequest request, final Class classRef, final String path, final OnCompletionListener listener) {
        super(request, classRef, null, path, listener);

        // new Handler() binds to the calling thread's Looper, so the constructor must run on a
        // thread that has one, and the listener later runs on that same thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
         public void run() {
             byte[] data = request.getData();
             CCByteArrayOutputStream os = null;
             CCByteArrayInputStream is = null;
             int accessType = DataAccessNone;
             byte flag = 0;
             int databasePosition = 0;
             int buttonNumber = 0;
             try {
                 is = new CCByteArrayInputStream(data);
                 // Every request starts with a 10-byte big-endian header: a 2-byte command id, a
                 // 6-byte terminal id and a 2-byte count that is read but not used; too short an
                 // input throws IOException, which is reported as "Data is invalid".
                 int commandId = is.readUInt16(ByteOrder.BIG_ENDIAN);
                 long terminalId = is.readBytesToLong(6, ByteOrder.BIG_ENDIAN);
                 is.readInt16(ByteOrder.BIG_ENDIAN); // count
                 // Only command 0x0010 carries a body, whose first byte selects session control
                 // (0x3a) or card access (0x3b); any other byte leaves accessType at
                 // DataAccessNone and the reply empty.
                 if (commandId == 0x0010) {
                     switch (is.readByte()) {
                         case 0x3a: {
                             is.readByte(); // junk
                             CCPrefServerConnectionSystemId = is.readBCDToUInt8();
                             CCPrefServerConnectionServiceId = is.readBCDToUInt8();
                             accessType = DataAccessSessionControl;
                         }
                         break;
                         case 0x3b: {
                             /* PlatformServiceId */
                             is.readBCDToInt8(2);
                             /* データアクセス処理フラグ */
                             flag = is.readByte();
                             /* フェリロック操作 */
                             is.readByte();
                             /* 払い出し進捗状況 */
                             is.readByte();
                             /* 工程番号 */
                             databasePosition = is.readBCDToUInt8(2);
                             /* ボタン番号 */
                             buttonNumber = is.readBCDToUInt8(2);
                             accessType = DataAccessCardAccess;
                         }
                         break;
                         default:
                             /* 何もしない */
                             break;
                     }
                 }
                 os = new CCByteArrayOutputStream();
                 // Each reply header echoes the request: the command id with 0x0100 added (0x0001
                 // becomes 0x0101), the same terminal id, then the payload length in bytes.
                 switch (commandId) {
                     case 0x0001: /* ヘルスチェック */
                         os.writeUInt16(0x0101, ByteOrder.BIG_ENDIAN);
                         os.writeBytesFromUInt64(terminalId, 6, ByteOrder.BIG_ENDIAN);
                         os.writeUInt16(1, ByteOrder.BIG_ENDIAN);
                         os.writeByte((byte) 1); // status
                         break;
                     case 0x0002: /* Dチケット通信処理 */
                         // The same random value plus one fills both the 6-byte header id and the
                         // 6-byte payload, so the length field is 6.
                         long normalRandom = (Math.abs(sRandom.nextLong()) % 4294967295l);
                         os.writeUInt16(0x0102, ByteOrder.BIG_ENDIAN);
                         os.writeBytesFromUInt64(normalRandom + 1, 6, ByteOrder.BIG_ENDIAN);
                         os.writeUInt16(6, ByteOrder.BIG_ENDIAN);
                         os.writeBytesFromUInt64(normalRandom + 1, 6, ByteOrder.BIG_ENDIAN);
                         break;
                     case 0x0010: /* データアクセス */
                         switch (accessType) {
                             case DataAccessSessionControl: /* セッション開始 */
                                 // The payload is the two bytes 0xBA 0x00, which matches the
                                 // length of 2 written next.
                                 os.writeUInt16(0x0110, ByteOrder.BIG_ENDIAN);
                                 os.writeBytesFromUInt64(terminalId, 6, ByteOrder.BIG_ENDIAN);
                                 os.writeUInt16(2, ByteOrder.BIG_ENDIAN);
                                 os.writeByte((byte) 0xBA);
                                 os.writeByte((byte) 0x00);
                                 break;
                             case DataAccessCardAccess: { /* カードアクセス */
                                 CCByteArrayOutputStream ticketStream = new CCByteArrayOutputStream();
                                 /* Ticket records are only produced for service 4 */
                                 if (CCPrefServerConnectionServiceId == 4) {
                                     if (databasePosition == 0) {
                                         // Draws a record count between 10 and 98, so the header's
                                         // positions + 1 fits two BCD digits.
                                         int positions = Math.abs(sRandom.nextInt()) % 89 + 10;
                                         // Position 0 returns the whole table: a header of three
                                         // BCD 1s and positions + 1, then one record per position
                                         // from 2 to positions + 1. For example, positions = 10
                                         // and button 0 give a header value of 11 and records for
                                         // positions 2..11, each with buttons 1..3, which is 30
                                         // records.
                                         ticketStream.writeBCD(1, 2);
                                         ticketStream.writeBCD(1, 2);
                                         ticketStream.writeBCD(1, 2);
                                         ticketStream.writeBCD(positions + 1, 2);
                                         for (int position = 2; position < positions + 2; position++) {
                                             // Button 0 asks for all three record kinds; any other
                                             // button number yields only that button's record.
                                             int firstButton = buttonNumber == 0 ? 1 : buttonNumber;
                                             int lastButton = buttonNumber == 0 ? 3 : buttonNumber;
                                             for (int button = firstButton; button <= lastButton; button++) {
                                                 byte[] dTicketData = DTicketData(position, button);
                                                 ticketStream.writeBCD(position, 2);
                                                 ticketStream.writeBCD(button, 2);
                                                 ticketStream.writeBCD(dTicketData.length, 2);
                                                 ticketStream.writeData(dTicketData);
                                             }
                                         }
                                     } else if (databasePosition == 1) {
                                         // For position 1 only button 1 yields data (a two-digit
                                         // BCD number); any other button gives an empty record,
                                         // although the button field is still written as 1.
                                         byte[] dTicketData = DTicketData(databasePosition, buttonNumber);
                                         ticketStream.writeBCD(databasePosition, 2);
                                         ticketStream.writeBCD(1, 2);
                                         ticketStream.writeBCD(dTicketData.length, 2);
                                         ticketStream.writeData(dTicketData);
                                     } else if (1 < databasePosition) {
                                         // For positions above 1, the position is written once,
                                         // followed by one button, length and data triple per
                                         // button.
                                         ticketStream.writeBCD(databasePosition, 2);
                                         if (buttonNumber == 0) {
                                             for (int button = 1; button <= 3; button++) {
                                                 byte[] dTicketData = DTicketData(databasePosition, button);
                                                 ticketStream.writeBCD(button, 2);
                                                 ticketStream.writeBCD(dTicketData.length, 2);
                                                 ticketStream.writeData(dTicketData);
                                             }
                                         } else {
                                             byte[] dTicketData = DTicketData(databasePosition, buttonNumber);
                                             ticketStream.writeBCD(buttonNumber, 2);
                                             ticketStream.writeBCD(dTicketData.length, 2);
                                             ticketStream.writeData(dTicketData);
                                         }
                                     }
                                 }
                                 byte[] ticketData = ticketStream.toByteArray();
                                 ticketStream.close();
                                 os.writeUInt16(0x0110, ByteOrder.BIG_ENDIAN);
                                 os.writeBytesFromUInt64(terminalId, 6, ByteOrder.BIG_ENDIAN);
                                 // The 5 counts the header bytes written below (0xBB, the one-byte
                                 // BCD 0, flag, 3 and 0); the flag byte read from the request is
                                 // echoed back.
                                 os.writeUInt16(ticketData.length + 5, ByteOrder.BIG_ENDIAN);
                                 os.writeByte((byte) 0xBB);
                                 os.writeBCD(0, 2);
                                 os.writeByte(flag);
                                 os.writeByte((byte) 3);
                                 os.writeByte((byte) 0);
                                 if (ticketData.length > 0) {
                                     os.writeData(ticketData);
                                 }
                             }
                             break;
                             default:
                                 break;
                         }
                         break;
                     default:
             /* Do nothing */
                         break;
                 }
                 // Unknown commands and 0x0010 bodies without a recognised sub-command leave this
                 // empty; an empty reply is passed to the parser without Base64 encoding.
                 byte[] reply = os.toByteArray();
                 os.close();
                 int length = reply.length;
                 if (length > 0) {
                     reply = Base64.encode(reply, Base64.NO_WRAP);
                 }
                 VCSServerResponseParser response = null;
                 VCSError vcsError = null;
                 try {
                     // If the constructor is missing or cannot be invoked, response stays null and
                     // the listener still fires, with no error.
                     Constructor classRefConstructor =
                             classRef.getConstructor(byte[].class);
                     try {
                         response = (VCSServerResponseParser) classRefConstructor.newInstance(reply);
                     } catch (InstantiationException e) {
                         e.printStackTrace();
                     } catch (IllegalAccessException e) {
                         e.printStackTrace();
                     } catch (InvocationTargetException e) {
                         e.printStackTrace();
                         // Only an exception whose class is exactly VCSException passes its error
                         // on; subclasses and other exceptions give a null error.
                         vcsError = e.getTargetException().getClass().equals(VCSException.class) ? ((VCSException) e.getTargetException()).getError() : null;
                     }
                 } catch (NoSuchMethodException e) {
                     e.printStackTrace();
                 }
                 if (listener != null) {
                     listener.onComplete(CCPerfServerConnection.this, response, "1234", vcsError);
                 }
             } catch (IOException e1) {
                 VCSError vcsError = new VCSError(1, "Data is invalid", null);
                 if (listener != null) {
                     listener.onComplete(CCPerfServerConnection.this, null, null, vcsError);
                 }
             } catch (CCException e2) {
                 e2.printStackTrace();
                 VCSError vcsError = new VCSError(1, "Data is invalid", null);
                 if (listener != null) {
                     listener.onComplete(CCPerfServerConnection.this, null, null, vcsError);
                 }
             } finally {
                 // Runs after either outcome, so both streams are closed whether the reply was
                 // sent or an error was reported.
                 if (is != null) {
                     is.close();
                 }
                 if (os != null) {
                     os.close();
                 }
             }
         }
        }, 10);

    }

    /**
     * Does nothing, so a request still completes and calls its listener after cancel().
     */
    @Override
    public void cancel() {
    }

    /**
     * Platform and D share the value 0x01; DTicketData tells them apart by position (1 versus
     * above 1).
     */
    private static final int DTicketDataRequestPlatform = 0x01;

    private static final int DTicketDataRequestD = 0x01;
    private static final int DTicketDataRequestOpen = 0x02;
    private static final int DTicketDataRequestSold = 0x03;

    /**
     * Returns an empty array for position 0 or below and for selectors without a case; throws
     * CCException only if writing fails.
     */
    private byte [] DTicketData(int position, int selector) throws CCException
    {
        try (CCByteArrayOutputStream os = new CCByteArrayOutputStream()) {
            if (position == 1) {
                switch (selector) {
                    case DTicketDataRequestPlatform: {
                        // nextInt() % 90 lies in -89..89, so the absolute value plus 10 is 10..99,
                        // always exactly two BCD digits.
                        os.writeBCD(Math.abs(sRandom.nextInt() % 90) + 10, 2);
                    }
                    break;
                    default:
                        /* Do nothing */
                        break;
                }
            } else if (1 < position) {
                switch (selector)  {
                    case DTicketDataRequestD: {
                        /* ボタン情報 */
                        os.writeBCD(0, 2);
                        /* ボタン数 */
                        os.writeUInt16(0,  ByteOrder.BIG_ENDIAN);
                        /* 商品情報 */
                        os.writeBCD(0,  7*2);
                        /* 商品画像サイズ */
                        os.writeUInt16(150,  ByteOrder.BIG_ENDIAN);
                        /* 商品イメージ */
                        os.writeUInt16(0,  ByteOrder.BIG_ENDIAN);
                        /* DBAdress */
                        os.writeUInt16(0, ByteOrder.BIG_ENDIAN);
                        /* 払出に必要な進捗 */
                        os.writeBCD(1, 2);
                        /* エラーコード */
                        os.writeByte((byte) 0);
                    }
                    break;
                    case DTicketDataRequestOpen: {
                        // dummyCode is 1..34 (0x01..0x22); the product map covers only 0x01..0x1E,
                        // so 0x1F..0x22 produce product code 0, while the temperature is still
                        // looked up from dummyCode.
                        long dummyCode = (Math.abs(sRandom.nextLong()) % 34) + 1;
                        long productCode = bottlerProductCodeToCCJCCode(dummyCode);
                        int temperature = temperatureFromCCJCProductCode(dummyCode);
                        // Open record layout: 1, three zero bytes, six zero BCD digits, two zero
                        // bytes, the product code as 14 BCD digits, then the temperature byte.
                        os.writeByte((byte) 1);
                        os.writeBytesFromUInt64(0, 3, ByteOrder.BIG_ENDIAN);
                        os.writeBCD(0, 6);
                        os.writeByte((byte) 0);
                        os.writeByte((byte) 0);
                        os.writeBCD(productCode, 7*2);
                        os.writeByte((byte)temperature);
                    }
                    break;
                    case DTicketDataRequestSold: {
                        // A sold record is the single byte 100.
                        os.writeByte((byte)100);

                    }
                    break;
                    default:
                        /* Do nothing */
                        break;
                }
            }
            return os.toByteArray();
        } catch (IOException e) {
            /* Write failures are reported as an invalid parameter below */
        }
        throw new CCException(CCErrorHelper.makeInvalidParamError());
    }

    /**
     * The map is built on first use and kept in a static field for the rest of the process; a code
     * with no entry returns 0.
     */
    public static long bottlerProductCodeToCCJCCode(long productCode)
    {
        if (sProductMap == null) {
            sProductMap = new HashMap<Long, Long>();
            sProductMap.put((long) 0x01, 10000000000001L);
            sProductMap.put((long) 0x02, 10000000000002L);
            sProductMap.put((long) 0x03, 10000000000003L);
            sProductMap.put((long) 0x04, 10000000000004L);
            sProductMap.put((long) 0x05, 10000000000005L);
            sProductMap.put((long) 0x06, 10000000000006L);
            sProductMap.put((long) 0x07, 10000000000007L);
            sProductMap.put((long) 0x08, 10000000000008L);
            sProductMap.put((long) 0x09, 10000000000009L);
            sProductMap.put((long) 0x0A, 10000000000010L);
            sProductMap.put((long) 0x0B, 10000000000011L);
            sProductMap.put((long) 0x0C, 10000000000012L);
            sProductMap.put((long) 0x0D, 10000000000013L);
            sProductMap.put((long) 0x0E, 10000000000014L);
            sProductMap.put((long) 0x0F, 12399978901234L);
            sProductMap.put((long) 0x10, 99999999999999L);
            sProductMap.put((long) 0x11, 12345678909999L);
            sProductMap.put((long) 0x12, 10000000000018L);
            sProductMap.put((long) 0x13, 10000000000019L);
            sProductMap.put((long) 0x14, 10000000000020L);
            sProductMap.put((long) 0x15, 10000000000021L);
            sProductMap.put((long) 0x16, 10000000000022L);
            sProductMap.put((long) 0x17, 10000000000023L);
            sProductMap.put((long) 0x18, 10000000000024L);
            sProductMap.put((long) 0x19, 10000000000025L);
            sProductMap.put((long) 0x1A, 10000000000026L);
            sProductMap.put((long) 0x1B, 10000000000027L);
            sProductMap.put((long) 0x1C, 10000000000028L);
            sProductMap.put((long) 0x1D, 10000000000029L);
            sProductMap.put((long) 0x1E, 10000000000030L);
        }
        Long result = sProductMap.get(productCode);
        if (result == null) {
            return 0;
        }
        return result;
    }

    /**
     * Splits 0x01..0x22 between 1 and 2: for example, 0x15 returns 2, 0x16 returns 1 and 0x22
     * returns 1. Codes outside that span, such as 0 or 0x23, fall through to 3.
     */
    private int temperatureFromCCJCProductCode(long productCode)
    {
        if (((0x01 <= productCode) && (productCode <= 0x14)) ||
                (productCode == 0x16) ||
                ((0x1C <= productCode) && (productCode <= 0x20)) ||
                (productCode == 0x22)) {
            return 1;
        }
        if ((productCode == 0x15) ||
                ((0x17 <= productCode) && (productCode <= 0x1B)) ||
                (productCode == 0x21)) {
            return 2;
        }
        return 3;
    }
}
