/*
 * Shows a row holding only the reply's timestamp, passed through DateUtils.formatRelativeTime.
 */
package com.pelledor.geshang.view.holder;

import android.view.View;
import android.widget.TextView;

import com.pelledor.geshang.R;
import com.pelledor.geshang.model.Reply;
import com.pelledor.geshang.net.DateUtils;

public class TimeTagHolder extends BaseHolder
{
    private TextView timeTagView;

    public TimeTagHolder(View itemView)
    {
        super(itemView);
        timeTagView = (TextView) itemView.findViewById(R.id.time_tag);
    }

    @Override
    public void bind(Reply reply)
    {
        timeTagView.setText(DateUtils.formatRelativeTime(reply.getTimestamp()));
    }
}
