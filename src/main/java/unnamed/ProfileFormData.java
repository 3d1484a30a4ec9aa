/*
 * Mutable holder for the user values the profile settings screen shows, built from six values at
 * once and then changed field by field through setters. Getters are named after the field, without
 * a get prefix. Nothing here checks or converts a value, so the formats noted on the getters are
 * kept only by whoever builds or sets the object.
 */
package unnamed;

/**
 * プロフィール設定画面に表示する、取得したユーザー情報。
 */
public class ProfileFormData {

    private String vmConnectionId;
    private String profileImageUrl;
    private String cokeOnNickname;
    /**
     * A boxed Integer, so an absent value can be held as null, unlike an int.
     */
    private Integer gender;
    private String birthday;
    private String areaCode;

    /**
     * Takes the values in field order and stores each as given, with no check for null or format.
     */
    public ProfileFormData(String vmConnectionId, String profileImageUrl, String cokeOnNickname, Integer gender,
                           String birthday, String areaCode) {
        this.vmConnectionId = vmConnectionId;
        this.profileImageUrl = profileImageUrl;
        this.cokeOnNickname = cokeOnNickname;
        this.gender = gender;
        this.birthday = birthday;
        this.areaCode = areaCode;
    }

    /** @return 接続番号 */
    public String vmConnectionId() {
        return vmConnectionId;
    }

    public void setVmConnectionId(String vmConnectionId) {
        this.vmConnectionId = vmConnectionId;
    }

    public String profileImageUrl() {
        return profileImageUrl;
    }

    public void setProfileImageUrl(String profileImageUrl) {
        this.profileImageUrl = profileImageUrl;
    }

    public String cokeOnNickname() {
        return cokeOnNickname;
    }

    public void setCokeOnNickname(String cokeOnNickname) {
        this.cokeOnNickname = cokeOnNickname;
    }

    /** @return 性別（{@link Gender} の値）。未取得の場合は null */
    public Integer gender() {
        return gender;
    }

    public void setGender(Integer gender) {
        this.gender = gender;
    }

    /** @return 生年月日（yyyy/MM/dd）。未設定は "1800/01/01" */
    public String birthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    /** @return 地域コード（"01"〜"47"） */
    public String areaCode() {
        return areaCode;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }
}
