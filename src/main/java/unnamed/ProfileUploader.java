/*
 * Builds a profile body from the connection id, optional image, nickname, gender, birthday and
 * optional area code, then sends it as an authorized POST to the profile URL, with the response
 * going to callback.
 */
package unnamed;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ProfileUploader extends BaseApiRepository {

  /**
   * ユーザーのプロファイルを送信
   */
  public void postProfile(String connectionId, Bitmap newImage, String nickName,
      int gender, String birth, String areaCode, ResponseCallback<ApiResponse> callback) {
    String url = ApiEndpoints.getProfileUrl();
    HttpRequest.HttpMethod method = HttpRequest.HttpMethod.POST;

    Map<String, Object> body = new HashMap<>();
    body.put("vmConnectionId", connectionId);

    // 画像をBase64形式にしてセット
    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
    String base64Str = null;
    if (newImage != null) {
      // 画像をJPEGに変換
      newImage.compress(Bitmap.CompressFormat.JPEG, 85, outputStream);
      // Base64化
      base64Str = Base64.encodeToString(outputStream.toByteArray(), Base64.NO_WRAP);
      try {
        outputStream.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    // profileImage is sent as null without an image, whereas myAreaCode is omitted when null.
    body.put("profileImage", base64Str);
    body.put("cokeOnNickname", nickName);

    body.put("gender", gender);
    body.put("birthday", birth);
    if (areaCode != null) {
      body.put("myAreaCode", areaCode);
    }

    this.requestAuthorized(url, method, null, body, null, callback);
  }
}
