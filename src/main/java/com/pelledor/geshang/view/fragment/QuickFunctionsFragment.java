/*
 * Splits an ordered map of label to drawable resource into pages and shows one page as a grid of
 * cells, each with an icon above its text. newInstance cuts the page out of the full map with
 * paginate, and onAttach takes the host as the click listener. onCreateView hands the page to
 * QuickFunctionAdapter and wraps the listener for the grid. pageItems is not kept in the
 * arguments, so setRetainInstance keeps the instance, and with it the page, through configuration
 * changes.
 */
package com.pelledor.geshang.view.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.pelledor.geshang.AppConfig;
import com.pelledor.geshang.R;
import com.pelledor.geshang.net.AppLog;
import com.pelledor.geshang.net.DensityUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * Shows one page of a quick-function grid, up to rowCount *
 * columnCount = 8 labelled icons.
 */
public class QuickFunctionsFragment extends BaseFragment {
        /**
         * The tapped cell itself is passed, so the receiver reads the label from its text.
         */
        public interface OnQuickFunctionItemClickListener {
                void onQuickFunctionClick(TextView label);
        }
        private OnQuickFunctionItemClickListener listener;
        /**
         * rowCount and columnCount set the page size that paginate uses and the number of grid
         * columns, so changing them changes which entries fall on each page.
         */
        private int rowCount = 2;
        private int columnCount = 4;
        /**
         * This is null when the page is empty or out of range, and the adapter then reports no
         * items.
         */
        private LinkedHashMap<String, Integer> pageItems;

        /**
         * Page numbers start at 0, and each page is its own fragment instance.
         */
        public static QuickFunctionsFragment newInstance(LinkedHashMap<String, Integer> raw, int page) {
                QuickFunctionsFragment fragment = new QuickFunctionsFragment();
                fragment.paginate(raw, page);
                return fragment;
        }

        private void paginate(LinkedHashMap<String, Integer> raw, int page) {
                // With 2 rows and 4 columns, page 1 skips the first 8 entries, so a map of 11
                // entries gives that page entries 9 to 11.
                int skipSize = page * rowCount * columnCount;
                // A negative page, or a page that starts at or past the map's end, gives no page;
                // for example, 8 entries and page 1 give skipSize 8 and pageItems null.
                if (raw==null || page < 0 || raw.size() <= skipSize) {
                        pageItems = null;
                        return;
                }

                pageItems = new LinkedHashMap<>(rowCount * columnCount);
                Iterator<String> iter = raw.keySet().iterator();
                int idx = 0;
                // The guard above ensures there are more than skipSize keys, so these next calls
                // cannot run out.
                for (int skipped = 0; skipped < skipSize; skipped++)
                        iter.next();
                // The loop stops after a full page or at the end of the map, and keeps the map's
                // insertion order.
                while (iter.hasNext() && idx < rowCount * columnCount) {
                        String key = iter.next();
                        pageItems.put(key, raw.get(key));
                        idx++;
                }
        }
        public QuickFunctionsFragment() {
        }

        @Override
        public void onAttach(Context context) {
                super.onAttach(context);
                // A host that does not implement the interface only gets an error logged, and
                // clicks are then ignored because the grid's wrapper holds null.
                if (context instanceof OnQuickFunctionItemClickListener)
                        this.listener = (OnQuickFunctionItemClickListener) context;
                else
                        AppLog.logError("%s didn't implement OnQuickFunctionItemClickListener, no listener attached to QuickFunctionsPanel", context.toString());
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                setRetainInstance(true);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
                GridView view = (GridView) inflater.inflate(R.layout.fragment_quick_functions, container, false);
                view.setLayoutParams(new GridView.LayoutParams(GridView.LayoutParams.MATCH_PARENT, GridView.LayoutParams.WRAP_CONTENT));
                view.setNumColumns(columnCount);
                view.setAdapter(new QuickFunctionAdapter(pageItems, getActivity()));
                // The wrapper copies the listener when the view is created, so a listener that is
                // set or cleared later does not reach an existing grid.
                view.setOnItemClickListener(new QuickFunctionItemClickListener(listener));
                return view;
        }

        @Override
        public void onDetach() {
                super.onDetach();
                // Dropping the host reference here stops the retained fragment from holding on to
                // an old activity after a configuration change.
                this.listener = null;
        }

        /**
         * The class is static, so it keeps no reference to the fragment.
         */
        private static class QuickFunctionItemClickListener implements AdapterView.OnItemClickListener {
                private OnQuickFunctionItemClickListener listener;
                public QuickFunctionItemClickListener(OnQuickFunctionItemClickListener listener) {
                        this.listener = listener;
                }
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The cast holds because QuickFunctionAdapter only produces TextView
                        // cells.
                        if (listener != null)
                                listener.onQuickFunctionClick((TextView) view);
                }
        }
        private static class QuickFunctionAdapter extends BaseAdapter {
                private LinkedHashMap<String, Integer> itemMap;
                /**
                 * keys fixes the map's order in a list, so a grid position maps to a label and
                 * that label maps to its resource id in itemMap.
                 */
                private ArrayList<String> keys;
                /**
                 * Only a weak reference to the activity is kept, and getView uses it as the
                 * context for new cells.
                 */
                private WeakReference<Activity> activityRef;

                public QuickFunctionAdapter(LinkedHashMap<String, Integer> info, Activity activity) {
                        activityRef = new WeakReference<>(activity);
                        itemMap = info;
                        keys = new ArrayList<>(itemMap!=null? itemMap.size(): 0);
                        if (itemMap != null)
                                for (String s: itemMap.keySet())
                                        keys.add(s);
                }


                @Override
                public int getCount() {
                        return itemMap!=null?itemMap.size():0;
                }

                @Override
                public Object getItem(int position) {
                        return keys.get(position);
                }

                @Override
                public long getItemId(int position) {
                        return position;
                }

                /**
                 * A recycled cell keeps its layout settings, and only its text and icon are reset
                 * for the new position.
                 */
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                        TextView view = null;
                        if (convertView == null) {
                                view = new TextView(activityRef.get());
                                view.setLayoutParams(
                                        new GridView.LayoutParams(GridView.LayoutParams.MATCH_PARENT, GridView.LayoutParams.WRAP_CONTENT));
                                view.setGravity(Gravity.CENTER);
                                view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                        } else
                                view = (TextView) convertView;
                        // The resource id stored under the label is loaded through the application
                        // context, not the activity.
                        Drawable drawable = AppConfig.appContext.getResources().getDrawable(itemMap.get(keys.get(position)));
                        // setCompoundDrawables draws with the drawable's own bounds, so they are
                        // first set to a 64dp square converted to pixels.
                        drawable.setBounds(0, 0, DensityUtil.dpToPx(64), DensityUtil.dpToPx(64));
                        view.setText(keys.get(position));
                        view.setCompoundDrawables(null, drawable, null, null);
                        return view;
                }
        }
}
