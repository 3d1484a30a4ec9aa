/*
 * Parses the option section of a card-access server response: a fixed header (response, spare,
 * sequence number, frame control, processing result) followed by one or more blocks, each with a
 * block number, frame number, size and that many data bytes. The base parse reads the common
 * header and then calls parseOption with the count of bytes left. A WrappedInt holds that budget,
 * and decreaseRemainDataLength charges every header and block against it before the bytes are
 * read. Blocks are gathered into a map keyed by block number, then frame number, which
 * getBlockData exposes after a successful parse.
 */
package jp.co.galrevik.cocacolasdk;

import androidx.annotation.Nullable;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import jp.co.galrevik.vcssdk.VCSException;

class CCServerSDKCardAccessResponseParser extends CCServerSDKResponseParser
{
    /**
     * Values for the processing-result byte read in parseOption and returned by
     * getProcessingResult.
     */
    public static final byte CCSERVER_SDK_CARD_ACCESS_RESPONSE_PARSER_PROCESSING_RESULT_SUCCESS = 0x00;
    public static final byte CCSERVER_SDK_CARD_ACCESS_RESPONSE_PARSER_PROCESSING_RESULT_TIMEOUT = 0x01;
    public static final byte CCSERVER_SDK_CARD_ACCESS_RESPONSE_PARSER_PROCESSING_RESULT_FORBIDDEN = 0x02;
    public static final byte CCSERVER_SDK_CARD_ACCESS_RESPONSE_PARSER_PROCESSING_RESULT_INVALID_DATA = 0x04;

    /**
     * Null until a parse succeeds; the outer key is the block number and the inner key the frame
     * number.
     */
    @Nullable
    private Map<Integer, Map<Integer, byte[]>> mBlockDataList;
    private byte mFrameControl;
    private byte mProcessingResult;
    private byte mResponse;
    private byte mSequenceNo;
    private byte mSpare;

    public CCServerSDKCardAccessResponseParser(byte[] data) throws VCSException {
        super(data);
    }

    public CCServerSDKCardAccessResponseParser(byte[] data, @Nullable Object reserved) throws VCSException {
        super(data, reserved);
    }

    /**
     * Deducts decreaseSize from the shared budget only if enough remains, so the counter never
     * goes negative; a null holder or a shortfall returns false, which tells parseOption to stop.
     * Example: budget 4, request 5 gives false and the budget stays 4.
     */
    private boolean decreaseRemainDataLength(CCServerSDKCardAccessResponseParser.WrappedInt remainDataReference, int decreaseSize) {
        boolean result = false;
        if (remainDataReference != null && remainDataReference.mInt >= decreaseSize) {
            remainDataReference.mInt -= decreaseSize;
            result = true;
        }

        return result;
    }

    @Nullable
    public Map<Integer, Map<Integer, byte[]>> getBlockData() {
        return this.mBlockDataList;
    }

    public byte getFrameControl() {
        return this.mFrameControl;
    }

    public byte getProcessingResult() {
        return this.mProcessingResult;
    }

    public byte getResponse() {
        return this.mResponse;
    }

    public byte getSequenceNo() {
        return this.mSequenceNo;
    }

    public byte getSpare() {
        return this.mSpare;
    }

    @Override
    public boolean parseOption(CCByteArrayInputStream dataStream, int optionIncludingDataSize) {
        // The option length declared in the header must equal the bytes actually left after the
        // common header, or the response is rejected before anything is read.
        if(optionIncludingDataSize != this.mOptionLength) {
            return false;
        } else {
            WrappedInt remainData = new WrappedInt(optionIncludingDataSize);
            // sizeof(2) is the UInt8 code, which is 1 byte, so this reserves 5 for the five header
            // fields read next.
            if(!this.decreaseRemainDataLength(remainData, 5 * CCTypeUtil.sizeof(2))) {
                return false;
            } else {
                try {
                    this.mResponse = dataStream.readByte();
                    this.mSpare = (byte)dataStream.readBigEndianBCDToUInt8(2);
                    this.mSequenceNo = dataStream.readByte();
                    this.mFrameControl = dataStream.readByte();
                    this.mProcessingResult = dataStream.readByte();
                    // Each block header (block number, frame number, size) costs 3 × sizeof(2) =
                    // 3.
                    int blockDataMinError = 3 * CCTypeUtil.sizeof(2);
                    Map<Integer, Map<Integer, byte[]>> blockDataListTemp = new HashMap();

                    // Because this is a do-while, at least one block is required: with exactly 5
                    // option bytes the first deduction of 3 fails and parsing returns false.
                    // Example: 12 option bytes give 5 for the header, 3 for a block header and 4
                    // data bytes, which leaves the budget at 0 and ends the loop.
                    do {
                        if(!this.decreaseRemainDataLength(remainData, blockDataMinError)) {
                            return false;
                        }

                        int blockNo = dataStream.readBigEndianBCDToUInt8(2);
                        int frameNo = dataStream.readBigEndianBCDToUInt8(2);
                        int blockDataSize = dataStream.readBigEndianBCDToUInt8(2);
                        // The size is charged before the read, so a block that claims more than
                        // remains is rejected before anything past the budget is read.
                        if(!this.decreaseRemainDataLength(remainData, blockDataSize)) {
                            return false;
                        }

                        byte[] blockData = dataStream.readBytesToData(blockDataSize);
                        // A null or short read is rejected as well as an IOException.
                        if(blockData == null || blockData.length != blockDataSize) {
                            return false;
                        }

                        Map<Integer, byte[]> frameDataMap = (Map)blockDataListTemp.get(Integer.valueOf(blockNo));
                        if(frameDataMap == null) {
                            frameDataMap = new HashMap();
                            blockDataListTemp.put(Integer.valueOf(blockNo), frameDataMap);
                        }

                        // A repeated block and frame pair replaces the earlier data.
                        frameDataMap.put(Integer.valueOf(frameNo), blockData);
                    } while(remainData.mInt != 0);

                    // The map is published only on success. On a failed parse the scalar fields
                    // may already hold new values while mBlockDataList keeps its previous value.
                    this.mBlockDataList = new HashMap(blockDataListTemp);
                    return true;
                } catch (IOException e) {
                    return false;
                }
            }
        }
    }

    /**
     * Mutable holder that lets decreaseRemainDataLength change the caller's counter in place; as a
     * non-static inner class, each instance is tied to a parser instance.
     */
    public class WrappedInt {
        public int mInt;

        public WrappedInt(int d) {
            this.mInt = d;
        }
    }
}
