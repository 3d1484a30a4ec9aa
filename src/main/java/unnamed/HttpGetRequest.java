/*
 * Sends an HTTPS GET built from a base URL, a parameter map and added headers, and returns the
 * status code with the body text. execute first checks that it may block, then appends the encoded
 * query and applies the headers. It reads the body with readStream and always closes the stream
 * and disconnects. addHeader returns the same instance, so calls can be chained before execute.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;

/**
 * HTTP GETリクエスト
 */
public class HttpGetRequest {

    public final String url;
    public final Map<String, String> params;
    public final Map<String, String> headers;

    /**
     * コンストラクタ
     *
     * @param url REST API URL
     * @param params HTTPリクエストパラメーター（Getパラメーターに設定される）
     */
    public HttpGetRequest(final String url, final Map<String, String> params) {
        this.url = url;
        this.params = params;
        this.headers = new HashMap<String, String>();
    }

    /**
     * Joins the entries as key=value pairs separated by &, in the map's iteration order. Only
     * values are URL-encoded as UTF-8; keys are added as they are, and a null value becomes empty.
     * For example, {a=x y, b=null} gives a=x+y&b=, and an empty map gives an empty string.
     */
    public final String buildQuery(Map<String, String> params) throws UnsupportedEncodingException {

        StringBuilder sb = new StringBuilder();
        Set<Map.Entry<String, String>> entrySet = params.entrySet();

        Iterator<Map.Entry<String, String>> it = entrySet.iterator();

        if (it.hasNext()) {
            Map.Entry<String, String> e = it.next();
            sb.append(e.getKey());
            sb.append("=");
            sb.append(e.getValue() != null ? URLEncoder.encode(e.getValue(), "UTF-8") : "");
        }

        while (it.hasNext()) {
            Map.Entry<String, String> e = it.next();
            sb.append("&");
            sb.append(e.getKey());
            sb.append("=");
            sb.append(e.getValue() != null ? URLEncoder.encode(e.getValue(), "UTF-8") : "");
        }

        return sb.toString();
    }

    public final String appendQuery(String url, Map<String, String> params) throws UnsupportedEncodingException {
        String query = buildQuery(params);

        // An empty query leaves the URL unchanged, so no trailing ? is added.
        if (query.isEmpty()) {
            return url;
        }

        // A URL that already has a query gets & before the new pairs unless it already ends with
        // &; for example, p?x=1 becomes p?x=1&a=2.
        if (url.contains("?")) {
            if (!url.endsWith("&")) {
                url += "&";
            }
            url += query;
        } else {
            url += "?";
            url += query;
        }

        return url;
    }

    /**
     * HTTP GETリクエストを実行し、レスポンスコード、レスポンスデータ取得
     *
     * @return HTTPレスポンス値Value Object（レスポンスコード、レスポンスデータ）
     * @throws IOException
     */
    public HttpResponse execute() throws IOException {
        ThreadChecks.checkBlockingThread();
        InputStream responseStream = null;
        HttpsURLConnection con = null;
        try {
            final String requestUrl = appendQuery(url, params);
            AppLogger.getInstance().i("GET Request URL: " + requestUrl);

            URL url = new URL(requestUrl);
            // The URL must use https, because the connection is cast to HttpsURLConnection.
            con = (HttpsURLConnection) url.openConnection();
            // Both timeouts are 10 seconds, given in milliseconds.
            con.setReadTimeout(10000);
            con.setConnectTimeout(10000);
            con.setRequestMethod("GET");

            Set<Map.Entry<String, String>> entrySet = headers.entrySet();
            for (Map.Entry<String, String> e : entrySet) {
                con.addRequestProperty(e.getKey(), e.getValue());
            }

            con.connect();

            final int statusCode = con.getResponseCode();
            // Codes of 400 and above are read from the error stream; if that stream is null, the
            // body stays null.
            responseStream = statusCode >= 400 ? con.getErrorStream() : con.getInputStream();

            String responseBody = null;
            if (responseStream != null) {
                responseBody = readStream(responseStream);
            }

            return new HttpResponse(statusCode, responseBody);

        } finally {
            // Runs after success and after any exception, so the stream and the connection are
            // released either way.
            if (responseStream != null) {
                responseStream.close();
            }
            if (con != null) {
                con.disconnect();
            }
        }

    }

    public HttpGetRequest addHeader(String name, String value) {
        headers.put(name, value);
        return this;
    }

    /**
     * InputStreamから文字列を取得します。
     *
     * @param is InputStream
     * @return input stream as String
     * @throws IOException
     */
    public final String readStream(InputStream is) throws IOException {

        // Decodes as UTF-8 and copies in chunks of 8192 characters until the end of the stream;
        // closing the stream is left to execute.
        Reader in = new BufferedReader(new InputStreamReader(is, "UTF-8"));

        char[] buffer = new char[8192];
        StringBuilder sb = new StringBuilder();

        int nread;
        while ((nread = in.read(buffer)) != -1) {
            sb.append(buffer, 0, nread);
        }

        return sb.toString();
    }
}
