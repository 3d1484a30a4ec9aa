/*
 * Dialog fragment for one bonus stamp notice: it reads a BonusStampItem from its arguments, fills
 * the name, text and image views from it, and dismisses itself only from the close button.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.zaltador.cokeon.R;

/**
 * ボーナススタンプをもらったお知らせ（引数 BonusStampItem.KEY の 1 件）。閉じるボタンだけで閉じる。
 */
public class BonusStampDialog extends DialogFragment {

    public BonusStampDialog() {
        // Neither the back key nor a touch outside the dialog dismisses it.
        setCancelable(false);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_bonus_stamp, container, false);
        // With no arguments, or no item under the key, the views keep their layout content; the
        // close button is wired in either case.
        BonusStampItem item = getArguments() == null ? null
                : (BonusStampItem) getArguments().getSerializable(BonusStampItem.KEY);
        if (item != null) {
            ((TextView) view.findViewById(R.id.bonus_stamp_name)).setText(item.name);
            ((TextView) view.findViewById(R.id.bonus_stamp_text)).setText(item.text);
            ImageView image = view.findViewById(R.id.bonus_stamp_image);
            ImageLoader.loadInto(image, item.imageUrl, R.mipmap.stamp_loading, null, requireContext());
        }
        view.findViewById(R.id.bonus_stamp_close).setOnClickListener(v -> dismiss());
        return view;
    }
}
