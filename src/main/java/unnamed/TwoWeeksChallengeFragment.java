/*
 * Drives the two-week challenge screen. It shows the campaign's date range and background,
 * per-mission progress with stamp and band images, limited-time challenges with one tutorial
 * challenge banner, and mission banners. Each resume loads banners, then the campaign (from JSON
 * cached in VmApp or from the API) followed by per-challenge status, and separately the limited
 * and tutorial challenges. The flags campaignLoaded and limitedLoaded are reset together, and the
 * host's progress indicator finishes only once both request chains have reported. Image load
 * callbacks decide which sections stay visible by comparing counts of failed images with list
 * sizes, and the host must be a ChallengeActivity because context and getActivity() are cast to
 * it.
 */
package unnamed;

import com.google.gson.Gson;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zaltador.cokeon.R;
import com.makeramen.roundedimageview.RoundedImageView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jp.co.galrevik.vmapp.api.model.MaintenanceType;
import jp.co.galrevik.vmapp.api.model.challenge.LimitedChallengeInfo;
import jp.co.galrevik.vmapp.api.model.challenge.TutorialChallengeInfo;
import jp.co.galrevik.vmapp.api.model.challenge.TwoWeeksChallengeInfo;
import jp.co.galrevik.vmapp.api.model.challenge.V3LimitedChallengeVO;
import jp.co.galrevik.vmapp.api.model.challenge.V3TwoWeeksChallengeCampaignVO;
import jp.co.galrevik.vmapp.api.model.challenge.V3TwoWeeksChallengeStatusVO;
import jp.co.galrevik.vmapp.common.AnalyticsTracker;
import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.ui.UrlRouter;
import jp.co.galrevik.vmapp.ui.WebViewActivity;
import jp.co.galrevik.vmapp.ui.common.DetectionStopScrollView;
import jp.co.galrevik.vmapp.ui.walk.ChallengeActivity;
import jp.co.galrevik.vmapp.ui.walk.model.MissionBannerVO;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.request.target.CustomTarget;

/**
 * The PayListener contract is met through isStateResumed, which reports whether this fragment is
 * resumed.
 */
public class TwoWeeksChallengeFragment extends Fragment implements PayListener {

	/**
	 * Parses the yyyy/MM/dd date strings in campaign info. The fixed Locale.JAPAN keeps parsing
	 * independent of the device locale.
	 */
	public final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.JAPAN);

	/**
	 * Set in onCreate from getActivity() and cast to ChallengeActivity by every request callback,
	 * so it must be set before any fetch runs.
	 */
	public Context context;

	public RelativeLayout challengingLayout;
	public LinearLayout missionView; //  mission内容
	public LinearLayout noMissionView;
	public ImageView noMissionImage;
	public ImageView missionCompleteAnimationView;
	public ImageView stampView;
	public ImageView missionTitleView;
	public RoundedImageView missionBackgroundView;
	public TextView startDateView;
	public TextView startWeekdayView;
	public TextView endDateView;
	public TextView endWeekdayView;
	public RelativeLayout tutorialChallengeLayout;
	public TextView nextMissionDateView;
	public RoundedImageView tutorialChallengeImage;
	public ImageView tutorialChallengeClearImage;
	public FrameLayout limitedContainer;

	/**
	 * True only after the tutorial banner image has been delivered. The limited-image failure
	 * handler reads it to decide whether to hide the whole container or only the limited list.
	 */
	public boolean tutorialImageLoaded = false;

	/**
	 * Both flags are reset by refreshData, and progress finishes when both are true.
	 * campaignLoaded is set by the status callbacks, by showNoCampaignView, or by the campaign
	 * request's failure branches.
	 */
	public boolean campaignLoaded = false;
	public boolean limitedLoaded = false;

	public RecyclerView bannerRecyclerView;
	public RecyclerView missionRecyclerView;
	public RecyclerView limitedRecyclerView;
	public LinearLayout bannerLayout;

	/**
	 * Taken straight from the response and may be null, so every use checks for null before
	 * size().
	 */
	public List<LimitedChallengeInfo> limitedChallenges;
	public List<TutorialChallengeInfo> tutorialChallenges;

	public LimitedChallengeAdapter limitedAdapter;
	public MissionBannerAdapter bannerAdapter;
	public MissionAdapter missionAdapter;

	public DetectionStopScrollView scrollView;
	public ImageView helpButton;

	/**
	 * Counts limited challenge images that failed to load since the last fetch. When it equals
	 * limitedChallenges.size(), no image loaded; for example, 3 challenges with 3 failures reaches
	 * 3.
	 */
	public int limitedPosition = 0;
	/**
	 * Counts failed banner images in the same way and is compared with missionBanners.size().
	 */
	public int bannerPosition = 0;

	/**
	 * Starts empty so isAllChallengesClear and showChallengeProgress can run before a campaign is
	 * stored. storeTwoWeeksChallenges replaces it with a new list.
	 */
	public List<TwoWeeksChallengeInfo> twoWeeksChallenges = new ArrayList<>();

	/**
	 * Stays null until showMissionBannerList runs, which happens only on a successful banner load.
	 */
	public List<MissionBannerVO.MissionBanner> missionBanners;

	/**
	 * Attaches an empty argument bundle, so the fragment reads no arguments.
	 */
	public static TwoWeeksChallengeFragment newInstance() {
		TwoWeeksChallengeFragment fragment = new TwoWeeksChallengeFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	public TwoWeeksChallengeFragment() {
		// Required empty public constructor
	}

	/**
	 * Seven band images indexed by the clear count 0 to 6. Index 6 is also used for any count
	 * above 6.
	 */
	public final int[] bandImages = {R.mipmap.challenge_mission_band_0, R.mipmap.challenge_mission_band_1, R.mipmap.challenge_mission_band_2, R.mipmap.challenge_mission_band_3, R.mipmap.challenge_mission_band_4, R.mipmap.challenge_mission_band_5, R.mipmap.challenge_mission_band_6};
	/**
	 * Six stamp images indexed 0 to 5. Index 5 is also used for any count of 5 or more.
	 */
	public final int[] stampImages = {R.mipmap.challenge_mission_stamp_1, R.mipmap.challenge_mission_stamp_2, R.mipmap.challenge_mission_stamp_3, R.mipmap.challenge_mission_stamp_4, R.mipmap.challenge_mission_stamp_5, R.mipmap.challenge_mission_stamp_6};

	public final void loadMissionBanners() {
		bannerPosition = 0;
		// INVISIBLE views are still measured and laid out, unlike GONE ones, so the banner list
		// can bind while hidden. The adapter's onItemClick callback reveals it.
		if (bannerLayout.getVisibility() == View.GONE) {
			bannerLayout.setVisibility(View.INVISIBLE);
		}

		MissionBannerManager.Companion.getInstance().loadBanner(new MissionBannerManager.MissionBannerCallback() {
			@Override
			public void onError() {
				bannerLayout.setVisibility(View.GONE);
			}

			@Override
			public void onSuccess(String json) {
				// An empty payload means there is nothing to show, so the section is hidden
				// instead of being parsed.
				if (TextUtils.isEmpty(json)) {
					bannerLayout.setVisibility(View.GONE);
					return;
				}

				MissionBannerVO missionBannerVO;
				// Malformed JSON is caught here and hides the section. A null result from Gson is
				// handled by showMissionBannerList.
				try {
					missionBannerVO = new Gson().fromJson(json, MissionBannerVO.class);
				} catch (Exception e) {
					Logger2.log("Get wrong mission banner Json");
					bannerLayout.setVisibility(View.GONE);
					return;
				}

				showMissionBannerList(missionBannerVO);
			}
		});
	}

	/**
	 * Returns true for an empty list, so a campaign with no challenges is shown in the completed
	 * state.
	 */
	public final boolean isAllChallengesClear() {
		for (int i = 0; i < twoWeeksChallenges.size(); i++) {
			if (!twoWeeksChallenges.get(i).isClear()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Wraps each campaign ChallengeInfo in a TwoWeeksChallengeInfo. Status is merged in later by
	 * showChallengeProgress, so this must run before fetchChallengeStatusData.
	 */
	public final void storeTwoWeeksChallenges(V3TwoWeeksChallengeCampaignVO campaignVO) {
		twoWeeksChallenges = new ArrayList<>();
		List<V3TwoWeeksChallengeCampaignVO.ChallengeInfo> list = campaignVO.getChallengeInfoList();
		for (V3TwoWeeksChallengeCampaignVO.ChallengeInfo info : list) {
			twoWeeksChallenges.add(new TwoWeeksChallengeInfo(info));
		}
	}

	/**
	 * Parses with dateFormat and re-formats as M/d without leading zeros, so month 03 and day 05
	 * become "3/5". The output format uses the default locale.
	 */
	public final String formatDate(String originDate){
		DateFormat outputFormat = new SimpleDateFormat("M/d");
		// パースする対象の日付形式
		Date date = null;
		try {
			date = dateFormat.parse(originDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		String fromattedDate = outputFormat.format(date);
		return fromattedDate;
	}

	public final void fetchLimitedChallenges() {
		// Reset before the request so failure counting starts fresh for the new list.
		limitedPosition = 0;
		ChallengeApi challengeApi = new ChallengeApi();
		challengeApi.requestLimitedChallenges(new BaseActivityTask((ChallengeActivity)context, this) {
			@Override
			public void onError(int statusCode, HttpAsyncTask task) {
				Logger2.log("onError. statusCode: " + statusCode);
				// Each callback marks the limited side done before anything else, so the progress
				// indicator can finish whatever the response contains.
				limitedLoaded = true;
				if (campaignLoaded && limitedLoaded) {
					((ChallengeActivity) context).finishProgress();
				}
				super.onError(statusCode, task);
			}

			@Override
			public void onMaintenance(MaintenanceType type) {
				Logger2.log("onMaintenance, Maintenance type: " + type);
				limitedLoaded = true;
				if (campaignLoaded && limitedLoaded) {
					((ChallengeActivity) context).finishProgress();
				}
				super.onMaintenance(type);
			}

			@Override
			public void onResponse(int statusCode, ApiResponse response) {
				Logger2.log("onResponse");
				limitedLoaded = true;
				if (campaignLoaded && limitedLoaded) {
					((ChallengeActivity) context).finishProgress();
				}
				V3LimitedChallengeVO limitedChallengeVO = new Gson().fromJson(response.getBody(),V3LimitedChallengeVO.class);

				// A result of 0 means success. Any other result hides the whole limited area.
				if (limitedChallengeVO.getResult()==0) {
					limitedChallenges = limitedChallengeVO.getLimitedChallengeList();
					tutorialChallenges = limitedChallengeVO.getTutorialChallengeList();
					// The whole container is hidden only when both lists are null or empty.
					if (((limitedChallenges == null || limitedChallenges.size() == 0) && (tutorialChallenges == null || tutorialChallenges.size() == 0))) {
						limitedContainer.setVisibility(View.GONE);
					} else {
						if (limitedChallenges != null && limitedChallenges.size() > 0) {
							showLimitedChallengeList();
						}
						if (tutorialChallenges != null && tutorialChallenges.size() > 0) {
							// チュートリアルチャレンジがある場合
							final TutorialChallengeInfo challenge = tutorialChallenges.get(0);
							// Only the first tutorial challenge is shown, and the click handler
							// captures it.
							tutorialChallengeLayout.setOnClickListener(view -> {
								openTutorialChallenge(challenge, view);
							});

							// Visibility changes wait until the image arrives, so the container
							// appears only once there is a tutorial picture to show.
							CustomTarget<Drawable> t = new CustomTarget<Drawable>() {
								/**
								 * チュートリアルチャレンジのイメージ表示します。
								 */
								@Override
								public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
									tutorialImageLoaded = true;
									limitedContainer.setVisibility(View.VISIBLE);

									tutorialChallengeLayout.setVisibility(View.VISIBLE);
									tutorialChallengeImage.setVisibility(View.VISIBLE);
									tutorialChallengeImage.setImageDrawable(resource);

									// A cleared tutorial shows the clear overlay and disables the
									// layout, so it cannot be opened again.
									if (challenge.isClear()) {
										// 表示状態
										tutorialChallengeClearImage.setVisibility(View.VISIBLE);

										// クリックできない状態
										tutorialChallengeLayout.setClickable(false);
										tutorialChallengeLayout.setEnabled(false);

									} else {
										tutorialChallengeClearImage.setVisibility(View.GONE);

										// クリックできる状態
										tutorialChallengeLayout.setClickable(true);
										tutorialChallengeLayout.setEnabled(true);
									}
								}

								/**
								 * Called when the image handling failed, for example if the url was invalid.
								 */
								@Override
								public void onLoadFailed(@Nullable Drawable errorDrawable) {
									tutorialImageLoaded = false;
									// The container is hidden only when the limited list cannot
									// show anything: it is null, or every image has already
									// failed. Otherwise only the tutorial views are hidden and the
									// limited list keeps the container.
									if (limitedChallenges == null || limitedPosition == limitedChallenges.size()) {
										// limited challengeがなく、tutorial challengeの画像が無い場合はlimited areaを表示させない
										limitedContainer.setVisibility(View.GONE);
									} else {
										tutorialChallengeImage.setVisibility(View.GONE);
										tutorialChallengeClearImage.setVisibility(View.GONE);
									}
								}

								@Override
								public void onLoadCleared(@Nullable Drawable placeholder) {

								}
							};

							// An empty image URL is handled like a load failure, without issuing a
							// request.
							if (TextUtils.isEmpty(challenge.getChallengeBannerImageUrl())) {
								tutorialImageLoaded = false;
								if (limitedChallenges == null || limitedPosition == limitedChallenges.size()) {
									// limited challengeがなく、tutorial challengeの画像が無い場合はlimited areaを表示させない
									limitedContainer.setVisibility(View.GONE);
								} else {
									tutorialChallengeImage.setVisibility(View.GONE);
									tutorialChallengeClearImage.setVisibility(View.GONE);
								}
							} else {
								ImageLoader.load(t, new RequestOptions(), challenge.getChallengeBannerImageUrl(), TwoWeeksChallengeFragment.this.getActivity(), VmApp.getAppContext());
							}
						} else {
							// With no tutorial challenge, only the tutorial views are hidden,
							// leaving the limited list in place.
							tutorialChallengeImage.setVisibility(View.GONE);
							tutorialChallengeClearImage.setVisibility(View.GONE);
						}
					}
				} else {
					limitedContainer.setVisibility(View.GONE);
					tutorialChallengeClearImage.setVisibility(View.GONE);
				}
			}

			// Routes the challenge's transition URL through UrlRouter as NORMAL_MUST_CAMPAIGN_KEY
			// and passes the encrypted challenge id as an extra. The intent is built from the
			// application context and started with FLAG_ACTIVITY_NEW_TASK.
			public final void openTutorialChallenge(final TutorialChallengeInfo tutorialChallenge, View view) {
				Intent intent = UrlRouter.buildIntent(VmApp.getAppContext(), tutorialChallenge.getTransitionUrl(), UrlRouter.UrlType.NORMAL_MUST_CAMPAIGN_KEY);
				intent.putExtra("encryptedChallengeId", tutorialChallenge.getEncryptedChallengeId());
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				TwoWeeksChallengeFragment.this.startActivity(intent);
			}
		});
	}

	public final void fetchCampaign() {
		((ChallengeActivity)context).showProgress();
		ChallengeApi challengeApi = new ChallengeApi();
		challengeApi.requestCampaign(new BaseActivityTask((ChallengeActivity)context, this) {
			@Override
			public void onError(int statusCode, HttpAsyncTask task) {
				Logger2.log("onError. statusCode: " + statusCode);
				// On failure, the status request never follows, so the campaign side is marked
				// done here.
				campaignLoaded = true;
				if (campaignLoaded && limitedLoaded) {
					((ChallengeActivity) context).finishProgress();
				}
				super.onError(statusCode, task);
			}

			@Override
			public void onMaintenance(MaintenanceType type) {
				Logger2.log("onMaintenance, Maintenance type: " + type);
				campaignLoaded = true;
				if (campaignLoaded && limitedLoaded) {
					((ChallengeActivity) context).finishProgress();
				}
				super.onMaintenance(type);
			}

			@Override
			public void onResponse(int statusCode, ApiResponse response) {
				Logger2.log("onResponse");
				V3TwoWeeksChallengeCampaignVO campaign = new Gson().fromJson(response.getBody(),V3TwoWeeksChallengeCampaignVO.class);

				// On success the details are shown and the challenges are stored before the status
				// request, whose response merges into them. The raw JSON is cached with setCcpTag
				// so loadChallengeData can skip this request later. campaignLoaded is left to the
				// status callbacks.
				if (campaign.getResult()==0) {
					showCampaignDetails(campaign);
					storeTwoWeeksChallenges(campaign);
					VmApp.getInstance().setCcpTag(response.getBody());
					fetchChallengeStatusData();

					// ミッション毎に日付が異なるので、マッチするかを常時チェック
					if (VmApp.getInstance().getMissionStartDate().equals(campaign.getCampaignInfo().getStartDate()) == false) {
						// 異なるならば、保存しなおす
						VmApp.getInstance().setMissionStartDate(campaign.getCampaignInfo().getStartDate());
					}
				} else if (campaign.getResult()==1 && campaign.getReason().getCode().equals("101")){
					showNoCampaignView();
				}else{
					// Any other result ends the campaign side here and hides the mission,
					// no-mission and help views.
					campaignLoaded = true;
					if (campaignLoaded && limitedLoaded) {
						((ChallengeActivity) context).finishProgress();
					}
					challengingLayout.setVisibility(View.VISIBLE);
					missionView.setVisibility(View.GONE);
					noMissionView.setVisibility(View.GONE);

					helpButton.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * When cached campaign JSON exists, the campaign request is skipped and status is fetched
	 * directly. Storing the challenges must come before fetchChallengeStatusData.
	 */
	public final void loadChallengeData() {
		((ChallengeActivity)context).showProgress();
		if(!TextUtils.isEmpty(VmApp.getInstance().getCcpTag())){
			V3TwoWeeksChallengeCampaignVO campaign = new Gson().fromJson(VmApp.getInstance().getCcpTag(),V3TwoWeeksChallengeCampaignVO.class);
			showCampaignDetails(campaign);
			storeTwoWeeksChallenges(campaign);
			fetchChallengeStatusData();
		}else{
			fetchCampaign();
		}
	}

	/**
	 * Both flags are cleared before the two chains start, so true values left from an earlier load
	 * cannot finish progress early.
	 */
	public final void refreshData(){
		campaignLoaded = false;
		limitedLoaded = false;
		loadChallengeData();
		fetchLimitedChallenges();
	}

	public final void fetchChallengeStatusData(){
		// The mission view is shown before the request returns. All three callbacks set
		// campaignLoaded, and only a result of 0 updates progress.
		challengingLayout.setVisibility(View.VISIBLE);
		missionView.setVisibility(View.VISIBLE);
		noMissionView.setVisibility(View.GONE);
		ChallengeApi challengeApi  = new ChallengeApi();
		challengeApi.requestChallengeStatus(new BaseActivityTask((ChallengeActivity)context, this) {
			@Override
			public void onError(int statusCode, HttpAsyncTask task) {
				Logger2.log("onError. statusCode: " + statusCode);
				campaignLoaded = true;
				if (campaignLoaded && limitedLoaded) {
					((ChallengeActivity) context).finishProgress();
				}
				super.onError(statusCode, task);
			}

			@Override
			public void onMaintenance(MaintenanceType type) {
				Logger2.log("onMaintenance, Maintenance type: " + type);
				campaignLoaded = true;
				if (campaignLoaded && limitedLoaded) {
					((ChallengeActivity) context).finishProgress();
				}
				super.onMaintenance(type);
			}

			@Override
			public void onResponse(int statusCode, ApiResponse response) {
				Logger2.log("onResponse");
				campaignLoaded = true;
				if (campaignLoaded && limitedLoaded) {
					((ChallengeActivity) context).finishProgress();
				}
				V3TwoWeeksChallengeStatusVO status = new Gson().fromJson(response.getBody(), V3TwoWeeksChallengeStatusVO.class);
				if (status.getResult() == 0) {
					showChallengeProgress(status);
				}
			}
		});
	}

	/**
	 * Adds one day to the end date; Calendar.add rolls over month and year boundaries. MONTH is
	 * zero-based, hence +1. DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting 1 gives an index
	 * 0 to 6 into weekdayArray; an end date on a Saturday gives Sunday and index 0. The text is
	 * built from strNextMissionDate with the month, day and weekday.
	 */
	public final String getNextMissionDateText(String endDate){
		Calendar cal = Calendar.getInstance();
		try {
			cal.setTime(dateFormat.parse(endDate));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		cal.add(Calendar.DATE, 1);
		int month = cal.get(Calendar.MONTH) + 1;
		int day = cal.get(Calendar.DAY_OF_MONTH);
		int weekDayNumber = cal.get(Calendar.DAY_OF_WEEK);
		String weekRay = ArrayUtil.getItem(getActivity(), R.array.weekdayArray, weekDayNumber - 1);
		String formatted = String.format(VmApp.getAppContext().getString(R.string.strNextMissionDate), month, day, weekRay);
		return formatted;
	}

	/**
	 * Uses the same DAY_OF_WEEK-minus-one mapping into weekdayArray, without shifting the date.
	 */
	public final String getWeekdayText(String dateStr){
		Calendar cal = Calendar.getInstance();
		try {
			cal.setTime(dateFormat.parse(dateStr));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		int weekDayNumber = cal.get(Calendar.DAY_OF_WEEK);
		String weekRay = ArrayUtil.getItem(VmApp.getAppContext(), R.array.weekdayArray, weekDayNumber - 1);
		return weekRay;
	}

	public final void setupBannerAdapter() {
		bannerAdapter = new MissionBannerAdapter(getActivity(), getActivity());
		bannerAdapter.setListener(new MissionBannerAdapter.OnBannerActionListener() {
			@Override
			public void onItemClick(int position) {
				bannerLayout.setVisibility(View.VISIBLE);
				bannerRecyclerView.requestLayout();
			}

			@Override
			public void onImageLoadFailed(int position) {
				// Relies on missionBanners having been set before the adapter received banners.
				// With 2 banners, the second failure hides the section.
				bannerPosition++;
				if (bannerPosition == missionBanners.size()) {
					bannerLayout.setVisibility(View.GONE);
				}
			}
		});

		bannerRecyclerView.setAdapter(bannerAdapter);
	}

	public final void setupLimitedAdapter() {
		// Kept INVISIBLE until the first limited image loads, so empty rows are never drawn.
		limitedRecyclerView.setVisibility(View.INVISIBLE);
		limitedAdapter = new LimitedChallengeAdapter(context, context.getApplicationContext());
		limitedAdapter.setListener(new LimitedChallengeAdapter.BannerListener() {
			@Override
			public void onImageLoaded(int position) {
				if (limitedContainer.getVisibility() != View.VISIBLE) {
					// FrameLayoutを表示
					limitedContainer.setVisibility(View.VISIBLE);
				}
				if (limitedRecyclerView.getVisibility() != View.VISIBLE) {
					limitedRecyclerView.setVisibility(View.VISIBLE);
				}
				limitedRecyclerView.requestLayout();
			}

			@Override
			public void onImageFailed(int position) {
				// When every limited image has failed, the container stays only if the tutorial
				// image is shown. Otherwise the whole area is hidden.
				limitedPosition++;

				if (limitedChallenges == null || limitedPosition == limitedChallenges.size()) {
					if (tutorialImageLoaded) {
						// tutorial challengeの画像が取得できている場合は、FrameLayoutは表示させたままで、limitedのRecyclerViewだけ表示させない
						limitedRecyclerView.setVisibility(View.GONE);
					} else {
						// limited challengeがなく、tutorial challengeの画像が無い場合はlimited areaを表示させない
						limitedContainer.setVisibility(View.GONE);
					}
				}
			}
		});

		limitedRecyclerView.setAdapter(limitedAdapter);
	}

	public final void setupMissionAdapter() {
		// Only the adapter is set up here. Items are pushed later by refreshMissionAdapter.
		missionAdapter = new MissionAdapter(context, context.getApplicationContext());
		missionRecyclerView.setAdapter(missionAdapter);
	}

	/**
	 * Must run before any adapter setup or fetch, because those read the fields assigned here. The
	 * start and end date views use the bundled Oswald font.
	 */
	public final void bindViews(View rootView) {
		challengingLayout = rootView.findViewById(R.id.challengingLayout);

		missionView = rootView.findViewById(R.id.mission_view);

		noMissionView = rootView.findViewById(R.id.no_mission_view);
		noMissionImage = rootView.findViewById(R.id.no_mission_image);

		missionCompleteAnimationView = rootView.findViewById(R.id.mission_complete_animation_view);
		stampView = rootView.findViewById(R.id.getStampView);
		missionTitleView = rootView.findViewById(R.id.mission_title_view);

		missionBackgroundView = rootView.findViewById(R.id.mission_background_view);
		startDateView = rootView.findViewById(R.id.start_date);
		startWeekdayView = rootView.findViewById(R.id.start_weekday);
		endDateView = rootView.findViewById(R.id.end_date);
		endWeekdayView = rootView.findViewById(R.id.end_weekday);
		nextMissionDateView = rootView.findViewById(R.id.nextMissionDate);
		tutorialChallengeLayout = rootView.findViewById(R.id.tutorial_challenge_layout);
		tutorialChallengeImage = rootView.findViewById(R.id.tutorial_challenge_image);
		tutorialChallengeClearImage = rootView.findViewById(R.id.tutorial_challenge_clear_image);
		limitedContainer = rootView.findViewById(R.id.limited_container);
		bannerRecyclerView = rootView.findViewById(R.id.banner_recyclerview);
		missionRecyclerView = rootView.findViewById(R.id.mission_recyclerview);
		limitedRecyclerView = rootView.findViewById(R.id.limited_recyclerview);
		bannerLayout = rootView.findViewById(R.id.bannerView);
		scrollView = rootView.findViewById(R.id.scrollView);

		scrollView.setOnScrollStoppedListener(() -> onScrollStopped());

		helpButton = rootView.findViewById(R.id.help);
		helpButton.setOnClickListener(helpClickListener);

		Typeface numTypeFace = Typeface.createFromAsset(getContext().getAssets(), "Oswald-Regular.ttf");
		startDateView.setTypeface(numTypeFace);
		endDateView.setTypeface(numTypeFace);

		bannerRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		missionRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		limitedRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

		// Decreasing scrollY hides the host's navigation and increasing scrollY shows it. An
		// unchanged value leaves it as is. lastScrollY belongs to this listener only.
		scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
			public float lastScrollY = 0;

			@Override
			public void onScrollChanged() {
				final ChallengeActivity activity = (ChallengeActivity) getActivity();
				// getActivity() returns null once the fragment is detached, and scroll events are
				// then ignored.
				if (activity == null) {
					return;
				}

				if (scrollView.getScrollY() < lastScrollY) {
					activity.setNavigationShown(false);
				} else if (scrollView.getScrollY() > lastScrollY) {
					activity.setNavigationShown(true);
				}

				lastScrollY = scrollView.getScrollY();
			}
		});
	}


	public final void onScrollStopped() {
		final ChallengeActivity activity = (ChallengeActivity) getActivity();
		if (activity == null) {
			return;
		}

		// Whenever scrolling stops, the navigation is hidden regardless of direction.
		activity.setNavigationShown(false);
	}

	/**
	 * Kept as a field so bindViews can attach one listener instance that delegates to
	 * onHelpClicked.
	 */
	public final View.OnClickListener helpClickListener = view -> onHelpClicked(view);

	public final void onHelpClicked(View view) {
		Intent intent = new Intent(VmApp.getAppContext(), WebViewActivity.class);
		intent.putExtra("url", ApiEndpoints.getTwoWeeksChallengeHelpUrl());
		// The title extra is passed as a string resource id (an int), not as text.
		intent.putExtra("title", R.string.strMissionIntroductionTitle);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	@Override
	public boolean isStateResumed() {
		return isResumed();
	}

	/**
	 * Marks the campaign side done and finishes progress only if the limited side has also
	 * reported. The no-mission image is chosen by language_code: "en", "zh-CN" and "ko" each get
	 * their own image, and any other code gets the default. If the download fails, the bundled
	 * challenge_mission_none image is shown.
	 */
	public final void showNoCampaignView(){
		campaignLoaded = true;
		if (limitedLoaded) {
			((ChallengeActivity) context).finishProgress();
		}
		challengingLayout.setVisibility(View.VISIBLE);
		missionView.setVisibility(View.GONE);
		noMissionView.setVisibility(View.VISIBLE);
		String url;
		final String languageCode = VmApp.getAppContext().getString(R.string.language_code);
		if (languageCode.equals("en")) {
			url = "https://contents.app.example/images/2weeks_challenge/none_en.png";
		} else if (languageCode.equals("zh-CN")) {
			url = "https://contents.app.example/images/2weeks_challenge/none_ch.png";
		} else if (languageCode.equals("ko")) {
			url = "https://contents.app.example/images/2weeks_challenge/none_kr.png";
		} else {
			url = "https://contents.app.example/images/2weeks_challenge/none_jp.png";
		}

		ImageLoader.load(new CustomTarget<Drawable>() {
			@Override
			public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
				noMissionImage.setImageDrawable(resource);
			}

			@Override
			public void onLoadFailed(@Nullable Drawable errorDrawable) {
				// Show default image
				noMissionImage.setImageResource(R.mipmap.challenge_mission_none);
				noMissionImage.setVisibility(View.VISIBLE);
			}

			@Override
			public void onLoadCleared(@Nullable Drawable placeholder) { }
		}, new RequestOptions(), url, getActivity(), VmApp.getAppContext());
	}
	public final void showMissionBannerList(@Nullable MissionBannerVO missionBannerVO) {
		if (missionBannerVO == null || missionBannerVO.getMissionBanners() == null || missionBannerVO.getMissionBanners().size() == 0) {
			// An empty list is stored instead of null so the banner failure counter compares
			// against size 0.
			missionBanners = new ArrayList<>();
			bannerLayout.setVisibility(View.GONE);
			return;
		}

		List<MissionBannerVO.MissionBanner> banners = missionBannerVO.getMissionBanners();
		missionBanners = banners;

		bannerAdapter.setBanners(banners);
	}

	/**
	 * Fills the date and weekday texts, then loads the background with white as the error
	 * placeholder. For campaign type 2, the mission list gets 20dp side margins and a 120dp top
	 * margin, applied only once the image is ready.
	 */
	public final void showCampaignDetails(@NonNull V3TwoWeeksChallengeCampaignVO campaignVO) {
		startDateView.setText(formatDate(campaignVO.getCampaignInfo().getStartDate()));
		endDateView.setText(formatDate(campaignVO.getCampaignInfo().getEndDate()));
		startWeekdayView.setText(getWeekdayText(campaignVO.getCampaignInfo().getStartDate()));
		endWeekdayView.setText(getWeekdayText(campaignVO.getCampaignInfo().getEndDate()));
		nextMissionDateView.setText(getNextMissionDateText(campaignVO.getCampaignInfo().getEndDate()));

		RequestOptions options = new RequestOptions().error(R.color.white);
		ImageLoader.load(new CustomTarget<Drawable>() {
			@Override
			public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
				if (campaignVO.getCampaignInfo().getCampaignType() == 2) {
					LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) missionRecyclerView.getLayoutParams();
					layoutParams.setMargins((int)DpUtil.dpToPx(20.0F), (int)DpUtil.dpToPx(120.0F), (int)DpUtil.dpToPx(20.0F), 0);
					missionRecyclerView.setLayoutParams(layoutParams);
				}
				missionBackgroundView.setImageDrawable(resource);
			}

			@Override
			public void onLoadFailed(@Nullable Drawable errorDrawable) {
				// Resources are touched only while the fragment is still attached to an activity.
				if (!TwoWeeksChallengeFragment.this.isDetached() && getActivity() != null) {
					missionBackgroundView.setBackgroundColor(VmApp.getInstance().getColor(R.color.white));
				}
			}

			@Override
			public void onLoadCleared(@Nullable Drawable placeholder) { }
		}, options, campaignVO.getCampaignInfo().getBackGroundImageUrl(), getActivity(), VmApp.getAppContext());
	}

	public final void showLimitedChallengeList() {
		// Keeps the list INVISIBLE unless it is already shown. The adapter's onImageLoaded
		// callback makes it visible.
		if (limitedRecyclerView.getVisibility() != View.VISIBLE) {
			limitedRecyclerView.setVisibility(View.INVISIBLE);
		}

		limitedAdapter.setChallenges(limitedChallenges);
	}

	public final void refreshMissionAdapter() {
		missionAdapter.setChallenges(twoWeeksChallenges);
	}

	/**
	 * Attaches each status entry to the challenge with the same encrypted id. clearCount starts
	 * from the consecutive-achievement count, or 0 without status. If every challenge is clear,
	 * the completion stamp is shown and the count rises by one. Otherwise the stamp index is the
	 * count capped at 5. The band index is the count capped at 6. For example, count 2 not all
	 * clear gives stamp 2 and band 2, while count 5 all clear becomes 6 and gives band 6.
	 */
	public final void showChallengeProgress(@Nullable V3TwoWeeksChallengeStatusVO statusVO) {
		for (TwoWeeksChallengeInfo challenge: twoWeeksChallenges) {
			if (statusVO != null && statusVO.getChallengeInfoList() != null) {
				for (V3TwoWeeksChallengeStatusVO.ChallengeInfo challengeInfo: statusVO.getChallengeInfoList()) {
					if (challenge.getEncryptedChallengeId().equals(challengeInfo.getEncryptedChallengeId())) {
						challenge.setStatusVO(challengeInfo);
					}
				}
			}
		}

		int clearCount = statusVO == null ? 0 : statusVO.getCampaignInfo().getNumberOfContinuousAchievement();

		if (isAllChallengesClear()) {
			missionCompleteAnimationView.setVisibility(View.VISIBLE);
			stampView.setImageResource(R.mipmap.challenge_mission_complete_text);
			// The increment makes the band and the analytics value include the current campaign's
			// completion.
			clearCount++;
		} else {
			missionCompleteAnimationView.setVisibility(View.GONE);

			if (clearCount < 5) {
				stampView.setImageResource(stampImages[clearCount]);
			} else {
				stampView.setImageResource(stampImages[5]);
			}
		}

		if (clearCount < 6) {
			missionTitleView.setImageResource(bandImages[clearCount]);
		} else {
			missionTitleView.setImageResource(bandImages[6]);
		}

		refreshMissionAdapter();
		Map<String, String> trackParams = new HashMap<>();
		// The final clearCount is reported as the consecutive-achievement parameter of the screen
		// view.
		trackParams.put(AnalyticsKey.CHALLENGE_CONSECUTIVE_ACHIEVEMENTS.getKey(), Integer.toString(clearCount));
		AnalyticsTracker.trackScreen(getActivity(), ScreenName.SCREEN_VIEW_TWO_WEEKS_CHALLENGE, trackParams);
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Cached here because request callbacks can fire after getActivity() would return null.
		context = getActivity();
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		final View rootView = inflater.inflate(R.layout.fragment_two_weeks_challenge, container, false);

		// Views are bound before the adapters are set up, because the setup methods attach
		// adapters to these RecyclerViews.
		bindViews(rootView);
		setupMissionAdapter();
		setupLimitedAdapter();
		setupBannerAdapter();

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Banners and challenge data are reloaded on every resume, not just on first creation.
		loadMissionBanners();
		refreshData();
		VmApp.getInstance().attachDataStore(getActivity(), "2週間チャレンジ - TOP");
	}
}
