/*
 * Builds and parses the vending-machine info command, whose command id is 66. The static getData
 * overloads check each argument against the largest value its BCD digit count can hold. They write
 * the fields in a fixed order and wrap the bytes with CCVMCommandHeader. The constructor fills the
 * fields from one of two layouts. The first is a command payload, with or without the 7-byte
 * header, whose brand area has a variable length. The second is relay-server data, whose brand
 * area is padded to a fixed 16 bytes. Either layout may end with a 25-byte block of device fields,
 * and hasDeviceInfo tells whether that block was present.
 */
package jp.co.galrevik.cocacolasdk;

import androidx.annotation.Nullable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CCVMInfo {
    /**
     * Both getData overloads pass this id to CCVMCommandHeader.getData, and init passes it to the
     * header parser, so building and parsing use the same command id.
     */
    private static final int CCVM_INFO_COMMAND_ID = 66;
    /**
     * Size of the base fields: 10-, 10-, 2- and 6-digit BCD fields take 5 + 5 + 1 + 3 bytes, and
     * the brand count byte adds 1, for 15 in all.
     */
    private static final int CCVM_INFO_FIXSIZE = 15;
    /**
     * init subtracts this from the command size to find how many bytes remain for the brand codes.
     */
    private static final int CCVM_INFO_DATA_SIZE_BASE = 15;
    /**
     * Size of the device block: maker 1, specification/type 1, versions 2, three single bytes 3,
     * firmware 6 and equipment 12, for 25 in all.
     */
    private static final int CCVM_INFO_EXTENDCUP_SIZE = 25;
    /**
     * init keeps at most this many brand codes, although it reads every code the count byte
     * announces.
     */
    private static final int CCVM_MONEYBRANDCOUNT_MAX = 8;

    /**
     * When false, the nullable device fields stay null and mType stays 0.
     */
    private boolean mHasDeviceInfo;
    private long mMachineCode;
    private long mLocationCode;
    private int mBottlerCode;
    private long mAreaCode;
    private List<Integer> mMoneyBrandList;
    @Nullable
    private Integer mMakerCode;
    @Nullable
    private Integer mSpecification;
    private int mType;
    @Nullable
    private Integer mYearVersion;
    @Nullable
    private Integer mReleaseVersion;
    @Nullable
    private Byte mRWVersion;
    @Nullable
    private Byte mRWMakerCode;
    @Nullable
    private Byte mV33Version;
    @Nullable
    private byte[] mMasterFirmwareVersion;
    @Nullable
    private byte[] mEquipmentData;
    private CCVMCommandHeader mHeader;

    /**
     * Builds the long form, with base fields and the device block; the result is the payload that
     * init reads back with mHasDeviceInfo true.
     */
    @Nullable
    public static byte[] getData(
            long machineCode,
            long locationCode,
            int bottlerCode,
            long areaCode,
            List<Integer> moneyBrandList,
            byte makerCode,
            byte specification,
            byte type,
            short yearVersion,
            byte releaseVersion,
            byte rwVersion,
            byte rwMakerCode,
            byte v33Version,
            byte[] masterFirmWareVersion,
            byte[] equipmentData) throws CCException {

        // Each limit is the largest value the digit count written below can hold; for example, 10
        // digits hold at most 9999999999.
        if (machineCode > 9999999999L) {
            CCError e = CCErrorHelper.makeInvalidParamError(machineCode);
            throw new CCException(e);
        }

        if (locationCode > 9999999999L) {
            CCError e = CCErrorHelper.makeInvalidParamError(locationCode);
            throw new CCException(e);
        }

        if (bottlerCode > 99) {
            CCError e = CCErrorHelper.makeInvalidParamError(bottlerCode);
            throw new CCException(e);
        }

        if (areaCode > 999999L) {
            CCError e = CCErrorHelper.makeInvalidParamError(areaCode);
            throw new CCException(e);
        }

        if (moneyBrandList.size() > 8) {
            CCError e = CCErrorHelper.makeInvalidParamError(moneyBrandList);
            throw new CCException(e);
        }

        for (Integer brandCode : moneyBrandList) {
            if (brandCode > 9999) {
                CCError e = CCErrorHelper.makeInvalidParamError(moneyBrandList);
                throw new CCException(e);
            }
        }

        if (makerCode > 99) {
            CCError e = CCErrorHelper.makeInvalidParamError(moneyBrandList);
            throw new CCException(e);
        }

        if (specification > 9) {
            CCError e = CCErrorHelper.makeInvalidParamError(moneyBrandList);
            throw new CCException(e);
        }

        if (type > 9) {
            CCError e = CCErrorHelper.makeInvalidParamError(moneyBrandList);
            throw new CCException(e);
        }

        if (yearVersion > 999) {
            CCError e = CCErrorHelper.makeInvalidParamError(moneyBrandList);
            throw new CCException(e);
        }

        if (releaseVersion > 9) {
            CCError e = CCErrorHelper.makeInvalidParamError(moneyBrandList);
            throw new CCException(e);
        }

        // The array lengths must match the 6 and 12 bytes that init reads back with
        // readBytesToData.
        if (6 != masterFirmWareVersion.length) {
            CCError e = CCErrorHelper.makeInvalidParamError(moneyBrandList);
            throw new CCException(e);
        }

        if (12 != equipmentData.length) {
            CCError e = CCErrorHelper.makeInvalidParamError(moneyBrandList);
            throw new CCException(e);
        }

        CCError error = null;
        try (CCByteArrayOutputStream output = new CCByteArrayOutputStream()) {
            // init applies the same shared swap flag, so bytes written here parse back correctly
            // on the same device.
            output.setBCDSwap(CCVMEndian.sharedEndian().isSwapEndian());

            output.writeBCD(machineCode, 10);
            output.writeBCD(locationCode, 10);
            output.writeBCD(bottlerCode, 2);
            output.writeBCD(areaCode, 6);

            // The count byte comes first, then two bytes per brand code. The list size is at most
            // 8 because of the check above, so the cast cannot overflow.
            byte moneyBrandCount = (byte) moneyBrandList.size();
            output.writeByte(moneyBrandCount);
            for (Integer brandCode : moneyBrandList) {
                output.writeBCD(brandCode, 4);
            }

            // Written with writeBigEndianBCD and read back in init with readBigEndianBCDToUInt8,
            // so those two calls must change together.
            output.writeBigEndianBCD(makerCode, 2);

            // The first argument comes back in init as getHighBit and the second as getLowBit,
            // which is how specification and type are restored.
            output.writeBCDLowAndHighBit(specification, type);

            // Splits a three-digit year version into its digits; for example, 123 gives 1, 2 and
            // 3. The third digit shares a byte with releaseVersion.
            byte yearVersion1st = (byte) (yearVersion / 100);
            byte yearVersion2nd = (byte) ((yearVersion % 100) / 10);
            byte yearVersion3rd = (byte) ((yearVersion % 100) % 10);

            output.writeBCDLowAndHighBit(yearVersion1st, yearVersion2nd);
            output.writeBCDLowAndHighBit(yearVersion3rd, releaseVersion);

            output.writeByte(rwVersion);
            output.writeByte(rwMakerCode);
            output.writeByte(v33Version);

            output.writeData(masterFirmWareVersion);

            output.writeData(equipmentData);

            // The header adds 7 bytes in front of the payload.
            byte[] result = CCVMCommandHeader.getData(output.toByteArray(), CCVM_INFO_COMMAND_ID);
            return result;
        } catch (IOException e) {
            // The IOException is turned into an invalid-parameter error, which is thrown after the
            // stream is closed.
            error = CCErrorHelper.makeInvalidParamError();
        }

        throw new CCException(error);
    }

    /**
     * Builds the short form with only the base fields and brand codes; init reads that form back
     * with mHasDeviceInfo false.
     */
    @Nullable
    public static byte[] getData(
            long machineCode,
            long locationCode,
            int bottlerCode,
            long areaCode,
            List<Integer> moneyBrandList) throws CCException {

        if (machineCode > 9999999999L) {
            CCError e = CCErrorHelper.makeInvalidParamError(machineCode);
            throw new CCException(e);
        }

        if (locationCode > 9999999999L) {
            CCError e = CCErrorHelper.makeInvalidParamError(locationCode);
            throw new CCException(e);
        }

        if (bottlerCode > 99) {
            CCError e = CCErrorHelper.makeInvalidParamError(bottlerCode);
            throw new CCException(e);
        }

        if (areaCode > 999999L) {
            CCError e = CCErrorHelper.makeInvalidParamError(areaCode);
            throw new CCException(e);
        }

        if (moneyBrandList.size() > 8) {
            CCError e = CCErrorHelper.makeInvalidParamError(moneyBrandList);
            throw new CCException(e);
        }

        for (Integer brandCode : moneyBrandList) {
            if (brandCode > 9999) {
                CCError e = CCErrorHelper.makeInvalidParamError(moneyBrandList);
                throw new CCException(e);
            }
        }

        CCError error = null;
        try (CCByteArrayOutputStream output = new CCByteArrayOutputStream()) {
            output.setBCDSwap(CCVMEndian.sharedEndian().isSwapEndian());

            output.writeBCD(machineCode, 10);
            output.writeBCD(locationCode, 10);
            output.writeBCD(bottlerCode, 2);
            output.writeBCD(areaCode, 6);

            byte moneyBrandCount = (byte) moneyBrandList.size();
            output.writeByte(moneyBrandCount);
            for (Integer brandCode : moneyBrandList) {
                output.writeBCD(brandCode, 4);
            }

            byte[] result = CCVMCommandHeader.getData(output.toByteArray(), CCVM_INFO_COMMAND_ID);
            return result;
        } catch (IOException e) {
            error = CCErrorHelper.makeInvalidParamError();
        }

        throw new CCException(error);
    }

    /**
     * relayServer chooses the layout, and hasCmdHeader applies only to the non-relay layout.
     */
    public CCVMInfo(byte[] data, boolean relayServer, boolean hasCmdHeader) throws CCException {
        if (relayServer) {
            initFromRelayServerData(data);
        } else {
            init(data, hasCmdHeader);
        }
    }

    private void init(byte[] data, boolean hasCmdHeader) throws CCException {
        if (null == data) {
            CCError e = CCErrorHelper.makeInvalidParamError(data);
            throw new CCException(e);
        }

        // The minimum size is 15 bytes, or 22 with a header; smaller arrays are rejected before
        // any byte is read.
        int dataSize = CCVM_INFO_FIXSIZE;
        if (hasCmdHeader) {
            // command header is 7 bytes
            dataSize += 7;
        }

        if (data.length < dataSize) {
            CCError e = CCErrorHelper.makeInvalidDataSizeError();
            throw new CCException(e);
        }

        CCError error = null;
        try (CCByteArrayInputStream input = new CCByteArrayInputStream(data)) {
            input.setBCDSwap(CCVMEndian.sharedEndian().isSwapEndian());

            if (hasCmdHeader) {
                // Parsing the header first moves the stream past its 7 bytes, so the field reads
                // below start at the payload.
                mHeader = new CCVMCommandHeader(input, CCVM_INFO_COMMAND_ID, data.length);
            }

            mMachineCode = input.readBCDToUInt64(10);
            mLocationCode = input.readBCDToUInt64(10);
            mBottlerCode = input.readBCDToUInt8(2);
            mAreaCode = input.readBCDToUInt32(6);

            byte moneyBrandCount = input.readByte();
            int moneyBrandSize = 2 * moneyBrandCount;

            // With a header, the size comes from the header; without one, the whole array is taken
            // as the command.
            int commandSize = hasCmdHeader ? mHeader.getCommandSize() : data.length;

            // The brand codes must fit after the 15 base bytes; for example, a count of 3 needs 6
            // bytes, so commandSize must be at least 21.
            if (commandSize - CCVM_INFO_DATA_SIZE_BASE < moneyBrandSize) {
                error = CCErrorHelper.makeInvalidParamError();
                throw new CCException(error);
            }

            List<Integer> moneyBrandList = new ArrayList<>();
            // Every announced code is read so the stream stays aligned with the device block, but
            // only the first 8 are kept.
            for (int i = 0; i < moneyBrandCount; i++) {
                int brandCode = input.readBCDToUInt16(4);
                if (i < CCVM_MONEYBRANDCOUNT_MAX) {
                    moneyBrandList.add(brandCode);
                }
            }

            // device info follows only when the command is long enough to hold it
            mHasDeviceInfo = commandSize >= moneyBrandSize + CCVM_INFO_FIXSIZE + CCVM_INFO_EXTENDCUP_SIZE;

            // For example, with 3 brands the command must be at least 6 + 15 + 25 = 46 bytes to
            // carry the device block.
            if (mHasDeviceInfo) {
                mMakerCode = (int) input.readBigEndianBCDToUInt8(2);

                CCByteArrayInputStream.BCDBitData bitData = input.readBCDToLowAndHighBit();
                mSpecification = (int) bitData.getHighBit();
                mType = bitData.getLowBit();

                CCByteArrayInputStream.BCDBitData versionData1 = input.readBCDToLowAndHighBit();
                CCByteArrayInputStream.BCDBitData versionData2 = input.readBCDToLowAndHighBit();
                // Reverses the split done in getData: high 1, low 2 and high 3 give 1 * 100 + 2 *
                // 10 + 3 = 123.
                mYearVersion = versionData1.getHighBit() * 100 + versionData1.getLowBit() * 10 + versionData2.getHighBit();
                mReleaseVersion = (int) versionData2.getLowBit();

                mRWVersion = input.readByte();

                mRWMakerCode = input.readByte();

                mV33Version = input.readByte();

                mMasterFirmwareVersion = input.readBytesToData(6);

                mEquipmentData = input.readBytesToData(12);
            }

            // The list is stored only after every read has succeeded; a failure throws before this
            // line.
            mMoneyBrandList = moneyBrandList;
            return;
        } catch (IOException e) {
            error = CCErrorHelper.makeInvalidParamError();
        }
        throw new CCException(error);
    }

    /**
     * Relay data always sets aside 16 bytes for brand codes, so its size is either 31 bytes or 56
     * bytes when the 25-byte device block follows. This path does not consult CCVMEndian for the
     * BCD swap.
     */
    private void initFromRelayServerData(byte[] data) throws CCException {
        if (null == data) {
            CCError e = CCErrorHelper.makeInvalidParamError();
            throw new CCException(e);
        }

        if (data.length != 31 && data.length != 56) {
            CCError e = CCErrorHelper.makeInvalidParamError();
            throw new CCException(e);
        }

        CCError error = null;
        try (CCByteArrayInputStream input = new CCByteArrayInputStream(data)) {
            mMachineCode = input.readBCDToUInt64(10);
            mLocationCode = input.readBCDToUInt64(10);
            mBottlerCode = input.readBCDToUInt8(2);
            mAreaCode = input.readBCDToUInt32(6);

            byte moneyBrandCount = input.readByte();

            // The count is clamped to 8 because the brand area holds 8 codes of 2 bytes each.
            if (moneyBrandCount > 8) {
                moneyBrandCount = 8;
            }

            List<Integer> moneyBrandList = new ArrayList<>();
            for (int i = 0; i < moneyBrandCount; i++) {
                int brandCode = input.readBCDToUInt16(4);
                moneyBrandList.add(brandCode);
            }

            // Skips the unused part of the 16-byte brand area; for example, 3 brands read 6 bytes,
            // so 10 bytes are skipped.
            int readSize = 2 * (int) moneyBrandCount;
            input.readBytesToData(16 - readSize);

            // Because the length check allows only 31 or 56, bytes remain here only in the 56-byte
            // form.
            mHasDeviceInfo = input.available() > 0;

            if (mHasDeviceInfo) {
                mMakerCode = (int) input.readBigEndianBCDToUInt8(2);

                CCByteArrayInputStream.BCDBitData bitData = input.readBCDToLowAndHighBit();
                mSpecification = (int) bitData.getHighBit();
                mType = bitData.getLowBit();

                CCByteArrayInputStream.BCDBitData versionData1 = input.readBCDToLowAndHighBit();
                CCByteArrayInputStream.BCDBitData versionData2 = input.readBCDToLowAndHighBit();
                mYearVersion = versionData1.getHighBit() * 100 + versionData1.getLowBit() * 10 + versionData2.getHighBit();
                mReleaseVersion = (int) versionData2.getLowBit();

                mRWVersion = input.readByte();

                mRWMakerCode = input.readByte();

                mV33Version = input.readByte();

                mMasterFirmwareVersion = input.readBytesToData(6);

                mEquipmentData = input.readBytesToData(12);
            }

            mMoneyBrandList = moneyBrandList;
            return;
        } catch (IOException e) {
            error = CCErrorHelper.makeInvalidParamError();
        }

        throw new CCException(error);
    }

    public long getAreaCode() {
        return mAreaCode;
    }

    public int getBottlerCode() {
        return mBottlerCode;
    }

    /**
     * Like the other nullable getters, this one returns null when the source had no device block.
     */
    @Nullable
    public byte[] getEquipmentData() {
        return mEquipmentData;
    }

    public long getLocationCode() {
        return mLocationCode;
    }

    public long getMachineCode() {
        return mMachineCode;
    }

    @Nullable
    public Integer getMakerCode() {
        return mMakerCode;
    }

    @Nullable
    public byte[] getMasterFirmwareVersion() {
        return mMasterFirmwareVersion;
    }

    /**
     * Holds at most 8 codes, and the same list instance is returned each time.
     */
    public List<Integer> getMoneyBrandList() {
        return mMoneyBrandList;
    }

    @Nullable
    public Byte getRWMakerCode() {
        return mRWMakerCode;
    }

    @Nullable
    public Byte getRWVersion() {
        return mRWVersion;
    }

    @Nullable
    public Integer getReleaseVersion() {
        return mReleaseVersion;
    }

    @Nullable
    public Integer getSpecification() {
        return mSpecification;
    }

    /**
     * Returns 0 when hasDeviceInfo is false, because mType is a primitive.
     */
    public int getType() {
        return mType;
    }

    @Nullable
    public Byte getV33Version() {
        return mV33Version;
    }

    @Nullable
    public Integer getYearVersion() {
        return mYearVersion;
    }

    public boolean hasDeviceInfo() {
        return mHasDeviceInfo;
    }
}
