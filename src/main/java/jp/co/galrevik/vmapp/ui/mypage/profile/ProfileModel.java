/*
 * Tracks one error flag per profile field, each starting off; each setter overwrites its own flag,
 * and isSaveEnabled is true only when all three flags are off.
 */
package jp.co.galrevik.vmapp.ui.mypage.profile;

/**
 * プロフィール設定画面の入力エラー状態。どの項目にもエラーがない時だけ保存できます。
 */
public class ProfileModel {

    /** エラーフラグ */
    public enum Flag {
        flagOn, flagOff
    }

    /** 生年月日が未入力または不正 */
    private Flag birthdayFlag = Flag.flagOff;
    /** ニックネームが不正 */
    private Flag nicknameFlag = Flag.flagOff;
    /** 接続番号が不正 */
    private Flag postalCodeFlag = Flag.flagOff;

    public void setBirthdayFlag(Flag flag) {
        birthdayFlag = flag;
    }

    public void setNicknameFlag(Flag flag) {
        nicknameFlag = flag;
    }

    public void setPostalCodeFlag(Flag flag) {
        postalCodeFlag = flag;
    }

    /**
     * For example, with the nickname flag on and the others off, this returns false until
     * setNicknameFlag(flagOff) is called.
     */
    public boolean isSaveEnabled() {
        return birthdayFlag == Flag.flagOff && nicknameFlag == Flag.flagOff && postalCodeFlag == Flag.flagOff;
    }
}
