/*
 * Shows one road on an AMap map. readIntent parses the road name and its coordinates. initViews
 * titles the bar with the road, places a marker there and moves the camera to it, and the
 * lifecycle methods pass each step on to the MapView.
 */
package com.pelledor.geshang.activity;

import android.os.Bundle;
import android.view.View;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.pelledor.geshang.R;
import com.pelledor.geshang.view.customView.MyTitleBar;

/**
 * The map centred on a road whose traffic was asked for. Its "data" extra is {road, latitude,
 * longitude}.
 */
public class TrafficActivity extends BaseActivity {
    private MapView mapView;
    private String road;
    private LatLng roadPosition;

    @Override
    protected void readIntent() {
        String[] data = getIntent().getStringArrayExtra("data");
        road = data[0];
        // Items 1 and 2 are latitude and longitude as decimal text; a value that is not a number
        // throws NumberFormatException.
        roadPosition = new LatLng(Double.parseDouble(data[1]), Double.parseDouble(data[2]));
    }

    @Override
    protected void initViews() {
        MyTitleBar titleBar = (MyTitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(road);
        titleBar.getRightButton().setVisibility(View.GONE);
        titleBar.setOnNavIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mapView = (MapView) findViewById(R.id.map_view);
        AMap aMap = mapView.getMap();
        aMap.addMarker(new MarkerOptions().position(roadPosition).title(road));
        // The camera moves to zoom 15 with an animation rather than a jump.
        aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(roadPosition, 15f));
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_traffic);
        readIntent();
        initViews();
        // AMap's MapView must be told of onCreate, and later of onResume, onPause and onDestroy,
        // for it to draw and release its map.
        mapView.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }
}
