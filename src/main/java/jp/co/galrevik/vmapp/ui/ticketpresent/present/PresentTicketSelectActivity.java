/*
 * Lists several matched friends so the user can pick one recipient. The recipient array comes from
 * the intent extra written by PresentTicketMatchingActivity and is shown through RecipientAdapter.
 * Profile images load in the background, and the list refreshes as each one arrives. Tapping a row
 * passes that recipient to setRecipient, the research button calls closeScreen, and back goes to
 * showTicketPage.
 */
package jp.co.galrevik.vmapp.ui.ticketpresent.present;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.zaltador.cokeon.R;

import java.util.Arrays;
import java.util.List;

import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.ui.common.TouchScaleLayout;
import jp.co.galrevik.vmapp.ui.common.VmHeaderLayout;

import unnamed.RecipientAdapter;
import unnamed.PresentRecipient;
import unnamed.Logger2;
import unnamed.ImageLoadTask2;
import unnamed.HelpDialogFactory;
import unnamed.ExecutorProvider;
import unnamed.BaseDialogFragment3;

public class PresentTicketSelectActivity extends PresentTicketBaseActivity {
    public RecipientAdapter friendAdapter = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_present_ticket_select);
        setupHeaderMenu(VmHeaderLayout.LeftButton.BACK, getString(R.string.titleTicketPresent), VmHeaderLayout.RightButton.NONE);

        // The extra arrives as an Object[]. Copying it into a PresentRecipient array of the same
        // length gives a typed list, and fails with ArrayStoreException if any element is of
        // another type.
        Object[] extra = (Object[]) getIntent().getSerializableExtra("PresentTicketBaseActivity.recipient");
        List<Object> objs = Arrays.asList(extra);
        List<PresentRecipient> list = Arrays.asList(objs.toArray(new PresentRecipient[extra.length]));
        ListView friendList = (ListView) findViewById(R.id.friendList);
        final int layoutId = R.layout.list_item_present_friend;
        // The adapter holds this same list, so setting profileImage on an element and then
        // notifying the adapter shows the new picture.
        friendAdapter = new RecipientAdapter(this, layoutId, list);
        friendList.setAdapter(friendAdapter);
        friendList.setOnItemClickListener((parent, view, position, id) -> onFriendItemClick(parent, view, position, id));

        ImageButton helpButton = (ImageButton) findViewById(R.id.helpButton);
        helpButton.setOnClickListener(v -> onHelpClick(v));

        TouchScaleLayout researchButton = (TouchScaleLayout) findViewById(R.id.researchButton);
        researchButton.setOnClickListener(v -> onResearchClick(v));

        for (final PresentRecipient user : list) {
            // Recipients with a null or empty URL keep no image and start no load.
            if (user.profileImageUrl != null && !user.profileImageUrl.isEmpty()) {
                ImageLoadTask2 imageLoadTask2 = new ImageLoadTask2(null, false) {
                    @Override
                    public void onPostExecute(Bitmap bitmap) {
                        // A failed load, which gives a null bitmap, leaves the row unchanged and
                        // skips the refresh.
                        if (bitmap != null) {
                            user.profileImage = bitmap;
                            // The list refreshes once per loaded image; with three images it is
                            // redrawn up to three times.
                            getFriendAdapter(PresentTicketSelectActivity.this).notifyDataSetChanged();
                        }
                    }
                };
                imageLoadTask2.executeOnExecutor(ExecutorProvider.getExecutor(), user.profileImageUrl);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        VmApp.getInstance().attachDataStore(this, "チケットプレゼント(おくる) - 友だち選択");
    }

    public final void onFriendItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!tryPostDelayedAction()) {
            return;
        }
        // The clicked row's item is read from the ListView. A null item ends the handler without
        // setting a recipient.
        PresentRecipient user = (PresentRecipient) ((ListView) parent).getItemAtPosition(position);
        if (user == null) {
            return;
        }
        Logger2.info("受領者を選択しました。 自販機接続番号=" + user.userId);
        setRecipient(user);
    }

    public final void onHelpClick(View view) {
        if (!tryPostDelayedAction()) {
            return;
        }
        Logger2.debug("ヘルプダイアログを表示します。");
        BaseDialogFragment3 dialog = HelpDialogFactory.newHelpDialog();
        // The result listener only logs the close; nothing chosen in the dialog changes this
        // screen.
        dialog.setResultListener((dialogArg, which) -> onHelpDialogClosed(dialogArg, which));
        dialog.show(getFragmentManager(), "VmPresentFriendHelpDialogFragment");
    }

    public static void onHelpDialogClosed(BaseDialogFragment3 dialog, int which) {
        Logger2.debug("ヘルプダイアログを閉じました。");
    }

    public final void onResearchClick(View v) {
        if (!tryPostDelayedAction()) {
            return;
        }
        // The research button closes this screen through closeScreen without choosing anyone.
        closeScreen();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                // Back leads to showTicketPage, and the event still reaches super afterwards.
                finishAndBack();
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void finishAndBack() {
        showTicketPage();
    }

    public static RecipientAdapter getFriendAdapter(PresentTicketSelectActivity activity) {
        return activity.friendAdapter;
    }
}
