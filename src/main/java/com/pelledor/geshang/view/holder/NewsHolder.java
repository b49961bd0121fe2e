/*
 * Shows a reply's news list as stacked rows inside one container. Each bind clears the container
 * and inflates one row per news item. Each row gets a title, a picture loaded with Picasso and a
 * tap action. Rows with a URL open it in WebActivity; rows without one show a toast.
 */
package com.pelledor.geshang.view.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.pelledor.geshang.R;
import com.pelledor.geshang.activity.WebActivity;
import com.pelledor.geshang.model.News;
import com.pelledor.geshang.model.Reply;
import com.pelledor.geshang.net.TextUtils2;

import java.util.List;

import org.json.JSONObject;

public class NewsHolder extends BaseHolder
{
    private LinearLayout container;

    public NewsHolder(View itemView)
    {
        super(itemView);
        this.container = (LinearLayout) itemView.findViewById(R.id.list);
    }

    private View createNewsView(News news, LayoutInflater inflater)
    {
        // Passing false keeps the inflated row detached, so bind decides when to add it and the
        // container's layout params still apply.
        View itemLayout = inflater.inflate(R.layout.item_list_news_item, container, false);
        TextView title = (TextView) itemLayout.findViewById(R.id.title);
        title.setText(news.getTitle());
        // The image view is set in both branches, so a row never keeps a picture it did not ask
        // for.
        if (!TextUtils2.isNullOrEmpty(news.getPicture()))
        {
            Picasso.with(itemLayout.getContext()).load(news.getPicture()).fit().centerCrop().placeholder(R.drawable.ic_default_large).error(R.drawable.ic_default_large).into((ImageView) itemLayout.findViewById(R.id.picture));
        } else
        {
            ((ImageView) itemLayout.findViewById(R.id.picture)).setImageResource(0);
        }
        setLink(itemLayout, news.getUrl());
        return itemLayout;
    }

    /**
     * The URL is checked when the listener is chosen, not when it is tapped, so each row gets
     * exactly one of the two behaviours.
     */
    private void setLink(final View linkView, final String url)
    {
        if (!TextUtils2.isNullOrEmpty(url))
        {
            linkView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    WebActivity.start(linkView.getContext(), url, true);
                }
            });
        } else
        {
            linkView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Toast.makeText(v.getContext(), "很抱歉，该新闻没有链接", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Override
    public void bind(Reply reply)
    {
        final List<News> newses = reply.getNews();

        // Rows from the reply this holder showed before would otherwise stay above the new ones.
        container.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(itemView.getContext());

        // With no news, one row built from an empty JSON object is added instead, so the container
        // always has at least one child when the divider line below runs.
        if (newses == null || newses.isEmpty())
            container.addView(createNewsView(new News(new JSONObject()), inflater));
        else
            for (int i = 0; i < newses.size(); i++)
                container.addView(createNewsView(newses.get(i), inflater));
        // Hides only the last row's divider. With three news items, the child at index 2 loses its
        // divider, and the dividers at indexes 0 and 1 stay visible.
        container.getChildAt(container.getChildCount() - 1).findViewById(R.id.divider).setVisibility(View.GONE);
    }
}
