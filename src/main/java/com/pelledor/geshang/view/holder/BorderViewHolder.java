/*
 * Binds nothing: a spacer row whose layout alone fills the first and last slots of the track list.
 */
package com.pelledor.geshang.view.holder;

import android.view.View;

import com.pelledor.geshang.model.Reply;

public class BorderViewHolder extends BaseHolder {
    public BorderViewHolder(View rootView) {
        super(rootView);
    }

    @Override
    public void bind(Reply reply) {

    }
}
