/*
 * Holds the state of a profile edit screen and moves it between the server, a ProfileFormData and
 * the app-wide VmApp store. loadProfile creates an empty form, then requests wallet info through
 * WalletInfoCache; a response goes to applyProfileResult, which fills the form and
 * selectedAreaIndex and then refreshes the activity's views. saveProfile posts the current bitmap,
 * nickname, gender, birthday and area code. After a response it either shows the policy dialog or
 * saves results into VmApp, may send a one-time profile-complete analytics event, and navigates to
 * my page. loadAreaNames must run before selectArea, which indexes into areaNames.
 */
package unnamed;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;

import com.zaltador.cokeon.R;

import java.net.HttpURLConnection;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.galrevik.vmapp.api.model.MaintenanceType;
import jp.co.galrevik.vmapp.common.AnalyticsTracker;
import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.ui.WebViewActivity;
import jp.co.galrevik.vmapp.ui.mypage.profile.ProfileActivity;
import jp.co.galrevik.vmapp.ui.mypage.profile.ProfileModel;

public final class ProfilePresenter {

    public final String profileCompleteAction = "profile-complete";
    public final String completeAction = "complete";
    public final DecimalFormat areaCodeFormat = new DecimalFormat("00");
    public final String profileImageKey = "profileImage";
    public final String thumbnailImageType = "1";
    public final String thumbnailDefaultType = "0";
    public String[] ngWords;
    public String nickname = "";
    public ProfileModel profileModel;
    public String userId = "";
    public String birthday;
    public int gender;
    public Bitmap profileBitmap;
    public ProfileFormData profileForm;
    public ProfileActivity activity;
    public ProfileActivityBinding binding;
    /**
     * When the save response's "result" equals this value, saveProfile stops and shows the policy
     * error dialog instead of finishing the save.
     */
    public final String successResultCode;
    public ProfileNavigator navigator;
    public final List<String> areaNames;
    /**
     * Holds -1 for no area, otherwise a 0-based index into areaNames; the area code is this index
     * plus one.
     */
    public int selectedAreaIndex;

    public ProfilePresenter(ProfileActivityBinding mvvmProfileBinding, ProfileActivity activity) {
        super();

        successResultCode = "4";

        binding = mvvmProfileBinding;
        this.activity = activity;
        ngWords = this.activity.getResources().getStringArray(R.array.ngWordArray);
        // The activity is used as the navigator, so ProfileActivity has to implement
        // ProfileNavigator.
        navigator = this.activity;
        areaNames = new ArrayList<>();
        selectedAreaIndex = -1;
    }

    // Opens the help page when the first dialog button is chosen
    public static final void openTroubleshooting(ProfilePresenter presenter, BaseDialogFragment3 dialog, int which) {
        // Only button index 1 opens the page; any other choice just returns.
        if (which == 1) {
            // The app id and app version name are passed as query parameters, and the fragment
            // after '#' selects a section of the page.
            String url = String.format("https://support.example/spn/app/help/trouble-shooting/?appid=%s&version=%s#ts_kids-policy",
                    VmApp.getInstance().getAppId(), AppUtils.getAppVersionName());
            Intent intent = new Intent(VmApp.getAppContext(), WebViewActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("title", R.string.strTitleWebViewHelp);
            presenter.activity.startActivity(intent);
        }
    }

    public final String getBirthday() {
        return birthday;
    }

    public final void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public final int getGender() {
        return gender;
    }

    public final void setGender(int gender) {
        this.gender = gender;
    }

    public final Bitmap getProfileBitmap() {
        return profileBitmap;
    }

    public final void setProfileBitmap(Bitmap bitmap) {
        profileBitmap = bitmap;
    }

    public final ProfileFormData getProfileForm() {
        return profileForm;
    }

    public final ProfileActivityBinding getBinding() {
        return binding;
    }

    public final String getSuccessResultCode() {
        return successResultCode;
    }

    /**
     * Expects profileForm to have been created, as loadProfile does; if it is null, only the VmApp
     * values and selectedAreaIndex are updated before the views refresh.
     */
    public final void applyProfileResult(ApiResponse response) {
        Map<String, String> resultMap = response.getMap();

        VmApp.getInstance().setAppId(resultMap.get("appId"));
        // The pin arrives encrypted in the response and is stored in VmApp only after AES
        // decryption.
        String pinCode = AppUtils.decryptAes(resultMap.get("pinCode"));
        VmApp.getInstance().setAppPin(pinCode);

        ProfileFormData form = profileForm;
        if (form != null) {
            form.setVmConnectionId(resultMap.get("vmConnectionId"));
        }
        if (profileForm != null) {
            form.setProfileImageUrl(resultMap.get("profileImageUrl"));
        }
        if (form != null) {
            form.setCokeOnNickname(resultMap.get("cokeOnNickname"));
        }

        try {
            ProfileFormData localForm = profileForm;
            if (localForm != null) {
                String genderString = resultMap.get("gender");
                Integer genderValue = null;
                if (genderString != null) {
                    // A missing "gender" key leaves the form gender null, while a non-numeric
                    // string is caught below and replaced with the unselected value.
                    genderValue = Integer.parseInt(genderString);
                }
                localForm.setGender(genderValue);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            ProfileFormData fallbackForm = profileForm;
            if (fallbackForm != null) {
                fallbackForm.setGender(Gender.GENDER_VALUE_UN_SELECTED.getValue());
            }
        }
        if (form != null) {
            form.setBirthday(resultMap.get("birthday"));
        }
        String areaCodeString = resultMap.get("myAreaCode");

        // Handle area code specific logic only if it's not empty
        if (!TextUtils.isEmpty(areaCodeString)) {
            try {
                int areaCdInt = 0;
                if (areaCodeString != null) {
                    areaCdInt = Integer.parseInt(areaCodeString);
                }
                // Only codes 1 to 47 are accepted, matching the 47 names from loadAreaNames; for
                // example "13" gives index 12, and "05" gives index 4 while the form keeps the
                // string "05". A code of 0 or 48 is ignored.
                if (areaCdInt > 0 && areaCdInt < 48) {
                    selectedAreaIndex = areaCdInt - 1;
                    ProfileFormData selectedProfileForm = profileForm;
                    if (selectedProfileForm != null) {
                        selectedProfileForm.setAreaCode(areaCodeString);
                    }
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        // Runs only after every field is set, so the views are built from the filled form.
        activity.setupAllViews();
        activity.finishProgress();
    }

    public final ProfileActivity getActivity() {
        return activity;
    }

    public final String getCompleteAction() {
        return completeAction;
    }

    public final String getProfileCompleteAction() {
        return profileCompleteAction;
    }

    public final String getProfileImageKey() {
        return profileImageKey;
    }

    public final String[] getNgWords() {
        return ngWords;
    }

    public final ProfileModel getProfileModel() {
        return profileModel;
    }

    public final String getThumbnailImageType() {
        return thumbnailImageType;
    }

    public final String getThumbnailDefaultType() {
        return thumbnailDefaultType;
    }

    public final ProfileNavigator getNavigator() {
        return navigator;
    }

    public final int getSelectedAreaIndex() {
        return selectedAreaIndex;
    }

    /**
     * The index must lie within areaNames, so loadAreaNames has to have run; the index is stored
     * before the lookup.
     */
    public final String selectArea(int index) {
        selectedAreaIndex = index;
        return areaNames.get(index);
    }

    public final void loadProfile() {
        // Each call replaces the form and model, so earlier values are discarded and the response
        // fills this new form.
        profileForm = new ProfileFormData("", "", "", 0, "", "");
        profileModel = new ProfileModel();
        BaseActivityTask task = new BaseActivityTask(activity, activity) {
            @Override
            public void onResponse(int responseCode, ApiResponse response) {
                applyProfileResult(response);
            }

            @Override
            public void onError(int statusCode, HttpAsyncTask httpAsyncTask) {
                // HTTP 500 shows the connection error dialog without a link (0), HTTP 400 shows
                // the account error dialog with a link, and other codes use the default handling.
                // The progress indicator is finished in every case.
                switch (statusCode) {
                    case HttpURLConnection.HTTP_INTERNAL_ERROR:
                        activity.showAccountErrorDialog(R.string.strAccountConnectErrorDialogTitle, R.string.strAccountConnectErrorDialogMessage, 0);
                        break;
                    case HttpURLConnection.HTTP_BAD_REQUEST:
                        activity.showAccountErrorDialog(R.string.strAccountErrorDialogTitle, R.string.strAccountErrorDialogMessage, R.string.strAccountErrorDialogLink);
                        break;
                    default:
                        super.onError(statusCode, httpAsyncTask);
                        break;
                }
                activity.finishProgress();
            }

            @Override
            public void onMaintenance(MaintenanceType maintenanceType) {
                // After the default maintenance handling, the progress indicator still has to be
                // finished here.
                super.onMaintenance(maintenanceType);
                activity.finishProgress();
            }
        };
        WalletInfoCache.Companion.getInstance().getWalletInfo(task);
    }

    public final void showPolicyErrorDialog() {
        BaseDialogFragment3 dialog = VmDialogFactory.createKidsPolicyErrorDialog();
        // The listener passes the chosen button to openTroubleshooting together with this
        // presenter, whose activity starts the web view.
        dialog.setResultListener((d, which) -> openTroubleshooting(this, d, which));
        dialog.show(activity.getFragmentManager(), "VmKidsPolicyErrorDialogFragment");
    }

    public final String formatAreaCode(int selectedAreaIndex) {
        String areaCd;
        // Turns the 0-based index into a two-digit code, for example index 4 gives "05" and index
        // 12 gives "13", while -1 gives null to mean no area.
        if (selectedAreaIndex == -1) {
            areaCd = null;
        } else {
            areaCd = areaCodeFormat.format(selectedAreaIndex + 1);
        }

        return areaCd;
    }

    /**
     * Any value other than the three listed genders, such as the unselected one, gives an empty
     * label.
     */
    public final String getGenderLabel(int gender) {
        String label = "";
        if (gender == Gender.GENDER_VALUE_MAN.getValue()) {
            label = activity.getString(R.string.strGenderMale);
        } else if (gender == Gender.GENDER_VALUE_WOMAN.getValue()) {
            label = activity.getString(R.string.strGenderFemale);
        } else if (gender == Gender.GENDER_VALUE_UNSPECIFIED.getValue()) {
            label = activity.getString(R.string.strGenderOther);
        }
        return label;
    }

    /**
     * Inverse of getGenderLabel: the text is compared with the three localized labels, and text
     * matching none of them gives 0.
     */
    public final int getGenderValue(String genderText) {
        int genderId = 0;
        if (activity.getString(R.string.strGenderMale).equals(genderText)) {
            genderId = Gender.GENDER_VALUE_MAN.getValue();
        }
        if (activity.getString(R.string.strGenderFemale).equals(genderText)) {
            genderId = Gender.GENDER_VALUE_WOMAN.getValue();
        }
        if (activity.getString(R.string.strGenderOther).equals(genderText)) {
            genderId = Gender.GENDER_VALUE_UNSPECIFIED.getValue();
        }
        return genderId;
    }

    public final void saveProfile() {
        activity.showProgress();
        // Computed before the request, so it reflects the fields at the time of saving: a bitmap,
        // a non-empty nickname, a selected gender and a selected area are all needed.
        boolean canSaveAnalytics = profileBitmap != null && !TextUtils.isEmpty(nickname)
                && gender != Gender.GENDER_VALUE_UN_SELECTED.getValue()
                && selectedAreaIndex != -1;
        new ProfileUploader().postProfile(userId, profileBitmap, nickname, gender, birthday, formatAreaCode(selectedAreaIndex), new BaseActivityTask(activity, activity) {
            @Override
            public void onResponse(int responseCode, ApiResponse response) {
                Map<String, String> resultMap = response.getMap();
                String result = resultMap.get("result");
                // In this case the progress ends and the policy dialog is shown; caches, VmApp
                // values and navigation are left untouched.
                if (TextUtils.equals(result, successResultCode)) {
                    activity.finishProgress();
                    showPolicyErrorDialog();
                    return;
                }
                // Every response that gets past the check above clears the cached wallet info
                // before the new values are stored.
                WalletInfoCache.Companion.getInstance().clearWalletCache();

                binding.textSubtitle.setVisibility(View.VISIBLE);
                VmApp vmApp = VmApp.getInstance();
                vmApp.setVmConnectionId(resultMap.get("vmConnectionId"));
                // キャッシュ画像を保存
                if (profileBitmap != null) {
                    // Cached under profileImageKey only when a bitmap was chosen; otherwise no
                    // image is written.
                    vmApp.putBitmap(profileBitmap, profileImageKey);
                }
                // その他情報を保存
                vmApp.setCokeOnNickname(resultMap.get("cokeOnNickname"));
                vmApp.setCardRegistered(true);
                vmApp.setBadgeSeen(true);
                activity.hideUnsetFields();

                // Removes the secure entry keyed by the gender value as a string, for example "1"
                // when gender is 1.
                VmApp.getInstance().deleteSecureData(String.valueOf(gender));

                // イベント送信
                if (!vmApp.isProfileComplete() && canSaveAnalytics) {
                    vmApp.updateSecureData(profileCompleteAction, completeAction, null);
                    vmApp.setProfileComplete(true);
                    // プロフィール完了(analyticsイベント送信)
                    Map<ProfileAttribute, String> parameters = new HashMap<>();
                    // 性別
                    String genderString = GenderMapper.toAnalyticsValue(String.valueOf(gender));
                    parameters.put(ProfileAttribute.GENDER, genderString);

                    // nickname
                    String nickname = resultMap.get("cokeOnNickname");
                    if (nickname != null) {
                        parameters.put(ProfileAttribute.NICKNAME, nickname);
                    }

                    // サムネイル（存在するなら１、存在しないのなら０）
                    if (resultMap.get("profileImageUrl") != null) {
                        parameters.put(ProfileAttribute.THUMBNAIL_IMAGE, thumbnailImageType);
                    } else {
                        parameters.put(ProfileAttribute.THUMBNAIL_IMAGE, thumbnailDefaultType);
                    }

                    AnalyticsTracker.trackEvent(activity, AnalyticsEventType.PROFILE_COMPLETE, parameters);
                }

                // The progress indicator is finished before leaving for my page.
                activity.finishProgress();
                navigator.navigateToMyPage();
            }

            /**
             * エラー時
             * @param cd 応答コード cd
             * @param task リクエストタスク
             */
            @Override
            public void onError(final int cd, final HttpAsyncTask task) {
                // The progress indicator is finished before the default error handling runs, and
                // then the secure entry keyed "0" is removed.
                activity.finishProgress();
                super.onError(cd, task);

                VmApp.getInstance().deleteSecureData("0");
            }
        });
    }

    /**
     * Appends 47 names in order, so index i matches area code i + 1; a second call appends again
     * and does not clear the list first.
     */
    public final void loadAreaNames() {
        areaNames.add(activity.getString(R.string.strArea01));
        areaNames.add(activity.getString(R.string.strArea02));
        areaNames.add(activity.getString(R.string.strArea03));
        areaNames.add(activity.getString(R.string.strArea04));
        areaNames.add(activity.getString(R.string.strArea05));
        areaNames.add(activity.getString(R.string.strArea06));
        areaNames.add(activity.getString(R.string.strArea07));
        areaNames.add(activity.getString(R.string.strArea08));
        areaNames.add(activity.getString(R.string.strArea09));
        areaNames.add(activity.getString(R.string.strArea10));
        areaNames.add(activity.getString(R.string.strArea11));
        areaNames.add(activity.getString(R.string.strArea12));
        areaNames.add(activity.getString(R.string.strArea13));
        areaNames.add(activity.getString(R.string.strArea14));
        areaNames.add(activity.getString(R.string.strArea15));
        areaNames.add(activity.getString(R.string.strArea16));
        areaNames.add(activity.getString(R.string.strArea17));
        areaNames.add(activity.getString(R.string.strArea18));
        areaNames.add(activity.getString(R.string.strArea19));
        areaNames.add(activity.getString(R.string.strArea20));
        areaNames.add(activity.getString(R.string.strArea21));
        areaNames.add(activity.getString(R.string.strArea22));
        areaNames.add(activity.getString(R.string.strArea23));
        areaNames.add(activity.getString(R.string.strArea24));
        areaNames.add(activity.getString(R.string.strArea25));
        areaNames.add(activity.getString(R.string.strArea26));
        areaNames.add(activity.getString(R.string.strArea27));
        areaNames.add(activity.getString(R.string.strArea28));
        areaNames.add(activity.getString(R.string.strArea29));
        areaNames.add(activity.getString(R.string.strArea30));
        areaNames.add(activity.getString(R.string.strArea31));
        areaNames.add(activity.getString(R.string.strArea32));
        areaNames.add(activity.getString(R.string.strArea33));
        areaNames.add(activity.getString(R.string.strArea34));
        areaNames.add(activity.getString(R.string.strArea35));
        areaNames.add(activity.getString(R.string.strArea36));
        areaNames.add(activity.getString(R.string.strArea37));
        areaNames.add(activity.getString(R.string.strArea38));
        areaNames.add(activity.getString(R.string.strArea39));
        areaNames.add(activity.getString(R.string.strArea40));
        areaNames.add(activity.getString(R.string.strArea41));
        areaNames.add(activity.getString(R.string.strArea42));
        areaNames.add(activity.getString(R.string.strArea43));
        areaNames.add(activity.getString(R.string.strArea44));
        areaNames.add(activity.getString(R.string.strArea45));
        areaNames.add(activity.getString(R.string.strArea46));
        areaNames.add(activity.getString(R.string.strArea47));
    }

    /**
     * Read by saveProfile both for the upload and for the non-empty check in canSaveAnalytics.
     */
    public final void setNickname(String nicknameStr) {
        nickname = nicknameStr;
    }

    /**
     * Sent as the user id when saveProfile posts the profile.
     */
    public final void setUserId(String userIdStr) {
        userId = userIdStr;
    }
}
