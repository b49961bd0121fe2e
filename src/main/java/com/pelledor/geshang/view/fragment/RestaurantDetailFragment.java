/*
 * Fills a detail page for one restaurant from a reply's restaurant list and wires up its locate,
 * navigate and call buttons. The list comes straight from the constructor or, after the system
 * recreates the fragment, from MessageCache using the key and position saved in the arguments.
 * onCreateView binds the entry at position to the layout, and it prints any exception while
 * keeping the partly filled view.
 */
package com.pelledor.geshang.view.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.pelledor.geshang.R;
import com.pelledor.geshang.activity.MapLocationActivity;
import com.pelledor.geshang.activity.MapNavigationActivity;
import com.pelledor.geshang.model.RestaurantItem;
import com.pelledor.geshang.model2.NoticeEvent;
import com.pelledor.geshang.net.ActivityLauncher;
import com.pelledor.geshang.net.PermissionHelper;
import com.pelledor.geshang.net.TextUtils2;
import com.pelledor.geshang.storage.MessageCache;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * The lint suppression is for the argument constructor. It also keeps the reply's time and the
 * position in the arguments, so a fragment the system recreates finds its list again.
 */
@SuppressLint("ValidFragment")
public class RestaurantDetailFragment extends BaseFragment {

    /**
     * This key is used both to look up the cached reply and to open the map screen. shops stays
     * null until the constructor or onCreateView sets it.
     */
    private long poiId;
    private List<RestaurantItem> shops;
    private int position;

    /**
     * Used by the system when it recreates the fragment; onCreateView reads the arguments then.
     */
    public RestaurantDetailFragment() {
    }

    /**
     * The list itself is not saved, only its key and index, so a rebuilt view depends on
     * MessageCache still holding that reply.
     */
    public RestaurantDetailFragment(long poiId, List<RestaurantItem> shops, int position) {
        super();
        this.poiId = poiId;
        this.shops = shops;
        this.position = position;
        Bundle args = new Bundle();
        args.putLong("poiId", poiId);
        args.putInt("position", position);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_restaurant, container, false);
        ImageView header = (ImageView) rootView.findViewById(R.id.header_image);
        TextView title = (TextView) rootView.findViewById(R.id.title);
        TextView distance = (TextView) rootView.findViewById(R.id.distance);
        TextView address = (TextView) rootView.findViewById(R.id.address);
        TextView tel_text = (TextView) rootView.findViewById(R.id.tel_text);
        TextView locate = (TextView) rootView.findViewById(R.id.locate);
        TextView navigate = (TextView) rootView.findViewById(R.id.navigate);
        TextView tel = (TextView) rootView.findViewById(R.id.tel);

        try {
            // A null list means the default constructor ran, so the key and the position are
            // restored from the arguments first.
            if (shops == null) {
                poiId = getArguments().getLong("poiId");
                position = getArguments().getInt("position");
                shops = MessageCache.findByTime(poiId).getRestaurants();
            }
            final RestaurantItem item = shops.get(position);
            title.setText(item.getName());
            // The image is loaded only when the URL is non-empty. It is cropped to fill the
            // header, and the default drawable covers both loading and failure.
            if (!TextUtils2.isNullOrEmpty(item.getImageUrl()))
                Picasso.with(rootView.getContext()).load(item.getImageUrl()).fit().centerCrop().placeholder(R.drawable.ic_default_large).error(R.drawable.ic_default_large).into(header);
            // For example, a distance of 120 reads "120米 " followed by the restaurant's type.
            distance.setText(item.getDistance() + "米 " + item.getType());
            address.setText(item.getAddress());
            // An empty phone string is replaced by a fixed placeholder text.
            tel_text.setText(item.getTel().equals("")? "暂无":item.getTel());

            locate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The map screen gets the cache key and the position so it can find the same
                    // list; this class passes 1 where the nearby detail passes 2.
                    MapLocationActivity.startForMessage(getActivity(), poiId, position, 1);
                }
            });
            navigate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Navigation takes the name and coordinates from the bound item itself.
                    MapNavigationActivity.startNavigationToCoordinates(getActivity(), item.getName(), item.getLatitude(), item.getLongitude());
                }
            });
            tel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dialling waits for the CALL_PHONE permission, and a denial shows a toast
                    // instead.
                    PermissionHelper.requestPermission(Manifest.permission.CALL_PHONE, new PermissionHelper.PermissionCallback() {
                        @Override
                        public void onGranted() {
                            Intent call_intent = new Intent(Intent.ACTION_CALL);
                            // When the phone field holds several ';'-separated numbers, only the
                            // first is dialled: "111;222" gives "tel:111".
                            call_intent.setData(Uri.parse("tel:" + item.getTel().split(";")[0]));
                            // If startIntent returns false, a message event is posted for the user.
                            if (!ActivityLauncher.startIntent(call_intent))
                                EventBus.getDefault().post(NoticeEvent.obtain("您没有安装打电话的应用"));
                        }

                        @Override
                        public void onDenied(int requestCode) {
                            Toast.makeText(getContext(), "缺少拨打电话的权限，请允许权限", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            });
        } catch (Exception e) {
            // An exception such as a missing cache entry or a bad position stops the binding at
            // that point, and the inflated view is returned anyway.
            e.printStackTrace();
        }
        return rootView;
    }
}
