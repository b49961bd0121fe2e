/*
 * Shows a reply's restaurant list. The first restaurant fills a fixed header image and title, and
 * each later one is inflated as an extra row below it. Any tap opens RestaurantActivity with the
 * reply's timestamp as the id and the tapped restaurant's index in the list.
 */
package com.pelledor.geshang.view.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.pelledor.geshang.R;
import com.pelledor.geshang.activity.RestaurantActivity;
import com.pelledor.geshang.model.Reply;
import com.pelledor.geshang.model.RestaurantItem;
import com.pelledor.geshang.net.TextUtils2;

import java.util.List;

public class RestaurantHolder extends BaseHolder
{
    /**
     * Holds the timestamp of the reply bound last. Click listeners read this field when tapped,
     * not when created.
     */
    private long restaurantId;
    /**
     * Kept as the list of the current reply; only bind reads it.
     */
    private List<RestaurantItem> restaurants;
    private LinearLayout list;
    private ImageView headerImage;
    private TextView headerTitle;

    public RestaurantHolder(View itemView)
    {
        super(itemView);
        this.list = (LinearLayout) itemView.findViewById(R.id.list);
        this.headerImage = (ImageView) itemView.findViewById(R.id.header_view);
        this.headerTitle = (TextView) itemView.findViewById(R.id.header_title);
    }

    /**
     * `position` is the item's index in the full restaurant list, so the header is 0 and the rows
     * start at 1.
     */
    private View createRestaurantView(final int position, RestaurantItem item, LayoutInflater inflater)
    {
        View itemLayout = inflater.inflate(R.layout.item_list_restaurant_item, list, false);
        TextView title = (TextView) itemLayout.findViewById(R.id.title);
        title.setText(item.getName());
        if (!TextUtils2.isNullOrEmpty(item.getImageUrl()))
        {
            Picasso.with(itemLayout.getContext()).load(item.getImageUrl()).fit().centerCrop().placeholder(R.drawable.ic_default_large).error(R.drawable.ic_default_large).into((ImageView) itemLayout.findViewById(R.id.picture));
        } else
        {
            ((ImageView) itemLayout.findViewById(R.id.picture)).setImageResource(R.drawable.ic_default_small);
        }
        setItemClick(itemLayout, position);
        return itemLayout;
    }

    /**
     * Because `restaurantId` is read from the field at tap time, a recycled holder always sends
     * the id of its latest reply.
     */
    private void setItemClick(final View itemLayout, final int position)
    {
        itemLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                RestaurantActivity.start(itemLayout.getContext(), restaurantId, position);
            }
        });
    }

    @Override
    public void bind(Reply reply)
    {
        restaurantId = reply.getTimestamp();
        restaurants = reply.getRestaurants();
        // keep the header (first child), drop the previously added items
        list.removeViews(1, list.getChildCount() - 1);
        // A null or empty list shows a default image and a load-failure title, and adds no rows.
        if (restaurants == null || restaurants.isEmpty())
        {
            headerImage.setImageResource(R.drawable.ic_default_large);
            headerTitle.setText("加载失败");
        } else
        {
            headerTitle.setText(restaurants.get(0).getName());
            if (!TextUtils2.isNullOrEmpty(restaurants.get(0).getImageUrl()))
            {
                Picasso.with(itemView.getContext()).load(restaurants.get(0).getImageUrl()).fit().centerCrop().placeholder(R.drawable.ic_default_large).error(R.drawable.ic_default_large).into(headerImage);
            } else
            {
                headerImage.setImageResource(R.drawable.ic_default_large);
            }
            // The header stands for restaurant 0, so tapping it opens the same index that a row
            // for it would.
            setItemClick(headerImage, 0);
            LayoutInflater inflater = LayoutInflater.from(itemView.getContext());
            // Starts at 1 because index 0 is already shown in the header. With four restaurants,
            // rows for indexes 1, 2 and 3 are added under the kept header child.
            for (int i = 1; i < restaurants.size(); i++)
            {
                list.addView(createRestaurantView(i, restaurants.get(i), inflater));
            }
        }
    }
}
