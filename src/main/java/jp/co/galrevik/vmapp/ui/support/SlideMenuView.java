/*
 * A DrawerLayout that starts locked closed and maps parameterless open and close calls to the
 * start-edge drawer, which SlideMenuActivity drives.
 */
package jp.co.galrevik.vmapp.ui.support;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.drawerlayout.widget.DrawerLayout;

/**
 * スライドメニューのドロワービューです。
 */
public class SlideMenuView extends DrawerLayout {

	/**
	 * ドロワービューのコンストラクタを初期化します。
	 *
	 * @param context アプリケーションコンテキスト
	 * @param attrs 構成データ
	 */
	public SlideMenuView(Context context, AttributeSet attrs) {

		super(context, attrs);

		// 初期状態はスライド不可にしておく
		this.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
	}

	/**
	 * スライドメニューを閉じます。
	 */
	@Override
	public void close() {

		// Gravity.START follows the layout direction, so in right-to-left layouts this acts on the
		// right edge.
		this.closeDrawer(Gravity.START);
	}

	/**
	 * スライドメニューを開きます。
	 */
	@Override
	public void open() {

		this.openDrawer(Gravity.START);
	}
}
