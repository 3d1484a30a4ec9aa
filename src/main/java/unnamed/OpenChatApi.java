/*
 * Declares asynchronous open-chat calls, each returning an ApiFuture: logout, access token,
 * agreement status and fetching a room's info by id.
 */
package unnamed;

import androidx.annotation.NonNull;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.openchat.OpenChatRoomInfo;

public interface OpenChatApi {
    @NonNull
    ApiFuture<?> logout();

    @NonNull
    ApiFuture<LineAccessToken> getAccessToken();

    @NonNull
    ApiFuture<Boolean> getAgreementStatus();

    @NonNull
    ApiFuture<OpenChatRoomInfo> fetchOpenChatRoom(@NonNull OpenChatRoomId openChatRoomId);
}
