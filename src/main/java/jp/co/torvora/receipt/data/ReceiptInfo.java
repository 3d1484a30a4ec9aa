package jp.co.torvora.receipt.data;

import java.io.Serializable;

/**
 * レシート情報のフォーマットクラスです。<br />
 *
 */
public class ReceiptInfo implements Serializable {
	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = 6361616846724203093L;

	/**
	 * 日付
	 */
	private DateInfo date = null;

	/**
	 * 電話番号
	 */
	private String tel = "";

	/**
	 * 合計金額
	 */
	private int total = 0;

	/**
	 * 商品数
	 */
	private int cnt = 0;

	/**
	 * 商品単位の金調整値
	 */
	private int priceAdjustment = 0;

	/**
	 * 商品情報の配列
	 */
	private ItemInfo[] items = null;

	/**
	 * 支払情報の配列
	 */
	private PaymentInfo[] payment = null;

	/**
	 * ポイント情報
	 */
	private PointInfo point = null;

	/**
	 * レシート四角
	 */
	private ReceiptRectInfo rect = null;

	/**
	 * レシート頁
	 */
	private ReceiptPageInfo receiptPage = null;

	/**
	 * お預かりと釣銭の情報
	 */
	private PayAndChangeInfo pcInfo = null;

	/**
	 * デバッグ用：真贋判定結果の各プロパティの値を格納する。
	 */
	private int fake_check_result = -1;

	/**
	 * 商品数を取得する。
	 *
	 * @return 商品数
	 */
	public int getCnt() {
		// cnt and the length of items are set separately and are not kept in step. The index
		// accessors below accept only indexes under both.
		return cnt;
	}

	/**
	 * 日付情報を取得する。
	 *
	 * @return 日付情報
	 */
	public DateInfo getDate() {
		// Null until setDate is called. The field setters such as setYear do nothing before that,
		// so setDate must come first.
		return date;
	}

	/**
	 * 日付文字列を取得する。
	 *
	 * @param mode
	 *            取得モード
	 * @return 日付文字列
	 */
	public String getDateString(int mode) {
		if (date != null) {
			return date.getDateString(mode);
		}
		// With no date the string is empty rather than null.
		return "";
	}

	/**
	 * 数値データから日の値を取得する。
	 *
	 * @return 日
	 */
	public short getDay() {
		if (date != null) {
			return date.getDay();
		}
		// With no date, year, month and day give 0, but hour, minute and second give 99. This is
		// because 0 is a valid time value and 99 lies outside every time range.
		return 0;
	}

	/**
	 * デバッグ用：真贋判定結果の各プロパティの値を取得する。<br />
	 *
	 * ビットに対して、各プロパティの真贋判定結果が一致した場合は 0、<br />
	 * 不一致または失敗した場合は 1 が立つ。<br />
	 *
	 * また、何もしなかった場合は -1 を返す。
	 *
	 * @return 真贋判定結果
	 */
	public int getFakeCheckResult() {
		// The field starts at -1, so a caller can tell a check that never ran from a result of 0,
		// where everything matched.
		return this.fake_check_result;
	}

	/**
	 * 数値データから時の値を取得する。
	 *
	 * @return 時
	 */
	public short getHour() {
		if (date != null) {
			return date.getHour();
		}
		return 99;
	}

	/**
	 * 商品の数量を取得する。
	 *
	 * @param index
	 *            インデックス
	 * @return 商品の数量
	 */
	public int getItemNum(int index) {
		if (items == null) {
			return 0;
		}

		// The index is bounded by cnt as well as by the array. With cnt 5 and items of length 3,
		// index 3 passes this test but fails the next one and returns 0.
		if (index < 0 || index >= this.cnt) {
			return 0;
		}

		if (index >= items.length) {
			return 0;
		}

		// Out-of-range indexes give 0 here and an empty string in the string accessors, so a zero
		// quantity and a missing item look the same.
		return items[index].getItemNum();
	}

	/**
	 * 商品配列を取得する。
	 *
	 * @return 商品情報参照の配列
	 */
	public ItemInfo[] getItems() {
		// Returns the stored array itself, so changes made by the caller show in later index
		// lookups.
		return items;
	}

	/**
	 * JANコードを取得する。
	 *
	 * @param index
	 *            インデックス
	 * @return JANコード
	 */
	public String getJanCode(int index) {
		if (items == null) {
			return "";
		}

		if (index < 0 || index >= this.cnt) {
			return "";
		}

		if (index >= items.length) {
			return "";
		}

		return items[index].getJanCode();
	}

	/**
	 * 数値データから分の値を取得する。
	 *
	 * @return 分
	 */
	public short getMin() {
		if (date != null) {
			return date.getMinute();
		}
		return 99;
	}

	/**
	 * 数値データから月の値を取得する。
	 *
	 * @return 月
	 */
	public short getMonth() {
		if (date != null) {
			return date.getMonth();
		}
		return 0;
	}

	/**
	 * 製品名を取得する。
	 *
	 * @param index
	 *            インデックス
	 * @return 製品名
	 */
	public String getName(int index) {
		if (items == null) {
			return "";
		}

		if (index < 0 || index >= this.cnt) {
			return "";
		}

		if (index >= items.length) {
			return "";
		}

		return items[index].getName();
	}

	/**
	 * お預かりと釣銭情報を取得する。
	 *
	 * @return お預かりと釣銭情報
	 */
	public PayAndChangeInfo getPayAndChange() {
		return pcInfo;
	}

	/**
	 * 支払情報の配列を取得する。
	 *
	 * @return 支払情報参照の配列
	 */
	public PaymentInfo[] getPayment() {
		return payment;
	}

	/**
	 * ポイントを取得する。
	 *
	 * @return ポイント情報
	 */
	public PointInfo getPoint() {
		return point;
	}

	/**
	 * 価格を取得する。
	 *
	 * @param index
	 *            インデックス
	 * @return 価格
	 */
	public int getPrice(int index) {
		if (items == null) {
			return 0;
		}

		if (index < 0 || index >= this.cnt) {
			return 0;
		}

		if (index >= items.length) {
			return 0;
		}

		return items[index].getPrice();
	}

	/**
	 * 商品単位の金調整値を取得する。
	 *
	 * @return 金調整値
	 */
	public int getPriceAdjustment() {
		return priceAdjustment;
	}

	/**
	 * レシート頁を取得する。
	 *
	 * @return 頁情報参照
	 */
	public ReceiptPageInfo getReceiptPage() {
		return this.receiptPage;
	}

	/**
	 * レシート四角を取得する。
	 *
	 * @return 四角枠情報参照
	 */
	public ReceiptRectInfo getRect() {
		return this.rect;
	}

	/**
	 * 数値データから秒の値を取得する。
	 *
	 * @return 秒
	 */
	public short getSec() {
		if (date != null) {
			return date.getSecond();
		}
		return 99;
	}

	/**
	 * 電話番号を取得する。
	 *
	 * @return 電話番号
	 */
	public String getTel() {
		try {
			if (tel == null) {
				return "";
			} else {
				return tel.substring(0);
			}
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 合計金額を取得する。
	 *
	 * @return 合計金額
	 */
	public int getTotal() {
		return total;
	}

	/**
	 * 商品の単価を取得する。
	 *
	 * @param index
	 *            インデックス
	 * @return 商品の単価
	 */
	public int getUnitPrice(int index) {
		if (items == null) {
			return 0;
		}

		if (index < 0 || index >= this.cnt) {
			return 0;
		}

		if (index >= items.length) {
			return 0;
		}

		return items[index].getUnitPrice();
	}

	/**
	 * 数値データから年の値を取得する。
	 *
	 * @return 年
	 */
	public short getYear() {
		if (date != null) {
			return date.getYear();
		}
		return 0;
	}

	/**
	 * 商品数を設定する。
	 *
	 * @param value
	 *            商品数
	 */
	public void setCnt(int value) {
		cnt = value;
	}

	/**
	 * 日付情報を設定する。
	 *
	 * @param value
	 *            日付情報設定の参照
	 */
	public void setDate(DateInfo value) {
		date = value;
	}

	/**
	 * 日の値を設定する。
	 *
	 * @param value
	 *            日
	 */
	public void setDay(short value) {
		if (date != null) {
			// With a null date the value is dropped without any signal. The same holds for the
			// other date field setters.
			date.setDay(value);
		}
	}

	/**
	 * デバッグ用：真贋判定結果の各プロパティの値を設定する。
	 *
	 * @param value
	 *            真贋判定結果
	 */
	public void setFakeCheckResult(int value) {
		this.fake_check_result = value;
	}

	/**
	 * 時の値を設定する。
	 *
	 * @param value
	 *            時
	 */
	public void setHour(short value) {
		if (date != null) {
			date.setHour(value);
		}
	}

	/**
	 * 商品の配列を設定する。
	 *
	 * @param value
	 *            商品情報参照の配列
	 */
	public void setItems(ItemInfo[] value) {
		// cnt is not updated from the array length. Call setCnt too, or the index accessors return
		// defaults.
		items = value;
	}

	/**
	 * 分の値を設定する。
	 *
	 * @param value
	 *            分
	 */
	public void setMin(short value) {
		if (date != null) {
			date.setMinute(value);
		}
	}

	/**
	 * 月の値を設定する。
	 *
	 * @param value
	 *            月
	 */
	public void setMonth(short value) {
		if (date != null) {
			date.setMonth(value);
		}
	}

	/**
	 * お預かりと釣銭情報を設定する。
	 *
	 * @param value
	 *            お預かり設定の参照
	 */
	public void setPayAndChange(PayAndChangeInfo value) {
		this.pcInfo = value;
	}

	/**
	 * 支払情報の配列を設定する。
	 *
	 * @param value
	 *            支払情報参照の配列
	 */
	public void setPayment(PaymentInfo[] value) {
		this.payment = value;
	}

	/**
	 * ポイントを設定する。
	 *
	 * @param value
	 *            ポイント情報設定の参照
	 */
	public void setPoint(PointInfo value) {
		this.point = value;
	}

	/**
	 * 商品単位の金調整値を設定する。
	 *
	 * @param value
	 *            金調整値
	 */
	public void setPriceAdjustment(int value) {
		priceAdjustment = value;
	}

	/**
	 * レシート頁を設定する。
	 *
	 * @param value
	 *            頁設定参照
	 */
	public void setReceiptPage(ReceiptPageInfo value) {
		this.receiptPage = value;
	}

	/**
	 * 四角枠を設定する。
	 *
	 * @param value
	 *            四角枠設定
	 */
	public void setRect(ReceiptRectInfo value) {
		this.rect = value;
	}

	/**
	 * 秒の値を設定する。
	 *
	 * @param value
	 *            秒
	 */
	public void setSec(short value) {
		if (date != null) {
			date.setSecond(value);
		}
	}

	/**
	 * 電話番号を設定する。
	 *
	 * @param value
	 *            電話番号
	 */
	public void setTel(String value) {
		try {
			// A null argument is swallowed and the previous number is kept; it starts empty.
			tel = value.substring(0);
		} catch (Exception e) {
			// 何も処理を行わない。
		}
	}

	/**
	 * 合計金額を設定する。
	 *
	 * @param value
	 *            合計金額
	 */
	public void setTotal(int value) {
		total = value;
	}

	/**
	 * 年の値を設定する。
	 *
	 * @param value
	 *            年
	 */
	public void setYear(short value) {
		if (date != null) {
			date.setYear(value);
		}
	}
}
