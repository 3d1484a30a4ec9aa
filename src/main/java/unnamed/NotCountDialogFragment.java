/*
 * A message dialog for a secondary device that isn't counting steps. Its arguments are set in the
 * constructor, with no icon (0).
 */
package unnamed;

import com.zaltador.cokeon.R;

import jp.co.galrevik.vmapp.common.VmApp;

/**
 * ウォークトップで、歩数を数えていないセカンダリ端末に知らせるダイアログ。1: 閉じる、2: この端末で数える。
 */
public class NotCountDialogFragment extends MessageDialogFragment {

    public NotCountDialogFragment() {
        setArguments(arguments(VmApp.getAppContext().getString(R.string.strWalkNotCountTitle),
                VmApp.getAppContext().getString(R.string.strWalkNotCountMessage), 0,
                R.string.infraClose, R.string.strWalkUseThisDevice));
    }
}
