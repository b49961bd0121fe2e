/*
 * Shows an image reply. Picasso loads the image URL with a small default drawable shown while
 * loading and on failure. Tapping the image calls ImageActivity.startWithTransition with this
 * ImageView and the URL.
 */
package com.pelledor.geshang.view.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.pelledor.geshang.R;
import com.pelledor.geshang.activity.ImageActivity;
import com.pelledor.geshang.model.Reply;

public class ImageReplyHolder extends BaseHolder {

    private ImageView imageView;

    public ImageReplyHolder(View itemView) {
        super(itemView);
        imageView = (ImageView) itemView.findViewById(R.id.image);
    }

    @Override
    public void bind(final Reply reply) {
        final Context ctx = itemView.getContext();
        Picasso.with(ctx)
                .load(reply.getImageUrl())
                .placeholder(R.drawable.ic_default_small)
                .error(R.drawable.ic_default_small)
                .into(imageView);
        // The listener is replaced on every bind so it captures the reply currently shown.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageActivity.startWithTransition(ctx, imageView, reply.getImageUrl());
            }
        });
    }

}
