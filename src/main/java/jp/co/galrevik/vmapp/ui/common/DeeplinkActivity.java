/*
 * Opens news detail from in-app message links. It accepts only intents with data and the scheme
 * "com.zaltador.cokeon.inapp", in any case. The URI host selects the action, and the query string
 * is parsed into parameters. For the "messaging" host with a non-empty newsId it starts news
 * detail; for any other host, or a missing newsId, it finishes.
 */
package jp.co.galrevik.vmapp.ui.common;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.zaltador.cokeon.R;

import java.util.Map;

import jp.co.galrevik.vmapp.ui.BaseActivity;

import unnamed.AppUtils;
import unnamed.Logger2;

public class DeeplinkActivity extends BaseActivity {
  public String titleText;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    titleText = getString(R.string.titleNewsDetail);
    setContentView(R.layout.activity_deeplink);
    setupHeaderMenu(VmHeaderLayout.LeftButton.BACK, titleText, VmHeaderLayout.RightButton.NONE);
    handleIntent(getIntent());
  }

  @Override
  public void onPause() {
    super.onPause();
    // Finishing on pause keeps this screen out of the back stack: once news detail covers it, Back
    // does not return here.
    finish();
  }

  public final void handleIntent(Intent intent) {
    // A non-matching intent calls nothing here, so the screen stays up with only its header until
    // it is paused.
    if (isInAppIntent(intent)) handleDeeplink(intent);
  }

  public final void handleDeeplink(Intent intent) {
    if (intent == null) {
      Logger2.log("baseActivity handle in-app message intent can not be null");
      return;
    }

    Uri messageUri = intent.getData();
    if (messageUri == null) {
      Logger2.log("baseActivity handle in-app message uri can not be null");
      return;
    }

    String query = messageUri.getQuery();
    String action = messageUri.getHost();

    Map<String, String> data = AppUtils.parseQueryString(query);

    // A null host becomes "", which goes to the default branch and finishes.
    switch (action != null ? action : "") {
      case "messaging":
        String newsId = data.get("newsId");
        showProgress();
        if (!TextUtils.isEmpty(newsId)) {
          startNewsDetailActivity(newsId);
        } else finish();
        break;
      default:
        finish();
        break;
    }
  }

  public final boolean isInAppIntent(Intent intent) {
    return intent != null && intent.getData() != null && "com.zaltador.cokeon.inapp".equalsIgnoreCase(intent.getScheme());
  }
}
