/*
 * Fills a row with a navigation link's text and hint taken from the reply, and makes the whole
 * message area open the link's URL in WebActivity when tapped.
 */
package com.pelledor.geshang.view.holder;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelledor.geshang.R;
import com.pelledor.geshang.activity.WebActivity;
import com.pelledor.geshang.model.Reply;
import com.pelledor.geshang.model.WebLink;

public class MessageHintHolder extends BaseHolder
{
    private LinearLayout messageLayout;
    private TextView messageText;
    private TextView hintText;

    public MessageHintHolder(View itemView)
    {
        super(itemView);
        messageLayout = (LinearLayout) itemView.findViewById(R.id.message);
        messageText = (TextView) itemView.findViewById(R.id.message_text);
        hintText = (TextView) itemView.findViewById(R.id.hint);
    }

    @Override
    public void bind(Reply reply)
    {
        // Declared final so the click listener created below can read the same link when it fires
        // later.
        final WebLink link = reply.getNavigation();
        messageText.setText(link.getText());
        hintText.setText(link.getHint());
        // A fresh listener is set on every bind, replacing the one from the row's previous reply;
        // a null or empty URL makes the tap do nothing.
        messageLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                //跳转到该url
                if (link.getUrl() != null && !link.getUrl().equals(""))
                    WebActivity.start(itemView.getContext(), link.getUrl(), true);
            }
        });
    }

}
