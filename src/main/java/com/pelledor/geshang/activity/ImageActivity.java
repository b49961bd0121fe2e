/*
 * Shows one image full screen in a zoomable PhotoView: startWithTransition passes the URL as the
 * "url" extra and scales the window up from the tapped thumbnail, then onCreate reads that extra
 * before initViews hands it to Picasso.
 */
package com.pelledor.geshang.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.pelledor.geshang.R;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Function: 显示大图
 */
public class ImageActivity extends BaseActivity
{

	public static void startWithTransition(Context context, ImageView imageView, String url)
	{
		Intent intent = new Intent(context, ImageActivity.class);
		intent.putExtra("url", url);
		// The scale-up starts from the thumbnail's own bounds (offset 0,0, its current width and
		// height), so the view should already be laid out.
		ActivityCompat.startActivity(context, intent, ActivityOptionsCompat
			.makeScaleUpAnimation(imageView, 0, 0, imageView.getWidth(), imageView.getHeight())
			.toBundle());
	}

	private String imageUrl;

	@Override
	protected void readIntent()
	{
		imageUrl = getIntent().getStringExtra("url");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image);
		// Must run before initViews, which loads imageUrl.
		readIntent();
		initViews();
	}

	private PhotoView photoView;

	@Override
	protected void initViews()
	{
		photoView = (PhotoView) findViewById(R.id.photo_view);
		Picasso.with(this)
			.load(imageUrl)
			.placeholder(R.drawable.ic_default_large)
			.error(R.drawable.ic_default_large)
			.into(photoView);
		photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener()
		{
			@Override
			public void onPhotoTap(View view, float x, float y)
			{
				// A tap on a zoomed image only animates it back to scale 1; a tap at scale 1
				// closes the screen.
				if (photoView.getScale() != 1.0f)
				{
					photoView.setScale(1.0f, true);
				}
				else
				{
					onBackPressed();
				}
			}
		});
	}

	@Override
	public void onClick(View v)
	{

	}

	@Override
	public void onBackPressed()
	{
		finish();
		// Called right after finish so the close plays scale_down as the exit animation with no
		// enter animation.
		overridePendingTransition(0, R.anim.scale_down);
	}

}
