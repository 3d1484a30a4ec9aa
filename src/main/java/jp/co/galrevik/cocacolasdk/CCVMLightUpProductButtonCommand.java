/*
 * Lights product buttons by sending the product list in frames of at most six products, each as a
 * command with id 4. Each instance encodes the slice that starts at mNextIndex and then moves that
 * index past the slice. After a successful response, nextCommand builds the next frame with a new
 * sequence, the same parser, the same product list and the same completion. The chain ends once
 * every product has been sent or a response reports an error.
 */
package jp.co.galrevik.cocacolasdk;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class CCVMLightUpProductButtonCommand extends CCVMCommand {

    private static final int ProductCountMax = 6;

    private int mLupbSequence;

    private CCVMCommandParser mLupbParser;

    private byte[] mLupbData;

    private List<CCVMProduct> mProducts;
    private int mNextIndex;
    private int mButtonControl;

    public CCVMLightUpProductButtonCommand(int sequence, List<CCVMProduct> products, int buttonControl) throws CCException{
        super();
        init(sequence, products, buttonControl, 0, CCVMCommandParser.parser());
    }

    private CCVMLightUpProductButtonCommand(int sequence, List<CCVMProduct> products, int buttonControl, int nextIndex, CCVMCommandParser parser) throws CCException {
        super();
        init(sequence, products, buttonControl, nextIndex, parser);
    }

    private void init(int sequence, List<CCVMProduct> products, int buttonControl, int nextIndex, CCVMCommandParser parser) throws CCException {
        mLupbSequence = sequence;
        mLupbParser = parser;

        mProducts = products;
        mButtonControl = buttonControl;
        mNextIndex = nextIndex;

        // An empty list, or a start index already at the end, is rejected, so every command
        // carries at least one product.
        if (products.size() == mNextIndex) {
            CCError error = CCErrorHelper.makeInvalidDataSizeError();
            throw new CCException(error);
        }

        long productCount = mProducts.size() - mNextIndex;
        if (ProductCountMax < productCount) {
            productCount = ProductCountMax;
        }

        // 1: first frame, 2: middle frame, 3: last frame
        int lightningFrame;
        // The last-frame test comes first, so a list that fits in one frame is sent as frame 3.
        // For example, 14 products give frames 1 (0–5), 2 (6–11) and 3 (12–13).
        if (mProducts.size() == (mNextIndex + productCount)) {
            lightningFrame = 3;
        } else if (mNextIndex == 0) {
            lightningFrame = 1;
        } else {
            lightningFrame = 2;
        }

        byte controlCode = 2;

        List<CCVMSelectProduct> selectedProducts = new ArrayList<>();
        // Only the bottler product code and the temperature of each product in the slice are sent.
        for (int i = mNextIndex; i < mNextIndex + productCount; i++) {
            CCVMProduct p = mProducts.get(i);
            CCVMSelectProduct cp = new CCVMSelectProduct(p.getBottlerProductCode(), p.getTemperature());
            selectedProducts.add(cp);
        }

        Map<String, Object> lupbParams = new HashMap<>();
        lupbParams.put("CCVMCommandParamSetLightningFrameKey", lightningFrame);
        lupbParams.put("CCVMCommandParamSetLightningControlKey", controlCode);
        lupbParams.put("CCVMCommandParamSetLightningSelectProductsKey", selectedProducts);
        lupbParams.put("CCVMCommandParamSetLightningButtonKey", buttonControl);

        // The payload is encoded once, here, and getData returns the stored bytes.
        mLupbData = CCVMCommand.getData(4, mLupbSequence, lupbParams, mLupbParser);

        // Now points at the first product of the next frame; nextCommand compares it with the list
        // size to decide whether to continue.
        mNextIndex += productCount;
    }

    public int getCommandId() {
        return 4;
    }

    public byte[] getData() {
        return mLupbData;
    }

    public CCVMCommandParser getParser() {
        return mLupbParser;
    }

    public int getSequence() {
        return mLupbSequence;
    }

    public @Nullable CCVMCommand nextCommand(int sequence, CCVMResponse response) throws CCException {
        // Any non-zero error code stops the chain, so no further frames are sent.
        if (response.getErrorCode() != 0) {
            return null;
        }

        if (mProducts.size() == mNextIndex) {
            return null;
        }

        CCVMLightUpProductButtonCommand next = new CCVMLightUpProductButtonCommand(
                sequence, mProducts, mButtonControl, mNextIndex, mLupbParser);
        // The completion is passed along so the caller's callback stays with whichever frame runs
        // last.
        next.setCompletion(mCompletion);
        return next;
    }
}
