/*
 * Shows online call-flash themes in a two-column grid and tracks each theme's download state.
 * Themes are fetched page by page through ThemeSyncManager into the shared themes list, and
 * ThemeAdapter binds that list. Download callbacks from ThemeDownloadApi change a theme's state
 * code (0 to 100 for progress, 101 downloaded, 102 or 103 download button) and refresh its row.
 * The download listener is added in onViewCreated and removed in onDestroy. EventBus is registered
 * in onCreate and unregistered in onDestroy, and each ThemeChangedEvent rebinds the grid. The
 * hosting activity must be a CallFlashShowActivity, because the ad padding code casts to it.
 */
package com.fentedex.flashlight.activity;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.fentedex.flashlight.ApplicationEx;
import com.fentedex.flashlight.callflash.PreferenceStore;
import com.fentedex.flashlight.executor.TaskScheduler;
import com.fentedex.flashlight.util.ChannelUtil;
import com.fentedex.flashlight.util.CommonUtil;
import com.fentedex.flashlight.util.DisplayUtils;
import com.fentedex.flashlight.util.LanguageManager;
import com.fentedex.flashlight.view.CircleImageView;
import com.fentedex.flashlight.view.CircleProgressBar;
import com.fentedex.flashlight.view.GridSpacingItemDecoration;
import com.fentedex.flashlightfk.R;
import com.fentedex.onlinethemes.api.ThemeDownloadApi;
import com.fentedex.onlinethemes.api.ThemeFileApi;
import com.fentedex.onlinethemes.api.ThemeSyncManager;
import com.fentedex.onlinethemes.callback.ThemeDownloadListener;
import com.fentedex.onlinethemes.callback.ThemeSyncCallback;
import com.fentedex.onlinethemes.theme.OnlineTheme;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 在线主题列表Fragment
 */
public class OnlineThemeListFragment extends Fragment implements
        SwipeRefreshLayout.OnRefreshListener, ThemeDownloadListener {

    /**
     * Contact names for the fake caller shown on each card. It has the same length (10) as
     * headerResIds, so one theme id picks the same index in both arrays.
     */
    public static final int callNameResIds[] = new int[]{
            R.string.theme_call_name1,
            R.string.theme_call_name2,
            R.string.theme_call_name3,
            R.string.theme_call_name4,
            R.string.theme_call_name5,
            R.string.theme_call_name6,
            R.string.theme_call_name7,
            R.string.theme_call_name8,
            R.string.theme_call_name9,
            R.string.theme_call_name10,
    };

    public static final int headerResIds[] = new int[]{
            R.drawable.ico_head_1,
            R.drawable.ico_head_2,
            R.drawable.ico_head_3,
            R.drawable.ico_head_4,
            R.drawable.ico_head_5,
            R.drawable.ico_head_6,
            R.drawable.ico_head_7,
            R.drawable.ico_head_8,
            R.drawable.ico_head_9,
            R.drawable.ico_head_10
    };
    /**
     * Scroll state reported by ScrollListener. onDownloading skips its work unless this is
     * SCROLL_STATE_IDLE.
     */
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private ThemeAdapter adapter;
    private View emptyView;
    private int scrollState = RecyclerView.SCROLL_STATE_IDLE;
    /**
     * Page requested by loadThemes. Nothing here changes it from 1.
     */
    private int pageIndex = 1;
    /**
     * Backing list for ThemeAdapter. loadThemes replaces its contents, and the download callbacks
     * change the state of items inside it.
     */
    private List<OnlineTheme> themes = new ArrayList<>();
    /**
     * Read from the "url" fragment argument. When it is non-null, a finished download only updates
     * one row instead of reloading the whole list.
     */
    private String themeUrl;

    /**
     * Picks a stable name from the theme id hash, so the id must be non-null. The remainder can be
     * negative, so Math.abs keeps the index in 0..9: a hash of -23 gives -23 % 10 = -3, so index 3
     * and theme_call_name4.
     */
    public static String getContactName(OnlineTheme localTheme) {
        return ApplicationEx.getInstance().getString(callNameResIds[Math.abs(localTheme.id.hashCode() % callNameResIds.length)]);
    }

    /**
     * Uses the same hash-to-index rule as getContactName, so a theme's avatar and name always come
     * from the same slot.
     */
    public static int getHeaderResId(OnlineTheme localTheme) {
        return headerResIds[Math.abs(localTheme.id.hashCode() % headerResIds.length)];
    }

    /**
     * Maps a saved theme file path back to the avatar of the downloaded theme whose file path
     * matches. It returns the first header when no downloaded theme matches.
     */
    public static int getOnlineHeadId(String path) {
        List<OnlineTheme> downloadedThemes = ThemeSyncManager.getDownloadedThemeList(ApplicationEx.getInstance());
        for (OnlineTheme theme : downloadedThemes) {
            if (CommonUtil.equalsWithoutNull(path, ThemeFileApi.getThemeFilePath(ApplicationEx.getInstance(), theme.url))) {
                return getHeaderResId(theme);
            }
        }
        return headerResIds[0];
    }

    /**
     * Sets the container's bottom padding to the ad height reported by the activity, so the ad
     * does not cover the last cards. It does nothing before the view exists.
     */
    public void adjustViewForAd() {
        if (getView() != null) {
            getView().findViewById(R.id.container).setPadding(0, 0, 0, ((CallFlashShowActivity) getActivity()).adjustForAdGetHeight());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so ThemeChangedEvent can reach this
        // fragment only while it exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_online_theme, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the addGeneralListener call made in onViewCreated.
        ThemeDownloadApi.removeGeneralListener(this);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDownloadFailed(String url) {
        // Only the first theme with a matching url is marked failed (103), which brings back its
        // download button when the row is rebound.
        for (OnlineTheme theme : themes) {
            if (theme.url.equals(url)) {
                theme.setOnlineThemeState(103);
                adapter.notifyItemChanged(themes.indexOf(theme));
                break;
            }
        }
    }

    @Override
    public void onDownloadSuccess(String url, File file) {
        // With a url argument, only the matching row switches to downloaded (101). Without one,
        // the whole page is fetched again.
        if (themeUrl != null) {
            for (OnlineTheme theme : themes) {
                if (theme.url.equals(url)) {
                    theme.setOnlineThemeState(101);
                    adapter.notifyItemChanged(themes.indexOf(theme));
                    break;
                }
            }
        } else {
            loadThemes();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDownloading(String url, int progress) {
        // Progress that arrives during a scroll is dropped, because the state change is inside
        // this check. The next update after the list settles carries the newer percentage.
        if (scrollState == RecyclerView.SCROLL_STATE_IDLE) {
            for (OnlineTheme localTheme : themes) {
                if (localTheme.url.equals(url)) {
                    // The model is updated even when the row is off screen, so onBindViewHolder
                    // shows the right progress when the row scrolls into view.
                    localTheme.setOnlineThemeState(progress);
                    // This returns null for rows that are not laid out, so the direct view update
                    // below is skipped for them.
                    RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(themes.indexOf(localTheme));
                    if (viewHolder != null && (viewHolder instanceof ThemeAdapter.ThemeViewHolder)) {
                        ThemeAdapter.ThemeViewHolder holder = (ThemeAdapter.ThemeViewHolder) viewHolder;
                        holder.progressBar.setProgress(progress);
                        // Visibility is switched only on the first tick, when the bar is still
                        // hidden. Later ticks only move the progress value.
                        if (holder.progressBar.getVisibility() == View.GONE) {
                            holder.selectIcon.setVisibility(View.GONE);
                            holder.downloadIcon.setVisibility(View.GONE);
                            holder.progressBar.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * de.greenrobot EventBus delivers methods named onEventMainThread on the main thread.
     * Rebinding every row lets the select icon follow the currently applied theme.
     */
    public void onEventMainThread(ThemeChangedEvent event) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRefresh() {
        loadThemes();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        // Two columns. The decoration below uses the same span count and 8dp spacing, and passes
        // true to include the outer edges.
        final GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addOnScrollListener(new ScrollListener());
        int spacingInPixels = DisplayUtils.dp2Px(8);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(2, spacingInPixels, true));// 整体偏移开
        adapter = new ThemeAdapter();
        recyclerView.setAdapter(adapter);
        emptyView = view.findViewById(R.id.failed);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        assert swipeRefreshLayout != null;
        swipeRefreshLayout.setEnabled(true);
        swipeRefreshLayout.setOnRefreshListener(this);

        ThemeDownloadApi.addGeneralListener(this); // 添加主题下载监听

        // The sync manager is set up before loadThemes, which uses the same instance. 4 * 60 * 60
        // * 1000L is 14,400,000 ms, which is four hours.
        ThemeSyncManager.getInstance().init(ApplicationEx.getInstance(), LanguageManager.get().getLanguage(), ChannelUtil.getChannel(), ChannelUtil.getSubChannel(), 4 * 60 * 60 * 1000L, false);
        // getArguments() must not be null here. A missing "url" key leaves themeUrl null.
        themeUrl = getArguments().getString("url");
        loadThemes();
        // If the ad was already loaded before this view existed, the padding is applied now.
        if (((CallFlashShowActivity) getActivity()).adLoaded) {
            adjustViewForAd();
        }
    }

    private void loadThemes() {
        // The spinner change is posted to the UI thread, so loadThemes can also run from download
        // callbacks.
        TaskScheduler.runOnUiThread(new Runnable() {
            public final void run() {
                swipeRefreshLayout.setRefreshing(true);
            }
        });
        ThemeSyncManager.getInstance().getThemesByTag(pageIndex, new ThemeSyncCallback() {
            public final void onLoadThemes(List<OnlineTheme> onLineThemes) {
                // A null result returns early and leaves the current list and spinner as they are.
                if (onLineThemes == null) {
                    return;
                }
                // The list is replaced instead of appended to, so a refresh never shows the same
                // theme twice.
                themes.clear();
                themes.addAll(onLineThemes);
                adapter.notifyDataSetChanged();
                TaskScheduler.runOnUiThread(new Runnable() {
                    public final void run() {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
                // This reverses the empty state set by onLoadThemesFail once a load succeeds.
                if (emptyView.getVisibility() == View.VISIBLE) {
                    emptyView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                }
            }

            public final void onLoadThemesFail() {
                // The callback can arrive after the fragment is detached. The check keeps
                // getActivity() from being null when the Toast is made.
                if (isAdded()) {
                    swipeRefreshLayout.setRefreshing(false);
                    Toast.makeText(getActivity(), ApplicationEx.getInstance().getString(R.string.theme_download_fail), Toast.LENGTH_SHORT).show();
                    // A failed refresh keeps any list that is already shown. The empty view
                    // appears only when nothing has ever loaded.
                    if (themes.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * Marker event with no data. Receiving one makes the fragment rebind all rows.
     */
    public static final class ThemeChangedEvent {
    }

    public final class ThemeAdapter extends RecyclerView.Adapter<ThemeAdapter.ThemeViewHolder> {

        /**
         * One listener is shared by every card. The item's position is read from the view tag set
         * in onBindViewHolder.
         */
        private View.OnClickListener itemClickListener = new View.OnClickListener() {
            public final void onClick(View view) {
                int index = (Integer) view.getTag();
                OnlineTheme onlineTheme = themes.get(index);
                Intent intent = new Intent(getActivity(), OnlineThemeDetailActivity.class);
                // The selected theme goes to the detail screen as the "DATA_SOURCE" extra.
                intent.putExtra("DATA_SOURCE", onlineTheme);
                startActivity(intent);
            }
        };
        private View.OnClickListener downloadClickListener = new View.OnClickListener() {
            public final void onClick(View view) {
                int index = (Integer) view.getTag();
                OnlineTheme localTheme = themes.get(index);
                // State 0 shows an empty progress ring at once, before the first progress
                // callback. Progress then comes through the general listener registered by this
                // fragment, because no listener is passed here.
                localTheme.setOnlineThemeState(0);
                notifyItemChanged(index);
                ThemeDownloadApi.downloadFile(ApplicationEx.getInstance(), localTheme.url, null);
            }
        };

        @Override
        public final int getItemCount() {
            return themes.size();
        }

        @Override
        public final void onBindViewHolder(ThemeViewHolder holder, int position) {
            OnlineTheme theme = themes.get(position);
            // 102 and 103 both show the download button; the failure callback sets 103. The icon's
            // tag stores the position for downloadClickListener.
            if (theme.getOnlineThemeState(ApplicationEx.getInstance()) == 102 || theme.getOnlineThemeState(ApplicationEx.getInstance()) == 103) {
                // 未下载或下载失败，显示下载按钮
                holder.selectIcon.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.GONE);
                holder.downloadIcon.setVisibility(View.VISIBLE);
                holder.downloadIcon.setOnClickListener(downloadClickListener);
                holder.downloadIcon.setTag(position);
            } else if (theme.getOnlineThemeState(ApplicationEx.getInstance()) == 101) {
                // The select icon appears only when call flash is on, type 18 is chosen, and the
                // saved path equals this theme's source file. With the defaults (8, off, empty
                // path), no row is marked.
                final int type = PreferenceStore.getInt("call_flash_type", 8);
                String onlineThemeName = PreferenceStore.getString("ONLINE_THEME_PATH", "");
                holder.progressBar.setVisibility(View.GONE);
                holder.downloadIcon.setVisibility(View.GONE);
                if (PreferenceStore.getBoolean("call_flash_on", false) && type == 18
                        && ThemeFileApi.getSourceUrlFile(ApplicationEx.getInstance(), theme.url).getAbsolutePath().equals(onlineThemeName)) {
                    holder.selectIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.selectIcon.setVisibility(View.GONE);
                }
            } else if (theme.getOnlineThemeState(ApplicationEx.getInstance()) >= 0 && theme.getOnlineThemeState(ApplicationEx.getInstance()) <= 100) {
                // 正在下载
                holder.selectIcon.setVisibility(View.GONE);
                holder.downloadIcon.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.progressBar.setProgress(theme.getOnlineThemeState(ApplicationEx.getInstance()));
            }
            holder.callPhoto.setImageResource(getHeaderResId(theme));
            holder.callName.setText(getContactName(theme));
            // Glide ties the request to this fragment's lifecycle and shows the placeholder until
            // the cover arrives.
            Glide.with(OnlineThemeListFragment.this)
                    .load(theme.img_v)
                    .placeholder(R.drawable.ic_placeholder)
                    .into(holder.coverImage);
            holder.itemView.setOnClickListener(itemClickListener);
            holder.itemView.setTag(position);
        }

        @Override
        public final ThemeViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // attachToRoot is false because RecyclerView adds the item view to the parent itself.
            View inflate = LayoutInflater.from(getActivity()).inflate(R.layout.layout_online_theme_item, viewGroup, false);
            return new ThemeViewHolder(inflate);
        }

        /**
         * Looks up each child view once per holder, so binding does no findViewById calls. Every
         * id must exist in layout_online_theme_item.
         */
        final class ThemeViewHolder extends RecyclerView.ViewHolder {
            ImageView coverImage;
            CardView rootLayout;
            CircleImageView callPhoto;
            TextView callName;
            ImageView selectIcon;
            ImageView downloadIcon;
            CircleProgressBar progressBar;

            public ThemeViewHolder(View view) {
                super(view);
                coverImage = (ImageView) view.findViewById(R.id.coverImg);
                rootLayout = (CardView) view.findViewById(R.id.layout_root);
                callPhoto = (CircleImageView) view.findViewById(R.id.iv_call_photo);
                callName = (TextView) view.findViewById(R.id.tv_call_name);
                selectIcon = (ImageView) view.findViewById(R.id.iv_select);
                downloadIcon = (ImageView) view.findViewById(R.id.iv_download);
                progressBar = (CircleProgressBar) view.findViewById(R.id.progress_download);
            }
        }
    }

    /**
     * Only records the latest scroll state for onDownloading to check.
     */
    public final class ScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            scrollState = newState;
        }
    }

}
