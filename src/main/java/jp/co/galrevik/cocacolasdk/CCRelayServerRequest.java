/*
 * Builds a relay-server request that asks for the given data types. Each type becomes an empty
 * block, an application header carrying their CRC and count goes in front, and the whole body is
 * wrapped in a VCSRelayServerRequest together with the URL, session id and credentials. Instances
 * are made only through requestWithURL, and afterwards they expose their inputs and the built
 * request.
 */
package jp.co.galrevik.cocacolasdk;

import java.io.IOException;
import java.net.URL;
import java.util.List;

import jp.co.galrevik.vcssdk.VCSException;
import jp.co.galrevik.vcssdk.VCSRelayServerRequest;

class CCRelayServerRequest {
    private String mAuthId;
    private List<Integer> mDataTypes;
    private String mPassword;
    private VCSRelayServerRequest mServerRequest;
    private String mSessionId;
    private URL mURL;

    private CCRelayServerRequest(URL url, String authId, String password, List<Integer> dataTypes, String sessionId) throws CCException {
        try (CCByteArrayOutputStream output = new CCByteArrayOutputStream()) {
            this.mURL = url;
            this.mAuthId = authId;
            this.mPassword = password;
            this.mDataTypes = dataTypes;
            this.mSessionId = sessionId;

            // Each empty block serializes to exactly 4 bytes (length, type, version), so three
            // types need 12 bytes.
            byte[] data = new byte[dataTypes.size() * 4];
            int position = 0;
            for (int type : dataTypes) {
                CCRelayServerBlockData blockData = new CCRelayServerBlockData(type, 1, null);
                byte[] blockDataDataValue = blockData.toData();
                System.arraycopy(blockDataDataValue, 0, data, position, blockDataDataValue.length);
                position += blockDataDataValue.length;
            }

            // The header is written first, and its CRC covers the blocks written after it.
            output.write(CCRelayServerApplicationBlockData.dataWithSendData(data, this.mAuthId, dataTypes.size()));
            output.write(data);
            this.mServerRequest = VCSRelayServerRequest.requestWithURL(this.mURL, this.mSessionId, this.mAuthId, this.mPassword, output.toByteArray(), null);
        } catch (IOException ex) {
            // Stream failures and VCS failures both surface as the same invalid-parameter
            // CCException.
            throw new CCException(CCErrorHelper.makeInvalidParamError());
        } catch (VCSException e) {
            throw new CCException(CCErrorHelper.makeInvalidParamError());
        }
    }

    public static CCRelayServerRequest requestWithURL(URL url, String authId, String password, List<Integer> dataTypes, String sessionId) throws CCException {
        return new CCRelayServerRequest(url, authId, password, dataTypes, sessionId);
    }

    public String getAuthId() {
        return this.mAuthId;
    }

    public List getDataTypes() {
        return this.mDataTypes;
    }

    public String getPassword() {
        return this.mPassword;
    }

    public VCSRelayServerRequest getServerRequest() {
        return this.mServerRequest;
    }

    public String getSessionId() {
        return this.mSessionId;
    }

    public URL getURL() {
        return this.mURL;
    }
}
