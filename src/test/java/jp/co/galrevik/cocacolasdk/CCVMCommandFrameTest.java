/*
 * Robolectric tests of the vending machine frame codec. getData encodes frames, and the
 * CCVMCommand and CCVMResponse constructors decode them and reject a frame whose size or
 * parameter-length field disagrees with its bytes; each rejection is checked by its error code.
 * Two more tests cover the BCD writer and the six-byte integer writer of the byte-array streams.
 */
package jp.co.galrevik.cocacolasdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import java.io.IOException;
import java.nio.ByteOrder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The SDK's command framing: [u16 size][seq][u16 cmd][u16 len][body], big-endian. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the framing needs no app state
public class CCVMCommandFrameTest {

    @Test
    public void commandWithoutBodyIsAHeaderOnlyFrame() throws CCException {
        // A null body gives a zero length field and nothing after it.
        byte[] frame = CCVMCommand.getData(CCVMCommandParser.CCVM_COMMAND_GETSEED, 0x105, null,
                CCVMCommandParser.parser());
        // size counts the 5 bytes after itself; the sequence keeps its low 8 bits
        assertArrayEquals(new byte[] {0x00, 0x05, 0x05, 0x00, 0x01, 0x00, 0x00}, frame);
    }

    @Test
    public void stateFrameCarriesOneByteBody() throws CCException {
        // This overload takes an int state that becomes one body byte, so the length is 1 and the
        // size is 5 + 1 = 6.
        byte[] frame = CCVMCommand.getData(CCVMCommandParser.CCVM_COMMAND_CONNECT, 7, 1);
        assertArrayEquals(new byte[] {0x00, 0x06, 0x07, 0x00, 0x10, 0x00, 0x01, 0x01}, frame);
    }

    @Test
    public void receivedFrameWithWrongSizeIsRejected() {
        // Seven bytes leave 5 after the size field, but the field claims 9.
        byte[] frame = {0x00, 0x09, 0x01, 0x00, (byte) 0x83, 0x00, 0x00};
        try {
            new CCVMCommand(frame, CCVMCommandParser.parser());
            fail("a size field that disagrees with the frame length must be rejected");
        } catch (CCException expected) {
            // Only codes are compared, so the test does not depend on which error instance the
            // parser builds.
            assertEquals(CCErrorHelper.makeInvalidDataSizeError().getCode(), expected.getError().getCode());
        }
    }

    @Test
    public void serverAccessFrameIsBuiltFromItsParsedParameters() throws CCException {
        // 0x84 from the machine: system 1, service 3, detail 0, response code 5
        byte[] frame = {0x00, 0x09, 0x01, 0x00, (byte) 0x84, 0x00, 0x04, 0x01, 0x03, 0x00, 0x05};
        // The 11-byte frame has 9 bytes after its size field, 4 of them body bytes. Rebuilding it
        // from the parsed parameters with sequence 1 must give the same bytes, which shows that
        // encode and decode agree on field order.
        CCVMCommand received = new CCVMCommand(frame, CCVMCommandParser.parser());
        assertArrayEquals(frame, CCVMCommand.getData(CCVMCommandParser.CCVM_COMMAND_GETSERVERACCESS_RESPONSE, 1,
                received.getParameters(), CCVMCommandParser.parser()));
    }

    @Test
    public void getResponseHasNoErrorByteAndOthersCarryOne() throws CCException {
        // 0x41 capability: [size 7][seq][cmd][plen 2][flags]
        CCVMResponse capability = new CCVMResponse(
                new byte[] {0x00, 0x07, 0x03, 0x00, 0x41, 0x00, 0x02, 0x10, 0x00}, CCVMCommandParser.parser());
        assertTrue(((CCVMCapability) capability.getParameters()
                .get(CCVMCommandParser.CCVMResponseParamCapabilityObjectKey)).isDigitalTicket());
        // 0x10 connect answers 1 for success: [size 7][seq][cmd][plen 2][err 1][code]
        CCVMResponse connect = new CCVMResponse(
                new byte[] {0x00, 0x07, 0x04, 0x00, 0x10, 0x00, 0x02, 0x01, 0x00}, CCVMCommandParser.parser());
        // An error flag of 1 followed by code 0 gives getErrorCode 0.
        assertEquals(0, connect.getErrorCode());
        try {
            // Same bytes as the capability frame except plen 3, while only 2 bytes follow the
            // length field.
            new CCVMResponse(new byte[] {0x00, 0x07, 0x03, 0x00, 0x41, 0x00, 0x03, 0x10, 0x00},
                    CCVMCommandParser.parser());
            fail("a parameter length that disagrees with the frame must be rejected");
        } catch (CCException expected) {
            assertEquals(CCErrorHelper.makeInvalidDataSizeError().getCode(), expected.getError().getCode());
        }
    }

    @Test
    public void bcdIsWrittenAndReadInBothEndians() throws IOException {
        for (boolean bigEndian : new boolean[] {false, true}) {
            CCByteArrayOutputStream out = new CCByteArrayOutputStream();
            out.setBCDSwap(bigEndian);
            // Six digits pack two to a byte into 3 bytes, 12 34 56; setBCDSwap(true) writes them
            // in that order and false reverses it.
            out.writeBCD(123456, 6);
            byte[] bytes = out.toByteArray();
            assertArrayEquals(bigEndian ? new byte[] {0x12, 0x34, 0x56} : new byte[] {0x56, 0x34, 0x12}, bytes);
            CCByteArrayInputStream in = new CCByteArrayInputStream(bytes);
            in.setBCDSwap(bigEndian);
            assertEquals(123456L, in.readBCDToUInt32(6));
        }
    }

    @Test
    public void sixByteBigEndianFieldKeepsTheValue() throws IOException {
        CCByteArrayOutputStream out = new CCByteArrayOutputStream();
        // 0x123456789ABC needs all 48 bits, so each of the six bytes is written most significant
        // first.
        out.writeBytesFromUInt64(0x123456789ABCL, 6, ByteOrder.BIG_ENDIAN);
        assertArrayEquals(new byte[] {0x12, 0x34, 0x56, 0x78, (byte) 0x9A, (byte) 0xBC}, out.toByteArray());
    }
}
