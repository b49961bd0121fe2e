/*
 * Chat card for a music reply. bind reads the first song of the reply into the fields used by the
 * click handler and shows its name, artist and cover. A reply with more than one song also keeps
 * the reply JSON. A tap on a single-song card toggles playback through PlaybackController and
 * posts a PlayMusicEvent before starting or resuming. A tap on a multi-song card hands the JSON to
 * AppConfig.musicJson and opens MusicListActivity.
 */
package com.pelledor.geshang.view.holder;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.pelledor.geshang.AppConfig;
import com.pelledor.geshang.R;
import com.pelledor.geshang.activity.MusicListActivity;
import com.pelledor.geshang.model.Reply;
import com.pelledor.geshang.model.Song;
import com.pelledor.geshang.model2.PlayMusicEvent;
import com.pelledor.geshang.net.PlaybackController;
import com.pelledor.geshang.net.TextUtils2;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class MusicCardHolder extends BaseHolder {
    private ImageView recordIcon;
    private ImageView logoIcon;
    private RelativeLayout container;
    private String musicUrl;
    private String coverUrl;
    private String songName;
    private String artistName;
    private List<Song> songs = new ArrayList<>();
    private boolean singleSong;
    private JSONObject payload;
    private TextView songNameView;
    private TextView artistView;
    private TextView moreView;

    public MusicCardHolder(View itemView) {
        super(itemView);
        recordIcon=(ImageView)itemView.findViewById(R.id.record_icon);
        logoIcon=(ImageView)itemView.findViewById(R.id.music_logo);
        logoIcon.setVisibility(View.GONE);
        container=(RelativeLayout)itemView.findViewById(R.id.rl_music);
        songNameView=(TextView)itemView.findViewById(R.id.song_name);
        moreView=(TextView) itemView.findViewById(R.id.tv_to_more);
        artistView=(TextView)itemView.findViewById(R.id.artist);
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (singleSong) {
                    // Tapping the card of the song now playing pauses it and sets the shared
                    // suspended flag.
                    if (PlaybackController.isPlayingUrl(musicUrl)) {
                        PlaybackController.pause();
                        PlaybackController.suspended = true;
                        return;
                    } else if (PlaybackController.isCurrentUrl(musicUrl) && PlaybackController.suspended) {
                        EventBus.getDefault().post(new PlayMusicEvent(musicUrl,artistName,songName,coverUrl));
                        PlaybackController.play();
                    } else {
                        EventBus.getDefault().post(new PlayMusicEvent(musicUrl,artistName,songName,coverUrl));
                        PlaybackController.preparePlayback(musicUrl);
                    }
                    // Reached on both start paths, so suspended is false whenever playback was
                    // just requested.
                    PlaybackController.suspended = false;
                } else {
                    // The multi-song reply JSON is stored for the list screen. The activity is
                    // started only when AppConfig.isNavigating is false.
                    AppConfig.musicJson = payload;
                    if(!AppConfig.isNavigating){
                        Intent intent = new Intent(itemView.getContext(), MusicListActivity.class);
                        itemView.getContext().startActivity(intent);
                    }
                }
            }
        });
    }

    @Override
    public void bind(Reply reply) {
        Song song = reply.getSongs().isEmpty() ? null : reply.getSongs().get(0);
        // True for zero or one song. A reply with no songs still gets the play hint, then returns
        // below.
        singleSong = reply.getSongs().size() <= 1;
        if (singleSong) {
            moreView.setText("点击播放");
        } else {
            moreView.setText("查看更多");
            try {
                payload = new JSONObject(reply.getJson());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (song == null) return;
        songs.add(song);
        musicUrl = song.getMusicUrl();
        // A null, empty or http-containing URL gets the online logo and is kept as it is. Any
        // other value gets the local logo and is replaced by the musicUrl field of the song JSON,
        // or by an empty string if that field is absent.
        if(musicUrl == null || musicUrl.contains("http") || musicUrl.equals("")){
            logoIcon.setImageResource(R.drawable.baidumusic_logo);
        }else {
            logoIcon.setImageResource(R.drawable.local_music);
            try {
                musicUrl = new JSONObject(song.getJson()).optString("musicUrl");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        songName = song.getSongName();
        artistName = song.getArtist();
        songNameView.setText(songName);
        artistView.setText(artistName);
        coverUrl = song.getAlbumIcon();
        // Without a cover URL the default album drawable is set directly; otherwise that drawable
        // serves as the placeholder and error image.
        if (TextUtils2.isNullOrEmpty(coverUrl)) {
            recordIcon.setImageResource(R.drawable.msg_music_album);
        } else {
            Picasso.with(itemView.getContext()).load(coverUrl).placeholder(R.drawable.msg_music_album)
                    .error(R.drawable.msg_music_album).centerCrop().fit().into(recordIcon);
        }
    }

}
