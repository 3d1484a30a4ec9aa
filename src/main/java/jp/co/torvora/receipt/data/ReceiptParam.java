package jp.co.torvora.receipt.data;

import java.io.Serializable;

/**
 * レシート情報解析パラメータのフォーマットクラスです。<br />
 *
 */
public class ReceiptParam implements Serializable {
	/**
	 * 四角を囲う
	 */
	private boolean detect = false;

	/**
	 * レシート情報解析時の画像を保存する
	 */
	private boolean store = false;

	/**
	 * レシート情報解析タイムアウト閾値
	 */
	private int timeout = 0;

	/**
	 * レシート情報を保存する
	 */
	private boolean retention = false;

	/**
	 * 四角を囲うを取得する
	 *
	 * @return 四角を囲う
	 */
	public boolean getDetect() {
		// A new instance has every option off and a timeout of 0.
		return this.detect;
	}

	/**
	 * レシート情報を保存するを取得する
	 *
	 * @return レシート情報を保存する
	 */
	public boolean getRetention() {
		return this.retention;
	}

	/**
	 * レシート情報解析時の画像を保存するを取得する
	 *
	 * @return レシート情報解析時の画像を保存する
	 */
	public boolean getStore() {
		return this.store;
	}

	/**
	 * レシート情報タイムアウトの閾値を取得する
	 *
	 * @return レシート情報タイムアウトの閾値
	 */
	public int getTimeout() {
		return timeout;
	}

	/**
	 * 四角を囲うを設定する
	 *
	 * @param value
	 *            四角を囲う
	 */
	public void setDetect(boolean value) {
		this.detect = value;
	}

	/**
	 * レシート情報を保存するを設定する
	 *
	 * @param value
	 *            レシート情報を保存する
	 */
	public void setRetention(boolean value) {
		// Retention and store are separate flags, and setting one does not change the other.
		this.retention = value;
	}

	/**
	 * レシート情報解析時の画像を保存するを設定する
	 *
	 * @param value
	 *            レシート情報解析時の画像を保存する
	 */
	public void setStore(boolean value) {
		this.store = value;
	}

	/**
	 * レシート情報タイムアウトの閾値を設定する
	 *
	 * @param value
	 *            レシート情報タイムアウトの閾値
	 */
	public void setTimeout(int value) {
		// Stored as given with no range check, so zero or negative values pass through unchanged.
		this.timeout = value;
	}
}
