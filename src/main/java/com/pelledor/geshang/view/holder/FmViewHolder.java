/*
 * Shows the first radio track of a reply as a card with cover art, album label and title. When the
 * reply has at most one track, tapping the card toggles playback of that track through
 * PlaybackController. With more tracks, the tap stores the reply JSON in AppConfig.radioListJson
 * and opens FMListActivity. bind fills the fields that the click listener reads later, so the
 * listener acts on values from the most recent bind.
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
import com.pelledor.geshang.activity.FMListActivity;
import com.pelledor.geshang.model2.PlayMusicEvent;
import com.pelledor.geshang.model.Reply;
import com.pelledor.geshang.model.Track;
import com.pelledor.geshang.net.PlaybackController;
import com.pelledor.geshang.net.TextUtils2;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

class FmViewHolder extends BaseHolder {
    private final ImageView iconView;
    private final RelativeLayout fmLayout;
    private final TextView titleView, moreView, channelView;

    private String fmTitle, channelLabel, fmIconUrl, fmId;
    private boolean singleItem;
    private JSONObject moreJson;

    public FmViewHolder(final View rootView) {
        super(rootView);
        iconView = (ImageView) rootView.findViewById(R.id.record_icon);
        fmLayout = (RelativeLayout) rootView.findViewById(R.id.rl_fm);
        titleView = (TextView) rootView.findViewById(R.id.song_name);
        moreView = (TextView) rootView.findViewById(R.id.tv_to_more);
        channelView = (TextView) rootView.findViewById(R.id.artist);

        fmLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (singleItem) {
                    // Playback is toggled only when preparePlayback(fmId) returns true. A playing
                    // track is paused and marked suspended; otherwise a PlayMusicEvent is posted,
                    // with an empty artist and the album label prefixed to the title, before play
                    // starts.
                    if (PlaybackController.preparePlayback(fmId)) {
                        if (PlaybackController.isPlayingUrl(fmId)) {
                            PlaybackController.pause();
                            PlaybackController.suspended = true;
                        } else {
                            EventBus.getDefault().post(new PlayMusicEvent(fmId, "", channelLabel + fmTitle, fmIconUrl));
                            PlaybackController.play();
                            PlaybackController.suspended = false;
                        }
                    }
                } else {
                    AppConfig.radioListJson=moreJson;
                    // While AppConfig.isNavigating is true the JSON is still stored but no screen
                    // opens.
                    if (!AppConfig.isNavigating) {
                        Intent intent = new Intent(rootView.getContext(),
                                FMListActivity.class);
                        rootView.getContext().startActivity(intent);
                    }
                }
            }
        });

    }

    @Override
    public void bind(Reply reply) {

        // An empty track list leaves no track to show.
        Track fmItem = reply.getTracks().isEmpty() ? null : reply.getTracks().get(0);
        // Zero or one track counts as a single item; only two or more switch the card to list
        // mode.
        singleItem = !(reply.getTracks().size() > 1);
        if (singleItem) {
            moreView.setText("点击播放");
        } else {
            moreView.setText("查看更多");
            try {
                // On a parse failure moreJson keeps whatever it held before.
                moreJson = new JSONObject(reply.getJson());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // With no track the labels and fmId keep their previous values, though singleItem and the
        // button text are already updated.
        if (fmItem == null)
            return;
        channelLabel = "【" + fmItem.getAlbumTitle() + "】";
        fmId = fmItem.getPlayUrl();
        fmTitle = fmItem.getTrackTitle();
        titleView.setText(fmTitle);
        channelView.setText(channelLabel);

        fmIconUrl = fmItem.getCoverUrl();
        // A null or empty cover URL shows the default image directly; otherwise Picasso loads it,
        // using the same default while loading and on error.
        if (TextUtils2.isNullOrEmpty(fmIconUrl)) {
            iconView.setImageResource(R.drawable.msg_fm_default);
        } else {
            Picasso.with(itemView.getContext())
                    .load(fmIconUrl)
                    .placeholder(R.drawable.msg_fm_default)
                    .error(R.drawable.msg_fm_default)
                    .centerCrop()
                    .fit()
                    .into(iconView);
        }
    }
}
