/*
 * Answers a VCS server request locally instead of over the network. The constructor posts a task
 * that runs 10 ms later, reads the request header and builds a reply for function 0x01, 0x02 or
 * 0x10. Card-access replies for service 0x04 are filled with generated items from DTicketData,
 * whose product codes go through the product map and the temperature table. The reply bytes are
 * Base64-encoded, passed to a byte[] constructor of the given parser class by reflection, and the
 * result or an error goes to the listener. Session-control requests store system and service ids
 * in static fields, and later card-access requests read them.
 */
package jp.co.galrevik.cocacolasdk;

import android.os.Handler;
import android.util.Base64;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Random;

import jp.co.galrevik.vcssdk.VCSError;
import jp.co.galrevik.vcssdk.VCSException;
import jp.co.galrevik.vcssdk.VCSServerConnection;
import jp.co.galrevik.vcssdk.VCSServerRequest;
import jp.co.galrevik.vcssdk.VCSServerRequestInterface;
import jp.co.galrevik.vcssdk.VCSServerResponseParser;

/**
 * テスト用ローカル接続クラス
 */
class CCPrefServerConnection extends VCSServerConnection {

	public CCPrefServerConnection(final VCSServerRequestInterface request, final Class aClass, Object tag, String func, OnCompletionListener listenre) {
		super(request, aClass, tag, func, listenre);

		final OnCompletionListener completionListener = listenre;
		// new Handler() binds to the Looper of the thread running this constructor, so that thread
		// must have a Looper, and the task and the listener callback both run on it.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				byte[] req = request.getData();

				CCByteArrayInputStream stream = null;
				CCByteArrayOutputStream os = null;
				try {
					stream = new CCByteArrayInputStream(req);

					ByteOrder bigEndian = ByteOrder.BIG_ENDIAN;
					// The request header is a 2-byte function, a 6-byte access code and a 2-byte
					// length, all big-endian; the length is only read to move past it.
					int func = stream.readUInt16(bigEndian);
					long accessCode = stream.readBytesToLong(6, bigEndian);
					int packetSize = stream.readInt16(bigEndian);

					int accesType = 0;
					byte dbReadSize = 0;
					short DStart = 0;
					short DEnd = 0;
					if (func == 0x10) {
						int i = stream.readByte();
						// 0x3A is a session-control request and 0x3B is a card access; any other
						// sub-command leaves accesType at 0, so function 0x10 then writes nothing.
						if (i == 0x3A) {
							accesType = DataAccessSessionControl;
							stream.readByte();
							// The ids are kept in static fields, so a card access, even on another
							// connection instance, sees the service id from the last
							// session-control request.
							CCPrefServerConnectionSystemId = stream.readBCDToUInt8();
							CCPrefServerConnectionServiceId = stream.readBCDToUInt8();
						} else if (i == 0x3B) {
							accesType = DataAccessCardAccess;
							stream.readBCDToInt8(2); //SrcDID候補
							dbReadSize = stream.readByte();
							stream.readByte(); //LCP候補
							stream.readByte(); //LPC候補
							// DStart picks which items the reply holds and DEnd narrows it to one
							// sub-item; 0 in either field selects the default set built in case
							// 0x10.
							DStart = stream.readBCDToUInt8(2);
							DEnd = stream.readBCDToUInt8(2);
						}
					}

					os = new CCByteArrayOutputStream();

					// Each reply starts with 0x0100 plus the function, then the 6-byte code and a
					// 2-byte payload length, then the payload.
					switch (func) {
						case 0x01: {
							// カード種類返却 for CCDCCardCheckReq
							os.writeUInt16(0x0101, bigEndian);
							os.writeBytesFromUInt64(accessCode, 6, bigEndian);
							// データ長
							os.writeUInt16(1, bigEndian);

							os.writeByte((byte)1);
							break;
						}
						case 0x02: {
							// CCDCCardNumberRes
							long accessCard = Math.abs(sRandom.nextLong()) % 0xFFFFFFFFL + 1;

							os.writeUInt16(0x0102, bigEndian);
							os.writeBytesFromUInt64(accessCard, 6, bigEndian);

							// CARD番号1
							os.writeUInt16(6, bigEndian);
							os.writeBytesFromUInt64(accessCard, 6, bigEndian);


							break;
						}
						case 0x10: {
								if (accesType == DataAccessSessionControl) {
								// User ID返却コマンド OK返却
									os.writeUInt16(0x0110, bigEndian);
									os.writeBytesFromUInt64(accessCode, 6, bigEndian);
									os.writeUInt16(2, bigEndian);

									// OK
									os.writeByte((byte)0xBA);
									// ダウンロード
									os.writeByte((byte)0x00);
								} else if (accesType == DataAccessCardAccess) {
								// カードアクセスレスポンス
								CCByteArrayOutputStream userData = new CCByteArrayOutputStream();
									// For any other service id userData stays empty, and only the
									// fixed status fields are sent.
									if (CCPrefServerConnectionServiceId == 0x04) {
										// Dd1をサーバで生成
										if (DStart == 0) {
											// nextInt() % 89 lies in -88..88, so abs plus 11 gives
											// 11..99 items; for example -40 becomes 40+11=51.
											int dd1Count = Math.abs(sRandom.nextInt() % 89) + 11;
											int reqDd1 = 1;
											int reqDd2 = 1;
											int reqDd3 = 1;
											userData.writeBCD(reqDd1, 2);
											userData.writeBCD(reqDd2, 2);
											userData.writeBCD(reqDd3, 2);
											userData.writeBCD(dd1Count, 2);

											// Items 2..dd1Count each get entries for sub-items 1
											// to 3, or only for DEnd when it is set; each entry is
											// item, sub-item, data length, then the data.
											for (int ii=2; ii<dd1Count+1; ii++) {

												int start = 1;
												int end = 3;
												if (DEnd != 0) {
													start = DEnd;
													end = DEnd;
												}

												for (int jj=start; jj<=end; jj++ ) {
													byte[] resDd1 = DTicketData(ii, jj);
													userData.writeBCD(ii, 2);
													userData.writeBCD(jj, 2);
													userData.writeBCD(resDd1.length, 2);
													userData.writeData(resDd1);
												}
											}
										}

										// Dd2をサーバで生成
										if (DStart == 1) {
											int reqDd1 = 1;
											byte[] resDd2 = DTicketData(reqDd1, DEnd);
											userData.writeBCD(reqDd1, 2);
											userData.writeBCD(1, 2);
											userData.writeBCD(resDd2.length, 2);
											userData.writeData(resDd2);
										} else if (1 < DStart) {
											// For an item DStart above 1, the item number is
											// written once, and each entry after it carries only
											// the sub-item, the length and the data.
											int reqDd1 = DStart;
											userData.writeBCD(reqDd1, 2);

											if ( DEnd == 0 ) {
												for (int ii=1; ii<=3; ii++) {
													byte[] resDd2 = DTicketData(reqDd1, ii);
													userData.writeBCD(ii, 2);
													userData.writeBCD(resDd2.length, 2);
													userData.writeData(resDd2);
												}
											} else {
												byte[] resDd2 = DTicketData(reqDd1, DEnd);
												userData.writeBCD(DEnd, 2);
												userData.writeBCD(resDd2.length, 2);
												userData.writeData(resDd2);
											}
										}

									}

									byte[] response = userData.toByteArray();
									userData.close();

									os.writeUInt16(0x0110, bigEndian);
									os.writeBytesFromUInt64(accessCode, 6, bigEndian);
									// The payload length counts the status fields written below as
									// 5 bytes, plus the user data.
									os.writeUInt16(response.length + 5, bigEndian);

									os.writeByte((byte)0xBB);
									os.writeBCD(0, 2);
									os.writeByte(dbReadSize);
									os.writeByte((byte)0x03); // 用途テンプレート種別を返却・Dd1の一部とDd2の一部が含まれる
									os.writeByte((byte)0x00); // カードアクセス可否 OK

									if (response.length > 0)
										os.writeData(response);
								}
								break;
							}
							default:
								break;
						}

						// An empty reply, from an unknown function or sub-command, is not
						// Base64-encoded and reaches the parser as an empty array.
						byte[] response = os.toByteArray();
						os.close();

					VCSServerResponseParser response_obj = null;
					VCSError error = null;
					try {
						if (response.length > 0) {
							response = Base64.encode(response, Base64.NO_WRAP);
						}

						// aClass must have a public constructor taking byte[]; if the lookup or
						// the construction fails, the stack trace is printed and response_obj
						// stays null.
						Constructor constructor = aClass.getConstructor(new Class[] { byte[].class });
						response_obj = (VCSServerResponseParser)constructor.newInstance(new Object[] { response });
					} catch (InstantiationException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						e.printStackTrace();
						// Only an exception whose class is exactly VCSException gives an error;
						// subclasses and other causes give the listener a null result with a null
						// error.
						if (e.getTargetException().getClass().equals(VCSException.class)) {
							error = ((VCSException)e.getTargetException()).getError();
						}
					} catch (NoSuchMethodException e) {
						e.printStackTrace();
					}

					if (completionListener != null) {
						completionListener.onComplete(CCPrefServerConnection.this, response_obj, "1234", error);
					}
				} catch (IOException e) {
					// Read or write failures in the stream classes are reported as error code 1,
					// with no result.
					VCSError error = new VCSError(1, "Data is invalid", null);

					// コールバックを実行
					if (completionListener != null) {
						completionListener.onComplete(CCPrefServerConnection.this, null, null, error);
					}
				} catch (CCException e) {
					e.printStackTrace();
					VCSError error = new VCSError(1, "Data is invalid", null);

					// コールバックを実行
					if (completionListener != null) {
						completionListener.onComplete(CCPrefServerConnection.this, null, null, error);
					}
				} finally {
					if (stream != null) {
						try {
							stream.close();
						} catch (Exception decodeNreEx) {
							// ここに来る事はないので無視
						}
					}
					if (os != null) {
						try {
							os.close();
						} catch (Exception decodeNreEx) {
							// ここに来る事はないので無視
						}
					}
				}
			}
		}, 10);

	}

	private VCSServerRequest mRequest;

	@Override
	public void cancel() {

	}

	/**
	 * Builds sub-item idd2 of item idd1. Item 1 has only sub-item 1, a random two-digit id. Items
	 * above 1 have a fixed record (1), a random product (2) or the single byte 100 (3). Any other
	 * pair yields an empty array.
	 */
	private byte[] DTicketData(int idd1, int idd2) throws CCException {
		try {
			try (CCByteArrayOutputStream os = new CCByteArrayOutputStream()) {

				if (idd1 == 1) {
					if (idd2 == 1) {
						// % 90 gives -89..89, so abs plus 10 gives 10..99.
						int reqCarteId = Math.abs(sRandom.nextInt() % 90) + 10;
						os.writeBCD(reqCarteId, 2);
					}
				} else if (1 < idd1) {
					if (idd2 == 1) {
						os.writeBCD(0, 2);
						ByteOrder bigEndian = ByteOrder.BIG_ENDIAN;
						os.writeUInt16(0, bigEndian); // TDi無し
						os.writeBCD(0, 14); //チケットId

						os.writeUInt16(150,bigEndian); //jdsLt
						os.writeUInt16(0,bigEndian); //jdsVlc0
						os.writeUInt16(0,bigEndian); //jdsVlc1

						os.writeBCD(1, 2); //jdsCn

						os.writeByte((byte) 0x00); // 基本メニュー固定
					} else if (idd2 == 2) {
						// Codes 1..34 are drawn but the map covers only 1..30, so 31..34 write
						// product code 0; the temperature is looked up from the same drawn code.
						long reqProductCode = Math.abs(sRandom.nextLong()) % 34 + 1;

						long productCode = bottlerProductCodeToCCJCCode(reqProductCode);
						int drinkTemp = temperatureFromCCJCProductCode(reqProductCode);

						os.writeByte((byte) 0x01);
						os.writeBytesFromUInt64(0, 3, ByteOrder.BIG_ENDIAN);
						os.writeBCD(0, 6);
						os.writeByte((byte) 0x00);
						os.writeByte((byte) 0x00);
						os.writeBCD(productCode, 14);
						os.writeByte((byte) drinkTemp);
					} else if (idd2 == 3) {
						os.writeByte((byte) 100);
					}
				}
				return os.toByteArray();
			}
		}
		catch (IOException ex) {
			// Stream failures become a CCException, which the caller's handler turns into error
			// code 1.
			throw new CCException(CCErrorHelper.makeInvalidParamError());
		}
	}

	/**
	 * ボトラー社商品コードをCCJC商品コードに変換する
	 * @param bottlerProductCode ボトラー社商品コード
	 * @return ボトラー社商品コードに該当するCCJC商品コード。商品コードがない場合は0
	 */
	public static long bottlerProductCodeToCCJCCode(long bottlerProductCode) {
		// 商品コードマッピング辞書ロード
		if (sProductMap == null) {
			// The map is built once, on the first call, and kept in a static field for all later
			// calls.
			sProductMap = new HashMap<Long, Long>();
			sProductMap.put(1L, 10000000000001L);
			sProductMap.put(2L, 10000000000002L);
			sProductMap.put(3L, 10000000000003L);
			sProductMap.put(4L, 10000000000004L);
			sProductMap.put(5L, 10000000000005L);
			sProductMap.put(6L, 10000000000006L);
			sProductMap.put(7L, 10000000000007L);
			sProductMap.put(8L, 10000000000008L);
			sProductMap.put(9L, 10000000000009L);
			sProductMap.put(10L, 10000000000010L);
			sProductMap.put(11L, 10000000000011L);
			sProductMap.put(12L, 10000000000012L);
			sProductMap.put(13L, 10000000000013L);
			sProductMap.put(14L, 10000000000014L);
			sProductMap.put(15L, 12399978901234L);
			sProductMap.put(16L, 99999999999999L);
			sProductMap.put(17L, 12345678909999L);
			sProductMap.put(18L, 10000000000018L);
			sProductMap.put(19L, 10000000000019L);
			sProductMap.put(20L, 10000000000020L);
			sProductMap.put(21L, 10000000000021L);
			sProductMap.put(22L, 10000000000022L);
			sProductMap.put(23L, 10000000000023L);
			sProductMap.put(24L, 10000000000024L);
			sProductMap.put(25L, 10000000000025L);
			sProductMap.put(26L, 10000000000026L);
			sProductMap.put(27L, 10000000000027L);
			sProductMap.put(28L, 10000000000028L);
			sProductMap.put(29L, 10000000000029L);
			sProductMap.put(30L, 10000000000030L);
		}

		// For example 15 returns 12399978901234, while 31 is absent, so ret is null.
		Long ret = sProductMap.get(bottlerProductCode);
		if (ret == null) {
			return 0;
		}

		return ret;
	}

	/**
	 * Maps a code to 1, 2 or 4 by range: for example 22 gives 1, 25 gives 2, and anything outside
	 * 1..34, such as 0, gives 4.
	 */
	private int temperatureFromCCJCProductCode(long productCode) {
		if ((1 <= productCode && productCode <= 20) || (productCode == 22) || (28 <= productCode && productCode <= 32) || productCode == 34) {
			return 1; // 冷
		}

		if (productCode == 21 || (23 <= productCode && productCode <= 27) || productCode == 33) {
			return 2; // 熱
		}

		return 4; // 水
	}

	/**
	 * Written by a session-control request and read by card-access requests; being static, they
	 * are shared by every instance.
	 */
	private static  short CCPrefServerConnectionSystemId;
	private static  short CCPrefServerConnectionServiceId;

	public static final int DataAccessNone = 0;
	public static final int DataAccessSessionControl = 1;
	public static final int DataAccessCardAccess = 2;

	/**
	 * One generator, shared by all instances, supplies every random card number, count, id and
	 * product code.
	 */
	private static Random sRandom = new Random();
	private static HashMap<Long, Long> sProductMap;
}
