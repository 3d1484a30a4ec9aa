// Stand-in for the LINE SDK's sign-in screen (com.linecorp.linesdk, which no registry serves): the login intent
// opens it, and as there is no LINE app or login page here it answers at once with a cancelled LineLoginResult.
package com.linecorp.linesdk.auth.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;

public class LineAuthenticationActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED, new Intent().putExtra(LineLoginApi.RESULT_EXTRA, LineLoginResult.canceledError()));
        finish();
    }
}
