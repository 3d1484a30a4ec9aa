/*
 * Adds team challenge invite helpers to the base activity. requestInviteCode shows progress,
 * fetches the invite data and parses the body with Gson. A result of 0 opens a QR dialog showing
 * the code and team name and hands the callback to that dialog; any other result goes straight to
 * the callback. shareInviteCodeToLine opens a LINE share link carrying a fixed message plus the
 * code through an ACTION_VIEW intent.
 */
package jp.co.galrevik.vmapp.ui.walk;

import android.content.Intent;
import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import jp.co.galrevik.vmapp.api.model.MaintenanceType;
import jp.co.galrevik.vmapp.api.model.challenge.TeamChallengeInviteCodeVO;
import jp.co.galrevik.vmapp.ui.BaseActivity;

import unnamed.ApiResponse;
import unnamed.BaseActivityTask;
import unnamed.BaseDialogFragment3;
import unnamed.ChallengeQrDialog;
import unnamed.HttpAsyncTask;
import com.google.gson.Gson;
import unnamed.Logger2;
import unnamed.TeamApiClient;

/**
 * <p>
 * チームチャレンジ用のActivityの基底クラス。
 * 招待コードの取得とLINEでの共有を提供する
 * </p>
 */
public class TeamChallengeActivityBase extends BaseActivity {

    private void openUrl(String urlAddress) {
        Logger2.info("urlAddress= " + urlAddress);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlAddress));
        startActivity(intent);
    }

    public void requestInviteCode(String teamName,InviteCodeCallback callback) {
        showProgress();
        TeamApiClient teamApiClient = new TeamApiClient();
        // This activity is passed as both task arguments, so responses arrive through the
        // overrides below.
        teamApiClient.fetchStatus(new BaseActivityTask(TeamChallengeActivityBase.this, this) {

            @Override
            public void onResponse(int statusCode, ApiResponse response) {
                // Progress is closed before parsing, so it also closes when parsing throws and the
                // exception is only logged.
                TeamChallengeActivityBase.this.finishProgress();

                try{
                    Gson parser = new Gson();
                    TeamChallengeInviteCodeVO resultVO = parser.fromJson(response.getBody(), TeamChallengeInviteCodeVO.class);

                    if (resultVO.getResult() == 0) {
                        ChallengeQrDialog dialog = ChallengeQrDialog.newInstance();
                        dialog.setContent(resultVO.getInviteCode());
                        dialog.setTeamName(teamName);

                        dialog.show(TeamChallengeActivityBase.this.getFragmentManager(), "VmChallengeQRCodeDialogFragment");
                        // On success the callback reaches the caller through the dialog's result
                        // listener. The non-zero branch below calls onInviteCodeReceived directly.
                        dialog.setResultListener(callback);
                    } else {
                        callback.onInviteCodeReceived(resultVO);
                    }
                } catch (Exception e) {
                    Logger2.debug("getInviteCodeRequest json parse Exception");
                }
            }

            @Override
            public void onError(int statusCode, HttpAsyncTask task) {
                super.onError(statusCode, task);
            }

            @Override
            public void onMaintenance(MaintenanceType maintenanceType) {
                super.onMaintenance(maintenanceType);
                TeamChallengeActivityBase.this.finishProgress();
            }

        });
    }

    public void shareInviteCodeToLine(String inviteCode) {
        try {

            // The message and code are URL-encoded as UTF-8 so the newline and Japanese text
            // survive as a query parameter. UTF-8 is a standard Java charset, so the catch is not
            // expected to run.
            String encodedStr = URLEncoder.encode("DrinkPoint チームチャレンジをはじめよう！チーム参加リクエストはこちらから\n"
                    + inviteCode, "UTF-8");

            openUrl("https://line.me/R/share?text=" + encodedStr);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Extends the dialog result listener, so one object serves both the QR dialog path and the
     * non-zero result path of requestInviteCode.
     */
    public interface InviteCodeCallback extends BaseDialogFragment3.ResultListener {
        void onInviteCodeReceived(TeamChallengeInviteCodeVO vo);
    }
}
