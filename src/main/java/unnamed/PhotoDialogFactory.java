package unnamed;

import jp.co.galrevik.vmapp.common.VmApp;

import com.zaltador.cokeon.R;

/**
 * プロフィール画像の取得方法を選ぶダイアログ。1: カメラで撮影、2: 写真を選択。
 */
public class PhotoDialogFactory extends MessageDialogFragment {

    public static PhotoDialogFactory create() {
        PhotoDialogFactory dialog = new PhotoDialogFactory();
        dialog.setArguments(arguments(VmApp.getInstance().getString(R.string.miscProfilePhotoTitle), null, 0,
                R.string.miscTakePhoto, R.string.miscChoosePhoto));
        return dialog;
    }
}
