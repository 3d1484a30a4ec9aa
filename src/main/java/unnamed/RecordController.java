package unnamed;

import android.content.Intent;
import android.view.View;

import androidx.annotation.Nullable;

/**
 * 画面キャプチャの要求結果を受け取り、ビューの録画を扱う側。RecordScreenService がフォアグラウンドになってから、
 * VmApp に設定されたものへ結果を渡します。
 */
public interface RecordController {

    /**
     * @param requestCode キャプチャ要求のリクエストコード
     * @param resultCode  キャプチャ要求の結果コード（Activity.RESULT_OK で許可）
     * @param data        キャプチャ要求の結果。MediaProjectionManager.getMediaProjection に渡すもの
     * @param view        録画するビュー
     */
    void onActivityResult(int requestCode, int resultCode, @Nullable Intent data, View view);
}
