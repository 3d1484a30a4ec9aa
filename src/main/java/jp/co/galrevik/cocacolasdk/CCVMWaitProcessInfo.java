/*
 * Records one pending operation on a characteristic, identified by characteristic UUID and service
 * UUID. It holds the operation kind (the constants 0 to 3 for none, notify, write and read), an
 * optional byte value and an optional error. The related command is not passed to the constructor
 * but is attached afterwards through setCommand, so getCommand returns null until then.
 */
package jp.co.galrevik.cocacolasdk;

import androidx.annotation.Nullable;

import java.util.UUID;

class CCVMWaitProcessInfo {

    public static final int CCVMWaitProcessInfoTypeNone = 0;
    public static final int CCVMWaitProcessInfoTypeNotify = 1;
    public static final int CCVMWaitProcessInfoTypeWrite = 2;
    public static final int CCVMWaitProcessInfoTypeRead = 3;
    private UUID mCharacteristicUUID;
    private UUID mServiceUUID;
    private int mType;
    private byte[] mValue;
    @Nullable
    private CCVMCommand mCommand;
    private CCError mError;

    /**
     * The type is stored without checking it against the four constants.
     */
    public CCVMWaitProcessInfo(UUID characteristicUUID, UUID serviceUUID, int type, @Nullable byte[] value, @Nullable CCError error) {
        mCharacteristicUUID = characteristicUUID;
        mServiceUUID = serviceUUID;
        mType = type;
        mValue = value;
        mError = error;
    }

    public UUID getCharacteristicUUID() {
        return mCharacteristicUUID;
    }

    @Nullable
    public CCVMCommand getCommand() {
        return mCommand;
    }

    public CCError getError() {
        return mError;
    }

    public UUID getServiceUUID() {
        return mServiceUUID;
    }

    public int getType() {
        return mType;
    }

    public byte[] getValue() {
        return mValue;
    }

    public void setCommand(@Nullable CCVMCommand command) {
        mCommand = command;
    }
}
