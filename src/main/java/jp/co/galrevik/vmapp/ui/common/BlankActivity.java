/*
 * Pass-through screen with no layout of its own: onCreate immediately starts HomeActivity in a new
 * task and then finishes itself right after.
 */
package jp.co.galrevik.vmapp.ui.common;

import android.content.Intent;
import android.os.Bundle;

import jp.co.galrevik.vmapp.ui.BaseActivity;
import jp.co.galrevik.vmapp.ui.home.HomeActivity;

public class BlankActivity extends BaseActivity {
    public final void redirectToHome() {
        Intent intent = new Intent(this, HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        redirectToHome();
    }
}
