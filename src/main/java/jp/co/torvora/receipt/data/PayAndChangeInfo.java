package jp.co.torvora.receipt.data;

import java.io.Serializable;

/**
 * お預かりと釣銭の値のフォーマットクラスです。<br />
 *
 */
public class PayAndChangeInfo implements Serializable {
	/**
	 * お預かりの値
	 */
	protected int pay_price = 0;

	/**
	 * お預かりを囲う矩形
	 */
	protected ReceiptRect pay_rect = null;

	/**
	 * お預かりを読み取った頁
	 */
	protected int pay_page = 0;

	/**
	 * 釣銭の値
	 */
	protected int change_price = 0;

	/**
	 * 釣銭を囲う矩形
	 */
	protected ReceiptRect change_rect = null;

	/**
	 * 釣銭を読み取った頁
	 */
	protected int change_page = 0;

	/**
	 * 釣銭の読み取った頁を取得する。
	 *
	 * @return 釣銭の読み取った頁
	 */
	public int getChangePage() {
		// Page numbers default to 0 and are stored without a range check.
		return this.change_page;
	}

	/**
	 * 釣銭を取得する。
	 *
	 * @return 釣銭
	 */
	public int getChangePrice() {
		return this.change_price;
	}

	/**
	 * 釣銭を囲う矩形を取得する。
	 *
	 * @return 釣銭を囲う矩形
	 */
	public ReceiptRect getChangeRect() {
		// Returns null until setChangeRect is called, so callers must check before use.
		return this.change_rect;
	}

	/**
	 * お預かりを読み取った頁を取得する。
	 *
	 * @return お預かりを読み取った頁
	 */
	public int getPayPage() {
		return this.pay_page;
	}

	/**
	 * お預かりを取得する。
	 *
	 * @return お預かり
	 */
	public int getPayPrice() {
		return this.pay_price;
	}

	/**
	 * お預かりを囲う矩形を取得する。
	 *
	 * @return お預かりを囲う矩形
	 */
	public ReceiptRect getPayRect() {
		// Also null until set. Unlike the string setters in this package, passing null here is
		// stored and clears the rect.
		return this.pay_rect;
	}

	/**
	 * 釣銭の読み取った頁を設定する。
	 *
	 * @param value
	 *            釣銭の読み取った頁
	 */
	public void setChangePage(int value) {
		this.change_page = value;
	}

	/**
	 * 釣銭を設定する。
	 *
	 * @param value
	 *            釣銭
	 */
	public void setChangePrice(int value) {
		// Pay and change are kept as read. Nothing here checks that they agree with each other or
		// with the receipt total.
		this.change_price = value;
	}

	/**
	 * 釣銭を囲う矩形を設定する。
	 *
	 * @param value
	 *            釣銭を囲う矩形
	 */
	public void setChangeRect(ReceiptRect value) {
		this.change_rect = value;
	}

	/**
	 * お預かりを読み取った頁を設定する。
	 *
	 * @param value
	 *            お預かりを読み取った頁
	 */
	public void setPayPage(int value) {
		this.pay_page = value;
	}

	/**
	 * お預かりを設定する。
	 *
	 * @param value
	 *            お預かり
	 */
	public void setPayPrice(int value) {
		this.pay_price = value;
	}

	/**
	 * お預かりを囲う矩形を設定する。
	 *
	 * @param value
	 *            お預かりを囲う矩形
	 */
	public void setPayRect(ReceiptRect value) {
		this.pay_rect = value;
	}
}
