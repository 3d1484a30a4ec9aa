/*
 * Shows a tutorial screen with a red status bar, a styled title and an animated GIF. It offers
 * three exits: searching for machines, opening a help page in the web view, or closing. The search
 * and help taps each launch the next screen and finish this one, while close only finishes it.
 */
package jp.co.galrevik.vmapp.ui.vending;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltador.cokeon.R;

import jp.co.galrevik.vmapp.common.RoundFooterButtonLayout;
import jp.co.galrevik.vmapp.ui.BaseActivity;
import jp.co.galrevik.vmapp.ui.WebViewActivity;
import jp.co.galrevik.vmapp.ui.common.TouchScaleLayout;
import jp.co.galrevik.vmapp.ui.vm.VmSearchActivity;

import unnamed.FontUtil;
import unnamed.Logger;
import unnamed.StatusBarHelper;

public class VendingTutorialActivity extends BaseActivity {
  public TextView titleText;
  public TouchScaleLayout searchLayout;
  public TouchScaleLayout helpLayout;
  public ImageView closeGuideImage;
  public RoundFooterButtonLayout closeButton;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    StatusBarHelper.setColor(this, "#F40000");
    setContentView(R.layout.activity_vending_tutorial);

    titleText = findViewById(R.id.text_title);
    FontUtil.apply(titleText, FontUtil.FontStyle.REGULAR);

    closeGuideImage = findViewById(R.id.vending_close_guide);
    // Glide decodes the mipmap as a GIF and plays it in the image view, tied to this activity's
    // lifecycle.
    Glide.with(this)
        .asGif()
        .load(R.mipmap.search_ani)
        .into(closeGuideImage);

    searchLayout = findViewById(R.id.search);
    searchLayout.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // Dropping the listener first stops a second quick tap from starting another search
            // screen before finish() takes effect.
            searchLayout.setOnClickListener(null);
            Intent goSearch = new Intent(getApplicationContext(), VmSearchActivity.class);
            goSearch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            VendingTutorialActivity.this.startActivity(goSearch);
            VendingTutorialActivity.this.finish();
          }
        });

    helpLayout = findViewById(R.id.help);
    helpLayout.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // Same guard as the search button, so the help page is not launched twice.
            helpLayout.setOnClickListener(null);
            Intent goHelp = new Intent(getApplicationContext(), WebViewActivity.class);
            goHelp.putExtra("url", "https://help.example/spn/app/news/app_how_to.html");
            // The title is passed as the string resource id, an int, not as text, so the receiving
            // screen has to read it as an int extra.
            goHelp.putExtra("title", R.string.titleNewsDetail);
            VendingTutorialActivity.this.startActivity(goHelp);
            VendingTutorialActivity.this.finish();
          }
        });

    closeButton = findViewById(R.id.btn_close_holder);
    closeButton.setTitle(getResources().getString(R.string.strVendingGuideCloseBtn));
    closeButton.setLeftIcon(R.mipmap.btn_close);
    // Close opens no other screen and only finishes this one, so it has no double-tap guard.
    closeButton.setOnclick(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            Logger.info("onClick: close");
            finish();
          }
        });
  }
}
