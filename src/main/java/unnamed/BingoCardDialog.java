/*
 * Shows a one-time notice for a new bingo card. The constructor builds the dialog from the card's
 * title, period and header image and wires its two buttons. show() checks a set of card ids kept
 * in SharedPreferences: the first call for an id records it and displays the dialog, and any later
 * call skips the dialog and runs onClose directly. Callers therefore get a callback on either
 * path.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.zaltador.cokeon.R;

import java.util.LinkedHashSet;
import java.util.Set;

import jp.co.galrevik.vmapp.api.model.challenge.CardInfo;
import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.ui.common.GlideImageView;

/**
 * 新しいビンゴカードのお知らせ。カードごとに一度だけ表示し、「カードを見る」で onShowCard、
 * 「閉じる」で onClose を呼ぶ。表示済みのカードでは show() は表示せずに onClose だけを呼ぶ。
 */
public final class BingoCardDialog extends AlertDialog {
    public final Activity activity;
    public final CardInfo cardInfo;
    public final Runnable onShowCard;
    public final Runnable onClose;
    public final View dialogView;

    public BingoCardDialog(Activity activity, CardInfo cardInfo, Runnable onShowCard, Runnable onClose) {
        super(activity);
        this.activity = activity;
        this.cardInfo = cardInfo;
        this.onShowCard = onShowCard;
        this.onClose = onClose;
        dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_new_bingo_challenge_card, null);
        setView(dialogView);
        // Not cancelable, so back presses and outside taps don't close it; it ends only through a
        // button and that button's callback.
        setCancelable(false);
        // create() runs before getWindow() so that the window exists to take the transparent
        // background.
        create();
        Window window = getWindow();
        if (window != null) {
            // A transparent window background lets the layout draw its own background.
            window.setBackgroundDrawable(new ColorDrawable(0));
        }
        ((TextView) dialogView.findViewById(R.id.cardTitleText)).setText(cardInfo.getTitle());
        ((TextView) dialogView.findViewById(R.id.cardPeriodText)).setText(activity.getString(
                R.string.strBingoCardPeriod, cardInfo.getStartDate(), cardInfo.getEndDate()));
        ((GlideImageView) dialogView.findViewById(R.id.cardHeaderImage)).setImage(cardInfo.getCardHeaderImageUrl());
        dialogView.findViewById(R.id.showCardButton).setOnClickListener(v -> close(onShowCard));
        dialogView.findViewById(R.id.closeButton).setOnClickListener(v -> close(onClose));
    }

    private void close(Runnable callback) {
        // dismiss runs first, then the given callback, so each button tap runs exactly one
        // callback.
        dismiss();
        callback.run();
    }

    @Override
    public void show() {
        SharedPreferences preferences = VmApp.getInstance().getPrefs();
        // The stored set is copied because SharedPreferences forbids modifying the instance
        // getStringSet returns. add returning false means this card id was already recorded.
        Set<String> shownCards = new LinkedHashSet<>(preferences.getStringSet("hasShownBingoCards", new LinkedHashSet<>()));
        if (!shownCards.add(cardInfo.getBingoCardId())) {
            onClose.run();
            return;
        }
        preferences.edit().putStringSet("hasShownBingoCards", shownCards).apply();
        super.show();
        VmApp.getInstance().attachDataStore(activity, "チームチャレンジ - 新しいビンゴカード");
    }
}
