/*
 * Runs one HTTPS request on an AsyncTask that the constructor starts, then gives the parsed reply
 * to a completion listener on the main thread. doInBackground opens the connection through the
 * request object and posts its body. It keeps the status code, the X-SessionID header and the raw
 * body in task fields, and turns any failure into a VCSError. onPostExecute builds the parser
 * class from that body by reflection and reports one outcome to the listener. A task cancelled
 * before it finishes never calls the listener.
 */
package jp.co.galrevik.vcssdk;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.UnknownHostException;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

/**
 * Wrapper of Http communication.
 */
public class VCSURLServerConnection extends VCSServerConnection {

	public static final String HTTP_METHOD = "POST";
	
	/**
	 * The running task, or null once cancel has run.
	 */
	private HttpsConnectionTask mTask;

	/**
	 * Stores what doInBackground produced in fields, so that onPostExecute can parse it on the
	 * main thread and call the listener.
	 */
	public class HttpsConnectionTask extends AsyncTask<Void, Void, VCSError> {
		
		/**
		 * Stays HTTP_INTERNAL_ERROR (500) when the request failed before a status code was read.
		 */
		private int mHttpResult;
		
		/**
		 * Null when no body was read; it is partial if the read loop stopped because of a cancel.
		 */
		private byte[] mReceiveData;
		
		/**
		 * Set only for a 200 reply, and null when the header is absent.
		 */
		private String mReceiveSessionId = null;
		
		private VCSServerRequestInterface mRequest = null;

		/**
		 * Needs a public constructor taking (byte[], Object), because onPostExecute builds the
		 * parser by reflection.
		 */
		private Class mParserClass;
		
		/**
		 * Passed unchanged as the second argument of the parser constructor.
		 */
		private Object mArg;
		
		private OnCompletionListener mListener;
		
		public HttpsConnectionTask(VCSServerRequestInterface request, 
				Class parserClass,
				Object arg,
				OnCompletionListener listener) {
		 
			super();
			mRequest = request;
			mParserClass = parserClass;
			mArg = arg;
			mListener = listener;
		}
		
		@Override
		public void onPreExecute() {
			super.onPreExecute();
			
		}
		
		/**
		 * Returns null after a 200 reply, otherwise a VCSError. A 500 status gives 102 and 408
		 * gives 103. UnknownHostException gives 105, and any other status or exception gives 101.
		 * The cancel checks throw, so the generic catch reports 101, but AsyncTask then sends the
		 * result to onCancelled instead of onPostExecute.
		 */
		@Override
		public VCSError doInBackground(Void... params) {
			
			HttpsURLConnection connection = null;
			byte[] receiveData = null;
			int httpResult = HttpsURLConnection.HTTP_INTERNAL_ERROR;
			VCSError result = null;
			
			try {
				
				connection = mRequest.openRequest();
				
				if (isCancelled()) {
					throw new Exception("Cancelled");
				}
				connection.connect();
				
				DataOutputStream out = null;
				try {
					byte[] postData = mRequest.getData();
					// Closing the stream in finally completes the request body before
					// getResponseCode waits for the reply.
					out = new DataOutputStream(connection.getOutputStream());
					out.write(postData);
					out.flush();
				} catch (Exception e) {
					e.printStackTrace();
					throw e;
				} finally {
					if (out != null) {
						out.close();
					}
				}
				
				if (isCancelled()) {
					throw new Exception("Cancelled");
				}
				httpResult = connection.getResponseCode();
				if (httpResult == HttpsURLConnection.HTTP_OK) {
					VCSSDKUtil.dLog(String.format(Locale.JAPAN, "Got response from %s", mRequest.getURL().toString()));
					
					mReceiveSessionId = connection.getHeaderField("X-SessionID");

					ByteArrayOutputStream receiveStream = new ByteArrayOutputStream();
					InputStream inputStream = null;
					try {
						inputStream = connection.getInputStream();
						byte[] buffer = new byte[1024];
						int lengthRead = -1;
						// Reads in 1 KB chunks until end of stream, and on cancel stops early,
						// keeping the bytes already read.
						while ((lengthRead = inputStream.read(buffer)) >= 0) {
							receiveStream.write(buffer, 0, lengthRead);
							if (isCancelled()) {
								break;
							}
						}
						// Skipped if a read throws. The exception is only printed, so receiveData
						// stays null and result stays null, which onPostExecute turns into error
						// code 1.
						receiveData = receiveStream.toByteArray();
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (inputStream != null)
							inputStream.close();
					}

					
				} else {
					// Error
					VCSSDKUtil.dLog(String.format(Locale.JAPAN, "Error. Http response code = %d", httpResult));
					result = null;
					if(httpResult == HttpsURLConnection.HTTP_INTERNAL_ERROR) {
						result = new VCSError(102, VCSErrorDescriptionCommandResponseError, null);
					} else if(httpResult == HttpsURLConnection.HTTP_CLIENT_TIMEOUT) {
						result = new VCSError(103, VCSErrorDescriptionConnectionTimeout, null);
					} else {
						result = new VCSError(101, VCSErrorDescriptionInvalidRequest, null);
					}
				}
				
			} catch (IOException e) {
				VCSSDKUtil.dLog(String.format(Locale.JAPAN, "Error %s", e.getMessage()));
				if (e instanceof UnknownHostException) {
					result = new VCSError(105, e.getMessage(), null);
				} else {
					result = new VCSError(101, e.getMessage(), null);
				}
			} catch (Exception e) {
				e.printStackTrace();
				result = new VCSError(101, e.getMessage(), null);
			} finally {
				// Runs on every path, including cancel and exceptions, so the connection is
				// released before the task returns.
				if(connection != null) {
					connection.disconnect(); 
				}
			}
		
			// The body and status reach onPostExecute through these fields, and the return value
			// carries only the error.
			mHttpResult = httpResult;
			mReceiveData = receiveData;

			return result;
		}
		
		@Override
		public void onCancelled(VCSError result) {
			super.onCancelled(result);
		
		}
		
		/**
		 * Clearing the listener makes a later onPostExecute do nothing, and AsyncTask's
		 * onCancelled(result) also ends up here.
		 */
		@Override
		public void onCancelled() {
			super.onCancelled();
			
			mListener = null;
		}
		
		@Override
		public void onPostExecute(VCSError result) {
			super.onPostExecute(result);
			
			if (mListener != null) {
				VCSSDKUtil.dLog("Have Listener");
				
				VCSSDKUtil.appendFileLog(String.format("HTTP_RESPONSE(%d):%s", mHttpResult, mReceiveData != null ? new String(mReceiveData) : null));
				
				// A non-200 status or a transport error throws the body away, so no parser is
				// built; the log line above still records it.
				if (mHttpResult != HttpsURLConnection.HTTP_OK || result != null) {
					mReceiveData = null;
				}
				
				VCSServerResponseParser parseResult = null;
				VCSError parseError = null;
				if (mReceiveData != null) {
					
					try {
						// getConstructor finds only public constructors. Missing-method,
						// instantiation and access failures are only printed and leave both
						// parseResult and parseError null.
						Constructor<VCSServerResponseParser> c = mParserClass.getConstructor(new Class[] {byte[].class, Object.class});
						c.setAccessible(true);
						parseResult = c.newInstance(new Object[] {mReceiveData, mArg});
						
					} catch(NoSuchMethodException e) {
						e.printStackTrace();
					} catch(InvocationTargetException e) {
						e.printStackTrace();
						
						// Only an exception of exactly class VCSException supplies parseError;
						// subclasses and other exceptions are only printed.
						if (e.getTargetException().getClass().equals(VCSException.class)) {
							parseError = ((VCSException)e.getTargetException()).getError();
						}
						
					} catch(InstantiationException e) {
						e.printStackTrace();
					} catch(IllegalAccessException e) {
						e.printStackTrace();
					}
					
				}
				
				// A transport error wins, then the parser's VCSException error, then code 1 when
				// there is no parser at all. A successful parse leaves result null, which tells
				// the listener it succeeded.
				if (result == null && parseResult == null && parseError == null) {
					result = new VCSError(1, "Unknown error", null);
				} else if (result == null) {
					result = parseError;
				}
	
				mListener.onComplete(VCSURLServerConnection.this, parseResult, mReceiveSessionId, result);
			} else {
				VCSSDKUtil.dLog("Not Have Listener");
			}
			
			// Cleared so that the callback fires at most once.
			mListener = null;
		}		
		
	};
	
	// Constants for command
	public static final String VCSErrorDescriptionCommandResponseError = "Response command error";
	
	// Constants for command
	public static final String VCSErrorDescriptionInvalidRequest =  "Request is invalid";
	
	// Constants for command
	public static final String VCSErrorDescriptionConnectionTimeout =  "It timed out because there is no response of connection";
	
	/**
	 * Starts the request at once, so there is no separate start call.
	 */
	public VCSURLServerConnection(VCSServerRequestInterface request, 
			Class parserClass,
			Object arg,
			final String vcsId,
			OnCompletionListener listener) {
		
		super(request, parserClass, arg, vcsId, listener);
		
		VCSSDKUtil.dLog(String.format(Locale.JAPAN, "URL %s", request.getURL().toString()));
		mTask = new HttpsConnectionTask(request, parserClass, arg, listener);
		// THREAD_POOL_EXECUTOR lets several connections run at the same time instead of queuing on
		// AsyncTask's default serial executor.
		mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	/*
	 * Cancels an on-going request.
	 * <p>
	 * Cancels a request and finish the thread if the request is on-going.
	 */
	@Override
	public void cancel() {
		
		// cancel(true) may interrupt the worker thread, and setting mTask to null makes further
		// calls do nothing.
		if (mTask != null && mTask.isCancelled() == false) {
			mTask.cancel(true);
			mTask = null;
		}

	}


};
