/*
 * Runs the profile settings screen: it inflates the view binding, hands it to a ProfilePresenter,
 * starts loading area names and the profile, and fills the fields through setupAllViews. Three
 * input fragments (birthday, gender, area) report choices back through listener callbacks, which
 * update labels, push values into the presenter and set profileModel flags. Each flag change ends
 * in updateSaveButtonState, which enables saving from profileModel.isSaveEnabled. The photo path
 * is a dialog, then a camera capture into a MediaStore entry or a gallery pick, then
 * ImageCropActivity, then setProfileBitmap. The capture URI survives activity recreation through
 * the saved instance state.
 */
package jp.co.galrevik.vmapp.ui.mypage.profile

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.provider.MediaStore
import android.provider.Settings
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat

import com.zaltador.cokeon.R

import java.io.IOException
import java.util.regex.Pattern

import jp.co.galrevik.vmapp.common.ImageCache
import jp.co.galrevik.vmapp.common.VmApp
import jp.co.galrevik.vmapp.ui.BaseActivity
import jp.co.galrevik.vmapp.ui.common.VmHeaderLayout

import unnamed.AppUtils
import unnamed.AreaSelectDialog
import unnamed.BirthdayInputFragment
import unnamed.ExecutorProvider
import unnamed.Gender
import unnamed.GenderInputFragment
import unnamed.ImageLoadTask
import unnamed.InputValidator
import unnamed.Logger2
import unnamed.PermissionDialogFactory
import unnamed.PhotoDialogFactory
import unnamed.ProfileActivityBinding
import unnamed.ProfileNavigator
import unnamed.ProfilePresenter
import unnamed.RoundedBitmapCropper
import unnamed.StringSplitter
import unnamed.suppressPrompt

class ProfileActivity : BaseActivity(),
    View.OnClickListener,
    BirthdayInputFragment.Listener,
    GenderInputFragment.Listener,
    AreaSelectDialog.Listener,
    View.OnTouchListener,
    ProfileNavigator {

    /**
     * Set first in onCreate, before the presenter is built, because the presenter takes it as a
     * constructor argument.
     */
    lateinit var activityBinding: ProfileActivityBinding
    private lateinit var pickMedia: ActivityResultLauncher<String>
    private lateinit var areaSelectDialog: AreaSelectDialog
    /**
     * Readable from outside but only assigned here; most calls go through ?. and do nothing until
     * onCreate has run, while the !! uses throw if it is null.
     */
    var presenter: ProfilePresenter? = null
        private set
    /**
     * MediaStore entry the camera writes into. launchCamera creates it, the crop step reads it
     * after a successful capture, and a cancelled capture deletes it.
     */
    private var captureUri: Uri? = null

    /**
     * Set by onClick and cleared 1000 ms later by a posted runnable, so a second tap within that
     * second is dropped.
     */
    private var clickLocked = false
    private var handler: Handler? = null

    /**
     * Left empty, so no app version check runs from this screen.
     */
    override fun callCheckAppVersion(loginCallback: BaseActivity.UpdateCallback?, callback: BaseActivity.VersionCheckCallback2?) {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restored before anything else so that a capture result arriving after recreation still
        // finds its URI.
        captureUri = savedInstanceState?.getParcelable(KEY_CAPTURE_URI)

        activityBinding = ProfileActivityBinding.inflate(layoutInflater)
        setContentView(activityBinding.root)

        presenter = ProfilePresenter(activityBinding, this)

        setupHeaderMenu(VmHeaderLayout.LeftButton.BACK, getString(R.string.strProfileSettingTitle), VmHeaderLayout.RightButton.NONE)
        setupFragments()

        // The progress indicator is shown before both loads start.
        showProgress()
        presenter?.loadAreaNames()
        presenter?.loadProfile()

        // Activity Result launchers must be registered before the activity reaches STARTED, which
        // is why this is done in onCreate. A null URI, as on a cancelled pick, starts nothing.
        pickMedia =
            registerForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? ->
                if (uri != null) {
                    ImageCropActivity.start(this, uri, REQUEST_CROP_IMAGE)
                }
            }
    }

    override fun onResume() {
        super.onResume()
        VmApp.getInstance().attachDataStore(this, "プロフィール設定")
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable(KEY_CAPTURE_URI, captureUri)
    }

    /**
     * Flow is capture or pick, then crop, then show. Any non-OK result is dropped, so a cancelled
     * capture never opens the crop screen, and its unused MediaStore entry is deleted.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != RESULT_OK) {
            if (requestCode == REQUEST_CAMERA_CAPTURE_PHOTO) {
                captureUri?.let { contentResolver.delete(it, null, null) }
                captureUri = null
            }
            // Any non-OK crop result also ends here, so the current image stays as it is.
            return
        }
        when (requestCode) {
            REQUEST_CAMERA_CAPTURE_PHOTO -> {
                captureUri?.let { uri ->
                    ImageCropActivity.start(this, uri, REQUEST_CROP_IMAGE)
                }
            }
            REQUEST_CROP_IMAGE -> {
                var bitmap: Bitmap? = null
                // If decoding throws IOException, bitmap stays null; setProfileBitmap then hands
                // null to the presenter and leaves the view unchanged.
                val uri = data?.data
                try {
                    bitmap = MediaStore.Images.Media.getBitmap(contentResolver, uri)
                } catch (e: IOException){
                    e.printStackTrace()
                }
                setProfileBitmap(bitmap, true)
            }
        }
    }

    /**
     * Opens this app's details page in system settings. If no activity handles that intent, the
     * error is logged and the general settings screen opens instead.
     */
    fun openAppSettings() {
        val intent = Intent(
            Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
            Uri.parse("package:$packageName")
        )
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Logger2.logError("アプリ設定を開けませんでした。", e)
            val fallback = Intent(Settings.ACTION_SETTINGS)
            fallback.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(fallback)
        }
    }

    /**
     * Routes the loaded bitmap into setProfileBitmap with networkImage true, so the presenter also
     * stores it.
     */
    class PhotoLoadTask(
        private val activity: ProfileActivity,
        cacheCategory: ImageCache.CacheCategory
    ) :
        ImageLoadTask(cacheCategory, null) {

        override fun onPostExecute(bitmap: Bitmap?) {
            activity.setProfileBitmap(bitmap, true)
        }
    }

    /**
     * Indicators stay hidden and saving stays disabled until the profile data fills them in. The
     * three input fragments are added in one transaction, unless the activity already restored
     * them.
     */
    private fun setupFragments() {
        activityBinding.imageArrow.visibility = View.INVISIBLE
        activityBinding.imageCheck.visibility = View.INVISIBLE
        activityBinding.imageCamera.visibility = View.INVISIBLE
        activityBinding.imageEdit.visibility = View.INVISIBLE
        activityBinding.imageClose.visibility = View.INVISIBLE
        activityBinding.imageAvatar.visibility = View.INVISIBLE
        activityBinding.textHint.visibility = View.INVISIBLE


        activityBinding.textTitle.isEnabled = false
        activityBinding.buttonSubmit.isEnabled = false
        activityBinding.buttonSubmit.setOnClickListener(this)

        activityBinding.rowAddress.setOnClickListener(this)
        activityBinding.rowAddress.setOnTouchListener(this)

        // Only the area fragment is checked. If it already exists, none of the three fragments is
        // added again, and the field points at the restored instance so setSelectedIndex reaches
        // the dialog that is on screen.
        val restored = fragmentManager.findFragmentById(R.id.areaSelectFragment)
        if (restored is AreaSelectDialog) {
            areaSelectDialog = restored
        } else {
            val transaction = fragmentManager.beginTransaction()
            transaction.add(R.id.birthdayInputFragment, BirthdayInputFragment.newInstance())
            transaction.add(R.id.genderInputFragment, GenderInputFragment.newInstance())
            areaSelectDialog = AreaSelectDialog.newInstance()
            transaction.add(R.id.areaSelectFragment, areaSelectDialog)
            transaction.commit()
        }
        // Watchers go on before setupAllViews runs, so its later setText calls fire them and
        // validate the loaded values.
        setupTextWatchers()
    }

    /**
     * Hides the picker frame that the layoutArea click showed, then shows the area name returned
     * by the presenter for this index.
     */
    override fun onAreaSelected(areaIndex: Int) {
        activityBinding.frameAvatar.visibility = View.GONE
        activityBinding.textLabelName.text = presenter?.selectArea(areaIndex)
        activityBinding.textLabelName.setTextColor(getColor(R.color.black))
    }

    override fun onGenderSelected(genderName: String?) {
        activityBinding.frameBirthday.visibility = View.GONE
        activityBinding.textValueBirthday.visibility = View.INVISIBLE
        activityBinding.textValueGender.visibility = View.VISIBLE
        activityBinding.textValueGender.text = genderName
        // Needs a non-null presenter and a non-null gender value for the name; otherwise the !!
        // throws.
        presenter?.setGender(presenter?.getGenderValue(genderName)!!)
    }

    override fun onBirthdaySelected(date: String?, birthdayFlag: Boolean) {
        activityBinding.frameSave.visibility = View.GONE
        // The date "18000101" takes the message path: birthdayFlag chooses the missing text over
        // the illegal-date text, the birthday flag is turned on and the formatted date label is
        // cleared. Any other date is shown and stored.
        if (date == "18000101") {
            run {
                if (birthdayFlag) {
                    activityBinding.textLabelPhone.text = getString(R.string.strProfileBirthDayMissing)
                } else {
                    activityBinding.textLabelPhone.text = getString(R.string.strProfileBirthDayIllegalDate)
                }
            }
            activityBinding.textLabelPhone.visibility = View.VISIBLE
            presenter?.profileModel?.setBirthdayFlag(ProfileModel.Flag.flagOn);
            activityBinding.textLabelBirthday.visibility = View.VISIBLE
            activityBinding.textLabelGender.visibility = View.INVISIBLE
            activityBinding.textLabelGender.text = ""
        } else {
            activityBinding.textLabelBirthday.visibility = View.INVISIBLE
            activityBinding.textLabelGender.visibility = View.VISIBLE
            val str = AppUtils.reformatDate(date, "yyyyMMdd", getString(R.string.strBirthdayFormat))
            activityBinding.textLabelGender.text = str
            activityBinding.textLabelPhone.visibility = View.INVISIBLE
            presenter?.profileModel?.setBirthdayFlag(ProfileModel.Flag.flagOff)
            // The presenter keeps the slash form. For example, "19900215" becomes "1990/02/15",
            // and the split below gives "1990" as the birth year.
            presenter?.setBirthday(AppUtils.reformatDate(date, "yyyyMMdd", "yyyy/MM/dd"))
            var strB: String = presenter?.birthday.toString()
            val array: Array<String> = StringSplitter("/").split(strB, 0).toTypedArray()
            VmApp.getInstance().setBirthYear(array[0]) 
        }
        // Runs on both paths, because each one changes the birthday flag.
        updateSaveButtonState()
    }

    /**
     * frameSave is the frame that the layoutBirthDay click shows.
     */
    override fun hideBirthdayProgress() {
        activityBinding.frameSave.visibility = View.GONE
    }

    /**
     * frameBirthday is the frame that the layoutGender click shows.
     */
    override fun hideGenderProgress() {
        activityBinding.frameBirthday.visibility = View.GONE
    }

    override fun navigateToMyPage(){
        showMyPage()
    }

    /**
     * frameAvatar is the frame that the layoutArea click shows.
     */
    override fun hideAreaLoading() {
        activityBinding.frameAvatar.visibility = View.GONE
    }

    /**
     * The one-second lock applies to every tap, including ids that match no branch below.
     */
    override fun onClick(imageView: View?) {
        if (clickLocked) {
            return
        }
        clickLocked = true
        handler = Handler()
        handler?.postDelayed(Runnable {
            clickLocked = false
        }, 1000)
        when (imageView?.id) {
            R.id.pressSaveButton -> {
                // The fields are disabled while their text is copied, then re-enabled. inputEmail
                // supplies the nickname and inputName the user id, and both are set before
                // saveProfile.
                activityBinding.inputEmail.isEnabled = false
                activityBinding.inputName.isEnabled = false
                presenter?.setNickname(activityBinding.inputEmail.text.toString())
                presenter?.setUserId(activityBinding.inputName.text.toString())
                activityBinding.inputEmail.isEnabled = true
                activityBinding.inputName.isEnabled = true
                presenter?.saveProfile()
            }

            R.id.layoutPhoto -> {
                val dialog = PhotoDialogFactory.create()
                // Button 1 goes to the camera-permission check and button 2 to the gallery picker;
                // any other value does nothing.
                dialog.setResultListener { _, button ->
                    when (button) {
                        1 -> checkCameraPermission(REQUEST_PERMISSION_CAMERA)
                        2 -> launchImagePicker()
                    }
                }
                dialog.show(fragmentManager, dialog.javaClass.simpleName)
            }

            R.id.layoutBirthDay -> {
                activityBinding.frameSave.visibility = View.VISIBLE
            }

            R.id.layoutGender -> {
                activityBinding.frameBirthday.visibility = View.VISIBLE
            }

            R.id.layoutArea -> {
                // A selectedAreaIndex of -1 opens the dialog at index 0; any other index is passed
                // through unchanged.
                if (presenter!!.selectedAreaIndex == -1) {
                    areaSelectDialog.setSelectedIndex(0)
                } else {
                    areaSelectDialog.setSelectedIndex(presenter!!.selectedAreaIndex)
                }
                activityBinding.frameAvatar.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Only REQUEST_PERMISSION_CAMERA is handled. When permission is granted the camera opens;
     * otherwise the permission dialog is shown instead of a system request.
     */
    fun checkCameraPermission(requestCode: Int) {
        val permission = Manifest.permission.CAMERA
        val permissionState = ContextCompat.checkSelfPermission(applicationContext, permission)
        when (requestCode) {
            REQUEST_PERMISSION_CAMERA -> {
                if (permissionState == PackageManager.PERMISSION_GRANTED) {
                    launchCamera()
                } else {
                    showPermissionDialog(REQUEST_PERMISSION_CAMERA)
                }
            }
        }
    }

    fun updateSaveButtonState() {
        // The title and the submit button are always enabled together. A null presenter or model
        // makes the !! throw.
        if (presenter?.profileModel?.isSaveEnabled!!) {
            activityBinding.textTitle.isEnabled = true
            activityBinding.buttonSubmit.isEnabled = true
        } else {
            activityBinding.textTitle.isEnabled = false
            activityBinding.buttonSubmit.isEnabled = false
        }
    }

    /**
     * The image work is posted until after layout; the other steps run now. The save button is
     * evaluated last, after setupBirthday may have turned on the birthday flag.
     */
    fun setupAllViews() {
        postLoadProfileImage()
        setupNickname()
        setupPostalCode()
        setupBirthday()
        setupGender()
        setupNameKanaField()
        updateSaveButtonState()
    }

    /**
     * Makes rowName focusable and tappable, and shows the area label only when the form has an
     * area code.
     */
    fun setupNameKanaField() {
        activityBinding.imageAvatar.visibility = View.VISIBLE
        activityBinding.rowName.setOnClickListener(this)
        activityBinding.rowName.setOnTouchListener(this)
        activityBinding.rowName.isFocusable = true
        activityBinding.rowName.isFocusableInTouchMode = true

        if (!TextUtils.isEmpty(presenter?.profileForm?.areaCode())) {
            activityBinding.textLabelName.text = presenter?.let { presenter?.selectArea(it.selectedAreaIndex) }
            activityBinding.textLabelName.setTextColor(getColor(R.color.black))
        }
    }

    fun setupBirthday() {
        // A non-empty birthday other than "1800/01/01" is shown and passed to the presenter, then
        // the method returns. An empty value or that date falls through to the unset state below.
        // For example, "1985/07/03" is reformatted from yyyy/MM/dd into the display format.
        if (!TextUtils.isEmpty(presenter?.profileForm?.birthday())) {
            if (presenter?.profileForm?.birthday() != "1800/01/01") {
                val birthday = AppUtils.reformatDate(
                    presenter?.profileForm?.birthday(),
                    "yyyy/MM/dd",
                    getString(R.string.strBirthdayFormat)
                )
                activityBinding.textLabelGender.text = birthday
                activityBinding.textLabelGender.visibility = View.VISIBLE
                presenter?.setBirthday(presenter?.profileForm?.birthday())
                return
            }
        }
        // Unset state: hint and edit icon shown, birthday flag on, and rowEmail made tappable.
        // hideUnsetFields later undoes this.
        activityBinding.textHint.visibility = View.VISIBLE
        activityBinding.textLabelBirthday.visibility = View.VISIBLE
        activityBinding.textLabelPhone.visibility = View.INVISIBLE
        activityBinding.imageEdit.visibility = View.VISIBLE
        presenter?.profileModel?.setBirthdayFlag(ProfileModel.Flag.flagOn)
        activityBinding.rowEmail.setOnClickListener(this)
        activityBinding.rowEmail.setOnTouchListener(this)
        activityBinding.rowEmail.isFocusable = true
        activityBinding.rowEmail.isFocusableInTouchMode = true
    }

    fun setupPostalCode() {
        // This setText fires the inputName watcher, which validates the loaded value right away
        // unless it is empty.
        activityBinding.inputName.setText(presenter?.profileForm?.vmConnectionId())
        activityBinding.imageCamera.visibility = View.VISIBLE
    }

    fun setupGender() {
        val genderValue = presenter?.profileForm?.gender()
        // An unselected gender shows the prompt and makes rowBirthday tappable. Any other value
        // shows its label and is copied into the presenter, with a null gender read as 0.
        if (Gender.GENDER_VALUE_UN_SELECTED.value == genderValue) {
            activityBinding.textValueBirthday.visibility = View.VISIBLE
            activityBinding.imageClose.visibility = View.VISIBLE
            activityBinding.rowBirthday.setOnClickListener(this)
            activityBinding.rowBirthday.setOnTouchListener(this)
            activityBinding.rowBirthday.isFocusable = true
            activityBinding.rowBirthday.isFocusableInTouchMode = true
        } else {
            activityBinding.textValueGender.visibility = View.VISIBLE
            activityBinding.textValueGender.text = presenter?.getGenderLabel(presenter?.profileForm?.gender() ?: 0)
            presenter?.setGender(presenter?.profileForm?.gender() ?: 0)
        }
    }

    fun setupNickname() {
        // Either branch fires the nickname watcher. For an empty nickname, that only hides the
        // error text and clears the flag.
        val nickName = presenter?.profileForm?.cokeOnNickname()
        if (TextUtils.isEmpty(nickName)) {
            activityBinding.inputEmail.setText("")
            activityBinding.inputEmail.hint = getString(R.string.strProfileNickNameTitleAlert)
        } else {
            activityBinding.inputEmail.setText(nickName)
        }
        activityBinding.imageCheck.visibility = View.VISIBLE
    }

    fun postLoadProfileImage() {
        // Posted so that imageGender has been measured; Bitmap.createBitmap throws on a zero width
        // or height.
        activityBinding.imageGender.post {
            var bitmap: Bitmap? = null
            var networkImage = false
            // With no URL, the bundled silhouette is shown and networkImage stays false, so the
            // presenter is not updated.
            if (presenter?.profileForm?.profileImageUrl() == null || presenter?.profileForm?.profileImageUrl() == "") {
                bitmap = BitmapFactory.decodeResource(
                    resources,
                    R.mipmap.coke_on_silhouette
                )
            } else {
                // A white placeholder the size of the view is shown while the real image is looked
                // up, and is not stored in the presenter.
                val bitmapCanvas = Bitmap.createBitmap(
                    activityBinding.imageGender.width,
                    activityBinding.imageGender.height,
                    Bitmap.Config.ARGB_8888
                )
                val color = Color.WHITE
                bitmapCanvas.eraseColor(color)
                setProfileBitmap(bitmapCanvas, false)
                val imageCache = VmApp.getInstance()
                    .getImageCache(ImageCache.CacheCategory.PROFILE_PHOTO, presenter?.profileForm?.profileImageUrl())
                // On a cache miss, bitmap stays null, so the call at the end changes nothing and
                // the task delivers the image later. On a hit, the cached bitmap is shown and
                // stored in the presenter.
                if (imageCache == null) {
                    val task = PhotoLoadTask(
                        this@ProfileActivity,
                        ImageCache.CacheCategory.PROFILE_PHOTO
                    )
                    task.executeOnExecutor(ExecutorProvider.getExecutor(), presenter?.profileForm?.profileImageUrl())
                } else {
                    bitmap = imageCache
                    networkImage = true
                }
            }
            setProfileBitmap(bitmap, networkImage)
            activityBinding.imageArrow.visibility = View.VISIBLE
        }
    }

    fun setupTextWatchers() {
        activityBinding.inputEmail.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                //Do Nothing
            }

            // The flag is cleared first. Empty text then hides the error text. Otherwise the flag
            // is set again if the text fails InputValidator or equals an ngWords entry.
            override fun afterTextChanged(s: Editable) {
                // Each edit starts from a cleared nickname flag, so only the checks below can turn
                // it back on.
                presenter?.profileModel?.setNicknameFlag(ProfileModel.Flag.flagOff)
                val text = s.toString()
                if (text.isEmpty()) {
                    activityBinding.textError.visibility = View.INVISIBLE
                    updateSaveButtonState()
                } else {
                    if (!InputValidator.isValid(text)) {
                        activityBinding.textError.visibility = View.VISIBLE
                        presenter?.profileModel?.setNicknameFlag(ProfileModel.Flag.flagOn)
                        updateSaveButtonState()

                    } else {
                        // Compares the whole text to each entry with exact equality. A mismatch
                        // hides the error text; a match sets the flag, shows the error and stops
                        // the loop. A null ngWords makes the !! throw.
                        val iterator = presenter?.ngWords?.let { it.iterator() }
                        while (iterator!!.hasNext()) {
                            if (text == iterator.next()) {
                                presenter?.profileModel?.setNicknameFlag(ProfileModel.Flag.flagOn)
                                activityBinding.textError.visibility = View.VISIBLE
                                break
                            } else {
                                activityBinding.textError.visibility = View.INVISIBLE
                            }
                        }
                        updateSaveButtonState()

                    }
                }
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                //Do Nothing
            }
        })

        // Losing focus hides the soft keyboard for this field.
        activityBinding.inputEmail.setOnFocusChangeListener { view, isChecked ->
            if (!isChecked) {
                val inputMethodManager =
                    this.getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                inputMethodManager.hideSoftInputFromWindow(view.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
            }
        }

        activityBinding.inputName.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                //Do Nothing
            }

            // Empty text returns at once, leaving the flag and the error view as they were. Text
            // whose length is not 5 is flagged. Text of length 5 must be all digits: "12345"
            // passes, while "12a45" fails the pattern and is flagged.
            override fun afterTextChanged(s: Editable) {
                if (TextUtils.isEmpty(s)) {
                    return
                } else {
                    presenter?.profileModel?.setPostalCodeFlag(ProfileModel.Flag.flagOff)
                    val text = s.toString()
                    if (text.length != 5) {
                        presenter?.profileModel?.setPostalCodeFlag(ProfileModel.Flag.flagOn)
                        activityBinding.textValueName.visibility = View.VISIBLE
                        updateSaveButtonState()
                    } else {
                        val pattern = Pattern.compile("^[0-9]*$")
                        val matcher = pattern.matcher(text)
                        when {
                            matcher.find() -> {
                                activityBinding.textValueName.visibility = View.INVISIBLE
                            }
                            else -> {
                                activityBinding.textValueName.visibility = View.VISIBLE
                                presenter?.profileModel?.setPostalCodeFlag(ProfileModel.Flag.flagOn)
                            }
                        }
                        updateSaveButtonState()
                    }
                }
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                //Do Nothing
            }
        })

        activityBinding.inputName.setOnFocusChangeListener { view, isChecked ->
            if (!isChecked) {
                val imm =
                    this.getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(view.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
            }
        }
    }

    /**
     * With networkImage true, the presenter receives the bitmap even when it is null. A non-null
     * bitmap is cropped after layout to the view's current bounds by RoundedBitmapCropper, and
     * that result is displayed.
     */
    fun setProfileBitmap(bitmap: Bitmap?, networkImage: Boolean) {
        if (networkImage) {
            presenter?.setProfileBitmap(bitmap)
        }
        bitmap?.let { bmp ->
            activityBinding.imageGender.post {
                val width = activityBinding.imageGender.width
                val bound = Rect(0, 0, width, activityBinding.imageGender.height)
                val algorithm = RoundedBitmapCropper(bmp, bound)
                algorithm.process()
                val roundedBitmap = algorithm.result
                activityBinding.imageGender.setImageBitmap(roundedBitmap)
            }
        }
    }

    /**
     * Locks fields that were shown as unset. The birthday row is locked only while its edit icon
     * is visible. The gender row is locked once the presenter's gender is above the unselected
     * value; a null gender makes the !! throw.
     */
    fun hideUnsetFields() {
        if (activityBinding.imageEdit.visibility == View.VISIBLE) {
            activityBinding.imageEdit.visibility = View.INVISIBLE
            activityBinding.rowEmail.setOnClickListener(null)
            activityBinding.rowEmail.setOnTouchListener(null)
            activityBinding.rowEmail.isFocusable = false
            activityBinding.rowEmail.isFocusableInTouchMode = false
            activityBinding.textHint.visibility = View.INVISIBLE
        }
        if (Gender.GENDER_VALUE_UN_SELECTED.value < presenter?.gender!! && activityBinding.imageClose.visibility == View.VISIBLE) {
            activityBinding.imageClose.visibility = View.INVISIBLE
            activityBinding.rowBirthday.setOnClickListener(null)
            activityBinding.rowBirthday.setOnTouchListener(null)
            activityBinding.rowBirthday.isFocusable = false
            activityBinding.rowBirthday.isFocusableInTouchMode = false
        }
    }


    /**
     * Gives focus to the touched row. The return value comes from the activity's onTouchEvent, and
     * while that is false the view goes on handling the touch, so the row's click listener can
     * still fire.
     */
    override fun onTouch(v: View?, motionEvent: MotionEvent?): Boolean {
        v?.requestFocus()
        return super.onTouchEvent(motionEvent)
    }

    // 権限ダイアログ
    private fun showPermissionDialog(requestCode: Int) {
        // Every button dismisses the dialog; only button 2 goes on to open app settings.
        when (requestCode) {
            REQUEST_PERMISSION_CAMERA -> {
                val dialog = PermissionDialogFactory.create()

                dialog.setResultListener { d, button ->
                    d.dismiss()
                    if (button == 2) {
                        openAppSettings()
                    }
                }
                dialog.show(fragmentManager, dialog.javaClass.simpleName)
            }
        }
    }

    fun launchCamera() {
        // The current time in milliseconds becomes the image title, so each capture gets its own
        // entry.
        val fileName = (System.currentTimeMillis().toString() + ".jpg")
        val values = ContentValues()
        values.put(MediaStore.Images.Media.TITLE, fileName)
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
        captureUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)

        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri)
        // The result comes back to onActivityResult under REQUEST_CAMERA_CAPTURE_PHOTO, which
        // sends the written URI on to cropping.
        startActivityForResult(intent, REQUEST_CAMERA_CAPTURE_PHOTO)
        suppressPrompt()
    }

    fun launchImagePicker() {
        pickMedia.launch("image/*")
        suppressPrompt()
    }

    companion object {
        /**
         * These two codes must stay distinct, because onActivityResult tells the capture and crop
         * results apart by them. Cropping is started from both the camera path and the gallery
         * path.
         */
        private const val REQUEST_CAMERA_CAPTURE_PHOTO = 110
        private const val REQUEST_CROP_IMAGE = 300

        /**
         * Used only to choose a branch in checkCameraPermission and showPermissionDialog.
         */
        private const val REQUEST_PERMISSION_CAMERA = 0

        /**
         * Bundle key under which captureUri is saved and restored.
         */
        private const val KEY_CAPTURE_URI = "captureUri"
    }
}
