/*
 * Shows a chat reply in a row laid out with an avatar and a message; binding copies only the
 * reply's text into the message view.
 */
package com.pelledor.geshang.view.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelledor.geshang.R;
import com.pelledor.geshang.model.Reply;

public class AvatarMessageHolder extends BaseHolder
{
    private ImageView avatarView;
    private TextView messageView;

    public AvatarMessageHolder(View itemView)
    {
        super(itemView);
        avatarView = (ImageView) itemView.findViewById(R.id.avatar);
        messageView = (TextView) itemView.findViewById(R.id.message_text);
    }

    @Override
    public void bind(Reply reply)
    {
        messageView.setText(reply.getText());
    }
}
