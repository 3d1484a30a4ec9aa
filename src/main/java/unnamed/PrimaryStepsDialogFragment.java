/*
 * Dialog whose title, message and two button labels come from string resources, with 0 passed in
 * the third position. The arguments are set in the no-argument constructor, so every instance,
 * including one the framework recreates, carries them.
 */
package unnamed;

import com.zaltador.cokeon.R;

import jp.co.galrevik.vmapp.common.VmApp;

/**
 * ウォークトップで、この端末を歩数を数える端末（プライマリ）にするかを尋ねるダイアログ。1: この端末にする、2: あとで。
 */
public class PrimaryStepsDialogFragment extends MessageDialogFragment {

    public PrimaryStepsDialogFragment() {
        setArguments(arguments(VmApp.getAppContext().getString(R.string.strWalkPrimaryStepsTitle),
                VmApp.getAppContext().getString(R.string.strWalkPrimaryStepsMessage), 0,
                R.string.strWalkUseThisDevice, R.string.strWalkLater));
    }
}
