/*
 * Shows a paged, pull-to-refresh list of online wallpapers and opens a wallpaper-setting dialog
 * for a tapped row. onCreate registers with the event bus and starts the first request;
 * onViewCreated builds the list, footer, adapter and listeners. Every request goes through
 * loadDynamicWapperData and the shared responseHandler, which updates base_url, pageTime and
 * mHasRequestedMore and feeds entries to WallpaperAdapter. Paging works like a cursor: an empty
 * pageTime asks for the first page, and each page sets pageTime from its last entry's date. An
 * event tagged "change_listview_pos" scrolls the list to a given row.
 */
package com.tellaza.quicktouch.fragment.wapper;

import android.annotation.SuppressLint;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.tellaza.quicktouch.R;
import com.tellaza.quicktouch.model.OnlineWapperInfo;
import com.tellaza.quicktouch.pub.BaseFragment;
import com.tellaza.quicktouch.utils.DateUtil;
import com.tellaza.quicktouch.utils.StringUtils;
import com.tellaza.quicktouch.utils.Utils;
import com.tellaza.quicktouch.widget.materialloadingprogressbar.ProgressWheel;
import com.facebook.drawee.view.SimpleDraweeView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class OnlineWapperFragment extends BaseFragment {

	/**
	 * Used as the fragment-manager tag when the wallpaper dialog is shown.
	 */
	private String TAG = OnlineWapperFragment.class.getName();
	private WallpaperAdapter wallpaperAdapter;
	private ListView dateCustomList;
	private TextView mEmpty;
	private View footerView;
	private boolean mHasRequestedMore;
	/**
	 * Empty means the first page; onSuccess sets it from the last entry's pub_time, and onRefresh
	 * empties it again.
	 */
	private String pageTime = "";
	/**
	 * Prefix joined with each entry's image_url; kept from the previous page when a response has
	 * no base_url.
	 */
	private String base_url = "";
	private ProgressWheel default_load_view;
	private SwipeRefreshLayout swipeLayout;
	private ImageButton backBtn;

	/**
	 * Arguments are an empty bundle; nothing is read back from them.
	 */
	public static OnlineWapperFragment newInstance() {
		OnlineWapperFragment fragment = new OnlineWapperFragment();
		Bundle bundle = new Bundle();
		fragment.setArguments(bundle);
		return fragment;
	}

	@SuppressLint("NewApi") @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needed for changeListViewPos to receive events; onDestroy unregisters.
		EventBus.getDefault().register(this);
		// The first request starts before any view exists; onStart's null checks on the adapter
		// and footer cover that case.
		loadDynamicWapperData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.wapper_online_fragment, null);
		return contentView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		backBtn = (ImageButton) view.findViewById(R.id.backBtn);
		swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
		swipeLayout.setColorSchemeResources(R.color.md_btn);
		swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Resetting pageTime and emptying the adapter makes the next response start again
				// from the first page. A page still on its way is dropped, so it can't fill the list.
				asyncHttpClient.cancelRequests(getActivity(), true);
				pageTime = "";
				wallpaperAdapter.clearDataForLoader();
				loadDynamicWapperData();
			}
		});
		mEmpty = (TextView) view.findViewById(android.R.id.empty);
		// The footer holds the default_load spinner that responseHandler shows while later pages
		// load.
		footerView = getLayoutInflater(savedInstanceState).inflate(R.layout.fragment_lv_footer,null);
		default_load_view = (ProgressWheel) view.findViewById(R.id.default_load_view);
		dateCustomList = (ListView) view.findViewById(R.id.dateCustomList);
		wallpaperAdapter = new WallpaperAdapter();
		// Added before setAdapter, which older platform versions require for footers; with
		// isSelectable false it takes no clicks, so item clicks always map to entries.
		dateCustomList.addFooterView(footerView,null,false);
		dateCustomList.setSelected( true );
		dateCustomList.setAdapter(wallpaperAdapter);
		dateCustomList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {
				// Set right after a load is requested. It is cleared in onSuccess once a page with at
				// least one shown entry has been added and more follow, and when the request fails.
				if (mHasRequestedMore) return;

				// Example: firstVisibleItem 10 plus visibleItemCount 5 gives 15, which equals
				// totalItemCount 15, so the footer is on screen; with no entries totalItemCount is
				// 1 (the footer alone), which the header/footer check rules out.
				int lastInScreen = firstVisibleItem + visibleItemCount;

				// is the bottom item visible & not loading more already ? Load more !
				if ((lastInScreen >= totalItemCount)
						&& 0 != totalItemCount
						&& totalItemCount != dateCustomList.getHeaderViewsCount() + dateCustomList.getFooterViewsCount()
						&& wallpaperAdapter.getCount() > 0) {
					loadDynamicWapperData();
					// The response is delivered later through the handler, so the flag is set
					// before onSuccess or onFailure can clear it.
					mHasRequestedMore = true;
				}
			}
		});

		dateCustomList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				OnlineWapperInfo onlineWapperInfo = (OnlineWapperInfo) parent.getItemAtPosition(position);
				// Uses the fragment's base_url, the one from the latest response.
				DialogFragment myFragment = SetWallpaperDialogFragment.newInstance(base_url + onlineWapperInfo.getImage_url());
				myFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.scale_dialog);
				myFragment.show(getFragmentManager(), TAG);
			}
		});
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
	}

	/**
	 * OnlineWapperViewPagerFragment posts its current page plus one under this tag when it is
	 * destroyed.
	 */
	@Subscriber(tag = "change_listview_pos")
	private void changeListViewPos(int position){
		setListViewPos(position);
	}

	/**
	 * Smooth scrolling from FROYO on; older versions jump straight to the row.
	 */
	private void setListViewPos(final int pos) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			dateCustomList.smoothScrollToPosition(pos);
		} else {
			dateCustomList.setSelection(pos);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Each load creates a new client and stores it here, so onRefresh and onDestroy cancel through
	 * the latest one.
	 */
	private AsyncHttpClient asyncHttpClient;
	private void loadDynamicWapperData() {
		asyncHttpClient = new AsyncHttpClient();
		RequestParams rp = new RequestParams();
		rp.put("channel", "wallpaper");
		rp.put("systemVersion", "" + Build.VERSION.SDK_INT);
		DisplayMetrics outMetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		// Screen size in pixels, e.g. "1080x1920".
		rp.put("resolution", outMetrics.widthPixels + "x" + outMetrics.heightPixels);
		rp.put("platform", "android");
		rp.put("lang", "zh-cn");
		rp.put("page_size", "30");
		// Empty on the first page, otherwise the timestamp taken from the previous page.
		rp.put("time", pageTime);
		// The activity is passed as context so cancelRequests(getActivity(), true) can find this
		// request.
		asyncHttpClient.get(getActivity(), "http://lab.zuimeia.com/wallpaper/category/1/", rp, responseHandler);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		// Drops pending responses tied to the activity so their callbacks don't reach this
		// fragment's views.
		if (asyncHttpClient != null) asyncHttpClient.cancelRequests(getActivity(), true);
	}

	/**
	 * Caches a row's child views; stored as the row's tag so recycled rows skip findViewById.
	 */
	class ViewHolder {
		SimpleDraweeView imageView;
		TextView dayTv;
		TextView upTv;
	}

	/**
	 * Holds the loaded entries in arrival order and its own copy of base_url, set on each
	 * setDataForLoader call.
	 */
	public class WallpaperAdapter extends BaseAdapter {
		private List<OnlineWapperInfo> icons = new ArrayList<>();
		private String iconUsedPath;
		private AssetManager asm;
		private String base_url;

		/**
		 * Returns the live list, not a copy.
		 */
		public List<OnlineWapperInfo> getOnlineWapperInfo(){
			return this.icons;
		}

		public WallpaperAdapter() {
			asm = getActivity().getAssets();
			reloadPreferences();
		}

		public void reloadPreferences() {
			iconUsedPath = Utils.getPreferences(getActivity(), "new_icon", "");
		}

		/**
		 * onSuccess passes isEmpty(), so the clear only runs when the list already holds nothing
		 * and each page is appended.
		 */
		public void setDataForLoader(List<OnlineWapperInfo> iconsInfos, String base_url, boolean isClear){
			this.base_url = base_url;
			if(isClear)
                icons.clear();
			icons.addAll(iconsInfos);
			reloadPreferences();
			this.notifyDataSetChanged();
		}

		/**
		 * Invalidated rather than changed, so the list treats the old rows as gone.
		 */
		public void clearDataForLoader(){
			icons.clear();
			notifyDataSetInvalidated();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.wapper_online_item, null);
				holder.imageView = (SimpleDraweeView) convertView.findViewById(R.id.imageView);
				holder.dayTv = (TextView) convertView.findViewById(R.id.dayTv);
				holder.upTv = (TextView) convertView.findViewById(R.id.upTv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			OnlineWapperInfo onlineWapperInfo = getItem(position);
			holder.dayTv.setText(onlineWapperInfo.getPub_time());
			holder.upTv.setText(onlineWapperInfo.getUp_times() + "");
			// Scales the row to the screen width keeping the image's aspect ratio: screen 1080,
			// image 1200x1600 gives 1080*1600/1200 = 1440; multiplying first keeps integer
			// precision, and a width of 0 throws ArithmeticException.
			int layoutHeight = getActivity().getResources().getDisplayMetrics().widthPixels * onlineWapperInfo.getHeight() / onlineWapperInfo.getWidth();
			ViewGroup.LayoutParams lp = holder.imageView.getLayoutParams();
			lp.height = layoutHeight;
			holder.imageView.setLayoutParams(lp);
			Uri uri = Uri.parse(base_url + onlineWapperInfo.getImage_url());
			holder.imageView.setImageURI(uri);
			return convertView;
		}

		@Override
		public final int getCount() {
			return icons.size();
		}

		@Override
		public final OnlineWapperInfo getItem(int position) {
			return icons.get(position);
		}

		@Override
		public final long getItemId(int position) {
			// Positions are the only ids, so they change when the list is rebuilt.
			return position;
		}
	}

	/**
	 * Shared by every request, first page, later pages and refreshes alike.
	 */
	AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {

		@Override
		public void onStart() {
			super.onStart();
			// An empty list shows the centre spinner and hides the empty text; otherwise the
			// footer spinner shows.
			if(wallpaperAdapter != null && wallpaperAdapter.isEmpty()){
				mEmpty.setVisibility(View.GONE);
				default_load_view.setVisibility(View.VISIBLE);
			} else {
				if(footerView != null){
					View defaultLoad = footerView.findViewById(R.id.default_load);
					defaultLoad.setVisibility(View.VISIBLE);
				}
			}
		}

		@Override
		public void onFinish() {
			super.onFinish();
			// Runs after success or failure, so both spinners and the swipe indicator always stop.
			default_load_view.setVisibility(View.GONE);
			swipeLayout.setRefreshing(false);
			if(footerView != null){
				View defaultLoad = footerView.findViewById(R.id.default_load);
				defaultLoad.setVisibility(View.INVISIBLE);
			}
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			// Decoded with the platform default charset.
			String content = new String(responseBody);
			try {
				// optString gives "" when "data" is missing.
				String records = new JSONObject(content).optString("data");
				// No data at all is an empty page, like one without images.
				if (StringUtils.isEmpty(records)) records = "{}";
				base_url = new JSONObject(records).optString("base_url", base_url);
				String images = new JSONObject(records).optString("images");
				boolean has_next = new JSONObject(records).optBoolean("has_next");
				// A missing or empty images array shows the empty text and leaves pageTime and
				// mHasRequestedMore as they are.
				if (!StringUtils.isEmpty(images) && !"[]".equals(images)) {
					List<OnlineWapperInfo> onlineWapperInfoList = new ArrayList<OnlineWapperInfo>();
					onlineWapperInfoList.addAll(JSON.parseArray(images, OnlineWapperInfo.class));
					// Example: 30 entries with has_next true show 29, and pageTime comes from the
					// 30th entry's pub_time.
					OnlineWapperInfo lastOnlineWapperInfo = onlineWapperInfoList.get(onlineWapperInfoList.size()-1);
					// While more pages follow, the last entry is not shown here; its date becomes the
					// time of the next page request, which starts with it. The last page shows all.
					if (has_next) onlineWapperInfoList.remove(lastOnlineWapperInfo);

					// A one-entry page with has_next ends here without changing pageTime or
					// mHasRequestedMore.
					if(onlineWapperInfoList == null || onlineWapperInfoList.isEmpty()){
						return ;
					}
					wallpaperAdapter.setDataForLoader(onlineWapperInfoList, base_url, wallpaperAdapter.isEmpty());
					// The day-only pub_time gets a midnight clock time before DateUtil.getTime
					// converts it.
					pageTime = "" + DateUtil.getTime(lastOnlineWapperInfo.getPub_time() + " 00:00:00");
					// After the last page nothing more is asked for.
					mHasRequestedMore = !has_next;
					Log.w("next pageTime", pageTime);
				} else {
					mEmpty.setVisibility(View.VISIBLE);
				}
				Log.w( "content", content );
			} catch (Exception e){
				e.printStackTrace();
				if(getActivity() != null)
					Toast.makeText(getActivity(), "request error", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			// The failed page can be asked for again by scrolling to the end.
			mHasRequestedMore = false;
			// Reporting is left to the inherited onFailureToast.
			onFailureToast(error);
		}

	};
}
