/*
 * Lists help group titles and reports taps through an AdapterView.OnItemClickListener. The holder
 * binds a title and installs a fresh click listener on each bind, capturing that bind's position.
 * The adapter drops its listener when detached from a RecyclerView, so it must be set again after
 * reattaching.
 */
package com.pelledor.geshang.view.holder;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.pelledor.geshang.R;

import java.util.ArrayList;

public class HelpGroupAdapter extends RecyclerView.Adapter {

    private ArrayList<String> groupTitles;
    private AdapterView.OnItemClickListener itemClickListener;

    public HelpGroupAdapter(ArrayList<String> groupTitles) {
        this.groupTitles = groupTitles;
    }

    @Override
    public int getItemCount() {
        // A null title list is shown as empty instead of failing.
        if (groupTitles == null)
            return 0;
        else
            return groupTitles.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createGroupHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindGroup((HelpGroupViewHolder) holder, position);
    }

    public void setItemClickListener(AdapterView.OnItemClickListener clickListener) {
        this.itemClickListener = clickListener;
    }

    /**
     * The bound position is passed straight to the holder, which uses it both to read the title
     * and to report the tap.
     */
    public void bindGroup(HelpGroupViewHolder holder, final int position) {
        holder.bindTitle(position);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // With the listener cleared, taps on any row that is still bound find it null and do
        // nothing.
        this.itemClickListener = null;
    }

    public HelpGroupViewHolder createGroupHolder(ViewGroup parent, int viewType) {
        HelpGroupViewHolder holder = new HelpGroupViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_help_group, parent, false));
        return holder;
    }

    class HelpGroupViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;

        HelpGroupViewHolder(View rootView) {
            super(rootView);
            titleView = (TextView) rootView.findViewById(R.id.group_title);
        }

        /**
         * The position is captured as final at bind time, so it is the position given to this bind
         * rather than one read when the tap happens.
         */
        public void bindTitle(final int position) {
            titleView.setText(groupTitles.get(position));
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(HelpGroupAdapter.this.itemClickListener!=null){
                        // Reuses the AdapterView listener signature: the parent is always null,
                        // and the last argument is the holder's getItemId().
                        HelpGroupAdapter.this.itemClickListener.onItemClick(null,itemView,position,getItemId());
                    }
                }
            });
        }
    }
}
