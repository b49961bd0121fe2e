/*
 * Lists radio tracks parsed from AppConfig.radioListJson and starts or pauses their playback on
 * tap. Parsed tracks live in static fields, so reopening the screen with the same JSON object
 * reuses them instead of parsing again. The same list is handed to the adapter and to
 * AppConfig.radioTracks. onCreate registers with EventBus, fills the list, then calls initViews to
 * find the views and readIntent to attach the adapter, which needs recyclerView already set. Taps
 * post a PlayMusicEvent and drive PlaybackController, TitleInfo events can switch a row to its
 * spinner, and onDestroy releases holders, line animations and the EventBus registration.
 */
package com.pelledor.geshang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.pelledor.geshang.AppConfig;
import com.pelledor.geshang.R;
import com.pelledor.geshang.model2.PlayMusicEvent;
import com.pelledor.geshang.model2.TitleInfo;
import com.pelledor.geshang.model.Track;
import com.pelledor.geshang.net.PlaybackController;
import com.pelledor.geshang.view.holder.FmListAdapter;
import com.pelledor.geshang.view.customView.MusicLineView;
import com.pelledor.geshang.view.customView.MyRecyclerView;
import com.pelledor.geshang.view.customView.MyTitleBar;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FMListActivity extends BaseActivity {
    /**
     * Last JSON object parsed. It is static so it survives between instances, and onCreate
     * compares it with AppConfig.radioListJson to decide whether the tracks are still valid.
     */
    private static JSONObject cachedResponse;
    /**
     * 1 means the tracks must be parsed from cachedResponse on the next onCreate, and 2 means that
     * parse has run.
     */
    private static int loadState = 1;
    /**
     * Static list shared with the adapter and AppConfig.radioTracks; it is cleared and filled in
     * place and never reassigned here, so every holder sees the same contents.
     */
    private static List<Track> tracks = new ArrayList<>();
    MyRecyclerView recyclerView;
    /**
     * Row whose spinner was started last, so the next tap can set its icon back to the play image.
     */
    View lastClickedView;
    private boolean loading = false;
    private MyTitleBar titleBar;
    private FmListAdapter adapter;

    @Override
    protected void readIntent() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new FmListAdapter(tracks);
        recyclerView.setAdapter(adapter);
        // Adapter positions are one ahead of track indices, so position 1 plays tracks.get(0). A
        // tap only acts when preparePlayback returns true for the row's URL.
        adapter.setClickListener(new FmListAdapter.FmItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                if (PlaybackController.preparePlayback(tracks.get(position - 1).getPlayUrl())) {
                    // Tapping the row that is already playing pauses it and marks playback
                    // suspended, leaving every icon as it is.
                    if (PlaybackController.isPlayingUrl(tracks.get(position - 1).getPlayUrl())) {
                        PlaybackController.pause();
                        PlaybackController.suspended = true;
                        return;
                    }
                    if (!PlaybackController.isPlaying()) {
                        // When nothing is playing, the row at child index 1 is reset to the play
                        // icon before the tapped row starts its spinner.
                        View childView = recyclerView.getChildAt(1);
                        ImageView iv_fm_state = (ImageView) childView.findViewById(R.id.iv_fm_state);
                        if (iv_fm_state != null) {
                            iv_fm_state.clearAnimation();
                            iv_fm_state.setImageResource(R.drawable.msg_music_play);
                        }
                    }
                    if (lastClickedView != null) {
                        ImageView iv_fm_state = (ImageView) lastClickedView.findViewById(R.id.iv_fm_state);
                        if (iv_fm_state != null) {
                            iv_fm_state.clearAnimation();
                            iv_fm_state.setImageResource(R.drawable.msg_music_play);
                        }
                    }
                    // The tapped row hides its line view and shows a fast-rotating loading icon in
                    // its place.
                    ImageView iv_fm_state = (ImageView) itemView.findViewById(R.id.iv_fm_state);
                    iv_fm_state.setVisibility(View.VISIBLE);
                    View mlv_fm = itemView.findViewById(R.id.mlv_fm);
                    mlv_fm.setVisibility(View.GONE);
                    iv_fm_state.setImageResource(R.drawable.fm_loading);
                    Animation animation = AnimationUtils.loadAnimation(FMListActivity.this, R.anim.rotation_fast);
                    iv_fm_state.startAnimation(animation);
                    Track track = tracks.get(position - 1);
                    // The title puts the album in 【】 before the track, e.g. album "Night" and
                    // track "Ep 1" give "【Night】Ep 1"; the second field is an empty string.
                    EventBus.getDefault().post(new PlayMusicEvent(
                            track.getPlayUrl(),
                            "",
                            "【" + track.getAlbumTitle() + "】" + track.getTrackTitle(),
                            track.getCoverUrl()));

                    PlaybackController.preparePlayback(track.getPlayUrl());
                    PlaybackController.suspended = false;
                    // Remembering this row lets the next tap on another row reset its icon.
                    lastClickedView = itemView;
                }
            }
        });
    }

    @Override
    protected void initViews() {
        titleBar = (MyTitleBar) findViewById(R.id.title_bar);
        recyclerView = (MyRecyclerView) findViewById(R.id.rv_fm);
        titleBar.setOnNavIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRowLoading(TitleInfo event) {
        // Only the "FmLoading" title is handled. The subtitle carries a child index read with
        // Integer.decode, so "2" selects the third visible child and a "0x" prefix is read as hex.
        switch (event.getTitle()) {
            case "FmLoading":
                View childView = recyclerView.getChildAt(Integer.decode(event.getSubtitle()));
                ImageView iv_fm_state = (ImageView) childView.findViewById(R.id.iv_fm_state);
                iv_fm_state.setVisibility(View.VISIBLE);
                View mlv_fm = childView.findViewById(R.id.mlv_fm);
                mlv_fm.setVisibility(View.GONE);
                iv_fm_state.setImageResource(R.drawable.fm_loading);
                Animation animation = AnimationUtils.loadAnimation(FMListActivity.this, R.anim.rotation_fast);
                iv_fm_state.startAnimation(animation);
                break;
        }
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fmlist);
        // Registered before parsing so TitleInfo events reach onRowLoading while the screen lives;
        // onDestroy unregisters.
        EventBus.getDefault().register(this);

        Intent intent = getIntent();
        // An extra FIRST equal to "1" sets FmListAdapter.pendingLoading; any other value or a
        // missing extra leaves it unchanged.
        if (intent != null && intent.getStringExtra("FIRST") != null && intent.getStringExtra("FIRST").equals("1")) {
            FmListAdapter.pendingLoading = true;
        }

        //当AppConfig.radioListJson和之前一致时，加载缓存数据，否则清空缓存
        if (cachedResponse == null) {
            // No cache yet, so the current JSON is adopted, even if it is null.
            cachedResponse = AppConfig.radioListJson;
        } else if (!cachedResponse.equals(AppConfig.radioListJson) && AppConfig.radioListJson != null) {
            // A different non-null JSON replaces the cache: the shared list is emptied and
            // loadState returns to 1 so the new data is parsed. A null AppConfig.radioListJson
            // keeps the old cache.
            tracks.clear();
            cachedResponse = AppConfig.radioListJson;
            loadState = 1;
        }

        try {
            if (cachedResponse != null && loadState == 1) {
                // A "tracks" array yields one Track per element; without it the whole object is
                // read as one track. Missing keys fall back to defaults such as duration 1 and
                // album "unknown".
                JSONArray trackArray = cachedResponse.optJSONArray("tracks");
                if (trackArray != null) {
                    for (int i = 0; i < trackArray.length(); i++) {
                        // getJSONObject throws if an element is not an object; the catch then
                        // keeps the tracks added so far and leaves loadState at 1.
                        Track track = new Track(
                                trackArray.getJSONObject(i).optInt("duration",1),
                                trackArray.getJSONObject(i).optString("album_title","unknown"),
                                trackArray.getJSONObject(i).optString("cover_url_large",""),
                                trackArray.getJSONObject(i).optString("play_url_64",""),
                                trackArray.getJSONObject(i).optString("track_title","unkown"),
                                trackArray.getJSONObject(i).optInt("play_count",1),
                                trackArray.getJSONObject(i).optLong("created_at", 1));
                        tracks.add(track);
                    }
                } else {
                    Track track = new Track(
                            cachedResponse.optInt("duration", 1),
                            cachedResponse.optString("album_title", "unknown"),
                            cachedResponse.optString("cover_url_large", ""),
                            cachedResponse.optString("play_url_64", ""),
                            cachedResponse.optString("track_title", "unkown"),
                            cachedResponse.optInt("play_count", 1),
                            cachedResponse.optLong("created_at", 1));
                    tracks.add(track);

                }
                // Marks the parse done, so a later onCreate with the same cache passes both
                // branches and keeps the list.
                loadState = 2;
            } else if (cachedResponse != null && !cachedResponse.equals(AppConfig.radioListJson)) {
                tracks.clear();
                JSONArray trackArray = cachedResponse.optJSONArray("tracks");
                if (trackArray != null) {
                    for (int i = 0; i < trackArray.length(); i++) {
                        Track track = new Track(
                                trackArray.getJSONObject(i).optInt("duration",1),
                                trackArray.getJSONObject(i).optString("album_title","unknown"),
                                trackArray.getJSONObject(i).optString("cover_url_large",""),
                                trackArray.getJSONObject(i).optString("play_url_64",""),
                                trackArray.getJSONObject(i).optString("track_title","unkown"),
                                trackArray.getJSONObject(i).optInt("play_count",1),
                                trackArray.getJSONObject(i).optLong("created_at", 1));
                        tracks.add(track);
                    }
                } else {
                    Track track = new Track(
                            cachedResponse.optInt("duration", 1),
                            cachedResponse.optString("album_title", "unknown"),
                            cachedResponse.optString("cover_url_large", ""),
                            cachedResponse.optString("play_url_64", ""),
                            cachedResponse.optString("track_title", "unkown"),
                            cachedResponse.optInt("play_count", 1),
                            cachedResponse.optLong("created_at", 1));
                    tracks.add(track);

                }
            }
            // Shares the same list instance, so later clears also empty AppConfig.radioTracks.
            AppConfig.radioTracks = tracks;
        } catch (JSONException e) {
            // On a parse error the radioTracks assignment above is skipped, and the screen opens
            // with whatever tracks the list holds.
            e.printStackTrace();
        }

        initViews();
        readIntent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        adapter.unregisterAllHolders();
        MusicLineView.cancelAll();
        // EventBus holds registered subscribers, so this unregister matches the register in
        // onCreate and lets the destroyed activity go.
        EventBus.getDefault().unregister(this);
    }
}
