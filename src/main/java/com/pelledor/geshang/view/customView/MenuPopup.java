/*
 * Shows a drop-down popup listing LanguageItem rows, each with an original text, an icon and a
 * translation text, and reports which row was tapped. The constructor builds the PopupWindow and
 * its ListView once. setItems swaps the list the adapter reads and refreshes it, showAtAnchor
 * displays the window, and a row tap calls the optional listener with the row position before
 * dismissing.
 */
package com.pelledor.geshang.view.customView;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelledor.geshang.R;
import com.pelledor.geshang.model.LanguageItem;

import java.util.ArrayList;
import java.util.List;

public class MenuPopup {

    private PopupWindow popupWindow;
    private View menuView;
    private Context context;
    private MenuAdapter adapter;
    private ListView listView;
    /**
     * Read live by MenuAdapter on every call, so it is the adapter's only data source; it may be
     * null, in which case the list shows no rows.
     */
    protected List<LanguageItem> items;
    private OnMenuItemClickListener itemClickListener;

    public MenuPopup(Context context) {
        this.context = context;
        items = new ArrayList<>();
        initViews();
    }

    private void initViews(){

        //加载布局文件
        menuView = LayoutInflater.from(context).inflate(R.layout.popwindow_menu, null);

        // Wrap-content size lets the popup fit its rows. Focusable plus outside-touchable, with a
        // background drawable set, lets a touch outside the popup dismiss it.
        popupWindow = new PopupWindow(menuView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setAnimationStyle(R.style.PopupAnimation);

        listView = (ListView) menuView.findViewById(R.id.lv_menu);
        adapter = new MenuAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The listener is optional, and the popup closes after every tap whether or not
                // one is set; the position passed on is the index into items.
                if(itemClickListener != null) {
                    itemClickListener.onItemSelected(position);
                }
                popupWindow.dismiss();
            }

        });
    }

    public void showAtAnchor(LinearLayout view) {
        // Offsets are in pixels from the anchor's bottom-left corner: 60 to the left and 35 down.
        popupWindow.showAsDropDown(view, -60, 35);
    }

    public void setItemClickListener(OnMenuItemClickListener itemClickListener){
        this.itemClickListener = itemClickListener;

    }

    /**
     * Keeps the passed list itself, so later edits to it show up after the next
     * notifyDataSetChanged.
     */
    public void setItems(List<LanguageItem> items){
        this.items = items;
        adapter.notifyDataSetChanged();
    }


    class MenuAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions, so they change meaning when items is replaced.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;   // 对象持有者
            if (convertView == null) {
                // 优化getView方法，添加ViewHolder对象，复用convertView对象
                holder = new ViewHolder();   // 创建一个View的持有者
                convertView = LayoutInflater.from(context).inflate(R.layout.item_popmenu, null); // 加载布局
                // 找到这个view下面的各个控件，并在ViewHolder中做一个保留
                holder.originalText = (TextView) convertView.findViewById(R.id.tv_original_text);
                holder.translateIcon = (ImageView) convertView.findViewById(R.id.tv_translate_icon);
                holder.translationText = (TextView) convertView.findViewById(R.id.tv_translation_text);
                convertView.setTag(holder); //对view及其子控件，对viewHolder对象做持有
            } else {
                // 重复使用的对象，获取持有
                holder = (ViewHolder) convertView.getTag();
            }
            // 根据item数据构建每一项的View
            holder.originalText.setText(items.get(position).getOriginalText());
            // Every call rebinds all three views, since a recycled row still shows the data of the
            // item it held before.
            holder.translateIcon.setImageDrawable(items.get(position).getIconDrawable());
            holder.translationText.setText(items.get(position).getTranslationText());
            // 返回View
            return convertView;
        }

        class ViewHolder {
            TextView originalText;
            ImageView translateIcon;
            TextView translationText;
        }
    }

    /**
     * Receives the tapped row's position, which indexes the list last given to setItems.
     */
    public interface OnMenuItemClickListener {
        public void onItemSelected(int index);
    }

}
