package jp.co.torvora.receipt.data;

import java.io.Serializable;

/**
 * レシートイメージに対しての判定結果のフォーマットクラスです。<br />
 *
 */
public class PreCheckResult implements Serializable {
	/**
	 *  検知：成功/失敗
	 */
	private boolean result = false;

	/**
	 * 日付：一致/不一致
	 */
	private boolean date = false;

	/**
	 * 時分：一致/不一致
	 */
	private boolean time = false;

	/**
	 * 電話番号：一致/不一致
	 */
	private boolean tel = false;

	/**
	 * 合計金額：一致/不一致
	 */
	private boolean total = false;

	/**
	 * 判定で抽出した数字情報
	 */
	private String data = "";

	/**
	 * 数値を取得する
	 *
	 * @return 数値
	 */
	public String getData() {
		// Never returns null. An unset or null field yields an empty string.
		try {
			if (data == null) {
				return "";
			} else {
				return data.substring(0);
			}
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 日付の一致/不一致の値を取得する
	 *
	 * @return 日付の一致/不一致 trueなら一致
	 */
	public boolean getDate() {
		// true means the date matched. The other flag getters follow the same sense.
		return this.date;
	}

	/**
	 * 検査結果を取得する
	 *
	 * @return 検査結果
	 */
	public boolean getResult() {
		// Every flag starts false, so a result that is never filled in reads as failed, with all
		// items mismatched.
		return this.result;
	}

	/**
	 * 電話番号一致/不一致の値を取得する
	 *
	 * @return 電話番号一致/不一致
	 */
	public boolean getTel() {
		return this.tel;
	}

	/**
	 * 時間一致/不一致の値を返す
	 *
	 * @return 時間一致/不一致
	 */
	public boolean getTime() {
		return this.time;
	}

	/**
	 * 合計金額の一致/不一致の値を取得する
	 *
	 * @return 価格の一致/不一致
	 */
	public boolean getTotal() {
		return this.total;
	}

	/**
	 * 読み取ったデータを設定する
	 *
	 * @param value
	 *            値
	 */
	public void setData(String value) {
		try {
			// A null argument is swallowed and the previous data is kept; it starts empty.
			data = value.substring(0);
		} catch (Exception e) {
			// 何も処理を行わない。
		}
	}

	/**
	 * 日付の一致/不一致の値を設定する
	 *
	 * @param value
	 *            日付の一致/不一致
	 */
	public void setDate(boolean value) {
		this.date = value;
	}

	/**
	 * 検査結果を設定する
	 *
	 * @param value
	 *            検査結果
	 */
	public void setResult(boolean value) {
		this.result = value;
	}

	/**
	 * 電話番号の一致/不一致の値を設定する
	 *
	 * @param value
	 *            電話番号の一致/不一致
	 */
	public void setTel(boolean value) {
		this.tel = value;
	}

	/**
	 * 時間一致/不一致の値を設定する
	 *
	 * @param value
	 *            時間一致/不一致
	 */
	public void setTime(boolean value) {
		this.time = value;
	}

	/**
	 * 価格の一致/不一致の値を設定する
	 *
	 * @param value
	 *            価格の一致/不一致
	 */
	public void setTotal(boolean value) {
		this.total = value;
	}
}
