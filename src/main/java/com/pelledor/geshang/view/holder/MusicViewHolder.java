/*
 * Shows the first song of a reply as a card and either controls its playback or opens the full
 * song list. bind keeps the song's URL, name, artist and cover in fields that the click listener
 * reads. A single song toggles pause, resume or a fresh start in PlaybackController, while several
 * songs hand the reply JSON to MusicListActivity through AppConfig.musicJson. The whole bind runs
 * inside a catch-all, so an empty song list or a failing step leaves the card partly bound instead
 * of crashing.
 */
package com.pelledor.geshang.view.holder;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.pelledor.geshang.AppConfig;
import com.pelledor.geshang.R;
import com.pelledor.geshang.activity.MusicListActivity;
import com.pelledor.geshang.model2.PlayMusicEvent;
import com.pelledor.geshang.model.Reply;
import com.pelledor.geshang.model.SongItem;
import com.pelledor.geshang.net.PlaybackController;
import com.pelledor.geshang.net.TextUtils2;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class MusicViewHolder extends BaseHolder {
    /**
     * Each bind appends the shown song, so the list grows across rebinds of this holder.
     */
    private List<SongItem> musicItems = new ArrayList<>();
    private RelativeLayout musicLayout;
    private ImageView albumView, logoView;
    private TextView songNameView, moreView,artistView;

    private String mediaUrl, songName, artist,albumIconUrl;
    private boolean singleItem;
    private JSONObject moreJson;

    public MusicViewHolder(final View rootView) {
        super(rootView);

        albumView = (ImageView) rootView.findViewById(R.id.record_icon);
        logoView = (ImageView) rootView.findViewById(R.id.music_logo);
        logoView.setImageResource(R.drawable.kidstory);
        musicLayout = (RelativeLayout) rootView.findViewById(R.id.rl_music);
        songNameView = (TextView) rootView.findViewById(R.id.song_name);
        moreView = (TextView) rootView.findViewById(R.id.tv_to_more);
        artistView = (TextView) rootView.findViewById(R.id.artist);


        musicLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Three cases for a single song: if the URL is playing, pause it and mark it
                // suspended; if it is the current but suspended URL, resume with play(); otherwise
                // start it fresh with preparePlayback. Each start posts a PlayMusicEvent first.
                if (singleItem) {
                    if (PlaybackController.isPlayingUrl(mediaUrl)) {
                        PlaybackController.pause();
                        PlaybackController.suspended = true;
                    } else {
                        if (PlaybackController.isCurrentUrl(mediaUrl) && PlaybackController.suspended) {
                            EventBus.getDefault().post(new PlayMusicEvent(mediaUrl, artist, songName, albumIconUrl));
                            PlaybackController.play();
                        } else {
                            EventBus.getDefault().post(new PlayMusicEvent(mediaUrl, artist, songName, albumIconUrl));
                            PlaybackController.preparePlayback(mediaUrl);
                        }
                        // Cleared after either kind of start.
                        PlaybackController.suspended = false;
                    }
                } else {
                    // Several songs: the reply JSON is handed over through AppConfig, and the list
                    // screen opens only when isNavigating is false.
                    AppConfig.musicJson=moreJson;
                    if (!AppConfig.isNavigating) {
                        Intent intent = new Intent(rootView.getContext(),
                                MusicListActivity.class);
                        rootView.getContext().startActivity(intent);
                    }
                }
            }
        });
    }

    @Override
    public void bind(Reply reply) {

        try {
            // An empty song list throws here, and the outer catch skips the rest of the bind.
            SongItem musicItem = reply.getSongEntries().get(0);
            // At most one song makes the card play directly; two or more switch it to list mode
            // and parse the reply JSON for it.
            singleItem = !(reply.getSongEntries().size() > 1);
            if (singleItem) {
                moreView.setText("点击播放");
            } else {
                moreView.setText("查看更多");
                try {
                    moreJson = new JSONObject(reply.getJson());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (musicItem == null)
                return;
            musicItems.add(musicItem);

            mediaUrl = musicItem.getMusicUrl();

            // A non-empty URL without http is treated as local music: the logo changes and
            // mediaUrl is reread from the musicUrl key of the item's raw JSON. Null, empty or http
            // URLs keep the default logo.
            if (mediaUrl != null && (!mediaUrl.contains("http") && !mediaUrl.equals(""))) {
                logoView.setImageResource(R.drawable.local_music);
                try {
                    mediaUrl = new JSONObject(musicItem.getRawJson()).optString("musicUrl");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                logoView.setImageResource(R.drawable.kidstory);
            }
            songName = musicItem.getSongName();
            artist = musicItem.getArtist();
            songNameView.setText(songName);
            artistView.setText(artist);

            // A null or empty cover URL uses the default album image; otherwise Picasso loads it
            // with that image as placeholder and error fallback.
            albumIconUrl = musicItem.getAlbumIcon();
            Log.e("---","albumIcon = "+albumIconUrl);
            if (TextUtils2.isNullOrEmpty(albumIconUrl)) {
                albumView.setImageResource(R.drawable.msg_music_album);
            } else {
                Picasso.with(itemView.getContext())
                        .load(albumIconUrl)
                        .placeholder(R.drawable.msg_music_album)
                        .error(R.drawable.msg_music_album)
                        .centerCrop()
                        .fit()
                        .into(albumView);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
