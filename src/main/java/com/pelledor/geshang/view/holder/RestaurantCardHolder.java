/*
 * Card for a places reply. The first place fills a header image and title, and each further place
 * is inflated as a row appended to listContainer. The header and rows open NearByActivity with the
 * reply timestamp, the place index and the reply category.
 */
package com.pelledor.geshang.view.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.pelledor.geshang.R;
import com.pelledor.geshang.activity.NearByActivity;
import com.pelledor.geshang.model.NearByItem;
import com.pelledor.geshang.model.Reply;
import com.pelledor.geshang.net.TextUtils2;

import java.util.ArrayList;
import java.util.List;

public class RestaurantCardHolder extends BaseHolder {

    private LinearLayout listContainer;
    private ImageView headerImage;
    private TextView headerTitle;
    private List<NearByItem> items = new ArrayList<>();
    private String title;
    /**
     * Holds the reply timestamp, which is passed to NearByActivity as the id.
     */
    private long id;

    public RestaurantCardHolder(View itemView) {
        super(itemView);
        listContainer = (LinearLayout) itemView.findViewById(R.id.list);

        headerImage = (ImageView) itemView.findViewById(R.id.header_view);
        headerTitle = (TextView) itemView.findViewById(R.id.header_title);
    }

    private View createItemView(int index, NearByItem location, LayoutInflater inflater) {
        View itemView = inflater.inflate(R.layout.item_list_restaurant_item,
                listContainer, false);
        TextView title = (TextView) itemView.findViewById(R.id.title);
        title.setText(location.getName());
        if (!TextUtils2.isNullOrEmpty(location.getImageUrl())) {
            Picasso.with(itemView.getContext()).load(location.getImageUrl())
                    .fit().centerCrop().placeholder(R.drawable.ic_default_large)
                    .error(R.drawable.ic_default_large)
                    .into((ImageView) itemView.findViewById(R.id.picture));
        } else {
            ((ImageView) itemView.findViewById(R.id.picture)).setImageResource(R.drawable.ic_default_small);
        }
        setItemClick(itemView, index);
        return itemView;
    }

    private void setItemClick(View view, final int index) {
        final Context ctx = view.getContext();
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // id and title are read at tap time, so they reflect the latest bind; index is
                // fixed when the listener is set.
                NearByActivity.start(ctx, id, index, title);
            }
        });
    }

    @Override
    public void bind(Reply reply) {
        id = reply.getTimestamp();
        items = reply.getPlaces();
        title = reply.getCategory();
        // Keeps the first child of listContainer and removes the rows added by the previous bind,
        // because holders are reused.
        listContainer.removeViews(1, listContainer.getChildCount() - 1);
        if (items != null && !items.isEmpty()) {
            headerTitle.setText(items.get(0).getName());
            if (!TextUtils2.isNullOrEmpty(items.get(0).getImageUrl())) {
                Picasso.with(itemView.getContext())
                        .load(items.get(0).getImageUrl())
                        .fit().centerCrop()
                        .placeholder(R.drawable.ic_default_large)
                        .error(R.drawable.ic_default_large)
                        .into(headerImage);
            } else {
                headerImage.setImageResource(R.drawable.ic_default_large);
            }
            // The header opens index 0.
            setItemClick(headerImage, 0);
            LayoutInflater inflater = LayoutInflater.from(itemView.getContext());
            // Rows start at index 1; for example, four places give the header plus rows 1 to 3.
            for (int i = 1; i < items.size(); i++) {
                listContainer.addView(createItemView(i, items.get(i), inflater));
            }
        } else {
            // With no places, no rows are added and the header shows the load-failed text.
            headerImage.setImageResource(R.drawable.ic_default_large);
            headerTitle.setText("加载失败");
        }
    }

}
