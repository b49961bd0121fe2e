/*
 * Lets the user pick one JPEG or PNG from the media store and returns its path to the caller. A
 * loader queries images of nonzero size, newest first, drops rows whose file is gone or whose name
 * is empty, and fills the ImageGridAdapter. A grid tap goes through notifyImageChosen to onResult,
 * which sends the path back as the "select_result" list with RESULT_OK and finishes. Picasso
 * requests tagged "MultiImageSelectorFragment" are paused while the grid flings.
 */
package com.pelledor.geshang.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.pelledor.geshang.R;
import com.pelledor.geshang.model.ImageItem;
import com.pelledor.geshang.view.holder.ImageGridAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImagePickerActivity extends BaseActivity implements StringCallback
{
	/**
	 * Set to this activity at the end of initViews; while still null, a chosen image is ignored.
	 */
	private StringCallback selectionCallback;
	private GridView gridView;
	/**
	 * Fixed at 0, so notifyImageChosen always takes the single-pick branch.
	 */
	final int selectionMode = 0;
	private ArrayList<String> selectedPaths = new ArrayList<>();
	private ImageGridAdapter imageAdapter;
	private ImageView backButton;

	/**
	 * Forwards the path only when the item is non-null, the mode is 0 and the callback is set;
	 * otherwise nothing happens.
	 */
	private void notifyImageChosen(ImageItem mediaFile, int selectionMode)
	{
		if (mediaFile != null)
		{
			if (selectionMode == 0)
			{
				if (selectionCallback != null)
				{
					selectionCallback.onResult(mediaFile.path);
				}
			}
		}
	}

	@Override
	public void onResult(String result)
	{
		Intent data = new Intent();
		// Appends to the field, so the extra carries every path added so far; normally just this
		// one, since the activity finishes right after.
		selectedPaths.add(result);
		data.putStringArrayListExtra("select_result", selectedPaths);
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	protected void readIntent()
	{
		// Reads no extras here; it only binds the grid and back button that initViews uses, so
		// onCreate must call it first.
		gridView = (GridView) findViewById(R.id.gv_photo);
		backButton = (ImageView) findViewById(R.id.iv_back);
	}

	@Override
	protected void initViews()
	{
		// Id 0 is the only id onCreateLoader answers; any other id yields null.
		getSupportLoaderManager().initLoader(0, null, loaderCallbacks);
		backButton.setOnClickListener(this);
		imageAdapter = new ImageGridAdapter(this, 3);
		gridView.setAdapter(imageAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				ImageItem image = (ImageItem) parent.getAdapter().getItem(position);
				notifyImageChosen(image, selectionMode);
			}
		});
		gridView.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				// Pauses during a fling and resumes on idle or touch scrolling, so thumbnails are
				// not fetched for rows flying past.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING)
				{
					Picasso.with(view.getContext()).pauseTag("MultiImageSelectorFragment");
				}
				else
				{
					Picasso.with(view.getContext()).resumeTag("MultiImageSelectorFragment");
				}
			}
		});
		selectionCallback = this;
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.iv_back:
				finish();
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_imagepicker);
		readIntent();
		initViews();
	}

	private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>()
	{
		// The query is built from indexes into this array: 0 path, 1 display name, 2 date added, 3
		// MIME type, 4 size.
		private final String[] columns = {"_data", "_display_name", "date_added", "mime_type", "_size", "_id"};

		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args)
		{
			if (id == 0)
			{
				// Keeps rows with size > 0 whose MIME type equals either bound argument, sorted by
				// date_added descending so the newest come first.
				return new CursorLoader(
					ImagePickerActivity.this,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns,
					columns[4] + ">0 AND (" + columns[3] + "=? OR " + columns[3] + "=?) ",
					new String[]{"image/jpeg", "image/png"},
					columns[2] + " DESC");
			}
			return null;
		}

		private boolean fileExists(String path)
		{
			// A null or empty path counts as missing without touching the disk.
			if (!TextUtils.isEmpty(path))
			{
				return new File(path).exists();
			}
			return false;
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor data)
		{
			// A null or empty cursor leaves the adapter as it was.
			if (data != null && data.getCount() > 0)
			{
				List<ImageItem> images = new ArrayList<>();
				data.moveToFirst();
				do
				{
					String path = data.getString(data.getColumnIndexOrThrow(columns[0]));
					String name = data.getString(data.getColumnIndexOrThrow(columns[1]));
					long dateTime = data.getLong(data.getColumnIndexOrThrow(columns[2]));
					// In a do-while, continue jumps to the moveToNext condition, so a skipped row
					// (say, a deleted file) still advances the cursor.
					if (!fileExists(path) || TextUtils.isEmpty(name))
					{
						continue;
					}
					ImageItem image = new ImageItem(path, name, dateTime);
					images.add(image);
				} while (data.moveToNext());
				imageAdapter.setImages(images);

				// Reapplies earlier picks to the freshly set images; selectedPaths is created at
				// declaration.
				if (selectedPaths != null && selectedPaths.size() > 0)
				{
					imageAdapter.addSelectedPaths(selectedPaths);
				}
			}
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader)
		{

		}
	};
}
