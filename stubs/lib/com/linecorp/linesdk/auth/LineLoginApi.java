// Stand-in for the LINE SDK (com.linecorp.linesdk), which no registry serves: starting a sign-in and reading
// its result. There is no LINE app or login page here: the login intent opens the stand-in's sign-in screen
// (auth.internal.LineAuthenticationActivity), which answers cancelled; a result intent that carries no
// LineLoginResult (extra RESULT_EXTRA) reads as cancelled too.
package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;

public final class LineLoginApi {
    /** The extra under which a result intent carries its LineLoginResult. */
    public static final String RESULT_EXTRA = "com.linecorp.linesdk.auth.LOGIN_RESULT";
    public static final String LOGIN_ACTION = "com.linecorp.linesdk.auth.LOGIN";

    private LineLoginApi() {
    }

    public static Intent getLoginIntent(Context context, String channelId, LineAuthenticationParams params) {
        return new Intent(LOGIN_ACTION)
                .setClass(context, com.linecorp.linesdk.auth.internal.LineAuthenticationActivity.class)
                .putExtra("channelId", channelId)
                .putExtra("params", params);
    }

    public static LineLoginResult getLoginResultFromIntent(Intent intent) {
        Object result = intent == null ? null : intent.getSerializableExtra(RESULT_EXTRA);
        return result instanceof LineLoginResult ? (LineLoginResult) result : LineLoginResult.canceledError();
    }
}
