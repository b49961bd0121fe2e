package com.pelledor.geshang.view.holder;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelledor.geshang.R;
import com.pelledor.geshang.model.ChatMessage;
import com.pelledor.geshang.net.PlaybackController;
import com.pelledor.geshang.speech.AudioRecorder;

import java.io.File;
import java.util.List;

/**
 * Adapter for a two-sided translation chat. Every row inflates the same layout, which has a left
 * bubble and a right bubble. Message type 0 shows the left bubble and type 1 shows the right one.
 * Tapping the left bubble plays the message's extra value through PlaybackController.playUrlAsync.
 * Tapping the right bubble plays it as a file through this adapter's AudioRecorder.
 */
public class TranslateAdapter extends RecyclerView.Adapter
{
    /**
     * The list passed to the constructor is kept as is. The row count and binding read it
     * directly, so it must not be null.
     */
    List<ChatMessage> items;

    /**
     * One recorder serves every row, so all right-side taps play through this same instance.
     */
    private AudioRecorder audioRecorder = new AudioRecorder();

    /**
     * Holds both sides of a row. Binding shows one side and hides the other with GONE.
     */
    static class TranslateHolder extends RecyclerView.ViewHolder
    {
        LinearLayout leftLayout;
        LinearLayout rightLayout;
        TextView leftMessage;
        TextView rightMessage;

        TranslateHolder(View itemView)
        {
            super(itemView);
            leftLayout = (LinearLayout) itemView.findViewById(R.id.left_layout);
            rightLayout = (LinearLayout) itemView.findViewById(R.id.right_layout);
            leftMessage = (TextView) itemView.findViewById(R.id.left_msg);
            rightMessage = (TextView) itemView.findViewById(R.id.right_msg);
        }
    }

    public TranslateAdapter(List<ChatMessage> data)
    {
        items = data;
    }

    @Override
    public int getItemCount()
    {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i)
    {
        // The view type is passed on but not used: inflateItem builds the same layout for every
        // type.
        return inflateItem(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i)
    {
        bindItem((TranslateHolder) holder, i);
    }

    public void bindItem(TranslateHolder holder, int pos)
    {
        // Binding only happens for view type 0, the only type this adapter gives; otherwise the
        // holder keeps its previous content.
        if (holder.getItemViewType() == 0)
        {
            final ChatMessage msg = items.get(pos);
            // A type other than 0 or 1 changes neither layout, so a recycled holder keeps the
            // visibility and text of the message it last showed.
            if (msg.getType() == 0)
            {
                holder.leftLayout.setVisibility(View.VISIBLE);
                holder.rightLayout.setVisibility(View.GONE);
                holder.leftMessage.setText(msg.getContent());
            } else if (msg.getType() == 1)
            {
                holder.rightLayout.setVisibility(View.VISIBLE);
                holder.leftLayout.setVisibility(View.GONE);
                holder.rightMessage.setText(msg.getContent());
            }
            // Both listeners are set whatever the type. Only the visible side can receive the tap,
            // and it plays `msg.getExtra()` in the way that matches that side.
            holder.leftLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    PlaybackController.playUrlAsync(msg.getExtra());
                }
            });
            holder.rightLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Here the extra value is used as a local file path.
                    audioRecorder.playFile(new File(msg.getExtra()));
                }
            });
        }
    }

    /**
     * Attached to `parent` only for layout params, because RecyclerView adds the row itself.
     */
    public TranslateHolder inflateItem(ViewGroup parent, int viewType)
    {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_translate, parent, false);
        return new TranslateHolder(itemView);
    }
}
