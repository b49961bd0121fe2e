/*
 * Shows a list of radio tracks between two spacer rows and keeps each visible track row in step
 * with playback. Positions 0 and size+1 are BorderViewHolder spacers, and position p in between
 * shows fmList.get(p - 1). While a track row is attached to the window it is registered on the
 * default EventBus, where updateProgress reacts to LabelHolder events for its own play URL;
 * detaching unregisters it. Clicks on track rows reach the FmItemClickListener with the row's
 * adapter position, which is one more than the track index.
 */
package com.pelledor.geshang.view.holder;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelledor.geshang.AppConfig;
import com.pelledor.geshang.R;
import com.pelledor.geshang.model2.LabelHolder;
import com.pelledor.geshang.model.Reply;
import com.pelledor.geshang.model.Track;
import com.pelledor.geshang.net.DateUtils;
import com.pelledor.geshang.net.PlaybackController;
import com.pelledor.geshang.net.TextUtils2;
import com.pelledor.geshang.view.customView.MusicLineView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FmListAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    /**
     * When set, the next bind of the first track shows a spinning loading icon, after which the
     * flag is cleared so the spinner starts only once.
     */
    public static boolean pendingLoading;

    public FmListAdapter(List<Track> fmList) {
        this.fmList = fmList;
        this.holders = new ArrayList<>();
    }

    /**
     * Track rows currently registered on EventBus, so unregisterAllHolders can release them all at
     * once.
     */
    private List<FmItemViewHolder> holders;

    private FmItemClickListener clickListener = null;

    private List<Track> fmList;

    private String currentFmId;

    @Override
    public int getItemCount() {
        // Two extra slots hold the top and bottom spacers; five tracks give seven items.
        return fmList.size() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        // With five tracks, positions 0 and 6 are spacers and 1 to 5 are tracks.
        if (position + 1 == getItemCount() || position == 0) {
            return 1; // Border View
        }
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createFmHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindFmHolder((BaseHolder) holder, position);
    }

    public void setClickListener(FmItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Called on attach: only track rows subscribe to EventBus and are added to holders.
     */
    public void registerHolder(BaseHolder holder) {
        super.onViewAttachedToWindow(holder);
        if (holder instanceof FmItemViewHolder) {
            FmItemViewHolder fhHolder = (FmItemViewHolder) holder;
            EventBus.getDefault().register(fhHolder);
            holders.add(fhHolder);
        }
    }

    public void bindFmHolder(BaseHolder baseHolder, int position) {
        // The position tag is what onClick passes to the click listener.
        baseHolder.itemView.setTag(position);
        // Rows are kept out of recycling, so a row's playing state is not carried over to another.
        baseHolder.setIsRecyclable(false);
        String progress;
        if (baseHolder instanceof BorderViewHolder) {
            return;
        }
        if (baseHolder instanceof FmItemViewHolder) {
            int index = position - 1;
            FmItemViewHolder holder = (FmItemViewHolder) baseHolder;

            currentFmId = fmList.get(index).getPlayUrl();
            // Duration comes in seconds and is turned into milliseconds, so a 300-second track
            // gives 300000. Values of 24 hours or more are replaced by 0 before formatting.
            int maxTime = (fmList.get(index).getDuration()) * 1000;
            if (maxTime >= 86400000) maxTime = 0;

            // Progress text pairs the controller's current position for this URL with the track
            // length.
            progress = DateUtils.formatDurationPair(PlaybackController.getPositionOf(currentFmId), maxTime);
            holder.progressView.setText(progress);

            holder.albumView.setText("【" + fmList.get(index).getAlbumTitle() + "】" + fmList.get(index).getTrackTitle());
            
            holder.playNumberView.setText(TextUtils2.formatCount(fmList.get(index).getPlayCount()));

            String playTime = DateUtils.formatYearMonth(fmList.get(index).getCreatedAt());
            holder.playTimeView.setText(playTime);
            
            if(index==0&& pendingLoading){
                holder.stateView.setImageResource(R.drawable.fm_loading);
                holder.stateView.startAnimation(AnimationUtils.loadAnimation(AppConfig.appContext, R.anim.rotation_fast));
                pendingLoading=false;
            }
        }
    }

    public void unregisterHolder(BaseHolder holder) {
        // Called on detach: drops the row's EventBus subscription and removes it from holders.
        super.onViewDetachedFromWindow(holder);
        if (holder instanceof FmItemViewHolder) {
            EventBus.getDefault().unregister(holder);
            holders.remove(holder);
        }
        if (holder instanceof BorderViewHolder) {
            EventBus.getDefault().unregister(holder);
        }

    }

    public BaseHolder createFmHolder(ViewGroup parent, int viewType) {
        // View type 0 inflates a track row whose root forwards clicks to this adapter; type 1
        // inflates a spacer.
        if (viewType == 0) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_fmlist, parent, false);
            FmItemViewHolder holder = new FmItemViewHolder(itemView);
            itemView.setOnClickListener(this);
            return holder;
        } else if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_border, parent, false);
            return new BorderViewHolder(view);
        }
        return null;
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        registerHolder((BaseHolder) holder);
    }

    public void unregisterAllHolders() {
        for (FmItemViewHolder holder : holders) {
            EventBus.getDefault().unregister(holder);
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        unregisterHolder((BaseHolder) holder);
    }

    @Override
    public void onClick(View v) {
        if (clickListener != null) {
            clickListener.onItemClick(v, (int) v.getTag());
        }
    }

    public interface FmItemClickListener {
        void onItemClick(View itemView, int position);
    }

    public class FmItemViewHolder extends BaseHolder {

        ImageView stateView;
        TextView progressView, albumView, playNumberView, playTimeView;
        MusicLineView lineView;
        int playState = 1; //2:animation is performed

        public FmItemViewHolder(View rootView) {
            super(rootView);
            albumView = (TextView) rootView.findViewById(R.id.tv_fm_album);
            stateView = (ImageView) rootView.findViewById(R.id.iv_fm_state);
            lineView = (MusicLineView) rootView.findViewById(R.id.mlv_fm);
            progressView = (TextView) rootView.findViewById(R.id.tv_fm_progress);
            playNumberView = (TextView) rootView.findViewById(R.id.tv_fm_playnumber);
            playTimeView = (TextView) rootView.findViewById(R.id.tv_fm_playtime);

            albumView.setSingleLine(true);
        }

        @Override
        public void bind(Reply reply) {
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void updateProgress(LabelHolder holder) {
            String progress;
            // Layout position minus one maps back to the track index, skipping the top spacer;
            // events whose label differs from this row's play URL are ignored.
            int index = getLayoutPosition() - 1;
            if (fmList.get(index).getPlayUrl().equals(holder.getLabel())) {

                if (PlaybackController.isPlayingUrl(holder.getLabel())) {

                    // The first playing event after a stop swaps the static icon for the animated
                    // line view; playState then becomes 2, so later events only refresh the
                    // progress text.
                    if (playState == 1) {
                        stateView.clearAnimation();
                        stateView.setVisibility(View.GONE);
                        lineView.setVisibility(View.VISIBLE);
                        lineView.startRefresh();
                        playState++;
                    }

                    // Here the length comes from the controller rather than the track's stored
                    // duration used by bindFmHolder, and it gets the same 24-hour clamp.
                    int maxTime = PlaybackController.getDurationOf(holder.getLabel());
                    PlaybackController.getPositionOf(holder.getLabel());

                    if (maxTime >= 86400000) maxTime = 0;

                    progress = DateUtils.formatDurationPair(PlaybackController.getPositionOf(holder.getLabel()), maxTime);
                    progressView.setText(progress);

                    // A marquee only scrolls while the TextView is selected, so the title is
                    // selected and made focusable for the playing row.
                    albumView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                    albumView.setSelected(true);
                    albumView.setFocusable(true);
                    albumView.setFocusableInTouchMode(true);
                    albumView.setMarqueeRepeatLimit(-1);
                } else {
                    // Once this URL stops playing, the row returns to the play icon and a
                    // truncated title, and playState resets so the next playing event switches the
                    // visuals again.
                    playState = 1;
                    lineView.stopRefresh();
                    lineView.setVisibility(View.GONE);
                    stateView.setVisibility(View.VISIBLE);
                    stateView.setImageResource(R.drawable.msg_music_play);
                    albumView.setEllipsize(TextUtils.TruncateAt.END);
                }
            }
        }
    }
}
