/*
 * Binder interface for a remote labelling service: a detection call on a wrapped object returning
 * an array of results, a load check, and close and release calls, each of which can throw
 * RemoteException.
 */
package unnamed;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.internal.firebase_ml.zzsj;
import com.google.firebase.ml.vision.automl.internal.zzl;

public interface ImageLabelerRemote extends IInterface {
   zzl[] detectImage(IObjectWrapper wrapper, zzsj imageParcel) throws RemoteException;

   boolean isLoaded() throws RemoteException;

   void close() throws RemoteException;

   void release() throws RemoteException;
}
