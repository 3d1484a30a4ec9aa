/*
 * Shows a fixed age-restriction notice with no header buttons and one button that opens a help
 * page in whatever app handles web links. Back does not close the screen; it sends the whole task
 * to the background, so the user cannot return to earlier screens from here.
 */
package jp.co.galrevik.vmapp.ui.start;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;

import com.zaltador.cokeon.R;

import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.ui.BaseActivity;
import jp.co.galrevik.vmapp.ui.common.VmHeaderLayout;

/**
 * 12歳未満の警告を行うだけのActivity
 */
public class AgeLimitActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_age_limit);
        setupHeaderMenu(VmHeaderLayout.LeftButton.NONE, null, VmHeaderLayout.RightButton.NONE);
        ImageButton ageLimitBtn = (ImageButton) findViewById(R.id.ageLimitBtn);
        ageLimitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_VIEW with an https URI lets the system pick a browser or other handler
                // for the page.
                String url = "https://secure-c.beverage.example/spn/app/faq/";
                Uri uri = Uri.parse(url);
                Intent it = new Intent(Intent.ACTION_VIEW,uri);
                startActivity(it);
            }


        });
    }

    @Override
    public void onStart() {
        super.onStart();

        // Google Analytics
        VmApp app = VmApp.getInstance();
        app.attachDataStore("誕生日設定（12歳未満）");
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back is acted on only at key-down, and the event still goes on to the default handling
        // afterwards.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()){
                case KeyEvent.KEYCODE_BACK:
                    moveTaskToBack(true);
                    break;
            }
        }
        return super.dispatchKeyEvent(event);
    }
}
