/*
 * The contract both request classes meet: getters for the body, session, certificate data, URL and
 * timeouts, plus openRequest, which reads the timeouts when called and returns a configured
 * HttpsURLConnection.
 */
package jp.co.galrevik.vcssdk;

import java.io.IOException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public interface VCSServerRequestInterface {
    byte[] getData();
    String getSessionId();
    byte[] getSslCertificateData();
    int getTimeoutMillisForRequest();
    int getTimeoutMillisForResource();
    URL getURL();

    HttpsURLConnection openRequest() throws IOException;

    void setTimeoutMillisForRequest(int timeoutMillisForRequest);
    void setTimeoutMillisForResource(int timeoutMillisForResource);

}
