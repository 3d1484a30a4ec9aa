/*
 * Data binding for the profile edit screen. A static table maps 42 view IDs to slots 1 to 42, and
 * the constructor maps the inflated tree into a 43-slot array, hands each view to the superclass
 * and makes slot 0 the root ScrollView. The layout has no variables and no observed fields, so
 * executeBindings only clears dirtyFlags, which invalidateAll sets and hasPendingBindings reads.
 */
package unnamed;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.zaltador.cokeon.R;

import jp.co.galrevik.vmapp.ui.common.TouchScaleLayout;
import jp.co.galrevik.vmapp.ui.common.VmHeaderLayout;

public class ProfileEditBinding extends ProfileActivityBinding {

	@Nullable
	public static final ViewDataBinding.IncludedLayouts includedLayouts;
	@Nullable
	public static final SparseIntArray viewsWithIds;
	// views
	@NonNull
	public final ScrollView scrollRoot;
	// variables
	public long dirtyFlags;

	static {
		// Null, so no included layouts are mapped.
		includedLayouts = null;
		// Each entry gives the bindings-array slot for a view ID; slot 0 has no entry and is used
		// for the root.
		viewsWithIds = new SparseIntArray();
		viewsWithIds.put(R.id.lyaoutProfileFrame, 1);
		viewsWithIds.put(R.id.vmHeader, 2);
		viewsWithIds.put(R.id.layoutPhoto, 3);
		viewsWithIds.put(R.id.textPhotoItem, 4);
		viewsWithIds.put(R.id.imagePhoto, 5);
		viewsWithIds.put(R.id.editableArrowPhoto, 6);
		viewsWithIds.put(R.id.layoutNickName, 7);
		viewsWithIds.put(R.id.textNickNameItem, 8);
		viewsWithIds.put(R.id.editNickName, 9);
		viewsWithIds.put(R.id.textNickNameErr, 10);
		viewsWithIds.put(R.id.editableArrowNickName, 11);
		viewsWithIds.put(R.id.layoutConnectNumber, 12);
		viewsWithIds.put(R.id.textConnectNumberItem, 13);
		viewsWithIds.put(R.id.editConnectNumber, 14);
		viewsWithIds.put(R.id.textConnectNumberErr, 15);
		viewsWithIds.put(R.id.editableArrowConnectNumber, 16);
		viewsWithIds.put(R.id.layoutBirthDay, 17);
		viewsWithIds.put(R.id.textBirthDayItem, 18);
		viewsWithIds.put(R.id.textMandatory, 19);
		viewsWithIds.put(R.id.frameBirthDayInput, 20);
		viewsWithIds.put(R.id.textBirthDayInputAssistance, 21);
		viewsWithIds.put(R.id.textBirthDayInputValue, 22);
		viewsWithIds.put(R.id.textBirthDayErr, 23);
		viewsWithIds.put(R.id.textBirthDayComments, 24);
		viewsWithIds.put(R.id.editableArrowBirthDay, 25);
		viewsWithIds.put(R.id.layoutGender, 26);
		viewsWithIds.put(R.id.textGenderItem, 27);
		viewsWithIds.put(R.id.LayoutTextGender, 28);
		viewsWithIds.put(R.id.textGenderInputAssistance, 29);
		viewsWithIds.put(R.id.textGenderInputValue, 30);
		viewsWithIds.put(R.id.textSpace, 31);
		viewsWithIds.put(R.id.textGenderComments, 32);
		viewsWithIds.put(R.id.editableArrowGender, 33);
		viewsWithIds.put(R.id.layoutArea, 34);
		viewsWithIds.put(R.id.textAreaContent, 35);
		viewsWithIds.put(R.id.editableArrowArea, 36);
		viewsWithIds.put(R.id.textSaveSuccess, 37);
		viewsWithIds.put(R.id.pressSaveButton, 38);
		viewsWithIds.put(R.id.buttonSave, 39);
		viewsWithIds.put(R.id.birthdayInputFragment, 40);
		viewsWithIds.put(R.id.genderInputFragment, 41);
		viewsWithIds.put(R.id.areaSelectFragment, 42);
	}
	public ProfileEditBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
		// 43 is the array size, the root plus 42 mapped views, so adding a view ID to the table
		// needs this count raised too.
		this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 43, includedLayouts, viewsWithIds));
	}
	public ProfileEditBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
		// Each index must match the slot given in viewsWithIds, and each cast must match the view
		// in the layout. For example, bindings[28] is LayoutTextGender read as a FrameLayout; a
		// mismatch throws ClassCastException at construction.
		super(bindingComponent, root, 0, (FrameLayout) bindings[28], (FrameLayout) bindings[42], (FrameLayout) bindings[40], (TextView) bindings[39], (EditText) bindings[14], (EditText) bindings[9], (ImageView) bindings[36], (ImageView) bindings[25], (ImageView) bindings[16], (ImageView) bindings[33], (ImageView) bindings[11], (ImageView) bindings[6], (FrameLayout) bindings[20], (FrameLayout) bindings[41], (ImageView) bindings[5], (RelativeLayout) bindings[34], (RelativeLayout) bindings[17], (RelativeLayout) bindings[12], (RelativeLayout) bindings[26], (RelativeLayout) bindings[7], (RelativeLayout) bindings[3], (FrameLayout) bindings[1], (TouchScaleLayout) bindings[38], (TextView) bindings[35], (TextView) bindings[24], (TextView) bindings[23], (TextView) bindings[21], (TextView) bindings[22], (TextView) bindings[18], (TextView) bindings[15], (TextView) bindings[13], (TextView) bindings[32], (TextView) bindings[29], (TextView) bindings[30], (TextView) bindings[27], (TextView) bindings[19], (TextView) bindings[10], (TextView) bindings[8], (TextView) bindings[4], (TextView) bindings[37], (TextView) bindings[31], (VmHeaderLayout) bindings[2]);
		// -1 sets every dirty bit until invalidateAll below narrows it to 1.
		this.dirtyFlags = -1L;
		this.scrollRoot = (ScrollView) bindings[0];
		this.scrollRoot.setTag(null);
		// Stores this binding on the root view so that the binding can be found from that view.
		setRootTag(root);

		// Marks the binding dirty and requests a rebind, so executeBindings runs once after
		// construction.
		invalidateAll();
	}
	@Override
	public void executeBindings() {
		// Locks on this so the flag is not cleared while invalidateAll on another thread is
		// setting it; no views are updated because nothing is bound.
		synchronized (this) {
			this.dirtyFlags = 0L;
		}
	}
	@Override
	public boolean hasPendingBindings() {
		synchronized (this) {
			// True from invalidateAll until the next executeBindings clears the flag.
			return this.dirtyFlags != 0L;
		}
	}
	@Override
	public void invalidateAll() {
		synchronized (this) {
			this.dirtyFlags = 1L;
		}
		requestRebind();
	}
	@Override
	public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
		// No observed fields exist, so a field change never triggers a rebind.
		return false;
	}
	@Override
	public boolean setVariable(int variableId, @Nullable Object value) {
		// Accepts every variable ID and ignores the value, as no variables are declared here.
		return true;
	}
}
