/*
 * Android IInterface contract that passes a Bundle and a callback for results, acknowledgements
 * and requests; each call can throw RemoteException.
 */
package unnamed;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

public interface ResultService extends IInterface {

    void onResult(Bundle bundle, ResultCallback callback) throws RemoteException;

    void onAck(Bundle bundle, BundleCallback callback) throws RemoteException;

    void onRequest(Bundle bundle, BundleCallback callback) throws RemoteException;

}
