/*
 * Shows the server's playlists either as a grid or as flippable cards, and keeps the play state
 * marker in step with playback. onCreate wires the views, a PlayerController and the shared
 * PlaylistManager, then starts in grid layout. loadPlaylist runs from onNewIntent always and from
 * onResume when the manager holds no playlists. It fills the manager and both adapters, or shows
 * an error dialog that leads to NewsActivity. Grid visibility is the only record of the current
 * layout: onLayoutSwitch, onStart, getCurrentPlaylist and the playback callbacks all test it, and
 * the callbacks update only the visible adapter.
 */
package jp.co.galrevik.vmapp.ui.music;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;

import com.zaltador.cokeon.R;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.ui.BaseActivity;
import jp.co.galrevik.vmapp.ui.common.VmHeaderLayout;
import jp.co.galrevik.vmapp.ui.music.detail.TrackListActivity;
import jp.co.galrevik.vmapp.ui.news.NewsActivity;

import se.emilsjolander.flipview.FlipView;
import se.emilsjolander.flipview.OverFlipMode;
import se.emilsjolander.flipview.VmFlipView;

import unnamed.ApiCallback;
import unnamed.ApiResponse;
import unnamed.AppLog;
import unnamed.DialogAction;
import unnamed.BaseDialogFragment3;
import unnamed.ErrorDialogFactory;
import unnamed.GlobalNavigationFragment;
import unnamed.DownloadCallback;
import unnamed.ModelDownloadTask;
import unnamed.ImageUtils;
import unnamed.PlayerController;
import unnamed.Playlist;
import unnamed.PlaylistActionListener;
import unnamed.PlaylistFlipAdapter;
import unnamed.PlaylistGridAdapter;
import unnamed.PlaylistGridListener;
import unnamed.PlaylistManager;
import unnamed.PlaylistRequest;
import unnamed.ProgressDialogFragment;
import unnamed.ViewSwitchListener;
import unnamed.AsyncRequestTask;

public class MusicActivity extends BaseActivity implements
        ViewSwitchListener, DialogAction.DialogDismissListener,
        PlaylistGridListener.PlaylistGridActionListener, PlaylistActionListener,
        VmHeaderLayout.OnMusicLayoutChangeListener, VmFlipView.OnFlipListener, VmFlipView.OnOverFlipListener {

    // 「プレイリストを取得中」判定フラグ
    private boolean inProcessOfGettingPlaylist = false;

    /**
     * Both adapters are given the same playlist list; only one of the two views is visible at a
     * time.
     */
    private GridView gridView;
    private VmFlipView flipView;
    private PlaylistGridAdapter gridAdapter;
    private PlaylistFlipAdapter flipAdapter;

    private ImageButton menuRightActionImage;
    private View backgroundView;
    /**
     * Captured once in onCreate, so background decodes always use the size of the layout's
     * original background, even after it has been replaced.
     */
    private Drawable backgroundDrawable;

    /**
     * Card layout is hidden and shown through this container, while grid layout toggles the
     * GridView itself.
     */
    private View flipViewContainer;

    private PlayerController playerController;

    /**
     * Reacquired from PlaylistManager.getInstance in onResume and, when null, in onNewIntent.
     */
    private PlaylistManager playlistManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLog.info("onCreate is called.");

        // On Lollipop and later the content is laid out behind the system bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            findViewById(android.R.id.content).setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

        this.setContentView(R.layout.activity_music);

        setupHeaderMenu(VmHeaderLayout.LeftButton.MENU, "ミュージック", VmHeaderLayout.RightButton.MUSIC);
        setupMenu();

        menuRightActionImage = (ImageButton) findViewById(R.id.headerMenuRightActionImg);

        backgroundView = findViewById(R.id.layout);
        backgroundDrawable = backgroundView.getBackground();

        playerController = new PlayerController(this);
        playerController.setActive(true);

        playlistManager = PlaylistManager.getInstance(this);
        // The controller gets the manager before restoreState runs, so restored state is read
        // through the same instance the controller uses.
        playerController.setPlaylistManager(playlistManager);
        playlistManager.restoreState();

        SlidingUpPanelLayout slidingUpPanelLayout = (SlidingUpPanelLayout) findViewById(R.id.slidingLayout);
        playerController.setSlidingLayout(slidingUpPanelLayout);

        gridAdapter = new PlaylistGridAdapter(R.layout.list_item_playlist);
        gridAdapter.setListener(this);

        gridView = (GridView) findViewById(R.id.gridView);
        gridView.setHorizontalSpacing(5);

        gridView.setAdapter(gridAdapter);

        flipAdapter = new PlaylistFlipAdapter(R.layout.page_playlist);
        flipAdapter.setListener(this);

        flipView = (VmFlipView) findViewById(R.id.flipView);
        flipView.setAdapter(flipAdapter);
        flipView.setOnFlipListener(this);

        flipView.peakNext(true);
        flipView.setOverFlipMode(OverFlipMode.RUBBER_BAND);
        flipView.setOnOverFlipListener(this);

        flipViewContainer = findViewById(R.id.flipViewContainer);

        // The grid adapter is still empty here, so changeLayoutToGridView fills it from the
        // manager's restored playlists.
        changeLayoutToGridView();
    }

    @Override
    public void setupHeaderMenu(VmHeaderLayout.LeftButton level, String title, VmHeaderLayout.RightButton headerMenuLayout) {
        super.setupHeaderMenu(level, title, headerMenuLayout);

        // vmHeader can be null here, so the layout-switch listener is only attached when a
        // header exists.
        if (vmHeader != null) {
            vmHeader.setOnMusicLayoutChangeListener(this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        AppLog.info("onNewIntent is called.");

        // playlistManager is set in onCreate; the check only covers the case where it is still
        // unset.
        if (playlistManager == null) {
            playlistManager = PlaylistManager.getInstance(this);
        }
        playlistManager.restoreState();

        // 更新された再生状態とともに、プレイリストを表示する。
        flipAdapter.notifyDataSetChanged();
        gridAdapter.notifyDataSetChanged();

        // Unlike onResume, this always asks the server, even when playlists are already held.
        loadPlaylist();
    }

    @Override
    public void onStart() {
        super.onStart();

        // The data store label follows the visible layout, using the same two strings as
        // onLayoutSwitch.
        if (gridView.getVisibility() == View.VISIBLE) {
            VmApp.getInstance().attachDataStore("プレイリスト（グリッド表示）");
        } else {
            VmApp.getInstance().attachDataStore("プレイリスト（カード表示）");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        playlistManager = PlaylistManager.getInstance(this);
        if (playlistManager.getPlayingTrack() != null) {
            playerController.showPanel();
        }

        // The manager is connected before its playlists are checked.
        playlistManager.connect();

        List<Playlist> playlistList = playlistManager.getPlaylists();
        // A fresh request is made only when nothing is held. For example, returning with playlists
        // already loaded sends no request.
        if (playlistList == null || playlistList.isEmpty()) {
            loadPlaylist();
        }
    }

    /**
     * The flag blocks overlapping requests. It is cleared after a non-empty response, on error
     * code 950, or in showErrorAndGoToNews.
     */
    private synchronized void loadPlaylist() {
        // プレイリスト取得中の場合には、実行しない。
        if (inProcessOfGettingPlaylist) {
            AppLog.debug("inProcessOfGettingPlaylist=true");
            return;
        }
        inProcessOfGettingPlaylist = true;

        showProgress();

        PlaylistRequest playlistRequest = new PlaylistRequest();
        playlistRequest.send(new ApiCallback(this) {
                    @Override
                    public void onResponse(int statusCode, ApiResponse response) {
                        AppLog.info("onResponse is called. response=" + response);

                        if (playlistManager.getPlayingTrack() != null) {
                            playerController.showPanel();
                        }

                        // Top-level payload values: the background image URL and a color code that
                        // is shared by every playlist in the list.
                        Map<String, String> payloadMap = response.getMap();

                        String backgroundImageUrl = payloadMap.get("backgroundImageUrl");
                        // The background download starts before the list is checked, so it runs
                        // even when an empty list leads to the error dialog.
                        loadBackgroundImage(backgroundImageUrl);

                        String timePeriodColorCode = payloadMap.get("timePeriodColorCode");

                        List<Playlist> playlistList = new ArrayList<Playlist>();

                        List<Map<String, String>> list = response.getList();
                        AppLog.info("list size=" + list.size());

                        // An empty list is handled like a failed request: error dialog, then
                        // NewsActivity.
                        if (list.isEmpty()) {
                            AppLog.info("プレイリストが0件のため、エラーダイアログを表示");
                            showErrorAndGoToNews();
                        } else {
                            for (Map<String, String> map : list) {
                                // Long.valueOf and Integer.valueOf throw NumberFormatException
                                // when "id" or "label" is absent or not a number.
                                Long id = Long.valueOf(map.get("id"));
                                String imageUrl = map.get("imageUrl");
                                String name = map.get("title");
                                Integer createType = Integer.valueOf(map.get("label"));
                                String occasionCode = map.get("occasionCode");
                                String brandCode = map.get("brandCode");
                                String titleColorCode = map.get("brandColorCode");

                                // Each playlist gets the shared timePeriodColorCode plus its own
                                // brandColorCode as title color.
                                Playlist playlist = new Playlist(id, imageUrl, name, createType,
                                        timePeriodColorCode, titleColorCode, occasionCode, brandCode);
                                playlistList.add(playlist);
                            }

                            // The manager is updated before the adapters, so a later layout switch
                            // that reads getPlaylists sees this list.
                            playlistManager.setPlaylists(playlistList);

                            // Both adapters get the new list, so the hidden one is current when
                            // the layout switches.
                            gridAdapter.setPlaylists(playlistList);
                            gridAdapter.notifyDataSetChanged();
                            flipAdapter.setPlaylists(playlistList);
                            flipAdapter.notifyDataSetChanged();

                            // Safe because this branch has at least one playlist, so
                            // flipToFirstPage never targets position -1.
                            flipToFirstPage();
                            finishProgress();

                            // The flag is cleared here only after a non-empty list has been
                            // applied.
                            inProcessOfGettingPlaylist = false;

                            ProgressDialogFragment progressDialogFragment = ProgressDialogFragment.newInstance();
                            progressDialogFragment.show(getFragmentManager(), ProgressDialogFragment.class.getSimpleName());
                        }
                    }

                    @Override
                    public void onError(int intComErrCode, int intAppErrCode, AsyncRequestTask error) {
                        // Only error code 950 keeps the user on this screen: progress ends, the
                        // flag is cleared, and the base ApiCallback handling runs. Every other
                        // code goes through showErrorAndGoToNews.
                        if (intComErrCode != 950) {
                            showErrorAndGoToNews();
                        } else {
                            finishProgress();
                            inProcessOfGettingPlaylist = false;
                            super.onError(intComErrCode, intAppErrCode, error);
                        }
                    }
                });
    }

    /**
     * Whatever status the dialog returns, NewsActivity is started as a new task and this activity
     * finishes. Progress and the flag are cleared right away, without waiting for the dialog.
     */
    private void showErrorAndGoToNews() {
        BaseDialogFragment3 dialogFragment = ErrorDialogFactory.create();
        dialogFragment.setResultListener(new BaseDialogFragment3.ResultListener() {
            @Override
            public void onResult(BaseDialogFragment3 action, int status) {
                Intent newsIntent = new Intent(getApplicationContext(), NewsActivity.class);
                newsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(newsIntent);
                finish();
            }
        });
        dialogFragment.show(getFragmentManager(), ErrorDialogFactory.class.getSimpleName());

        finishProgress();

        inProcessOfGettingPlaylist = false;
    }

    /**
     * 画面下部のグローバルナビゲーションを表示する。
     */
    private void setupMenu() {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.global_navigation_fragment_container, new GlobalNavigationFragment())
                .commit();
    }

    private void loadBackgroundImage(String imageUrl) {
        // ImageUtils chooses the cache file for the URL, and the download writes to that file.
        final File imageFile = ImageUtils.getCacheFile(this, imageUrl);
        ModelDownloadTask imageDownloadTask = new ModelDownloadTask(imageUrl, imageFile, new DownloadCallback() {
            @Override
            public void onDownloadFinished() {
                String imagePath = imageFile.getPath();
                AppLog.info("ダウンロードが完了しました。imagePath=" + imagePath);
                // The download finishes on a worker thread from THREAD_POOL_EXECUTOR, so it can
                // overlap other AsyncTasks. The bitmap is decoded sampled to the original
                // background's intrinsic width and height.
                Bitmap resizedBitmap = ImageUtils.decodeSampledBitmap(imagePath,
                        backgroundDrawable.getIntrinsicWidth(), backgroundDrawable.getIntrinsicHeight());

                Drawable drawable = new BitmapDrawable(getResources(), resizedBitmap);
                backgroundView.setBackground(drawable);
            }

            @Override
            public void onDownloadCancelled() {
                // On cancel the current background is left unchanged.
                AppLog.info("ダウンロードがキャンセルされました");
            }
        });
        imageDownloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onLayoutSwitch() {
        // グリッド表示中ならカード表示に、カード表示中ならグリッド表示に切り替える。
        if (gridView.getVisibility() == View.VISIBLE) {
            VmApp.getInstance().attachDataStore("プレイリスト（カード表示）");
            changeLayoutToFlipView();
        } else {
            VmApp.getInstance().attachDataStore("プレイリスト（グリッド表示）");
            changeLayoutToGridView();
        }
    }

    /**
     * This updates whatever the grid adapter holds. If the playlist is playing, it is marked. If
     * it is only paused, clearPlayingState runs. If no playlist is playing, resetPlayingState
     * runs.
     */
    private void changeLayoutToGridView() {
        AppLog.info("changeLayoutToGridView is called.");

        gridView.setVisibility(View.VISIBLE);
        flipViewContainer.setVisibility(View.INVISIBLE);

        menuRightActionImage.setImageResource(R.mipmap.header_icon_card);

        // On this path the play state is not synced, only the list is set.
        if (gridAdapter.isEmpty()) {
            gridAdapter.setPlaylists(playlistManager.getPlaylists());
        } else {
            // 再生状態を反映する。
            Playlist localPlaylist = playlistManager.getPlayingPlaylist();
            if (localPlaylist != null) {
                if (playlistManager.isPlaying()) {
                    gridAdapter.setPlayingPlaylist(localPlaylist);
                } else {
                    gridAdapter.clearPlayingState();
                }
            } else {
                gridAdapter.resetPlayingState();
            }
        }

        gridAdapter.notifyDataSetChanged();

    }

    /**
     * Unlike the grid path, play state is synced even right after filling an empty adapter, as
     * long as it ends up non-empty.
     */
    private void changeLayoutToFlipView() {
        AppLog.info("changeLayoutToFlipView is called.");

        gridView.setVisibility(View.INVISIBLE);
        flipViewContainer.setVisibility(View.VISIBLE);

        menuRightActionImage.setImageResource(R.mipmap.header_icon_grid);

        if (flipAdapter.isEmpty()) {
            flipAdapter.setPlaylists(playlistManager.getPlaylists());
            flipAdapter.notifyDataSetChanged();

            // The fill can leave the adapter empty when the manager has no playlists; flipping
            // would then target position -1.
            if (!flipAdapter.isEmpty()) {
                flipToFirstPage();
            }
        }

        if (!flipAdapter.isEmpty()) {
            // 再生状態を反映する。
            Playlist localPlaylist = playlistManager.getPlayingPlaylist();
            if (localPlaylist != null) {
                if (playlistManager.isPlaying()) {
                    flipAdapter.setPlayingPlaylist(localPlaylist);
                } else {
                    flipAdapter.clearPlayingState();
                }
            } else {
                flipAdapter.resetPlayingState();
            }
            flipAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onFlippedToPage(FlipView v, int position, long id) {
        AppLog.info("onFlippedToPage is called. position=" + position);
    }

    @Override
    public void onOverFlip(FlipView v, OverFlipMode mode,
                           boolean overFlippingPrevious, float overFlipDistance, float flipDistancePerPage) {
        AppLog.debug("onOverFlip is called.");
    }

    /**
     * The name says first page, but the code flips to position getCount() - 1. For example, with 5
     * playlists it flips to page 4. Callers must ensure the adapter is non-empty.
     */
    private void flipToFirstPage() {
        AppLog.info("flipToFirstPage is called.");
        AppLog.debug("playlistFlipAdapter.getCount():" + flipAdapter.getCount());
        AppLog.debug("vmFlipView.getCurrentPage():" + flipView.getCurrentPage());
        flipView.flipTo(flipAdapter.getCount() - 1);
    }

    @Override
    public void showTrackList(final Playlist vmPlaylist) {
        AppLog.info("showTrackList is called. vmPlaylist=" + vmPlaylist);
        Intent intent = new Intent(getApplicationContext(), TrackListActivity.class);
        // TrackListActivity reads the playlist back from the "vmPlaylist" extra.
        intent.putExtra("vmPlaylist", vmPlaylist);

        startActivity(intent);
    }

    @Override
    public void playPlaylist(Playlist vmPlaylist) {
        AppLog.info("play is called. vmPlaylist=" + vmPlaylist);
        // A null playlist is ignored with a warning.
        if (vmPlaylist == null) {
            AppLog.warn("vmPlaylist is required.");
            return;
        }

        // Tapping the playlist that is already current toggles play and pause; any other playlist
        // starts from its first track.
        if (PlaylistManager.isSamePlaylist(vmPlaylist, playlistManager.getPlayingPlaylist())) {
            // 再生中のプレイリストと同じ場合。
            playlistManager.togglePlayPause();
            return;
        } else {
            // 別のプレイリストの場合。
            playlistManager.playFromTop(vmPlaylist);
            return;
        }
    }

    @Override
    public void sharePlaylist(Playlist vmPlaylist) {
        AppLog.info("share is called. vmPlaylist=" + vmPlaylist);
        playlistManager.share(vmPlaylist);
    }

    /**
     * Paused and stopped both clear the mark on the visible adapter only. The hidden adapter
     * catches up when changeLayoutTo* runs.
     */
    @Override
    public void onPlaybackPaused(Playlist vmPlaylist) {
        AppLog.info("changeStatePause is called. vmPlaylist=" + vmPlaylist);

        playerController.showPaused();
        if (gridView.getVisibility() == View.VISIBLE) {
            gridAdapter.clearPlayingState();
            gridAdapter.notifyDataSetChanged();
        } else {
            flipAdapter.clearPlayingState();
            flipAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPlaybackPlaying(Playlist vmPlaylist) {
        AppLog.info("changeStatePlaying is called. vmPlaylist=" + vmPlaylist);

        // Showing the panel here ensures it appears on the first playback even if no track was
        // playing when onResume or the response ran.
        playerController.showPanel();
        playerController.showPlaying();

        if (gridView.getVisibility() == View.VISIBLE) {
            gridAdapter.setPlayingPlaylist(vmPlaylist);
            gridAdapter.notifyDataSetChanged();
        } else {
            flipAdapter.setPlayingPlaylist(vmPlaylist);
            flipAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPlaybackStopped(Playlist vmPlaylist) {
        AppLog.info("changeStateStop is called. vmPlaylist=" + vmPlaylist);

        playerController.showStopped();

        if (gridView.getVisibility() == View.VISIBLE) {
            gridAdapter.clearPlayingState();
            gridAdapter.notifyDataSetChanged();
        } else {
            flipAdapter.clearPlayingState();
            flipAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPlayerStateRefresh() {
        playerController.refresh();
    }

    @Override
    public Playlist getCurrentPlaylist() {
        if (gridView.getVisibility() == View.VISIBLE) {
            return null;
        } else {
            return (Playlist) flipView.getAdapter().getItem(flipView.getCurrentPage());
        }
    }
}
