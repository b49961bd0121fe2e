/*
 * Fills a detail page for one nearby place and wires up its locate, navigate and call buttons. The
 * place list comes from the constructor or, after the system recreates the fragment, from
 * MessageCache using the key and position saved in the arguments. onCreateView reads whichever
 * source is present, takes the entry at position and binds its fields. A failure while binding is
 * printed, and the view is returned filled only as far as binding got.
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
import com.pelledor.geshang.model.NearByItem;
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
public class NearByDetailFragment extends BaseFragment {

    /**
     * This key goes to MessageCache.findByTime and to MapLocationActivity. places stays null until
     * either the constructor or onCreateView sets it.
     */
    private long poiId;
    private List<NearByItem> places;
    private int position;

    /**
     * Used by the system when it recreates the fragment; onCreateView reads the arguments then.
     */
    public NearByDetailFragment() {
    }

    /**
     * Only the key and the index are saved, not the list, so the cache must still hold the reply
     * when the view is rebuilt.
     */
    public NearByDetailFragment(long poiId, List<NearByItem> places, int position) {
        super();
        this.poiId = poiId;
        this.places = places;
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
            // A null list means the default constructor was used, so the arguments are the only
            // source of the key and the position.
            if (places == null) {
                poiId = getArguments().getLong("poiId");
                position = getArguments().getInt("position");
                places = MessageCache.findByTime(poiId).getPlaces();
            }
            final NearByItem item = places.get(position);
            title.setText(item.getName());
            // The image is requested only for a non-empty URL. fit and centerCrop size it to the
            // header view, and the same default drawable shows while loading and on error.
            if (!TextUtils2.isNullOrEmpty(item.getImageUrl()))
                Picasso.with(rootView.getContext()).load(item.getImageUrl()).fit().centerCrop().placeholder(R.drawable.ic_default_large).error(R.drawable.ic_default_large).into(header);
            // A distance of 350 is shown as "350米 " followed by the item's type.
            distance.setText(item.getDistance() + "米 " + item.getType());
            address.setText(item.getAddress());
            // An empty phone string shows a fixed placeholder text in place of the number.
            tel_text.setText(item.getTel().equals("")? "暂无":item.getTel());

            locate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The key and the position let the map screen find the same list in the cache;
                    // this class passes 2 where the restaurant detail passes 1.
                    MapLocationActivity.startForMessage(getActivity(), poiId, position, 2);
                }
            });
            navigate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Navigation uses the item's name and coordinates directly instead of going
                    // back through the cache.
                    MapNavigationActivity.startNavigationToCoordinates(getActivity(), item.getName(), item.getLatitude(), item.getLongitude());
                }
            });
            tel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The call starts only after CALL_PHONE is granted; if it is refused, a toast
                    // is shown instead.
                    PermissionHelper.requestPermission(Manifest.permission.CALL_PHONE, new PermissionHelper.PermissionCallback() {
                        @Override
                        public void onGranted() {
                            Intent call_intent = new Intent(Intent.ACTION_CALL);
                            // Only the first of several ';'-separated numbers is dialled, so
                            // "111;222" becomes "tel:111".
                            call_intent.setData(Uri.parse("tel:" + item.getTel().split(";")[0]));
                            // When startIntent returns false, the user is told through an EventBus
                            // message instead.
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
            // An exception such as a missing cache entry or an out-of-range position leaves the
            // remaining fields and listeners unset, but the inflated view is still returned.
            e.printStackTrace();
        }
        return rootView;
    }
}
