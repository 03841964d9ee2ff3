/*
 * Backs a list of installed apps, each row showing an AppInfo icon and label, and offers a filter
 * that narrows the rows to apps whose package name or label starts with the typed text. Rows are
 * read from mlistAppInfo, while the filter reads mOriginalValues, a snapshot taken on the first
 * filter run or by setDataForLoad. publishResults then swaps mlistAppInfo for the filter's result
 * list. A row click passes that row's AppInfo to the OnItemClickBackListener given to the
 * constructor.
 */
package com.tellaza.quicktouch.fragment;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.tellaza.quicktouch.R;
import com.tellaza.quicktouch.model.AppInfo;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

/**
 * 程序的Adapter
 *
 */
public class BrowseApplicationInfoAdapter extends BaseAdapter implements Filterable {

    /**
     * Rows currently shown. After a filter has run, this is the filter's result list, not the list
     * first passed in.
     */
    private List<AppInfo> mlistAppInfo = new ArrayList<AppInfo>();

    LayoutInflater inflater = null;

    /**
     * Only the value 2 is checked, and it turns row labels black.
     */
    private int type;
    /**
     * Unfiltered source for filtering. It is copied from mlistAppInfo on the first filter run, and
     * every later filter works from that copy until setDataForLoad replaces it.
     */
    private ArrayList<AppInfo> mOriginalValues;
    /**
     * Held while performFiltering copies into or out of mOriginalValues.
     */
    private final Object mLock = new Object();
    private MyFilter myFilter;


    OnItemClickBackListener onItemClickBackListener;


    public interface OnItemClickBackListener {
        void onItemListener(AppInfo appInfo);
    }

    /**
     * Starts with an empty list, so no rows appear until setDataForLoad is called.
     */
    public BrowseApplicationInfoAdapter(Context context, int type, OnItemClickBackListener onItemClickBackListener) {
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.type = type;
        this.onItemClickBackListener = onItemClickBackListener;
    }

    /**
     * The caller's list becomes the row list as is, so setDataForLoad clears and refills that same
     * list until a filter result replaces it.
     */
    public BrowseApplicationInfoAdapter(Context context, List<AppInfo> mlistAppInfo, int type, OnItemClickBackListener onItemClickBackListener) {
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mlistAppInfo = mlistAppInfo;
        this.type = type;
        this.onItemClickBackListener = onItemClickBackListener;
    }

    /**
     * Replaces the contents in place, keeping the same list reference, then redraws. Later filters
     * work from the new contents.
     */
    public void setDataForLoad(List<AppInfo> list) {
        // The snapshot is its own copy, so later changes to mlistAppInfo do not alter what filters
        // search.
        mOriginalValues = new ArrayList<>(list);
        mlistAppInfo.clear();
        mlistAppInfo.addAll(list);
        notifyDataSetChanged();
    }

    public int getCount() {
        return mlistAppInfo.size();
    }

    public Object getItem(int position) {
        return mlistAppInfo.get(position);
    }

    public long getItemId(int position) {
        // Every row reports id 0, so the adapter offers no per-row ids.
        return 0;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled view that has no holder tag is treated like a missing view and is inflated
        // afresh.
        if (convertView == null || convertView.getTag()==null) {
            convertView = inflater.inflate(R.layout.browse_app_item, null);
            holder = new ViewHolder(convertView);
            // Colour is set only when a row is inflated. Recycled rows keep it, and that holds
            // because type is fixed for the adapter's life.
            if(type==2){
                holder.tvAppLabel.setTextColor(Color.BLACK);
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final AppInfo appInfo = (AppInfo) getItem(position);
        holder.appIcon.setImageDrawable(appInfo.getAppIcon());
        holder.tvAppLabel.setText(appInfo.getAppLabel());


        // Each bind sets a new click listener, so a recycled row reports the AppInfo at its
        // current position.
        if (onItemClickBackListener != null) {
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClickBackListener.onItemListener(appInfo);
                }
            });
        }


        return convertView;
    }

    class ViewHolder {
        SimpleDraweeView appIcon;
        TextView tvAppLabel;

        public ViewHolder(View rootView) {
            appIcon = (SimpleDraweeView) rootView.findViewById(R.id.ivAppIcon);
            tvAppLabel = (TextView) rootView.findViewById(R.id.tvAppLabel);
        }
    }


    @Override
    public Filter getFilter() {
        // One filter is created lazily and reused for the adapter's lifetime.
        if (myFilter == null) {
            myFilter = new MyFilter();
        }
        return myFilter;
    }

    class MyFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();

            // The copy is taken only once; filters after that start from it (or from a newer load).
            if (mOriginalValues == null) {
                synchronized (mLock) {
                    mOriginalValues = new ArrayList<>(mlistAppInfo);
                }
            }

            // Null or empty text yields a copy of the whole snapshot, which brings back every row.
            if (prefix == null || prefix.length() == 0) {
                synchronized (mLock) {
                    ArrayList<AppInfo> list = new ArrayList<>(mOriginalValues);
                    results.values = list;
                    results.count = list.size();
                }
            } else {
                // Both sides are lowercased, so matching ignores case.
                String prefixString = prefix.toString().toLowerCase();

                ArrayList<AppInfo> values = mOriginalValues;
                int count = values.size();

                ArrayList<AppInfo> newValues = new ArrayList<>(count);

                for (int i = 0; i < count; i++) {
                    AppInfo value = values.get(i);
                    // Only starts are compared. For example, "Ma" matches the label "Mail" or a
                    // package "ma.x", but not the label "Gmail".
                    if (value.getPkgName().toLowerCase().startsWith(prefixString) || value.getAppLabel().toLowerCase().startsWith(prefixString)) {
                        newValues.add(value);
                    }
                }

                results.values = newValues;
                results.count = newValues.size();
            }

            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread after performFiltering has finished on a worker thread, and
            // from here the adapter shows the result list itself.
            mlistAppInfo = (List<AppInfo>) results.values;
            // When nothing matches, the data set is invalidated rather than reported as changed.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }


}
