/*
 * Builds property-animation sets for a root view's content panel and for a grid of stamps. They
 * show and hide the panel, reveal stamps one after another, and slide a tooltip before fading in a
 * stamp case and a stamp. createPropertyAnimator and createScaleAnimator wrap ObjectAnimator, and
 * when each animator starts they make its target VISIBLE and apply its interpolator, so a target
 * can stay hidden until its turn. The other builders combine these with playTogether or
 * playSequentially and return the set unstarted.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.TimeInterpolator;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;

import com.zaltador.cokeon.R;

import java.util.ArrayList;
import java.util.List;

import jp.co.galrevik.vmapp.ui.common.TouchScaleLayout;

public class AnimationFactory {

    public static AnimatorSet createShowAnimator(View rootView) {

        //各ビュー
        View contentLayout = rootView.findViewById(R.id.content_layout);
        View closeBtn = rootView.findViewById(R.id.close_btn);
        View stampView = rootView.findViewById(R.id.stamp_view);

        //アニメーター
        List<Animator> allAnimators = new ArrayList<>();
        List<Animator> infoAnimators = new ArrayList<>();

        // The panel grows from 0 to 1 over 300 ms and overshoots before it settles. The outer set
        // is sequential, so the other parts wait for it.
        Animator contentAnime = createScaleAnimator(contentLayout, 0, 1, 300, new OvershootInterpolator());
        infoAnimators.add(createPropertyAnimator(closeBtn, "alpha", 0, 1, 300, new AccelerateInterpolator()));
        infoAnimators.add(createScaleAnimator(stampView, 0, 1, 250, new OvershootInterpolator(2.5f)));
        infoAnimators.add(createPropertyAnimator(stampView, "rotation", -90, 0, 250, new DecelerateInterpolator()));

        // 各パーツを同時に表示
        AnimatorSet infoAnimatorSet = new AnimatorSet();
        // This set lasts as long as its longest member, the 300 ms fade, so the whole show
        // sequence runs about 600 ms.
        infoAnimatorSet.playTogether(infoAnimators);

        allAnimators.add(contentAnime);
        allAnimators.add(infoAnimatorSet);

        // 背景、その他パーツをピッタリ時系列に表示
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playSequentially(allAnimators);

        return animatorSet;
    }

    public static AnimatorSet createHideAnimator(View rootView) {

        //各ビュー
        View contentLayout = rootView.findViewById(R.id.content_layout);

        //アニメーター
        List<Animator> allAnimators = new ArrayList<>();

        // A null interpolator gives a linear fade. Visibility is never reset, so the panel ends
        // VISIBLE at alpha 0 and scale 0.
        allAnimators.add(createPropertyAnimator(contentLayout, "alpha", 1, 0, 300, null));
        allAnimators.add(createScaleAnimator(contentLayout, 1, 0, 300, new AnticipateInterpolator()));

        // フェードアウトと縮小を同時に再生
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(allAnimators);

        return animatorSet;
    }

    /**
     * Animates one named float property from begin to end over duration ms. The interpolator is
     * applied in onAnimationStart, and null means linear timing.
     */
    public static ObjectAnimator createPropertyAnimator(View view, String property, float begin, float end, int duration, TimeInterpolator interpolator) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, property, begin, end).setDuration(duration);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Revealing the view at start lets callers keep it INVISIBLE or GONE until its
                // turn in a delayed or sequential set.
                if (view.getVisibility() != View.VISIBLE) view.setVisibility(View.VISIBLE);
                animation.setInterpolator(interpolator);
            }
        });
        return animator;
    }

    /**
     * Drives scaleX and scaleY with one ObjectAnimator, so both axes share one timing and stay
     * equal.
     */
    public static ObjectAnimator createScaleAnimator(View view, float begin, float end, int duration, TimeInterpolator interpolator) {

        PropertyValuesHolder propertyX = PropertyValuesHolder.ofFloat("scaleX", begin, end);
        PropertyValuesHolder propertyY = PropertyValuesHolder.ofFloat("scaleY", begin, end);
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view, propertyX, propertyY).setDuration(duration);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (view.getVisibility() != View.VISIBLE) view.setVisibility(View.VISIBLE);
                animation.setInterpolator(interpolator);
            }
        });
        return animator;
    }

    /**
     * スタンプを順に表示するアニメーション.
     */
    public static AnimatorSet createStampAnimator(ViewGroup gridLayout) {

        List<Animator> allAnimators = new ArrayList<>();

        // スタンプそれぞれ独立動作
        for (int i = 0; i < gridLayout.getChildCount(); i++) {

            // 各子供
            View childLayout = gridLayout.getChildAt(i);

            // スタンプ領域
            final TouchScaleLayout pressLayout = childLayout.findViewById(R.id.pressLayout);
            final View emptyView = childLayout.findViewById(R.id.empty_view);

            //アニメーター
            List<Animator> stampAnimators = new ArrayList<>();
            stampAnimators.add(createScaleAnimator(pressLayout, 2.2f, 1, 250, null));
            stampAnimators.add(createPropertyAnimator(pressLayout, "alpha", 0, 1, 250, null));

            int initialDelay = 80;
            AnimatorSet stampSet = new AnimatorSet();
            stampSet.playTogether(stampAnimators);
            // Staggers stamps by index: child 0 starts after 80 ms, child 1 after 160 ms and child
            // 3 after 320 ms. Each then shrinks from 2.2 times to full size while fading in over
            // 250 ms.
            stampSet.setStartDelay(initialDelay + 80 * i);
            stampSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Runs after this stamp's own set ends. The placeholder is hidden only when
                    // the stamp image holds a drawable, and INVISIBLE keeps its space so the grid
                    // does not shift.
                    super.onAnimationEnd(animation);

                    // スタンプが貼られていたら
                    if (((ImageView)pressLayout.findViewById(R.id.stamp_view)).getDrawable() != null) {
                        // プレースホルダー非表示
                        emptyView.setVisibility(View.INVISIBLE);
                    }
                }
            });

            allAnimators.add(stampSet);
        }

        // 各スタンプ動作を同時に
        AnimatorSet animatorSet = new AnimatorSet();
        // The stagger comes from the start delays, not from ordering. An empty grid gives an empty
        // set.
        animatorSet.playTogether(allAnimators);
        return animatorSet;
    }

    /**
     * ツールチップのアニメーション
     */
    public static AnimatorSet createTranslateAnimator(View tooltipView, View stampCaseView, View stampView, Context context) {

        List<Animator> allAnimators = new ArrayList<>();
        //tooltipを上から下に移動
        ObjectAnimator move = ObjectAnimator.ofFloat(tooltipView, "translationY", TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -133, context.getResources().getDisplayMetrics()), TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, context.getResources().getDisplayMetrics()));
        // The offsets are dp converted with the display density. For example, at density 2.0 the
        // tooltip travels from -266 px to 100 px in one second.
        move.setDuration(1000);
        move.setInterpolator(new OvershootInterpolator());
        allAnimators.add(move);

        //スタンプケース表示
        stampCaseView.setAlpha(0);
        // Alpha 0 is set before VISIBLE when the animator is built, not when it starts. The case
        // therefore takes layout space but stays unseen until its fade runs.
        stampCaseView.setVisibility(View.VISIBLE);
        ObjectAnimator mapAnimator = ObjectAnimator.ofFloat(stampCaseView, "alpha", 0, 1);
        mapAnimator.setDuration(300);
        allAnimators.add(mapAnimator);

        //スタンプ表示
        stampView.setAlpha(0);
        stampView.setVisibility(View.VISIBLE);
        ObjectAnimator stampAnimator = ObjectAnimator.ofFloat(stampView, "alpha", 0, 1);
        stampAnimator.setDuration(300);
        allAnimators.add(stampAnimator);

        AnimatorSet animatorSet = new AnimatorSet();
        // The move, the case fade and the stamp fade run in turn, for 1000 + 300 + 300 = 1600 ms
        // in total.
        animatorSet.playSequentially(allAnimators);

        return animatorSet;
    }
}
