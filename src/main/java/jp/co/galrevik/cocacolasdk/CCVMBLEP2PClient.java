/*
 * Runs one BLE peripheral session. It discovers services and characteristics, enables
 * notifications and authorizes, then exchanges framed commands and responses over characteristics.
 * It also relays card-emulation traffic to CCCard and PIO traffic to a CCVMPIOSession. Public
 * methods build a CCVMCommand, write it through request() and park it in mCommand until a response
 * notification or read is parsed by onResponseNotifyForCharacteristic. onResponseCommand then
 * routes it to a CCVMBLEP2PClientCallback method. Work that arrives while a read, write or command
 * is pending goes into mWaitProcessInfos and is replayed after each completion. The new CA flag
 * picks the service layout, discovery order and acknowledgment rules.
 */
package jp.co.galrevik.cocacolasdk;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;

import java.io.IOException;
import java.net.URL;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import jp.co.galrevik.cocacolasdk.ble.CCVMBLECharacteristicInfo;

class CCVMBLEP2PClient {
    /**
     * Timeouts passed as the last argument of the CCVMPeripheral discoverServices,
     * discoverCharacteristics, readValue, writeValue and setNotifyValue calls. Only the
     * command-response value is used by this class itself, as a java.util.Timer delay in
     * milliseconds.
     */
    private final static long   CCVMBLEP2PClientTimeoutIntervalDiscoverServices = 10000;
    private final static long   CCVMBLEP2PClientTimeoutIntervalDiscoverCharacteristic = 10000;
    private final static long   CCVMBLEP2PClientTimeoutIntervalRead = 3000;
    private final static long   CCVMBLEP2PClientTimeoutIntervalWrite = 3000;
    private final static long   CCVMBLEP2PClientTimeoutIntervalSetNotifyValue = 3000;
    /**
     * Delay of the response timer armed by addRequestTimeoutIfNeeds, which arms it only for
     * command 3840. If no notification on the keyed characteristic arrives within 500 ms of
     * sending, the pending command is completed with a timeout error.
     */
    private final static long   CCVMBLEP2PClientTimeoutIntervalCommandResponse = 500;

    /**
     * Listener that sendCommandToInternalService wraps into a CCVMCommand completion. The second
     * argument carries the completion's result value: response.getErrorCode() when a response was
     * parsed, 0 when the command failed. onResponseCommand treats a non-zero value as a failure
     * for most commands.
     */
    public interface OnSendCommandListener {
        void onSendCommand(
                int commandId, int commandIdField, Map<String, Object> result, CCError error);
    }

    /**
     * Set once in the constructor, which also registers mPeripheralCallback on it, so every BLE
     * event for this peripheral enters through that callback object.
     */
    private CCVMPeripheral              mPeripheral;
    /**
     * Entry point for the asynchronous BLE events. The read, write and notify handlers map the
     * characteristic to a request or notify code through CCVMBLEP2PClientUtil, act on it, and then
     * drain queued work, because a completed operation may have left the link idle.
     */
    private CCVMPeripheral.CCVMPeripheralCallback        mPeripheralCallback = new CCVMPeripheral.CCVMPeripheralCallback() {
        @Override
        public void onDisconnectWithError(CCVMPeripheral peripheral, @Nullable CCError error) {
            // A link loss is forwarded with its error, which may be null. Queued work and response
            // timers are cleared later by onPeripheralWillConnect.
            CCLog.d("切断通知");
            if (mCallback != null) {
                mCallback.onRequestDisconnect(CCVMBLEP2PClient.this, error);
            }
        }

        @Override
        public void onDiscoverCharacteristicsForService(CCVMPeripheral peripheral, @Nullable UUID serviceUUID, @Nullable CCError error) {
            CCLog.d(String.format("BLEのキャラクタリスティックを発見 %s", error));

            // Peripheral errors are rewrapped as CCErrorRequestFailed with an empty message,
            // keeping only the user info of the incoming error. The same rewrap is repeated in the
            // other handlers.
            CCError        errorTemp = error;
            if (errorTemp != null) {
                errorTemp = new CCError(CCError.CCErrorRequestFailed, "", errorTemp.getUserInfo());
            }

            if (errorTemp != null) {
                // In fast discovery (old CA before authorize) a failure drops the connection
                // through onRequestDisconnect. Otherwise it is reported as the result of the full
                // characteristic setup through onAllCharacteristicAvailable.
                if (mFastServiceDiscovering) {
                    requestDisconnect(errorTemp);
                } else {
                    if (mCallback != null) {
                        mCallback.onAllCharacteristicAvailable(CCVMBLEP2PClient.this, errorTemp);
                    }
                }
                return;
            }

            CCLog.d(String.format("service %s", serviceUUID));
            // This service is removed; the next service is discovered, and notification setup
            // starts once every service has finished. A service reported as not found (null)
            // ends the discovery.
            mDiscoverCharacteristicServiceUUIDs.remove(serviceUUID);
            // Example: services [A, B]. The report for A leaves [B] and starts discovery of B. The
            // report for B leaves an empty list and falls through to notification setup.
            if (serviceUUID != null && !mDiscoverCharacteristicServiceUUIDs.isEmpty()) {
                UUID        nextServiceUUID = mDiscoverCharacteristicServiceUUIDs.get(0);
                List<UUID> nextCharacteristicUUIDs = CCVMBLEP2PClientUtil.characteristicUUIDsForServiceUUID(nextServiceUUID, isNewCA());
                mPeripheral.discoverCharacteristics(nextCharacteristicUUIDs, nextServiceUUID, CCVMBLEP2PClientTimeoutIntervalDiscoverCharacteristic);
                return;
            }
            CCLog.d("BLEのキャラクタリスティックを全て探索完了");
            // For old CA in fast discovery, shouldSetNotifyCharacteristic returns null, so this
            // reports onConnect at once. Otherwise it starts the chain that enables notifications
            // one characteristic at a time.
            requestSetNotifyValueIfNeeds(mPeripheral);
        }

        @Override
        public void onDiscoverServices(CCVMPeripheral peripheral, List<UUID> services, @Nullable CCError error) {
            CCLog.d(String.format("BLEの全サービスの探索終了 %s", error));

            CCError        errorTemp = error;
            if (errorTemp != null) {
                errorTemp = new CCError(CCError.CCErrorRequestFailed, "", errorTemp.getUserInfo());
            }

            // An empty or missing service list is treated like an error. In that case errorTemp
            // can still be null, so onRequestDisconnect may receive a null error.
            if (errorTemp != null || services == null || services.size() == 0) {
                requestDisconnect(errorTemp);
                return;
            }

            // The list object passed in is kept and later shrunk by remove() in
            // onDiscoverCharacteristicsForService, so its size tracks the services still to be
            // searched.
            mDiscoverCharacteristicServiceUUIDs = services;

            CCLog.d(String.format("BLEのキャラクタリスティックを探索開始 サービス数 %d", services.size()));
            // Characteristic discovery starts with the first discovered service; the rest follow
            // one at a time.
            UUID        serviceUUId = mDiscoverCharacteristicServiceUUIDs.get(0);
            List<UUID> characteristicUUIDs = CCVMBLEP2PClientUtil.characteristicUUIDsForServiceUUID(serviceUUId, isNewCA());
            mPeripheral.discoverCharacteristics(characteristicUUIDs, serviceUUId, CCVMBLEP2PClientTimeoutIntervalDiscoverCharacteristic);
        }

        @Override
        public void onNotidyValueForCharacteristic(CCVMPeripheral peripheral, UUID serviceUUID, UUID characteristicUUID, byte[] value, @Nullable CCError error) {
            // Notifications go through the same dispatcher as replayed ones. Parsing a response
            // clears mCommand, which can let the queue drain that follows start deferred work.
            String          characteristicName = CCVMBLEP2PClientUtil.characteristicName(characteristicUUID, isNewCA());

            CCLog.d(String.format("NotifyValue %s UUID %s value %s error %s", characteristicName, characteristicUUID, CCUtil.bytesToString2(value), error));

            onNotifyForCharacteristic(serviceUUID, characteristicUUID, value, error);

            CCLog.d("通知の処理待ちを処理する");

            processWaitProcessInfoIfNeeded();
        }

        // Reads are routed by request code. For most codes this re-enters the notify dispatcher,
        // which is how a re-read issued by retryReadNotifyValueForCharacteristic gets its second
        // parse.
        @Override
        public void onReadValueForCharacteristic(CCVMPeripheral peripheral, UUID serviceUUID, UUID characteristicUUID, byte[] value, @Nullable CCError error) {
            String          characteristicName = CCVMBLEP2PClientUtil.characteristicName(characteristicUUID, isNewCA());

            CCLog.d(String.format("UpdateValue %s UUID %s value %s error %s", characteristicName, characteristicUUID, CCUtil.bytesToString2(value), error));

            onUpdateValueForCharacteristic(serviceUUID, characteristicUUID, value, error);

            processWaitProcessInfoIfNeeded();
        }

        @Override
        public void onUpdateNotificationStateForCharacteristic(CCVMPeripheral peripheral, UUID serviceUUID, UUID characteristicUUID, @Nullable CCError error) {
            String          characteristicName = CCVMBLEP2PClientUtil.characteristicName(characteristicUUID, isNewCA());

            CCLog.d(String.format("UpdateNotifyState %s UUID %s error %s", characteristicName, characteristicUUID, error));

            CCError        errorTemp = error;
            if (errorTemp != null) {
                errorTemp = new CCError(CCError.CCErrorRequestFailed, "", errorTemp.getUserInfo());
            }

            // A failed enable is fatal in fast discovery. Otherwise the chain stops and the error
            // is reported as the setup result. Success moves on to the next notify-capable
            // characteristic.
            if (errorTemp != null) {
                if (mFastServiceDiscovering) {
                    requestDisconnect(errorTemp);
                } else {
                    mCallback.onAllCharacteristicAvailable(CCVMBLEP2PClient.this, errorTemp);
                }
            } else {
                // The chain ends when shouldSetNotifyCharacteristic finds no notify-capable
                // characteristic left that is not yet notifying. At that point
                // requestSetNotifyValueIfNeeds reports completion.
                requestSetNotifyValueIfNeeds(peripheral);
            }
        }

        @Override
        public void onWriteValueForCharacteristic(CCVMPeripheral peripheral, UUID serviceUUID, UUID characteristicUUID, @Nullable CCError error) {
            String          characteristicName = CCVMBLEP2PClientUtil.characteristicName(characteristicUUID, isNewCA());

            CCLog.d(String.format("onWriteValue %s UUID %s error %s", characteristicName, characteristicUUID, error));

            CCError        errorTemp = error;
            if (errorTemp != null) {
                errorTemp = new CCError(CCError.CCErrorRequestFailed, "", errorTemp.getUserInfo());
            }

            // 新CAのUIO応答の書き込み完了時は、UIO応答のキューを削除し、切断要求が保留されていれば通知する
            if (characteristicUUID.toString().toUpperCase(Locale.ROOT).equals("53AD7331-90A2-4626-9A26-66C49C926C37")) {
                removeUIOResponseQueue();

                // A disconnect request that arrived while this acknowledgment write was in flight
                // was stored by onRequestDisconnectNotifyForCharacteristic in new CA mode. It is
                // reported only now that the acknowledgment has been written, and the rest of this
                // handler is skipped.
                if (mUioResponseAfterDisconnect != null) {
                    CCVMDisconnect disconnectInfo = mUioResponseAfterDisconnect;
                    mUioResponseAfterDisconnect = null;
                    if (mCallback != null) {
                        mCallback.onRequestDisconnect(CCVMBLEP2PClient.this, disconnectInfo.isCardSpecificInformation(), disconnectInfo.getCardIDm());
                    }
                    return;
                }
            }

            // UIO応答のキューが残っている場合は処理しないで、UIO応答のキューを続けて実行
            boolean    isProcessUIOResponseQueue = processUIOResponseQueue();
            if (isProcessUIOResponseQueue) {
                return;
            }

            // Maps the written characteristic back to the request code that produced it. This is
            // the same code space that request() switches on, so 3-6 and 9-12 here are write
            // requests.
            int     commandId = CCVMBLEP2PClientUtil.writeRequestOfCharacteristicUUID(characteristicUUID, serviceUUID, isNewCA());

            // 書き込んだリクエストに対応する通知の待ち処理を探す
            CCVMWaitProcessInfo    waitProcessInfo = null;
            // A notification that arrived while this write was pending was queued as a wait item.
            // The pairs below link each write request to the notify code it expects. Example: a
            // completed write of request 9 picks the first queued item whose characteristic maps
            // to notify 9, and request 3 picks notify 2.
            for (CCVMWaitProcessInfo info: mWaitProcessInfos) {
                int notify = CCVMBLEP2PClientUtil.notifyOfCharacteristicUUID(info.getServiceUUID(), info.getCharacteristicUUID(), isNewCA());
                if ((notify == 2 && commandId == 3)
                        || (notify == 3 && commandId == 4)
                        || (notify == 4 && commandId == 5)
                        || (notify == 9 && commandId == 9)) {
                    waitProcessInfo = info;
                    break;
                }
            }

            if (waitProcessInfo != null) {
                // Taken out of the queue before it is processed, so the drain at the end of this
                // handler does not run the same item a second time.
                mWaitProcessInfos.remove(waitProcessInfo);
            }

            CCLog.dfmt("処理したい待ち処理 %s", waitProcessInfo);

            // After a failed write the matched item is dropped rather than replayed, since it has
            // already left the queue.
            if (errorTemp != null) {
                CCLog.d("writeのackがエラーのため待ち処理は処理しない");
                waitProcessInfo = null;
            }

            // Request 6 is the write made by cardEmulationReceiveResultFromServer. Its completion,
            // success or failure, ends the emulation round. Requests 3, 4, 5 and 9 carry command
            // frames whose answer normally arrives later as a notification.
            switch (commandId) {
                case 6:
                case 12:
                {
                    if (mCallback != null) {
                        mCallback.onEndCardEmulation(CCVMBLEP2PClient.this);
                    }
                    break;
                }

                case 3:
                case 4:
                case 5:
                case 9:
                {
                    // 認証前のLED設定の場合、書き込み完了で完了とする
                    if (mCommand != null
                            && mCommand.getCommandId() == 6
                            && !mAuthorized) {
                        // Before authorization the LED command completes on its write
                        // acknowledgment. onResponseCommand case 6 reports only when authorized,
                        // so each state has its own completion point and the write error, if any,
                        // is what onSetLEDStatus receives here.
                        mCommand = null;

                        if (mCallback != null) {
                            CCSDK.outputLap("LED設定完了", 8);
                            mCallback.onSetLEDStatus(CCVMBLEP2PClient.this, errorTemp);
                        }
                        break;
                    }

                    // A failed command write cannot produce a response, so mCommand is cleared and
                    // its completion gets the error with result 0. On success mCommand stays set
                    // until the response notification arrives.
                    if (errorTemp != null) {
                        int			commandId2 = 0;
                        CCVMCommand	command = mCommand;
                        CCVMCommand.CompletionHandler completion = null;
                        mCommand = null;
                        if (command != null) {
                            commandId2 = command.getCommandId();
                            completion = command.getCompletion();
                        }
                        
                        if (completion != null && command != null) {
                            CCLog.dfmt("コマンド送信 %d リクエスト %d エラー発生1", command.getCommandId(), commandId);

                            completion.onComplete(commandId2, 0, null, errorTemp);
                        } else {
                            CCLog.dfmt("コマンド送信 %d リクエスト %d エラー発生2", -1, commandId);
                        }
                    } else {
                        CCLog.dfmt("コマンド送信 %d リクエスト %d 完了", mCommand != null ? mCommand.getCommandId() : -1, commandId);
                    }
                    break;
                }

                // In the shown callers, request 10 carries UIO acknowledgments and request 11
                // carries PIO server data. Neither has a completion to run, so their write result
                // is only logged.
                case 10:
                {
                    CCLog.dfmt("コマンド送信 %04x リクエスト %d 完了", mCommand != null ? mCommand.getCommandId() : -1, commandId);
                    break;
                }

                case 11:
                {
                    CCLog.dfmt("コマンド送信 %04x リクエスト %d 完了", mCommand != null ? mCommand.getCommandId() : -1, commandId);
                    break;
                }

                default:
                    break;
            }

            // The matched notification is replayed first and the general queue is drained
            // afterwards. A response that raced this write is therefore handled before unrelated
            // queued work.
            processWaitProcessInfo(waitProcessInfo);

            processWaitProcessInfoIfNeeded();
        }
    };
    /**
     * Receiver of every outcome, set by setCallback. Most uses check it for null before calling.
     */
    private CCVMBLEP2PClientCallback    mCallback;
    /**
     * The single command awaiting its response. While non-null it blocks new commands in
     * checkExlcusiveOfRequest and non-exempt requests in the busy checks. It is cleared when its
     * response is parsed, when its write fails, or when the 3840 timeout fires.
     */
    private CCVMCommand 				mCommand;

    /**
     * Shared parser handed to commands and used to parse UIO frames. readIndividualMachineInfo
     * stores fresh one-time data in it before sending command 10.
     */
    private CCVMCommandParser           mParser;
    /**
     * Single-retry marks keyed by the service UUID string followed by the characteristic UUID
     * string. A TRUE entry means one re-read has already been issued for that characteristic.
     */
    private Map<String, Object>         mRetryReadValue;
    /**
     * Deferred work in arrival order. Type 1 replays a notification, type 2 re-issues a write and
     * type 3 re-issues a read (see processWaitProcessInfo). An item may also carry the command
     * that was being sent when it was queued. As a CopyOnWriteArrayList it lets the for-each loops
     * run over a snapshot, so removing items cannot throw ConcurrentModificationException.
     */
    private List<CCVMWaitProcessInfo>   mWaitProcessInfos;
	
	private boolean                     mNewCA;
	private CCCard                      mCard;
	private long                        mUserId;
	/**
	 * Handle of the CCCard emulation in progress, used by onPeripheralWillConnect to cancel it. It
	 * is cleared when the emulation callback runs.
	 */
	private String                      mCardEmulationIdentifier;
    /**
     * Session id from the last emulation result, passed into the next cardEmulation call. A null
     * or empty id returned by CCCard does not overwrite a stored one.
     */
    private String                      mCardEmulationSessionId;

    /**
     * Rolling sequence number embedded in each outgoing command and advanced after each send; see
     * incrementSequenceNo for the range.
     */
    private int                         mSequenceNo;
    /**
     * Set by a zero-result authorization response (command 2). It gates most commands in
     * sendCommandToInternalService and decides where LED command 6 completes.
     */
    private boolean                     mAuthorized;
    /**
     * Accumulates product frames across the chained command 3 reads. It is non-null only between
     * readProducts() and the final frame or an error.
     */
    private List<CCVMProduct>           mProductsBuffer;
    private CCVMInfo                    mInfo;
    private CCVMCapability              mCapability;
    private CCVMDeviceInfo              mDeviceInfo;
    /**
     * True for old CA from connect until authorize. While true, notifications are not enabled and
     * discovery failures drop the connection at once.
     */
    private boolean                     mFastServiceDiscovering;
    /**
     * Services whose characteristics are still to be discovered. The head is the service whose
     * discovery is in progress.
     */
    private List<UUID>                  mDiscoverCharacteristicServiceUUIDs;
    private boolean mNextGeneration;

    // UIOのレスポンス用
    private List<CCVMCommand>       mUioResponseCommandList;    // レスポンスコマンドのキュー
    /**
     * Head of mUioResponseCommandList whose acknowledgment write has been started. While non-null,
     * no other acknowledgment starts until onWriteValueForCharacteristic sees that write finish.
     */
    private CCVMCommand             mUioResponseCommand;        // 実行中のレスポンスコマンド
    /**
     * Disconnect request held in new CA mode until the pending UIO acknowledgment write completes.
     */
    private CCVMDisconnect          mUioResponseAfterDisconnect;   // 切断要求後のレスポンスコマンド

    // PIO用
    private CCVMPIOSession          mPioSession;
    /**
     * Server data is written to the peripheral with request 11 and ignoreExclusive true, so a
     * command awaiting its response does not hold it back. Only a read or write in flight on the
     * same characteristic defers it, as a type 2 write item.
     */
    private CCVMPIOSession.CCVMPIOSessionListener mPioSessionListener = new CCVMPIOSession.CCVMPIOSessionListener() {
        @Override
        public void onReceiveData(CCVMPIOSession session, byte[] data) {
            UUID    characteristicUUID = CCVMBLEP2PClientUtil.characteristicUUIDOfCmd(11);

            if (canReadWriteToPeripheralForNewCA(mPeripheral, characteristicUUID, true)) {
                try {
                    // A CCException here is only logged and the server data is not written.
                    request(11, data, true);
                    CCLog.d("PIO処理結果のデータ書き込みに成功");
                } catch (CCException e) {
                    CCLog.d("PIO処理結果のデータ書き込みに失敗 SDKは待機状態へ移行");
                }
            } else {
                CCLog.d("自販機へアクセス中の処理があるため、PIO処理結果のデータ書き込みをキューへ追加");
                UUID    serviceUUID = CCVMBLEP2PClientUtil.serviceUUIDOfCmd(11, isNewCA());

                CCVMWaitProcessInfo    waitProcessInfo = new CCVMWaitProcessInfo(characteristicUUID, serviceUUID, 2, data, null);
                mWaitProcessInfos.add(waitProcessInfo);
                String          characteristicName = CCVMBLEP2PClientUtil.characteristicName(characteristicUUID, isNewCA());
                CCLog.dfmt("通知の処理待ち追加 %s 残り %d", characteristicName, mWaitProcessInfos.size());
            }
        }
    };

    /**
     * Response timers keyed by an uppercased characteristic UUID string. onNotifyForCharacteristic
     * cancels the one whose key matches the notifying characteristic.
     */
    private HashMap<String, Timer> mResponseTimeoutTimers;

    /**
     * Registers the peripheral callback and creates the PIO session, so both exist before any
     * connection is made. mSequenceNo and mAuthorized start at their Java defaults, 0 and false.
     */
    public CCVMBLEP2PClient(CCVMPeripheral peripheral, CCCard card, long userId, boolean newCA) {
        super();

        mCard = card;
        mUserId = userId;
        mNewCA = newCA;
		
        mPeripheral = peripheral;
        mPeripheral.setCallback(mPeripheralCallback);

        mParser = CCVMCommandParser.parser();
        mRetryReadValue = new HashMap<>();
        mWaitProcessInfos = new CopyOnWriteArrayList<>();

        mUioResponseCommandList = new ArrayList<>();
        mUioResponseCommand = null;

        mUioResponseAfterDisconnect = null;

        // PIOサーバーとのセッションを作成する
        mPioSession = new CCVMPIOSession(CCSDK.pioServerHost(), CCSDK.pioServerPort(), mPioSessionListener);

        mResponseTimeoutTimers = new HashMap<>();
    }

    /**
     * Arms a one-shot response timer for command 3840 only. The Timer thread posts its expiry to
     * the main Looper, so the expiry code runs on the main thread.
     */
    private void addRequestTimeoutIfNeeds(CCVMCommand command) {
        // A command that went to the wait queue is not mCommand yet, so nothing is armed.
        // processWaitProcessInfo and onResponseNotifyForCharacteristic call this again once they
        // install a queued or chained command.
        if (mCommand == null
                || mCommand.getCommandId() != command.getCommandId()) {
            return;
        }

        if (command.getCommandId() == 3840) {
            final int commandId = command.getCommandId();
            CCLog.dfmt("responseTimeoutTimers %sをタイムアウトタイマーに追加", "2B2A5CC3-83E7-4C86-9435-4F8793DC0678");
            Timer   timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    Handler uiThreadHandler = new Handler(Looper.getMainLooper());
                    uiThreadHandler.post(new Runnable() {
                        public void run() {
                            // The command may already have been answered or replaced during the
                            // delay. In that case the expiry does nothing.
                            if (mCommand == null || commandId != mCommand.getCommandId()) {
                                return;
                            }
                            CCLog.dfmt("responseTimeoutTimers %d タイムアウトを実行", mCommand.getCommandId());
                            Timer expiredTimer = mResponseTimeoutTimers.remove("2B2A5CC3-83E7-4C86-9435-4F8793DC0678");
                            if (expiredTimer != null) {
                                expiredTimer.cancel();
                            }

                            CCError error = CCErrorHelper.makeTimeoutError();
                            CCVMCommand cmd = mCommand;
                            mCommand = null;
                            cmd.getCompletion().onComplete(commandId, 0, null, error);
                        }
                    });
                }
            }, CCVMBLEP2PClientTimeoutIntervalCommandResponse);

            // Stored under the same fixed string that onNotifyForCharacteristic builds from an
            // uppercased notifying UUID, so a notification on that characteristic cancels this
            // timer before it fires.
            mResponseTimeoutTimers.put("2B2A5CC3-83E7-4C86-9435-4F8793DC0678", timer);
        }
    }

    /**
     * Global busy check. It returns false if any characteristic of any service in the current
     * layout has a read or write in flight. Unless excludeCommandRequestService is set, it also
     * returns false while a command awaits its response. Example: a pending write on one
     * characteristic blocks a read on any other.
     */
    private boolean canReadWriteToPeripheral(CCVMPeripheral peripheral, boolean excludeCommandRequestService) {
        // 読み書きして処理中か判別
        List<String> serviceUuidStrings = CCVMBLEP2PClientUtil.serviceUUIDStringsWithNewCA(isNewCA());
        
        for (String serviceUuidString: serviceUuidStrings) {
            List<String> characteristicUUIDStrings = CCVMBLEP2PClientUtil.characteristicUUIDsForServiceUUIDString(serviceUuidString, isNewCA());
            for (String characteristicUUIDString : characteristicUUIDStrings) {
                if (peripheral.isReadValueForCharacteristicUUIDString(characteristicUUIDString, serviceUuidString)) {
                    CCLog.dfmt("🌟canReadWriteToPeripheral isReadValueForCharacteristicUUIDStringで処理中がある %s", characteristicUUIDString);
                    return false;
                }

                if (peripheral.isWriteValueForCharacteristicUUIDString(characteristicUUIDString, serviceUuidString)) {
                    CCLog.dfmt("🌟canReadWriteToPeripheral isWriteValueForCharacteristicUUIDStringで処理中がある %s", characteristicUUIDString);
                    return false;
                }
            }
        }

        // コマンド処理中か判別
        if (mCommand != null && excludeCommandRequestService == false) {
            CCLog.dfmt("🌟canReadWriteToPeripheral command %04xを実行中", mCommand.getCommandId());
            return false;
        }

        return true;
    }

    /**
     * Narrower new CA check. Only reads or writes on the target characteristic, looked up under
     * every service, count as busy, so work on other characteristics may overlap. ignoreExclusive
     * skips the pending-command test.
     */
    private boolean canReadWriteToPeripheralForNewCA(CCVMPeripheral peripheral, UUID characteristicUUID, boolean ignoreExclusive) {
        // 読み書きして処理中か判別(実行したい対象だけ判別)
        List<String> serviceUuidStrings = CCVMBLEP2PClientUtil.serviceUUIDStringsWithNewCA(isNewCA());

        for (String serviceUuidString: serviceUuidStrings) {
            if (peripheral.isReadValueForCharacteristicUUIDString(characteristicUUID.toString(), serviceUuidString)) {
                CCLog.d("🌟canReadWriteToPeripheralForNewCA isReadValueForCharacteristicUUIDStringで処理中がある");
                return false;
            }
            if (peripheral.isWriteValueForCharacteristicUUIDString(characteristicUUID.toString(), serviceUuidString)) {
                CCLog.d("🌟canReadWriteToPeripheralForNewCA isWriteValueForCharacteristicUUIDStringで処理中がある");
                return false;
            }
        }

        // コマンド処理中か判別
        if (mCommand != null && ignoreExclusive == false) {
            CCLog.dfmt("🌟canReadWriteToPeripheralForNewCA command %04xを実行中", mCommand.getCommandId());
            return false;
        }

        return true;
    }

    /**
     * Writes the emulation result back with the sequence number taken from the peripheral's
     * request. If getData throws or yields null or an empty array, nothing is sent. When the link
     * is busy the frame is queued as a type 2 write of request 6, and the shared counter is then
     * not advanced here.
     */
    private void cardEmulationReceiveResultFromServer(byte[] response, byte sequenceNo) {
        // <--- カードエミュレーション処理結果をサーバーから受信した場合の処理
        byte[] request = null;

        try {
            request = CCVMRequestResult.getData(sequenceNo, response);
        } catch (CCException e) {
            CCLog.d("カードエミュレーション処理結果のデータ作成に失敗 SDKは待機状態へ移行");
        }

        if (request != null && request.length != 0) {
            if (canReadWriteToPeripheral(mPeripheral, false)) {
                try {
                    request(6, request);
                } catch (CCException e) {
                    CCLog.d("カードエミュレーション処理結果のデータ作成に失敗 SDKは待機状態へ移行");
                }

                // Advances the shared counter after an immediate send, although this frame carries
                // the request's own sequence number.
                incrementSequenceNo();
            } else {
                CCLog.d("自販機へアクセス中の処理があるため、カードエミュレーション処理結果のデータ書き込みをキューへ追加");
                UUID    characteristicUUID = CCVMBLEP2PClientUtil.characteristicUUIDOfCmd(6);
                UUID    serviceUUID = CCVMBLEP2PClientUtil.serviceUUIDOfCmd(6, isNewCA());

                CCVMWaitProcessInfo    waitProcessInfo = new CCVMWaitProcessInfo(characteristicUUID, serviceUUID, 2, request, null);
                mWaitProcessInfos.add(waitProcessInfo);
                String          characteristicName = CCVMBLEP2PClientUtil.characteristicName(characteristicUUID, isNewCA());
                CCLog.dfmt("通知の処理待ち追加 %s 残り %d", characteristicName, mWaitProcessInfos.size());
            }
        }
        // カードエミュレーション処理結果をサーバーから受信した場合の処理 --->
    }

    /**
     * Decides whether a new command may start. It is refused while a command awaits its response
     * or while any queued item carries a command. In new CA mode, a command id that
     * requestCharacteristicUUIDOfRawCmd maps to the fixed characteristic compared below is exempt,
     * so UIO acknowledgments can go out while a command is pending.
     */
    private boolean checkExlcusiveOfRequest(int commandId, boolean newCA) {
        if (newCA) {
            UUID characteristicUUID = CCVMBLEP2PClientUtil.requestCharacteristicUUIDOfRawCmd(commandId, isNewCA());

            // 新CAのUIO応答は除外
            boolean    isUIOResponseCharacteristic = characteristicUUID.toString().toUpperCase(Locale.ROOT).equals("53AD7331-90A2-4626-9A26-66C49C926C37");
            if (isUIOResponseCharacteristic) {
                return true;
            }

            if (mCommand != null) {
                return false;
            }
            for (CCVMWaitProcessInfo info: mWaitProcessInfos) {
                if (info.getCommand() != null) {
                    return false;
                }
            }
        } else {
            if (mCommand != null) {
                return false;
            }
            for (CCVMWaitProcessInfo info: mWaitProcessInfos) {
                if (info.getCommand() != null) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Wraps after 255 so the value stays within one unsigned byte: 254 → 255 → 0 → 1.
     */
    private void incrementSequenceNo() {
        if (mSequenceNo == 255) {
            mSequenceNo = 0;
        } else {
            mSequenceNo++;
        }
    }

    /**
     * Handles a card-emulation request from the peripheral. It parses the request, re-reads once
     * on short data and reports onStartCardEmulation. It then hands the body to CCCard and writes
     * the result back through cardEmulationReceiveResultFromServer. An empty body skips CCCard,
     * and a result is built from a null response instead.
     */
    private void onCardEmulationRequestNotifyForCharacteristic(UUID serviceUUID, UUID characteristicUUID, byte[] value, CCError error) {
        CCVMRequest            request = null;
        CCError        errorTemp;
        errorTemp = error;
        if (errorTemp != null) {
            removeRetryInfoOfCharacteristic(serviceUUID, characteristicUUID);
        } else {
            CCLog.dfmt("カードエミュレーション処理要求データ %s", new Object[] { value });
            try {
                request = new CCVMRequest(value);
            } catch (CCException e) {
                e.printStackTrace();
                errorTemp = e.getError();
            }

            // Short data means a truncated value. The characteristic is re-read once, and if a
            // retry was already done the size error stands and the request is dropped.
            if (errorTemp != null && errorTemp.getCode() == CCError.CCErrorInvalidDataSize) {
                if (retryReadNotifyValueForCharacteristic(serviceUUID, characteristicUUID, value, false)) {
                    return;
                }
            } else {
                removeRetryInfoOfCharacteristic(serviceUUID, characteristicUUID);
            }
        }

        // Any error from the link or the parse ends here with no callback and no result frame.
        if (errorTemp == null) {
            if (mCallback != null) {
                mCallback.onStartCardEmulation(this);
            }

            if (request != null && request.getBodyData().length > 0) {
                CCVMRequest requestTemp = request;
                // The returned identifier lets onPeripheralWillConnect cancel the emulation if the
                // link is rebuilt before CCCard answers.
                mCardEmulationIdentifier = mCard.cardEmulation(mCardEmulationSessionId, request.getBodyData(), new CCCard.OnCardEmulationListener() {
                    @Override
                    public void onCardEmulation(@Nullable byte[] response, @Nullable String sessionId,
                                                @Nullable CCError error) {
                        CCLog.d("自動販売機にカードエミュレーションの処理結果を送信する");
                        CCError errorTemp = error;

                        mCardEmulationIdentifier = null;
                        if (sessionId != null && sessionId.length() != 0) {
                            mCardEmulationSessionId = sessionId;
                        }

                        // On a CCCard error the response bytes are dropped, so getData receives
                        // null.
                        byte[]            responseTemp = errorTemp != null ? null : response;
                        cardEmulationReceiveResultFromServer(responseTemp, requestTemp.getSequence());
                    }
                });
            } else {
                CCVMRequest requestTemp = request;
                // new Handler() binds to the calling thread's Looper, so this path needs a Looper
                // thread. Posting runs the empty-body reply after the current notification handler
                // and its queue drain have returned.
                Handler handler = new Handler();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        cardEmulationReceiveResultFromServer(null, requestTemp.getSequence());
                    }
                });
            }
        }
    }

    /**
     * Reports the peripheral's server-access result. System id 2, marked PIO inline, goes to
     * onCompletePIO and anything else to onCompleteCardEmulation. Non-zero codes are gathered into
     * user info and turned into a request-failed error, while the parsed values are still
     * delivered. Example: server code 0 and response code 5 give an error whose info holds only
     * CCErrorCardEmulationResponseCodeKey = 5.
     */
    private void onCardEmulationServerResponseNotifyForCharacteristic(UUID serviceUUID, UUID characteristicUUID, byte[] value, CCError error) {
        Map<String, Object>		params = new HashMap<>();
        CCVMServerResponse response = null;
        CCError errorTemp;
        errorTemp = error;
        if (errorTemp != null) {
            removeRetryInfoOfCharacteristic(serviceUUID, characteristicUUID);
        } else {
            try {
                response = new CCVMServerResponse(value);
            } catch (CCException e) {
                errorTemp = e.getError();
            }

            if (errorTemp != null && errorTemp.getCode() == CCError.CCErrorInvalidDataSize) {
                if (retryReadNotifyValueForCharacteristic(serviceUUID, characteristicUUID, value, false)) {
                    return;
                }
            } else {
                removeRetryInfoOfCharacteristic(serviceUUID, characteristicUUID);
            }
        }

        // Link or parse errors end here with no callback.
        if (errorTemp != null) {
            return;
        }

        if (response.getSystemId() == 2 /* PIO */) {
            if (response.getServerResponseCode() != 0) {
                params.put("CCErrorPIOServerAccessResponseCodeKey", response.getServerResponseCode());
            }

            CCError        errorTemp2 = errorTemp;
            if (params.size() > 0) {
                errorTemp2 = CCErrorHelper.makeRequestFailedError(params);
            }

            if (mCallback != null) {
                mCallback.onCompletePIO(this, response.getSystemId(), response.getServiceId(), response.getPIOServerResponseCode(), response.getChargeAmount(), errorTemp2);
            }
        } else {
            if (response.getServerResponseCode() != 0) {
                params.put("CCErrorCardEmulationServerResponseCodeKey", response.getServerResponseCode());
            }
            if (response.getResponseCode() != 0) {
                params.put("CCErrorCardEmulationResponseCodeKey", response.getResponseCode());
            }

            CCError        errorTemp2 = errorTemp;
            if (params.size() > 0) {
                errorTemp2 = CCErrorHelper.makeRequestFailedError(params);
            }

            if (mCallback != null) {
                mCallback.onCompleteCardEmulation(this, response.getSystemId(), response.getServiceId(), response.isDelay(), errorTemp2);
            }
        }
    }

    /**
     * Parses a deposit amount and reports it. Errors are passed to the callback together with a
     * null amount.
     */
    private void onDepositAmountNotifyForCharacteristic(UUID serviceUUID, UUID characteristicUUID, byte[] value, CCError error) {
        CCVMDepositAmount depositAmount = null;
        CCError    errorTemp;
        errorTemp = error;
        if (errorTemp != null) {
            removeRetryInfoOfCharacteristic(serviceUUID, characteristicUUID);
        } else {
            try {
                depositAmount = new CCVMDepositAmount(value);
            } catch (CCException e) {
                errorTemp = e.getError();
            }

            if (errorTemp != null && errorTemp.getCode() == CCError.CCErrorInvalidDataSize) {
                if (retryReadNotifyValueForCharacteristic(serviceUUID, characteristicUUID, value, false)) {
                    return;
                }
            } else {
                removeRetryInfoOfCharacteristic(serviceUUID, characteristicUUID);
            }
        }

        if (mCallback != null) {
            mCallback.onUpdateDepositAmount(this, depositAmount, errorTemp);
        }
    }

    /**
     * Central dispatcher for live notifications, replayed notifications and most reads. It first
     * cancels any response timer keyed by this characteristic, then routes by notify code.
     */
    private void onNotifyForCharacteristic(UUID serviceUUID, UUID characteristicUUID, byte[] data, CCError error) {
        int         notify = CCVMBLEP2PClientUtil.notifyOfCharacteristicUUID(serviceUUID, characteristicUUID, isNewCA());

        // 応答待ちのタイムアウトタイマーを削除
        Timer           timer = mResponseTimeoutTimers.get(characteristicUUID.toString().toUpperCase(Locale.ROOT));
        if (timer != null) {
            timer.cancel();
            mResponseTimeoutTimers.remove(characteristicUUID.toString().toUpperCase(Locale.ROOT));
            CCLog.dfmt("responseTimeoutTimers　WriteValue %sのタイムアウトを削除", characteristicUUID.toString().toUpperCase(Locale.ROOT));
        }

        // Example: a value on the characteristic mapped to notify 9 goes to
        // onResponseNotifyForCharacteristic while a command is pending. With mCommand null the
        // same value is logged and dropped.
        switch (notify) {
            case 2:
            case 3:
            case 4:
            case 9: {
                CCLog.d("自動販売機からコマンドのレスポンス情報を受信");
                if (mCommand != null) {
                    onResponseNotifyForCharacteristic(serviceUUID, characteristicUUID, data, error);
                } else {
                    CCLog.d("予期しないレスポンス");
                }
                break;
            }

            case 5:
                CCLog.d("自動販売機から商品の選択状態を受信");
                onSelectionStatusNotifyForCharacteristic(serviceUUID, characteristicUUID, data, error);
                break;

            case 6:
            case 12:
                CCLog.d("自動販売機からカードエミュレーションの操作要求を受信");
                onCardEmulationRequestNotifyForCharacteristic(serviceUUID, characteristicUUID, data, error);
                break;

            case 7:
                CCLog.d("カードエミュレーションのサーバーアクセス応答を受信");
                onCardEmulationServerResponseNotifyForCharacteristic(serviceUUID, characteristicUUID, data, error);
                break;

            case 8:
                CCLog.d("自動販売機から切断要求を受信");
                onRequestDisconnectNotifyForCharacteristic(serviceUUID, characteristicUUID, data, error);
                break;

            case 11:
                CCLog.d("PIO BT装置⇒SDKへ電文アップロードを行う");
                onRequestPIONotifyForCharacteristic(serviceUUID, characteristicUUID, data, error);
                break;

            case 10:
                CCLog.d("UIO BT装置⇒SDKへコマンド電文送信");
                onRequestUIONotifyForCharacteristic(serviceUUID, characteristicUUID, data, error);
                break;

            default:
                break;
        }
    }

    /**
     * Handles a disconnect request from the peripheral. Old CA reports onRequestDisconnect with
     * the card details right away. New CA stores the request in mUioResponseAfterDisconnect, and
     * it is reported when the UIO acknowledgment write finishes. With an incoming link error no
     * frame is parsed, disconnect stays null and the null branch is taken.
     */
    private void onRequestDisconnectNotifyForCharacteristic(UUID serviceUUID, UUID characteristicUUID, byte[] data, CCError error) {
        CCError        errorTemp;
        CCVMDisconnect disconnect = null;
        errorTemp = error;
        if (errorTemp != null) {
            removeRetryInfoOfCharacteristic(serviceUUID, characteristicUUID);
        } else {
            try {
                disconnect = new CCVMDisconnect(data);
            } catch (CCException e) {
                errorTemp = e.getError();
            }

            if (errorTemp != null && errorTemp.getCode() == CCError.CCErrorInvalidDataSize) {
                if (retryReadNotifyValueForCharacteristic(serviceUUID, characteristicUUID, data, true)) {
                    return;
                }
            } else {
                removeRetryInfoOfCharacteristic(serviceUUID, characteristicUUID);
            }

            if (errorTemp != null) {
                return;
            }
        }

        // A parsed frame whose isDisconnect() is false is ignored.
        if (disconnect == null || disconnect.isDisconnect()) {
            if (isNewCA()) {
                mUioResponseAfterDisconnect = disconnect;
            } else {
                if (mCallback != null) {
                    boolean    isCardSpecificInformation = false;
                    byte[]     cardIDm = null;
                    if (disconnect != null) {
                        isCardSpecificInformation = disconnect.isCardSpecificInformation();
                        cardIDm = disconnect.getCardIDm();
                    }
                    mCallback.onRequestDisconnect(this, isCardSpecificInformation, cardIDm);
                }
            }
        }
    }

    /**
     * Forwards PIO upload data from the peripheral to the PIO server, even when an incoming error
     * is set. Only CCErrorInvalidDataSize from sendMessage triggers a re-read. Any other outcome
     * just clears the retry mark.
     */
    private void onRequestPIONotifyForCharacteristic(UUID serviceUUID, UUID characteristicUUID, byte[] data, CCError error) {
        // 要求してきたものを送信する
        CCError        errorTemp;
        errorTemp = error;
        try {
            mPioSession.sendMessage(data);
        } catch (CCException e) {
            errorTemp = e.getError();
        }

        if (errorTemp != null && errorTemp.getCode() == CCError.CCErrorInvalidDataSize) {
            CCLog.d("PIO BT装置⇒SDKへ電文アップロードを行うが、データが不足しているため再リトライを行う。");
            // allowWhileProcessing is true, so a pending command does not defer the re-read. The
            // retry's return value is not used.
            retryReadNotifyValueForCharacteristic(serviceUUID, characteristicUUID, data, true);
            return;
        }

        removeRetryInfoOfCharacteristic(serviceUUID, characteristicUUID);
    }

    /**
     * Handles new CA UIO frames. Each parsed command joins the acknowledgment queue, and its
     * acknowledgment is started now unless another one is in flight. Its payload then goes to the
     * matching handler, which reparses the same raw bytes. Example: command 133 is queued for
     * acknowledgment, then onDepositAmountNotifyForCharacteristic parses the frame as a deposit
     * amount.
     */
    private void onRequestUIONotifyForCharacteristic(UUID serviceUUID, UUID characteristicUUID, byte[] data, CCError error) {

        if (error == null) {
            CCError errorTemp = error;
            CCVMCommand command = null;
            try {
                command = new CCVMCommand(data, mParser);
            } catch (CCException e) {
                errorTemp = e.getError();
                e.printStackTrace();
            }

            // Short frames are re-read, and the re-read value comes back to this method through
            // the notify dispatcher.
            if (errorTemp != null && errorTemp.getCode() == CCError.CCErrorInvalidDataSize) {
                retryReadNotifyValueForCharacteristic(serviceUUID, characteristicUUID, data, true);
                return;
            }

            removeRetryInfoOfCharacteristic(serviceUUID, characteristicUUID);

            if (command == null) {
                return;
            }
            else {
                CCLog.d("🌈UIOのレスポンスキューを追加しました。");
            }

            mUioResponseCommandList.add(command);
            processUIOResponseQueue();

            // The handlers called here see a null error and parse the raw UIO frame themselves.
            // Ids not listed are acknowledged but not otherwise processed. For 131 the
            // acknowledgment was just queued, so in new CA mode the disconnect is held until that
            // write completes.
            switch (command.getCommandId()) {
                case 131:
                    onRequestDisconnectNotifyForCharacteristic(serviceUUID, characteristicUUID, data, error);
                    break;
                case 130:
                    onSelectionStatusNotifyForCharacteristic(serviceUUID, characteristicUUID, data, error);
                    break;
                case 132:
                    onCardEmulationServerResponseNotifyForCharacteristic(serviceUUID, characteristicUUID, data, error);
                    break;
                case 134:
                    onStatusNotifyForCharacteristic(serviceUUID, characteristicUUID, data, error);
                    break;
                case 133:
                    onDepositAmountNotifyForCharacteristic(serviceUUID, characteristicUUID, data, error);
                    break;
                default:
                    break;
            }
        }
        else {
            removeRetryInfoOfCharacteristic(serviceUUID, characteristicUUID);
            CCLog.dfmt("UIOのレスポンスの取得に失敗した %d", error.getCode());
        }
    }

    /**
     * Turns a completed command into its callback. result is the response's error-code field, and
     * a non-zero value becomes an error for most commands. Link and parse errors pass through
     * unchanged, except for commands 1 and 2, which report a fresh unknown error instead.
     */
    private void onResponseCommand(int commandId, int result, Map<String, Object> response, CCError error) {
        CCError			errorTemp;
        errorTemp = error;

        switch (commandId) {
            case 16: {
                CCLog.d("Connect電文の結果を受信");

                if (errorTemp == null) {
                    if (result != 0) {
                        Map<String, Object>                params = new HashMap<String, Object>();
                        params.put("CCErrorLocalizedDescriptionKey", "Response command error");
                        errorTemp = CCErrorHelper.makeInternalVMError(params);
                    }
                }

                // Reported on the two-argument onConnect overload, distinct from the one-argument
                // form used when notification setup finishes.
                if (mCallback != null) {
                    mCallback.onConnect(this, errorTemp);
                }
                break;
            }

            case 65: {
                CCLog.d("BT機能設定通知の取得の結果を受信");
                CCVMCapability capability = null;
                if (errorTemp == null) {
                    // On success the parsed capability object is taken from the response map, and
                    // on error the callback gets null.
                    capability = (CCVMCapability)response.get("CCVMResponseParamCapabilityObjectKey");
                }
                if (mCallback != null) {
                    mCallback.onCapability(this, capability, errorTemp);
                }
                break;
            }

            case 1:
                CCLog.d("自動販売機から認証種を受信");
                if (errorTemp == null) {
                    // A zero result with a missing seed is still a failure.
                    byte[]                seed = (byte[])response.get("CCVMResponseParamGetSeedDataKey");
                    if (result != 0) {
                        errorTemp = CCErrorHelper.makeInvalidResponseError("Response command error");
                    }
                    if (seed == null && errorTemp == null) {
                        errorTemp = CCErrorHelper.makeRequestFailedError("Vending machine failed to generate the seed for authentication");
                    }
                    if (errorTemp == null) {
                        if (mCallback != null) {
                            mCallback.onAuthorizeSeed(this, seed, null);
                        }
                    }
                }

                if (errorTemp != null) {
                    CCError		errorTemp2 = CCErrorHelper.makeUnknownError();
                    if (mCallback != null) {
                        mCallback.onAuthorizeSeed(this, null, errorTemp2);
                    }
                }
                break;

            case 2:
                CCLog.d("自動販売機から認証結果を受信");
                if (errorTemp == null) {
                    if (result == 0) {
                        // Set before the callback so the callback can immediately send commands
                        // that require authorization.
                        mAuthorized = true;

                        if (mCallback != null) {
                            mCallback.onAuthorize(this, errorTemp);
                        }
                    } else {
                        errorTemp = CCErrorHelper.makeRequestFailedError();
                    }
                }
                if (errorTemp != null) {
                    CCError		errorTemp2 = CCErrorHelper.makeUnknownError();
                    if (mCallback != null) {
                        mCallback.onAuthorize(this, errorTemp2);
                    }
                }
                break;

            case 3:
                CCLog.d("自動販売機から商品一覧を受信");
                if (errorTemp == null) {
                    List<CCVMProduct>		products;
                    if (result == 0) {
                        // Frames are appended only while mProductsBuffer exists, and
                        // readProducts() creates it.
                        products = (List<CCVMProduct>) response.get("CCVMResponseParamGetProductListProductKey");
                        if (products != null && products.size() != 0) {
                            if (mProductsBuffer != null) {
                                mProductsBuffer.addAll(products);
                            }
                        }

                        // Frame flag 0 or 3 ends the list. Any other value requests the next frame
                        // with readProducts(true). Example: flags 1, 2 then 3 take three commands
                        // and deliver all products in one onReadProducts call.
                        int				lastFlag = ((Number) response.get("CCVMResponseParamGetProductListFrameKey")).intValue();
                        if (lastFlag == 0 || lastFlag == 3) {
                            products = mProductsBuffer;
                            mProductsBuffer = null;

                            if (mCallback != null) {
                                mCallback.onReadProducts(this, products, errorTemp);
                            }
                        } else {
                            // mCommand was cleared before this completion ran, so the follow-up
                            // command passes the exclusivity check.
                            try {
                                readProducts(true);
                            } catch (CCException e) {
                                errorTemp = e.getError();
                            }
                        }
                    } else {
                        errorTemp = CCErrorHelper.makeInternalVMError("Response command error");
                    }
                }

                if (errorTemp != null) {
                    mProductsBuffer = null;
                    // Any failure discards the frames gathered so far, so a partial list is never
                    // delivered.
                    if (mCallback != null) {
                        mCallback.onReadProducts(this, null, errorTemp);
                    }
                }
                break;

            case 66:
                CCLog.d("自動販売機情報の取得を受信");
                CCVMInfo info = null;

                if (errorTemp == null) {
                    info = (CCVMInfo)response.get("CCVMResponseParamInfoObjectKey");
                }

                if (mCallback != null) {
                    mCallback.onReadInfo(this, info, errorTemp);
                }
                break;

            case 6:
            {
                CCLog.dfmt("自動販売機からLEDの表示状態の設定の結果を受信 認証%s", mAuthorized ? "後" : "前");
                CCSDK.appendFileLog("自動販売機からLEDの表示状態の設定の結果を受信");
                // Before authorization the LED command already completed on its write
                // acknowledgment in onWriteValueForCharacteristic, so a response here is ignored.
                if (mAuthorized) {
                    if (errorTemp == null) {
                        if (result != 0) {
                            Map<String, Object>                params = new HashMap<String, Object>();
                            params.put("CCErrorLocalizedDescriptionKey", "Response command error");
                            errorTemp = CCErrorHelper.makeInternalVMError(params);
                        }
                    }

                    if (mCallback != null) {
                        mCallback.onSetLEDStatus(this, errorTemp);
                    }
                }
                break;
            }

            case 5:
            {
                CCLog.d("自動販売機から商品コード選択の結果を受信");
                if (errorTemp == null) {
                    if (result == 0) {
                        int     selectProductSelectResult = 0;
                        // A response without the select-result key counts as success. A non-zero
                        // value is reported with whichever of the result, product code and
                        // temperature fields are present.
                        if (response.containsKey("CCVMResponseParamSelectProductSelectResultKey")) {
                            selectProductSelectResult = ((Number) response.get("CCVMResponseParamSelectProductSelectResultKey")).intValue();
                        }
                        if (selectProductSelectResult != 0) {
                            Map<String, Object> errorInfo = new HashMap<String, Object>();
                            if (response.get("CCVMResponseParamSelectProductSelectResultKey") != null) {
                                errorInfo.put("CCErrorSelectProductFailStateKey", response.get("CCVMResponseParamSelectProductSelectResultKey"));
                            }
                            if (response.get("CCVMResponseParamSelectProductBottlerProductCodeKey") != null) {
                                errorInfo.put("CCErrorNotMatchBottlerProductCodeKey", response.get("CCVMResponseParamSelectProductBottlerProductCodeKey"));
                            }
                            if (response.get("CCVMResponseParamSelectProductCoolTemperateKey") != null) {
                                errorInfo.put("CCErrorNotMatchProductTemperatureKey", response.get("CCVMResponseParamSelectProductCoolTemperateKey"));
                            }
                            errorTemp = CCErrorHelper.makeRequestFailedError(errorInfo);
                        }
                    }
                    else {
                        // A non-zero result on command 5 carries no detail, unlike a non-zero
                        // select result.
                        errorTemp = CCErrorHelper.makeInternalVMError();
                    }
                }
                if (mCallback != null) {
                    mCallback.onSelectProduct(this, errorTemp);
                }
                break;
            }

            case 4:
            {
                CCLog.d("自動販売機から商品ボタンの点灯指示の結果を受信");
                if (errorTemp == null) {
                    if (result != 0) {
                        Map<String, Object>                params = new HashMap<String, Object>();
                        params.put("CCErrorLocalizedDescriptionKey", "Response command error");
                        errorTemp = CCErrorHelper.makeInternalVMError(params);
                    }
                }

                if (mCallback != null) {
                    mCallback.onLightUpButtons(this, errorTemp);
                }
                break;
            }

            case 10:
            {
                CCLog.d("自動販売機からログイン情報を受信");

                byte[]                        cokeONID = null;
                URL                           server = null;
                // Defaults stay 0 or null for whichever branch does not fill them, so the callback
                // receives the BCD numbers only in new CA mode and the URL only in old CA mode.
                int                           bcdFlag = 0;
                long                          bcdAmount = 0;
                long                          ccjcAmount = 0;
                byte[]                        encryptedData = null;
                if (errorTemp == null) {
                    if (result == 0) {
                        if (response.get("CCVMResponseParamGetIndividualMachineInfoCokeONIDKey") != null) {
                            cokeONID = (byte[])response.get("CCVMResponseParamGetIndividualMachineInfoCokeONIDKey");
                        }

                        byte[]        data = null;
                        if (response.get("CCVMResponseParamGetIndividualMachineInfoServerEndPointDataKey") != null) {
                            data = (byte[])response.get("CCVMResponseParamGetIndividualMachineInfoServerEndPointDataKey");
                        }

                        if (response.get("CCVMResponseParamGetIndividualMachineInfoEncryptedDataKey") != null) {
                            encryptedData = (byte[])response.get("CCVMResponseParamGetIndividualMachineInfoEncryptedDataKey");
                        }

                        // New CA reads three BCD numbers from the endpoint data with arguments 2,
                        // 10 and 10, using the swap setting from CCVMEndian. Old CA skips two
                        // bytes and decodes the rest as a UTF-8 URL. Example: 30 bytes of old CA
                        // data leave 28 bytes for the URL string.
                        if (isNewCA()) {   // 新CAアプリ
                            try (CCByteArrayInputStream bcdStream = new CCByteArrayInputStream(data)) {
                                bcdStream.setBCDSwap(CCVMEndian.sharedEndian().isSwapEndian());
                                bcdFlag = bcdStream.readBCDToUInt8(2);
                                bcdAmount = bcdStream.readBCDToUInt64(10);
                                ccjcAmount = bcdStream.readBCDToUInt64(10);
                            } catch (IOException e) {
                                errorTemp = CCErrorHelper.makeInternalVMError("Parameter is invalid");
                            }
                        } else {
                            try (CCByteArrayInputStream bcdStream = new CCByteArrayInputStream(data)) {
                                bcdStream.setBCDSwap(CCVMEndian.sharedEndian().isSwapEndian());
                                bcdStream.readByte();
                                bcdStream.readByte();

                                if (data.length >= 2) {
                                    byte[]                    urlData = bcdStream.readBytesToData(data.length-2);
                                    String                      urlString = new String(urlData, "UTF-8");

                                    // A malformed URL throws MalformedURLException, which is an
                                    // IOException, and is reported as an invalid parameter.
                                    server = new URL(urlString);
                                }
                            } catch (IOException e) {
                                errorTemp = CCErrorHelper.makeInternalVMError("Parameter is invalid");
                            }
                        }
                    } else {
                        errorTemp = CCErrorHelper.makeInternalVMError("Response command error");
                    }
                }

                if (mCallback != null) {
                    mCallback.onReadIndividualMachineInfo(this, cokeONID, server, bcdFlag, bcdAmount, ccjcAmount, encryptedData, errorTemp);
                }
                break;
            }

            case 11:
            {
                CCLog.d("自動販売機からログイン情報の登録指示の結果を受信");
                if (errorTemp == null) {
                    if (result != 0) {
                        errorTemp = CCErrorHelper.makeInternalVMError("Response command error");
                    }
                }
                if (mCallback != null) {
                    mCallback.onRegisterIndividualMachineInfo(this, errorTemp);
                }
                break;
            }

            case 12:
            {
                CCLog.d("指定金額チャージ指示の結果を受信");
                // A completion may pass no map. An empty map lets the isAuth lookup run.
                if (response == null) {
                    response = new HashMap<String, Object>();
                }

                // Only issueAuthNumberSeconds adds CCVMResponseParamIsAuth, which routes the same
                // command 12 result to onIssueAuthenticationNumber instead of onChargeMode.
                Boolean                 isAuth = (Boolean)response.get("CCVMResponseParamIsAuth");
                long                      authNumber = 0;
                if (errorTemp == null) {
                    if (result == 0) {
                        authNumber = ((Number) response.get("CCVMResponseParamAuthNumberKey")).longValue();
                    }
                    else {
                        Map<String, Object>            params = new HashMap<String, Object>();
                        params.put("CCErrorLocalizedDescriptionKey", "Response command error");
                        errorTemp = CCErrorHelper.makeInternalVMError(params);
                    }
                }

                // The auth number stays 0 when the result is non-zero or an error arrived. It is
                // narrowed from long to int for the callback.
                if (isAuth != null && isAuth) {
                    if (mCallback != null) {
                        mCallback.onIssueAuthenticationNumber(this, (int)authNumber, errorTemp);
                    }
                }
                else {
                    if (mCallback != null) {
                        mCallback.onChargeMode(this, errorTemp);
                    }
                }
                break;
            }

            case 8:
            {
                CCLog.d("カードエミュレーションの準備の結果を受信");
                if (errorTemp == null) {
                    if (result != 0) {
                        Map<String, Object>                params = new HashMap<String, Object>();
                        params.put("CCErrorLocalizedDescriptionKey", "Response command error");
                        errorTemp = CCErrorHelper.makeInternalVMError(params);
                    }
                }

                if (mCallback != null) {
                    mCallback.onPrepareCardEmulation(this, errorTemp);
                }
                break;
            }

            case 7:
            {
                CCLog.d("切断要求の要求の結果を受信");

                CCError    errorTemp3;
                errorTemp3 = errorTemp;
                if (errorTemp3 == null) {
                    if (result != 0) {
                        errorTemp3 = CCErrorHelper.makeInternalVMError();
                    }
                }

                if (mCallback != null) {
                    mCallback.onPromptRequestDisconnect(this, errorTemp3);
                }
                break;
            }

            // Command 9 has no callback, and its result is only logged.
            case 9:
            {
                CCLog.d("消費者端末操作通知の結果を受信");
                break;
            }

            case 3840:
            {
                CCLog.d("デバイス情報の取得の結果を受信");
                CCVMDeviceInfo deviceInfo = null;

                if (errorTemp == null) {
                    // Same pattern as command 66: on error the callback gets a null device info
                    // together with the error.
                    deviceInfo = (CCVMDeviceInfo)response.get("CCVMResponseParamDeviceInfoObjectKey");
                }

                if (mCallback != null) {
                    mCallback.onReadDeviceInfo(this, deviceInfo, errorTemp);
                }
                break;
            }

            default:
                break;
        }
    }

    /**
     * Parses a response for mCommand with that command's own parser. When nextCommand builds a
     * follow-up frame from the response, that frame is sent at once with the current sequence
     * number (request 9 in new CA, 3 in old CA). It becomes the pending command or rides on the
     * queued item, and the first command's completion is not called. Otherwise the completion gets
     * the response's id, error code and parameters, or the error with result 0.
     */
    private void onResponseNotifyForCharacteristic(UUID serviceUUID, UUID characteristicUUID, byte[] data, CCError error) {
        if (mCommand == null) {
            CCLog.d("送信コマンドがないため無視する");
            return;
        }

        CCVMResponse           response = null;
        CCError				errorTemp;
        errorTemp = error;
        if (errorTemp != null) {
            removeRetryInfoOfCharacteristic(serviceUUID, characteristicUUID);
        } else {
            try {
                if (mCommand != null) {
                    response = new CCVMResponse(data, mCommand.getParser());
                } else {
                    errorTemp = CCErrorHelper.makeUnknownError();
                }
            } catch (CCException e) {
                errorTemp = e.getError();
            }

            if (errorTemp != null && errorTemp.getCode() == CCError.CCErrorInvalidDataSize) {
                // mCommand is still set here, so the ordinary busy check would defer the re-read.
                // allowWhileProcessing lets it go out now.
                if (retryReadNotifyValueForCharacteristic(serviceUUID, characteristicUUID, data, true)) {
                    return;
                }
            } else {
                removeRetryInfoOfCharacteristic(serviceUUID, characteristicUUID);
            }
        }

        // A response for a different command leaves mCommand pending, so a later matching response
        // can still finish it.
        if (errorTemp == null && response.getCommandId() != mCommand.getCommandId()) {
            CCLog.d("コマンドIDが送信したものと異なるため無視する");
            return;
        }

        CCVMCommand   command = mCommand;
        // Cleared before any completion runs, so completion callbacks can send the next command.
        mCommand = null;

        CCVMCommand		nextCommand = null;
        if (errorTemp == null) {
            try {
                nextCommand = command.nextCommand(mSequenceNo, response);
            } catch (CCException e) {
                errorTemp = e.getError();
            }

            if (nextCommand != null) {
                boolean isProcessing = false;
                int                commandId;
                if (isNewCA()) {
                    commandId = 9;
                } else {
                    commandId = 3;
                }
                try {
                    isProcessing = request(commandId, nextCommand.getData());
                } catch (CCException e) {
                    errorTemp = e.getError();
                }

                // If the chained send throws, errorTemp is set and the first command's completion
                // reports that error below.
                if (errorTemp == null) {
                    incrementSequenceNo();

                    if (!isProcessing) {
                        mCommand = nextCommand;
                        addRequestTimeoutIfNeeds(nextCommand);
                    } else {
                        // request() appended its wait item just before returning true, so the last
                        // element is the one for this frame.
                        if (mWaitProcessInfos.size() > 0) {
                            mWaitProcessInfos.get(mWaitProcessInfos.size() - 1).setCommand(nextCommand);
                        }
                    }
                    return;
                }
            }
        }

        if (errorTemp == null) {
            if (command.getCompletion() != null) {
                command.getCompletion().onComplete(response.getCommandId(), response.getErrorCode(), response.getParameters(), null);
            }
        } else {
            if (command.getCompletion() != null) {
                command.getCompletion().onComplete(command.getCommandId(), 0, null, errorTemp);
            }
        }
    }

    /**
     * Parses and reports a selection status. Errors reach the callback with a null status, and
     * short data is re-read once.
     */
    private void onSelectionStatusNotifyForCharacteristic(UUID serviceUUID, UUID characteristicUUID, byte[] data, CCError error) {
        CCVMSelectionStatus        selectionStatus = null;
        CCError				errorTemp;
        errorTemp = error;
        if (errorTemp != null) {
            removeRetryInfoOfCharacteristic(serviceUUID, characteristicUUID);
        } else {
            try {
                selectionStatus = new CCVMSelectionStatus(data);
            } catch (CCException e) {
                errorTemp = e.getError();
            }

            if (errorTemp != null && errorTemp.getCode() == CCError.CCErrorInvalidDataSize) {
                if (retryReadNotifyValueForCharacteristic(serviceUUID, characteristicUUID, data, false)) {
                    return;
                }
            } else {
                removeRetryInfoOfCharacteristic(serviceUUID, characteristicUUID);
            }
        }

        if (mCallback != null) {
            mCallback.onUpdateSelectionStatus(this, selectionStatus, errorTemp);
        }
    }

    /**
     * Same flow as the selection handler but for CCVMStatus. It is reached only from UIO command
     * 134 and from reads routed through the dispatcher.
     */
    private void onStatusNotifyForCharacteristic(UUID serviceUUID, UUID characteristicUUID, byte[] data, CCError error) {
        CCVMStatus     status = null;
        CCError				errorTemp;
        errorTemp = error;
        if (errorTemp != null) {
            removeRetryInfoOfCharacteristic(serviceUUID, characteristicUUID);
        } else {
            try {
                status = new CCVMStatus(data);
            } catch (CCException e) {
                errorTemp = e.getError();
            }

            if (errorTemp != null && errorTemp.getCode() == CCError.CCErrorInvalidDataSize) {
                if (retryReadNotifyValueForCharacteristic(serviceUUID, characteristicUUID, data, false)) {
                    return;
                }
            } else {
                removeRetryInfoOfCharacteristic(serviceUUID, characteristicUUID);
            }
        }

        if (mCallback != null) {
            mCallback.onUpdateStatus(this, status, errorTemp);
        }
    }

    /**
     * Routes a read result by the request code that read the characteristic. Codes 0, 3-6 and 9-12
     * are handled like notifications. Codes 1, 2, 7 and 8 match the one-shot reads that
     * readCapability, readInfo, readSelectionStatus and readDeviceInfo pass to request() in old CA
     * mode.
     */
    private void onUpdateValueForCharacteristic(UUID serviceUUID, UUID characteristicUUID, byte[] value, CCError error) {
        int						commandId = CCVMBLEP2PClientUtil.readRequestOfCharacteristicUUID(characteristicUUID, serviceUUID, isNewCA());
        CCError				errorTemp;

        switch (commandId) {
            // 通知と同じ処理を行う
            case 0:
            case 3:
            case 4:
            case 5:
            {
                onNotifyForCharacteristic(serviceUUID, characteristicUUID, value, error);
                break;
            }

            case 6:
            case 9:
            case 10:
            case 11:
            case 12: {
                onNotifyForCharacteristic(serviceUUID, characteristicUUID, value, error);
                break;
            }

            case 1:
            {
                CCLog.d("自動販売機の提供機能情報の受信");
                CCVMCapability capability = null;

                errorTemp = error;
                if (errorTemp == null) {
                    try {
                        capability = new CCVMCapability(value, false, true);
                    } catch (CCException e) {
                        errorTemp = CCErrorHelper.makeUnknownError();
                    }
                }
                if (mCallback != null) {
                    // Any capability parse failure becomes a generic unknown error rather than the
                    // parser's own error.
                    mCallback.onCapability(this, capability, errorTemp);
                }
                break;
            }

            case 2: {
                CCLog.d("自動販売機の情報を受信");
                CCVMInfo info = null;

                errorTemp = error;
                if (errorTemp == null) {
                    try {
                        info = new CCVMInfo(value, false, true);
                    } catch (CCException e) {
                        errorTemp = e.getError();
                    }
                }

                if (errorTemp == null) {
                    if (mCallback != null) {
                        mCallback.onReadInfo(this, info, errorTemp);
                    }
                } else {
                    // An unreadable info block ends the connection instead of being reported to
                    // onReadInfo.
                    requestDisconnect(errorTemp);
                }

                break;
            }

            case 7: {
                CCLog.d("自動販売機の商品選択状態を受信");

                CCVMSelectionStatus        selectionStatus = null;
                errorTemp = error;
                if (errorTemp == null) {
                    try {
                        selectionStatus = new CCVMSelectionStatus(value);
                    } catch (CCException e) {
                        errorTemp = e.getError();
                    }
                }

                if (mCallback != null) {
                    mCallback.onUpdateSelectionStatus(this, selectionStatus, errorTemp);
                }
                break;
            }

            case 8: {
                CCLog.d("自動販売機のデバイス情報を受信");
                CCVMDeviceInfo deviceInfo = null;

                errorTemp = error;
                if (errorTemp == null) {
                    try {
                        // Success reports the device info from inside the try. A parse failure, or
                        // a link error, drops the connection instead.
                        deviceInfo = new CCVMDeviceInfo(value, true);
                        if (mCallback != null) {
                            mCallback.onReadDeviceInfo(this, deviceInfo, errorTemp);
                        }
                    } catch (CCException e) {
                        errorTemp = e.getError();
                    }
                }

                if (errorTemp != null) {
                    requestDisconnect(errorTemp);
                }

                break;
            }

            default:
                break;
        }
    }

    /**
     * Starts the acknowledgment for the head of the UIO queue if none is in flight. It returns
     * true only when a send was started. The head stays in the list until its write completes and
     * removeUIOResponseQueue removes it. If the send throws, nothing is marked, so the next call
     * tries the same head again.
     */
    private boolean processUIOResponseQueue() {
        // 実行済みだったら何もしない
        if (mUioResponseCommand != null) {
            CCLog.d("🌈すでに実行しているため、UIO Responseのキューは実行しない。");
            return false;
        }

        CCVMCommand errorTemp;
        errorTemp = mUioResponseCommandList.isEmpty() ? null : mUioResponseCommandList.get(0);

        // 実行済みではなく、キューにレスポンスがある場合だけ実行する
        if (errorTemp != null) {
            CCLog.d("🌈UIO Responseのキューを実行する。");
            CCError errorTemp2 = null;
            try {
                sendUIOResponseCommandId(errorTemp.getCommandId(), errorTemp.getSequence());
            } catch (CCException e) {
                errorTemp2 = e.getError();
            }

            if (errorTemp2 != null) {
                CCLog.d("🌈UIO Responseのキューの実行に失敗した。");
                return false;
            } else {
                CCLog.d("🌈UIO Responseのキューの実行に成功した。");
                mUioResponseCommand = errorTemp;
                return true;
            }
        }
        else {
            return false;
        }
    }

    /**
     * Executes one deferred item. Type 1 replays a notification through the dispatcher. Types 2
     * and 3 re-issue the write or read through request(), using the request code derived from the
     * stored characteristic. The attached command, if any, becomes mCommand when the frame went
     * out, or moves onto the newest queued item if request() queued it again.
     */
    private void processWaitProcessInfo(CCVMWaitProcessInfo waitProcessInfo) {
        if (waitProcessInfo == null) {
            return;
        }

        int          notify = CCVMBLEP2PClientUtil.notifyOfCharacteristicUUID(waitProcessInfo.getCharacteristicUUID(), waitProcessInfo.getServiceUUID(), isNewCA());
        CCLog.dfmt("待たせていた通知を発信 %s 残り待ち数 %d", notify, mWaitProcessInfos.size());

        switch (waitProcessInfo.getType()) {
            case 1: {
                onNotifyForCharacteristic(waitProcessInfo.getServiceUUID(), waitProcessInfo.getCharacteristicUUID(), waitProcessInfo.getValue(), waitProcessInfo.getError());
                break;
            }
            case 2:
            case 3:
            {

                int     commandId = 0;

                if (waitProcessInfo.getType() == 2) {
                    commandId = CCVMBLEP2PClientUtil.writeRequestOfCharacteristicUUID(waitProcessInfo.getCharacteristicUUID(), waitProcessInfo.getServiceUUID(), isNewCA());
                } else if (waitProcessInfo.getType() == 3) {
                    commandId = CCVMBLEP2PClientUtil.readRequestOfCharacteristicUUID(waitProcessInfo.getCharacteristicUUID(), waitProcessInfo.getServiceUUID(), isNewCA());
                }

                try {
                    boolean	isProcessing = request(commandId, waitProcessInfo.getValue());

                    if (waitProcessInfo.getCommand() != null) {
                        if (!isProcessing) {
                            mCommand = waitProcessInfo.getCommand();
                            addRequestTimeoutIfNeeds(mCommand);
                        } else {
                            if (mWaitProcessInfos.size() > 0) {
                                mWaitProcessInfos.get(mWaitProcessInfos.size() - 1).setCommand(waitProcessInfo.getCommand());
                            }
                        }
                    }
                } catch (CCException e) {
                    CCLog.d("データの書き込み要求に失敗の場合、SDKは待機状態へ");

                    // A failed re-issue is turned into a synthetic write or read completion
                    // carrying the error, so the normal completion paths clear mCommand and report
                    // the failure.
                    if (waitProcessInfo.getType() == 2) {
                        mPeripheralCallback.onWriteValueForCharacteristic(mPeripheral, waitProcessInfo.getServiceUUID(), waitProcessInfo.getCharacteristicUUID(), e.getError());
                    } else if (waitProcessInfo.getType() == 3) {
                        mPeripheralCallback.onReadValueForCharacteristic(mPeripheral, waitProcessInfo.getServiceUUID(), waitProcessInfo.getCharacteristicUUID(), waitProcessInfo.getValue(), e.getError());
                    }
                }
                break;
            }
        }
    }

    /**
     * Drains the queue one head at a time while the link is idle, recursing after each item, and
     * returns true if at least one item ran. An item that starts a read or write makes the next
     * recursion find the link busy, so the rest waits for the next completion callback.
     */
    private boolean processWaitProcessInfoIfNeeded() {
        if (!canReadWriteToPeripheral(mPeripheral, false)) {
            CCLog.dfmt("処理中があるため待ち処理を処理しない 残り %d ", mWaitProcessInfos.size());
            return false;
        }

        CCVMWaitProcessInfo     waitProcessInfo = null;
        waitProcessInfo = mWaitProcessInfos.size() != 0 ? mWaitProcessInfos.get(0) : null;
        if (waitProcessInfo != null) {
            CCLog.d("待ち処理を処理する");
            mWaitProcessInfos.remove(waitProcessInfo);
            processWaitProcessInfo(waitProcessInfo);

            boolean     hasNext = processWaitProcessInfoIfNeeded();

            if (!hasNext) {
                CCLog.d("次はない");
            } else {
                CCLog.d("次を処理");
            }

            return true;
        } else {
            CCLog.dfmt("待ち処理を処理しない 残り %d", mWaitProcessInfos.size());
        }

        return false;
    }

    /**
     * Clears the single-retry mark, so the next short value on this characteristic may be re-read
     * again.
     */
    private void removeRetryInfoOfCharacteristic(UUID serviceUUID, UUID characteristicUUID) {
        String        key = String.format("%s%s", serviceUUID, characteristicUUID);
        mRetryReadValue.remove(key);
    }

    /**
     * Only the head whose acknowledgment was started is removed. Later queued acknowledgments stay
     * for processUIOResponseQueue.
     */
    private void removeUIOResponseQueue() {
        if (mUioResponseCommand != null) {
            CCLog.d("UIO Responseのキューを削除する。");
            // キューからコマンドを削除する
            mUioResponseCommandList.remove(mUioResponseCommand);
            // 実行済みのコマンドを初期化する
            mUioResponseCommand = null;
        }
    }

    /**
     * Sends local failures to the same onRequestDisconnect callback used for link loss.
     */
    private void requestDisconnect(CCError error) {
        if (mCallback != null) {
            mCallback.onRequestDisconnect(this, error);
        }
    }

    /**
     * Enables notifications on one characteristic per call.
     * onUpdateNotificationStateForCharacteristic calls back here, so the chain walks through every
     * notify characteristic. When none remain, it reports onAllCharacteristicAvailable for old CA
     * outside fast discovery, and onConnect otherwise. A setNotifyValue failure is handled like a
     * failed notification state update.
     */
    private void requestSetNotifyValueIfNeeds(CCVMPeripheral peripheral) {
        CCVMBLECharacteristicInfo       info = shouldSetNotifyCharacteristic(peripheral);
        if (info != null) {
            try {
                peripheral.setNotifyValue(true, info.getUUID(), info.getServiceUUID(), CCVMBLEP2PClientTimeoutIntervalSetNotifyValue);
            } catch (CCException e) {
                mPeripheralCallback.onUpdateNotificationStateForCharacteristic(peripheral, info.getServiceUUID(), info.getUUID(), e.getError());
            }
        } else {
            if (!mFastServiceDiscovering && !isNewCA()) {
                if (mCallback != null) {
                    mCallback.onAllCharacteristicAvailable(this, null);
                }
            } else {
                if (mCallback != null) {
                    mCallback.onConnect(this);
                }
            }
        }
    }

    /**
     * キャラクタリスティックの通知を受けた場合にReadを再度実行する
     * 他に処理中がある場合は処理待ちへ追加する
     *
     * @return true: 再読み込みまたは処理待ちへ追加した, false: リトライしない
     */
    private boolean retryReadNotifyValueForCharacteristic(UUID serviceUUID, UUID characteristicUUID, byte[] value, boolean allowWhileProcessing) {
        // Same key format as removeRetryInfoOfCharacteristic, so a mark set here can be cleared
        // there.
        String				key = String.format("%s%s", serviceUUID, characteristicUUID);

        // A second short value in a row ends the retry: the mark is cleared and the caller keeps
        // the size error. Example: short notify → re-read, marked TRUE → short read → returns
        // false.
        if (mRetryReadValue.containsKey(key) && ((Boolean)mRetryReadValue.get(key)).booleanValue()) {
            removeRetryInfoOfCharacteristic(serviceUUID, characteristicUUID);
            return false;
        } else {
            if (isNewCA()) {
                // When the characteristic is busy, the partial value is queued as a type 1 replay
                // without setting the mark, so the replay can still trigger its one re-read.
                if (!canReadWriteToPeripheralForNewCA(mPeripheral, characteristicUUID, allowWhileProcessing)) {
                    CCVMWaitProcessInfo    waitProcessInfo = new CCVMWaitProcessInfo(characteristicUUID, serviceUUID, 1, value, null);
                    mWaitProcessInfos.add(waitProcessInfo);
                    CCLog.dfmt("通知の処理待ち追加 %s 残り%d", CCVMBLEP2PClientUtil.characteristicName(characteristicUUID, isNewCA()), mWaitProcessInfos.size());
                    CCSDK.appendFileLog(String.format(Locale.getDefault(), "通知の処理待ち追加 %s", CCVMBLEP2PClientUtil.characteristicName(characteristicUUID, isNewCA())));
                    return true;
                }
            } else {
                if (!canReadWriteToPeripheral(mPeripheral, allowWhileProcessing)) {
                    CCVMWaitProcessInfo    waitProcessInfo = new CCVMWaitProcessInfo(characteristicUUID, serviceUUID, 1, value, null);
                    mWaitProcessInfos.add(waitProcessInfo);
                    CCLog.dfmt("通知の処理待ち追加 %s 残り%d", CCVMBLEP2PClientUtil.characteristicName(characteristicUUID, isNewCA()), mWaitProcessInfos.size());
                    CCSDK.appendFileLog(String.format(Locale.getDefault(), "通知の処理待ち追加 %s", CCVMBLEP2PClientUtil.characteristicName(characteristicUUID, isNewCA())));
                    return true;
                }
            }

            try {
                // If the read cannot be started, the caller treats the short data as a final
                // error.
                mPeripheral.readValue(characteristicUUID, serviceUUID, CCVMBLEP2PClientTimeoutIntervalRead);
            } catch (CCException e) {
                return false;
            }

            mRetryReadValue.put(key, Boolean.TRUE);
        }

        return true;
    }

    /**
     * Acknowledges a received UIO command using only its id and sequence number. The service id 4
     * and null params are passed through to sendCommandUIOResponse.
     */
    private boolean sendUIOResponseCommandId(int commandId, int sequenceNo) throws CCException {
        CCLog.dfmt("UIOコマンドを返却する %04x", commandId);
        return sendCommandUIOResponse(commandId, sequenceNo, 4, null, mParser);
    }

    // <--- 未使用

    private List<UUID> serviceOfDiscoverCharacteristicUUIDs() {
        return null;
    }

    // --->

    @Nullable
    private CCVMBLECharacteristicInfo shouldSetNotifyCharacteristic(CCVMPeripheral peripheral) {
        // Returns the first characteristic, in service-list order, that has the notify property
        // and is not yet notifying. It returns null in fast discovery or when none remain.
        if (mFastServiceDiscovering) {
            return null;
        }

        List<UUID>      serviceUUIDs = CCVMBLEP2PClientUtil.serviceUUIDsWithNewCA(isNewCA());
        if (serviceUUIDs != null) {
            for (UUID serviceUUID: serviceUUIDs) {
                List<CCVMBLECharacteristicInfo> characteristicInfos = peripheral.getCharacteristicsForServiceUUID(serviceUUID);
                if (characteristicInfos != null) {
                    for (CCVMBLECharacteristicInfo characteristicInfo: characteristicInfos) {
                        // 0x10: Notifyプロパティ
                        if ((characteristicInfo.getProperties() & 0x10) > 0 &&
                                !characteristicInfo.isNotifying()) {
                            return characteristicInfo;
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * Sends authentication command 2, one of the commands allowed before authorization. New CA
     * sends only the auth data to service 4. Old CA also sends a CCVMLink built from link and
     * linkKey to service 2. linkKey must be non-null in both modes even though new CA does not
     * send it.
     */
    public void authorization(CCVMAuth auth, long link, byte[] linkKey) throws CCException {
        CCLog.d("認証を開始する");

        if (auth == null || linkKey == null) {
            CCError error = CCErrorHelper.makeInvalidRequestError();
            throw new CCException(error);
        }

        Map<String, Object>                params = new HashMap<String, Object>();
        if (isNewCA()) {
            params.put("CCVMCommandParamAuthenticationDataKey", auth.getAuthData());
            sendCommandToInternalService(2, 4, params, mParser, new OnSendCommandListener() {
                @Override
                public void onSendCommand(int commandId, int commandIdField,
                                          Map<String, Object> response, CCError error) {
                    onResponseCommand(commandId, commandIdField, response, error);
                }
            });
        } else {
            params.put("CCVMCommandParamAuthenticationLinkKey", new CCVMLink(link, linkKey));
            params.put("CCVMCommandParamAuthenticationDataKey", auth.getAuthData());
            sendCommandToInternalService(2, 2, params, mParser, new OnSendCommandListener() {
                @Override
                public void onSendCommand(int commandId, int commandIdField,
                                          Map<String, Object> response, CCError error) {
                    onResponseCommand(commandId, commandIdField, response, error);
                }
            });
        }
    }

    /**
     * Second connection phase. New CA already enabled notifications during connect, so it only
     * reports onAllCharacteristicAvailable. Old CA leaves fast discovery and enables notifications
     * now, and that chain ends in onAllCharacteristicAvailable.
     */
    public void authorize() throws CCException {
        if (isNewCA()) {
            if (mCallback != null) {
                mCallback.onAllCharacteristicAvailable(this, null);
            }
        } else {
            mFastServiceDiscovering = false;

            CCLog.d("BLEのキャラクタリスティックを全て探索完了");
            requestSetNotifyValueIfNeeds(mPeripheral);
        }
    }

    /**
     * レスポンスコマンドタイマー全てをクリアする
     *
     */
    public void cleanUpResponseTimer() {
        // Cancels every response timer so expiries from the previous link do not complete a
        // command later; the map is cleared after the loop.
        Iterator it = mResponseTimeoutTimers.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry pair = (Map.Entry) it.next();
            ((Timer) pair.getValue()).cancel();
            CCLog.dfmt("responseTimeoutTimers %sのタイムアウトを削除", pair.getKey());
        }

        mResponseTimeoutTimers.clear();
    }

    /**
     * Returns false without sending when not yet authorized, but throws in old CA mode or when
     * another command is pending. Fixed fields: payment kind 0, Bland key 0x00 and Promotion key
     * 0xFF. The result arrives as onConnect(client, error).
     */
    public boolean connectUserId(long userID, byte[] otherID, int chargeType, int chargeMode) throws CCException {
        CCLog.d("Connect電文を呼び出す");

        boolean							isAuth = false;
        CCError error;
        isAuth = isAuthorized();
        if (!isAuth) {
            CCLog.d("未認証のため、Connect電文を呼び出せない");
            return false;
        }

        if (!isNewCA()) {
            CCLog.d("新CAのみ呼び出し可能");
            error = CCErrorHelper.makeInvalidRequestError();
            throw new CCException(error);
        }

        if (!checkExlcusiveOfRequest(16, isNewCA())) {
            error = new CCError(CCError.CCErrorExclusive, null, null);
            throw new CCException(error);
        }

        Map<String, Object>                params = new HashMap<String, Object>();
        params.put("CCVMCommandParamConnectAppNumKey", userID);
        params.put("CCVMCommandParamConnectOTHWIDKey", otherID);
        params.put("CCVMCommandParamConnectPaymentKindKey", 0);
        params.put("CCVMCommandParamConnectChargeTypeKey", chargeType);
        params.put("CCVMCommandParamConnectChargeModeKey", chargeMode);
        params.put("CCVMCommandParamConnectBlandKey", 0x00);
        params.put("CCVMCommandParamConnectPromotionKey", 0xFF);

        sendCommandToInternalService(16, 4, params, mParser, new OnSendCommandListener() {
            @Override
            public void onSendCommand(int commandId, int commandIdField,
                                      Map<String, Object> response, CCError error) {
                onResponseCommand(commandId, commandIdField, response, error);
            }
        });

        return true;
    }

    /**
     * 商品ボタンの点灯を解除する
     *
     * @throws CCException
     */
    public void decontrolLightUpButtons() throws CCException {
        CCLog.d("自動販売機の商品ボタンの点灯を解除する");

        Map<String, Object>                params = new HashMap<String, Object>();
        int                                    commandId;
        int                                    communicateService;

        // Both modes send command 4 with control 0x00 and button 0x00, and only the service
        // differs. The result is reported as onLightUpButtons.
        if (isNewCA()) {
            commandId = 4;
            communicateService = 4;
        } else {
            commandId = 4;
            communicateService = 2;
        }

        params.put("CCVMCommandParamSetLightningFrameKey", (byte)3);
        params.put("CCVMCommandParamSetLightningControlKey", (byte)0x00);
        params.put("CCVMCommandParamSetLightningButtonKey", (byte)0x00);

        sendCommandToInternalService(commandId, communicateService, params, mParser, new OnSendCommandListener() {
            @Override
            public void onSendCommand(int commandId, int commandIdField,
                                      Map<String, Object> response, CCError error) {
                onResponseCommand(commandId, commandIdField, response, error);
            }
        });
    }

    /**
     * Runs only if and when the object is garbage-collected. During use, the session is replaced
     * in onPeripheralWillConnect.
     */
    @Override
    public void finalize() throws Throwable {
        if (mPioSession != null) {
            mPioSession.close();
            mPioSession = null;
        }
        super.finalize();
    }

    public CCVMBLEP2PClientCallback getCallback() {
        return mCallback;
    }

    public CCVMPeripheral getPeripheral() {
        return mPeripheral;
    }

    public boolean isAuthorized() {
        return mAuthorized;
    }

    public boolean isNewCA() {
        return mNewCA;
    }

    /**
     * Sends command 12 with charge type 3 and only the low four bits of authNumberSeconds.
     * Example: (byte)0xFA → 0x0A. The wrapper adds CCVMResponseParamIsAuth to a copy of the
     * response, so the result arrives as onIssueAuthenticationNumber.
     */
    public void issueAuthNumberSeconds(byte authNumberSeconds) throws CCException {
        CCLog.d("指定金額チャージ指示電文を認証番号発行で呼び出す");

        if (!isAuthorized()) {
            CCLog.d("未認証のため、指定金額チャージ指示電文を呼び出せない");
            CCError error = CCErrorHelper.makeRequestFailedError();
            throw new CCException(error);
        }

        if (!isNewCA()) {
            CCLog.d("新CAのみ呼び出し可能");
            CCError error = CCErrorHelper.makeInvalidRequestError();
            throw new CCException(error);
        }

        if (!checkExlcusiveOfRequest(12, isNewCA())) {
            CCError error = new CCError(CCError.CCErrorExclusive, null, null);
            throw new CCException(error);
        }

        Map<String, Object>                params = new HashMap<String, Object>();
        params.put("CCVMCommandParamChargeTypeKey", 3);
        params.put("CCVMCommandParamChargeModeKey", authNumberSeconds & 0xf);

        sendCommandToInternalService(12, 4, params, mParser, new OnSendCommandListener() {
            @Override
            public void onSendCommand(int commandId, int commandIdField,
                                      Map<String, Object> response, CCError error) {
                Map<String, Object>                    temp = new HashMap<String, Object>();
                if (response != null) {
                    temp = new HashMap<String, Object>(response);
                }
                temp.put("CCVMResponseParamIsAuth", Boolean.TRUE);
                onResponseCommand(commandId, commandIdField, temp, error);
            }
        });
    }

    /**
     * 商品ボタンを段で点灯する
     *
     * @param rows        点灯する段のビット(1〜7)
     * @param lightUpType 点灯の種類(1〜3)
     * @throws CCException
     */
    public void lightUpButton(int rows, int lightUpType) throws CCException {
        // rows is a bit mask in the range 1-7. The three bit tests copy bits 0-2, so rowBits
        // equals rows for every accepted value. Example: rows 5 gives rowBits 5 (bits 0 and 2),
        // and lightUpType 3 gives button 2.
        CCLog.d("自動販売機の商品ボタンを段で点灯指示する");

        if (rows < 1 || 7 < rows) {
            CCError error = CCErrorHelper.makeInvalidRequestError();
            throw new CCException(error);
        }

        if (lightUpType < 1 || 3 < lightUpType) {
            CCError error = CCErrorHelper.makeInvalidRequestError();
            throw new CCException(error);
        }

        int                 button;
        if (lightUpType == 2) {
            button = 1;
        } else if (lightUpType == 3) {
            button = 2;
        } else {
            button = 0;
        }

        int                 rowBits = 0;
        if ((rows & 1) > 0) {
            rowBits = 1;
        }
        if ((rows & 2) > 0) {
            rowBits |= 2;
        }
        if ((rows & 4) > 0) {
            rowBits |= 4;
        }

        Map<String, Object>                params = new HashMap<String, Object>();
        params.put("CCVMCommandParamSetLightningFrameKey", (byte)3);
        params.put("CCVMCommandParamSetLightningControlKey", (byte)1);
        params.put("CCVMCommandParamSetLightningButtonKey", button);
        params.put("CCVMCommandParamSetLightningRowsKey", rowBits);

        // Old CA uses service 1 here, while decontrolLightUpButtons uses service 2.
        sendCommandToInternalService(4, (isNewCA() ? 4 : 1), params, mParser, new OnSendCommandListener() {
            @Override
            public void onSendCommand(int commandId, int commandIdField,
                                      Map<String, Object> response, CCError error) {
                onResponseCommand(commandId, commandIdField, response, error);
            }
        });
    }

    /**
     * 商品ボタンを商品で点灯する
     *
     * @param products    点灯する商品
     * @param lightUpType 点灯の種類(1〜3)
     * @throws CCException
     */
    public void lightUpButton(List<CCVMProduct> products, int lightUpType) throws CCException {
        // Builds a specialized command from the products and writes it directly with request 9
        // (new CA) or 3 (old CA), not through sendCommandToInternalService. This path has no
        // authorization check and arms no response timer. lightUpType 1, 2 and 3 map to type 0, 1
        // and 2.
        CCLog.d("自動販売機の商品ボタンを商品で点灯指示をする");

        if (lightUpType < 1 || 3 < lightUpType) {
            CCError error = CCErrorHelper.makeInvalidParamError(Integer.valueOf(lightUpType));
            throw new CCException(error);
        }

        if (products == null || products.size() == 0) {
            CCError error = CCErrorHelper.makeInvalidParamError(products);
            throw new CCException(error);
        }

        int                 type = 0;
        if (lightUpType == 2) {
            type = 1;
        } else if (lightUpType == 3) {
            type = 2;
        }

        CCVMCommand command = new CCVMLightUpProductButtonCommand(mSequenceNo, products, type);
        if (!checkExlcusiveOfRequest(command.getCommandId(), isNewCA())) {
            CCError error = new CCError(CCError.CCErrorExclusive, null, null);
            throw new CCException(error);
        }

        command.setCompletion(new CCVMCommand.CompletionHandler() {
            @Override
            public void onComplete(int commandId, int result, @Nullable Map<String, Object> response, @Nullable CCError error) {
                onResponseCommand(commandId, result, response, error);
            }
        });

        // The sequence number is advanced whether the frame went out or was queued, because it is
        // already embedded in the command.
        boolean		isProcessing = request(isNewCA() ? 9 : 3, command.getData());
        incrementSequenceNo();

        if (!isProcessing) {
            mCommand = command;
        } else {
            if (mWaitProcessInfos.size() > 0) {
                mWaitProcessInfos.get(mWaitProcessInfos.size() - 1).setCommand(command);
            }
        }
    }

    /**
     * Starts service discovery for the current layout. Old CA starts in fast discovery, so after
     * its characteristics are found it reports onConnect without enabling notifications. New CA
     * enables them during connect.
     */
    public void onPeripheralDidConnect() {
        CCLog.d("自動販売機へ接続完了");

        if (isNewCA()) {
            mFastServiceDiscovering = false;
        } else {
            mFastServiceDiscovering = true;
        }

        List<UUID>      serviceUUIDs = CCVMBLEP2PClientUtil.serviceUUIDsWithNewCA(isNewCA());
        mPeripheral.discoverServices(serviceUUIDs, CCVMBLEP2PClientTimeoutIntervalDiscoverServices);
    }

    /**
     * Resets per-connection state before a connect. It drops queued work, cancels response timers
     * and any CCCard emulation in progress, and replaces the PIO session.
     */
    public void onPeripheralWillConnect() {
        mWaitProcessInfos.clear();

        // レスポンスコマンドタイマー全てをクリアする
        cleanUpResponseTimer();

        if (mCardEmulationIdentifier != null) {
            mCard.cancelCardEmulation(mCardEmulationIdentifier);
            mCardEmulationIdentifier = null;
        }

        // PIOセッションを閉じる
        try {
            if (mPioSession != null) {
                mPioSession.close();
                mPioSession = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // PIOサーバーとのセッションを作成する
        mPioSession = new CCVMPIOSession(CCSDK.pioServerHost(), CCSDK.pioServerPort(), mPioSessionListener);
    }

    /**
     * Command 8 goes to service 4 (new CA) or 3 (old CA). It requires authorization because 8 is
     * not among the pre-authorization commands 1, 2 and 6.
     */
    public void prepareCardEmulation() throws CCException {
        sendCommandToInternalService(8, (isNewCA() ? 4 : 3), null, mParser, new OnSendCommandListener() {
            @Override
            public void onSendCommand(int commandId, int commandIdField,
                                      Map<String, Object> response, CCError error) {
                onResponseCommand(commandId, commandIdField, response, error);
            }
        });
    }

    /**
     * Sends command 7 with a mode-dependent reason byte: 0x21 on service 4 for new CA, 0x03 on
     * service 2 for old CA. The result arrives as onPromptRequestDisconnect.
     */
    public void promptRequestDisconnect() throws CCException {
        CCLog.d("自動販売機に対して切断要求を要求する");

        Map<String, Object>                params = new HashMap<String, Object>();
        int                                    communicateService;

        if (isNewCA()) {
            communicateService = 4;
            params.put("CCVMCommandParamDisconnectRequestReasonKey", (byte)0x21);
        } else {
            communicateService = 2;
            params.put("CCVMCommandParamDisconnectRequestReasonKey", (byte)0x03);
        }

        sendCommandToInternalService(7, communicateService, params, mParser, new OnSendCommandListener() {
            @Override
            public void onSendCommand(int commandId, int commandIdField,
                                      Map<String, Object> response, CCError error) {
                onResponseCommand(commandId, commandIdField, response, error);
            }
        });
    }

    /**
     * New CA asks with command 65 and gets the capability in a response. Old CA reads the
     * characteristic directly with request 1, and the value arrives in
     * onUpdateValueForCharacteristic.
     */
    public void readCapability() throws CCException {
        CCLog.d("自動販売機の提供機能情報を読み込む");
        if (isNewCA()) {
            sendCommandToInternalService(65, 4, null, mParser, new OnSendCommandListener() {
                @Override
                public void onSendCommand(int commandId, int commandIdField,
                                          Map<String, Object> response, CCError error) {
                    onResponseCommand(commandId, commandIdField, response, error);
                }
            });
        } else {
            request(1, null);
        }

    }

    /**
     * Requires authorization in both modes. New CA sends command 3840, which also arms the
     * response timer. Old CA reads with request 8, and the result arrives through
     * onUpdateValueForCharacteristic.
     */
    public void readDeviceInfo() throws CCException {
        CCLog.d("自動販売機のデバイス情報を読み込む");

        if (!isAuthorized()) {
            CCLog.d("未認証のため、デバイス情報を取得できない");
            CCError error = CCErrorHelper.makeRequestFailedError();
            throw new CCException(error);
        }

        if (!checkExlcusiveOfRequest(3840, isNewCA())) {
            CCError error = new CCError(CCError.CCErrorExclusive, null, null);
            throw new CCException(error);
        }

        if (isNewCA()) {
            sendCommandToInternalService(3840, 4, null, mParser, new OnSendCommandListener() {
                @Override
                public void onSendCommand(int commandId, int commandIdField,
                                          Map<String, Object> response, CCError error) {
                    onResponseCommand(commandId, commandIdField, response, error);
                }
            });
        } else {
            request(8, null);
        }
    }

    public void readIndividualMachineInfo() throws CCException {
        CCLog.d("自動販売機のログイン情報を読み込む");

        // Sixteen bytes from SecureRandom are stored in the shared parser and also sent as the
        // command parameter.
        Random                r = new SecureRandom();
        byte[]                randomData = new byte[16];
        r.nextBytes(randomData);
        mParser.setVariableOneTimeData(randomData);

        Map<String, Object>                params = new HashMap<String, Object>();
        params.put("CCVMCommandParamGetIndividualMachineInfoVariableOneTimeDataKey", randomData);

        int                communicateService;
        if (isNewCA()) {
            communicateService = 4;
        } else {
            communicateService = 1;
        }

        sendCommandToInternalService(10, communicateService, params, mParser, new OnSendCommandListener() {
            @Override
            public void onSendCommand(int commandId, int commandIdField,
                                      Map<String, Object> response, CCError error) {
                onResponseCommand(commandId, commandIdField, response, error);
            }
        });
    }

    /**
     * Same split as readDeviceInfo: command 66 for new CA, a direct read with request 2 for old
     * CA. A parse failure on the old CA read drops the connection.
     */
    public void readInfo() throws CCException {
        CCLog.d("自動販売機の情報を読み込む");

        if (!isAuthorized()) {
            CCLog.d("未認証のため、自動販売機の情報を取得できない");
            CCError error = CCErrorHelper.makeRequestFailedError();
            throw new CCException(error);
        }

        if (!checkExlcusiveOfRequest(66, isNewCA())) {
            CCError error = new CCError(CCError.CCErrorExclusive, null, null);
            throw new CCException(error);
        }

        if (isNewCA()) {
            sendCommandToInternalService(66, 4, null, mParser, new OnSendCommandListener() {
                @Override
                public void onSendCommand(int commandId, int commandIdField,
                                          Map<String, Object> response, CCError error) {
                    onResponseCommand(commandId, commandIdField, response, error);
                }
            });
        } else {
            request(2, null);
        }
    }

    /**
     * Creates the buffer before the first frame so onResponseCommand can append every frame to it.
     */
    public void readProducts() throws CCException {
        CCLog.d("自動販売機の商品一覧を読み込む");

        mProductsBuffer = new ArrayList<>();
        readProducts(false);
    }

    /**
     * isContinue false asks for the first frame and true for the next. onResponseCommand calls
     * this with true until the final frame flag.
     */
    public void readProducts(boolean isContinue) throws CCException {
        CCLog.d("自動販売機の商品一覧の続きを読み込む");

        Map<String, Object>                params = new HashMap<String, Object>();
        params.put("CCVMCommandParamGetProductListContinueKey", isContinue);

        sendCommandToInternalService(3, (isNewCA() ? 4 : 1), params, mParser, new OnSendCommandListener() {
            @Override
            public void onSendCommand(int commandId, int commandIdField,
                                      Map<String, Object> response, CCError error) {
                onResponseCommand(commandId, commandIdField, response, error);
            }
        });
    }

    /**
     * Command 1 may be sent before authorization. The seed arrives in onAuthorizeSeed.
     */
    public void readSeed() throws CCException {
        CCLog.d("自動販売機から認証種を読み込む");

        sendCommandToInternalService(1, (isNewCA() ? 4 : 2), null, mParser, new OnSendCommandListener() {
            @Override
            public void onSendCommand(int commandId, int commandIdField,
                                      Map<String, Object> response, CCError error) {
                onResponseCommand(commandId, commandIdField, response, error);
            }
        });
    }

    /**
     * Issues request 9 (new CA) or 7 (old CA) with no data and no command object, so no completion
     * is attached.
     */
    public void readSelectionStatus() throws CCException {
        CCLog.d("自動販売機の商品選択状態を読み込む");

        request((isNewCA() ? 9 : 7), null);
    }

    /**
     * Sends command 11 with the status byte and block number. The result is reported as
     * onRegisterIndividualMachineInfo.
     */
    public void registerIndividualMachineInfo(byte status, short blockNum) throws CCException {
        CCLog.d("自動販売機にログイン情報の登録を指示する");

        Map<String, Object>	                params = new HashMap<String, Object>();
        params.put("CCVMCommandParamRegisterIndividualMachineInfoCOIDRegisterStatusKey", status);
        params.put("CCVMCommandParamRegisterIndividualMachineInfoBlockNumberKey", blockNum);
        sendCommandToInternalService(11, (isNewCA() ? 4 : 1), params, mParser, new OnSendCommandListener() {
            @Override
            public void onSendCommand(int commandId, int commandIdField,
                                      Map<String, Object> response, CCError error) {
                onResponseCommand(commandId, commandIdField, response, error);
            }
        });
    }

    /**
     * リクエストを実行する
     *
     * @return true: 処理待ちへ追加した, false: 即時に実行した
     * @throws CCException
     */
    public boolean request(int requestId, byte[] data) throws CCException {
        // Uses the full exclusivity check, so a pending command makes this throw CCErrorExclusive.
        return request(requestId, data, false);
    }

    /**
     * Core of every read and write. It resolves service and characteristic for the request code.
     * If a card-emulation or UIO transfer is in flight it appends a wait item and returns true.
     * Otherwise it throws CCErrorExclusive when the link is busy, then starts a read (1, 2, 7, 8)
     * or write (3-6, 9-12) and returns false. Callers rely on the queued item being the last
     * element.
     */
    private boolean request(int requestId, byte[] data, boolean ignoreExclusive) throws CCException {
        UUID        serviceUUID = CCVMBLEP2PClientUtil.serviceUUIDOfCmd(requestId, isNewCA());
        UUID        characteristicUUID = CCVMBLEP2PClientUtil.characteristicUUIDOfCmd(requestId);
        CCLog.dfmt("command %s serviceUUID %s characteristicUUID %s", requestId, serviceUUID, characteristicUUID);

        // カードエミュレーション関連の読み書き中は処理待ちへ追加する
        boolean     useWaitProcess;
        if (isNewCA()) {
            UUID        cardEmulationServiceUUID = UUID.fromString("0A37B48B-BC03-42F6-972F-34A3259DA6EF");
            boolean     isReadingCardEmulationRequest = mPeripheral.isReadValueForCharacteristicUUID(UUID.fromString("775033F4-53D1-4191-829D-37E7A27E7618"), cardEmulationServiceUUID);
            boolean     isWritingCardEmulationResponse = mPeripheral.isWriteValueForCharacteristicUUID(UUID.fromString("827A230D-E143-46CF-98A2-DF5297A877F8"), cardEmulationServiceUUID);
            boolean     isWritingUIOResponse = mPeripheral.isWriteValueForCharacteristicUUID(UUID.fromString("53AD7331-90A2-4626-9A26-66C49C926C37"), cardEmulationServiceUUID);

            // Request 0 skips this deferral.
            useWaitProcess = (isReadingCardEmulationRequest || isWritingCardEmulationResponse || isWritingUIOResponse) && requestId != 0;
            if (useWaitProcess) {
                CCLog.dfmt("useWaitProcess! isReadingCardEmulationRequest=%d isWritingCardEmulationResponse=%d isWritingUIOResponse=%d",
                        isReadingCardEmulationRequest ? 1 : 0, isWritingCardEmulationResponse ? 1 : 0, isWritingUIOResponse ? 1 : 0);
            }
        } else {
            UUID        cardEmulationServiceUUID = UUID.fromString("5B74EAB6-F06B-4D84-B85F-E90AF679E6ED");
            boolean     isReadingCardEmulationRequest = mPeripheral.isReadValueForCharacteristicUUID(UUID.fromString("775033F4-53D1-4191-829D-37E7A27E7618"), cardEmulationServiceUUID);
            boolean     isWritingCardEmulationResponse = mPeripheral.isWriteValueForCharacteristicUUID(UUID.fromString("827A230D-E143-46CF-98A2-DF5297A877F8"), cardEmulationServiceUUID);

            useWaitProcess = (isReadingCardEmulationRequest || isWritingCardEmulationResponse) && requestId != 0;
        }

        // The item type comes from waitProcessInfoTypeFromRequest, so processWaitProcessInfo later
        // re-issues it as the matching read or write.
        if (useWaitProcess) {
            CCVMWaitProcessInfo    waitProcessInfo = new CCVMWaitProcessInfo(characteristicUUID, serviceUUID, CCVMBLEP2PClientUtil.waitProcessInfoTypeFromRequest(requestId), data, null);
            mWaitProcessInfos.add(waitProcessInfo);
            return true;
        }

        if (isNewCA()) {
            if (!canReadWriteToPeripheralForNewCA(mPeripheral, characteristicUUID, ignoreExclusive)) {
                CCLog.d("他に処理中がいるため処理できない");
                CCError error = new CCError(CCError.CCErrorExclusive, null, null);
                throw new CCException(error);
            }
        } else {
            if (!canReadWriteToPeripheral(mPeripheral, ignoreExclusive)) {
                CCLog.d("他に処理中がいるため処理できない");
                CCError error = new CCError(CCError.CCErrorExclusive, null, null);
                throw new CCException(error);
            }
        }

        switch (requestId) {
            case 1:
            case 2:
            case 7:
            case 8:
                // For reads the data argument is only logged.
                mPeripheral.readValue(characteristicUUID, serviceUUID, CCVMBLEP2PClientTimeoutIntervalRead);
                CCLog.dfmt("readValue %s UUID %s\u00a5n%s", CCVMBLEP2PClientUtil.characteristicName(characteristicUUID, isNewCA()), characteristicUUID, data);
                return false;

            case 3:
            case 4:
            case 5:
            case 6:
            case 9:
            case 10:
            case 11:
            case 12:
                mPeripheral.writeValue(data, characteristicUUID, serviceUUID, CCVMBLEP2PClientTimeoutIntervalWrite);
                CCLog.d(String.format("writeValue %s UUID %s value %s", CCVMBLEP2PClientUtil.characteristicName(characteristicUUID, isNewCA()), characteristicUUID, CCUtil.bytesToString2(data)));
                return false;

            // Unknown request codes start nothing and report that nothing was queued.
            default:
                return false;
        }
    }

    /**
     * Sends command 9. Its result is only logged in onResponseCommand.
     */
    public void requestDeviceOperation() throws CCException {
        CCLog.d("自動販売機に対して消費者端末操作通知を要求する");

        sendCommandToInternalService(9, (isNewCA() ? 4 : 1), null, mParser, new OnSendCommandListener() {
            @Override
            public void onSendCommand(int commandId, int commandIdField,
                                      Map<String, Object> response, CCError error) {
                onResponseCommand(commandId, commandIdField, response, error);
            }
        });
    }

    /**
     * procCommand must be 0 or 1 and is passed through unchanged. Payment is fixed at 0x00, and
     * the product code and temperature come from product.
     */
    public void selectProduct(int procCommand, CCVMProduct product, long cjcCode) throws CCException {
        CCLog.d("自動販売機の商品を選択(通常決済)する");

        CCError                error;
        int             procCmd;
        switch (procCommand) {
            case 1:
                procCmd = 0x01;
                break;

            case 0:
                procCmd = 0x00;
                break;

            default:
                error = CCErrorHelper.makeInvalidRequestError();
                throw new CCException(error);
        }

        if (product == null) {
            error = CCErrorHelper.makeInvalidRequestError();
            throw new CCException(error);
        }

        Map<String, Object>                params = new HashMap<String, Object>();
        params.put("CCVMCommandParamSelectProductProcessCommandKey", procCmd);
        params.put("CCVMCommandParamSelectProductPaymentKey", (byte)0x00);
        params.put("CCVMCommandParamSelectProductBottlerProductCodeKey", product.getBottlerProductCode());
        params.put("CCVMCommandParamSelectProductCCJCCodeKey", cjcCode);
        params.put("CCVMCommandParamSelectProductCoolTemperateKey", product.getTemperature());

        sendCommandToInternalService(5, (isNewCA() ? 4 : 1), params, mParser, new OnSendCommandListener() {
            @Override
            public void onSendCommand(int commandId, int commandIdField,
                                      Map<String, Object> response, CCError error) {
                onResponseCommand(commandId, commandIdField, response, error);
            }
        });
    }

    /**
     * Common send path. Only commands 1, 2 and 6 skip the authorization check. request() either
     * writes the frame, making the command mCommand with a possible response timer, or queues it.
     * A queued command rides on the wait item and is installed when processWaitProcessInfo
     * re-issues it.
     */
    public void sendCommandToInternalService(int commandId,
                                             int communicateService,
                                             Map<String, Object> params,
                                             CCVMCommandParser parser,
                                             final OnSendCommandListener listener) throws CCException {

        CCLog.d(String.format("自動販売機にコマンドID(%04x)を送信する", commandId));

        if ((commandId != 1)
                && (commandId != 2)
                && (commandId != 6)
                && !isAuthorized()) {
            CCLog.d("未認証のため、自動販売機の情報を取得できない");
            CCError         error = CCErrorHelper.makeRequestFailedError();
            throw new CCException(error);
        }

        if (!checkExlcusiveOfRequest(commandId, isNewCA())) {
            checkExlcusiveOfRequest(commandId, isNewCA());
            CCLog.d("他のコマンド処理中のため、コマンド送信できない");

            throw new CCException(CCErrorHelper.makeExclusiveError());
        }

        // Built before request() so its bytes carry mSequenceNo, which is advanced right after
        // even when the frame is queued. Example: mSequenceNo 255 → the command carries 255 and
        // the counter becomes 0.
        CCVMCommand command = new CCVMCommand(commandId, mSequenceNo, params, parser);
        command.setCompletion(new CCVMCommand.CompletionHandler() {
            @Override
            public void onComplete(int commandId, int result, @Nullable Map<String, Object> response, @Nullable CCError error) {
                if (listener != null) {
                    listener.onSendCommand(commandId, result, response, error);
                }
            }
        });

        boolean		isProcessing;
        int				requestId = CCVMBLEP2PClientUtil.requestOfInternalSendCommandService(communicateService);

        isProcessing = request(requestId, command.getData());
        incrementSequenceNo();

        if (!isProcessing) {
            mCommand = command;
            addRequestTimeoutIfNeeds(command);
        } else {
            if (mWaitProcessInfos.size() > 0) {
                mWaitProcessInfos.get(mWaitProcessInfos.size() - 1).setCommand(command);
            }
        }
    }

    /**
     * Same as sendCommandToInternalService, but first translates an outside service id with
     * sendCommandService for the current mode.
     */
    public void sendCommandToService(int commandId,
                              int communicateService,
                              Map<String, Object> params,
                              CCVMCommandParser parser,
                              OnSendCommandListener listener) throws CCException {
        sendCommandToInternalService(commandId, CCVMBLEP2PClientUtil.sendCommandService(communicateService, isNewCA()), params, parser, listener);
    }

    /**
     * UIOの応答コマンドを送信する
     *
     * @param commandId       応答するコマンドID
     * @param sequenceNo      コマンドのシーケンス番号
     * @param communicateServiceID リクエストの種類
     * @param params          パラメータ一式
     * @param parser          レスポンス解析用
     * @throws CCException
     */
    public boolean sendCommandUIOResponse(int commandId,
                                          int sequenceNo,
                                          int communicateServiceID,
                                          Map<String, Object> params,
                                          CCVMCommandParser parser)
                                          throws CCException {

        // Builds the acknowledgment frame from commandId and sequenceNo and writes it with request
        // 10, bypassing the pending-command check. It returns true when request() queued it, and
        // false when it was written or the frame came out empty.
        CCLog.d(String.format("自動販売機にコマンドID(%04x)を送信する", commandId));

        if ((commandId != 1)
                && (commandId != 2)
                && (commandId != 6)
                && !isAuthorized()) {
            CCLog.d("未認証のため、コマンド送信できない");
            CCError         error = CCErrorHelper.makeRequestFailedError();
            throw new CCException(error);
        }

        if (!checkExlcusiveOfRequest(commandId, isNewCA())) {
            checkExlcusiveOfRequest(commandId, isNewCA());
            CCLog.d("他のコマンド処理中のため、コマンド送信できない");

            throw new CCException(CCErrorHelper.makeExclusiveError());
        }

        // --> UIO用のResponseの形成を行う

        CCVMCommand            command = new CCVMCommand();
        byte[]                 data;
        data = command.getData(commandId, sequenceNo, 0);

        // UIO用のResponseの形成を行う <--

        if (data.length == 0) {
            return false;
        }

        boolean		isProcessing;
        int                commandIdField = 10;

        boolean		allowWrite;
        allowWrite = true;
        isProcessing = request(commandIdField, data, allowWrite);

        if (isProcessing) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Like sendCommandToInternalService but without a response timer. Missing authorization
     * returns false instead of throwing, and every path that does not throw returns false.
     */
    public boolean sendUIOResponseCommand(int commandId,
                                          int communicateService,
                                          Map<String, Object> params,
                                          CCVMCommandParser parser,
                                          final OnSendCommandListener listener) throws CCException {

        CCLog.d(String.format("自動販売機にコマンドID(%04x)を送信する", commandId));

        if ((commandId != 1)
                && (commandId != 2)
                && (commandId != 6)
                && !isAuthorized()) {
            CCLog.d("未認証のため、コマンド送信できない");
            return false;
        }

        if (!checkExlcusiveOfRequest(commandId, isNewCA())) {
            checkExlcusiveOfRequest(commandId, isNewCA());
            CCLog.d("他のコマンド処理中のため、コマンド送信できない");
            throw new CCException(CCErrorHelper.makeExclusiveError());
        }

        CCVMCommand command = new CCVMCommand(commandId, mSequenceNo, params, parser);
        command.setCompletion(new CCVMCommand.CompletionHandler() {
            @Override
            public void onComplete(int commandId, int result, @Nullable Map<String, Object> response, @Nullable CCError error) {
                if (listener != null) {
                    listener.onSendCommand(commandId, result, response, error);
                }
            }
        });

        boolean		isProcessing;

        isProcessing = request(CCVMBLEP2PClientUtil.requestOfInternalSendCommandService(communicateService), command.getData());

        incrementSequenceNo();

        if (!isProcessing) {
            mCommand = command;
        } else {
            if (mWaitProcessInfos.size() > 0) {
                mWaitProcessInfos.get(mWaitProcessInfos.size() - 1).setCommand(command);
            }
        }

        return false;
    }

    public void setCallback(CCVMBLEP2PClientCallback callback) {
        mCallback = callback;
    }

    /**
     * Same command 12 as issueAuthNumberSeconds, but with caller-chosen type and mode and no
     * isAuth marker, so its result arrives as onChargeMode.
     */
    public void setChargeMode(int authNumberSeconds, int changeType) throws CCException {
        CCLog.d("指定金額チャージ指示電文を呼び出す");

        if (!isAuthorized()) {
            CCLog.d("未認証のため、指定金額チャージ指示電文を呼び出せない");
            CCError error = CCErrorHelper.makeRequestFailedError();
            throw new CCException(error);
        }

        if (!isNewCA()) {
            CCLog.d("新CAのみ呼び出し可能");
            CCError error = CCErrorHelper.makeInvalidRequestError();
            throw new CCException(error);
        }

        if (!checkExlcusiveOfRequest(12, isNewCA())) {
            CCError error = new CCError(CCError.CCErrorExclusive, null, null);
            throw new CCException(error);
        }

        Map<String, Object>                params = new HashMap<String, Object>();
        params.put("CCVMCommandParamChargeTypeKey", changeType);
        params.put("CCVMCommandParamChargeModeKey", authNumberSeconds);

        sendCommandToInternalService(12, 4, params, mParser, new OnSendCommandListener() {
            @Override
            public void onSendCommand(int commandId, int commandIdField,
                                      Map<String, Object> response, CCError error) {
                onResponseCommand(commandId, commandIdField, response, error);
            }
        });
    }

    /**
     * Sends command 6 in old CA mode only; new CA throws an invalid-request error after the params
     * are built. Command 6 is allowed before authorization. Each display part carries a modify
     * flag, and absent values are sent as zeros with the flag FALSE.
     */
    public void setLEDStatus(CCVMLEDBar ledBar, CCVMSevenSegmentDisplay sevenSegmentDisplay, CCVMUnitDisplay unitDisplay) throws CCException {
        CCLog.d("自動販売機にLEDの表示状態を設定する");

        CCSDK.outputLap("LED設定開始", 7);
        Map<String, Object>        params = new HashMap<String, Object>();

        // Example: bar color 0xFF2080C0 gives red 0x20, green 0x80 and blue 0xC0. Each is cast to
        // a byte, so 0xC0 is stored as -64 with the same bits.
        if (ledBar.getBarColor() != null) {
            int[] rgb = {Color.red(ledBar.getBarColor().intValue()), Color.green(ledBar.getBarColor().intValue()),
                    Color.blue(ledBar.getBarColor().intValue())};
            params.put("CCVMCommandParamSetLEDStatusLEDBarValueModifyFlagKey", Boolean.TRUE);
            params.put("CCVMCommandParamSetLEDStatusLEDBarRedKey", (byte) rgb[0]);
            params.put("CCVMCommandParamSetLEDStatusLEDBarGreenKey", (byte) rgb[1]);
            params.put("CCVMCommandParamSetLEDStatusLEDBarBlueKey", (byte) rgb[2]);
        } else {
            params.put("CCVMCommandParamSetLEDStatusLEDBarValueModifyFlagKey", Boolean.FALSE);
            params.put("CCVMCommandParamSetLEDStatusLEDBarRedKey", 0);
            params.put("CCVMCommandParamSetLEDStatusLEDBarGreenKey", 0);
            params.put("CCVMCommandParamSetLEDStatusLEDBarBlueKey", 0);
        }

        if (sevenSegmentDisplay.getSevenSegments() != null) {
            params.put("CCVMCommandParamSetLEDStatus7SegValueModifyFlagKey", Boolean.TRUE);
            params.put("CCVMCommandParamSetLEDStatus7SegValueKey", sevenSegmentDisplay.getSevenSegments());
        } else {
            List<CCVMSevenSegment>        sevenSegments = new ArrayList<CCVMSevenSegment>();
            for (int i = 0; i < 6; i++) {
                sevenSegments.add(CCVMSevenSegment.segment());
            }
            params.put("CCVMCommandParamSetLEDStatus7SegValueModifyFlagKey", Boolean.FALSE);
            params.put("CCVMCommandParamSetLEDStatus7SegValueKey", sevenSegments);
        }

        params.put("CCVMCommandParamSetLEDStatus7LEDBarLightningModifyFlagKey", Boolean.TRUE);
        // Lighting states 1, 2 and 3 are sent as 0x00, 0x01 and 0x02. State 0 sets the modify flag
        // to FALSE and sends 0x00.
        if (ledBar.getLightingState() != 0) {
            switch (ledBar.getLightingState()) {
                case 1: {
                    params.put("CCVMCommandParamSetLEDStatusLEDBarLightningKey", (byte)0x00);
                    break;
                }
                case 2: {
                    params.put("CCVMCommandParamSetLEDStatusLEDBarLightningKey", (byte)0x01);
                    break;
                }
                case 3: {
                    params.put("CCVMCommandParamSetLEDStatusLEDBarLightningKey", (byte)0x02);
                    break;
                }
            }
        } else {
            params.put("CCVMCommandParamSetLEDStatus7LEDBarLightningModifyFlagKey", Boolean.FALSE);
            params.put("CCVMCommandParamSetLEDStatusLEDBarLightningKey", (byte)0x00);
        }

        params.put("CCVMCommandParamSetLEDStatusLEDBarBlinkIntervalKey", ledBar.getBlinkInterval());

        // The unit flags are copied straight from unitDisplay, and its isChange value serves as
        // the unit modify flag.
        params.put("CCVMCommandParamSetLEDStatusUnitModifyFlagKey", unitDisplay.isChange());
        params.put("CCVMCommandParamSetLEDStatusSecondKey", unitDisplay.isSeconds());
        params.put("CCVMCommandParamSetLEDStatusYenKey", unitDisplay.isYen());
        params.put("CCVMCommandParamSetLEDStatusTemperatureKey", unitDisplay.isTemperature());


        if (!isNewCA()) {
            sendCommandToInternalService(6, 2, params, mParser, new OnSendCommandListener() {
                @Override
                public void onSendCommand(int commandId, int commandIdField,
                                          Map<String, Object> response, CCError error) {
                    onResponseCommand(commandId, commandIdField, response, error);
                }
            });
        } else {
            CCError error = CCErrorHelper.makeInvalidRequestError();
            throw new CCException(error);
        }
    }

    public void setNextGeneration(boolean bSet)
    {
        mNextGeneration = bSet;
    }

    /**
     * Callback base with empty default bodies, so subclasses override only the events they need.
     * onConnect(client) ends notification setup, while onConnect(client, error) carries the result
     * of command 16. onRequestDisconnect(client, error) reports link loss and local failures,
     * while the three-argument form reports a disconnect asked for by the peripheral.
     */
    public static abstract class CCVMBLEP2PClientCallback {
        public void onConnect(CCVMBLEP2PClient client) {

        }

        public void onRequestDisconnect(CCVMBLEP2PClient client, CCError error) {

        }

        public void onConnect(CCVMBLEP2PClient client, CCError error) {

        }

        public void onRequestDisconnect(CCVMBLEP2PClient client, boolean cardSpecificInformation, byte[] cardIDM) {

        }

        /**
         * Reported when the old CA notification setup after authorize finishes, or from
         * authorize() in new CA mode. It also carries the error when discovery or notification
         * setup fails outside fast discovery.
         */
        public void onAllCharacteristicAvailable(CCVMBLEP2PClient client, CCError error) {

        }

        public void onAuthorize(CCVMBLEP2PClient client, CCError error) {

        }

        public void onAuthorizeSeed(CCVMBLEP2PClient client, byte[] seed, CCError error) {

        }

        public void onCapability(CCVMBLEP2PClient client, CCVMCapability capability, CCError error) {

        }

        public void onChargeMode(CCVMBLEP2PClient client, CCError error) {

        }

        public void onCompleteCardEmulation(CCVMBLEP2PClient client, int systemId, int serviceId, boolean delay, CCError error) {

        }

        /**
         * Fired for a server-access result with system id 2. Non-zero server codes arrive as a
         * request-failed error alongside the parsed values.
         */
        public void onCompletePIO(CCVMBLEP2PClient client, int systemId, int serviceId, int pioServerResponseCode, int chargeAmount, CCError error) {

        }

        /**
         * Fired when a write of request 6 or 12 completes, whether it succeeded or failed.
         */
        public void onEndCardEmulation(CCVMBLEP2PClient client) {

        }

        public void onIssueAuthenticationNumber(CCVMBLEP2PClient client, int authNumber, CCError error) {

        }

        public void onLightUpButtons(CCVMBLEP2PClient client, CCError error) {

        }

        public void onPrepareCardEmulation(CCVMBLEP2PClient client, CCError error) {

        }

        public void onPromptRequestDisconnect(CCVMBLEP2PClient client, CCError error) {

        }

        public void onReadDeviceInfo(CCVMBLEP2PClient client, CCVMDeviceInfo deviceInfo, CCError error) {

        }

        /**
         * cashFlag and cashAmount receive the new CA BCD values, and server is set only for old
         * CA.
         */
        public void onReadIndividualMachineInfo(CCVMBLEP2PClient client, byte[] machineCOID, URL server, int cashFlag, long cashAmount, long ccjcAmount, byte[] encryptedData, CCError error) {

        }

        public void onReadInfo(CCVMBLEP2PClient client, CCVMInfo info, CCError error) {

        }

        public void onReadProducts(CCVMBLEP2PClient client, List<CCVMProduct> products, CCError error) {

        }

        public void onRegisterIndividualMachineInfo(CCVMBLEP2PClient client, CCError error) {

        }

        public void onSelectProduct(CCVMBLEP2PClient client, CCError error) {

        }

        public void onSetLEDStatus(CCVMBLEP2PClient client, CCError error) {

        }

        /**
         * Fired before the card-emulation body is sent to CCCard, including when the body is
         * empty.
         */
        public void onStartCardEmulation(CCVMBLEP2PClient client) {

        }
        public void onUpdateDepositAmount(CCVMBLEP2PClient client, CCVMDepositAmount depositAmount, CCError error) {

        }

        public void onUpdateSelectionStatus(CCVMBLEP2PClient client, CCVMSelectionStatus selectionStatus, CCError error) {

        }

        public void onUpdateStatus(CCVMBLEP2PClient client, CCVMStatus status, CCError error) {

        }
    }
}
