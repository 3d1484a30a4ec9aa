/*
 * Holds eighteen optional fields for one tracing log entry, all nullable and publicly mutable, and
 * flattens them into a key-value map with toMap. The full constructor assigns every field as
 * given; a mask constructor nulls chosen arguments before delegating to it, and the no-argument,
 * CCError and CCException constructors pass a full mask so every field starts null before at most
 * one is set. Setters and the public fields can then be filled in any order before toMap is
 * called. equals, hashCode and toString all cover the eighteen fields in declaration order.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

import jp.co.galrevik.cocacolasdk.CCError;
import jp.co.galrevik.cocacolasdk.CCException;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * The class is final, so the instanceof check in equals can never meet a subclass, which keeps
 * equality symmetric.
 */
public final class TracingLogParams {
    /**
     * toMap reads its message, code and user-info map; if exception is also set, the exception's
     * values are written later and win on shared keys.
     */
    public CCError error;
    /**
     * toMap does not read this object directly but the CCError it returns from getError, handled
     * the same way as error.
     */
    public CCException exception;
    public Long userId;
    public Integer chargeType;
    public Integer chargeMode;
    public String hardwareNo;
    public Integer reason;
    public String info;
    public Integer pioResult;
    public Integer charge;
    public Integer fileCount;
    /**
     * A plain string, separate from the user-info map that error or exception may carry; toMap
     * writes it under a key of its own.
     */
    public String userInfo;
    public String url;
    public String port;
    public String response;
    public Long productCode;
    public Integer procedureMode;
    public String product;

    public TracingLogParams() {
        // 262143 is 2^18 − 1, so bits 1 through 131072 are all set and the mask constructor
        // replaces each of the eighteen arguments with null; the trailing null fills the
        // DefaultConstructorMarker parameter.
        this(null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, 262143, null);
    }

    /**
     * Assigns all eighteen values as given, nulls included; nothing is checked, and each reference
     * is stored as passed.
     */
    public TracingLogParams(CCError error, CCException exception, Long userId, Integer chargeType, Integer chargeMode, String hardwareNo, Integer reason, String info, Integer pioResult, Integer charge, Integer fileCount, String userInfo, String url, String port, String response, Long productCode, Integer procedureMode, String product) {
        this.error = error;
        this.exception = exception;
        this.userId = userId;
        this.chargeType = chargeType;
        this.chargeMode = chargeMode;
        this.hardwareNo = hardwareNo;
        this.reason = reason;
        this.info = info;
        this.pioResult = pioResult;
        this.charge = charge;
        this.fileCount = fileCount;
        this.userInfo = userInfo;
        this.url = url;
        this.port = port;
        this.response = response;
        this.productCode = productCode;
        this.procedureMode = procedureMode;
        this.product = product;
    }

    // Each set bit in the mask replaces the matching argument with null.
    public TracingLogParams(CCError error, CCException exception, Long userId, Integer chargeType, Integer chargeMode, String hardwareNo, Integer reason, String info, Integer pioResult, Integer charge, Integer fileCount, String userInfo, String url, String port, String response, Long productCode, Integer procedureMode, String product, int mask, DefaultConstructorMarker marker) {
        // Example: mask 5 is 1 | 4, so error and userId become null while exception (bit 2) keeps
        // its argument; bits above 131072 match no argument and have no effect.
        this(
                (mask & 1) != 0 ? null : error,
                (mask & 2) != 0 ? null : exception,
                (mask & 4) != 0 ? null : userId,
                (mask & 8) != 0 ? null : chargeType,
                (mask & 16 ) != 0 ? null : chargeMode,
                (mask & 32 ) != 0 ? null : hardwareNo,
                (mask & 64 ) != 0 ? null : reason,
                (mask & 128) != 0 ? null : info,
                (mask & 256) != 0 ? null : pioResult,
                (mask & 512) != 0 ? null : charge,
                (mask & 1024) != 0 ? null : fileCount,
                (mask & 2048) != 0 ? null : userInfo,
                (mask & 4096) != 0 ? null : url,
                (mask & 8192) != 0 ? null : port,
                (mask & 16384) != 0 ? null : response,
                (mask & 32768) != 0 ? null : productCode,
                (mask & 65536) != 0 ? null : procedureMode,
                (mask & 131072) != 0 ? null : product);
    }

    /**
     * Starts from an all-null instance through the full mask, then sets only error, so toMap
     * yields just its message, code and any user-info entries.
     */
    public TracingLogParams(CCError error) {
        this(null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, 262143, null);
        this.error = error;
    }

    /**
     * Same as the CCError constructor but sets exception; toMap then reads the error wrapped
     * inside it.
     */
    public TracingLogParams(CCException exception) {
        this(null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, 262143, null);
        this.exception = exception;
    }

    /**
     * Setters change fields that equals and hashCode read, so an instance mutated while stored as
     * a HashMap key or HashSet element can no longer be found under its new hash.
     */
    public final void setCharge(Integer charge) {
        this.charge = charge;
    }

    public final void setChargeMode(Integer chargeMode) {
        this.chargeMode = chargeMode;
    }

    public final void setChargeType(Integer chargeType) {
        this.chargeType = chargeType;
    }

    public final void setError(CCError error) {
        this.error = error;
    }

    public final void setException(CCException exception) {
        this.exception = exception;
    }

    @Override
    public boolean equals(Object other) {
        // Same reference means equal without comparing any field.
        if (this == other) {
            return true;
        }
        // A null argument also fails this check, so equals returns false for null.
        if (!(other instanceof TracingLogParams)) {
            return false;
        }
        TracingLogParams tracingLogParams = (TracingLogParams) other;
        // Intrinsics.areEqual treats two nulls as equal and otherwise calls equals on the first
        // value, so nullable fields compare without separate null checks; the first mismatching
        // field returns false.
        if (!Intrinsics.areEqual(this.error, tracingLogParams.error)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.exception, tracingLogParams.exception)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.userId, tracingLogParams.userId)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.chargeType, tracingLogParams.chargeType)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.chargeMode, tracingLogParams.chargeMode)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.hardwareNo, tracingLogParams.hardwareNo)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.reason, tracingLogParams.reason)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.info, tracingLogParams.info)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.pioResult, tracingLogParams.pioResult)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.charge, tracingLogParams.charge)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.fileCount, tracingLogParams.fileCount)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.userInfo, tracingLogParams.userInfo)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.url, tracingLogParams.url)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.port, tracingLogParams.port)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.response, tracingLogParams.response)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.productCode, tracingLogParams.productCode)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.procedureMode, tracingLogParams.procedureMode)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.product, tracingLogParams.product)) {
            return false;
        }
        return true;
    }

    public final void setFileCount(Integer fileCount) {
        this.fileCount = fileCount;
    }

    public final void setHardwareNo(String hardwareNo) {
        this.hardwareNo = hardwareNo;
    }

    public final void setInfo(String info) {
        this.info = info;
    }

    @Override
    public int hashCode() {
        // Folds each field as hash = (hash + fieldHash) * 31 in declaration order, null counting
        // as 0 and int overflow wrapping silently; it reads the same eighteen fields as equals, so
        // equal objects hash alike. Example: all fields null gives 0, and only product set to "a"
        // gives 97, that string's hash.
        CCError error = this.error;
        int hash1 = (error == null ? 0 : error.hashCode()) * 31;
        CCException exception = this.exception;
        int hash2 = (hash1 + (exception == null ? 0 : exception.hashCode())) * 31;
        Long userId = this.userId;
        int hash3 = (hash2 + (userId == null ? 0 : userId.hashCode())) * 31;
        Integer chargeType = this.chargeType;
        int hash4 = (hash3 + (chargeType == null ? 0 : chargeType.hashCode())) * 31;
        Integer chargeMode = this.chargeMode;
        int hash5 = (hash4 + (chargeMode == null ? 0 : chargeMode.hashCode())) * 31;
        String hardwareNo = this.hardwareNo;
        int hash6 = (hash5 + (hardwareNo == null ? 0 : hardwareNo.hashCode())) * 31;
        Integer reason = this.reason;
        int hash7 = (hash6 + (reason == null ? 0 : reason.hashCode())) * 31;
        String info = this.info;
        int hash8 = (hash7 + (info == null ? 0 : info.hashCode())) * 31;
        Integer pioResult = this.pioResult;
        int hash9 = (hash8 + (pioResult == null ? 0 : pioResult.hashCode())) * 31;
        Integer charge = this.charge;
        int hash10 = (hash9 + (charge == null ? 0 : charge.hashCode())) * 31;
        Integer fileCount = this.fileCount;
        int hash11 = (hash10 + (fileCount == null ? 0 : fileCount.hashCode())) * 31;
        String userInfo = this.userInfo;
        int hash12 = (hash11 + (userInfo == null ? 0 : userInfo.hashCode())) * 31;
        String url = this.url;
        int hash13 = (hash12 + (url == null ? 0 : url.hashCode())) * 31;
        String port = this.port;
        int hash14 = (hash13 + (port == null ? 0 : port.hashCode())) * 31;
        String response = this.response;
        int hash15 = (hash14 + (response == null ? 0 : response.hashCode())) * 31;
        Long productCode = this.productCode;
        int hash16 = (hash15 + (productCode == null ? 0 : productCode.hashCode())) * 31;
        Integer procedureMode = this.procedureMode;
        int hash17 = (hash16 + (procedureMode == null ? 0 : procedureMode.hashCode())) * 31;
        String product = this.product;
        // Only this last step skips the multiply by 31, so the final field's hash is added as is.
        return hash17 + (product != null ? product.hashCode() : 0);
    }

    public final void setPioResult(Integer pioResult) {
        this.pioResult = pioResult;
    }

    public final void setPort(String port) {
        this.port = port;
    }

    public final void setProcedureMode(Integer procedureMode) {
        this.procedureMode = procedureMode;
    }

    public final void setProduct(String product) {
        this.product = product;
    }

    public final void setProductCode(Long productCode) {
        this.productCode = productCode;
    }

    public final void setReason(Integer reason) {
        this.reason = reason;
    }

    public final void setResponse(String response) {
        this.response = response;
    }

    public final void setUrl(String url) {
        this.url = url;
    }

    public final void setUserId(Long userId) {
        this.userId = userId;
    }

    public final HashMap<String, Object> toMap() {
        // A new map is built on every call, so callers may change it freely; an all-null instance
        // yields an empty map.
        HashMap<String, Object> map = new HashMap<>();
        // The error's user-info map goes in after message and code, so a user-info entry keyed
        // "message" or "code" replaces them.
        if (this.error != null) {
            CCError error = this.error;
            map.put("message", error.getMessage());
            map.put("code", error.getCode());
            Map<String, Object> errorUserInfo = error.getUserInfo();
            if (errorUserInfo != null) {
                map.putAll(errorUserInfo);
            }
        }
        // Runs after the error block and writes the same keys, so when both are set the
        // exception's message and code win, while user-info keys only the error had remain.
        if (this.exception != null) {
            CCError error = this.exception.getError();
            map.put("message", error.getMessage());
            map.put("code", error.getCode());
            Map<String, Object> errorUserInfo = error.getUserInfo();
            if (errorUserInfo != null) {
                map.putAll(errorUserInfo);
            }
        }
        // Remaining fields are put only when non-null, so an absent value leaves no key rather
        // than a null entry; these later puts also overwrite same-named keys copied from a
        // user-info map.
        Long userId = this.userId;
        if (userId != null) {
            // Unboxed and then boxed again by put, so the map holds a Long here and Integer values
            // for the Integer fields below.
            map.put("userId", userId.longValue());
        }
        Integer chargeType = this.chargeType;
        if (chargeType != null) {
            map.put("chargeType", chargeType.intValue());
        }
        Integer chargeMode = this.chargeMode;
        if (chargeMode != null) {
            map.put("chargeMode", chargeMode.intValue());
        }
        String hardwareNo = this.hardwareNo;
        if (hardwareNo != null) {
            map.put("hardwareNo", hardwareNo);
        }
        Integer reason = this.reason;
        if (reason != null) {
            map.put("reason", reason.intValue());
        }
        String info = this.info;
        if (info != null) {
            map.put("info", info);
        }
        Integer pioResult = this.pioResult;
        if (pioResult != null) {
            map.put("pioResult", pioResult.intValue());
        }
        Integer charge = this.charge;
        if (charge != null) {
            map.put("charge", charge.intValue());
        }
        Integer fileCount = this.fileCount;
        if (fileCount != null) {
            map.put("fileCount", fileCount.intValue());
        }
        String userInfo = this.userInfo;
        if (userInfo != null) {
            // The key is "UserInfo" with a capital U; HashMap keys are case-sensitive, so it never
            // collides with a lowercase "userInfo" key.
            map.put("UserInfo", userInfo);
        }
        String url = this.url;
        if (url != null) {
            map.put("url", url);
        }
        String port = this.port;
        if (port != null) {
            map.put("port", port);
        }
        String response = this.response;
        if (response != null) {
            map.put("response", response);
        }
        Long productCode = this.productCode;
        if (productCode != null) {
            // Written under "ccjcProductCode" rather than the field name, so readers of the map
            // must use that key.
            map.put("ccjcProductCode", productCode.longValue());
        }
        Integer procedureMode = this.procedureMode;
        if (procedureMode != null) {
            map.put("procedureMode", procedureMode.intValue());
        }
        String product = this.product;
        if (product != null) {
            map.put("product", product);
        }
        return map;
    }

    @Override
    public String toString() {
        CCError error = this.error;
        CCException exception = this.exception;
        Long userId = this.userId;
        Integer chargeType = this.chargeType;
        Integer chargeMode = this.chargeMode;
        String hardwareNo = this.hardwareNo;
        Integer reason = this.reason;
        String info = this.info;
        Integer pioResult = this.pioResult;
        Integer charge = this.charge;
        Integer fileCount = this.fileCount;
        String userInfo = this.userInfo;
        String url = this.url;
        String port = this.port;
        String response = this.response;
        Long productCode = this.productCode;
        Integer procedureMode = this.procedureMode;
        String product = this.product;
        StringBuilder sb = new StringBuilder();
        sb.append("TracingLogParams(error=");
        sb.append(error);
        sb.append(", exception=");
        sb.append(exception);
        sb.append(", userId=");
        sb.append(userId);
        sb.append(", chargeType=");
        sb.append(chargeType);
        sb.append(", chargeMode=");
        sb.append(chargeMode);
        sb.append(", hardwareNo=");
        sb.append(hardwareNo);
        sb.append(", reason=");
        sb.append(reason);
        sb.append(", info=");
        sb.append(info);
        sb.append(", pioResult=");
        sb.append(pioResult);
        sb.append(", charge=");
        sb.append(charge);
        sb.append(", fileCount=");
        sb.append(fileCount);
        sb.append(", userInfo=");
        sb.append(userInfo);
        sb.append(", url=");
        sb.append(url);
        sb.append(", port=");
        sb.append(port);
        sb.append(", response=");
        sb.append(response);
        sb.append(", productCode=");
        sb.append(productCode);
        sb.append(", procedureMode=");
        sb.append(procedureMode);
        sb.append(", product=");
        sb.append(product);
        sb.append(")");
        return sb.toString();
    }
}
