/*
 * Shows a map in one of four modes chosen in initViews: a restaurant list or a nearby-place list
 * taken from a cached reply, the user's live location when no position is given, or a keyword POI
 * search for position within city. startForMessage passes the list type through the static
 * sourceType, which readIntent then consults. The activity is both the map's LocationSource and
 * the location client's listener: activate starts the client and onLocationChanged relays fixes to
 * the map. Confirming a marker's info-window dialog opens MapNavigationActivity for its
 * coordinates.
 */
package com.pelledor.geshang.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.pelledor.geshang.AppConfig;
import com.pelledor.geshang.R;
import com.pelledor.geshang.model.NearByItem;
import com.pelledor.geshang.model.Reply;
import com.pelledor.geshang.model.RestaurantItem;
import com.pelledor.geshang.net.AppLog;
import com.pelledor.geshang.speech.SpeechSynthesizerManager;
import com.pelledor.geshang.speech.TtsPlayer;
import com.pelledor.geshang.storage.MessageCache;
import com.pelledor.geshang.view.customView.MyTitleBar;

import java.util.List;

public class MapLocationActivity extends BaseActivity implements AMapLocationListener, LocationSource
{

	private MyTitleBar titleBar;
	private MapView mapView;

	private String position;
	private String city;
	private OnLocationChangedListener locationChangedListener;
	private AMapLocationClient locationClient;
	private List<RestaurantItem> restaurantList;
	/**
	 * Entry to highlight, from "restaurant_position" (default 0); if it is past the list's end,
	 * initViews stops before adding markers.
	 */
	private int index;
	private List<NearByItem> placeList;
	/**
	 * True only in live-location mode; gates the title update, the chat message and the
	 * finish-on-failure in onLocationChanged.
	 */
	private boolean locating;
	/**
	 * Cleared on the first successful fix so the address is reported only once.
	 */
	private boolean firstFix = true;
	/**
	 * Static, so it is shared by all instances and the last startForMessage call wins;
	 * startForPosition leaves it as is, but without msg_id it is not read.
	 */
	private static int sourceType;

	public static void startForMessage(Context context, long msgId, int index, int type)
	{
		Intent intent = new Intent(context, MapLocationActivity.class)
			.putExtra("msg_id", msgId)
			.putExtra("restaurant_position", index);
		// 1 fills restaurantList and 2 fills placeList in readIntent; any other value leaves both
		// null.
		sourceType = type;//1为restaurant 2是place
		context.startActivity(intent);
	}

	public static void startForPosition(Context context, String position, String city)
	{
		Intent intent = new Intent(context, MapLocationActivity.class);
		intent.putExtra("city", city);
		intent.putExtra("position", position);
		// NEW_TASK lets callers start this from a non-activity context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	@Override
	public void activate(OnLocationChangedListener listener)
	{
		locationChangedListener = listener;
		// The client is built only once; a repeated activate just swaps the listener, and
		// deactivate nulls the client so the next activate builds a fresh one.
		if (locationClient == null)
		{
			locationClient = new AMapLocationClient(this);
			AMapLocationClientOption locationOption = new AMapLocationClientOption();
			locationClient.setLocationListener(this);
			locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
			locationClient.setLocationOption(locationOption);
			locationClient.startLocation();
		}
	}

	@Override
	public void deactivate()
	{
		locationChangedListener = null;
		if (locationClient != null)
		{
			locationClient.stopLocation();
			locationClient.onDestroy();
		}
		locationClient = null;
	}

	@Override
	protected void readIntent()
	{
		Intent intent = getIntent();
		position = intent.getStringExtra("position");
		city = intent.getStringExtra("city");
		// -1 means no message, so both lists stay null and initViews falls through to the position
		// or live-location mode.
		long msgId = intent.getLongExtra("msg_id", -1);
		index = intent.getIntExtra("restaurant_position", 0);
		if (msgId != -1)
		{
			Reply msg = MessageCache.findByTime(msgId);
			if (msg != null)
			{
				if (sourceType == 1)
					restaurantList = msg.getRestaurants();
				if (sourceType == 2)
					placeList = msg.getPlaces();
			}
		}
	}

	@Override
	protected void initViews()
	{
		titleBar = (MyTitleBar) findViewById(R.id.title_bar);
		mapView = (MapView) findViewById(R.id.map_view);
		titleBar.setOnNavIconClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		AMap aMap = mapView.getMap();
		aMap.setLocationSource(this);// 设置定位监听
		aMap.setMyLocationEnabled(true);
		UiSettings mUiSettings = aMap.getUiSettings();
		mUiSettings.setCompassEnabled(true);
		mUiSettings.setMyLocationButtonEnabled(true);
		mUiSettings.setScaleControlsEnabled(true);
		if (restaurantList != null)
		{
			locating = false;
			// An out-of-range index returns after the map settings, leaving no markers, the
			// default title and no camera move.
			if (index >= restaurantList.size())
			{
				return;
			}
			final RestaurantItem restaurant = restaurantList.get(index);
			aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
			titleBar.setTitle(restaurant.getName());
			// Compared by reference, so each other list entry gets a default marker and the
			// selected one is added below with its own icon.
			for (RestaurantItem place : restaurantList)
			{
				if (restaurant != place)
					aMap.addMarker(new MarkerOptions()
						.position(new LatLng(place.getLatitude(), place.getLongitude()))
						.title(place.getName())
						.snippet(place.getAddress())
					);
			}
			aMap.addMarker(new MarkerOptions()
				.position(new LatLng(restaurant.getLatitude(), restaurant.getLongitude()))
				.title(restaurant.getName())
				.snippet(restaurant.getAddress())
				.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(
					getResources(),
					R.drawable.ic_map_location_marker)))
				.autoOverturnInfoWindow(true));
			aMap.setOnInfoWindowClickListener(new AMap.OnInfoWindowClickListener()
			{
				@Override
				public void onInfoWindowClick(final Marker marker)
				{
					new android.support.v7.app.AlertDialog.Builder(MapLocationActivity.this)
						.setIcon(R.drawable.ic_map_navigate)
						.setTitle("导航到该地点?")
						.setMessage(marker.getTitle() + "\n" + marker.getSnippet())
						.setPositiveButton("确定", new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								MapNavigationActivity.startNavigationToCoordinates(
									MapLocationActivity.this,
									marker.getTitle(),
									marker.getPosition().latitude,
									marker.getPosition().longitude
								);
								dialog.dismiss();
							}
						})
						.setNegativeButton("取消", null)
						.create()
						.show();
				}
			});
			// After 500 ms, animates to the selected entry at zoom 17.
			new Handler().postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					aMap.animateCamera(
						CameraUpdateFactory.newLatLngZoom(
							new LatLng(restaurant.getLatitude(), restaurant.getLongitude()),
							17f
						)
					);
				}
			}, 500L);
		}
		else if (placeList != null)
		{
			// Mirrors the restaurant branch for nearby places; only reached when restaurantList is
			// null.
			locating = false;
			if (index >= placeList.size())
			{
				return;
			}
			final NearByItem nearBy = placeList.get(index);
			aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
			titleBar.setTitle(nearBy.getName());
			for (NearByItem place : placeList)
			{
				if (nearBy != place)
					aMap.addMarker(new MarkerOptions()
						.position(new LatLng(place.getLatitude(), place.getLongitude()))
						.title(place.getName())
						.snippet(place.getAddress())
					);
			}
			aMap.addMarker(new MarkerOptions()
				.position(new LatLng(nearBy.getLatitude(), nearBy.getLongitude()))
				.title(nearBy.getName())
				.snippet(nearBy.getAddress())
				.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(
					getResources(),
					R.drawable.ic_map_location_marker)))
				.autoOverturnInfoWindow(true));
			aMap.setOnInfoWindowClickListener(new AMap.OnInfoWindowClickListener()
			{
				@Override
				public void onInfoWindowClick(final Marker marker)
				{
					new android.support.v7.app.AlertDialog.Builder(MapLocationActivity.this)
						.setIcon(R.drawable.ic_map_navigate)
						.setTitle("导航到该地点?")
						.setMessage(marker.getTitle() + "\n" + marker.getSnippet())
						.setPositiveButton("确定", new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								MapNavigationActivity.startNavigationToCoordinates(
									MapLocationActivity.this,
									marker.getTitle(),
									marker.getPosition().latitude,
									marker.getPosition().longitude
								);
								dialog.dismiss();
							}
						})
						.setNegativeButton("取消", null)
						.create()
						.show();
				}
			});
			new Handler().postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					aMap.animateCamera(
						CameraUpdateFactory.newLatLngZoom(
							new LatLng(nearBy.getLatitude(), nearBy.getLongitude()),
							17f
						)
					);
				}
			}, 500L);
		}
		else if (position == null)
		{
			// Live-location mode: the title is later replaced by the address of the first fix, and
			// zoom goes to 18.5 after 500 ms.
			locating = true;
			aMap.setMyLocationType(AMap.LOCATION_TYPE_MAP_ROTATE);
			titleBar.setTitle("当前位置");
			new Handler().postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					aMap.animateCamera(CameraUpdateFactory.zoomTo(18.5f));
				}
			}, 500L);
		}
		else
		{
			locating = false;
			aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
			titleBar.setTitle(position);

			// First page (0) with up to 10 results for the keyword position within city.
			PoiSearch.Query query = new PoiSearch.Query(position, null, city);
			query.setPageSize(10);
			query.setPageNum(0);
			PoiSearch poiSearch = new PoiSearch(this, query);
			// For these eight category words the search is limited to a radius of 10000 around the
			// stored AppConfig coordinates; any other keyword searches the whole city.
			if (
				position.equals("加油站") ||
					position.equals("医院") ||
					position.equals("学校") ||
					position.equals("网吧") ||
					position.equals("酒店") ||
					position.equals("宾馆") ||
					position.equals("商场") ||
					position.equals("停车场")
			)
				poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(
					AppConfig.latitude,
					AppConfig.longitude
				), 10000));
			poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener()
			{
				@Override
				public void onPoiSearched(PoiResult result, int errorCode)
				{
					// Only errorCode 1000 with a non-null result counts as success; any other
					// code, a null result or an empty list falls through to the spoken failure,
					// the log and finish.
					if (errorCode == 1000 && result != null)
					{
						List<PoiItem> pois = result.getPois();
						if (!pois.isEmpty())
						{
							// Zoom 14 when the first POI is in AppConfig.currentCity, otherwise 12
							// for a wider view.
							aMap.animateCamera(CameraUpdateFactory.zoomTo(
								pois.get(0).getCityName().equals(AppConfig.currentCity) ? 14f : 12f));
							for (PoiItem poi : pois)
							{
								aMap.addMarker(new MarkerOptions()
									.position(new LatLng(
										poi.getLatLonPoint().getLatitude(),
										poi.getLatLonPoint().getLongitude()
									))
									.title(poi.getTitle())
									.snippet(poi.getSnippet())
								);
							}
							aMap.setOnInfoWindowClickListener(new AMap.OnInfoWindowClickListener()
							{
								@Override
								public void onInfoWindowClick(final Marker marker)
								{
									new android.support.v7.app.AlertDialog.Builder(MapLocationActivity.this)
										.setIcon(R.drawable.ic_map_navigate)
										.setTitle("导航到该地点?")
										.setMessage(marker.getTitle() + "\n" + marker.getSnippet())
										.setPositiveButton("确定", new DialogInterface.OnClickListener()
										{
											@Override
											public void onClick(DialogInterface dialog, int which)
											{
												MapNavigationActivity.startNavigationToCoordinates(
													MapLocationActivity.this,
													marker.getTitle(),
													marker.getPosition().latitude,
													marker.getPosition().longitude
												);
												dialog.dismiss();
											}
										})
										.setNegativeButton("取消", null)
										.create()
										.show();
								}
							});
							// After 500 ms, centers on the first POI without changing the zoom set
							// above.
							new Handler().postDelayed(new Runnable()
							{
								@Override
								public void run()
								{
									aMap.animateCamera(CameraUpdateFactory.changeLatLng(new LatLng(
										pois.get(0).getLatLonPoint().getLatitude(),
										pois.get(0).getLatLonPoint().getLongitude()
									)));
								}
							}, 500L);
							// Skips the failure path below.
							return;
						}
					}
					// AppConfig.xfNoEnoughDay chooses TtsPlayer or SpeechSynthesizerManager;
					// onDestroy stops the same engine.
					if (AppConfig.xfNoEnoughDay)
					{
						TtsPlayer.getInstance().speakAndNotify("地点定位失败", false);
					}
					else
					{
						SpeechSynthesizerManager.getInstance().speakOrFallback("地点定位失败", false);
					}
					AppLog.logError("Poi搜索失败，errorCode: %s", errorCode);
					finish();
				}

				@Override
				public void onPoiItemSearched(PoiItem poiItem, int errorCode)
				{
				}
			});
			poiSearch.searchPOIAsyn();
			return;
		}
	}

	@Override
	public void onClick(View v)
	{

	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map_location);
		readIntent();
		initViews();
		// The MapView lifecycle is forwarded here and in onResume, onPause, onLowMemory,
		// onSaveInstanceState and onDestroy.
		mapView.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Stops and destroys the location client so fixes no longer arrive.
		deactivate();
		mapView.onDestroy();
		if (AppConfig.xfNoEnoughDay)
		{
			TtsPlayer.getInstance().stop();
		}
		else
		{
			SpeechSynthesizerManager.getInstance().stopSpeaking();
		}
	}

	@Override
	public void onLocationChanged(AMapLocation aMapLocation)
	{
		if (aMapLocation != null)
		{
			if (aMapLocation.getErrorCode() == 0)
			{
				// Hands the fix to the map's listener so the location marker moves.
				locationChangedListener.onLocationChanged(aMapLocation);
				// Only in live-location mode: the first good fix sets the title and posts the
				// address as a reply via MessageCache.
				if (firstFix && locating)
				{
					firstFix = false;
					titleBar.setTitle(aMapLocation.getAddress());
					MessageCache.addMessage(new Reply(1, "您现在正在：" + aMapLocation.getAddress()), true, false);
				}
			}
			else if (locating)
			{
				// A failed fix ends the screen only in live-location mode; the other modes ignore
				// it.
				MessageCache.addMessage(new Reply(1, "定位失败：" + aMapLocation.getErrorInfo()), true, false);
				AppLog.logError("定位失败，%s：%s", aMapLocation.getErrorCode(), aMapLocation.getErrorInfo());
				finish();
			}
		}
		else if (locating)
		{
			// A null location is treated like a failure, again only in live-location mode.
			MessageCache.addMessage(new Reply(1, "很抱歉，由于未知原因，定位失败了"), true, false);
			AppLog.logError("定位失败,原因未知！！！ ");
			finish();
		}
	}

	@Override
	public void onLowMemory()
	{
		super.onLowMemory();
		mapView.onLowMemory();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}
}
