/*
 * A FrameLayout cell for the bingo progress screen that shows one Square's image, its achievement
 * icon and its accessibility text, and opens a detail dialog when tapped. The child layout is
 * inflated lazily the first time getBinding is called. Every method except the constructors reads
 * the square field, so setSquareData must be called before them, including before the resizeViews
 * call that the constructor posts. Reach-mark toggling and the default icon are not part of
 * setSquareData and are driven separately by callers.
 */
package jp.co.galrevik.vmapp.ui.bingo.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.zaltador.cokeon.R;

import jp.co.galrevik.vmapp.api.model.challenge.Square;

import unnamed.BingoSquareBinding;
import kotlin.Lazy;
import kotlin.LazyKt;
import unnamed.SquareDetailDialog;

/**
 * BINGO達成状況画面のマス.
 */
public final class BingoSquareView extends FrameLayout
{
	//==============================================================================================
	// private fields
	//==============================================================================================

	/** ViewBinding */
	public final Lazy bindingLazy;

	/** 自分が所属するActivity. */
	public Activity activity;

	/** 対象 */
	public Square square;

	public static final class Companion {
		public Companion() {
		}
	}
	public static final Companion companion = new Companion();

	//==============================================================================================
	// initialization
	//==============================================================================================

	/**
	 * コンストラクタ.
	 * @param context コンテキスト
	 */
	public BingoSquareView(@NonNull final Context context) {
		this(context, null);
	}

	/**
	 * コンストラクタ.
	 * @param context コンテキスト
	 * @param attrs 属性セット
	 */
	public BingoSquareView(@NonNull final Context context, final AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * コンストラクタ.
	 * @param context コンテキスト
	 * @param attrs 属性セット
	 * @param defStyleAttr デフォルトスタイル指定
	 */
	public BingoSquareView(@NonNull final Context context,
			final AttributeSet attrs, final int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);

		// The cast throws ClassCastException unless the view is built with an Activity context;
		// the activity is kept for showDetailDialog.
		activity = (Activity)context;

		//레이아웃 인플레이팅
		bindingLazy = LazyKt.lazy(() -> {
			// attachToRoot is true, so the inflated layout becomes this view's children when the
			// lazy value is first read.
			return BingoSquareBinding.inflate(LayoutInflater.from(context), this, true);
		});

		// View全体をTouchEventのtargetにする
		setOnClickListener(
				(View v) -> showDetailDialog()
		);

		// Posting defers the resize until after layout, when squareIcon has real width and height
		// instead of 0.
		post(	() -> {
			resizeViews();
		});
	}

	private BingoSquareBinding getBinding() {
		return (BingoSquareBinding) bindingLazy.getValue();
	}

	//==============================================================================================
	// public methods
	//==============================================================================================

	/**
	 * クリエイト後に各Viewのサイズ変更を実施.
	 */
	public final void resizeViews() {
		// The square icon's measured size is the reference that every child size below is derived
		// from.
		int width = getBinding().squareIcon.getWidth();
		int height = getBinding().squareIcon.getHeight();

		// プロダクトか回答画像か
		if (square.isProduct()) {
			// プロダクトの場合、マスサイズそのまま
			getBinding().productImage.getLayoutParams().width = width*1;
			// Products fill the full cell size, for example 200x200 px stays 200x200.
			getBinding().productImage.getLayoutParams().height = height*1;

		} else {
			// 回答画像の場合、サイズ変更を実施
			getBinding().cardView.getLayoutParams().width = (int)(width*0.55);
			getBinding().cardView.getLayoutParams().height = (int)(height*0.55);

			// With a 200x200 icon the card is 110x110, and a radius of half the shorter side (55)
			// makes it a circle.
			getBinding().cardView.setRadius(Math.min(getBinding().cardView.getLayoutParams().width,
					getBinding().cardView.getLayoutParams().height)/2);

			// The member icon is 63% of the cell (126 px for 200), slightly larger than the 55%
			// card so it frames the photo.
			getBinding().memberIcon.getLayoutParams().width = (int)(width*0.63);
			getBinding().memberIcon.getLayoutParams().height = (int)(height*0.63);
		}
	}

	/**
	 * 「リーチ」アイコン(クローバー型)表示.
	 */
	public final void showReachMark() {
		// Only the square flagged as the last one shows the reach mark; INVISIBLE keeps the icon's
		// space in the layout.
		if (square.isLastOne()) {
			getBinding().squareIcon.setVisibility(INVISIBLE);
			getBinding().reachMark.setVisibility(VISIBLE);
		}
	}

	/**
	 * 「達成」アイコン(達成メンバーの色アイコン)表示.
	 */
	public final void showAchievedIcon() {
		// Unmarked squares leave the current icon unchanged; showDefaultIcon is what resets it.
		if (square.getMarked()) {
			int achieveMemberColorIcon = square.getAchieveMemberColorIcon();
			getBinding().squareIcon.setImageResource(achieveMemberColorIcon);
		}
	}

	/**
	 * マスコンテンツのContentDescription設定
	 */
	public final void updateContentDescription() {
		// Reach takes priority over marked, and each branch formats its string with the square
		// number.
		if (square.isLastOne()) {
			// リーチ
			String formatString = getContext().getString(R.string.bingoSquareReachDescription);
			String s = String.format(formatString, square.getSquareNumber());
			this.setContentDescription(s);

		} else {
			if (square.getMarked()) {
				// 達成
				String formatString =
						getContext().getString(R.string.bingoSquareAchievedDescription);
				String s = String.format(formatString, square.getSquareNumber());
				this.setContentDescription(s);

			} else {
				// 未達成
				String formatString =
						getContext().getString(R.string.bingoSquareUnachievedDescription);
				String s = String.format(formatString, square.getSquareNumber());
				this.setContentDescription(s);
			}
		}
	}

	/**
	 * Glideによる各Imageの取得、設定.
	 */
	public final void updateImage() {
		// プロダクトか回答画像か
		if (square.isProduct()) {
			// プロダクトの場合
			getBinding().productImage.setVisibility(VISIBLE);
			// The noimage drawable is the fallback if the URL cannot be loaded.
			getBinding().productImage.loadImage(square.getImageUrl(), R.drawable.noimage);
			getBinding().cardView.setVisibility(GONE);
		} else {
			// 回答画像の場合
			// 各Imageをセット
			getBinding().productImage.setVisibility(GONE);
			int squareMemberColorIconId = square.getSquareMemberColorIcon();
			getBinding().memberIcon.setImageResource(squareMemberColorIconId);

			// For an exited member, no photo is loaded and the card is hidden, leaving only the
			// member icon.
			if (squareMemberColorIconId != R.mipmap.challenge_team_exited_member) {
				getBinding().photoImage.loadImage(
						square.getImageUrl(), R.mipmap.coke_on_silhouette);
			} else {
				getBinding().cardView.setVisibility(GONE);
			}
		}
	}

	/**
	 * デフォルトアイコン(クローバー型)表示.
	 */
	public final void showDefaultIcon() {
		getBinding().squareIcon.setImageResource(R.drawable.bingochallenge_square);
	}

	/**
	 * マス詳細ダイアログ表示.
	 */
	public final void showDetailDialog() {
		// The dialog is attached to the Activity captured in the constructor.
		final SquareDetailDialog dialog = new SquareDetailDialog(activity, square);
		dialog.show();
	}

	/**
	 * 「達成」アイコン(クローバー型)に変更.
	 */
	public final void hideReachMark() {
		// This is the reverse of showReachMark and applies under the same last-one condition.
		if (square.isLastOne()) {
			getBinding().squareIcon.setVisibility(VISIBLE);
			getBinding().reachMark.setVisibility(INVISIBLE);
		}
	}

	/**
	 * 各アイコン表示切り替え.
	 */
	public final void setSquareData(
			@NonNull final Square square
	) {
		// The square is stored first because each of the following calls reads it.
		this.square = square;

		// Glide使用して、Image反映
		updateImage();

		// 達成アイコン(達成メンバーの色アイコン)表示
		showAchievedIcon();

		// マスコンテンツのContentDescription設定
		updateContentDescription();
	}
}
