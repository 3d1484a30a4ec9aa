/*
 * The two cases that a status error from the authorize API is sorted into.
 */
package jp.co.galrevik.vmapp.api.model.pass;

/** パーク認証APIのステータスエラーで想定されるケース */
public enum PassAuthorizeAPIErrorReason {
    PassAuthorizeAPIErrorReasonMaitenance,

    PassAuthorizeAPIErrorReasonOther
}
