/*
 * RecyclerView adapter for the chat message list. Each Reply becomes one row whose getType value
 * picks the layout and holder class in createHolder, and a border row sits before the first
 * message and after the last. The framework callbacks only cast to BaseHolder and forward to the
 * public createHolder, bindHolder, attachHolder and detachHolder methods. Music card and FM
 * holders are tracked while attached, so unregisterHolders can remove them from the default
 * EventBus.
 */
package com.pelledor.geshang.view.holder;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelledor.geshang.R;
import com.pelledor.geshang.model.Reply;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MessageAdapter extends RecyclerView.Adapter {
    
    private List<Reply> messages;
    /**
     * Holds the holders currently attached to the window; each is added on attach and removed on
     * detach.
     */
    private List<BaseHolder> musicCardHolders;
    private List<BaseHolder> fmHolders;

    public MessageAdapter(List<Reply> messages) {
        super();
        this.messages = messages;
        musicCardHolders = new ArrayList<>();
        fmHolders = new ArrayList<>();
    }
    
    @Override
    public int getItemCount() {
        // Two more than the message count. For example, 3 messages give 5 rows, with positions 1
        // to 3 holding messages 0 to 2.
        return messages.size() + 2;
    }
    
    @Override
    public int getItemViewType(int position) {
        // The first and last positions are border rows of type -3. Every other position uses the
        // type of the message at position - 1.
        if (position == 0 || position == getItemCount() - 1) {
            return -3;
        } else {
            return messages.get(position - 1).getType();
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
        // Calls the superclass version directly, because calling onViewAttachedToWindow on this
        // object would recurse back into attachHolder.
        super.onViewAttachedToWindow(holder);
        if (holder instanceof MusicCardHolder) {
            musicCardHolders.add(holder);
        }
        if (holder instanceof FmViewHolder) {
            fmHolders.add(holder);
        }
    }

    public void bindHolder(BaseHolder holder, int position) {
        Reply item = null;
        // Border rows receive a null reply, so the holder bound at those positions must accept
        // null.
        if (position == 0 || position == getItemCount() - 1) {
        } else {
            item = messages.get(position - 1);
        }
        holder.bind(item);
    }
    
    public void detachHolder(BaseHolder holder) {
        super.onViewDetachedFromWindow(holder);
        if (holder instanceof MusicCardHolder) {
            musicCardHolders.remove(holder);
        }
        if (holder instanceof FmViewHolder) {
            fmHolders.remove(holder);
        }
    }

    /**
     * Maps each row type to its layout and holder. Types 22 and 15 share item_list, types 12 and
     * 23 share item_music, and types 1 and -1 both build the avatar holder from the reply or send
     * layout.
     */
    public BaseHolder createHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = null;
        switch (viewType) {
            case 1:
                view = inflater.inflate(R.layout.item_text_reply, parent, false);
                return new AvatarMessageHolder(view);
            case -1:
                view = inflater.inflate(R.layout.item_text_send, parent, false);
                return new AvatarMessageHolder(view);
            case -2:
                view = inflater.inflate(R.layout.item_time_tag, parent, false);
                return new TimeTagHolder(view);
            case 11:
                view = inflater.inflate(R.layout.item_weather, parent, false);
                return new WeatherHolder(view);
            case 2:
                view = inflater.inflate(R.layout.item_image_reply, parent, false);
                return new ImageReplyHolder(view);
            case 16:
                view = inflater.inflate(R.layout.item_url_reply, parent, false);
                return new MessageHintHolder(view);
            case 12:
                view = inflater.inflate(R.layout.item_music, parent, false);
                return new MusicCardHolder(view);
            case 22:
                view = inflater.inflate(R.layout.item_list, parent, false);
                return new RestaurantCardHolder(view);
            case 15:
                view = inflater.inflate(R.layout.item_list, parent, false);
                return new RestaurantHolder(view);
            case 14:
                view = inflater.inflate(R.layout.item_stock, parent, false);
                return new StockHolder(view);
            case 13:
                view = inflater.inflate(R.layout.item_news_list, parent, false);
                return new NewsHolder(view);
            case 19:
                view = inflater.inflate(R.layout.item_fm, parent, false);
                return new FmViewHolder(view);
            case 20:
                view = inflater.inflate(R.layout.item_cancel_call, parent, false);
                return new CallCancelViewHolder(view);
            case 18:
                view = inflater.inflate(R.layout.item_list_candiate, parent, false);
                return new CandidateViewHolder(view);
            case 23:
                view = inflater.inflate(R.layout.item_music, parent, false);
                return new MusicViewHolder(view);
            case -3:
                view = inflater.inflate(R.layout.item_border, parent, false);
                return new BorderViewHolder(view);
        }
        // Any type not listed yields null.
        return null;
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        // Routes through attachHolder so that tracking happens for every attached row.
        attachHolder((BaseHolder) holder);
    }

    /**
     * Unregisters every tracked music card and FM holder from the default EventBus. Holders
     * already detached have left the lists and are skipped.
     */
    public void unregisterHolders() {
        for (BaseHolder holder : musicCardHolders) {
            EventBus.getDefault().unregister(holder);
        }
        for (BaseHolder holder : fmHolders) {
            EventBus.getDefault().unregister(holder);
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        detachHolder((BaseHolder) holder);
    }
}
