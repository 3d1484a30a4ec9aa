/*
 * Draws a grey 1-pixel grid over the whole view. Square spacing comes from
 * camera_border_square_size. Vertical lines are anchored at the horizontal centre and spread both
 * ways. Horizontal lines start one square below the top edge.
 */
package jp.co.galrevik.vmapp.ui.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.zaltador.cokeon.R;

/**
 * グリッド線を描画するView.
 */
public final class GridLinesView extends View
{
	/** ペイント. */
	public final Paint gridPaint;

	/** 四角の1辺大きさ. */
	public final int squareSize;

	/**
	 * コンストラクタ.
	 * @param context コンテキスト
	 */
	public GridLinesView(
			@NonNull final Context context
	) {
		this(context, null);
	}

	/**
	 * コンストラクタ.
	 * @param context コンテキスト
	 * @param attrs 属性セット
	 */
	public GridLinesView(
			@NonNull final Context context,
			final AttributeSet attrs
	) {
		this(context, attrs, 0);
	}

	/**
	 * コンストラクタ.
	 * @param context コンテキスト
	 * @param attrs 属性セット
	 * @param defStyleAttr デフォルトスタイル指定
	 */
	public GridLinesView(
			@NonNull final Context context,
			final AttributeSet attrs,
			final int defStyleAttr
	) {
		super(context, attrs, defStyleAttr);

		// The paint is built once here so onDraw does not allocate on every frame.
		gridPaint = new Paint();
		gridPaint.setColor(ContextCompat.getColor(context, R.color.neutral_gray40));
		gridPaint.setStrokeWidth(1);

		// The dimension is converted to whole pixels and used as the step for both directions.
		this.squareSize = getResources().getDimensionPixelSize(R.dimen.camera_border_square_size);
	}

	@Override
	public void onDraw(@NonNull final Canvas canvas) {
		super.onDraw(canvas);
		// 縦線
		float startX = getWidth()/2f;
		// 右半分から
		while (startX < getWidth()) {
			// With width 1000 and size 100, this draws at x = 500, 600, 700, 800 and 900.
			canvas.drawLine(startX, 0, startX, getHeight(), gridPaint);
			startX += squareSize;
		}
		startX = getWidth()/2f;
        // 中央から左半分
		while (startX - squareSize > 0) {
			startX -= squareSize;
			canvas.drawLine(startX, 0, startX, getHeight(), gridPaint);
		}
		// 横線
		float startY = squareSize;
		// Lines fall at y = 100, 200, … while below the height, so there is none on the top edge.
		while (startY < getHeight()) {
			canvas.drawLine(0, startY, getWidth(), startY, gridPaint);
			startY += squareSize;
		}
	}
}
