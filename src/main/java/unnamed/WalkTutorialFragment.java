/*
 * Shows one page of a three-page walking tutorial inside a ViewPager that belongs to the host
 * activity. newInstance stores the page index in the arguments, onCreate reads it back, and
 * onViewCreated looks up the views, wraps the frame animation and registers a page listener before
 * calling showPage. Page 1 holds the animation, which starts when the pager selects position 1.
 * Page 2 shows a button that opens the goal-setting activity. onDestroyView removes the listener
 * again.
 */
package unnamed;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.zaltador.cokeon.R;

import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.ui.common.TouchScaleLayout;
import jp.co.galrevik.vmapp.ui.tutorial.ConfigurableScrollDurationViewPager;
import jp.co.galrevik.vmapp.ui.walk.WalkSetGoalActivity;

public class WalkTutorialFragment extends Fragment {

	/**
	 * The same key is written by newInstance and read by onCreate.
	 */
	private static final String KEY_PAGE = "page";

	public int page;
	public TextView descriptionText;
	public ImageView imageView;
	public TouchScaleLayout targetLayout;
	public AnimationEndDrawable walkAnimation;
	public ConfigurableScrollDurationViewPager viewPager;
	public Handler handler;
	/**
	 * Stays true for one second after a tap on the target button and blocks further navigation
	 * during that time.
	 */
	public boolean navigating = false;
	private PageChangeListener pageChangeListener;

	public WalkTutorialFragment() {
		super();
	}

	public static WalkTutorialFragment newInstance(int page) {
		WalkTutorialFragment fragment = new WalkTutorialFragment();
		Bundle args = new Bundle();
		args.putInt(KEY_PAGE, page);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments, page keeps its default of 0 and the first page is shown.
		if (getArguments() != null) {
			page = getArguments().getInt(KEY_PAGE);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_walk_tutorial, container, false
		);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The pager is looked up in the host activity rather than in this fragment's view, so the
		// fragment must be attached here.
		viewPager = getActivity().findViewById(R.id.viewpager_walktutorial);
		pageChangeListener = new PageChangeListener();
		// Each page fragment adds its own listener to the shared pager, so one selection calls
		// every instance's listener, and each one acts on its own walkAnimation.
		viewPager.addOnPageChangeListener(pageChangeListener);

		descriptionText = view.findViewById(R.id.text_description);
		imageView = view.findViewById(R.id.image_walk);
		AnimationDrawable animDrawable = (AnimationDrawable) getResources().getDrawable(R.drawable.animation_walk_tutorial);
		walkAnimation = new AnimationEndDrawable(animDrawable);
		targetLayout = view.findViewById(R.id.walk_set_target);
		targetLayout.setOnClickListener(v -> {
			onTargetClicked(v);
		});
		// This must run after the fields above are assigned, because showPage uses
		// descriptionText, imageView, walkAnimation and targetLayout.
		showPage(page);
	}

	@Override
	public void onDestroyView() {
		// Removing the listener stops the pager from calling into this fragment after its view is
		// gone.
		if (viewPager != null && pageChangeListener != null) {
			viewPager.removeOnPageChangeListener(pageChangeListener);
		}
		pageChangeListener = null;
		super.onDestroyView();
	}

	public class PageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			//no-op
		}

		@Override
		public void onPageSelected(int position) {
			// Position 1 is the animation page. If the animation is already running, setVisible is
			// called with restart true instead of start.
			if (position == 1) {
				if (walkAnimation.isRunning()) {
					walkAnimation.setVisible(true, true);
				} else {
					walkAnimation.start();
				}
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			//no-op
		}
	}

	public final void onTargetClicked(View v) {
		if (navigating) {
			return;
		}
		navigating = true;
		// Handler() binds to the looper of the calling thread, which is the main thread for a
		// click. The posted reset clears navigating after 1000 ms.
		handler = new Handler();
		// Ignore repeated taps for one second
		Runnable runnable = () -> navigating = false;
		handler.postDelayed(runnable, 1000);

		Intent intent = new Intent(VmApp.getAppContext(), WalkSetGoalActivity.class);
		intent.putExtra("screenName", "walkTutorial");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	public final void showPage(int page) {
		// Page 0 loads its image through ImageLoadTask2, while pages 1 and 2 set the image
		// directly. Any other value leaves every view unchanged.
		ImageLoadTask2 task = null;
		switch (page) {
			case 0:
				descriptionText.setText(R.string.strTutorialPage1Msg);
				task = new ImageLoadTask2(imageView, false);
				task.execute("https://contents.app.galrevik.co.jp/images/walk/tutorial/challenge_walk_tutorial_jp.png");
				imageView.setBackgroundColor(VmApp.getInstance().getColor(R.color.contentBackground));
				// Only page 2 shows the target button, so pages 0 and 1 hide it.
				targetLayout.setVisibility(View.GONE);
				break;
			case 1:
				descriptionText.setText(R.string.strTutorialPage2Msg);
				imageView.setImageDrawable(walkAnimation);
				targetLayout.setVisibility(View.GONE);
				break;
			case 2:
				descriptionText.setText(R.string.strTutorialPage3Msg);
				imageView.setImageResource(R.mipmap.walk_tutorial_img_3);
				imageView.setBackgroundColor(VmApp.getInstance().getColor(R.color.contentBackground));
				targetLayout.setVisibility(View.VISIBLE);
				break;
			default:
				break;
		}
	}
}
