/*
 * Grid adapter that shows local image files as square thumbnails sized to one column of the screen
 * width. setImages replaces the shown list and clears the selection. addSelectedPaths marks items
 * already present whose path matches, ignoring case. getView inflates a row once, keeps its
 * ImageHolder as the view tag, and lets the holder load the file through Picasso.
 */
package com.pelledor.geshang.view.holder;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.pelledor.geshang.R;
import com.pelledor.geshang.model.ImageItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageGridAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;

    private List<ImageItem> items = new ArrayList<>();
    private List<ImageItem> selectedItems = new ArrayList<>();
    final int columnWidth;

    public ImageGridAdapter(Context context, int columnNum) {
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        int screenWidth = 0;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            wm.getDefaultDisplay().getSize(size);
            screenWidth = size.x;
        } else {
            screenWidth = wm.getDefaultDisplay().getWidth();
        }
        // Integer division of the display width by the column count; for example, 1080 px over 3
        // columns gives 360 px. A columnNum of 0 throws ArithmeticException.
        columnWidth = screenWidth / columnNum;
    }

    /**
     * Linear scan that returns the first item whose path equals the given one ignoring case, or
     * null when none matches.
     */
    private ImageItem findImageByPath(String path) {
        if (items != null && items.size() > 0) {
            for (ImageItem image : items) {
                if (image.path.equalsIgnoreCase(path)) {
                    return image;
                }
            }
        }
        return null;
    }

    public ImageItem getImageAt(int position) {
        return items.get(position);
    }

    /**
     * 设置选择的图片路径
     */
    public void addSelectedPaths(ArrayList<String> pathList) {
        // Paths with no matching item are skipped, and a path given twice adds the same item
        // twice.
        for (String path : pathList) {
            ImageItem img = findImageByPath(path);
            if (img != null) {
                selectedItems.add(img);
            }
        }
        // Refreshes whenever the selection is non-empty afterwards, including when it holds only
        // items selected by earlier calls.
        if (selectedItems.size() > 0) {
            notifyDataSetChanged();
        }
    }

    public void setImages(List<ImageItem> images) {
        selectedItems.clear();
        if (images != null && images.size() > 0) {
            // Keeps the caller's list itself rather than a copy, so later changes to that list
            // show up after the next refresh.
            items = images;
        } else {
            // Clears whatever list is held, which may be the list a caller passed to an earlier
            // setImages.
            items.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getImageAt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.mis_list_item_image, parent, false);
            holder = new ImageHolder(convertView);
        } else {
            // A reused view carries the ImageHolder that the holder's constructor stored as the
            // view tag.
            holder = (ImageHolder) convertView.getTag();
        }

        // bindData
        if (holder != null) {
            holder.setImage(getImageAt(position));
        }

        return convertView;
    }

    class ImageHolder {
        ImageView imageView;
        View maskView;

        ImageHolder(View itemView) {
            imageView = (ImageView) itemView.findViewById(R.id.image);
            maskView = itemView.findViewById(R.id.mask);
            itemView.setTag(this);
        }

        void setImage(ImageItem image) {
            if (image == null) {
                return;
            }
            File file = new File(image.path);
            if (file.exists()) {
                // An existing file is decoded at columnWidth square and center-cropped. The tag
                // string groups these requests so Picasso can pause or cancel them together.
                Picasso.with(context)
                        .load(file)
                        .placeholder(R.drawable.mis_default_error)
                        .tag("MultiImageSelectorFragment")
                        .resize(columnWidth, columnWidth)
                        .centerCrop()
                        .into(imageView);
            } else {
                // A missing file shows the error drawable directly, without a Picasso request.
                imageView.setImageResource(R.drawable.mis_default_error);
            }
        }
    }
}
