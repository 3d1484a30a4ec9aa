/*
 * Converts between parameter maps, keyed by the string constants declared below, and the byte
 * payloads exchanged with the VM side, in four directions: building outgoing commands, building
 * responses, parsing incoming commands and parsing responses. Each of those four methods switches
 * on the integer command ID and writes or reads fixed fields through CCByteArrayOutputStream or
 * CCByteArrayInputStream. Wrong lengths, missing keys and out-of-range values become a
 * CCException. BCD digit order in every direction follows the shared CCVMEndian setting at call
 * time. The only instance state is the one-time data for the individual machine info exchange: a
 * caller sets it, parseResponse reads it to build the decryption key and then clears it, so both
 * calls must use the same parser instance.
 */
package jp.co.galrevik.cocacolasdk;

import androidx.annotation.Nullable;

import java.io.IOException;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *  CCVMCommandParser
 *  VM側とのコマンドパース用クラス
 *
 */
// CommandIDと呼ばれる各リクエスト／レスポンスを行う際に書き込むデータの構造などを読み書きするためのクラス
public class CCVMCommandParser
{
	/**
	 * Returns a new instance on every call, so one-time data set on one parser is not seen by
	 * another; the set call and the parseResponse call must share the object returned here.
	 */
	public static CCVMCommandParser parser()
	{
		return new CCVMCommandParser();
	}

	/////////////////////////////////////////////////
	// コマンド生成
	//
	/**
	 * リクエストコマンドを構築します
	 * @param command		送信コマンドID
	 * @param params		書き込むデータの要素とパラメータ
	 * @return 送信コマンド
	 * @throws CCException
	 */
	@Nullable
	public byte[] buildCommand(int command, @Nullable Map<String, Object> params) throws CCException
	{
		// The stream is closed by try-with-resources; an IOException from it is turned into an
		// invalid-param CCException in the catch below.
		try (CCByteArrayOutputStream baos = new CCByteArrayOutputStream())
		{
			// BCD digit order comes from the shared endian setting at build time, so changing that
			// setting between calls changes the bytes of every BCD field written below.
			baos.setBCDSwap(CCVMEndian.sharedEndian().isSwapEndian());

			// A null map is swapped for an empty one so lookups return null instead of throwing;
			// commands that need data then fail their own null checks or casts.
			if (params == null)
			{
				params = new HashMap<>();
			}

			// A command ID with no case, like the labels that write nothing, yields an empty byte
			// array rather than an error.
			switch (command)
			{
				/**
				 * Seedデータを取得します
				 */
				case CCVM_COMMAND_GETSEED:
					// データなし
					break;

				/**
				 * 認証を行います
				 */
				case CCVM_COMMAND_AUTHENTICATION:
				{
					// Auth data is required in every authentication command, with or without the
					// link.
					if (params.get(CCVMCommandParamAuthenticationDataKey) == null)
						throw new CCException(CCErrorHelper.makeInvalidParamError(params));
					// The auth data must be exactly CCVM_AUTH_AUTHDATA_SIZE (32) bytes;
					// parseCommand relies on this length to tell the two payload forms apart.
					if (((byte[]) params.get(CCVMCommandParamAuthenticationDataKey)).length != CCVM_AUTH_AUTHDATA_SIZE)
						throw new CCException(CCErrorHelper.makeInvalidParamError(params));

					// The link is optional. With it the payload is 6 + 32 + 32 = 70 bytes; without
					// it, just the 32 bytes of auth data. These are the two lengths parseCommand
					// accepts.
					CCVMLink link = (CCVMLink) params.get(CCVMCommandParamAuthenticationLinkKey);
					if (link != null)
					{
						// The HW number must be present and exactly CCVM_AUTH_HWDATA_SIZE (32)
						// bytes; the error carries the offending array rather than the map.
						if (link.getHwNumber() == null || link.getHwNumber().length != CCVM_AUTH_HWDATA_SIZE)
							throw new CCException(CCErrorHelper.makeInvalidParamError(link.getHwNumber()));

						// The user ID takes 12 BCD digits, which is 6 bytes, and goes before the
						// HW number.
						baos.writeBCD(link.getUserId(), 12);
						baos.writeData(link.getHwNumber());
					}

					// The auth data always comes last, after the optional link fields, so the
					// receiver can read it from a fixed offset.
					baos.writeData((byte[]) params.get(CCVMCommandParamAuthenticationDataKey));

				}
				break;

				/**
				 * 商品リストを取得します
				 */
				case CCVM_COMMAND_GETPRODUCTLIST:
				{
					if (params.get(CCVMCommandParamGetProductListContinueKey) == null)
						throw new CCException(CCErrorHelper.makeInvalidParamError(params));

					// The continue flag travels only in the top bit: true gives 0x80 and false
					// 0x00. The key must hold a Boolean, since it is cast straight to one.
					baos.writeByte((byte) ((((Boolean) params.get(CCVMCommandParamGetProductListContinueKey)) ? 0x80 : 0x00)));

				}
				break;

				/**
				 * VMのランプの点灯制御をします
				 */
				case CCVM_COMMAND_SETLIGHTING:
				{
					if (params.get(CCVMCommandParamSetLightningFrameKey) == null ||
							params.get(CCVMCommandParamSetLightningControlKey) == null)
						throw new CCException(CCErrorHelper.makeInvalidParamError(params));

					// The frame value is narrowed to a byte, then only 1 (begin), 2 (continue) or
					// 3 (end) pass the check; 0 (nothing) is rejected.
					byte frame = ((Number) params.get(CCVMCommandParamSetLightningFrameKey)).byteValue();
					CCVMParserUtil.checkCCVMCommandFrameControl(frame);

					// Across this method a zero return from a write call is treated as a failed
					// write and reported as an invalid-param error.
					if (baos.writeByte((byte) (frame & 0x03)) == 0)
						throw new CCException(CCErrorHelper.makeInvalidParamError(params));

					// The button key is read directly as a Number and must be present even though
					// the null check above covers only frame and control.
					byte button = ((Number) params.get(CCVMCommandParamSetLightningButtonKey)).byteValue();
					CCVMParserUtil.checkCCVMCommandLightningButtonControl(button);
					byte control = ((Number)  params.get(CCVMCommandParamSetLightningControlKey)).byteValue();
					CCVMParserUtil.checkCCVMCommandLightningControlType(control);

					// The button value goes into bits 4-5 and the control type into bits 0-1. For
					// example, button 2 with control 1 gives (2 << 4) + 1 = 0x21; parseCommand
					// splits it back with masks 0x30 and 0x03.
					if (baos.writeByte((byte) ((button << 4) + control)) == 0)
						throw new CCException(CCErrorHelper.makeInvalidParamError(params));

					// Only the button and product control types add data; control type 0 (cancel)
					// ends the payload after the two bytes above.
					if (control == CCVMCommandLightningControlTypeButton)
					{
						if (params.get(CCVMCommandParamSetLightningRowsKey) == null)
							throw new CCException(CCErrorHelper.makeInvalidParamError(params));

						// Rows are a bit mask limited to three bits, so rows 1 and 3 (0x01 | 0x04)
						// go out as 0x05, and any higher bits of the caller's value are dropped.
						if (baos.writeByte((byte) (((Number) params.get(CCVMCommandParamSetLightningRowsKey)).intValue() & 0x07)) == 0)
							throw new CCException(CCErrorHelper.makeInvalidParamError(params));
					}
					else if (control == CCVMCommandLightningControlTypeProduct)
					{
						if (params.get(CCVMCommandParamSetLightningSelectProductsKey) == null)
							throw new CCException(CCErrorHelper.makeInvalidParamError(params));

						List<CCVMSelectProduct> products = (List<CCVMSelectProduct>) params.get(CCVMCommandParamSetLightningSelectProductsKey);

						// An empty product list is rejected, so a product lighting command always
						// names at least one product.
						if (products.size() == 0)
							throw new CCException(CCErrorHelper.makeInvalidParamError(params));

						// The count is written as two BCD digits in one byte; parseCommand then
						// expects a total length of count * 4 + 3 bytes.
						if (baos.writeBCD(products.size(), 2) == 0)
							throw new CCException(CCErrorHelper.makeInvalidParamError(params));

						for (CCVMSelectProduct product : products)
						{
							// Each product code takes six BCD digits, which is 3 bytes, followed
							// by one temperature byte, 4 bytes per product.
							if (baos.writeBCD(product.getBottolerProductCode(), 6) == 0)
								throw new CCException(CCErrorHelper.makeInvalidParamError(product));

							byte temp = (byte) product.getTemperature();
							CCVMParserUtil.checkCCVMProductTemperature(temp);

							// The temperature, checked to be 0 to 2, sits in the upper nibble:
							// temperature 2 gives 0x20, which parseCommand recovers with mask 0x30
							// and a shift of 4.
							if (baos.writeByte((byte) (product.getTemperature() << 4)) == 0)
								throw new CCException(CCErrorHelper.makeInvalidParamError(product));
						}
					}

				}
				break;

				/**
				 * 商品を選択します
				 */
				case CCVM_COMMAND_SELECTPRODUCT:
				{
					// All five select-product keys must be present; the payload is fixed at 1 + 3
					// + 7 + 1 = 12 bytes, the length parseCommand requires.
					if (params.get(CCVMCommandParamSelectProductProcessCommandKey) == null ||
							params.get(CCVMCommandParamSelectProductPaymentKey) == null ||
							params.get(CCVMCommandParamSelectProductBottlerProductCodeKey) == null ||
							params.get(CCVMCommandParamSelectProductCCJCCodeKey) == null ||
							params.get(CCVMCommandParamSelectProductCoolTemperateKey) == null)
						throw new CCException(CCErrorHelper.makeInvalidParamError(params));

					byte processCommand = ((Number) params.get(CCVMCommandParamSelectProductProcessCommandKey)).byteValue();
					// Only 0 (select) and 1 (cancel) pass this check.
					CCVMParserUtil.checkCCVMCommandProcessCommand(processCommand);
					byte payment = ((Number) params.get(CCVMCommandParamSelectProductPaymentKey)).byteValue();

					// The process command becomes bit 7 and the payment type the low nibble. For
					// example, cancel (1) with payment 0 gives 0x80; a payment above 15 keeps only
					// its low four bits.
					if (baos.writeByte((byte) (((processCommand & 0x01) << 7) + (payment & 0x0F))) == 0)
						throw new CCException(CCErrorHelper.makeInvalidParamError(params));

					// The bottler product code takes six BCD digits (3 bytes).
					if (baos.writeBCD(((Number) params.get(CCVMCommandParamSelectProductBottlerProductCodeKey)).longValue(), 6) == 0)
						throw new CCException(CCErrorHelper.makeInvalidParamError(params));

					// The CCJC code takes fourteen BCD digits (7 bytes).
					if (baos.writeBCD(((Number) params.get(CCVMCommandParamSelectProductCCJCCodeKey)).longValue(), 14) == 0)
						throw new CCException(CCErrorHelper.makeInvalidParamError(params));

					byte coolTemperature = ((Number) params.get(CCVMCommandParamSelectProductCoolTemperateKey)).byteValue();
					CCVMParserUtil.checkCCVMProductTemperature(coolTemperature);

					// The cooler temperature, already limited to 0 to 2, goes into the upper
					// nibble of the last byte.
					if (baos.writeByte((byte) (coolTemperature << 4)) == 0)
						throw new CCException(CCErrorHelper.makeInvalidParamError(params));

				}
				break;

				/**
				 * VMのLED表示を制御します
				 */
				case CCVM_COMMAND_SETLEDSTATUS:
				{
					// All thirteen LED keys must be present; a fully built payload is 1 + 6 + 1 +
					// 3 + 1 + 1 = 13 bytes when the segment list holds CCVM_LEDINFO_7SEG_NUM
					// entries.
					if (params.get(CCVMCommandParamSetLEDStatus7SegValueModifyFlagKey) == null ||
							params.get(CCVMCommandParamSetLEDStatusUnitModifyFlagKey) == null ||
							params.get(CCVMCommandParamSetLEDStatusLEDBarValueModifyFlagKey) == null ||
							params.get(CCVMCommandParamSetLEDStatus7LEDBarLightningModifyFlagKey) == null ||
							params.get(CCVMCommandParamSetLEDStatus7SegValueKey) == null ||
							params.get(CCVMCommandParamSetLEDStatusSecondKey) == null ||
							params.get(CCVMCommandParamSetLEDStatusTemperatureKey) == null ||
							params.get(CCVMCommandParamSetLEDStatusYenKey) == null ||
							params.get(CCVMCommandParamSetLEDStatusLEDBarRedKey) == null ||
							params.get(CCVMCommandParamSetLEDStatusLEDBarGreenKey) == null ||
							params.get(CCVMCommandParamSetLEDStatusLEDBarBlueKey) == null ||
							params.get(CCVMCommandParamSetLEDStatusLEDBarLightningKey) == null ||
							params.get(CCVMCommandParamSetLEDStatusLEDBarBlinkIntervalKey) == null)
						throw new CCException(CCErrorHelper.makeInvalidParamError(params));

					// The four modify flags map to bits 7, 6, 5 and 1. Setting only the unit and
					// LED-bar-value flags gives 0x40 + 0x20 = 0x60; the flag values must be
					// Boolean objects.
					byte ledStatus0 = (byte) ((((Boolean) params.get(CCVMCommandParamSetLEDStatus7SegValueModifyFlagKey)) ? 0x80 : 0x00) +
							(((Boolean) params.get(CCVMCommandParamSetLEDStatusUnitModifyFlagKey)) ? 0x40 : 0x00) +
							(((Boolean) params.get(CCVMCommandParamSetLEDStatusLEDBarValueModifyFlagKey)) ? 0x20 : 0x00) +
							(((Boolean) params.get(CCVMCommandParamSetLEDStatus7LEDBarLightningModifyFlagKey)) ? 0x02 : 0x00));
					if (baos.writeByte(ledStatus0) == 0)
						throw new CCException(CCErrorHelper.makeInvalidParamError(params));

					// One byte is written per list entry; parseCommand reads exactly
					// CCVM_LEDINFO_7SEG_NUM (6) segment bytes, so the list length decides whether
					// the payload parses.
					for (CCVMSevenSegment segment : (List<CCVMSevenSegment>) params.get(CCVMCommandParamSetLEDStatus7SegValueKey))
					{
						// Segment bits are inverted on the wire, so a lit segment is sent as a 0
						// bit; parseCommand inverts again to restore the raw value.
						byte data = (byte) ~segment.getRawData();
						if (baos.writeByte(data) == 0)
							throw new CCException(CCErrorHelper.makeInvalidParamError(params));
					}

					// These three flags are also inverted: true clears the bit. For example,
					// second false, temperature true and yen true give 0x04.
					byte ledStatus1 = (byte) ((!((Boolean) params.get(CCVMCommandParamSetLEDStatusSecondKey)) ? 0x04 : 0x00) +
							(!((Boolean) params.get(CCVMCommandParamSetLEDStatusTemperatureKey)) ? 0x02 : 0x00) +
							(!((Boolean) params.get(CCVMCommandParamSetLEDStatusYenKey)) ? 0x01 : 0x00));
					if (baos.writeByte(ledStatus1) == 0)
						throw new CCException(CCErrorHelper.makeInvalidParamError(params));

					// Red, green and blue are sent as one raw byte each, in that order.
					if (baos.writeByte(((Number) params.get(CCVMCommandParamSetLEDStatusLEDBarRedKey)).byteValue()) == 0)
						throw new CCException(CCErrorHelper.makeInvalidParamError(params));

					if (baos.writeByte(((Number) params.get(CCVMCommandParamSetLEDStatusLEDBarGreenKey)).byteValue()) == 0)
						throw new CCException(CCErrorHelper.makeInvalidParamError(params));

					if (baos.writeByte(((Number) params.get(CCVMCommandParamSetLEDStatusLEDBarBlueKey)).byteValue()) == 0)
						throw new CCException(CCErrorHelper.makeInvalidParamError(params));

					// The lightning value must be 0, 1 or 2; anything else is rejected before
					// writing.
					byte lightning = ((Number) params.get(CCVMCommandParamSetLEDStatusLEDBarLightningKey)).byteValue();

					// 0 と 1 は送信時に入れ替えます
					if (lightning == 0x00 || lightning == 0x01 || lightning == 0x02)
					{
						if (lightning == 0x0)
						{
							lightning = 0x01;
						}
						else if (lightning == 0x01)
						{
							lightning = 0x00;
						}
					}
					else
					{
						throw new CCException(CCErrorHelper.makeInvalidParamError(params));
					}
					// After the swap the value is still 0 to 2, so the 0x03 mask leaves it
					// unchanged; a caller's 0 goes out as 1 and 1 as 0.
					if (baos.writeByte((byte) (lightning & 0x03)) == 0)
						throw new CCException(CCErrorHelper.makeInvalidParamError(params));

					// The interval must be nonzero exactly when the value is 2, which the swap
					// leaves alone, and must be 0 for the other two values.
					byte interval = ((Number) params.get(CCVMCommandParamSetLEDStatusLEDBarBlinkIntervalKey)).byteValue();

					// 点滅時のみ間隔を指定します
					if (lightning == 0x02)
					{
						if (interval == 0x00)
						{
							throw new CCException(CCErrorHelper.makeInvalidParamError(params));
						}
					}
					else if (interval != 0x00)
					{
						throw new CCException(CCErrorHelper.makeInvalidParamError(params));
					}

					// The interval byte is written as given, with no mask or range check beyond
					// the rule above.
					if (baos.writeByte(interval) == 0)
						throw new CCException(CCErrorHelper.makeInvalidParamError(params));

				}
				break;

				/**
				 * 切断をリクエストします
				 */
				case CCVM_COMMAND_DISCONNECTREQUEST:
				{
					// The reason must be present as a Number; the cast keeps only its low 8 bits,
					// so 0x105 goes out as 0x05.
					baos.writeByte((byte) ((Number) params.get(CCVMCommandParamDisconnectRequestReasonKey)).intValue());
				}
				break;

				/**
				 * カードエミュレーションの準備を行います
				 */
				case CCVM_COMMAND_PREPARECARDEMULATION:
					// データなし
					break;

				/**
				 * デバイス操作を行います
				 */
				case CCVM_COMMAND_DEVICEOPERATION:
				{
					// 動作ブランド		1 Byte
					baos.writeByte((byte) 0x01);
				}
				// The device-operation payload is the single constant byte written above; the
				// params map is not consulted.
				break;

				/**
				 * 個体情報を取得します
				 */
				case CCVM_COMMAND_GETINDIVIDUALMACHINEINFO:
				{
					// One-time data is required; it is written as is with no length check here,
					// while parseCommand accepts only 16 bytes for this command.
					if (params.get(CCVMCommandParamGetIndividualMachineInfoVariableOneTimeDataKey) == null)
					{
						throw new CCException(CCErrorHelper.makeInvalidParamError(params));
					}

					// 揺れワンタイムデータ
					baos.write((byte[]) params.get(CCVMCommandParamGetIndividualMachineInfoVariableOneTimeDataKey));

				}
				break;

				/**
				 * 個体情報を登録します
				 */
				case CCVM_COMMAND_REGISTERINDIVIDUALMACHINEINFO:
				{
					// Both the registration status and the block number must be present; the
					// payload is 1 + 1 + 2 reserved = 4 bytes, the length parseCommand requires.
					if (params.get(CCVMCommandParamRegisterIndividualMachineInfoCOIDRegisterStatusKey) == null ||
							params.get(CCVMCommandParamRegisterIndividualMachineInfoBlockNumberKey) == null)
					{
						throw new CCException(CCErrorHelper.makeInvalidParamError(params));
					}

					// COIDの登録状態 1 (0：すでに登録されている 1：新規登録)
					CCVMParserUtil.checkCCVMCommandCOIDRegisterStatus((Byte) params.get(CCVMCommandParamRegisterIndividualMachineInfoCOIDRegisterStatusKey));
					// The status must be stored as a Byte object, since the check above casts it
					// to Byte before it is read again here as a Number; only 0 (exists) and 1
					// (new) pass.
					if (baos.writeByte(((Number) params.get(CCVMCommandParamRegisterIndividualMachineInfoCOIDRegisterStatusKey)).byteValue()) == 0)
						throw new CCException(CCErrorHelper.makeInvalidParamError(params));

					// ブロック番号
					if (baos.writeBCD(((Number) params.get(CCVMCommandParamRegisterIndividualMachineInfoBlockNumberKey)).shortValue(), 2) == 0)
						throw new CCException(CCErrorHelper.makeInvalidParamError(params));

					// 予備				2 Byte
					baos.write(new byte[2]);

				}
				// The block number above is two BCD digits in one byte, and the two zero bytes
				// that follow fill the reserved field.
				break;

				/**
				 * 課金を行います
				 */
				case CCVM_COMMAND_CHARGE:
				{
					// The charge type goes into the upper nibble and the mode is added below it:
					// type 3 with mode 5 gives 0x35. Both keys must be present as Numbers;
					// parseCommand reads the mode from four bits only when the type is 3.
					baos.writeByte((byte)((((Number) params.get(CCVMCommandParamChargeTypeKey)).intValue() << 4) + ((Number) params.get(CCVMCommandParamChargeModeKey)).intValue()));

				}
				break;

				/**
				 * 接続登録
				 */
				case CCVM_COMMAND_CONNECT:
				{
					// Only these seven header keys are checked; the bottler, ticket, temperature
					// and QR keys are read, unchecked, in the payment-kind branches below.
					if (params.get(CCVMCommandParamConnectAppNumKey) == null ||
							params.get(CCVMCommandParamConnectOTHWIDKey) == null ||
							params.get(CCVMCommandParamConnectChargeTypeKey) == null ||
							params.get(CCVMCommandParamConnectPaymentKindKey) == null ||
							params.get(CCVMCommandParamConnectChargeModeKey) == null ||
							params.get(CCVMCommandParamConnectBlandKey) == null ||
							params.get(CCVMCommandParamConnectPromotionKey) == null)
					{
						throw new CCException(CCErrorHelper.makeInvalidParamError(params));
					}

					// アプリ登録番号
					if (baos.writeBCD(((Number) params.get(CCVMCommandParamConnectAppNumKey)).longValue(), 12) == 0)
					{
						throw new CCException(CCErrorHelper.makeInvalidParamError(params));
					}


					// ワンタイムHW
					if (baos.writeData((byte[]) params.get(CCVMCommandParamConnectOTHWIDKey)) == 0)
					{
						throw new CCException(CCErrorHelper.makeInvalidParamError(params));
					}

					// 課金種別／決済種別／動作モード
					if (baos.writeByte((byte) ((byte) (((Number) params.get(CCVMCommandParamConnectChargeTypeKey)).byteValue() << 5) |
							(((Number) params.get(CCVMCommandParamConnectPaymentKindKey)).byteValue() << 2 |
							((Number) params.get(CCVMCommandParamConnectChargeModeKey)).byteValue()))) == 0)
					{
						// The byte just written packs charge type at bit 5, payment kind at bit 2
						// and charge mode at bit 0: type 1, kind 3 and mode 2 give 0x20 | 0x0C |
						// 0x02 = 0x2E.
						throw new CCException(CCErrorHelper.makeInvalidParamError(params));
					}

					// ブランド
					if (baos.writeUInt16(((Number) params.get(CCVMCommandParamConnectBlandKey)).intValue(), ByteOrder.BIG_ENDIAN) == 0)
					{
						// The brand is written as two bytes, big-endian, independent of the BCD
						// swap setting.
						throw new CCException(CCErrorHelper.makeInvalidParamError(params));
					}

					// プロモーション情報
					if (baos.writeByte(((Number) params.get(CCVMCommandParamConnectPromotionKey)).byteValue()) == 0)
					{
						throw new CCException(CCErrorHelper.makeInvalidParamError(params));
					}

					// The fixed header is 6 + 32 + 1 + 2 + 1 = 42 bytes when the one-time HW data
					// is 32 bytes, the minimum parseCommand accepts. Payment kinds 1 and 2 add 11
					// bytes, kinds 3 and 4 add the same 11 plus the QR data, and other kinds end
					// after the header.
					if (((Number) params.get(CCVMCommandParamConnectPaymentKindKey)).longValue() == 1L ||
						((Number) params.get(CCVMCommandParamConnectPaymentKindKey)).longValue() == 2L)
					{
						// ボトラコード
						if (baos.writeBCD(((Number) params.get(CCVMCommandParamConnectBottlerProductCodeKey)).longValue(), 6) == 0)
						{
							// The bottler code above is 3 bytes and the ticket serial below is
							// fourteen BCD digits, 7 bytes.
							throw new CCException(CCErrorHelper.makeInvalidParamError(params));
						}

						// チケットシリアル
						if (baos.writeBCD(((Number) params.get(CCVMCommandParamConnectTicketSerialKey)).longValue(), 14) == 0)
						{
							throw new CCException(CCErrorHelper.makeInvalidParamError(params));
						}

						// 商品購入時の温度
						if (baos.writeByte((byte) (((Number) params.get(params.containsKey(CCVMCommandParamConnectCoolTemperateKey) ? CCVMCommandParamConnectCoolTemperateKey : CCVMCommandParamSelectProductCoolTemperateKey)).byteValue() << 4)) == 0)
						{
							// The temperature written above comes from the connect key when the
							// map holds it and otherwise from the select-product temperature key,
							// and sits in the upper nibble.
							throw new CCException(CCErrorHelper.makeInvalidParamError(params));
						}
					}
					else if (((Number) params.get(CCVMCommandParamConnectPaymentKindKey)).longValue() == 3L ||
							((Number) params.get(CCVMCommandParamConnectPaymentKindKey)).longValue() == 4L)
					{
						// ボトラコード
						if (baos.writeBCD(((Number) params.get(CCVMCommandParamConnectBottlerProductCodeKey)).longValue(), 6) == 0)
						{
							throw new CCException(CCErrorHelper.makeInvalidParamError(params));
						}

						// チケットシリアル
						if (baos.writeBCD(((Number) params.get(CCVMCommandParamConnectTicketSerialKey)).longValue(), 14) == 0)
						{
							throw new CCException(CCErrorHelper.makeInvalidParamError(params));
						}

						// 商品購入時の温度
						if (baos.writeByte((byte) (((Number) params.get(params.containsKey(CCVMCommandParamConnectCoolTemperateKey) ? CCVMCommandParamConnectCoolTemperateKey : CCVMCommandParamSelectProductCoolTemperateKey)).byteValue() << 4)) == 0)
						{
							// Kinds 3 and 4 repeat the same 11-byte block as kinds 1 and 2 before
							// appending the QR data.
							throw new CCException(CCErrorHelper.makeInvalidParamError(params));
						}

						// QRコード
						if (baos.writeData((byte[]) params.get(CCVMCommandParamConnectQRCodeKey)) == 0)
						{
							// The QR bytes are appended with no length prefix, so parseCommand
							// takes everything after byte 53 as the QR code.
							throw new CCException(CCErrorHelper.makeInvalidParamError(params));
						}
					}
				}
				break;

				/**
				 * Selectedの応答
				 *
				 */
				case CCVM_COMMAND_GETSELECTEDINFO_RESPONSE:
				{
					// BottlerCode
					if (baos.writeBCD(((Number) params.get(CCVMCommandParamSelectedInfoBottlerCodeKey)).longValue(), 6) == 0)
						throw new CCException(CCErrorHelper.makeInvalidParamError(params));

					// CoolTemperate
					if (baos.writeByte((byte) (((Number) params.get(CCVMCommandParamSelectedInfoCoolTemperateKey)).byteValue() << 4)) == 0)
						throw new CCException(CCErrorHelper.makeInvalidParamError(params));
				}
				// The selected-info response is 3 BCD bytes of bottler code plus one temperature
				// byte in the upper nibble, four bytes in all, the length parseCommand requires
				// for this ID.
				break;
				/**
				 * 切断情報の応答
				 *
				 */
				case CCVM_COMMAND_GETDISCONNECTINFO_RESPONSE:
				{
					// BottlerCode
					if (baos.writeBCD(((Number) params.get(CCVMCommandParamSelectedInfoBottlerCodeKey)).longValue(), 6) == 0)
						throw new CCException(CCErrorHelper.makeInvalidParamError(params));

					// CoolTemperate
					if (baos.writeByte((byte) (((Number) params.get(CCVMCommandParamSelectedInfoCoolTemperateKey)).byteValue() << 4)) == 0)
						throw new CCException(CCErrorHelper.makeInvalidParamError(params));
				}
				// Writes the same four-byte layout as the selected-info response and reads the
				// same selected-info keys.
				break;
				/**
				 * サーバーアクセス
				 *
				 */
				case CCVM_COMMAND_GETSERVERACCESS_RESPONSE:
				{
					// Four single-byte fields, each truncated to its low 8 bits: system ID,
					// service ID, access detail and response code.
					if (baos.writeByte(((Number) params.get(CCVMCommandParamServerAccessSystemIdKey)).byteValue()) == 0)
						throw new CCException(CCErrorHelper.makeInvalidParamError(params));

					if (baos.writeByte(((Number) params.get(CCVMCommandParamServerAccessServiceIdKey)).byteValue()) == 0)
						throw new CCException(CCErrorHelper.makeInvalidParamError(params));

					if (baos.writeByte(((Number) params.get(CCVMCommandParamServerAccessServerAccessKey)).byteValue()) == 0)
						throw new CCException(CCErrorHelper.makeInvalidParamError(params));

					// A response code byte is written for every system ID; this matches the layout
					// parseCommand expects when the system ID is not 2.
					if (baos.writeByte(((Number) params.get(CCVMCommandParamServerAccessResponseCodeKey)).byteValue()) == 0)
						throw new CCException(CCErrorHelper.makeInvalidParamError(params));
				}
				break;

				/**
				 * 入金応答
				 *
				 */
				case CCVM_COMMAND_GETDEPOSITAMOUNT_RESPONSE:
				{
					// The display amount takes four BCD digits, 2 bytes, as parseCommand expects.
					if (baos.writeBCD(((Number) params.get(CCVMCommandParamDepositAmountDisplayAmountKey)).longValue(), 4) == 0)
					{
						throw new CCException(CCErrorHelper.makeInvalidParamError(params));
					}
				}
				break;
				/**
				 * VMステータスの応答
				 *
				 */
				case CCVM_COMMAND_GETVMSTATUS_RESPONSE:
				{
					// Only the low 8 bits of the status value are sent.
					if (baos.writeByte((byte) ((Number) params.get(CCVMCommandParamVMStatusDataKey)).longValue()) == 0)
						throw new CCException(CCErrorHelper.makeInvalidParamError(params));
				}
				break;
				/**
				 * オプションコマンド
				 *
				 */
				case CCVM_COMMAND_GETEXTRACOMMAND_RESPONSE:
				{
					// The extra command value uses the same two-byte, four-digit BCD layout as the
					// deposit amount.
					if (baos.writeBCD(((Number) params.get(CCVMCommandParamExtraCommandDataKey)).longValue(), 4) == 0)
						throw new CCException(CCErrorHelper.makeInvalidParamError(params));
				}
				break;
				// Unknown IDs fall through and return an empty array.
				default:
					break;
			}

			// Returns whatever the case wrote; for the no-data commands this is an empty array.
			return baos.toByteArray();
		}
		catch (IOException ex)
		{
			// Stream I/O failures surface as a generic invalid-param error without the params
			// attached.
			throw new CCException(CCErrorHelper.makeInvalidParamError());
		}
	}

	/////////////////////////////////////////////////
	// レスポンス生成
	//
	/**
	 * レスポンスコマンドを構築します
	 * @param command		受信コマンドID
	 * @param params		書き込むデータの要素とパラメータ
	 * @return レスポンスコマンド
	 * @throws CCException
	 */
	@Nullable
	public byte[] buildResponse(int command, @Nullable Map<String, Object> params) throws CCException
	{
		// Same stream setup and BCD order rule as buildCommand.
		try (CCByteArrayOutputStream baos = new CCByteArrayOutputStream())
		{
			baos.setBCDSwap(CCVMEndian.sharedEndian().isSwapEndian());

			// Unlike buildCommand, params is not replaced when null, so every case here reads from
			// the map the caller supplies.
			switch (command)
			{
				/**
				 * Seedデータを取得します
				 */
				case CCVM_COMMAND_GETSEED:
				{
					// The seed is written as given; parseResponse accepts only 16 bytes for this
					// ID.
					if (params != null && params.get(CCVMResponseParamGetSeedDataKey) == null)
						throw new CCException(CCErrorHelper.makeInvalidParamError(params));

					// Seedデータ
					baos.writeData((byte[]) params.get(CCVMResponseParamGetSeedDataKey));
				}
				break;

				/**
				 * 商品リストを取得します
				 */
				case CCVM_COMMAND_GETPRODUCTLIST:
				{
					if (params != null && (params.get(CCVMResponseParamGetProductListFrameKey) == null ||
							params.get(CCVMResponseParamGetProductListProductKey) == null))
						throw new CCException(CCErrorHelper.makeInvalidParamError(params));

					// The frame must be 1 to 3 and, unlike the parse side, is written without
					// masking.
					byte frame = ((Number) params.get(CCVMResponseParamGetProductListFrameKey)).byteValue();
					CCVMParserUtil.checkCCVMCommandFrameControl(frame);

					// フレーム情報 1 Byte
					baos.writeByte(frame);

					// 商品情報
					for (CCVMProduct product : (List<CCVMProduct>) params.get(CCVMResponseParamGetProductListProductKey))
					{
						// ボトラー商品コード 6桁BCD
						baos.writeBCD(product.getBottlerProductCode(), 6);

						// Temperature and state must each be 0 to 2 before being packed into one
						// byte.
						byte temp = (byte) product.getTemperature();
						CCVMParserUtil.checkCCVMProductTemperature(temp);
						byte state = (byte) product.getState();
						CCVMParserUtil.checkCCVMProductState(state);

						// 商品温度(上位4ビット)／商品状態(下位4ビット) 1 Byte
						baos.writeByte((byte) ((product.getTemperature() << 4) + product.getState()));

						// 商品金額 4桁BCD
						baos.writeBCD(product.getPrice(), 4);

						// Each product needs exactly eight list amounts, giving 3 + 1 + 2 + 8 * 2
						// = 22 bytes per entry; a wrong count aborts the whole response, and the
						// bytes already written are discarded with the stream.
						if (product.getMoneyList().size() != 8)
							throw new CCException(CCErrorHelper.makeInvalidParamError(params));

						// 金額リスト 4桁BCD x 8
						for (int money : product.getMoneyList())
						{
							// Each listed amount takes four BCD digits, 2 bytes.
							baos.writeBCD(money, 4);
						}
					}
				}
				break;

				/**
				 * 商品を選択します
				 */
				case CCVM_COMMAND_SELECTPRODUCT:
				{
					if (params != null && (params.get(CCVMResponseParamSelectProductSelectResultKey) == null ||
							params.get(CCVMResponseParamSelectProductBottlerProductCodeKey) == null ||
							params.get(CCVMResponseParamSelectProductCoolTemperateKey) == null))
						throw new CCException(CCErrorHelper.makeInvalidParamError(params));

					byte selectResult = ((Number) params.get(CCVMResponseParamSelectProductSelectResultKey)).byteValue();
					long bottlerProductCode = ((Number) params.get(CCVMResponseParamSelectProductBottlerProductCodeKey)).longValue();
					byte coolTemperate = ((Number) params.get(CCVMResponseParamSelectProductCoolTemperateKey)).byteValue();
					// The layout is 1 result byte, 3 BCD bytes and 1 temperature byte, the 5 bytes
					// parseResponse expects.
					CCVMParserUtil.checkCCVMProductTemperature(coolTemperate);

					// 選択結果		 1 Byte
					baos.writeByte(selectResult);

					// ボトラコード		 6桁BCD
					baos.writeBCD(bottlerProductCode, 6);

					// 選択時クーラー温度 1 Byte
					baos.writeByte((byte) (coolTemperate << 4));

				}
				break;

				/**
				 * 個体情報を取得します
				 */
				case CCVM_COMMAND_GETINDIVIDUALMACHINEINFO:
				{
					if (params != null && (params.get(CCVMResponseParamGetIndividualMachineInfoCokeONIDKey) == null ||
							params.get(CCVMResponseParamGetIndividualMachineInfoServerEndPointDataKey) == null))
						throw new CCException(CCErrorHelper.makeInvalidParamError(params));

					byte[] idData = (byte[]) params.get(CCVMResponseParamGetIndividualMachineInfoCokeONIDKey);
					byte[] serverData = (byte[]) params.get(CCVMResponseParamGetIndividualMachineInfoServerEndPointDataKey);

					// The ID data comes first and the server data after it; parseResponse splits
					// the decrypted result at byte 24, so the ID is expected to be 24 bytes.
					byte[] data = new byte[idData.length + serverData.length];

					System.arraycopy(idData, 0, data, 0, idData.length);
					System.arraycopy(serverData, 0, data, idData.length, serverData.length);

					// The one-time data comes from the params map here, not from the instance
					// field that parseResponse uses.
					byte[] variableData = (byte[]) params.get(CCVMCommandParamGetIndividualMachineInfoVariableOneTimeDataKey);

					// 鍵 = 揺れワンタイムデータ + SECRET_KEY
					byte[] key = new byte[CCVM_AUTH_HWDATA_SIZE];
					// The key is a 32-byte array: the one-time data fills the start and SECRET_KEY
					// follows right after it. The two lengths together must fit in 32 bytes, or
					// arraycopy throws.
					System.arraycopy(variableData, 0, key, 0, variableData.length);
					System.arraycopy(CCVMAuthKey.SECRET_KEY, 0, key, variableData.length, CCVMAuthKey.SECRET_KEY.length);

					// A 16-byte all-zero initialisation vector, the same one parseResponse uses,
					// so both sides derive matching cipher input.
					byte[] initVector = new byte[16];
					Arrays.fill(initVector, (byte) 0);

					CCCryption cryption = new CCCryption(data, key, initVector);
					byte[] encrypted = cryption.encrypt();

					// A null result from encryption is reported as an invalid-param error.
					if (encrypted == null)
						throw new CCException(CCErrorHelper.makeInvalidParamError(params));

					// CokeON-ID＋サーバーエンドポイントデータを暗号化した値 可変長
					baos.write(encrypted);

				}
				break;

				/**
				 * 課金を行います
				 */
				case CCVM_COMMAND_CHARGE:
				{
					// 認証番号		 3 Byte
					baos.writeBCD(((Number) params.get(CCVMResponseParamAuthNumberKey)).longValue(), 5);
				}
				// The authorisation number is five BCD digits, which round up to the 3 bytes
				// parseResponse requires.
				break;

				/**
				 * 接続
				 */
				case CCVM_COMMAND_CONNECT:
				{
					// エラーコード2   1 Byte
					baos.writeByte(((Number) params.get(CCVMResponseParamConnectErrorCode2Key)).byteValue());

				}
				// The connect response is a single error-code byte, as parseResponse expects.
				break;
				/**
				 * デバイス情報
				 *
				 */
				case CCVM_COMMAND_GETDEVICEINFO_RESPONSE:
				{
					// デバイス情報
					CCVMDeviceInfo deviceInfo = (CCVMDeviceInfo) params.get(CCVMResponseParamDeviceInfoObjectKey);

					// Serialisation is delegated to CCVMDeviceInfo.getData with the object's
					// fields; a null result is treated as invalid input.
					byte[] data = CCVMDeviceInfo.getData(deviceInfo.getManufactureName(), deviceInfo.getModelName(), deviceInfo.getSerialNumber(), deviceInfo.isOpenState(), deviceInfo.getHardwareVersion(), deviceInfo.getSoftwareVersionDisp(), deviceInfo.getSoftwareVersionBT());

					if (data == null)
						throw new CCException(CCErrorHelper.makeInvalidParamError(params));

					baos.writeData(data);
				}
				break;
				/**
				 * キャパビリティ情報
				 *
				 */
				case CCVM_COMMAND_GETBTSETTING_RESPONSE:
				{
					// キャパビリティ情報
					CCVMCapability capability = (CCVMCapability) params.get(CCVMResponseParamCapabilityObjectKey);

					// The ten capability flags are passed in a fixed order to
					// CCVMCapability.getData, which builds the payload.
					byte[] data = CCVMCapability.getData(capability.isCode(), capability.isGps(), capability.isAreaCode(), capability.isBluetooth(), capability.isBeacon(), capability.isReceipt(), capability.isLoyalty(), capability.isDigitalTicket(), capability.isPay(), capability.isCharge());

					if (data == null)
						throw new CCException(CCErrorHelper.makeInvalidParamError(params));

					baos.writeData(data);
				}
				break;
				/**
				 * VM情報
				 *
				 */
				case CCVM_COMMAND_GETVMINFO_RESPONSE:
				{
					// 機器固有情報
					CCVMInfo vmInfo = (CCVMInfo) params.get(CCVMResponseParamInfoObjectKey);

					// The VM info fields are narrowed to the byte and short widths that
					// CCVMInfo.getData takes before being serialised.
					byte[] data = CCVMInfo.getData(vmInfo.getMachineCode(), vmInfo.getLocationCode(), vmInfo.getBottlerCode(),
							vmInfo.getAreaCode(), vmInfo.getMoneyBrandList(), vmInfo.getMakerCode().byteValue(), vmInfo.getSpecification().byteValue(),
							(byte) vmInfo.getType(), vmInfo.getYearVersion().shortValue(), vmInfo.getReleaseVersion().byteValue(),
							vmInfo.getRWVersion().byteValue(), vmInfo.getRWMakerCode().byteValue(), vmInfo.getV33Version().byteValue(),
							vmInfo.getMasterFirmwareVersion(), vmInfo.getEquipmentData());

					if (data == null)
						throw new CCException(CCErrorHelper.makeInvalidParamError(params));

					baos.writeData(data);

				}
				break;
				default:
					break;
			}

			// Returns the assembled payload; an unknown ID yields an empty array.
			return baos.toByteArray();
		}
		catch (IOException ex)
		{
		}

		// Reached only when the stream throws IOException, which the empty catch above lets
		// through to this generic error.
		throw new CCException(CCErrorHelper.makeInvalidParamError());
	}

	/////////////////////////////////////////////////
	// コマンドパース
	//
	/**
	 * コマンドをパースします
	 * @param command		送信コマンドID
	 * @param bytes			パース対象のデータ
	 * @return パース後のデータ
	 * @throws CCException
	 */
	@Nullable
	public Map<String, Object> parseCommand(int command, byte[] bytes) throws CCException
	{
		// Results are stored under the same keys buildCommand reads, so a parsed map can be fed
		// back into buildCommand for the same ID.
		Map<String, Object> ret = new HashMap<>();

		try (CCByteArrayInputStream bais = new CCByteArrayInputStream(bytes))
		{
			// BCD reads use the shared endian setting, which must match the setting used to build
			// the bytes.
			bais.setBCDSwap(CCVMEndian.sharedEndian().isSwapEndian());

			// Each case checks the length first; the available() check after the switch then
			// rejects trailing bytes, so an unknown ID parses only an empty payload.
			switch (command)
			{
				/**
				 * Seedデータを取得します
				 */
				case CCVM_COMMAND_GETSEED:
				{
					// Seed requests carry no data; any byte is an error.
					if (bytes != null && bytes.length != 0)
						throw new CCException(CCErrorHelper.makeInvalidParamError(bytes));
				}
				break;

				/**
				 * 認証を行います
				 */
				case CCVM_COMMAND_AUTHENTICATION:
				{
					// 70 bytes means user ID (6 bytes of BCD), 32-byte HW data and 32-byte auth
					// data; any other length must be exactly 32 bytes of auth data.
					if (bytes != null && bytes.length == 70)
					{
						// ユーザーID＋HWデータ＋認証データ
						long linkUserId = bais.readBCDToUInt64(12);
						byte[] linkHwId = bais.readBytesToData(CCVM_AUTH_HWDATA_SIZE);

						// The user ID and HW data are wrapped in a CCVMLink under the link key,
						// mirroring what buildCommand unpacks.
						ret.put(CCVMCommandParamAuthenticationLinkKey, new CCVMLink(linkUserId, linkHwId));
						ret.put(CCVMCommandParamAuthenticationDataKey, bais.readBytesToData(CCVM_AUTH_AUTHDATA_SIZE));
					}
					else
					{
						if (bytes.length != CCVM_AUTH_AUTHDATA_SIZE)
							throw new CCException(CCErrorHelper.makeInvalidParamError(bytes));

						ret.put(CCVMCommandParamAuthenticationDataKey, bais.readBytesToData(CCVM_AUTH_AUTHDATA_SIZE));
					}
				}
				break;

				/**
				 * 商品リストを取得します
				 */
				case CCVM_COMMAND_GETPRODUCTLIST:
				{
					if (bytes != null && bytes.length != 1)
						throw new CCException(CCErrorHelper.makeInvalidParamError(bytes));

					byte b = bais.readByte();

					// Only bit 7 matters: 0x80 gives true, 0x7F gives false.
					ret.put(CCVMCommandParamGetProductListContinueKey, (b & 0x80) == 0 ? false : true);

				}
				break;
				
				/**
				 * VMのランプの点灯制御をします
				 */
				case CCVM_COMMAND_SETLIGHTING:
				{
					if (bytes != null && bytes.length < 1)
						throw new CCException(CCErrorHelper.makeInvalidParamError(bytes));

					// The frame is masked to its low two bits, so 0x81 reads as 1; a masked value
					// of 0 is then rejected.
					byte frame = (byte) (bais.readByte() & 0x03);
					CCVMParserUtil.checkCCVMCommandFrameControl(frame);

					byte b = bais.readByte();

					// Button is bits 4-5 and control type bits 0-1: 0x21 gives button 2 and
					// control 1.
					byte button = (byte) ((b & 0x30) >> 4);
					byte control = (byte) (b & 0x03);

					CCVMParserUtil.checkCCVMCommandLightningButtonControl(button);
					CCVMParserUtil.checkCCVMCommandLightningControlType(control);

					ret.put(CCVMCommandParamSetLightningFrameKey, frame);
					ret.put(CCVMCommandParamSetLightningButtonKey, button);
					ret.put(CCVMCommandParamSetLightningControlKey, control);

					// The button type carries exactly one extra rows byte, giving 3 bytes in
					// total.
					if (control == CCVMCommandLightningControlTypeButton)
					{
						if (bytes != null && bytes.length != 3)
						{
							bais.close();
							throw new CCException(CCErrorHelper.makeInvalidParamError(bytes));
						}
						// Rows are masked to three bits before being stored as a Byte.
						ret.put(CCVMCommandParamSetLightningRowsKey, (byte) (bais.readByte() & 0x07));
					}
					else if (control == CCVMCommandLightningControlTypeProduct)
					{
						if (bytes != null && bytes.length < 3)
						{
							throw new CCException(CCErrorHelper.makeInvalidParamError(bytes));
						}

						// The product count is one byte of two BCD digits.
						int count = bais.readBCDToUInt8();

						// Each product is 4 bytes after a 3-byte header, so two products need 2 *
						// 4 + 3 = 11 bytes; any other length is rejected.
						if (bytes != null && bytes.length != (count * 4) + 3)
						{
							bais.close();
							throw new CCException(CCErrorHelper.makeInvalidParamError(bytes));
						}

						List<CCVMSelectProduct> products = new ArrayList<>();

						for (int i = 0; i < count; i++)
						{
							long bottlerProductCode = bais.readBCDToUInt32(6);

							// The temperature comes from bits 4-5 of the byte after each product
							// code and must be 0 to 2.
							byte temp = (byte) ((bais.readByte() & 0x30) >> 4);
							CCVMParserUtil.checkCCVMProductTemperature(temp);

							products.add(new CCVMSelectProduct(bottlerProductCode, temp));
						}

						// Stored as a list of CCVMSelectProduct in wire order, matching the type
						// buildCommand casts the value to.
						ret.put(CCVMCommandParamSetLightningSelectProductsKey, products);
					}

				}
				break;
				
				/**
				 * 商品を選択します
				 */
				case CCVM_COMMAND_SELECTPRODUCT:
				{
					// The payload is fixed at 12 bytes: 1 flag byte, 3 bytes of bottler code, 7
					// bytes of CCJC code and 1 temperature byte.
					if (bytes != null && bytes.length != 12)
						throw new CCException(CCErrorHelper.makeInvalidParamError(bytes));

					byte b = bais.readByte();
					long bottlerProductCode = bais.readBCDToUInt32(6);
					long ccjcCode = bais.readBCDToUInt64(14);
					byte coolTemperate = (byte) ((bais.readByte() & 0x30) >> 4);
					CCVMParserUtil.checkCCVMProductTemperature(coolTemperate);

					// Bit 7 is the process command and the low nibble the payment type: 0x83 gives
					// process 1 and payment 3; bits 4-6 are ignored.
					byte processCommand = (byte) ((b & 0x80) >> 7);
					byte payment = (byte) ((b & 0x0F));

					ret.put(CCVMCommandParamSelectProductProcessCommandKey, processCommand);
					ret.put(CCVMCommandParamSelectProductPaymentKey, payment);
					ret.put(CCVMCommandParamSelectProductBottlerProductCodeKey, bottlerProductCode);
					ret.put(CCVMCommandParamSelectProductCCJCCodeKey, ccjcCode);
					ret.put(CCVMCommandParamSelectProductCoolTemperateKey, coolTemperate);
				}
				break;

				/**
				 * VMのLED表示を制御します
				 */
				case CCVM_COMMAND_SETLEDSTATUS:
				{
					// 13 bytes = 1 flag byte, 6 segment bytes, 1 unit byte, 3 colour bytes, 1
					// lightning byte and 1 interval byte.
					if (bytes != null && bytes.length != 13)
						throw new CCException(CCErrorHelper.makeInvalidParamError(bytes));

					byte ledStatus0 = bais.readByte();

					// Flag bits 6, 5 and 1 are read here and bit 7 below, the same positions
					// buildCommand writes.
					boolean isUnitModifyFlag = (ledStatus0 & (1 << 6)) != 0;
					boolean isLEDBarValueModifyFlag = (ledStatus0 & (1 << 5)) != 0;
					boolean isLEDBar7Seg = (ledStatus0 & (1 << 1)) != 0;

					ret.put(CCVMCommandParamSetLEDStatus7SegValueModifyFlagKey, (ledStatus0 & (1 << 7)) != 0);
					ret.put(CCVMCommandParamSetLEDStatusUnitModifyFlagKey, isUnitModifyFlag);
					ret.put(CCVMCommandParamSetLEDStatusLEDBarValueModifyFlagKey, isLEDBarValueModifyFlag);
					ret.put(CCVMCommandParamSetLEDStatus7LEDBarLightningModifyFlagKey, isLEDBar7Seg);

					List<CCVMSevenSegment> segmentList = new ArrayList<>();

					for (int i = 0; i < CCVM_LEDINFO_7SEG_NUM; i++)
					{
						// Each segment byte is inverted back to its raw value before being wrapped
						// in CCVMSevenSegment.
						segmentList.add(CCVMSevenSegment.segment(~bais.readByte()));
					}

					ret.put(CCVMCommandParamSetLEDStatus7SegValueKey, segmentList);

					byte ledStatus1 = bais.readByte();

					// These bits are inverted: a clear bit means true, so 0x04 gives second false,
					// temperature true and yen true.
					boolean isSecond = (ledStatus1 & (1 << 2)) == 0;
					boolean isTemperature = (ledStatus1 & (1 << 1)) == 0;
					boolean isYen = (ledStatus1 & 1) == 0;

					ret.put(CCVMCommandParamSetLEDStatusSecondKey, isSecond);
					ret.put(CCVMCommandParamSetLEDStatusTemperatureKey, isTemperature);
					ret.put(CCVMCommandParamSetLEDStatusYenKey, isYen);

					// The colour bytes are stored as raw Byte values with no range check.
					ret.put(CCVMCommandParamSetLEDStatusLEDBarRedKey, bais.readByte());
					ret.put(CCVMCommandParamSetLEDStatusLEDBarGreenKey, bais.readByte());
					ret.put(CCVMCommandParamSetLEDStatusLEDBarBlueKey, bais.readByte());

					byte lightning = (byte) (bais.readByte() & 0x03);
					// The lightning value is masked to two bits and checked with the
					// button-control check, which accepts 0 to 2, so 3 is rejected.
					CCVMParserUtil.checkCCVMCommandLightningButtonControl(lightning);

					// 0 と 1 は受信時に入れ替えます
					if (lightning == 0x00)
					{
						lightning = 0x01;
					}
					else if (lightning == 0x01)
					{
						lightning = 0x00;
					}

					// After swapping 0 and 1 back, the stored value uses the same meaning the
					// caller passed to buildCommand.
					ret.put(CCVMCommandParamSetLEDStatusLEDBarLightningKey, lightning);

					// The interval is stored raw; unlike buildCommand, it is not checked against
					// the lightning value here.
					ret.put(CCVMCommandParamSetLEDStatusLEDBarBlinkIntervalKey, bais.readByte());
				}
				break;
				/**
				 * 切断をリクエストします
				 */
				case CCVM_COMMAND_DISCONNECTREQUEST:
					if (bytes != null && bytes.length != 1)
					{
						throw new CCException(CCErrorHelper.makeInvalidParamError(bytes));
					}

					// The single reason byte is stored as a Byte.
					ret.put(CCVMCommandParamDisconnectRequestReasonKey, bais.readByte());
					break;

				/**
				 * デバイス操作を行います
				 */
				case CCVM_COMMAND_DEVICEOPERATION:
					if (bytes != null && bytes.length != 1)
					{
						throw new CCException(CCErrorHelper.makeInvalidParamError(bytes));
					}

					// The operation byte is read only to consume it so the trailing-byte check
					// passes; nothing is added to the map.
					bais.readByte();
					break;

				/**
				 * 個体情報を取得します
				 */
				case CCVM_COMMAND_GETINDIVIDUALMACHINEINFO:
				{
					if (bytes != null && bytes.length != 16)
					{
						throw new CCException(CCErrorHelper.makeInvalidParamError(bytes));
					}

					// The 16 bytes are stored under the key buildResponse reads when encrypting
					// the individual machine info reply.
					ret.put(CCVMCommandParamGetIndividualMachineInfoVariableOneTimeDataKey, bais.readBytesToData(16));
				}
				break;

				/**
				 * 個体情報を登録します
				 */
				case CCVM_COMMAND_REGISTERINDIVIDUALMACHINEINFO:
				{
					if (bytes != null && bytes.length != 4)
					{
						throw new CCException(CCErrorHelper.makeInvalidParamError(bytes));
					}

					// Only 0 (exists) and 1 (new) are accepted as the registration status.
					byte registerStatus = bais.readByte();

					CCVMParserUtil.checkCCVMCommandCOIDRegisterStatus(registerStatus);

					// The block number is one byte of two BCD digits, stored as a Short rather
					// than the Byte type of the status.
					short blockNumber = bais.readBCDToUInt8();

					ret.put(CCVMCommandParamRegisterIndividualMachineInfoCOIDRegisterStatusKey, registerStatus);
					ret.put(CCVMCommandParamRegisterIndividualMachineInfoBlockNumberKey, blockNumber);

					// The two reserved bytes are read and dropped so that the stream ends exactly
					// at the fourth byte.
					bais.readBytesToData(2);
				}
				break;

				/**
				 * 課金を行います
				 */
				case CCVM_COMMAND_CHARGE:
				{
					if (bytes != null && bytes.length != 1)
					{
						throw new CCException(CCErrorHelper.makeInvalidParamError(bytes));
					}

					byte b = bais.readByte();
					// The charge type is bits 4-5, stored as an Integer.
					int chargeType = (b & 0x30) >> 4;
					ret.put(CCVMCommandParamChargeTypeKey, chargeType);

					//　チャージタイプが 3 の場合は下4ビット、それ以外は下2ビットが動作モード
					if (chargeType == 3)
					{
						// For type 3 the mode uses all four low bits: 0x35 gives type 3, mode 5,
						// while 0x25 gives type 2, mode 1.
						ret.put(CCVMCommandParamChargeModeKey, b & 0x0F);
					}
					else
					{
						ret.put(CCVMCommandParamChargeModeKey, b & 0x03);
					}
				}
				break;

				/**
				 * 接続
				 */
				case CCVM_COMMAND_CONNECT:
				{
					// At least the 42-byte header is required: 6 bytes of app number, 32 of
					// one-time HW data, 1 packed byte, 2 of brand and 1 of promotion.
					if (bytes != null && bytes.length < 42)
					{
						throw new CCException(CCErrorHelper.makeInvalidParamError(bytes));
					}

					// アプリ登録番号
					long appNum = bais.readBCDToUInt64(12);

					// ワンタイムHW
					byte[] otHW = bais.readBytesToData(32);

					// 課金種別／決済種別／動作モード
					byte chargeMode = bais.readByte();
					// The packed byte is split as payment kind in bits 2-4, type in bits 5-6 and
					// mode in bits 0-1: 0x2E gives kind 3, type 1, mode 2; bit 7 is ignored.
					byte chargePayment = (byte) ((chargeMode & 0x1C) >> 2);

					// 課金種別
					byte chargeType = (byte) ((chargeMode & 0x60) >> 5);

					// ブランド
					int brand = ((bais.readByte() & 0xFF) << 8) | (bais.readByte() & 0xFF);

					// プロモーション情報
					byte promotion = bais.readByte();

					ret.put(CCVMCommandParamConnectAppNumKey, appNum);
					ret.put(CCVMCommandParamConnectOTHWIDKey, otHW);
					ret.put(CCVMCommandParamConnectChargeModeKey, (byte) (chargeMode & 0x03));
					ret.put(CCVMCommandParamConnectPaymentKindKey, chargePayment);
					ret.put(CCVMCommandParamConnectChargeTypeKey, chargeType);
					// The brand is rebuilt by hand as a big-endian 16-bit value, matching
					// buildCommand, regardless of the BCD swap setting.
					ret.put(CCVMCommandParamConnectBlandKey, brand);
					ret.put(CCVMCommandParamConnectPromotionKey, promotion);

					// Kinds 1 and 2 expect exactly 11 more bytes, kinds 3 and 4 at least 11 plus
					// QR data; for any other kind the payload must end at byte 42 or the trailing
					// check fails.
					if (chargePayment == 1 || chargePayment == 2)
					{
						// ボトラコード
						long bottlerCode = bais.readBCDToUInt32(6);

						// チケットシリアル
						long ticketSerial = bais.readBCDToUInt64(14);

						// 温度
						byte coolerCode = (byte) ((bais.readByte() & 0x70) >> 4);

						ret.put(CCVMCommandParamConnectBottlerProductCodeKey, bottlerCode);
						ret.put(CCVMCommandParamConnectTicketSerialKey, ticketSerial);
						// The temperature here comes from bits 4-6 (mask 0x70) and is not
						// range-checked, unlike the select-product paths.
						ret.put(CCVMCommandParamConnectCoolTemperateKey, coolerCode);
					}
					else if (chargePayment == 3 || chargePayment == 4)
					{
						// ボトラコード
						long bottlerCode = bais.readBCDToUInt32(6);

						// チケットシリアル
						long ticketSerial = bais.readBCDToUInt64(14);

						// 温度
						byte coolerCode = (byte) ((bais.readByte() & 0x70) >> 4);

						// QRコード (残り全て)
						byte[] qrresultCode = bais.readBytesToData(bytes.length - 42 - 11);

						ret.put(CCVMCommandParamConnectBottlerProductCodeKey, bottlerCode);
						ret.put(CCVMCommandParamConnectTicketSerialKey, ticketSerial);
						ret.put(CCVMCommandParamConnectCoolTemperateKey, coolerCode);
						// The QR length is the total minus the 42-byte header and 11-byte block,
						// so a 60-byte payload gives a 7-byte QR code.
						ret.put(CCVMCommandParamConnectQRCodeKey, qrresultCode);
					}

				}
				break;

				/**
				 * VMステータスの応答
				 *
				 */
				case CCVM_COMMAND_GETVMSTATUS_RESPONSE:
				{
					if (bytes != null && bytes.length != 1)
					{
						throw new CCException(CCErrorHelper.makeInvalidParamError(bytes));
					}

					// The single status byte is stored as a Byte.
					ret.put(CCVMCommandParamVMStatusDataKey, bais.readByte());
				}
				break;

				/**
				 * キャパビリティ情報
				 *
				 */
				case CCVM_COMMAND_GETBTSETTING_RESPONSE:
				{
					// This ID carries no command data; any byte is an error.
					if (bytes != null && bytes.length != 0)
					{
						throw new CCException(CCErrorHelper.makeInvalidParamError(bytes));
					}
				}
				break;

				/**
				 * VM情報
				 *
				 */
				case CCVM_COMMAND_GETVMINFO_RESPONSE:
				{
					// This ID carries no command data either.
					if (bytes != null && bytes.length != 0)
					{
						throw new CCException(CCErrorHelper.makeInvalidParamError(bytes));
					}
				}
				break;

				/**
				 * Selectedの応答
				 *
				 */
				case CCVM_COMMAND_GETSELECTEDINFO_RESPONSE:
				{
					if (bytes != null && bytes.length != 4)
					{
						throw new CCException(CCErrorHelper.makeInvalidParamError(bytes));
					}

					// ボトラコード
					long bottlerCode = bais.readBCDToUInt32(6);

					// 温度
					byte temperature = (byte) ((bais.readByte() & 0x70) >> 4);

					ret.put(CCVMCommandParamSelectedInfoBottlerCodeKey, bottlerCode);
					// The temperature is taken from bits 4-6 without a range check, as in the
					// connect branch.
					ret.put(CCVMCommandParamSelectedInfoCoolTemperateKey, temperature);
				}
				break;

				/**
				 * 切断情報の応答
				 *
				 */
				case CCVM_COMMAND_GETDISCONNECTINFO_RESPONSE:
				{
					//　26バイト
					if (bytes != null && bytes.length != 26)
					{
						// 26 bytes = 1 flag byte, 1 card info byte, 16 bytes of IDm and 8 reserved
						// bytes.
						throw new CCException(CCErrorHelper.makeInvalidParamError(bytes));
					}

					//　切断データ 1バイト
					boolean disconnect = (bais.readByte() & 0x80) != 0;

					//　カード固有情報 1バイト
					boolean icCheck = bais.readByte() != 0;

					// IDm 16バイト
					byte[] idmData = bais.readBytesToData(16);

					// Reserved 8バイト
					byte[] reseved = bais.readBytesToData(8);

					// The disconnect flag is bit 7 of the first byte; the card info flag is true
					// for any nonzero second byte.
					ret.put(CCVMCommandParamDisconnectInfoDisconnectKey, disconnect);
					ret.put(CCVMCommandParamDisconnectInfoCardSpecificInformationKey, icCheck);
					ret.put(CCVMCommandParamDisconnectInfoDisconnectIDmKey, idmData);
					// The reserved bytes are kept in the result rather than dropped.
					ret.put(CCVMCommandParamDisconnectInfoDisconnectReservedKey, reseved);

				}
				break;

				/**
				 * サーバーアクセス
				 *
				 */
				case CCVM_COMMAND_GETSERVERACCESS_RESPONSE:
				{
					// At least 4 bytes: three header bytes and either a response code or a PIO
					// result code.
					if (bytes != null && bytes.length < 4)
					{
						throw new CCException(CCErrorHelper.makeInvalidParamError(bytes));
					}

					// SystemID 1バイト
					byte systemId = bais.readByte();

					// ServiceID 1バイト
					byte serviceId = bais.readByte();

					// ServerAccess 1バイト
					byte detail = bais.readByte();

					ret.put(CCVMCommandParamServerAccessSystemIdKey, systemId);
					ret.put(CCVMCommandParamServerAccessServiceIdKey, serviceId);
					// The system ID decides the rest of the layout: 2 means a PIO result follows,
					// any other value means a single response code follows.
					ret.put(CCVMCommandParamServerAccessServerAccessKey, detail);

					//　PIO(SystemID 2)の場合
					if (systemId == 2)
					{
						// 結果コード
						byte processId = bais.readByte();

						// 金額 (結果コードが 0 の場合のみ)
						long chargeAmount = 0;
						// An amount of six BCD digits (3 bytes) follows only a result code of 0,
						// so a successful PIO payload is 7 bytes and a failed one 4; on failure
						// the stored amount stays 0.
						if (processId == 0)
						{
							chargeAmount = bais.readBCDToUInt32(6);
						}

						ret.put(CCVMCommandParamPIOResultCodeKey, processId);
						ret.put(CCVMCommandParamPIOChargeAmountKey, chargeAmount);

					}
					// PIO以外の場合
					else
					{
						// レスポンスコード
						byte responseCode = bais.readByte();
						// Non-PIO payloads must therefore be exactly 4 bytes, as the trailing
						// check enforces.
						ret.put(CCVMCommandParamServerAccessResponseCodeKey, responseCode);
					}

				}
				break;

				/**
				 * 入金応答
				 *
				 */
				case CCVM_COMMAND_GETDEPOSITAMOUNT_RESPONSE:
				{
					if (bytes != null && bytes.length != 2)
					{
						throw new CCException(CCErrorHelper.makeInvalidParamError(bytes));
					}

					// 4桁BCD
					int amount = bais.readBCDToUInt16(4);

					// The four-digit BCD amount is stored as an Integer.
					ret.put(CCVMCommandParamDepositAmountDisplayAmountKey, amount);
				}
				break;

				/**
				 * オプションコマンド
				 *
				 */
				case CCVM_COMMAND_GETEXTRACOMMAND_RESPONSE:
				{
					if (bytes != null && bytes.length != 2)
					{
						throw new CCException(CCErrorHelper.makeInvalidParamError(bytes));
					}

					// 4桁BCD
					int extraCommand = bais.readBCDToUInt16(4);

					// Stored as an Integer under the same key buildCommand reads for this ID.
					ret.put(CCVMCommandParamExtraCommandDataKey, extraCommand);
				}
				break;

				default:
					break;
			}

			// Leftover bytes give a data-size error, separate from the invalid-param errors the
			// cases raise.
			if (bais.available() != 0)
				throw new CCException(CCErrorHelper.makeInvalidDataSizeError());

			return ret;
		}
		catch (IOException ex)
		{
		}

		// Reached only through the empty IOException catch above.
		throw new CCException(CCErrorHelper.makeInvalidParamError());
	}

	/////////////////////////////////////////////////
	// レスポンスパース
	//
	/**
	 * レスポンスをパースします
	 * @param command		受信コマンドID
	 * @param bytes			パース対象のデータ
	 * @return パース後のデータ
	 * @throws CCException
	 */
	@Nullable
	public Map<String, Object> parseResponse(int command, byte[] bytes) throws CCException
	{
		Map<String, Object> ret = new HashMap<>();

		try (CCByteArrayInputStream bais = new CCByteArrayInputStream(bytes))
		{
			// Response fields use the same shared BCD order as the other three methods.
			bais.setBCDSwap(CCVMEndian.sharedEndian().isSwapEndian());

			switch (command)
			{
				/**
				 * Seedデータを取得します
				 */
				case CCVM_COMMAND_GETSEED:
				{
					// The seed is exactly 16 bytes, stored as a byte array.
					if (bytes != null && bytes.length != 16)
						throw new CCException(CCErrorHelper.makeInvalidParamError(bytes));

					// Seedデータ
					ret.put(CCVMResponseParamGetSeedDataKey, bais.readBytesToData(16));
				}
				break;

				/**
				 * 認証を行います
				 */
				case CCVM_COMMAND_AUTHENTICATION:
				{
					// A successful authentication response carries no data.
					if (bytes != null && bytes.length != 0)
						throw new CCException(CCErrorHelper.makeInvalidParamError(bytes));
				}
				break;

				/**
				 * 商品リストを取得します
				 */
				case CCVM_COMMAND_GETPRODUCTLIST:
				{
					if (bytes != null && bytes.length < 1)
						throw new CCException(CCErrorHelper.makeInvalidParamError(bytes));

					// The frame is masked to two bits and must be 1 to 3.
					byte frame = (byte) (bais.readByte() & 0x03);
					CCVMParserUtil.checkCCVMCommandFrameControl(frame);

					ret.put(CCVMResponseParamGetProductListFrameKey, frame);

					// 1商品あたり 22 Byte
					if (bytes != null && (bytes.length - 1) % 22 != 0)
						throw new CCException(CCErrorHelper.makeInvalidParamError(bytes));

					// Each product entry is 3 + 1 + 2 + 8 * 2 = 22 bytes, so a 45-byte payload
					// holds two products; the loop reads until the stream is exhausted.
					List<CCVMProduct> products = new ArrayList<>();

					while (bais.available() != 0)
					{
						// ボトラ商品コード
						long bottlerProductCode = bais.readBCDToUInt32(6);

						byte b = bais.readByte();

						// 温度
						byte temperature = (byte) ((b & 0x30) >> 4);
						// Temperature is bits 4-5 and must be 0 to 2.
						CCVMParserUtil.checkCCVMProductTemperature(temperature);

						// ステータス
						byte state = (byte) (b & 0x03);
						// State is bits 0-1 and must be 0 to 2, so a state of 3 is rejected.
						CCVMParserUtil.checkCCVMProductState(state);

						// 金額
						int price = bais.readBCDToUInt16(4);

						// 金額リスト
						List<Integer> moneyList = new ArrayList<>();

						// Always eight list amounts, each four BCD digits, matching the eight
						// buildResponse requires.
						for (int i = 0; i < 8; i++)
						{
							moneyList.add(bais.readBCDToUInt16(4));
						}

						products.add(new CCVMProduct(bottlerProductCode, temperature, state, price, moneyList));
					}

					// The product list is stored under the same key buildResponse reads.
					ret.put(CCVMResponseParamGetProductListProductKey, products);
				}
				break;

				/**
				 * VMのランプの点灯制御をします
				 */
				case CCVM_COMMAND_SETLIGHTING:
				{
					if (bytes != null && bytes.length != 0)
					{
						throw new CCException(CCErrorHelper.makeInvalidParamError(bytes));
					}
				}
				break;

				/**
				 * 商品を選択します
				 */
				case CCVM_COMMAND_SELECTPRODUCT:
				{
					// 5 bytes: 1 result byte, 3 bytes of bottler code and 1 temperature byte.
					if (bytes != null && bytes.length != 5)
						throw new CCException(CCErrorHelper.makeInvalidParamError(bytes));

					byte selectResult = bais.readByte();

					// The result is stored only when one of the six flag bits 0x01 to 0x20 is set;
					// 0x00, 0x40 or 0x80 alone leave the key out, so a missing key means none of
					// these flags.
					if ((selectResult & CCVM_COMMAND_RESPONSE_INVALID_PRODUCTCODE_FLAG) != 0 ||
							(selectResult & CCVM_COMMAND_RESPONSE_SHORTAGE_MONEY_FLAG) != 0 ||
							(selectResult & CCVM_COMMAND_RESPONSE_INVALID_TEMPERATURE_FLAG) != 0 ||
							(selectResult & CCVM_COMMAND_RESPONSE_NOSALE_FLAG) != 0 ||
							(selectResult & CCVM_COMMAND_RESPONSE_NOCHANGE_FLAG) != 0 ||
							(selectResult & CCVM_COMMAND_RESPONSE_NOTACCEPTED_FLAG) != 0)
					{
						ret.put(CCVMResponseParamSelectProductSelectResultKey, selectResult);
					}

					long bottlerCode = bais.readBCDToUInt32(6);
					ret.put(CCVMResponseParamSelectProductBottlerProductCodeKey, bottlerCode);

					// The temperature is bits 4-5 of the last byte and must be 0 to 2.
					byte temp = (byte) ((bais.readByte() & 0x30) >> 4);
					CCVMParserUtil.checkCCVMProductTemperature(temp);

					ret.put(CCVMResponseParamSelectProductCoolTemperateKey, temp);

				}
				break;
				/**
				 * VMのLED表示を制御します
				 */
				case CCVM_COMMAND_SETLEDSTATUS:
				{
					if (bytes != null && bytes.length != 0)
					{
						throw new CCException(CCErrorHelper.makeInvalidParamError(bytes));
					}
				}
				break;
				/**
				 * 切断をリクエストします
				 */
				case CCVM_COMMAND_DISCONNECTREQUEST:
				{
					if (bytes != null && bytes.length != 0)
					{
						throw new CCException(CCErrorHelper.makeInvalidParamError(bytes));
					}
				}
				break;
				/**
				 * カードエミュレーションの準備を行います
				 */
				case CCVM_COMMAND_PREPARECARDEMULATION:
				{
					if (bytes != null && bytes.length != 0)
					{
						throw new CCException(CCErrorHelper.makeInvalidParamError(bytes));
					}
				}
				break;
				/**
				 * デバイス操作を行います
				 */
				case CCVM_COMMAND_DEVICEOPERATION:
				{
					if (bytes != null && bytes.length != 0)
					{
						throw new CCException(CCErrorHelper.makeInvalidParamError(bytes));
					}
				}
				break;
				/**
				 * 個体情報を取得します
				 */
				case CCVM_COMMAND_GETINDIVIDUALMACHINEINFO:
				{
					if (bytes != null && bytes.length < 1)
						throw new CCException(CCErrorHelper.makeInvalidParamError(bytes));

					// The whole payload is treated as ciphertext.
					byte[] encryptedData = bais.readBytesToData(bytes.length);

					// Reads the one-time data stored on this instance; it must be set with
					// setVariableOneTimeData before this response is parsed.
					byte varData[]	= getVariableOneTimeData();
					byte key[]		= new byte[CCVM_AUTH_HWDATA_SIZE];

					// 鍵 = 揺れワンタイムデータ + SECRET_KEY
					System.arraycopy(varData, 0, key, 0, varData.length);
					// The key is rebuilt as in buildResponse: one-time data first, SECRET_KEY
					// after it, in a 32-byte array.
					System.arraycopy(CCVMAuthKey.SECRET_KEY, 0, key, varData.length, CCVMAuthKey.SECRET_KEY.length);

					// The same 16-byte zero initialisation vector that buildResponse uses.
					byte initVec[] = new byte[16];
					Arrays.fill(initVec, (byte) 0);

					//	復号化処理を実行します
					CCCryption cryption = new CCCryption(encryptedData, key, initVec);
					byte[] decrypted = cryption.decrypt();

					// The one-time data is cleared right after decryption, even if the result is
					// then rejected, so each set call serves one parse.
					setVariableOneTimeData(null);

					// The plaintext must be 27 to 226 bytes: a 24-byte ID followed by 3 to 202
					// bytes of server endpoint data.
					if (decrypted == null || decrypted.length < 27 || 226 < decrypted.length)
						throw new CCException(CCErrorHelper.makeInvalidParamError(bytes));

					// CokeON ID データのみを抽出します
					byte idData[] = Arrays.copyOfRange(decrypted, 0, 24);
					// The first 24 bytes are returned as the ID data.
					ret.put(CCVMResponseParamGetIndividualMachineInfoCokeONIDKey, idData);

					// サーバーエンドポイントデータのみを抽出します
					byte serverData[] = Arrays.copyOfRange(decrypted, 24, decrypted.length);
					// Everything after byte 24 is returned as the server endpoint data.
					ret.put(CCVMResponseParamGetIndividualMachineInfoServerEndPointDataKey, serverData);

					// 揺れワンタイムデータと暗号化データを連結します
					byte clientFing[] = new byte[varData.length + encryptedData.length];

					System.arraycopy(varData, 0, clientFing, 0, varData.length);
					System.arraycopy(encryptedData, 0, clientFing, varData.length, encryptedData.length);

					// The stored value is the one-time data followed by the ciphertext, for
					// example 16 + 48 = 64 bytes.
					ret.put(CCVMResponseParamGetIndividualMachineInfoEncryptedDataKey, clientFing);

				}
				break;

				/**
				 * 個体情報を登録します
				 */
				case CCVM_COMMAND_REGISTERINDIVIDUALMACHINEINFO:
				{
					if (bytes != null && bytes.length != 0)
					{
						throw new CCException(CCErrorHelper.makeInvalidParamError(bytes));
					}
				}
				break;

				/**
				 * 課金を行います
				 */
				case CCVM_COMMAND_CHARGE:
				{
					if (bytes != null && bytes.length != 3)
						throw new CCException(CCErrorHelper.makeInvalidParamError(bytes));

					// 認証番号 3 Byte
					long authNumber = bais.readBCDToUInt32(5);

					// Five BCD digits in 3 bytes are returned as a Long.
					ret.put(CCVMResponseParamAuthNumberKey, authNumber);

				}
				break;

				/**
				 * 接続
				 */
				case CCVM_COMMAND_CONNECT:
				{
					if (bytes != null && bytes.length != 1)
						throw new CCException(CCErrorHelper.makeInvalidParamError(bytes));

					// エラーコード2   1 Byte
					byte errorCode2 = bais.readByte();
					// The single error code byte is returned as a Byte.
					ret.put(CCVMResponseParamConnectErrorCode2Key, errorCode2);
				}
				break;

				/**
				 * デバイス情報
				 *
				 */
				case CCVM_COMMAND_GETDEVICEINFO_RESPONSE:
				{
					// The whole payload goes to the CCVMDeviceInfo constructor with no length
					// check here.
					ret.put(CCVMResponseParamDeviceInfoObjectKey, new CCVMDeviceInfo(bais.readBytesToData(bytes.length), false));
				}
				break;

				/**
				 * キャパビリティ情報
				 *
				 */
				case CCVM_COMMAND_GETBTSETTING_RESPONSE:
				{
					// The whole payload is handed to CCVMCapability with both flags false.
					ret.put(CCVMResponseParamCapabilityObjectKey, new CCVMCapability(bais.readBytesToData(bytes.length), false, false));
				}
				break;

				/**
				 * VM情報
				 *
				 */
				case CCVM_COMMAND_GETVMINFO_RESPONSE:
				{
					// The whole payload is handed to CCVMInfo with both flags false.
					ret.put(CCVMResponseParamInfoObjectKey, new CCVMInfo(bais.readBytesToData(bytes.length), false, false));
				}
				break;

				/**
				 * VMステータスの応答
				 *
				 */
				case CCVM_COMMAND_GETVMSTATUS_RESPONSE:
				{
					// The remaining response IDs carry no data; any byte is an error.
					if (bytes != null && bytes.length != 0)
					{
						throw new CCException(CCErrorHelper.makeInvalidParamError(bytes));
					}
				}
				break;

				/**
				 * Selectedの応答
				 *
				 */
				case CCVM_COMMAND_GETSELECTEDINFO_RESPONSE:
				{
					if (bytes != null && bytes.length != 0)
					{
						throw new CCException(CCErrorHelper.makeInvalidParamError(bytes));
					}
				}
				break;

				/**
				 * 切断情報の応答
				 *
				 */
				case CCVM_COMMAND_GETDISCONNECTINFO_RESPONSE:
				{
					if (bytes != null && bytes.length != 0)
					{
						throw new CCException(CCErrorHelper.makeInvalidParamError(bytes));
					}
				}
				break;

				/**
				 * サーバーアクセス
				 *
				 */
				case CCVM_COMMAND_GETSERVERACCESS_RESPONSE:
				{
					if (bytes != null && bytes.length != 0)
					{
						throw new CCException(CCErrorHelper.makeInvalidParamError(bytes));
					}
				}
				break;

				/**
				 * 入金応答
				 *
				 */
				case CCVM_COMMAND_GETDEPOSITAMOUNT_RESPONSE:
				{
					if (bytes != null && bytes.length != 0)
					{
						throw new CCException(CCErrorHelper.makeInvalidParamError(bytes));
					}
				}
				break;

				/**
				 * オプションコマンド
				 *
				 */
				case CCVM_COMMAND_GETEXTRACOMMAND_RESPONSE:
				{
					if (bytes != null && bytes.length != 0)
					{
						throw new CCException(CCErrorHelper.makeInvalidParamError(bytes));
					}
				}
				break;

				default:
					break;
			}

			// The readers consume exactly what each case expects, so any surplus is reported as a
			// size error.
			if (bais.available() != 0)
				throw new CCException(CCErrorHelper.makeInvalidDataSizeError());

			return ret;
		}
		catch (IOException ex)
		{
		}

		// Reached only through the IOException path.
		throw new CCException(CCErrorHelper.makeInvalidParamError());
	}

	/////////////////////////////////////////////////
	// ユーティリティ
	//
	/**
	 * コマンドがサポートされているか判別します
	 * @param command		コマンドID
	 * @return <code>true</code>の場合サポートされています<br><code>false</code>はサポートされていません。
	 */
	public boolean isSupportedCommand(int command)
	{
		// Lists the IDs handled by at least one of the build or parse methods; any other ID gives
		// false.
		switch (command)
		{
			case CCVM_COMMAND_GETSEED:
			case CCVM_COMMAND_AUTHENTICATION:
			case CCVM_COMMAND_GETPRODUCTLIST:
			case CCVM_COMMAND_SETLIGHTING:
			case CCVM_COMMAND_SELECTPRODUCT:
			case CCVM_COMMAND_SETLEDSTATUS:
			case CCVM_COMMAND_DISCONNECTREQUEST:
			case CCVM_COMMAND_PREPARECARDEMULATION:
			case CCVM_COMMAND_DEVICEOPERATION:
			case CCVM_COMMAND_GETINDIVIDUALMACHINEINFO:
			case CCVM_COMMAND_REGISTERINDIVIDUALMACHINEINFO:
			case CCVM_COMMAND_CHARGE:
			case CCVM_COMMAND_CONNECT:
			case CCVM_COMMAND_GETVMSTATUS_RESPONSE:
			case CCVM_COMMAND_GETDEVICEINFO_RESPONSE:
			case CCVM_COMMAND_GETBTSETTING_RESPONSE:
			case CCVM_COMMAND_GETVMINFO_RESPONSE:
			case CCVM_COMMAND_GETSELECTEDINFO_RESPONSE:
			case CCVM_COMMAND_GETDISCONNECTINFO_RESPONSE:
			case CCVM_COMMAND_GETSERVERACCESS_RESPONSE:
			case CCVM_COMMAND_GETDEPOSITAMOUNT_RESPONSE:
			case CCVM_COMMAND_GETEXTRACOMMAND_RESPONSE:
				// All 22 listed IDs, requests and responses alike, share this true result.
				return true;

			default:
				return false;
		}
	}

	/**
	 * エラーコードがサポートされているか判別します
	 * @param command		コマンドID
	 * @param errorCode		エラーコード
	 * @return <code>true</code>の場合サポートされています<br><code>false</code>はサポートされていません。
	 */
	public boolean isSupportedErrorCode(int command, int errorCode)
	{
		// Only authentication restricts error codes: anything but CCVM_COMMAND_RESPONSE_SUCCESS
		// (0) is unsupported.
		switch (command)
		{
			case CCVM_COMMAND_AUTHENTICATION:
				return errorCode == CCVM_COMMAND_RESPONSE_SUCCESS;

			default:
				break;
		}

		// Every other command, including unknown IDs, accepts every error code.
		return true;
	}

	/**
	 * 揺れワンタイムデータを返します。
	 * @return 揺れワンタイムデータ
	 */
	public byte[] getVariableOneTimeData()
	{
		// Returns the stored array reference itself, which is null after parseResponse has
		// consumed it.
		return mVariableOneTimeData;
	}

	/**
	 * 個体情報の暗号化／復号化に使用する揺れワンタイムデータ
	 */
	private byte[] mVariableOneTimeData;

	/**
	 * 揺れワンタイムデータをセットします。
	 * @param bytes セットする揺れワンタイムデータ
	 */

	public void setVariableOneTimeData(byte[] bytes)
	{
		// Stores the reference; passing null clears it, which parseResponse does after decrypting.
		mVariableOneTimeData = bytes;
	}

	///////////////////////////////////////////
	// Defines
	//
	public static final int CCVM_COMMAND_RESPONSE_ERROR									= 0x01;


	/**
	 * Seed取得
	 */
	public static final int CCVM_COMMAND_GETSEED										= 0x01;

	/**
	 * 認証
	 */
	public static final int CCVM_COMMAND_AUTHENTICATION									= 0x02;

	/**
	 * 商品リスト取得
	 */
	public static final int CCVM_COMMAND_GETPRODUCTLIST									= 0x03;

	/**
	 * ランプ点灯制御
	 */
	public static final int CCVM_COMMAND_SETLIGHTING									= 0x04;

	/**
	 * 商品選択
	 */
	public static final int CCVM_COMMAND_SELECTPRODUCT									= 0x05;

	/**
	 * LED表示制御
	 */
	public static final int CCVM_COMMAND_SETLEDSTATUS									= 0x06;

	/**
	 * 切断リクエスト
	 */
	public static final int CCVM_COMMAND_DISCONNECTREQUEST								= 0x07;

	/**
	 * カードエミュレーション準備
	 */
	public static final int CCVM_COMMAND_PREPARECARDEMULATION							= 0x08;

	/**
	 * デバイス操作
	 */
	public static final int CCVM_COMMAND_DEVICEOPERATION								= 0x09;


	/**
	 * 個体情報取得
	 */
	public static final int CCVM_COMMAND_GETINDIVIDUALMACHINEINFO						= 0x0A;

	/**
	 * 個体情報登録
	 */
	public static final int CCVM_COMMAND_REGISTERINDIVIDUALMACHINEINFO					= 0x0B;

	/**
	 * 課金
	 */
	public static final int CCVM_COMMAND_CHARGE											= 0x0C;

	/**
	 * VM情報応答
	 */
	public static final int CCVM_COMMAND_GETVMINFO_RESPONSE							= 0x0042;

	/**
	 * 接続
	 */
	public static final int CCVM_COMMAND_CONNECT										= 0x10;

	/**
	 * サーバーアクセス応答
	 */
	public static final int CCVM_COMMAND_GETSERVERACCESS_RESPONSE								= 0x0084;

	/**
	 * 切断情報応答
	 */
	public static final int CCVM_COMMAND_GETDISCONNECTINFO_RESPONSE								= 0x0083;

	/**
	 * 入金応答
	 */
	public static final int CCVM_COMMAND_GETDEPOSITAMOUNT_RESPONSE							= 0x0085;

	/**
	 * Selected応答
	 */
	public static final int CCVM_COMMAND_GETSELECTEDINFO_RESPONSE								= 0x0082;

	/**
	 * Optional応答
	 */
	public static final int CCVM_COMMAND_GETEXTRACOMMAND_RESPONSE								= 0x0087;

	/**
	 * VMステータス応答
	 */
	public static final int CCVM_COMMAND_GETVMSTATUS_RESPONSE								= 0x0086;

	/**
	 * デバイス情報応答
	 */
	public static final int CCVM_COMMAND_GETDEVICEINFO_RESPONSE									= 0x0f00;

	/**
	 * キャパビリティ情報応答
	 */
	public static final int CCVM_COMMAND_GETBTSETTING_RESPONSE								= 0x41;

	/**
	 * 商品選択応答フラグ
	 */
	public static final byte CCVM_COMMAND_RESPONSE_NOSALE_FLAG							= 0x08;
	/**
	 * Each select-result flag is one bit; parseResponse tests these and the 0x01, 0x02 and 0x04
	 * flags below.
	 */
	public static final byte CCVM_COMMAND_RESPONSE_NOCHANGE_FLAG						= 0x10;
	public static final byte CCVM_COMMAND_RESPONSE_NOTACCEPTED_FLAG						= 0x20;
	/**
	 * This bit-7 flag is not among the six bits parseResponse tests for a select result.
	 */
	public static final int CCVM_COMMAND_RESPONSE_DISCONNECT_FLAG						= 0x80;

	public static final byte CCVM_COMMAND_RESPONSE_INVALID_PRODUCTCODE_FLAG				= 0x01;
	public static final byte CCVM_COMMAND_RESPONSE_INVALID_TEMPERATURE_FLAG				= 0x04;

	public static final byte CCVM_COMMAND_RESPONSE_SHORTAGE_MONEY_FLAG					= 0x02;

	/**
	 * コマンド用フレーム
	 */
	public static final byte CCVMCommandFrameControlNothing								= 0x00;
	/**
	 * Only begin, continue and end pass checkCCVMCommandFrameControl; nothing (0) is rejected.
	 */
	public static final byte CCVMCommandFrameControlBegin								= 0x01;
	public static final byte CCVMCommandFrameControlContinue							= 0x02;
	public static final byte CCVMCommandFrameControlEnd									= 0x03;


	public static final int CCErrorSelectProductFailStateSuccess						= 0;

	/**
	 * VMコマンド用ランプ制御
	 */
	public static final byte CCVMCommandLightningControlTypeCancel						= 0x00;
	/**
	 * Button (1) and product (2) add data to a lighting command; cancel (0) adds none.
	 */
	public static final byte CCVMCommandLightningControlTypeButton						= 0x01;
	public static final byte CCVMCommandLightningControlTypeProduct						= 0x02;

	public static final byte CCVMCommandLightningButtonControlOff						= 0x00;
	public static final byte CCVMCommandLightningButtonControlOn						= 0x01;
	/**
	 * The same 0 to 2 range also validates the LED bar lightning value in parseCommand.
	 */
	public static final byte CCVMCommandLightningButtonControlBlink						= 0x02;

	/**
	 * Row values are single bits, so they can be combined, for example 0x01 | 0x04 for rows 1 and
	 * 3.
	 */
	public static final byte CCVMCommandLightningRows1									= 0x01;
	public static final byte CCVMCommandLightningRows2									= 0x02;
	public static final byte CCVMCommandLightningRows3									= 0x04;

	/**
	 * VMコマンド用商品選択
	 */
	public static final byte CCVMCommandProcessCommandSelect							= 0x00;
	/**
	 * Select and cancel are the only values checkCCVMCommandProcessCommand accepts.
	 */
	public static final byte CCVMCommandProcessCommandCancel							= 0x01;
	public static final byte CCVMCommandPaymentTypeNormal								= 0x00;


	/**
	 * VMコマンド用COID登録状態
	 */
	public static final byte CCVMCommandCOIDRegisterStatusExist							= 0x00;
	/**
	 * Exists (0) and new (1) are the only registration states accepted.
	 */
	public static final byte CCVMCommandCOIDRegisterStatusNew							= 0x01;

	/**
	 * VMのランプ制御パラメータキー定義
	 */
	public static final String CCVMCommandParamSetLightningFrameKey						= "CCVMCommandParamSetLightningFrameKey";
	/**
	 * Each key string is the same as its constant name; build and parse use the same key for a
	 * field, so maps round-trip.
	 */
	public static final String CCVMCommandParamSetLightningButtonKey					= "CCVMCommandParamSetLightningButtonKey";
	public static final String CCVMCommandParamSetLightningControlKey					= "CCVMCommandParamSetLightningControlKey";
	public static final String CCVMCommandParamSetLightningRowsKey						= "CCVMCommandParamSetLightningRowsKey";
	public static final String CCVMCommandParamSetLightningSelectProductsKey			= "CCVMCommandParamSetLightningSelectProductsKey";

	/**
	 * VMの商品選択パラメータキー定義
	 */
	public static final String CCVMCommandParamSelectProductProcessCommandKey			= "CCVMCommandParamSelectProductProcessCommandKey";
	/**
	 * Parsing stores these as Byte, Byte, Long, Long and Byte; buildCommand accepts any Number for
	 * them.
	 */
	public static final String CCVMCommandParamSelectProductPaymentKey					= "CCVMCommandParamSelectProductPaymentKey";
	public static final String CCVMCommandParamSelectProductBottlerProductCodeKey		= "CCVMCommandParamSelectProductBottlerProductCodeKey";
	public static final String CCVMCommandParamSelectProductCCJCCodeKey					= "CCVMCommandParamSelectProductCCJCCodeKey";
	public static final String CCVMCommandParamSelectProductCoolTemperateKey			= "CCVMCommandParamSelectProductCoolTemperateKey";

	/**
	 * VMのLED表示パラメータキー定義
	 */
	public static final String CCVMCommandParamSetLEDStatus7SegValueModifyFlagKey		= "CCVMCommandParamSetLEDStatus7SegValueModifyFlagKey";
	public static final String CCVMCommandParamSetLEDStatusUnitModifyFlagKey			= "CCVMCommandParamSetLEDStatusUnitModifyFlagKey";
	public static final String CCVMCommandParamSetLEDStatusLEDBarValueModifyFlagKey		= "CCVMCommandParamSetLEDStatusLEDBarValueModifyFlagKey";
	public static final String CCVMCommandParamSetLEDStatus7LEDBarLightningModifyFlagKey= "CCVMCommandParamSetLEDStatus7LEDBarLightningModifyFlagKey";
	public static final String CCVMCommandParamSetLEDStatus7SegValueKey					= "CCVMCommandParamSetLEDStatus7SegValueKey";
	/**
	 * The second, temperature and yen keys hold Booleans that are inverted on the wire.
	 */
	public static final String CCVMCommandParamSetLEDStatusSecondKey					= "CCVMCommandParamSetLEDStatusSecondKey";
	public static final String CCVMCommandParamSetLEDStatusTemperatureKey				= "CCVMCommandParamSetLEDStatusTemperatureKey";
	public static final String CCVMCommandParamSetLEDStatusYenKey						= "CCVMCommandParamSetLEDStatusYenKey";
	public static final String CCVMCommandParamSetLEDStatusLEDBarRedKey					= "CCVMCommandParamSetLEDStatusLEDBarRedKey";
	public static final String CCVMCommandParamSetLEDStatusLEDBarGreenKey				= "CCVMCommandParamSetLEDStatusLEDBarGreenKey";
	public static final String CCVMCommandParamSetLEDStatusLEDBarBlueKey				= "CCVMCommandParamSetLEDStatusLEDBarBlueKey";
	/**
	 * Lightning values are swapped 0 and 1 on the wire; the value stored under this key is the
	 * caller's meaning.
	 */
	public static final String CCVMCommandParamSetLEDStatusLEDBarLightningKey			= "CCVMCommandParamSetLEDStatusLEDBarLightningKey";
	public static final String CCVMCommandParamSetLEDStatusLEDBarBlinkIntervalKey		= "CCVMCommandParamSetLEDStatusLEDBarBlinkIntervalKey";

	/**
	 * 切断リクエストパラメータキー定義
	 */
	public static final String CCVMCommandParamDisconnectRequestReasonKey				= "CCVMCommandParamDisconnectRequestReasonKey";

	/**
	 * 個体情報取得パラメータキー定義
	 */
	public static final String CCVMCommandParamGetIndividualMachineInfoVariableOneTimeDataKey   = "CCVMCommandParamGetIndividualMachineInfoVariableOneTimeDataKey";

	/**
	 * 個体情報登録パラメータキー定義
	 */
	public static final String CCVMCommandParamRegisterIndividualMachineInfoCOIDRegisterStatusKey  = "CCVMCommandParamRegisterIndividualMachineInfoCOIDRegisterStatusKey";
	/**
	 * The block number is parsed as a Short, the status as a Byte.
	 */
	public static final String CCVMCommandParamRegisterIndividualMachineInfoBlockNumberKey  = "CCVMCommandParamRegisterIndividualMachineInfoBlockNumberKey";

	/**
	 * parseCommand stores both charge values as Integers.
	 */
	public static final String CCVMCommandParamChargeTypeKey				= "CCVMCommandParamChargeTypeKey";
	public static final String CCVMCommandParamChargeModeKey				= "CCVMCommandParamChargeModeKey";

	/**
	 * 認証用パラメータキー定義
	 */
	public static final String CCVMCommandParamAuthenticationLinkKey		= "CCVMCommandParamAuthenticationLinkKey";
	/**
	 * Holds a 32-byte array in both directions.
	 */
	public static final String CCVMCommandParamAuthenticationDataKey		= "CCVMCommandParamAuthenticationDataKey";
	/**
	 * Holds a Boolean mapped to bit 7 of a one-byte payload.
	 */
	public static final String CCVMCommandParamGetProductListContinueKey	= "CCVMCommandParamGetProductListContinueKey";

	/**
	 * VMの接続パラメータキー定義
	 */
	public static final String CCVMCommandParamConnectAppNumKey									= "CCVMCommandParamConnectAppNumKey";
	/**
	 * Holds the 32-byte one-time HW data in both directions.
	 */
	public static final String CCVMCommandParamConnectOTHWIDKey									= "CCVMCommandParamConnectOTHWIDKey";
	public static final String CCVMCommandParamConnectChargeTypeKey								= "CCVMCommandParamConnectChargeTypeKey";
	public static final String CCVMCommandParamConnectPaymentKindKey							= "CCVMCommandParamConnectPaymentKindKey";
	public static final String CCVMCommandParamConnectChargeModeKey								= "CCVMCommandParamConnectChargeModeKey";
	/**
	 * Holds the 16-bit brand value, stored as an Integer by parseCommand.
	 */
	public static final String CCVMCommandParamConnectBlandKey									= "CCVMCommandParamConnectBlandKey";
	public static final String CCVMCommandParamConnectPromotionKey								= "CCVMCommandParamConnectPromotionKey";
	public static final String CCVMCommandParamConnectBottlerProductCodeKey						= "CCVMCommandParamConnectBottlerProductCodeKey";
	public static final String CCVMCommandParamConnectTicketSerialKey							= "CCVMCommandParamConnectTicketSerialKey";

	/**
	 * buildCommand reads this key first and falls back to the select-product temperature key when
	 * it is absent.
	 */
	public static final String CCVMCommandParamConnectCoolTemperateKey							= "CCVMCommandParamConnectCoolTemperateKey";
	/**
	 * Holds the variable-length QR data that ends a kind 3 or 4 connect payload.
	 */
	public static final String CCVMCommandParamConnectQRCodeKey									= "CCVMCommandParamConnectQRCodeKey";


	/**
	 * レスポンスパラメータキー定義
	 */
	public static final String CCVMResponseParamGetSeedDataKey									= "CCVMResponseParamGetSeedDataKey";
	/**
	 * Frame values stored here are 1 to 3.
	 */
	public static final String CCVMResponseParamGetProductListFrameKey							= "CCVMResponseParamGetProductListFrameKey";
	public static final String CCVMResponseParamGetProductListProductKey						= "CCVMResponseParamGetProductListProductKey";
	public static final String CCVMResponseParamSelectProductSelectResultKey					= "CCVMResponseParamSelectProductSelectResultKey";
	public static final String CCVMResponseParamSelectProductBottlerProductCodeKey				= "CCVMResponseParamSelectProductBottlerProductCodeKey";
	public static final String CCVMResponseParamSelectProductCoolTemperateKey					= "CCVMResponseParamSelectProductCoolTemperateKey";
	/**
	 * Holds the first 24 decrypted bytes.
	 */
	public static final String CCVMResponseParamGetIndividualMachineInfoCokeONIDKey				= "CCVMResponseParamGetIndividualMachineInfoCokeONIDKey";
	/**
	 * Holds the decrypted bytes after the first 24.
	 */
	public static final String CCVMResponseParamGetIndividualMachineInfoServerEndPointDataKey	= "CCVMResponseParamGetIndividualMachineInfoServerEndPointDataKey";
	/**
	 * Holds the one-time data followed by the received ciphertext.
	 */
	public static final String CCVMResponseParamGetIndividualMachineInfoEncryptedDataKey		= "CCVMResponseParamGetIndividualMachineInfoEncryptedDataKey";
	public static final String CCVMResponseParamAuthNumberKey									= "CCVMResponseParamAuthNumberKey";
	/**
	 * Holds a CCVMInfo object rather than raw bytes.
	 */
	public static final String CCVMResponseParamInfoObjectKey									= "CCVMResponseParamInfoObjectKey";
	/**
	 * Holds a CCVMCapability object rather than raw bytes.
	 */
	public static final String CCVMResponseParamCapabilityObjectKey								= "CCVMResponseParamCapabilityObjectKey";
	public static final String CCVMResponseParamCommonErrorCodeKey								= "CCVMResponseParamCommonErrorCodeKey";

	/**
	 * Holds a CCVMDeviceInfo object rather than raw bytes.
	 */
	public static final String CCVMResponseParamDeviceInfoObjectKey								= "CCVMResponseParamDeviceInfoObjectKey";
	/**
	 * Holds a four-digit BCD value, parsed as an Integer.
	 */
	public static final String CCVMCommandParamExtraCommandDataKey								= "CCVMCommandParamExtraCommandDataKey";

	/**
	 * Selected応答パラメータキー定義
	 */
	public static final String CCVMCommandParamSelectedInfoBottlerCodeKey						= "CCVMCommandParamSelectedInfoBottlerCodeKey";
	/**
	 * Holds a temperature taken from bits 4-6 on parse and written to the upper nibble on build.
	 */
	public static final String CCVMCommandParamSelectedInfoCoolTemperateKey						= "CCVMCommandParamSelectedInfoCoolTemperateKey";

	public static final String CCVMCommandParamDisconnectInfoDisconnectKey						= "CCVMCommandParamDisconnectInfoDisconnectKey";
	/**
	 * True when the card info byte is nonzero.
	 */
	public static final String CCVMCommandParamDisconnectInfoCardSpecificInformationKey			= "CCVMCommandParamDisconnectInfoCardSpecificInformationKey";
	/**
	 * Holds 16 bytes of IDm data.
	 */
	public static final String CCVMCommandParamDisconnectInfoDisconnectIDmKey					= "CCVMCommandParamDisconnectInfoDisconnectIDmKey";
	public static final String CCVMCommandParamDisconnectInfoDisconnectReservedKey				= "CCVMCommandParamDisconnectInfoDisconnectReservedKey";

	public static final String CCVMCommandParamServerAccessSystemIdKey							= "CCVMCommandParamServerAccessSystemIdKey";
	public static final String CCVMCommandParamServerAccessServiceIdKey							= "CCVMCommandParamServerAccessServiceIdKey";
	public static final String CCVMCommandParamServerAccessServerAccessKey						= "CCVMCommandParamServerAccessServerAccessKey";
	/**
	 * Set only when the server access system ID is 2.
	 */
	public static final String CCVMCommandParamPIOResultCodeKey									= "CCVMCommandParamPIOResultCodeKey";
	/**
	 * Set only for system ID 2; it is 0 unless the result code is 0.
	 */
	public static final String CCVMCommandParamPIOChargeAmountKey								= "CCVMCommandParamPIOChargeAmountKey";
	/**
	 * Set only when the system ID is not 2 on parse, yet always written on build.
	 */
	public static final String CCVMCommandParamServerAccessResponseCodeKey						= "CCVMCommandParamServerAccessResponseCodeKey";

	public static final String CCVMCommandParamDepositAmountDisplayAmountKey					= "CCVMCommandParamDepositAmountDisplayAmountKey";

	public static final String CCVMCommandParamVMStatusDataKey									= "CCVMCommandParamVMStatusDataKey";
	public static final String CCVMCommandParamDeviceOperationBrandKey							= "CCVMCommandParamDeviceOperationBrandKey";
	public static final String CCVMCommandParamDeviceOperationDataKey							= "CCVMCommandParamDeviceOperationDataKey";

	/**
	 * 接続完了パラメータ
	 */
	public static final String CCVMResponseParamConnectErrorCode2Key							= "CCVMResponseParamConnectErrorCode2Key";

	public static final String CCVMResponseParamIsAuth
														= "CCVMResponseParamIsAuth";

	/**
	 * The only error code isSupportedErrorCode accepts for authentication.
	 */
	public static final int CCVM_COMMAND_RESPONSE_SUCCESS = 0;
	/**
	 * The number of segment bytes parseCommand reads and the length the LED payload assumes.
	 */
	public static final int CCVM_LEDINFO_7SEG_NUM = 6;

	/**
	 * Auth data length, used in both build and parse.
	 */
	public static final int CCVM_AUTH_AUTHDATA_SIZE			= 32;
	/**
	 * HW data length, also used as the size of the encryption key array.
	 */
	public static final int CCVM_AUTH_HWDATA_SIZE			= 32;

	/**
	 * Static range checks shared by the build and parse paths; each returns nothing and throws an
	 * invalid-param CCException when the value is out of range.
	 */
	public static class CCVMParserUtil
	{
		public static void checkCCVMCommandFrameControl(byte b) throws CCException
		{
			// Accepts 1, 2 and 3 only.
			if (b != CCVMCommandFrameControlBegin && b != CCVMCommandFrameControlContinue && b != CCVMCommandFrameControlEnd)
				throw new CCException(CCErrorHelper.makeInvalidParamError());
		}

		public static void checkCCVMCommandLightningButtonControl(byte b) throws CCException
		{
			// Accepts 0, 1 and 2 only.
			if (b != CCVMCommandLightningButtonControlOff && b != CCVMCommandLightningButtonControlOn && b != CCVMCommandLightningButtonControlBlink)
				throw new CCException(CCErrorHelper.makeInvalidParamError());
		}

		public static void checkCCVMCommandLightningControlType(byte b) throws CCException
		{
			// Accepts cancel (0), button (1) and product (2) only.
			if (b != CCVMCommandLightningControlTypeCancel && b != CCVMCommandLightningControlTypeButton && b != CCVMCommandLightningControlTypeProduct)
				throw new CCException(CCErrorHelper.makeInvalidParamError());
		}

		public static void checkCCVMCommandProcessCommand(byte b) throws CCException
		{
			// Accepts 0 and 1 only.
			if (b != CCVMCommandProcessCommandCancel && b != CCVMCommandProcessCommandSelect)
				throw new CCException(CCErrorHelper.makeInvalidParamError());
		}

		public static void checkCCVMCommandCOIDRegisterStatus(byte b) throws CCException
		{
			// Accepts 0 and 1 only.
			if (b != CCVMCommandCOIDRegisterStatusExist && b != CCVMCommandCOIDRegisterStatusNew)
				throw new CCException(CCErrorHelper.makeInvalidParamError());
		}

		public static void checkCCVMProductState(byte b) throws CCException
		{
			// Product state must be 0, 1 or 2.
			if (b != 0 && b != 1 && b != 2)
				throw new CCException(CCErrorHelper.makeInvalidParamError());
		}

		public static void checkCCVMProductTemperature(byte b) throws CCException
		{
			// Product temperature must be 0, 1 or 2; parse paths that mask with 0x70 skip this
			// check.
			if (b != 0 && b != 1 && b != 2)
				throw new CCException(CCErrorHelper.makeInvalidParamError());
		}
	}

}
