/*
 * Shows a paged, pull-to-refresh list of downloadable icons of one type, fetched as JSON over
 * HTTP, with an optional row of label tags that filter the list. A request goes out when the
 * fragment becomes visible, when the user pulls to refresh, when a tag is tapped, or when the list
 * is scrolled to its end; the response appends a page to the adapter and moves pageNow forward.
 * Tapping an item's button deducts its cost from a stored balance unless the icon is already in
 * the local database, stores the icon as the current one, and tells the floating-touch service to
 * restyle. pageNow, labelId and mHasRequestedMore are the shared paging state between the scroll
 * listener, the tag and refresh handlers and the response handler.
 */
package com.tellaza.quicktouch.fragment.icon;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.tellaza.quicktouch.R;
import com.tellaza.quicktouch.database.DBManager;
import com.tellaza.quicktouch.fragment.QuickStarDialogFragment;
import com.tellaza.quicktouch.model.IconsLabelInfo;
import com.tellaza.quicktouch.model.NewIconsInfo;
import com.tellaza.quicktouch.model.OnlineIconsInfo;
import com.tellaza.quicktouch.pub.BaseFragment;
import com.tellaza.quicktouch.service.QuickTouchService;
import com.tellaza.quicktouch.utils.ACache;
import com.tellaza.quicktouch.utils.StringUtils;
import com.tellaza.quicktouch.utils.Utils;
import com.tellaza.quicktouch.widget.listanimation.swinginadapters.prepared.SwingBottomInAnimationAdapter;
import com.tellaza.quicktouch.widget.materialloadingprogressbar.ProgressWheel;
import com.tellaza.quicktouch.widget.tagview.OnTagClickListener;
import com.tellaza.quicktouch.widget.tagview.Tag;
import com.tellaza.quicktouch.widget.tagview.TagView;
import com.facebook.common.logging.FLog;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.image.QualityInfo;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.unity3d.ads.android.UnityAds;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;
import org.simple.eventbus.EventBus;

/**
 * Must be built through newInstance so that the "iconType" argument exists, because onCreate reads
 * getArguments() without a null check.
 */
public class OnlineIconFragment extends BaseFragment {

    private String TAG = OnlineIconFragment.class.getName();

    /**
     * Stores the callback in a static field, so every instance shares the callback passed most
     * recently, and puts iconType in the arguments Bundle, from where onCreate restores it after
     * the fragment is recreated.
     */
    public static OnlineIconFragment newInstance(String iconType, OnItemClickEvent onItemClickEvent) {
        onItemClickEvent_ = onItemClickEvent;
        OnlineIconFragment fragment = new OnlineIconFragment();
        Bundle bundle = new Bundle();
        bundle.putString("iconType", iconType);
        fragment.setArguments(bundle);
        return fragment;
    }

    private String iconType;
    private AsyncHttpClient asyncHttpClient;
    private IconAdapter iconAdapter;
    private ListView dateCustomList;
    private SwipeRefreshLayout swipeLayout;
    private SwingBottomInAnimationAdapter swingBottomInAnimationAdapter;
    private TextView mEmpty;
    /**
     * True while a page request is pending or after the last page has arrived; the scroll listener
     * only starts a new load when this is false.
     */
    private boolean mHasRequestedMore;
    /**
     * One-based page number sent with the next list request; refresh, tag clicks and
     * setUserVisibleHint reset it to 1, and a successful response that is not the last page
     * increments it.
     */
    private long pageNow = 1;
    private View headerView;
    private View footerView;
    private TagView tagView;
    private TextView tagTitle;
    private View tagViewLayout;
    /**
     * Label filter sent as "labelId" on each list request; an empty string is sent until a tag is
     * tapped.
     */
    private String labelId = "";

    /**
     * Static, so the listener survives fragment recreation but belongs to the class rather than to
     * one instance.
     */
    private static OnItemClickEvent onItemClickEvent_;
    private DBManager dbManager;

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bundle.getString(key, default) only exists from API 12, so older devices read the value
        // and replace null by hand; both branches leave iconType non-null.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB_MR1) {
            iconType = getArguments().getString("iconType");
            if (iconType == null) {
                iconType = "";
            }
        } else {
            iconType = getArguments().getString("iconType", "");
        }
        // The label cache must be ready before onActivityCreated calls initHeaderIconType, which
        // reads it.
        aCache = ACache.get(getActivity(), "label_cache");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.iconchoose_online_fragment, null);
        return view;
    }

    private ProgressWheel default_load_view;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        swipeLayout.setColorSchemeResources(R.color.md_btn);
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting to page 1 and clearing the adapter first makes the next response
                // replace the list, since setDataForLoader only clears when the adapter is already
                // empty.
                pageNow = 1;
                iconAdapter.clearDataForLoader();
                loadDynamicIconData();
            }
        });
        mEmpty = (TextView) view.findViewById(android.R.id.empty);

        // The header holds the tag row and the footer holds the small loading indicator shown
        // while later pages load.
        headerView = getLayoutInflater(savedInstanceState).inflate(R.layout.fragment_lv_icon_header, null);
        tagViewLayout = headerView.findViewById(R.id.tagViewLayout);

        footerView = getLayoutInflater(savedInstanceState).inflate(R.layout.fragment_lv_footer, null);

        tagView = (TagView) headerView.findViewById(R.id.tagview);
        tagTitle = (TextView) headerView.findViewById(R.id.tagTitle);

        default_load_view = (ProgressWheel) view.findViewById(R.id.default_load_view);
        dateCustomList = (ListView) view.findViewById(R.id.dateCustomList);
        iconAdapter = new IconAdapter();
        swingBottomInAnimationAdapter = new SwingBottomInAnimationAdapter(iconAdapter);
        swingBottomInAnimationAdapter.setInitialDelayMillis(INITIAL_DELAY_MILLIS);
        swingBottomInAnimationAdapter.setAbsListView(dateCustomList);
        // Header and footer are added as non-selectable and before setAdapter; they count in
        // totalItemCount seen by the scroll listener.
        dateCustomList.addHeaderView(headerView, null, false);
        dateCustomList.addFooterView(footerView, null, false);
        dateCustomList.setAdapter(swingBottomInAnimationAdapter);
        dateCustomList.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

                if (!mHasRequestedMore) {
                    int lastInScreen = firstVisibleItem + visibleItemCount;
                    // Fires when the last visible row reaches the total, the list is not empty,
                    // and it holds more than just header and footer; for example with one header,
                    // one footer and 30 icons, totalItemCount is 32 and loading starts once rows
                    // up to index 31 are on screen.
                    if (lastInScreen >= totalItemCount && totalItemCount != 0
                            && (totalItemCount != dateCustomList.getHeaderViewsCount() + dateCustomList.getFooterViewsCount())
                            && iconAdapter.getCount() > 0) {
                        loadDynamicIconData();
                        // Set after the request is issued so further scroll callbacks do not send
                        // the same page again before the response arrives.
                        mHasRequestedMore = true;
                    }
                }
            }
        });

        dateCustomList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // dbManager is created here, so useCostData and saveMyIconData rely on the activity being
        // created before any item button is tapped.
        dbManager = new DBManager(getActivity());

        initHeaderIconType();
    }

    /**
     * Reads the cached label list as a JSON array; if the cache holds nothing the whole tag area
     * is hidden, otherwise the tags are built from it.
     */
    private void initHeaderIconType() {
        if (aCache != null) {
            String data = aCache.getAsString("icon_label_data");
            if (!StringUtils.isEmpty(data)) {
                tagViewLayout.setVisibility(View.VISIBLE);
                List<IconsLabelInfo> iconsLabelInfoList = new ArrayList<IconsLabelInfo>();
                iconsLabelInfoList.addAll(JSON.parseArray(data, IconsLabelInfo.class));
                initHeaderIconLabel(iconsLabelInfoList);
            } else {
                tagViewLayout.setVisibility(View.GONE);
            }
        }
    }

    private void initHeaderIconLabel(List<IconsLabelInfo> iconsLabelInfoList) {

        // An empty parsed list drops the header from the list entirely, which also changes the
        // header count used by the scroll check.
        if (iconsLabelInfoList.isEmpty()) {
            dateCustomList.removeHeaderView(headerView);
        } else {
            tagTitle.setText(getString(R.string.icon_tags_title));
            tagView.getTags().clear();

            String language = Locale.getDefault().getLanguage();

            // The first tag has an empty id, so tapping it sets labelId back to the empty string
            // used before any tag was chosen.
            Tag tag = new Tag("", getString(R.string.icon_tags_title), "#00BFFF");
            tag.isDeletable = false;
            tag.radius = 55f;
            tag.layoutColor = Color.parseColor("#EFEFEF");
            tag.layoutColorPress = Color.parseColor("#F3F3F3");
            tagView.add(tag);

            for (int i = 0; i < iconsLabelInfoList.size(); i++) {
                IconsLabelInfo iconsLabelInfo = iconsLabelInfoList.get(i);
                String name;
                // Chooses the Chinese label when the default locale's language matches, otherwise
                // the English one; the adapter and saveMyIconData use the same test.
                if (language.equals("zh-CN") || language.equals("zh")) {
                    name = iconsLabelInfo.getZh_CN();
                } else {
                    name = iconsLabelInfo.getEn_GB();
                }

                Tag iconTag = new Tag(iconsLabelInfo.getId(), name, "#00BFFF");
                iconTag.isDeletable = false;
                iconTag.radius = 35f;
                iconTag.layoutColor = Color.parseColor("#EFEFEF");
                iconTag.layoutColorPress = Color.parseColor("#F3F3F3");
                tagView.add(iconTag);
            }
            // A tag tap shows its text as the title, restarts paging at page 1 with the tag's id
            // as filter, and clears the list so the response refills it.
            tagView.setOnTagClickListener(new OnTagClickListener() {
                @Override
                public void onTagClick(Tag tag, int position) {
                    tagTitle.setText(tag.text);
                    pageNow = 1;
                    labelId = tag.idText;
                    iconAdapter.clearDataForLoader();
                    loadDynamicIconData();
                }
            });
        }

    }

    private long INITIAL_DELAY_MILLIS = 200;
    private ACache aCache;

    /**
     * Creates a new client per request and keeps only the latest in the field; asks for 30 rows of
     * the current page, and responseHandler consumes the result.
     */
    private void loadDynamicIconData() {
        asyncHttpClient = new AsyncHttpClient();

        RequestParams rp = new RequestParams();
        // The page size of 30 must match the 30 used in responseHandler to compute the page count.
        rp.put("rows", 30L);
        rp.put("page", "" + pageNow);
        rp.put("labelId", labelId);
        Log.d("url", "http://www.icons.example/gameadmin/api/quickTouchIconByTypeList/" + iconType);
        asyncHttpClient.get(getActivity(), "http://www.icons.example/gameadmin/api/quickTouchIconByTypeList/" + iconType, rp, responseHandler);
    }

    /**
     * Reports that an icon was used; the reply goes to rpResult, whose onStart does the
     * rating-prompt counting and notifies the listener.
     */
    private void postDynamicIconData(long iconId) {
        asyncHttpClient = new AsyncHttpClient();

        RequestParams rp = new RequestParams();
        asyncHttpClient.post(getActivity(), "http://www.icons.example/gameadmin/api/updateUsedNum/" + iconId, rp, rpResult);
    }

    /**
     * Loads the first page the first time the fragment becomes visible, or again if the list is
     * still empty; a list that already has items is left as it is.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (iconAdapter == null || iconAdapter.isEmpty()) {
                pageNow = 1;
                loadDynamicIconData();
            }
        }
    }

    /**
     * Handler for the usage report; its work is done in onStart, which runs as the request begins,
     * not when it succeeds.
     */
    AsyncHttpResponseHandler rpResult = new AsyncHttpResponseHandler() {
        @Override
        public void onStart() {
            super.onStart();

            // Unless the "tip_give_five" flag is set, counts each usage report; the count is read
            // before being incremented, so with stored values 0 through 8 the dialog first appears
            // on the ninth report and again on every report after that.
            boolean clearState = Utils.getBooleanPreferences(getActivity(), "tip_give_five");
            if (!clearState) {
                int clearHit = Utils.getIntPreferences(getActivity(), "tip_give_five_hit", 0);
                Utils.setPreferences(getActivity(), "tip_give_five_hit", clearHit + 1);
                if (clearHit >= 8) {
                    DialogFragment myFragment = QuickStarDialogFragment.newInstance();
                    myFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.mystyle3);
                    myFragment.show(getChildFragmentManager(), TAG);
                }
            }

            // Passes true to the listener once the request starts; useCostData passes false when
            // it deducts a cost.
            if (onItemClickEvent_ != null) {
                onItemClickEvent_.onItemClickAction(true);
            }

        }

        @Override
        public void onFinish() {
            super.onFinish();
        }

        // The reply body is only logged; no state changes on success.
        @Override
        public void onSuccess(int statusCode, Header[] header, byte[] response) {
            String responString = new String(response);
            Log.i("" + statusCode, responString);
        }

        @Override
        public void onFailure(int statusCode, Header[] header, byte[] response, Throwable e) {
            onFailureToast(e);
        }
    };

    /**
     * Handler for list pages: onStart picks the big spinner for an empty list or the footer
     * spinner for later pages, and onFinish hides both and ends the refresh animation.
     */
    AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onStart() {
            super.onStart();
            // An empty adapter means a first or reloaded page, so the empty text is hidden and the
            // full-screen spinner shown instead.
            if (iconAdapter.isEmpty()) {
                mEmpty.setVisibility(View.GONE);
                default_load_view.setVisibility(View.VISIBLE);
            } else {
                footerView.findViewById(R.id.default_load).setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
            // Runs after both success and failure, so the indicators and swipe animation never
            // stay on after a request ends.
            default_load_view.setVisibility(View.GONE);
            footerView.findViewById(R.id.default_load).setVisibility(View.INVISIBLE);
            swipeLayout.setRefreshing(false);
        }

        @Override
        public void onSuccess(int statusCode, Header[] header, byte[] response) {
            String responString = new String(response);
            try {
                // The body is parsed twice: "rows" is kept as raw JSON text for fastjson, "total"
                // defaults to 0 when absent.
                String records = new JSONObject(responString).optString("rows");
                long rowCount = new JSONObject(responString).optLong("total", 0);
                // Ceiling division of total by page size, for example total 61 gives (30+61-1)/30
                // = 3 pages and total 0 gives 0.
                long totalPage = (30 + rowCount - 1) / 30;
                // A missing or empty rows array shows the empty text and leaves pageNow and
                // mHasRequestedMore unchanged.
                if (StringUtils.isEmpty(records) || "[]".equals(records)) {
                    mEmpty.setVisibility(View.VISIBLE);
                } else {
                    List<OnlineIconsInfo> onlineIconsInfoList = new ArrayList<OnlineIconsInfo>();
                    onlineIconsInfoList.addAll(JSON.parseArray(records, OnlineIconsInfo.class));
                    // Passing isEmpty as the clear flag appends to a list that already holds
                    // pages; a list cleared by refresh or a tag tap is simply filled.
                    iconAdapter.setDataForLoader(onlineIconsInfoList, iconAdapter.isEmpty());
                    // On the last page the flag stays true so scrolling stops requesting; for
                    // example with 3 pages, after page 3 arrives pageNow stays 3, otherwise it
                    // advances and scroll loading is allowed again.
                    if (pageNow == totalPage) {
                        mHasRequestedMore = true;
                    } else {
                        pageNow++;
                        mHasRequestedMore = false;
                    }
                }
            } catch (Exception e) {
                // Malformed JSON or fastjson parse errors land here; the toast is skipped if the
                // fragment is no longer attached.
                e.printStackTrace();
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "request error", Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] header, byte[] response, Throwable e) {
            onFailureToast(e);
        }
    };


    /**
     * Holds the loaded icons in request order and renders each row; iconUsedPath, the stored path
     * of the current icon, decides whether a row shows the use button or the in-use label.
     */
    public class IconAdapter extends BaseAdapter {
        private List<OnlineIconsInfo> icons = new ArrayList<OnlineIconsInfo>();
        private String iconUsedPath;
        private AssetManager asm = getActivity().getAssets();
        private String language;

        public IconAdapter() {
            language = Locale.getDefault().getLanguage();
            reloadPreferences();
        }

        public void reloadPreferences() {
            iconUsedPath = Utils.getPreferences(getActivity(), "new_icon", "");
        }

        /**
         * Re-reads the current icon path before notifying, so rows redrawn for the new data
         * reflect the latest stored choice.
         */
        public void setDataForLoader(List<OnlineIconsInfo> iconsInfos, boolean isClear) {
            if (isClear) {
                icons.clear();
            }
            icons.addAll(iconsInfos);
            reloadPreferences();
            notifyDataSetChanged();
        }

        /**
         * notifyDataSetInvalidated is used rather than notifyDataSetChanged, so the list treats
         * the old rows as gone until new data arrives.
         */
        public void clearDataForLoader() {
            icons.clear();
            notifyDataSetInvalidated();
        }

        @Override
        public final int getCount() {
            return icons.size();
        }

        @Override
        public final OnlineIconsInfo getItem(int position) {
            return icons.get(position);
        }

        @Override
        public final long getItemId(int position) {
            // Ids are positions, so they change whenever the list is cleared and refilled.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Standard view-holder reuse: a new row is inflated and its children cached in the tag
            // only when no recycled view is offered.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.icon_online_item, null);
                holder.imageView = (SimpleDraweeView) convertView.findViewById(R.id.imageView);
                holder.textView1 = (TextView) convertView.findViewById(R.id.textView1);
                holder.textView2 = (TextView) convertView.findViewById(R.id.textView2);
                holder.textView3 = (TextView) convertView.findViewById(R.id.textView3);
                holder.textView4 = (TextView) convertView.findViewById(R.id.textView4);
                holder.removeBtn = (ImageButton) convertView.findViewById(R.id.removeBtn);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final OnlineIconsInfo onlineIconsInfo = getItem(position);

            String name;

            // Same language test as for the tags, so names and tag labels switch language
            // together.
            if (language.equals("zh-CN") || language.equals("zh")) {
                name = onlineIconsInfo.getZh_CN();
            } else {
                name = onlineIconsInfo.getEn_GB();
            }

            holder.textView1.setText(name);

            // Icons used more than 100 times get the blue arrow and colour; 100 or fewer get the
            // grey one.
            if (onlineIconsInfo.getUsed_num() > 100) {
                holder.textView2.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_up_blue), null, null, null);
                holder.textView2.setTextColor(Color.parseColor("#5d9cec"));
            } else {
                holder.textView2.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_up), null, null, null);
                holder.textView2.setTextColor(Color.parseColor("#aab2bd"));
            }

            holder.textView2.setText("" + onlineIconsInfo.getUsed_num());

            holder.textView3.setText(onlineIconsInfo.getCost());

            Uri uri = Uri.parse(onlineIconsInfo.getIcon());
            // Controller的设置
            final ViewHolder boundHolder = holder;
            // The listener and the click handler capture this position's holder and item through
            // final locals, so they act on the row as it was bound here.
            DraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setControllerListener(new BaseControllerListener<ImageInfo>() {
                        @Override
                        public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo,
                                                    @Nullable Animatable anim) {
                            // Visibility of the button and the in-use label is only set once the
                            // final image has loaded; a null image info returns without changing
                            // them.
                            if (imageInfo == null) {
                                return;
                            }
                            QualityInfo qualityInfo = imageInfo.getQualityInfo();
                            FLog.d(TAG, "Final image received! " +
                                            "Size %d x %d, " +
                                    "Quality level %d, good enough: %s, full quality: %s",
                                    imageInfo.getWidth(),
                                    imageInfo.getHeight(),
                                    qualityInfo.getQuality(),
                                    qualityInfo.isOfGoodEnoughQuality(),
                                    qualityInfo.isOfFullQuality());
                            // The button is shown first and then hidden again if this icon's URL
                            // equals the stored current icon path, in which case textView4 is
                            // shown instead.
                            boundHolder.removeBtn.setVisibility(View.VISIBLE);
                            if (onlineIconsInfo.getIcon().equals(iconUsedPath)) {
                                boundHolder.removeBtn.setVisibility(View.GONE);
                                boundHolder.textView4.setVisibility(View.VISIBLE);
                            } else {
                                boundHolder.textView4.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onIntermediateImageSet(String id, @Nullable ImageInfo imageInfo) {
                        }

                        @Override
                        public void onFailure(String id, Throwable throwable) {
                            FLog.e(getClass(), throwable, "Error loading %s", id);
                        }
                    })
                    .setAutoPlayAnimations(true)
                    .setUri(uri)
                    .build();

            holder.imageView.setController(controller);

            // Tapping the button charges for the icon and, only if that succeeds, stores it as the
            // current icon and reports the use to the server.
            holder.removeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The cost arrives as a string and is parsed with Integer.valueOf, so a
                    // non-numeric value throws here.
                    int cost = Integer.valueOf(onlineIconsInfo.getCost());
                    if (useCostData(cost, onlineIconsInfo.getId())) {
                        saveMyIconData(onlineIconsInfo);
                        postDynamicIconData(onlineIconsInfo.getId());
                    }
                }
            });
            return convertView;
        }
    }


    class ViewHolder {
        SimpleDraweeView imageView;
        ImageButton removeBtn;
        TextView textView1;
        TextView textView2;
        TextView textView3;
        TextView textView4;
    }

    /**
     * Returns true if the icon can be applied: icons already found in the local database are free
     * and return true without touching the balance.
     */
    private boolean useCostData(int costValue, int iconId) {
        boolean canUse = true;
        // The balance is kept in preferences under "cost" and starts at 1000 when never set.
        int cost = Utils.getPreferences(getActivity(), "cost", 1000);
        NewIconsInfo newIconsInfo = dbManager.queryIconById(iconId);
        if (newIconsInfo == null) {
            // With balance 1000 and cost 300 the stored balance becomes 700; cost equal to the
            // balance is allowed and leaves 0.
            if (cost >= costValue) {
                Utils.setPreferences(getActivity(), "cost", cost - costValue);
                if (onItemClickEvent_ != null) {
                    onItemClickEvent_.onItemClickAction(false);
                }
            } else {
                // When the balance is too low, the ad dialog is shown and false stops the caller
                // from saving or reporting the icon.
                showUnityAdsDialog();
                canUse = false;
            }
        }
        return canUse;
    }

    /**
     * A cancellable dialog offering to watch an ad; tapping anywhere on its content dismisses it.
     */
    private void showUnityAdsDialog() {
        final Dialog dialog = new Dialog(getActivity(), R.style.mystyle5);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_watch_ads, null);
        RelativeLayout watchBtn = (RelativeLayout) view.findViewById(R.id.watchBtn);
        TextView giftTv = (TextView) view.findViewById(R.id.giftTv);
        // The gift text is shown only while Unity Ads has no ad ready to show.
        giftTv.setVisibility(UnityAds.canShow() ? View.GONE : View.VISIBLE);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        // 设置取消时的监听事件
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
            }
        });
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        watchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button does nothing while no ad is ready; otherwise it closes the dialog and
                // shows the ad with the given option map.
                if (UnityAds.canShow()) {
                    dialog.dismiss();
                    Map<String, Object> options = new HashMap<String, Object>();
                    options.put("noOfferScreen", true);
                    options.put("openAnimated", false);
                    options.put("sid", "UNITY_ADS_SID");
                    options.put("muteVideoSounds", false);
                    options.put("useDeviceOrientationForVideo", false);
                    UnityAds.show(options);
                }
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * Applies an icon: saves its URL as "new_icon", adds it to the database with its localized
     * name and parsed type, saves the type, restyles the service, then redraws rows so this one
     * shows the in-use label.
     */
    public void saveMyIconData(OnlineIconsInfo onlineIconsInfo) {
        String language = Locale.getDefault().getLanguage();
        String name;

        if (language.equals("zh-CN") || language.equals("zh")) {
            name = onlineIconsInfo.getZh_CN();
        } else {
            name = onlineIconsInfo.getEn_GB();
        }

        // The adapter compares row URLs against this stored value, so the in-use label follows it.
        Utils.setPreferences(getActivity(), "new_icon", onlineIconsInfo.getIcon());
        dbManager.addNewIcons(onlineIconsInfo.getId(), name, onlineIconsInfo.getIcon(), onlineIconsInfo.getIcon(), Integer.valueOf(onlineIconsInfo.getType()));
        Utils.setPreferences(getActivity(), "new_icon_type", Integer.valueOf(onlineIconsInfo.getType()).intValue());
        // Runs after the preferences are written so the service can read the new icon and type
        // when it restyles.
        changeIconStyle();
        // Reloading before notifying makes redrawn rows compare against the icon just saved.
        iconAdapter.reloadPreferences();
        iconAdapter.notifyDataSetChanged();
    }

    /**
     * Starts the service when it is not running, or on devices before Ice Cream Sandwich;
     * otherwise posts an EventBus event tagged "init_icon_style" to the running service.
     */
    private void changeIconStyle() {
        boolean isRunning = Utils.isServiceRunning(getActivity(), QuickTouchService.class.getName());
        if (!isRunning) {
            Intent mIntent = new Intent(getActivity(), QuickTouchService.class);
            getActivity().startService(mIntent);
        } else if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            Intent mIntent = new Intent(getActivity(), QuickTouchService.class);
            getActivity().startService(mIntent);
        } else {
            EventBus.getDefault().post("", "init_icon_style");
        }

    }

    /**
     * Cancels the requests started with this activity context on the client most recently created
     * by a load or usage report.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (asyncHttpClient != null) {
            asyncHttpClient.cancelRequests(getActivity(), true);
        }
    }

    /**
     * Callback to the host: true when a usage report starts, false when a cost has just been
     * deducted.
     */
    public interface OnItemClickEvent {
        void onItemClickAction(boolean flag);
    }

}
