/*
 * Hand-written data binding for the olympic scan layout. It maps four view ids to binding slots,
 * keeps the handler, the survey listener and the scan-completed flag, and applies them in
 * executeBindings. Every setter calls invalidateAll, which marks the binding dirty and requests a
 * rebind. The next pass then shows or hides the completed message and reattaches the click
 * listeners. setHandler also sets surveyListener, so a later setSurveyListener overrides the
 * survey buttons while the campaign button stays with the handler.
 */
package unnamed;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.zaltador.cokeon.R;

import jp.co.galrevik.vmapp.ui.ar.OlympicScanFragment;

/**
 * Binding for the olympic_scan_fragment layout. scanCompleted shows the already-acquired message;
 * the survey buttons answer to surveyListener (the handler fragment), and a null listener
 * disables them.
 */
public class OlympicScanFragmentBinding extends ViewDataBinding {

    @Nullable
    public static final SparseIntArray viewIdMap;

    static {
        // Slots 1–4 must match the bindings[] indexes read in the constructor; mapBindings is
        // given 5 slots so that indexes 1–4 fit.
        viewIdMap = new SparseIntArray();
        viewIdMap.put(R.id.completedMessage, 1);
        viewIdMap.put(R.id.surveyYesButton, 2);
        viewIdMap.put(R.id.surveyNoButton, 3);
        viewIdMap.put(R.id.campaignButton, 4);
    }

    @NonNull
    public final View completedMessage;
    @NonNull
    public final View surveyYesButton;
    @NonNull
    public final View surveyNoButton;
    @NonNull
    public final View campaignButton;

    private OlympicScanFragment handler;
    private OlympicScanFragment surveyListener;
    private boolean scanCompleted;
    /**
     * Starts at -1 so the binding counts as pending before the first pass. Only zero versus
     * nonzero matters: invalidateAll sets 1 and executeBindings sets 0.
     */
    private long dirtyFlags = -1L;

    public OlympicScanFragmentBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, null, viewIdMap));
    }

    private OlympicScanFragmentBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        completedMessage = (View) bindings[1];
        surveyYesButton = (View) bindings[2];
        surveyNoButton = (View) bindings[3];
        campaignButton = (View) bindings[4];
        // The root's tag is cleared before setRootTag stores this binding on it.
        root.setTag(null);
        setRootTag(root);
        // Schedules the first pass, which applies the initial state: the message is hidden and all
        // three buttons have no click listener.
        invalidateAll();
    }

    public OlympicScanFragment getHandler() {
        return handler;
    }

    public void setHandler(OlympicScanFragment handler) {
        this.handler = handler;
        // Setting the handler also replaces the survey listener, so call setSurveyListener after
        // setHandler to use a different one.
        this.surveyListener = handler;
        invalidateAll();
    }

    public void setSurveyListener(OlympicScanFragment surveyListener) {
        this.surveyListener = surveyListener;
        invalidateAll();
    }

    public void setScanCompleted(boolean scanCompleted) {
        this.scanCompleted = scanCompleted;
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // The flag is cleared before the fields are read, so a setter that runs meanwhile
            // marks the binding dirty again and causes another pass.
            dirtyFlags = 0L;
        }
        completedMessage.setVisibility(scanCompleted ? View.VISIBLE : View.GONE);
        // Fields are copied to locals so each lambda keeps the object current at bind time, even
        // if a setter changes the field afterwards.
        OlympicScanFragment listener = surveyListener;
        // Yes sends 1 and no sends 2. A null listener removes the buttons' click listeners.
        surveyYesButton.setOnClickListener(listener == null ? null : v -> listener.surveyButtonEvent(1));
        surveyNoButton.setOnClickListener(listener == null ? null : v -> listener.surveyButtonEvent(2));
        OlympicScanFragment campaignHandler = handler;
        campaignButton.setOnClickListener(campaignHandler == null ? null : v -> campaignHandler.checkCampaign());
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirtyFlags != 0L;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object value) {
        // No variables can be set by id; callers must use the typed setters.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are tracked, so a field change never triggers a rebind.
        return false;
    }
}
