package jp.co.galrevik.cocacolasdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Application;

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
        byte[] frame = CCVMCommand.getData(CCVMCommandParser.CCVM_COMMAND_GETSEED, 0x105, null,
                CCVMCommandParser.parser());
        // size counts the 5 bytes after itself; the sequence keeps its low 8 bits
        assertArrayEquals(new byte[] {0x00, 0x05, 0x05, 0x00, 0x01, 0x00, 0x00}, frame);
    }

    @Test
    public void stateFrameCarriesOneByteBody() throws CCException {
        byte[] frame = CCVMCommand.getData(CCVMCommandParser.CCVM_COMMAND_CONNECT, 7, 1);
        assertArrayEquals(new byte[] {0x00, 0x06, 0x07, 0x00, 0x10, 0x00, 0x01, 0x01}, frame);
    }

    @Test
    public void receivedFrameWithWrongSizeIsRejected() {
        byte[] frame = {0x00, 0x09, 0x01, 0x00, (byte) 0x83, 0x00, 0x00};
        try {
            new CCVMCommand(frame, CCVMCommandParser.parser());
            fail("a size field that disagrees with the frame length must be rejected");
        } catch (CCException expected) {
            assertEquals(CCErrorHelper.makeInvalidDataSizeError().getCode(), expected.getError().getCode());
        }
    }
}
