/*
 * Shows a dialog with a team name, a QR code built from the content string, an invite button and a
 * close button. Callers set the content and team name through the setters before the view is
 * built. onCreateView reads both fields, first reloading them from the saved bundle when the
 * dialog is re-created, and onSaveInstanceState writes them back under the same keys. Each button
 * dismisses the dialog first and then reports a result code to resultListener: 1 for invite and 2
 * for close. The invite path also records an analytics event and writes a secure data entry.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.zaltador.cokeon.R;

import java.util.HashMap;
import java.util.Map;

import jp.co.galrevik.vmapp.common.AnalyticsTracker;
import jp.co.galrevik.vmapp.common.VmApp;

/**
 * チームチャレンジのメンバー招待時にQRコードとLINE招待ボタンを表示する
 */
public class ChallengeQrDialog extends BaseDialogFragment3 {

    /**
     * Encodes the content as a QR code with ZXing and returns it as a black-on-white ARGB_8888
     * bitmap, or null when encoding throws WriterException.
     */
    public static Bitmap generateQrCode(String content) {
        //--- QRコード生成 -------------------------------------------------------------------
        Map<EncodeHintType, Object> hintMap = new HashMap<>();
        hintMap.put(EncodeHintType.CHARACTER_SET, "UTF-8");    //文字コード
        // Level H lets a reader recover the code with roughly 30 percent of it damaged, at the
        // cost of a denser pattern.
        hintMap.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);//QRコードの内容復元レベル

        // Stays null if encoding fails, so callers get null instead of an exception.
        Bitmap bitmap = null;

        try {

            QRCodeWriter qrCodeWriter = new QRCodeWriter();

            //QRコード生成
            BitMatrix bitMatrix = qrCodeWriter.encode(
                    content,                //生成する内容
                    BarcodeFormat.QR_CODE,    //QRコード向けのエンコード
                    1000, 1000,                //生成サイズ（pixel）
                    hintMap);                //エンコード設定値

            // The matrix's own size is used rather than the requested 1000, so the pixel array
            // matches what the writer actually produced.
            int width = bitMatrix.getWidth();
            int height = bitMatrix.getHeight();
            int[] pixels = new int[width * height];

            for (int y = 0; y < height; y++) {
                int offset = y * width;
                for (int x = 0; x < width; x++) {
                    // Pixels are stored row by row, so (x, y) sits at y * width + x; for example,
                    // x=3 on row 2 of a 1000-wide matrix is index 2003. Set modules become black
                    // and all others white.
                    pixels[offset + x] = bitMatrix.get(x, y) ?
                            Color.BLACK : Color.WHITE;
                }
            }

            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // The stride equals width because the array has no padding between rows.
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);

        } catch (WriterException ex) {
            ex.printStackTrace();
        }

        return bitmap;
    }

    //--------------------------------------------------------------------------------
    //  UI
    //--------------------------------------------------------------------------------
    private void onInviteClick(View v) {
        //---　すぐ閉じる
        this.dismiss();

        //--- 結果を通知
        if (this.resultListener != null) {
            // Result code 1 tells the listener that the invite button was chosen, and the dialog
            // has already been dismissed by this point.
            this.resultListener.onResult(this, 1);
        }
        AnalyticsTracker.track(getActivity(), AnalyticsScreen2.CHALLENGE_INVITE);
        VmApp.getInstance().updateSecureData("team-challenge-line-invite", "", null);

    }

    /**
     * Dismisses the dialog and reports code 2, so the listener can tell a close apart from an
     * invite (1).
     */
    private void onCloseClick(View v) {
        this.dismiss();
        if (this.resultListener != null) {
            this.resultListener.onResult(this, 2);
        }
    }

    //--------------------------------------------------------------------------------
    //  NewInstance
    //--------------------------------------------------------------------------------
    public static ChallengeQrDialog newInstance() {
        // No arguments are bundled here, so the content and team name must be set afterwards
        // through the setters.
        ChallengeQrDialog dialog = new ChallengeQrDialog();
        return dialog;
    }

    @Override
    public void onCreateContent() {
        // Passes the hosting activity and this screen's title to VmApp.attachDataStore.
        VmApp.getInstance().attachDataStore(getActivity(), "チームチャレンジ - メンバー招待");
    }

    //--------------------------------------------------------------------------------
    //  Content
    //--------------------------------------------------------------------------------
    /** QR用コンテンツ */
    public String content;
    public String getContent() {
        return content;
    }
    public void setContent(String content) {
        this.content = content;
    }
    /* チームネーム*/
    public String teamName;
    public void setTeamName(String teamName) {
        this.teamName = teamName;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //--- 再生成時は保存した内容を戻す
        if (savedInstanceState != null) {
            // These keys must match the ones written in onSaveInstanceState; a missing key gives
            // null.
            content = savedInstanceState.getString("content");
            teamName = savedInstanceState.getString("teamName");
        }
        //--- View構築
        View view = inflater.inflate(R.layout.dialog_vm_challenge_qr_code, container);

        //--- TeamNameを表示する
        TextView teamNameText = view.findViewById(R.id.challengeTeamNameId);
        // A null or empty team name leaves whatever text the layout defines.
        if (!TextUtils.isEmpty(teamName)) {
            teamNameText.setText(teamName);
        }
        //--- QRコード生成
        ImageView imageView = view.findViewById(R.id.challengeQRCodeId);
        // If encoding failed, the bitmap is null and the image view shows no image.
        Bitmap qrCode = generateQrCode(content);
        imageView.setImageBitmap(qrCode);


        //--- 招待ボタン
        View button = view.findViewById(R.id.challengeInviteQRButtonId);
        button.setOnClickListener((v) -> onInviteClick(v));

        //--- クローズボタン
        button = view.findViewById(R.id.closeButtonId);
        button.setOnClickListener((v) -> onCloseClick(v));

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys are read back in onCreateView when the dialog is re-created.
        outState.putString("content", content);
        outState.putString("teamName", teamName);
    }
}
