/*
 * Analyzes a receipt image through native libraries and fills a PreCheckResult with per-field pass
 * flags and an encrypted payload. analyzeReceipt drives the flow: JniReceiptAnalyzeTel fills the
 * OCR and receipt objects and a Shift_JIS telephone buffer. If the device is connected,
 * requestStoreInfo posts that number to a signed HTTPS endpoint and returns a store ID.
 * JniAnalyzeReceiptByStoreIDFromOcrInfo then analyzes again with that ID. buildReceiptJson
 * serializes the outcome, encryptAes encrypts it with natively supplied key material, and the
 * URL-safe Base64 text goes to out.setData; the static helpers keep no fields.
 */
package jp.co.torvora.receipt.prechecker;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.NetworkOnMainThreadException;
import android.util.Base64;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLHandshakeException;

import jp.co.torvora.receipt.data.ItemInfo;
import jp.co.torvora.receipt.data.PayAndChangeInfo;
import jp.co.torvora.receipt.data.PaymentInfo;
import jp.co.torvora.receipt.data.PreCheckResult;
import jp.co.torvora.receipt.data.ReceiptInfo;
import jp.co.torvora.receipt.data.ReceiptOcrInfo;

import org.json.JSONArray;
import org.json.JSONObject;

public class PreCheckManager {
	
	static {
		// Loads the libraries in order; the first failure skips the rest and is only printed, so
		// the class still loads and a later native call throws UnsatisfiedLinkError.
		try{
			System.loadLibrary("receiptocr");
			System.loadLibrary("ReceiptAnalyticalEngine");
			System.loadLibrary("ReceiptDetector");
			System.loadLibrary("ReceiptAnalyzer");
		}catch(UnsatisfiedLinkError e){
			e.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Every call site in this class passes 0 as the int argument.
	 */
	private native static String getHost(int empty);
	private native static String getRequest(int empty);
	
	private native static String getUserId(int empty);
	private native static String getAppId();
	private native static String getSalt();
	private native static String getAuth();
	private native static String getIv();
	private native static String getKey();
	/**
	 * Fills receiptocritems and receiptitem and writes the recognized telephone bytes into tel;
	 * analyzeReceipt ignores its return value.
	 */
	private native static int JniReceiptAnalyzeTel(int buffer[], int nWidth, int nHeight, ReceiptOcrInfo receiptocritems, ReceiptInfo receiptitem, int nOcrReduction, int nOcrThread, byte[] tel);
	private native static int JniAnalyzeReceiptByStoreIDFromOcrInfo(ReceiptOcrInfo receiptocritems, int nOcrNum, int nStoreID, int nIpAddrSpc, ReceiptInfo receiptitem, byte[] tel);
	
	/**
	 * Draws six characters uniformly from the 62 alphanumerics with java.util.Random, giving 62^6
	 * (about 5.7e10) possible nonces.
	 */
	public static String generateNonce()
	{
        Random r = new Random();
        StringBuffer sb = new StringBuffer();
        final String nonceSrc = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        for (int i = 0; i < 6; i++) {
            sb.append(nonceSrc.charAt(r.nextInt(nonceSrc.length())));
        }
        return sb.toString();
    }
	
	/**
	 * String.valueOf turns any JSON value into text, so the number 123 becomes "123" and a JSON
	 * null becomes "null"; a missing key makes get throw, which returns null.
	 */
	public static String parseStoreNameId(JSONObject storeinfo) {
		String store_name_id;
		try {
			Object c = storeinfo.get("store_name_id");
			store_name_id = String.valueOf(c);
		} catch (Exception e) {
			return null;
		}
		return store_name_id;
	}
	
	
	/**
	 * Blocking call that returns true only after writing the store ID to outDat[0]; on most
	 * failures it writes a message to outDat[1] when that slot exists, and a null inTel returns
	 * false at once.
	 */
	public static boolean requestStoreInfo(String inTel, byte[] inTelSjis, String[] outDat) {

        if(inTel == null) return false;

        HttpsURLConnection connection = null;
        byte[] inTelUtf8 = null;

        try {
            // 認証情報を付加したURL文字列を生成する
            String userId = getUserId(0);
            String appId = getAppId();
            String nonce = generateNonce();
            // Seconds since the epoch, cast to int.
            String timestamp = "" + ((int)(System.currentTimeMillis() / 1000L));
            // The signed message is the four values concatenated with no separators, in this exact
            // order.
            String message = userId + appId + nonce + timestamp;
            byte[] hash = hmacSha256(message, getSalt());
            // A 32-byte HMAC encodes to 44 characters; if hmacSha256 returned null, this call
            // throws and the generic catch reports "Exception occurred.".
            String digest = Base64.encodeToString(hash, Base64.URL_SAFE | Base64.NO_WRAP);
            // Only the telephone number is URL-encoded; the other parameters are appended as they
            // are.
            URL url = new URL(getRequest(0) + "getStoreInfoAll?userid=" + userId + "&appid=" + appId + "&nonce=" + nonce + "&tel=" + URLEncoder.encode(inTel, "UTF-8") + "&timestamp=" + timestamp + "&signature=" + digest);
            url.toString();

            // コネクションを取得する
            connection = (HttpsURLConnection)FirebasePerfUrlConnection.instrument(url.openConnection());

            // HTTPメソッドを設定する
            connection.setRequestMethod("POST");
            // With redirects off, a 3xx reply reaches the response-code check as a non-200 code
            // and the method returns false.
            connection.setInstanceFollowRedirects(false);
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);

            // ヘッダを設定する
            connection.addRequestProperty("host", getHost(0));
            // Both limits are one second; exceeding either raises SocketTimeoutException, caught
            // below.
            connection.setConnectTimeout(1000);
            connection.setReadTimeout(1000);

            // Basic認証のユーザー名・パスワードを設定する
            String auth_str = getAuth();
            // The credential string is converted with the platform default charset before Base64
            // encoding.
            String auth_base64 = new String(Base64.encodeToString(auth_str.getBytes(), Base64.NO_WRAP));
            connection.addRequestProperty("Authorization", "Basic " + auth_base64);

            // Content-Typeを設定する
            connection.addRequestProperty("Content-Type", "multipart/form-data; boundary=boundary");

            // Writes a multipart body with a single part named "receipt" and the fixed boundary
            // "boundary"; its content is the telephone number bytes.
            DataOutputStream os = new DataOutputStream(connection.getOutputStream());
            os.writeBytes("--boundary\r\n");
            os.writeBytes("Content-Disposition: form-data; name=\"receipt\"\r\n");
            os.writeBytes("Content-Type: text/plain\r\n");
            os.writeBytes("\r\n");

            // シフトJISでエンコードされた文字列から前後の空白や制御文字を除いた上でUTF8に変換する
            try {
                // The 8192-byte buffer from analyzeReceipt is decoded in full, and trim removes
                // every character up to U+0020, including the trailing U+0000 padding. A null
                // buffer throws here, and a single NUL byte is sent instead.
                String sjisStr = new String(inTelSjis, 0, inTelSjis.length, "SJIS");
                sjisStr = sjisStr.trim();
                inTelUtf8 = sjisStr.getBytes("UTF-8");
            }catch(Exception e5){
                ;
            }
            // 変換に失敗した場合は1byteのNULを送信する
            if(inTelUtf8 != null) {
                os.write(inTelUtf8);

            }else{
                os.write(new byte[]{0x00});
            }
            os.writeBytes("\r\n");
            os.writeBytes("--boundary--\r\n");
            os.close();

            // 接続する
            connection.connect();

            // レスポンスコードを確認する
            int responseCode = connection.getResponseCode();
            // For example, a 404 yields "Error: HTTP(404)".
            if (HttpURLConnection.HTTP_OK != responseCode) {
                if(outDat.length > 1) {
                    outDat[1] = "Error: HTTP(" + responseCode + ")";
                }
                return false;
            }

            // 受信データサイズを取得する
            int size = Integer.parseInt(connection.getHeaderField("Content-length"));
            if(0 == size){
                if(outDat.length > 1) {
                    outDat[1] = "No data received.";
                }
                return false;
            }

            // 受信データを取得する
            InputStream is = connection.getInputStream();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int offset = 0;
            // Reads exactly size bytes in chunks of up to 4096, stopping early at end of stream;
            // for size 10000 the reads are 4096, 4096 and 1808 bytes.
            while (offset < size) {
                int n = is.read(chunk, 0, Math.min(chunk.length, size - offset));
                if (n < 0) break;
                bos.write(chunk, 0, n);
                offset += n;
            }
            is.close();
            // Decoded with the platform default charset.
            String recv_data = new String(bos.toByteArray());

            // JSONを解析する
            JSONObject top_obj = new JSONObject(recv_data);
            String storeinfoAll = top_obj.getString("getStoreInfoAll_response");
            JSONObject storeinfo = new JSONObject(storeinfoAll);
            String storeinfo_result = storeinfo.getString("result");
            JSONObject result_result = new JSONObject(storeinfo_result);

            // 処理結果を判断する
            String error_code = result_result.getString("error_code");
            // Any error_code other than "0" fails; for example, "5" gives "ERR: 5".
            if (!"0".equals(error_code)) {
                if(outDat.length > 1) {
                    outDat[1] = "ERR: " + error_code;
                }
                return false;
            }

            // 店舗情報を取得する
            String store_info = storeinfo.getString("store_info");
            JSONObject storeinfo_storeinfo = new JSONObject(store_info);
            String store_name_id = parseStoreNameId(storeinfo_storeinfo);
            if (store_name_id==null) {
                return false;
            }
            // A JSON null store_name_id arrives here as the text "null" and counts as no store;
            // these two early returns leave outDat[1] untouched.
            if("null".equals(store_name_id)) {
                return false;
            }
            // A zero-length outDat cannot receive the ID, so it fails even after a good response.
            if(outDat.length <= 0) {
                return false;
            }
            outDat[0] = store_name_id.substring(0);

        } catch (SocketTimeoutException e) {
            if(outDat.length > 1) {
                outDat[1] = "SocketTimeoutException occurred.";
            }
            return false;
        } catch (SSLHandshakeException e1) {
            if(outDat.length > 1) {
                outDat[1] = "SSLHandshakeException occurred.";
            }
            return false;
        } catch (IOException e2) {
            if(outDat.length > 1) {
                outDat[1] = "IOException occurred.";
            }
            return false;
        } catch (NetworkOnMainThreadException e3) {
            if(outDat.length > 1) {
                outDat[1] = "NetworkOnMainThreadException occurred.";
            }
            return false;
        } catch (Exception e4) {
            if(outDat.length > 1) {
                outDat[1] = "Exception occurred.";
            }
            return false;

		} finally {
            // Runs on every exit path, including the returns inside the try block.
            if(connection != null) {
                connection.disconnect();
            }
        }

        return true;
	}
	
	/**
	 * Key and message are converted with the platform default charset; returns the 32-byte
	 * HMAC-SHA256, or null if the Mac cannot be created or initialized.
	 */
	public static byte[] hmacSha256(String value, String key)
	{
		SecretKeySpec secretKeySpec = new SecretKeySpec(key.getBytes(), "hmacSHA256");
        try {
            Mac mac = Mac.getInstance("hmacSHA256");
            mac.init(secretKeySpec);
            return mac.doFinal(value.getBytes());
        } catch (Exception e) {
        }
        return null;
	}
	
	/**
	 * Returns UTF-8 bytes of {"receipt":{...}}, or null when out is null or when any step throws,
	 * for example on a null receiptinfo.
	 */
	public static byte[] buildReceiptJson(ReceiptInfo receiptinfo, PreCheckResult out, int analyzeResult) {
		// Return data
		byte[] jsonbyte = null;
		
		if(out == null) {
			return null;
		}
		
		try
		{
			// precheck
			JSONObject precheck = new JSONObject();
			// Each flag is written as the integer 1 or 0, not as a JSON boolean.
			if(out.getResult()) {
				int value = 1;
				precheck.put("result", value);
			} else {
				int value = 0;
				precheck.put("result", value);
			}
			if(out.getDate()) {
				int value = 1;
				precheck.put("date", value);
			} else {
				int value = 0;
				precheck.put("date", value);
			}
			if(out.getTime()) {
				int value = 1;
				precheck.put("time", value);
			} else {
				int value = 0;
				precheck.put("time", value);
			}
			if(out.getTel()) {
				int value = 1;
				precheck.put("tel", value);
			} else {
				int value = 0;
				precheck.put("tel", value);
			}
			if(out.getTotal()) {
				int value = 1;
				precheck.put("total", value);
			} else {
				int value = 0;
				precheck.put("total", value);
			}
			
			// Receipt date
			JSONObject date = new JSONObject();
			date.put("year", receiptinfo.getYear());
			date.put("month", receiptinfo.getMonth());
			date.put("day", receiptinfo.getDay());
			date.put("hour", receiptinfo.getHour());
			date.put("minute", receiptinfo.getMin());
			date.put("second", receiptinfo.getSec());
			
			// Obtain item entries from receipt info
			ItemInfo[] iteminfo = receiptinfo.getItems();
			JSONArray items = new JSONArray();
			
			// Null items give an empty array, and a null name or janCode is written as "".
			if(iteminfo != null) {
				// Item list
				for(int i = 0; i < iteminfo.length; i++) {
					JSONObject item = new JSONObject();
					String name = iteminfo[i].getName();
					if(name == null) {
						item.put("name", "");
					} else {
						item.put("name", name);
					}
					item.put("price", iteminfo[i].getPrice());
					item.put("itemNum", iteminfo[i].getItemNum());
					item.put("unitPrice", iteminfo[i].getUnitPrice());
					String janCode = iteminfo[i].getJanCode();
					if(janCode == null) {
						item.put("janCode", "");
					} else {
						item.put("janCode", janCode);
					}
					items.put(item);

				}
			}
			
			
			JSONObject json = new JSONObject();
			json.put("result", analyzeResult);
			// Compose json string
			json.put("precheck", precheck);
			json.put("date", date);
			String tel = receiptinfo.getTel();
			if(tel != null) {
				json.put("tel", tel);
			} else {
				json.put("tel", "");
			}
			json.put("total", receiptinfo.getTotal());
			json.put("cnt", receiptinfo.getCnt());
			json.put("items", items);

			// Payment
			PaymentInfo[] paymentinfo = receiptinfo.getPayment();
			// Entries with a null or empty type are dropped, and the key is written only if at
			// least one remains; types "cash" and "" give a one-element array.
			if (paymentinfo!=null){
				JSONArray payment = new JSONArray();
				boolean isPaymentValid = false;
				for (int i = 0; i < paymentinfo.length; i++) {
					JSONObject payment_obj = new JSONObject();
					String type = paymentinfo[i].getType();

					if (type!=null && !"".equals(type)){
						payment_obj.put("type", type);
						payment_obj.put("price", paymentinfo[i].getPrice());
						payment.put(payment_obj);
						isPaymentValid = true;
					}
				}

				if (isPaymentValid){
					json.put("payment", payment);
				}
			}

			// 決済・釣銭情報
			PayAndChangeInfo pay_and_change = receiptinfo.getPayAndChange();
			// Values below zero mean absent; pay 1000 with change -1 gives pcInfo
			// {"pay_price":1000}, and both absent omit pcInfo.
			if (pay_and_change!=null){
				JSONObject pay_and_change_obj = new JSONObject();
				int pay_price = pay_and_change.getPayPrice();
				int change_price = pay_and_change.getChangePrice();
				boolean isValid = false;

				if (pay_price>-1){
					pay_and_change_obj.put("pay_price", pay_price);
					isValid = true;
				}
				if (change_price>-1){
					pay_and_change_obj.put("change_price", change_price);
					isValid = true;
				}

				if (isValid){
					json.put("pcInfo", pay_and_change_obj);
				}
			}

			// 不正チェック結果
			json.put("fake_check_result", receiptinfo.getFakeCheckResult());

			// 送信データを生成する
			JSONObject tmp_json = new JSONObject();
			tmp_json.put("receipt", json);
			String strjson = tmp_json.toString();
			jsonbyte = strjson.getBytes("UTF-8");
			
		} catch (Exception e) {
		}
		
		return jsonbyte;
	}
	
	
	/**
	 * The key and IV strings are used as UTF-8 bytes, so AES init needs a 16-, 24- or 32-byte key
	 * and a 16-byte IV. PKCS5 padding grows 30 bytes to 32 and 32 bytes to 48; any failure,
	 * including null input, returns null.
	 */
	public static byte[] encryptAes(byte[] bytes) {
        byte[] retbytes = null;
		try {
			SecretKeySpec keySpec = new SecretKeySpec(getKey().getBytes("UTF-8"), "AES");
            IvParameterSpec ivSpec = new IvParameterSpec(getIv().getBytes("UTF-8"));
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
            byte[] encrypted = cipher.doFinal(bytes);

            retbytes = encrypted;
		} catch (Exception ex) {
            ;
		}
        return retbytes;
	}

	
	
	/**
	 * @param context
	 * @param img
	 * @param areaw
	 * @param areah
	 * @param out
	 * 
	 * return value
	 * 		  0 : success
	 * 		-20 : bad argument
	 * 		-42 : memory error
	 * 		< 0 : analyze error
	 * 
	 */
	public int analyzeReceipt(Context context, int[] img, int areaw, int areah, PreCheckResult out)
	{
		// Zero width or height passes these checks; 4000×3000 (12,000,000 pixels) is accepted,
		// while 4000×3500 (14,000,000) returns -42.
		if(img == null || areaw < 0 || areah < 0 || out == null)
		{
			return -20;	// Invalid argument error (20)
		} else if(img.length < areaw * areah)	{
			return -20;	// Invalid argument error (20)
		} else if(13000000 < areaw * areah) {
			return -42;	// Insufficient memory error (42)
		}
		
		ReceiptOcrInfo receiptocr = new ReceiptOcrInfo();
		ReceiptInfo receiptinfo = new ReceiptInfo();

        // Zero-filled buffer that the first native call fills with the Shift_JIS telephone number;
        // requestStoreInfo trims the leftover zeros.
        byte[] telSjis = new byte[8192];

		// Reduction factor and thread count are both fixed at 1.
		int OcrReduction = 1;
		int OcrThread = 1;
		JniReceiptAnalyzeTel(img, areaw, areah, receiptocr, receiptinfo, OcrReduction, OcrThread, telSjis);
		
		int rinStoreID = 0;
		int rinExtra = 0;


		// With a null context, no network, or a null ConnectivityManager or NetworkInfo, no lookup
		// happens and the store ID stays 0.
		if (context != null){
			boolean isConnected = false;
			try {
				ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo nInfo = cm.getActiveNetworkInfo();
				isConnected = nInfo.isConnected();
			} catch (Exception e) {
			}

			if (isConnected){
				String[] storedata = {"", ""};
				// A null telephone from the first analysis makes the request fail, leaving the ID
				// at 0.
				boolean isRequestSuccess = requestStoreInfo(receiptinfo.getTel(),telSjis, storedata);
				if(isRequestSuccess){
					try {
						// A non-numeric store ID also falls back to 0.
						rinStoreID = Integer.parseInt(storedata[0]);
					} catch (Exception e) {
						rinStoreID = 0;
					}
				} else {
					rinStoreID = 0;
				}
			}
		}

		// 店舗IDを指定してレシートを解析する
		receiptinfo.setTel("");
		byte[] errorMsg = new byte[8192];
		int receiptstatus = JniAnalyzeReceiptByStoreIDFromOcrInfo(receiptocr, receiptocr.getOcrNum(), rinStoreID, rinExtra, receiptinfo, errorMsg);

		// Precheck judgement
		// DATE, TIME, TEL, TOTAL
		if(receiptstatus >= 0) {
			// These four statuses clear every flag, including result.
			if(receiptstatus == 1 || receiptstatus == 11 || receiptstatus == 101 || receiptstatus == 102) {
				out.setDate( false );
				out.setTime( false );
				out.setTel( false );
				out.setTotal( false );
				out.setResult( false );
			} else {
				out.setDate( false );
				// Date passes only when year, month and day are all positive.
				if((receiptinfo.getYear() > 0) && (receiptinfo.getMonth() > 0) && (receiptinfo.getDay() > 0)) {
					out.setDate( true );
				}

				out.setTime( false );
				// A value of 99 in hour, minute or second is treated as unset.
				if((receiptinfo.getHour() != 99) && (receiptinfo.getMin() != 99) && (receiptinfo.getDate().getSecond() != 99)) {
					out.setTime( true );
				}
				
				out.setTel( false );
				String tel = receiptinfo.getTel();
				if(tel != null) {
					if (!tel.isEmpty()) {
						out.setTel( true );
					}
				}
				
				// Total passes for every non-negative status except 10.
				out.setTotal( true );
				if(receiptstatus == 10) {
					out.setTotal( false );
				}

				out.setResult( false );
				// Result is the AND of the four field flags; for example, a missing telephone
				// alone makes it false.
				if (out.getDate() && out.getTime() && out.getTel() && out.getTotal()) {
					out.setResult( true );
				}
			}


			// *************************
			// Build sending data
			try {
				// If JSON building or encryption yields null, a later call throws and is swallowed
				// here, so data is not set but the method still returns 0.
				byte[] jsonbyte = buildReceiptJson(receiptinfo, out, receiptstatus);
				byte[] embyte = encryptAes(jsonbyte);
				String dat = Base64.encodeToString(embyte, Base64.URL_SAFE | Base64.NO_WRAP);
				out.setData(dat);

				String recv_data = new String(jsonbyte, 0, jsonbyte.length, "UTF-8");

			} catch(Exception e) {
				;
			}
			// *************************


			// Success
			return 0;
		} else {
			// Negative native status codes are returned unchanged.
			return receiptstatus;	// Return error from native library
		}
	}


}
