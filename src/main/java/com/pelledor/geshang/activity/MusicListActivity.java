/*
 * Shows the song list parsed from AppConfig.musicJson and starts or pauses playback when a row is
 * tapped. onCreate parses song_list into the static songList, shares it through
 * AppConfig.musicSongs, then calls initViews to find the views and readIntent to attach the
 * adapter and tap handling. Taps go through PlaybackController and post a PlayMusicEvent, and a
 * TitleInfo event on EventBus can put a row into the loading state. pageState records whether the
 * current data was already parsed, so relaunching with unchanged data keeps the list without
 * parsing again.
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
import com.pelledor.geshang.model.Song;
import com.pelledor.geshang.net.PlaybackController;
import com.pelledor.geshang.view.customView.MusicLineView;
import com.pelledor.geshang.view.customView.MyRecyclerView;
import com.pelledor.geshang.view.customView.MyTitleBar;
import com.pelledor.geshang.view.holder.MusicAdapter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Song list screen. The list and parsed settings are static so they survive across launches, and
 * they are reloaded only when AppConfig.musicJson changes.
 */
public class MusicListActivity extends BaseActivity {

    public static List<Song> songList = new ArrayList<>();
    /**
     * 1 means musicData has not been parsed yet, 2 means songList already holds its songs; a
     * different non-null musicJson resets it to 1.
     */
    private static int pageState = 1;
    private static JSONObject musicData;
    private MyTitleBar titleBar;
    private MyRecyclerView recyclerView;
    private MusicAdapter adapter;
    /**
     * Row whose state icon was last set to loading when a song started, so its icon can be reset
     * when another song starts.
     */
    View playingView;

    @Override
    protected void readIntent() {
        // Must run after initViews, which finds recyclerView.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MusicAdapter(songList);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new MusicAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The click position is one more than the songList index, so tapping position 1
                // plays songList[0]. A false result from preparePlayback ends the tap with no
                // change.
                if (!PlaybackController.preparePlayback(songList.get(position - 1).getUrl())) {
                    return;
                }
                // Tapping the song already playing pauses it and marks playback suspended, so a
                // later tap takes the play() branch below instead of showing the loading state.
                if (PlaybackController.isPlayingUrl(songList.get(position - 1).getUrl())) {
                    PlaybackController.pause();
                    PlaybackController.suspended = true;
                } else {
                    // While a different song is playing, a tap on another row does nothing.
                    if (!PlaybackController.isPlaying()) {
                        if (PlaybackController.suspended) {
                            PlaybackController.play();
                        } else {
                            //播放音乐之前先重置之前的播放状态
                            if(playingView != null) {
                                ImageView ivState = ((ImageView) playingView.findViewById(R.id.iv_state));
                                if (ivState != null) {
                                    ivState.clearAnimation();
                                    ivState.setImageResource(R.drawable.msg_music_play);
                                }
                            }
                            ImageView ivState = ((ImageView) view.findViewById(R.id.iv_state));
                            ivState.setVisibility(View.VISIBLE);
                            view.findViewById(R.id.mlv_music).setVisibility(View.GONE);
                            ivState.setImageResource(R.drawable.fm_loading);
                            Animation animation = AnimationUtils.loadAnimation(MusicListActivity.this, R.anim.rotation_fast);
                            ivState.startAnimation(animation);
                        }
                        Song song = songList.get(position - 1);
                        EventBus.getDefault().post(new PlayMusicEvent(song.getUrl(), song.getArtist(),
                                song.getSongName(), song.getAlbumIcon()));
                        PlaybackController.preparePlayback(song.getUrl());
                        PlaybackController.suspended = false;
                        playingView = view;
                    }
                }
            }
        });
    }

    @Override
    protected void initViews() {
        titleBar = (MyTitleBar) findViewById(R.id.title_bar);
        recyclerView = (MyRecyclerView) findViewById(R.id.rv_music);
        titleBar.setOnNavIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_musiclist);
        EventBus.getDefault().register(this);

        Intent intent = getIntent();
        // FIRST equal to "1" sets MusicAdapter.pendingPlay before the adapter is created in
        // readIntent.
        if (intent != null && intent.getStringExtra("FIRST") != null
                && intent.getStringExtra("FIRST").equals("1")) {
            MusicAdapter.pendingPlay = true;
        }

        // The first launch adopts the current musicJson; a later launch with a different non-null
        // musicJson empties the list and resets pageState so it is parsed again.
        if(musicData == null) {
            musicData = AppConfig.musicJson;
        }else if(!musicData.equals(AppConfig.musicJson) && AppConfig.musicJson != null){
            songList.clear();
            musicData = AppConfig.musicJson;
            pageState = 1;
        }

        try {
            if(musicData != null && pageState == 1){
                // Missing fields fall back to an empty URL and placeholder texts; a missing
                // song_list leaves the list empty but still marks the data parsed.
                JSONArray songArray = musicData.optJSONArray("song_list");
                if(songArray != null){
                    for (int i = 0; i < songArray.length(); i++) {
                        Song song = new Song(
                                songArray.getJSONObject(i).optString("musicUrl", ""),
                                songArray.getJSONObject(i).optString("songName", "unknown"),
                                songArray.getJSONObject(i).optString("artist", "unknown"),
                                songArray.getJSONObject(i).optString("albumIcon", "unkown")
                        );
                        songList.add(song);
                    }
                }
                pageState = 2;
            }else if(musicData != null && !musicData.equals(AppConfig.musicJson)){
                songList.clear();
                JSONArray songArray = musicData.optJSONArray("song_list");
                if(songArray != null){
                    for (int i = 0; i < songArray.length(); i++) {
                        Song song = new Song(
                                songArray.getJSONObject(i).optString("musicUrl", ""),
                                songArray.getJSONObject(i).optString("songName", "unknown"),
                                songArray.getJSONObject(i).optString("artist", "unknown"),
                                songArray.getJSONObject(i).optString("albumIcon", "unkown")
                        );
                        songList.add(song);
                    }
                }
            }
            // The same list object is shared, so later changes to songList are seen through
            // AppConfig.musicSongs.
            AppConfig.musicSongs = songList;
        } catch (JSONException e) {
            // A malformed entry stops parsing partway, keeping the songs added so far; in the
            // first branch pageState then stays 1.
            e.printStackTrace();
        }

        initViews();
        readIntent();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRowLoading(TitleInfo event) {
        switch (event.getTitle()){
            case "MusicLoading":
                // The subtitle is decoded as the index of a visible child row, not an adapter
                // position; that row's icon becomes a spinning loading image and its line view is
                // hidden.
                View currentView = recyclerView.getChildAt(Integer.decode(event.getSubtitle()));
                ImageView ivState = ((ImageView) currentView.findViewById(R.id.iv_state));
                ivState.setVisibility(View.VISIBLE);
                currentView.findViewById(R.id.mlv_music).setVisibility(View.GONE);
                ivState.setImageResource(R.drawable.fm_loading);
                Animation animation = AnimationUtils.loadAnimation(MusicListActivity.this, R.anim.rotation_fast);
                ivState.startAnimation(animation);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // songList and musicData are static and stay for the next launch; only the adapter
        // holders, line views and the EventBus subscription are released.
        super.onDestroy();
        adapter.unregisterHolders();
        MusicLineView.cancelAll();
        EventBus.getDefault().unregister(this);
    }
}
