/*
 * Song list adapter that places songs between a leading and a trailing border row. Each song row
 * shows the artist, the name and a played/total time read from PlaybackController. Song holders
 * register with the default EventBus while attached and receive LabelHolder events on the main
 * thread. Those events switch the row between a play icon and an animated MusicLineView and
 * refresh its time text. Row clicks reach an optional ItemClickListener through the position that
 * bindHolder stores as the row view's tag.
 */
package com.pelledor.geshang.view.holder;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelledor.geshang.AppConfig;
import com.pelledor.geshang.R;
import com.pelledor.geshang.model.Reply;
import com.pelledor.geshang.model.Song;
import com.pelledor.geshang.model2.LabelHolder;
import com.pelledor.geshang.net.DateUtils;
import com.pelledor.geshang.net.PlaybackController;
import com.pelledor.geshang.view.customView.MusicLineView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MusicAdapter extends RecyclerView.Adapter implements View.OnClickListener{
    private List<Song> songs;
    private List<MusicItemHolder> holders;
    /**
     * Static flag shared by all instances. While it is set, the next song row bound shows a
     * spinning loading icon, and that bind clears the flag.
     */
    public static boolean pendingPlay;
    private ItemClickListener itemClickListener = null;
    /**
     * Overwritten with the URL of the song bound most recently.
     */
    private String currentSongId;
    
    public MusicAdapter(List<Song> songs) {
        super();
        this.songs = songs;
        holders = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        // Songs plus two border rows, so n songs fill positions 1 to n.
        return songs.size() + 2;
    }
    
    @Override
    public int getItemViewType(int position) {
        // Type 1 is a border row at the first or last position; type 0 is a song row.
        if(position+1 == getItemCount()||position == 0){
            return 1;
        }else {
            return 0;
        }
    }
    
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }
    
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((BaseHolder) holder, position);
    }
    
    public void attachHolder(BaseHolder holder) {
        super.onViewAttachedToWindow(holder);
        if (holder instanceof MusicItemHolder) {
            // Song rows are passed to EventBus.getDefault().register on attach and to EventBus.getDefault().unregister on detach. They are
            // kept in holders between those calls.
            EventBus.getDefault().register(holder);
            holders.add((MusicItemHolder)holder);
        }
    }
    
    public void bindHolder(BaseHolder holder, int position) {
        // This is the position that onClick reads back. It counts the leading border, so the song
        // index is position - 1.
        holder.itemView.setTag(position);
        // Marks every bound row, border rows included, as not recyclable, so RecyclerView does not
        // reuse its holder for another position.
        holder.setIsRecyclable(false);
        if (holder instanceof BorderViewHolder){
            return;
        }
        if (holder instanceof MusicItemHolder) {
            int index = position-1;
            MusicItemHolder h = (MusicItemHolder) holder;
            currentSongId = songs.get(index).getUrl();
            int duration = PlaybackController.getDurationOf(currentSongId);
            // Durations of a day or more, 86,400,000 ms and up, are shown as 0.
            if(duration >= 24 * 60 * 60 * 1000){
                duration = 0;
            }
            h.progressView.setText(DateUtils.formatDurationPair(PlaybackController.getPositionOf(currentSongId), duration));
            h.singerView.setText(songs.get(index).getArtist());
            h.titleView.setText(songs.get(index).getSongName());
            // Only the first song row bound after pendingPlay is set shows the loading spinner,
            // because the flag is cleared here.
            if(pendingPlay){
                h.stateIcon.setImageResource(R.drawable.fm_loading);
                Animation loadingAnim = AnimationUtils.loadAnimation(AppConfig.appContext,R.anim.rotation_fast);
                h.stateIcon.startAnimation(loadingAnim);
                pendingPlay = false;
            }
        }
    }
    
    public void setOnItemClickListener(ItemClickListener itemClickListener){
        this.itemClickListener = itemClickListener;
    }

    public void detachHolder(BaseHolder holder) {
        super.onViewDetachedFromWindow(holder);
        if (holder instanceof MusicItemHolder) {
            EventBus.getDefault().unregister(holder);
            holders.remove(holder);
        }
        if (holder instanceof BorderViewHolder) {
            EventBus.getDefault().unregister(holder);
        }
    }

    public BaseHolder createHolder(ViewGroup parent, int viewType) {
        View view = null;
        BaseHolder holder = null;
        switch (viewType) {
            case 0:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_musiclist, parent, false);
                holder = new MusicItemHolder(view);
                // The adapter itself is the click listener for every song row view.
                view.setOnClickListener(this);
                return holder;
            case 1:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_border, parent, false);
                holder = new BorderViewHolder(view);
                return holder;
        }
        return holder;
    }
    
    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        attachHolder((BaseHolder) holder);
    }

    /**
     * Covers the song holders still attached, which detachHolder has not yet unregistered.
     */
    public void unregisterHolders() {
        for (MusicItemHolder holder : holders) {
            EventBus.getDefault().unregister(holder);
        }
    }
    
    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        detachHolder((BaseHolder) holder);
    }

    @Override
    public void onClick(View v) {
        // Nothing happens when no listener is set. The position passed is the row position, for
        // example 1 for the first song.
        if(itemClickListener!= null)
            itemClickListener.onItemClick(v, (Integer)v.getTag());
    }

    public class MusicItemHolder extends BaseHolder {
        TextView singerView;
        TextView titleView;
        TextView progressView;
        ImageView stateIcon;
        MusicLineView musicLineView;
        /**
         * Set to 1 while the state icon is shown and 2 once the playing animation has started. It
         * limits the switch below to the first playing event.
         */
        int animationState = 1;

        public MusicItemHolder(View itemView) {
            super(itemView);
            singerView = (TextView) itemView.findViewById(R.id.tv_singer);
            titleView = (TextView) itemView.findViewById(R.id.tv_name);
            stateIcon = (ImageView) itemView.findViewById(R.id.iv_state);
            progressView = (TextView) itemView.findViewById(R.id.tv_progress);
            musicLineView = (MusicLineView) itemView.findViewById(R.id.mlv_music);

            singerView.setSingleLine(true);
            titleView.setSingleLine(true);
        }

        @Override
        public void bind(Reply reply) {
        }

        /**
         * 在主线程中接收播放进度事件并刷新界面
         */
        @Subscribe(threadMode = ThreadMode.MAIN)

        public void updateProgress(LabelHolder singleEvent) {
            // Each registered holder receives every event, so only the row whose song URL equals
            // the event label reacts. getLayoutPosition() - 1 maps the row back to its song.
            if(songs.get(getLayoutPosition()-1).getUrl().equals(singleEvent.getLabel())) {
                if(PlaybackController.isPlayingUrl(singleEvent.getLabel())) {
                    // On the first playing event the icon is hidden and MusicLineView starts
                    // refreshing. Later events skip this step and only update the time text.
                    if (animationState == 1) {
                        stateIcon.clearAnimation();
                        stateIcon.setVisibility(View.GONE);
                        musicLineView.setVisibility(View.VISIBLE);
                        musicLineView.startRefresh();
                        animationState++;
                    }
                    int duration = PlaybackController.getDurationOf(singleEvent.getLabel());
                    PlaybackController.getPositionOf(singleEvent.getLabel());
                    // Applies the same one-day cap as bindHolder.
                    if (duration >= 24 * 60 * 60 * 1000) {
                        duration = 0;
                    }
                    progressView.setText(DateUtils.formatDurationPair(PlaybackController.getPositionOf(singleEvent.getLabel()), duration));
                }else {
                    // When the song is no longer playing, the row returns to the play icon, and
                    // the next playing event restarts the animation.
                    animationState = 1;
                    musicLineView.stopRefresh();
                    musicLineView.setVisibility(View.GONE);
                    stateIcon.setVisibility(View.VISIBLE);
                    stateIcon.setImageResource(R.drawable.msg_music_play);
                }
            }
        }
    }

    public interface ItemClickListener{
        void onItemClick(View view, int position);
    }
}
