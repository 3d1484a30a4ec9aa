// Stand-in for the PIO gateway (server F of the project's notes), not part of the app: a TLS socket
// server on 127.0.0.1 that takes the 88h log files a vending machine handed to the app. Each
// connection carries one file; the gateway keeps it and answers with a 10-byte receipt
// [0x02][0x01][u16 length 6][0x10][3 bytes echoing the file's first bytes][0x03][0x00].
// The app checks the gateway's name with HttpsURLConnection's default host name verifier; the
// JVM's default rejects every name, so Android's own (OkHostnameVerifier) is put in its place.
package stubs.pio;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLServerSocket;

import okhttp3.internal.tls.OkHostnameVerifier;
import stubs.backend.LocalTls;

public final class PioGatewayStandIn implements AutoCloseable {

    private final SSLServerSocket mSocket;
    private final List<byte[]> mFiles = new ArrayList<>();
    private final Thread mThread;

    private PioGatewayStandIn() throws Exception {
        HttpsURLConnection.setDefaultHostnameVerifier(OkHostnameVerifier.INSTANCE);
        mSocket = (SSLServerSocket) LocalTls.context().getServerSocketFactory()
                .createServerSocket(0, 4, InetAddress.getLoopbackAddress());
        mThread = new Thread(this::serve, "pio-gateway-stand-in");
        mThread.setDaemon(true);
        mThread.start();
    }

    public static PioGatewayStandIn start() throws Exception {
        return new PioGatewayStandIn();
    }

    public String host() {
        return "127.0.0.1";
    }

    public int port() {
        return mSocket.getLocalPort();
    }

    /** Files received, in order. */
    public synchronized List<byte[]> files() {
        return new ArrayList<>(mFiles);
    }

    @Override
    public void close() throws IOException {
        mSocket.close();
    }

    private void serve() {
        while (!mSocket.isClosed()) {
            try (Socket socket = mSocket.accept()) {
                InputStream in = socket.getInputStream();
                byte[] buffer = new byte[4096];
                int length = in.read(buffer);
                if (length <= 0) {
                    continue;
                }
                byte[] file = Arrays.copyOf(buffer, length);
                synchronized (this) {
                    mFiles.add(file);
                }
                OutputStream out = socket.getOutputStream();
                out.write(new byte[] {0x02, 0x01, 0x00, 0x06, 0x10, file[0], length > 1 ? file[1] : 0,
                        length > 2 ? file[2] : 0, 0x03, 0x00});
                out.flush();
                // The app acknowledges the receipt, then closes the connection.
                while (in.read(buffer) >= 0) {
                    // drain until the app closes
                }
            } catch (IOException e) {
                // a closed server socket ends the loop; a broken connection waits for the next
            }
        }
    }
}
