/*
 * Lets the user pick a present message: newInstance stores the message list and current selection
 * in the arguments, and onCreateView reads them back, marks the selected button with the on
 * background and shows up to three message buttons whose images are already cached. Choosing the
 * default button or a message sets selectedMessage, logs its ID, dismisses the dialog and passes
 * the choice to the registered OnMessageSelectedListener. The close button instead reports result
 * 0 to the base class's resultListener.
 */
package unnamed;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zaltador.cokeon.R;

import java.util.Arrays;
import java.util.List;

import jp.co.galrevik.vmapp.common.ImageCache;
import jp.co.galrevik.vmapp.common.VmApp;

/**
 * メッセージ種類選択ダイアログフラグメント
 */
public class PresentMessageDialogFragment extends BaseDialogFragment3 {

    public interface OnMessageSelectedListener {
        void onMessageSelected(BaseDialogFragment3 dialog, PresentMessage selectedMessage);
    }

    // 選択されようとしているメッセージ
    public PresentMessage selectedMessage;
    /**
     * Null until setOnMessageSelectedListener is called; until then a selection only dismisses the
     * dialog.
     */
    public OnMessageSelectedListener listener = null;

    /**
     * "デフォルトメッセージ"クリック
     */
    private void onDefaultMessageClicked(View view) {
        selectedMessage = PresentMessage.createDefault();
        applySelectedMessage();
    }

    /**
     * 閉じるボタンクリック
     */
    private void onCloseClicked(View view) {
        dismiss();
        if (resultListener != null) {
            resultListener.onResult(this, 0);
        }
    }

    /**
     * メッセージ種類変更ダイアログを生成
     * @param messageList メッセージリスト
     * @param selectedMessage 現在選択されているメッセージ
     */
    public static PresentMessageDialogFragment newInstance(List<PresentMessage> messageList, PresentMessage selectedMessage) {
        PresentMessageDialogFragment fragment = new PresentMessageDialogFragment();
        // フラグメントに渡すパラメータを設定
        Bundle args = new Bundle();
        // The list is stored as an Object array, which onCreateView converts back into a
        // PresentMessage list.
        args.putSerializable("VmPresentMessageDialogFragment.MessageList", messageList.toArray());
        args.putSerializable("VmPresentMessageDialogFragment.SelectedMessage", selectedMessage);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreateContent() {
        VmApp.getInstance().attachDataStore(getActivity(), "チケットプレゼント(おくる) - メッセージ変更ダイアログ");
    }

    /**
     * 選択されたメッセージを適用する
     */
    public final void applySelectedMessage() {
        Logger2.log("メッセージを変更しました。ID = " + selectedMessage.id);
        // Dismisses before notifying, so the listener sees the dialog already closing.
        dismiss();
        if (listener != null) {
            listener.onMessageSelected(this, selectedMessage);
        }
    }

    /**
     * メッセージが選択された
     * @param message 選択されたメッセージ
     * @param view 選択されたメッセージのView
     */
    public final void onMessageSelected(PresentMessage message, View view) {
        selectedMessage = message;
        applySelectedMessage();
    }

    public void setOnMessageSelectedListener(OnMessageSelectedListener messageSelectedListener) {
        listener = messageSelectedListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View modalView = inflater.inflate(R.layout.dialog_vm_present_message, container, false);
        // ビュー構築
        Object[] preMessageList = (Object[])getArguments().getSerializable("VmPresentMessageDialogFragment.MessageList");
        // メッセージ構築
        List<PresentMessage> messageList = Arrays.asList(Arrays.asList(preMessageList).toArray(new PresentMessage[preMessageList.length]));
        selectedMessage = (PresentMessage)getArguments().getSerializable("VmPresentMessageDialogFragment.SelectedMessage");
        // 次にデフォルトメッセージボタンの背景画像を設定
        ImageView defaultMessageView = (ImageView)modalView.findViewById(R.id.defaultMessage);
        // A selected ID of 0 marks the default message as the current selection.
        if (selectedMessage.id == 0L) {
            defaultMessageView.setBackgroundResource(R.mipmap.dialog_01_btn_on);
        } else {
            defaultMessageView.setBackgroundResource(R.mipmap.dialog_01_btn_off);
        }
        defaultMessageView.setOnClickListener(v -> onDefaultMessageClicked(v));
        ImageView[] views = new ImageView[]{
                (ImageView)modalView.findViewById(R.id.message2),
                (ImageView)modalView.findViewById(R.id.message3),
                (ImageView)modalView.findViewById(R.id.message4)
        };
        // All three slots start hidden; each is shown below only when its message image is in the
        // cache, so a message without a cached image gets no button.
        for(ImageView imageView : views) {
            imageView.setVisibility(View.GONE);
        }
        // キャッシュ済みの画像があるメッセージだけ表示する
        for(int i = 0; i < messageList.size(); i++) {
            final PresentMessage message = messageList.get(i);

            // Message i uses slot i, so the first three messages map to message2 through message4.
            Bitmap bitmap = VmApp.getInstance().getImageCache(ImageCache.CacheCategory.TICKET_PRESENT, message.imageUrl);
            if (bitmap != null) {
                views[i].setImageBitmap(bitmap);
                views[i].setVisibility(View.VISIBLE);
                // The slot whose message ID equals the current selection gets the on background;
                // the rest get off.
                if (selectedMessage.id == message.id) {
                    views[i].setBackgroundResource(R.mipmap.dialog_01_btn_on);
                } else {
                    views[i].setBackgroundResource(R.mipmap.dialog_01_btn_off);
                }
                // The captured final message is what a click applies.
                views[i].setOnClickListener(view -> onMessageSelected(message, view));
            }
        }
        modalView.findViewById(R.id.closeButton).setOnClickListener(clicked -> onCloseClicked(clicked));
        return modalView;
    }
}
