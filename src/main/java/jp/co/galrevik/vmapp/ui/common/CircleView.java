/*
 * Draws a 300-degree ring track and, over it, one colored arc per member, so the arcs together
 * show cumulative purchase counts up to an animated progress value. The constructor builds every
 * paint from styled attributes: index 0 is the track stroke, index 2 the member-arc stroke, and
 * index 1 the initial progress. onMeasure fits circleBounds into the padded area, and onDraw needs
 * both that and memberInfoList. setProgress animates progress toward a target, redrawing and
 * notifying circleViewListener on each frame.
 */
package jp.co.galrevik.vmapp.ui.common;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import androidx.annotation.Nullable;

import com.zaltador.cokeon.R;

import java.util.List;

import jp.co.galrevik.vmapp.api.model.challenge.MemberInfo;

import unnamed.CircleViewListener;
import unnamed.Styleable;

public class CircleView extends View {

  /**
   * Assigned in onMeasure, so it is null until the view has been measured.
   */
  public RectF circleBounds;
  public final Paint backgroundPaint;
  public final Paint teamRedPaint;
  public final Paint teamBluePaint;
  public final Paint teamYellowPaint;
  public final Paint teamGreenPaint;
  public final Paint teamPurplePaint;
  public final Paint teamBrownPaint;
  public final Paint teamLightYellowPaint;
  public final Paint teamDarkGreenPaint;
  public final Paint teamLightBluePaint;

  /**
   * Read as a percentage of the 300-degree sweep: 50 gives a 150-degree arc.
   */
  public int progress;

  /**
   * onDraw reads this list without a null check, so it must be set through setMemberInfoList
   * before the view draws.
   */
  public List<MemberInfo> memberInfoList;

  public CircleViewListener circleViewListener;

  public CircleView(Context context) {
      this(context, null);
  }

  @SuppressWarnings("WeakerAccess")
  public CircleView(Context context, @Nullable AttributeSet attrs) {
      this(context, attrs, 0);
  }

  @SuppressWarnings("WeakerAccess")
  public CircleView(Context context, @Nullable AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);

    final TypedArray typedArray = context.obtainStyledAttributes(attrs, Styleable.CircularView);

    backgroundPaint = new Paint();
    backgroundPaint.setStyle(Paint.Style.STROKE);
    backgroundPaint.setStrokeCap(Paint.Cap.ROUND);
    backgroundPaint.setAntiAlias(true);
    backgroundPaint.setDither(true);

    // The track takes its width from index 0, while every member paint below uses index 2.
    backgroundPaint.setStrokeWidth(typedArray.getDimension(0, 0));
    backgroundPaint.setColor(getContext().getColor(R.color.backgroundColor));

    teamRedPaint = new Paint();
    teamRedPaint.setStyle(Paint.Style.STROKE);
    teamRedPaint.setStrokeCap(Paint.Cap.ROUND);
    teamRedPaint.setAntiAlias(true);
    teamRedPaint.setDither(true);
    teamRedPaint.setStrokeWidth(typedArray.getDimension(2, 0));

    teamRedPaint.setColor(getContext().getColor(R.color.teamRed));

    teamBluePaint = new Paint();
    teamBluePaint.setStyle(Paint.Style.STROKE);
    teamBluePaint.setStrokeCap(Paint.Cap.ROUND); // 丸みのある線に
    teamBluePaint.setAntiAlias(true);
    teamBluePaint.setDither(true);
    teamBluePaint.setStrokeWidth(typedArray.getDimension(2, 0));

    teamBluePaint.setColor(getContext().getColor(R.color.teamBlue));

    teamYellowPaint = new Paint();
    teamYellowPaint.setStyle(Paint.Style.STROKE);
    teamYellowPaint.setStrokeCap(Paint.Cap.ROUND);
    teamYellowPaint.setAntiAlias(true);
    teamYellowPaint.setDither(true);
    teamYellowPaint.setStrokeWidth(typedArray.getDimension(2, 0));

    teamYellowPaint.setColor(getContext().getColor(R.color.teamYellow));

    teamGreenPaint = new Paint();
    teamGreenPaint.setStyle(Paint.Style.STROKE);
    teamGreenPaint.setStrokeCap(Paint.Cap.ROUND);
    teamGreenPaint.setAntiAlias(true);
    teamGreenPaint.setDither(true);
    teamGreenPaint.setStrokeWidth(typedArray.getDimension(2, 0));

    teamGreenPaint.setColor(getContext().getColor(R.color.teamGreen));

    teamPurplePaint = new Paint();
    teamPurplePaint.setStyle(Paint.Style.STROKE);
    teamPurplePaint.setStrokeCap(Paint.Cap.ROUND);
    teamPurplePaint.setAntiAlias(true);
    teamPurplePaint.setDither(true);
    teamPurplePaint.setStrokeWidth(typedArray.getDimension(2, 0));

    teamPurplePaint.setColor(getContext().getColor(R.color.teamPurple));

    teamBrownPaint = new Paint();
    teamBrownPaint.setStyle(Paint.Style.STROKE);
    teamBrownPaint.setStrokeCap(Paint.Cap.ROUND);
    teamBrownPaint.setAntiAlias(true);
    teamBrownPaint.setDither(true);
    teamBrownPaint.setStrokeWidth(typedArray.getDimension(2, 0));

    teamBrownPaint.setColor(getContext().getColor(R.color.teamBrown));

    teamLightYellowPaint = new Paint();
    teamLightYellowPaint.setStyle(Paint.Style.STROKE);
    teamLightYellowPaint.setStrokeCap(Paint.Cap.ROUND);
    teamLightYellowPaint.setAntiAlias(true);
    teamLightYellowPaint.setDither(true);
    teamLightYellowPaint.setStrokeWidth(typedArray.getDimension(2, 0));

    teamLightYellowPaint.setColor(getContext().getColor(R.color.teamLightYellow));

    teamDarkGreenPaint = new Paint();
    teamDarkGreenPaint.setStyle(Paint.Style.STROKE);
    teamDarkGreenPaint.setStrokeCap(Paint.Cap.ROUND);
    teamDarkGreenPaint.setAntiAlias(true);
    teamDarkGreenPaint.setDither(true);
    teamDarkGreenPaint.setStrokeWidth(typedArray.getDimension(2, 0));

    teamDarkGreenPaint.setColor(getContext().getColor(R.color.teamDarkGreen));

    teamLightBluePaint = new Paint();
    teamLightBluePaint.setStyle(Paint.Style.STROKE);
    teamLightBluePaint.setStrokeCap(Paint.Cap.ROUND);
    teamLightBluePaint.setAntiAlias(true);
    teamLightBluePaint.setDither(true);
    teamLightBluePaint.setStrokeWidth(typedArray.getDimension(2, 0));

    teamLightBluePaint.setColor(getContext().getColor(R.color.teamLightBlue));

    android.graphics.Paint textPaint = new android.graphics.Paint();
    textPaint.setAntiAlias(true);
    textPaint.setColor(getContext().getColor(R.color.text_black));
    textPaint.setFakeBoldText(true);
    textPaint.setTextSize(50);

    android.graphics.Paint resultTextPaint = new android.graphics.Paint();
    resultTextPaint.setAntiAlias(true);
    resultTextPaint.setColor(getContext().getColor(R.color.text_black));
    resultTextPaint.setFakeBoldText(true);
    resultTextPaint.setTextSize(200);

    android.graphics.Paint grayPaint = new android.graphics.Paint();
    grayPaint.setAntiAlias(true);
    grayPaint.setColor(getContext().getColor(R.color.text_gray));
    grayPaint.setTextSize(50);

    // Read last, because the array must not be used after recycle().
    progress = typedArray.getInteger(1, 0);

    typedArray.recycle();
  }

  /**
   * Jumps straight to zero, without an animation or a listener callback.
   */
  public void resetProgress() {
    progress = 0;
    invalidate();
  }

    /**
     * Maps member color codes 1 to 8 to paints. Any other code, including 0, gets the brown paint,
     * and code 6 is light yellow, not brown.
     */
    public final Paint getPaintForColor(int color) {
        switch (color) {
      case 1: return teamRedPaint;
      case 2: return teamBluePaint;
      case 3: return teamYellowPaint;
      case 4: return teamGreenPaint;
      case 5: return teamPurplePaint;
      case 6: return teamLightYellowPaint;
      case 7: return teamDarkGreenPaint;
      case 8: return teamLightBluePaint;
    }
    return teamBrownPaint;
  }

  @Override
  public void onDraw(Canvas canvas) {
      super.onDraw(canvas);

      // Angle 0 points right and angles grow clockwise. Starting at -60 and sweeping 300 degrees
      // leaves a 60-degree gap centered at the top.
      canvas.drawArc(circleBounds, -60.0f, 300.0f, false, backgroundPaint);

      // 後ろのメンバーから順に、累積の購入数までの弧を重ねて描く
      int sum = 0;
      // sum starts as the total purchases of all members, so each later member's arc ends at its
      // running total.
      for (int i = 0; i < memberInfoList.size(); i++) sum += memberInfoList.get(i).getPurchaseNumber();
      for (int i = memberInfoList.size() - 1; i >= 0; i--) {
        final Paint paint = getPaintForColor(memberInfoList.get(i).getMemberColor());
              // With progress at 0, no member arcs are drawn and only the track shows.
              if (progress != 0)
                canvas.drawArc(circleBounds, -60.0f, 300 * (progress > sum ? sum : progress) / 100, false, paint);
        sum -= memberInfoList.get(i).getPurchaseNumber();
      }
  }

  @Override
  public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);

      final int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
      final int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
      // Only the track stroke width is subtracted, so half of it sits on each side of the square
      // and the centered stroke stays inside. The member stroke from index 2 is not counted.
      final int squareLength = (int) ((width > height ? height : width) - backgroundPaint.getStrokeWidth());
      // Example: 400x300 measured size, no padding, stroke 20 gives a 280 square at left 60 and
      // top 10.
      final int left = getPaddingLeft() + (width - squareLength) / 2;
      final int top = getPaddingTop() + (height - squareLength) / 2;
      circleBounds = new RectF(left, top, left + squareLength, top + squareLength);
  }

  public void setCircleViewListener(CircleViewListener circleViewListener) {
    this.circleViewListener = circleViewListener;
  }

  public void setMemberInfoList(List<MemberInfo> list) {
    this.memberInfoList = list;
  }

  public void setProgress(int progress) {
      // Starts from the current value, so calling this again mid-animation restarts from wherever
      // progress is now.
      final ValueAnimator valueAnimator = ValueAnimator.ofInt(this.progress, progress);
      valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator valueAnimator) {
        CircleView.this.progress = (int) valueAnimator.getAnimatedValue();
        if (circleViewListener != null) circleViewListener.onProgressChanged(CircleView.this.progress);
        invalidate();
      }
    });
      valueAnimator.setInterpolator(new AccelerateInterpolator());
      // Duration is 30ms per unit of the target, so 50 takes 1500ms and 0 is instant. A negative
      // target makes setDuration throw.
      valueAnimator.setDuration(progress * 30L);
      valueAnimator.start();
  }
}
