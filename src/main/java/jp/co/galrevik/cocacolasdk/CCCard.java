/*
 * Represents one card, identified by a 32-byte hardware number, and reaches it through
 * asynchronous server requests whose results arrive through listener callbacks. Every SDK request
 * goes through serverRequest, which picks a connection class from the SDK settings, builds it by
 * reflection and keeps it in a static list until it completes. The public flows chain these
 * requests in a fixed order: authenticate to get a session ID, create the card if needed to get a
 * card ID, open a session with mode 0, read each block, and close with mode 1. Each chain stops at
 * the first error. Each instance keeps a request sequence number used to check card-access
 * replies, and a one-time hardware number whose changes are reported to an optional callback.
 */
package jp.co.galrevik.cocacolasdk;

import android.os.Handler;
import android.util.Base64;

import androidx.annotation.Nullable;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import jp.co.galrevik.vcssdk.VCSError;
import jp.co.galrevik.vcssdk.VCSException;
import jp.co.galrevik.vcssdk.VCSServerConnection;
import jp.co.galrevik.vcssdk.VCSServerRequest;
import jp.co.galrevik.vcssdk.VCSServerRequestInterface;
import jp.co.galrevik.vcssdk.VCSServerResponseParser;
import jp.co.galrevik.vcssdk.VCSURLServerConnection;

/*
 * カードの情報を管理し、サーバーを介してカードへアクセスするクラス。
 * カードのハードウェアNoやカードIDを管理する
 */

public class CCCard{
    /**
     * Only read and written through its getter and setter; the flows below take their session IDs
     * from the auth callback or from a CCReaderEmulationSession, not from this field.
     */
    private String mXSessionId;
    /**
     * Only set through setCardId; readerEmulation and cardAccessWithSession keep the card ID in
     * local variables or in the session instead of storing it here.
     */
    private byte[] mCardId;
    /**
     * Set once in the constructor from a copy of the caller's array, so its length is always
     * HARDWARENO_LENGTH. getHardwareNo returns this same array, not a copy.
     */
    byte[] mHardwareNo;
    /**
     * Replaced by a copy of the server's value after a successful publish and set to null by
     * clearOneTimeHardwareNo; both paths report the change to mCallback, but setOneTimeHardwareNo
     * does not.
     */
    private byte[] mOneTimeHardwareNo;   //	ワンタイムハードウェアNO
    /**
     * Held only for getOftenUseVMList; getRemoteVendingMachineList builds its own lists and
     * neither reads nor updates this one.
     */
    private List<CCOftenUseVM> mOftenUseVMList;
    /**
     * Counter shared by every card-access request from this instance. It is advanced before each
     * request and compared with the sequence number in the reply. It starts at 0, so the first
     * request uses 1.
     */
    private short mServerSDKRequestSequenceNo = 0;

    /**
     * Optional; when null, one-time hardware number changes are simply not reported.
     */
    private CCCardCallback mCallback;

    /**
     * The constructor rejects a hardware number of any other length.
     */
    private	static	final  int HARDWARENO_LENGTH = 32;

    /**
     * Result of a session-control request: the identifier is the one reported by the connection,
     * or null when building the request failed, and the error is null on success.
     */
    public interface OnSessionControlListener{
        void onSessionControl(@Nullable  String identifier, @Nullable CCError error);
    };

    /**
     * On success bytes is the card ID from the server; on failure bytes is null and the error
     * explains why.
     */
    public interface  OnCreateCardIfNeededListener{
        void onCreateCardIfNeed(@Nullable byte[] bytes, @Nullable String identifier, @Nullable CCError error);
    };

    /**
     * On success bytes is the new one-time hardware number issued by the server; otherwise it is
     * null.
     */
    public interface OnPublishOneTimeHardwareNoListener{
        void onPublishOnetimeHardwareNo(@Nullable byte[] bytes, @Nullable String identifier, @Nullable CCError error);
    };

    /**
     * Low-level completion used by every SDK request. The parser is an instance of the response
     * parser class passed to serverRequest, so callers cast it to that class when the error is
     * null.
     */
    public interface OnServerRequestListener{
        void onServerRequest(@Nullable VCSServerResponseParser parser, @Nullable String identifier, @Nullable CCError error);
    };

    /**
     * Carries the session ID for later requests, or an error; callers treat a null or empty ID
     * with no error as an invalid response.
     */
    public interface OnAuthSDKListener{
        void onAuthSDK(@Nullable String xSessionID, @Nullable CCError error);
    };

    /**
     * Receives the parsed card-access reply. The parser is passed through even when an error is
     * set, so it may be null then.
     */
    public interface OnCardAccessListener{
        void onCardAccess(@Nullable CCServerSDKCardAccessResponseParser parser, @Nullable String identifier, @Nullable CCError error);
    };

    /**
     * Receives the session on success, or null and the error on failure.
     */
    public	interface OnReaderEmulationWithSessionListener{
        void onReaderEmulationWithSession(@Nullable CCReaderEmulationSession sessionId, @Nullable CCError error);
    };

    /**
     * Block data is keyed first by block number and then by data number. Some paths pass null here
     * and return their data through a map supplied by the caller.
     */
    public	interface OnReaderEmulationListener{
        void onReaderEmulation(@Nullable Map<Integer,Map<Integer,byte[]>> blockData, @Nullable CCError error);
    };

    /**
     * Reports the new one-time hardware number, or null and an error; the request identifier is
     * dropped.
     */
    public	interface OnPublishOnetimeHardwareNoWithSessionListener{
        void onPublishOnetimeHardwareNoWithSession(@Nullable byte[] oneTimeHardwareNo, @Nullable CCError error);
    };

    /**
     * responseBytes holds the Base64-decoded reply body when a parser was produced; responseId is
     * the identifier returned by cardEmulation, or null when the connection could not be built.
     */
    public	interface OnCardEmulationListener{
        void onCardEmulation(@Nullable byte[] responseBytes, @Nullable String responseId, @Nullable CCError error);
    };

    /**
     * Receives the vending-machine entries in their sorted order, or null and an error.
     */
    public	interface OnRemoteVendingMachineListListener{
        void onRemoteVendingMachineList(@Nullable List<CCVMRemoteVendingMachineInfo> list, @Nullable CCError error);
    };

    // コンストラクタ
    public CCCard(byte[] hardwareNo) throws CCException{

        // A 16-byte array, for example, fails this check and throws a CCException with an
        // invalid-parameter error; a null array throws NullPointerException here instead.
        if (hardwareNo.length != HARDWARENO_LENGTH )
        {
            CCError error = CCErrorHelper.makeInvalidParamError(new byte[0]);
            throw(new CCException(error));
        }

        // Copied so that later changes to the caller's array cannot change this card's identity.
        mHardwareNo = hardwareNo.clone();
    }

    // Delegate
    public abstract static class CCCardCallback {
        /**
         * Does nothing by default; a subclass overrides it to learn the new one-time hardware
         * number, which is null after clearOneTimeHardwareNo.
         */
        public void onUpdateOneTimeHardwareNo(CCCard card, byte[] newOneTimeHardwareNo){
        };
    }

    /*
     * SDK認証を行い、セッションIDを取得する
     */

    private static void authSDK(String identifier, final OnAuthSDKListener listener){

        // The SDK code and token are fixed Base64 constants, decoded without line wrapping, that
        // become the body of the auth request.
        byte[]	sdkCode  = Base64.decode("cDJfeA==", Base64.NO_WRAP);
        byte[]	sdkToken = Base64.decode("JmQydQ==", Base64.NO_WRAP);

        try {
            // Building the request can throw CCException; that case is reported at once, on the
            // calling thread, with a null session ID.
            CCServerSDKRequest request = CCServerSDKRequest.authServerRequest(sdkCode, sdkToken);
            // The value handed on as the session ID is the identifier that the completion callback
            // reports; the parser is not read here.
            serverRequest(request, CCServerSDKAuthResponseParser.class, identifier, new OnServerRequestListener() {
                @Override
                public void onServerRequest(@Nullable VCSServerResponseParser parser, @Nullable String identifier, @Nullable CCError error) {
                    if (listener != null) {
                        listener.onAuthSDK(identifier, error);
                    }
                }
            }
            );
        }
        catch(CCException cce)
        {
            // The stack trace is printed and the error is also passed to the listener, so the
            // caller still gets one callback.
            cce.printStackTrace();
            if (listener != null) {
                listener.onAuthSDK(null,cce.getError());
            }
        }
    }

    /**
     * Asks the server to create or look up the card for this hardware number and returns its card
     * ID. Result code 1 is success, 0x10 maps to an unknown error and 0x11 to an invalid-parameter
     * error. Any other code leaves both the card ID and the error null in the callback.
     */
    static void createCardIfNeeded(String xSessionId,byte[] hardwareNo, String identifier, final OnCreateCardIfNeededListener listener){

        try {
            CCServerSDKRequest request = CCServerSDKRequest.createCardServerRequestWithHardwareNo(hardwareNo, xSessionId);
            serverRequest(request,CCServerSDKCreateCardResponseParser.class, identifier, new OnServerRequestListener() {
                @Override
                public void onServerRequest(@Nullable VCSServerResponseParser parser, @Nullable String identifier, @Nullable CCError err) {
                    CCError error = err;
                    byte[] cardId = null;

                    if (error == null) {
                        // The cast is safe only because serverRequest was given this parser class,
                        // and it is done only after a transport error has been ruled out.
                        CCServerSDKCreateCardResponseParser cparser = (CCServerSDKCreateCardResponseParser) parser;
                        if (cparser.getResult() == 1) {
                            cardId = cparser.getResponseCardId();
                        } else {
                            if (cparser.getResult() == 0x10 ) {
                                error = CCErrorHelper.makeUnknownError();
                            } else if (cparser.getResult() == 0x11) {
                                error = CCErrorHelper.makeInvalidParamError(null);
                            }
                        }
                    }

                    if (listener != null) {
                        listener.onCreateCardIfNeed(cardId, identifier, error);
                    }
                }
            }
            );
        }
        catch(CCException cce)
        {
            if (listener != null) {
                // When the request cannot be built, the callback runs at once with a null
                // identifier as well as a null card ID.
                listener.onCreateCardIfNeed(null, null, cce.getError());
            }
        }

    }

    /**
     * Real server traffic uses VCSURLServerConnection, and otherwise CCPrefServerConnection is
     * used. Both must offer the five-argument public constructor that serverRequest and
     * cardEmulation look up by reflection.
     */
    public static Class	getServerConnectionClass(){
        boolean	isConnecting = CCSDK.isConnectServerEnabled();
        Class connectClass;
        if	( isConnecting ){
            connectClass = VCSURLServerConnection.class;
        }else{
            connectClass = CCPrefServerConnection.class;
        }
        return	connectClass;
    }

    /**
     * Pre-increments and wraps so that values stay between 0 and 255: 5 becomes 6, and 0xff
     * becomes 0 rather than 0x100. The returned value is the one the request must carry.
     */
    private short incrementServerSDKRequestSequenceNo() {
        if (mServerSDKRequestSequenceNo == 0xff)
        {
            mServerSDKRequestSequenceNo=0;
        }
        else
        {
            mServerSDKRequestSequenceNo++;
        }
        return mServerSDKRequestSequenceNo;
    }

    /**
     * Requests a fresh one-time hardware number for the given hardware number. It uses the same
     * result-code mapping as createCardIfNeeded: 1 is success, 0x10 is unknown and 0x11 is invalid
     * parameter. It does not store the result; updateOneTimeHardwareNo does that.
     */
    private static void publishOneTimeHardwareNo(String xSessionId,byte[] hardwareNo, String identifier, final OnPublishOneTimeHardwareNoListener listener)
    {
        try {
            CCServerSDKRequest request = CCServerSDKRequest.publishOneTimeHardwareNoRequestWithHardwareNo(hardwareNo,xSessionId);
            serverRequest(request,CCServerSDKPublishOneTimeHardwareNoResponseParser.class, identifier, new OnServerRequestListener() {
                        @Override
                        public void onServerRequest(@Nullable VCSServerResponseParser parser, @Nullable String identifier, @Nullable CCError err) {

                        CCError error = err;
                        byte[] oneTimeHardwareNo = null;

                        if (error == null) {
                            CCServerSDKPublishOneTimeHardwareNoResponseParser cparser = (CCServerSDKPublishOneTimeHardwareNoResponseParser) parser;
                            if (cparser.getResult() == 1) {
                            oneTimeHardwareNo = cparser.getOneTimeHardwareNo();
                            } else {
                                if (cparser.getResult() == 0x10) {
                                error = CCErrorHelper.makeUnknownError();
                                } else if (cparser.getResult() == 0x11) {
                                error = CCErrorHelper.makeInvalidParamError(new byte[0]);
                                }
                            }
                        }

                        if (listener != null) {
                            listener.onPublishOnetimeHardwareNo(oneTimeHardwareNo,identifier, error);
                        }
                    }
            }
            );
        }
        catch(CCException cce)
        {
            if (listener != null) {
                listener.onPublishOnetimeHardwareNo(null,null, cce.getError());
            }
        }
    }

    // It will not notify any error when finished updateData method.
    public interface OnRequestRemoteDatasWithRequestListListener{
        /**
         * The list holds only the remotes whose updateData call succeeded, in request order; a
         * non-null error comes only from a failure to set up a remote.
         */
        void onComplete(@Nullable List<CCVMRemote> list, @Nullable CCError error);
    }

    /**
     * Fetches remote data for the entries one at a time. Each updateData callback either starts
     * the next index or, after the last index, completes with the collected list. For example,
     * with three entries where the second update fails, the listener gets a list of two remotes
     * and no error. requestIndex must be a valid index into oftenUseVMList.
     */
    private void requestRemoteDatasWithRequestList(final List<CCOftenUseVM> oftenUseVMList, final String identifier, final int requestIndex,
                                                   final ArrayList<CCVMRemote> resultList,
                                                   final OnRequestRemoteDatasWithRequestListListener listener){



        CCOftenUseVM vm = oftenUseVMList.get(requestIndex);

        try{
            // The login ID string is derived from the entry's COID, and the password bytes are
            // turned into an upper-case string.
            String cokeOnId = CCUtil.bytesToString(CCUtil.CokeOnIDWithCOID(vm.getCOID()));
            String cokeOnPassword = CCUtil.bytesToString(vm.getCokeONPW()).toUpperCase();

            URL apiServerURL;
            String cloudServerURL = CCSDK.getRelayServerURL();

            // With no relay server URL configured, a fixed default base URL is used.
            if	( cloudServerURL == null){
                apiServerURL = new URL("https://sdk-api.example/");
            }
            else{
                apiServerURL = new URL(cloudServerURL);
            }
            final CCVMRemote remote = new CCVMRemote(apiServerURL, cokeOnId,cokeOnPassword);
            remote.updateData(identifier, new CCVMRemote.OnUpdateDataListener() {
                @Override
                public void onUpdateData(@Nullable String identifier, @Nullable CCError err) {
                    if (err == null)
                    {
                        resultList.add(remote);
                    }

                    // 次のリクエストを実行
                    if (oftenUseVMList.size() == (requestIndex+1))
                    {
                        listener.onComplete(resultList,null);
                    }
                    else
                    {

                        requestRemoteDatasWithRequestList(oftenUseVMList, identifier, requestIndex+1,resultList,listener);

                    }
                }
            });
        }catch(Exception e){
            // Any failure while building the URL or the remote ends the whole chain with a null
            // list, even if earlier entries succeeded.
            listener.onComplete(null,  CCErrorHelper.makeInvalidParamError(null));
        }
    }

    /**
     * Builds the configured connection class by reflection, passing a null third argument and the
     * caller's identifier, and registers it so it can be found and cancelled by identifier. A
     * CCException thrown by the constructor is passed to the listener. Any other reflection
     * failure is only printed, and the listener is then not called.
     */
    private static void serverRequest(CCServerSDKRequest request, Class responseParserClass, String identifier, final OnServerRequestListener listener){
        Class connectClass = CCCard.getServerConnectionClass();

        CCError error = null;
        try {
            Constructor<? extends VCSServerConnection> constructor = connectClass.getConstructor(VCSServerRequestInterface.class, Class.class, Object.class, String.class, VCSServerConnection.OnCompletionListener.class);
            VCSServerConnection connection = constructor.newInstance(request.getServerRequest(), responseParserClass, null, identifier, new VCSServerConnection.OnCompletionListener(){
                @Override
                public void onComplete(VCSServerConnection serverConnection, @Nullable VCSServerResponseParser parser, @Nullable String identifier, @Nullable VCSError err) {
                    CCError cce = null;
                    // Removed first so the shared list holds only connections that are still in
                    // flight; cancelCardEmulation relies on this when it searches by identifier.
                    smSharedConnections.remove(serverConnection);
                    if (err != null)
                    {
                        // Transport errors become SDK errors here; a null parser with a null
                        // mapped error can occur for codes that vcsErrorMapping does not list.
                        cce = vcsErrorMapping(err);
                    }
                    if (listener != null) {
                        listener.onServerRequest(parser,identifier,cce);
                    }
                }
            });
            // Registered after construction succeeds, so a connection whose constructor failed is
            // never listed.
            smSharedConnections.add(connection);

        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();

            // The check uses exact class equality, so a subclass of CCException thrown by the
            // constructor is only printed and not reported.
            if (e.getTargetException().getClass().equals(CCException.class))
            {
                CCException	cce = (CCException)e.getTargetException();
                error = cce.getError();
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        if (error != null){
            if (listener != null) {
                listener.onServerRequest(null,null,error);
            }
        }
    }

    @Nullable
    private static CCError getError(CCServerSDKSessionControlResponseParser parser) {
        CCError error = null;

        if ( (parser.getProcessingResult() & 0x01)>0)
        {
            error = CCErrorHelper.makeTimeoutError();
        }
        else if ( (parser.getProcessingResult() & 0x04)>0)
        {
            error = CCErrorHelper.makeUnknownError();
        }
        else if ( (parser.getProcessingResult() & 0x08)>0)
        {
            error = CCErrorHelper.makeForbiddenError();
        }
        else if ( parser.getResult() == 0x10)
        {
            error = CCErrorHelper.makeUnknownError();
        }
        else if ( parser.getResult() == 0x11)
        {
            error = CCErrorHelper.makeInvalidParamError(null);
        }
        return error;
    }

    /**
     * Opens or closes a card session on the server: the flows in this class send mode 0 before
     * reading blocks and mode 1 afterwards. The system and service IDs are narrowed to short,
     * keeping only the low 16 bits, so 0x12345 is sent as 0x2345.
     */
    static void	sessionControl(byte mode,int	systemId,int	serviceId,byte[] cardId, String xSessionId, String identifier, final OnSessionControlListener listener){

        short	system = (short)systemId;
        short	service = (short)serviceId;

        try {
            CCServerSDKRequest request = CCServerSDKRequest.sessionControlServerRequestWithCardId(cardId, mode, system,service,xSessionId);

            serverRequest(request, CCServerSDKSessionControlResponseParser.class, identifier, new OnServerRequestListener() {
                        @Override
                        public void onServerRequest(@Nullable VCSServerResponseParser parser, @Nullable String identifier, @Nullable CCError err) {

                        CCError error = err;
                        if (err == null )
                        {
                            CCServerSDKSessionControlResponseParser cparser = (CCServerSDKSessionControlResponseParser) parser;
                            error = CCCard.getError(cparser);
                        }

                        if (listener != null) {
                            listener.onSessionControl(identifier, error);
                        }
                    }
                }
            );
        }
        catch(CCException cce)
        {
            if (listener != null) {
                listener.onSessionControl(null, cce.getError());
            }
        }
    }

    @Nullable
    private CCError getError(CCServerSDKCardAccessResponseParser parser,int sequenceNo) {
        CCError error = null;

        if ((parser.getProcessingResult() & 0x01)>0)
        {
            error = CCErrorHelper.makeTimeoutError();
        }
        else if ((parser.getProcessingResult() & 0x04)>0)
        {
            error = CCErrorHelper.makeUnknownError();
        }
        else if ((parser.getProcessingResult() & 0x08)>0)
        {
        error = CCErrorHelper.makeForbiddenError();
        }
        else if (parser.getSequenceNo() != sequenceNo)
        {
        error = CCErrorHelper.makeInvalidResponseError();
        }
        else if (parser.getFrameControl() == 0)
        {
        error = CCErrorHelper.makeInvalidResponseError();
        }
        else if ( parser.getResult() == 0x10)
        {
            error = CCErrorHelper.makeUnknownError();
        }
        else if ( parser.getResult() == 0x11)
        {
            error = CCErrorHelper.makeInvalidParamError(null);
        }

        return error;
    }

    /**
     * Reads one block and data entry with request type 3. The sequence number is taken before the
     * request is built and kept final, so the reply check compares it with the value actually
     * sent. The block and data numbers are narrowed to short.
     */
    final void cardAccessWithCardId(byte[] cardId, long blockNo, long dataNo, String xSessionId, String identifier, final OnCardAccessListener listener){

        final short sequenceNo = incrementServerSDKRequestSequenceNo();
        short	block = (short)blockNo;
        short	data = (short)dataNo;


        CCServerSDKRequest request = null;
        try {
            request = CCServerSDKRequest.cardAccessServerRequestWithCardId(cardId, sequenceNo, (byte) 3, block, data, xSessionId);
        }
        catch(CCException cce){
            if (listener != null) {
                listener.onCardAccess(null, null, cce.getError());
            }
            // A request that could not be built is reported at once and nothing is sent; the
            // sequence number has still advanced.
            return;
        }


        serverRequest(request, CCServerSDKCardAccessResponseParser.class, identifier, new OnServerRequestListener() {
            @Override
            public void onServerRequest(@Nullable VCSServerResponseParser parser, @Nullable String identifier, @Nullable CCError err) {
                CCError error = err;
                // The cast happens before the error check because the parser is handed to the
                // listener either way; it may be null when a transport error is set.
                CCServerSDKCardAccessResponseParser cparser = (CCServerSDKCardAccessResponseParser) parser;

                if (error == null)
                {
                    // The instance overload is chosen here because it also validates the sequence
                    // number and frame control.
                    error = CCCard.this.getError(cparser,sequenceNo);
                }

                if (listener != null) {
                    listener.onCardAccess(cparser, identifier, error);
                }
            }
        });
    };


    @Nullable
    private static CCError vcsErrorMapping(@Nullable VCSError err){

        if	( err == null){
            return	null;
        }

        CCError	error = null;
        switch ( err.getCode())
        {
            case VCSError.VCSErrorCodeUnknown:
            case VCSError.VCSErrorCodeInvalidParameter:
                error = CCErrorHelper.makeUnknownError();
                break;
            case VCSError.VCSErrorCodeInvalidData:
                error = new CCError(CCError.CCErrorInvalidResponse,err.getMessage(),null);
                break;
            case VCSError.VCSErrorCodeRequestFailed:
                    error = new CCError(CCError.CCErrorRequestFailed,err.getMessage(),null);
                break;
            case VCSError.VCSErrorCodeInvalidResponse:
                    error = new CCError(CCError.CCErrorInvalidResponse,err.getMessage(),null);
                break;
            case VCSError.VCSErrorCodeTimeout:
                    error = new CCError(CCError.CCErrorTimeout,err.getMessage(),null);
                break;
            case VCSError.VCSErrorCodeCannotConnectToHost:
                    error = new CCError(CCError.CCErrorCannotConnectToHost,err.getMessage(),null);
                break;
            case VCSError.VCSErrorCodeCannotFindHost:
                    error = new CCError(CCError.CCErrorCannotFindHost,err.getMessage(),null);
                break;
        }

        return error;
    }

    /**
     * Static, so it holds the in-flight connections of every CCCard instance; entries are added
     * after construction and removed on completion or cancel.
     */
    private static List<VCSServerConnection> smSharedConnections = new ArrayList<>();


    /**
     * Cancels the first in-flight connection whose identifier equals the given one and unregisters
     * it; if none matches, nothing happens. Connections started by serverRequest are in the same
     * list, so their identifiers match too. A null identifier throws NullPointerException as soon
     * as the list is not empty.
     */
    public void cancelCardEmulation( String identifier)
    {
        CCLog.d("cancelCardEmulation");
        VCSServerConnection	connection = null;

        for ( VCSServerConnection valueConnection: smSharedConnections)
        {
            if (identifier.equals(valueConnection.getIdentifier()))
            {
                connection = valueConnection;
                break;
            }
        }

        if (connection != null)
        {
            // The search loop has already ended, so removing here does not disturb that iteration.
            // If the completion callback also runs after cancel, its remove finds nothing and has
            // no effect.
            connection.cancel();
            smSharedConnections.remove(connection);

        }
    }

    /**
     * Sends a raw request body to the connect server and returns at once with a random UUID that
     * identifies the request and can be passed to cancelCardEmulation. The reply is read with the
     * base response parser and handed over as Base64-decoded bytes.
     */
    public String cardEmulation( final String	requestURL, final byte[] requestBody, final OnCardEmulationListener listener)
    {
        final String	identifier = UUID.randomUUID().toString();

        try {
            // requestWithURL can throw VCSException, which skips the connection entirely and is
            // handled by the catch at the end.
            Object[] object = {
                    VCSServerRequest.requestWithURL(CCSDK.connectServerURL(),
                            requestURL, VCSServerRequest.VCSServerRequestClient.VCSServerRequestClientBT,
                            requestBody),
                    VCSServerResponseParser.class,
                    null,
                    identifier
            };

            CCError error = null;

            // クライアントが切り替わっても問題が無いように動的にインスタンス化する
            Class connectClass = getServerConnectionClass();
            try {
                // The same five-argument constructor signature as in serverRequest, so both
                // connection classes must provide it.
                Constructor<? extends VCSServerConnection> constructor = connectClass.getConstructor( VCSServerRequestInterface.class, Class.class,Object.class, String.class, VCSServerConnection.OnCompletionListener.class);

                VCSServerConnection connection = constructor.newInstance(object[0], object[1], object[2], object[3], new VCSServerConnection.OnCompletionListener(){
                    @Override
                    public void onComplete(VCSServerConnection serverConnection, @Nullable VCSServerResponseParser parser, @Nullable String identifier, @Nullable VCSError err) {
                        byte[] responseBytes = null;

                        CCError cce = null;
                        smSharedConnections.remove(serverConnection);

                        if (err != null)
                        {
                            // Unlike serverRequest, the transport error is wrapped directly
                            // instead of going through vcsErrorMapping, so every code produces a
                            // non-null error.
                            cce = new CCError(err);
                        }
                        if (parser != null)
                        {
                            // Decoded bytes are passed whenever a parser exists, even if an error
                            // is also set.
                            responseBytes = parser.getBase64DecodedData();
                        }

                        if (listener != null) {
                            listener.onCardEmulation(responseBytes, identifier, cce);
                        }
                    }
                });
                smSharedConnections.add(connection);

            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();

                if (e.getTargetException().getClass().equals(CCException.class))
                {
                    CCException	cce = (CCException)e.getTargetException();
                    error = cce.getError();
                }
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }

            // Only a CCException from the constructor reaches the listener synchronously; in that
            // case the identifier passed is null even though one is returned.
            if (error != null)
            {
                if (listener != null) {
                    listener.onCardEmulation(null, null, error);
                }
            }

        }
        catch ( VCSException e) {
            // リスナーはHandler経由で遅延して呼び出す
            Handler handler = new Handler();
            // Posting defers the callback until after cardEmulation has returned its identifier.
            // new Handler() binds to the calling thread's Looper, so the caller must be on a
            // Looper thread.
            handler.post(new Runnable() {
                @Override
                public void run() {

                    if (listener != null) {
                        listener.onCardEmulation(null, null,CCErrorHelper.makeInvalidParamError(new byte[0]));
                    }

                }
            });
        }

        // Returned even when setup failed, in which case no connection with this identifier
        // exists.
        return identifier;
    }


    /**
     * Reads the blocks in requestBlockList one at a time from requestBlockInfoIndex on, chaining
     * through cardAccessWithCardId callbacks. Each reply is merged into readBlockData, which the
     * caller owns and reads afterwards. The first error stops the chain and is reported. On the
     * last index the listener gets null block data and a null error, so the results must be taken
     * from readBlockData.
     */
    public	void	cardAccessRequestWithSession( CCReaderEmulationSession session
            , final List<CCCardBlockRequestData> requestBlockList
            , final int	requestBlockInfoIndex
            , final Map<Integer,Map<Integer,byte[]>>
            readBlockData
            , final OnReaderEmulationListener listener)
    {
        final CCCardBlockRequestData blockData =
                requestBlockList.get(requestBlockInfoIndex);

        cardAccessWithCardId(session.getCardId(),
                blockData.getBlockNo(),
                blockData.getDataNo(),
                session.getXSessionId(),
                session.getIdentifier(),
        new OnCardAccessListener() {
            @Override
            public void onCardAccess(@Nullable CCServerSDKCardAccessResponseParser parser,
                                       @Nullable String identifier, @Nullable CCError error)
            {

                if ( error != null )
                {
                    if (listener != null) {
                        listener.onReaderEmulation(null, error);
                    }
                    return;
                }

                Map<Integer,Map<Integer,byte[]>> cardBlockData = parser.getBlockData();

                List<Integer>	keyList = new ArrayList<Integer>(cardBlockData.keySet());

                for ( Integer keyValue :   keyList)
                {
                    // Merging is per data number: an existing entry {1:{0:a}} plus a reply
                    // {1:{1:b}} gives {1:{0:a,1:b}}, and a repeated data number takes the newer
                    // bytes.
                    Map<Integer,byte[]>	dataMap = cardBlockData.get(keyValue);
                    Map<Integer,byte[]> saveMap = readBlockData.get(keyValue);
                    if ( saveMap == null)
                    {
                        saveMap = new HashMap<>();
                    }
                    List<Integer>	dataList = new ArrayList<Integer>(dataMap.keySet());
                    for (Integer dataValue :  dataList)
                    {
                        saveMap.put(dataValue,dataMap.get(dataValue));
                    }
                    // Put back so that a map created just above for a new block number is stored.
                    readBlockData.put(keyValue,saveMap);
                }

                if	( requestBlockList.size() == requestBlockInfoIndex + 1)
                {
                    if (listener != null) {
                        listener.onReaderEmulation(null, error);
                    }

                }else{
                    // Recursion from inside the callback keeps the reads in order, so each
                    // sequence number is used by exactly one outstanding card access.
                    cardAccessRequestWithSession(session,requestBlockList,requestBlockInfoIndex+1,readBlockData, listener);
                }
            }
        });

    }

    // 必要ならカードを作成し、セッションにカードIDを設定する。
    public static void updateCardWithSession (CCReaderEmulationSession session, byte[] hardwareNo, final OnReaderEmulationWithSessionListener listener)
    {
        // The session's identifier and session ID are reused for the create-card request.
        String identifier = session.getIdentifier();
        String xSessionId = session.getXSessionId();

        createCardIfNeeded(xSessionId, hardwareNo, identifier, new OnCreateCardIfNeededListener() {
            @Override
            public void onCreateCardIfNeed(@Nullable byte[] bytes, @Nullable String identifier, @Nullable CCError error) {

                if (error != null)
                {
                    if (listener != null) {
                        listener.onReaderEmulationWithSession(null, error);
                    }
                    return;
                }

                // The same session object is updated and handed back, so callers may keep using
                // their own reference.
                session.setCardId(bytes);
                if (listener != null) {
                    listener.onReaderEmulationWithSession(session,error);
                }

            }
        });

    }

    /**
     * Builds a sorted list of remote vending-machine information from the card in one chain. It
     * opens a new session, reads the often-used machines and their purchase dates, sorts them and
     * keeps the first 16. It then reads passwords for those blocks, fetches each machine's remote
     * data and merges it into the entries. Each step starts inside the previous step's callback.
     */
    public void	getRemoteVendingMachineList(	final OnRemoteVendingMachineListListener listener  )
    {
        final CCCard card = this;
        card.prepareReaderEmulationWithHandler(new OnReaderEmulationWithSessionListener() {
            @Override
            public void onReaderEmulationWithSession(@Nullable CCReaderEmulationSession sessionId, @Nullable final CCError error) {

                final CCReaderEmulationSession  session = sessionId;

                if ( error != null )
                {
                    if (listener != null) {
                        listener.onRemoteVendingMachineList(null, error);
                    }
                    return;
                }


                CCCardOftenUseVMReaderEmulationHelper.getOftenUseVendingMachinesWithSession(card, session,new CCCardOftenUseVMReaderEmulationHelper.OnGetOftenUseVMsListener() {
                    @Override
                    public void onGetOftenUseVMs(@Nullable List<CCOftenUseVM> list, @Nullable final CCError	oftenError) {

                        // Each entry is copied into a temporary info object that collects the
                        // block number, COID and purchase count from the card, and later the date
                        // and remote data.
                        final ArrayList<CCVMTmpRemoteVendingMachineInfo>	vmList = new ArrayList<>(list.size());

                        for (CCOftenUseVM vm:list)
                        {
                            CCVMTmpRemoteVendingMachineInfo v = new CCVMTmpRemoteVendingMachineInfo();
                            v.setBlockNo(vm.getBlockNo());
                            v.setCOID(vm.getCOID());
                            v.setPurchaseCount(vm.getPurchaseCount());
                            vmList.add(v);
                        }
                        // With no entries the listener gets an empty list together with the error
                        // from the often-used read, which may be null or not.
                        if	( vmList.size() == 0)
                        {
                            if (listener != null) {
                                listener.onRemoteVendingMachineList(new ArrayList<CCVMRemoteVendingMachineInfo>(), oftenError);
                            }
                            return;
                        }

                        CCCardPurchaseDateReaderEmulationHelper.getPurchaseDatesWithSession(card,session,new CCCardPurchaseDateReaderEmulationHelper.OnGetPurchaseDatesListener() {
                                    @Override
                                    public void onGetPurchaseDates(@Nullable List<CCPurchaseDate> purchaseDates, @Nullable CCError error) {

                                        // Each purchase date goes to the first entry with the same
                                        // block number; dates whose block matches no entry are
                                        // ignored.
                                        for ( CCPurchaseDate purchaseDate :purchaseDates) {

                                            for (CCVMTmpRemoteVendingMachineInfo vm : vmList) {
                                                if (vm.getBlockNo() == purchaseDate.getBlockNo()) {
                                                    vm.setLastPurchaseDate(purchaseDate.getPurchaseDate());
                                                    break;
                                                }
                                            }
                                        }
                                        // Sorts by purchase count, highest first. On a tie, the
                                        // later last-purchase date comes first when both dates are
                                        // present, and then the lower block number comes first.
                                        // For example, counts 5 and 3 put 5 first; two entries
                                        // with count 4 and equal dates on blocks 2 and 7 put block
                                        // 2 first.
                                        Collections.sort(vmList, new Comparator<CCVMTmpRemoteVendingMachineInfo>() {
                                            @Override
                                            public int compare(CCVMTmpRemoteVendingMachineInfo info1, CCVMTmpRemoteVendingMachineInfo info2) {

                                                if (info1.getPurchaseCount() < info2.getPurchaseCount()) {
                                                    return	1;
                                                } else if (info1.getPurchaseCount() > info2.getPurchaseCount()) {
                                                    return	-1;
                                                } else {
                                                    int result = 0;
                                                    if (info2.getLastPurchaseDate() != null && (info1.getLastPurchaseDate() != null)) {
                                                        result = info2.getLastPurchaseDate().compareTo(info1.getLastPurchaseDate());
                                                    }
                                                    if (result == 0) {
                                                        if (info1.getBlockNo() < info2.getBlockNo()) {
                                                            result = -1;
                                                        } else {
                                                            result = 1;
                                                        }
                                                    }
                                                    return result;

                                                }

                                            }
                                        });
                                        // Clearing the subList view removes those elements from
                                        // vmList itself; with 20 entries, indices 16 to 19 are
                                        // dropped and 16 remain.
                                        if	(vmList.size()>16)
                                        {
                                            List<CCVMTmpRemoteVendingMachineInfo> tmp = vmList.subList(16,vmList.size());
                                            tmp.clear();
                                        }
                                        // Only the blocks of the kept entries are read for
                                        // passwords, so trimmed entries cost no further requests.
                                        ArrayList<Integer> blocks = new ArrayList<>(vmList.size());
                                        for (CCVMTmpRemoteVendingMachineInfo vm:vmList)
                                        {
                                            blocks.add((int) vm.getBlockNo());
                                        }

                                        CCCardOftenUseVMReaderEmulationHelper.readCokeOnPassWordWithSession(card,session,blocks,new CCCardOftenUseVMReaderEmulationHelper.OnGetDictOftenUseVMListener() {
                                            @Override
                                            public void onGetDictOftenUseVM(@Nullable Map<Integer, CCOftenUseVM> oftenUseVMMap, @Nullable CCError error) {
                                                if ( error != null )
                                                {
                                                    if (listener != null) {
                                                        listener.onRemoteVendingMachineList(null, error);
                                                    }
                                                    return;
                                                }

                                                ArrayList<CCOftenUseVM>	oftenVMList =  new ArrayList<>(vmList.size());

                                                // The values are collected in the map's iteration
                                                // order; the final output order comes from vmList,
                                                // so this order only affects the sequence of remote
                                                // requests.
                                                if	(oftenUseVMMap != null)
                                                {
                                                    Iterator entries = oftenUseVMMap.entrySet().iterator();
                                                    while (entries.hasNext()) {
                                                        Map.Entry thisEntry = (Map.Entry) entries.next();
                                                        oftenVMList.add((CCOftenUseVM) thisEntry.getValue());
                                                    }

                                                }

                                                ArrayList<CCVMRemote>	resultList =   new ArrayList<>();

                                                // A null identifier is passed, so these remote
                                                // requests cannot be picked out by identifier.
                                                requestRemoteDatasWithRequestList(oftenVMList, null,0,resultList,new CCCard.OnRequestRemoteDatasWithRequestListListener() {
                                                    @Override
                                                    public void onComplete(@Nullable List<CCVMRemote> vmRemotes, @Nullable CCError error) {
                                                        if ( error != null )
                                                        {
                                                            listener.onRemoteVendingMachineList(null, error);
                                                            return;
                                                        }

                                                        ArrayList<CCVMRemoteVendingMachineInfo> resultVMList = new ArrayList<>(vmList.size());
                                                        // Each remote is matched back to an entry through
                                                        // the COID rebuilt from its auth ID. A remote whose
                                                        // ID cannot be converted, or that matches no entry,
                                                        // is skipped without an error.
                                                        for (CCVMRemote remote: vmRemotes)
                                                        {
                                                            byte[] cokeOnId = CCUtil.stringToBytes(remote.getAuthId());
                                                            try {
                                                                long coid = CCUtil.COIDWithCokeOnID(cokeOnId);

                                                                for ( CCVMTmpRemoteVendingMachineInfo cardInfo : vmList)
                                                                {
                                                                    if ( cardInfo.getCOID() == coid)
                                                                    {
                                                                        cardInfo.setProducts(remote.getProducts());
                                                                        cardInfo. setInfo(remote.getInfo());
                                                                        break;
                                                                    }

                                                                }
                                                            }catch(CCException e){

                                                            }
                                                        }

                                                        // Every kept entry is returned in sorted order,
                                                        // including entries whose remote fetch failed; those
                                                        // simply carry no products or info.
                                                        for (CCVMTmpRemoteVendingMachineInfo	info2:vmList)
                                                        {
                                                            CCVMRemoteVendingMachineInfo vmInfo = info2.remoteVendingMachineInfo();
                                                            resultVMList.add(vmInfo);
                                                        }
                                                        listener.onRemoteVendingMachineList(resultVMList,null);
                                                    }
                                                });

                                            }
                                        });

                            }
                        });

                    }

                });

            }
        });

    }



    /**
     * Returns the internal array, so changing it changes the number used by later requests.
     */
    public byte[] getHardwareNo(){
        return mHardwareNo;
    }

    @Nullable
    public byte[] getCardId() {
        return mCardId;
    }

    /**
     * Stores the reference as given, without copying.
     */
    public void setCardId(byte[] cardId) {
        mCardId = cardId;
    }

    @Nullable
    public byte[] getOneTimeHardwareNo() {
        return mOneTimeHardwareNo;
    }

    /**
     * Sets the value without notifying mCallback, unlike updateOneTimeHardwareNo and
     * clearOneTimeHardwareNo.
     */
    public void setOneTimeHardwareNo(byte[] oneTimeHardwareNo) {
        mOneTimeHardwareNo = oneTimeHardwareNo;
    }

    @Nullable
    public String getXSessionId() {
        return mXSessionId;
    }

    public void setXSessionId(String sessionId) {
        mXSessionId = sessionId;
    }

    public void setOftenUseVMList(List<CCOftenUseVM> oftenUseVMList) {
        mOftenUseVMList = oftenUseVMList;
    }

    public List<CCOftenUseVM> getOftenUseVMList() {
        return mOftenUseVMList;
    }

    public void setCallback(CCCardCallback cb) {
        this.mCallback = cb;
    }

    /**
     * カードを使用するためのセッションを開始する。
     *
     * @param listener 実行が終了ると呼び出される。
     */
    public void prepareReaderEmulationWithHandler(final OnReaderEmulationWithSessionListener listener){
        // Each call authenticates again under a fresh random identifier, so every session gets a
        // new session ID from the server.
        authSDK(UUID.randomUUID().toString(), new OnAuthSDKListener() {
            @Override
            public void onAuthSDK(@Nullable String xSessionID, @Nullable CCError err) {

                CCError error = err;

                // A missing or empty session ID with no transport error is turned into an
                // invalid-response error, so success always carries a usable ID.
                if ((xSessionID == null || xSessionID.length() == 0) && (err == null)) {
                    error = CCErrorHelper.makeInvalidResponseError();

                }

                if (error != null) {
                    if (listener != null) {
                        listener.onReaderEmulationWithSession(null, error);
                    }
                    return;
                }

                // The new session has its own random identifier and no card ID yet, so
                // cardAccessWithSession will create the card before its first read.
                CCReaderEmulationSession session = new CCReaderEmulationSession(xSessionID, UUID.randomUUID().toString());

                if (listener != null) {
                    listener.onReaderEmulationWithSession(session, error);
                }
            }
        });
    }

    /**
     * ワンタイムハードウェアNoを登録する。
     *
     * @param session  セッション情報
     * @param listener 実行が終了ると呼び出される。
     */
    public void publishOnetimeHardwareNoWithSession(CCReaderEmulationSession session,
                                                    final OnPublishOnetimeHardwareNoWithSessionListener listener) {
        // Goes through updateOneTimeHardwareNo so that the stored value and mCallback are updated
        // before this listener runs.
        updateOneTimeHardwareNo(session.getXSessionId(), getHardwareNo(), session.getIdentifier(),
                new OnPublishOneTimeHardwareNoListener() {
                    @Override
                    public void onPublishOnetimeHardwareNo(@Nullable byte[] bytes, @Nullable String identifier, @Nullable CCError error) {
                        if (listener != null) {
                            listener.onPublishOnetimeHardwareNoWithSession(bytes, error);
                        }
                    }
                }
        );
    }

    public void updateOneTimeHardwareNo(String xSessionId,byte[] hardwareNo, String identifier, final OnPublishOneTimeHardwareNoListener listener) {
        publishOneTimeHardwareNo(xSessionId,hardwareNo, identifier, new OnPublishOneTimeHardwareNoListener() {
            @Override
            public void onPublishOnetimeHardwareNo(@Nullable byte[] bytes, @Nullable String identifier, @Nullable CCError error) {
                // Only a successful reply with bytes replaces the stored value; on failure the
                // previous one-time hardware number is kept.
                if (error == null && bytes != null) {
                    mOneTimeHardwareNo = bytes.clone();
                    if (mCallback != null) {
                        // The callback receives the stored copy, while the listener below receives
                        // the server's original array.
                        mCallback.onUpdateOneTimeHardwareNo(CCCard.this, mOneTimeHardwareNo);
                    }
                }

                if (listener != null) {
                    listener.onPublishOnetimeHardwareNo(bytes, identifier, error);
                }
            }
        });
    }

    public void clearOneTimeHardwareNo() {
        // The callback is sent only when a value existed, so clearing twice notifies once.
        boolean needNotification = (mOneTimeHardwareNo != null);
        mOneTimeHardwareNo = null;
        if (needNotification && mCallback != null) {
            mCallback.onUpdateOneTimeHardwareNo(this, null);
        }

    }

    /**
     * カードへアクセスする。
     *
     * @param systemId システムID
     * @param serviceId サービスID
     * @param blockNo ブロックNo
     * @param dataNo データNo
     * @param listener     実行が終了ると呼び出される。
     */
    public void readerEmulation(int systemId, int serviceId,long blockNo, long dataNo, final OnReaderEmulationListener listener) {
        // Runs a complete, self-contained exchange for one block: authenticate, create the card if
        // needed, open with mode 0, read, close with mode 1, then report. Every step uses a fresh
        // random identifier. The card ID stays local and is not stored in mCardId. Any error ends
        // the chain with null data.
        authSDK(UUID.randomUUID().toString(), new OnAuthSDKListener() {
            @Override
            public void onAuthSDK(@Nullable String xSessionID, @Nullable CCError err) {

                CCError error = err;

                if ((xSessionID == null || xSessionID.length() == 0) && (err == null)) {
                    error = CCErrorHelper.makeInvalidResponseError();

                }

                if (error != null) {
                    if (listener != null) {
                        listener.onReaderEmulation(null, error);
                    }
                    return;
                }

                // The card is looked up or created from this instance's hardware number each time.
                createCardIfNeeded(xSessionID, mHardwareNo, UUID.randomUUID().toString(), new OnCreateCardIfNeededListener() {
                    @Override
                    public void onCreateCardIfNeed(@Nullable byte[] cardId, @Nullable String identifier, @Nullable CCError err) {

                        CCError error = err;

                        if (error != null) {
                            if (listener != null) {
                                listener.onReaderEmulation(null, error);
                            }
                            return;
                        }

                        sessionControl((byte) 0, systemId, serviceId, cardId, xSessionID, UUID.randomUUID().toString(), new OnSessionControlListener() {
                            @Override
                            public void onSessionControl(@Nullable String identifier, @Nullable CCError err) {

                                CCError error = err;

                                if (error != null) {
                                    if (listener != null) {
                                        listener.onReaderEmulation(null, error);
                                    }
                                    return;
                                }


                                // This read advances the instance's sequence number like any other
                                // card access.
                                CCCard.this.cardAccessWithCardId(cardId, blockNo, dataNo, xSessionID, UUID.randomUUID().toString(), new OnCardAccessListener() {
                                    @Override
                                    public void onCardAccess(@Nullable CCServerSDKCardAccessResponseParser parser, @Nullable String identifier, @Nullable CCError err) {

                                        CCError error = err;

                                        Map<Integer, Map<Integer, byte[]>> cardBlockData = null;
                                        if (error != null) {
                                            if (listener != null) {
                                                listener.onReaderEmulation(null, error);
                                            }
                                            return;
                                        }

                                        if (parser != null) {
                                            cardBlockData = parser.getBlockData();
                                        }

                                        // Captured in a final variable so the close callback can
                                        // deliver it.
                                        final Map<Integer, Map<Integer, byte[]>> responseBlockData = cardBlockData;

                                        sessionControl((byte) 1, systemId, serviceId, cardId, xSessionID, UUID.randomUUID().toString(), new OnSessionControlListener() {
                                            @Override
                                            public void onSessionControl(@Nullable String identifier, @Nullable CCError err) {

                                                CCError error = err;

                                                // A failure to close the session discards the block
                                                // data already read and reports only the error.
                                                if (error != null) {
                                                    if (listener != null) {
                                                        listener.onReaderEmulation(null, error);
                                                    }
                                                    return;
                                                }

                                                if (listener != null) {
                                                    listener.onReaderEmulation(responseBlockData, null);
                                                }
                                            }
                                        });
                                    }
                                });
                            }
                        });

                    }
                });
            }
        });
    }

    public void cardAccessWithSession(CCReaderEmulationSession session
            , int systemId
            , int serviceId
            , long blockNo
            , long dataNo
            , final OnReaderEmulationListener listener) {
        // Wraps the single block and data number into a one-element request list with a null third
        // argument, so both overloads share one path.
        List<CCCardBlockRequestData> rbd = new ArrayList<>();
        rbd.add(CCCardBlockRequestData.requestDataWithBlockNo(blockNo,dataNo,null));

        cardAccessWithSession(session,systemId,serviceId,rbd,listener);
    }
    public void cardAccessWithSession(CCReaderEmulationSession session
            , int systemId
            , int serviceId
            , List<CCCardBlockRequestData> requestBlockList
            , final OnReaderEmulationListener listener)
    {
        // Results from every block are merged into this one map by cardAccessRequestWithSession
        // and delivered only after the session is closed.
        final Map<Integer, Map<Integer, byte[]>> resultList = new HashMap<Integer, Map<Integer, byte[]>>(requestBlockList.size());

        final CCReaderEmulationSession _session = session;
        final List<CCCardBlockRequestData> _requestBlockList = requestBlockList;

        // Type 0 opens the session; the close step below sends 0x01.
        final byte _type = 0x00;
        final int _systemId = systemId;
        final int _serviceId = serviceId;

        // A session without a card ID first gets one from updateCardWithSession; both branches
        // then run the same open, read and close sequence under the session's identifier.
        if ( session.getCardId() == null) {
            updateCardWithSession(session, mHardwareNo, new OnReaderEmulationWithSessionListener() {
                @Override
                public void onReaderEmulationWithSession(@Nullable CCReaderEmulationSession _session, @Nullable CCError error) {

                    if ( error != null)
                    {
                        if (listener != null) {
                            listener.onReaderEmulation(null, error);
                        }
                        return;
                    }

                    CCCard.this.sessionControl(_type, _systemId, _serviceId, _session.getCardId(), _session.getXSessionId(), _session.getIdentifier(), new OnSessionControlListener() {
                        @Override
                        public void onSessionControl(@Nullable String identifier, @Nullable CCError err)
                        {
                            CCError error = err;

                            if ( error != null)
                            {
                                if (listener != null) {
                                    listener.onReaderEmulation(null, error);
                                }
                                return;
                            }

                            // The read starts at index 0 and fills resultList; the block data
                            // passed to this callback is null and is ignored.
                            CCCard.this.cardAccessRequestWithSession(_session,_requestBlockList,0,resultList, new OnReaderEmulationListener() {
                                @Override
                                public void onReaderEmulation(@Nullable Map<Integer, Map<Integer, byte[]>> blockData, @Nullable CCError error) {
                                    CCError error2 = error;
                                    if ( error2 != null)
                                    {
                                        if (listener != null) {
                                            listener.onReaderEmulation(null, error2);
                                        }
                                        return;
                                    }

                                    // The session is closed only after every block has been read
                                    // successfully; an earlier failure returns without sending the
                                    // close.
                                    CCCard.this.sessionControl(	(byte)0x01, _systemId, _serviceId,
                                            _session.getCardId(), _session.getXSessionId(), _session.getIdentifier(), new OnSessionControlListener() {
                                        @Override
                                        public void onSessionControl(@Nullable String identifier, @Nullable CCError err) {
                                            CCError error = err;

                                            if ( error != null)
                                            {
                                                if (listener != null) {
                                                    listener.onReaderEmulation(null, error);
                                                }
                                                return;
                                            }
                                            if (listener != null) {
                                                // resultList holds the merged data for all requested
                                                // blocks, keyed by block number and then data
                                                // number.
                                                listener.onReaderEmulation(resultList, error);
                                            }
                                        }
                                    });
                                }
                            });
                        }
                    });
                }
            });
        } else {
            // The card ID is already known, so the session is opened right away.
            CCCard.this.sessionControl((byte) 0x00, _systemId, _serviceId, _session.getCardId(), _session.getXSessionId(), _session.getIdentifier(), new OnSessionControlListener() {
                @Override
                public void onSessionControl(@Nullable String identifier, @Nullable CCError err) {

                    CCError error = err;

                    if ( error != null)
                    {
                        if (listener != null) {
                            listener.onReaderEmulation(null, error);
                        }
                        return;
                    }

                    // Same block-by-block read into resultList as in the branch above.
                    CCCard.this.cardAccessRequestWithSession(_session, _requestBlockList, 0, resultList, new OnReaderEmulationListener() {
                        @Override
                        public void onReaderEmulation(@Nullable Map<Integer,Map<Integer,byte[]>> blockData, @Nullable CCError err) {

                            CCError error = err;

                            if ( error != null)
                            {
                                if (listener != null) {
                                    listener.onReaderEmulation(null, error);
                                }
                                return;
                            }

                            // Closing the session with 0x01 must succeed before the data is
                            // reported.
                            CCCard.this.sessionControl((byte)0x01, _systemId, _serviceId, _session.getCardId(), _session.getXSessionId(), _session.getIdentifier(), new OnSessionControlListener() {
                                @Override
                                public void onSessionControl(@Nullable String identifier, @Nullable CCError err) {

                                    CCError error = err;

                                    if ( error != null)
                                    {
                                        if (listener != null) {
                                            listener.onReaderEmulation(null, error);
                                        }
                                        return;
                                    }

                                    if (listener != null) {
                                        // A successful close delivers the merged map together with
                                        // a null error.
                                        listener.onReaderEmulation(resultList, error);
                                    }
                                }
                            });
                        }
                    });
                }
            });
        }


    }

}
