/*
 * Base for chat list row holders; each subclass fills its views from one Reply through bind.
 */
package com.pelledor.geshang.view.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pelledor.geshang.model.Reply;

abstract class BaseHolder extends RecyclerView.ViewHolder {

    public BaseHolder(View itemView) {
        super(itemView);
    }

    public abstract void bind(Reply reply);

}
