/*
 * Lists the icons kept in the local database, with a built-in default entry placed first, and
 * marks the one currently in use. Tapping a row or its use button writes the icon to the
 * "new_icon_type" and "new_icon" preferences and starts or signals QuickTouchService. A long press
 * on any row except the first asks for confirmation, then deletes that icon's database row. After
 * the activity is created, the fragment also requests an icon label list over HTTP and stores its
 * data string in an ACache named "label_cache". The list reloads from the database each time the
 * page becomes visible.
 */
package com.tellaza.quicktouch.fragment.icon;

import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tellaza.quicktouch.R;
import com.tellaza.quicktouch.database.DBManager;
import com.tellaza.quicktouch.model.NewIconsInfo;
import com.tellaza.quicktouch.pub.BaseFragment;
import com.tellaza.quicktouch.service.QuickTouchService;
import com.tellaza.quicktouch.utils.ACache;
import com.tellaza.quicktouch.utils.Utils;
import com.tellaza.quicktouch.widget.listanimation.swinginadapters.prepared.SwingBottomInAnimationAdapter;
import com.tellaza.quicktouch.widget.materialdialogs.MaterialDialog;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.simple.eventbus.EventBus;

public class MyIconFragment extends BaseFragment implements View.OnClickListener {
	private DBManager dbManager;
	private ListView dateCustomList;
	private AsyncHttpClient asyncHttpClient;
	private SwingBottomInAnimationAdapter swingBottomInAnimationAdapter;
    /**
     * Initial delay, in milliseconds, that the swing-in animation adapter waits before animating
     * rows.
     */
    private long INITIAL_DELAY_MILLIS = 200;
	private IconAdapter iconAdapter;
	private ACache aCache;

	public static MyIconFragment newInstance() {
		MyIconFragment fragment = new MyIconFragment();
		Bundle bundle = new Bundle();
		fragment.setArguments(bundle);
		return fragment;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created before the HTTP response can arrive; onSuccess writes into this cache only if it
		// is non-null.
		aCache = ACache.get(getActivity(), "label_cache");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// 绑定布局和数据
		View contentView = inflater.inflate(R.layout.iconchoose_my_list_fragment, null);

		return contentView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		dateCustomList = (ListView)view.findViewById(R.id.dateCustomList);
		// 实例化adapter
		iconAdapter = new IconAdapter();
		// The list shows iconAdapter through the animation wrapper, so items reach the click
		// handlers through the wrapper's getItemAtPosition.
		swingBottomInAnimationAdapter =new SwingBottomInAnimationAdapter(iconAdapter);
		swingBottomInAnimationAdapter.setInitialDelayMillis(INITIAL_DELAY_MILLIS);
		swingBottomInAnimationAdapter.setAbsListView(dateCustomList);
		dateCustomList.setAdapter(swingBottomInAnimationAdapter);
		dateCustomList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				NewIconsInfo icon = (NewIconsInfo) parent.getItemAtPosition(position);
				updateDialog(icon);
			}
		});

		dateCustomList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				NewIconsInfo icon = (NewIconsInfo) parent.getItemAtPosition(position);
				// Position 0 is the built-in entry added in loadMyIconData and has no database
				// row, so it cannot be deleted. The long press is consumed, so no click applies the row.
				if(position > 0)
					delDialog(icon);
				return true;
			}
		});

	}

	/**
	 * Applies the icon right away without showing a dialog. Preferences are written first, so that
	 * changeIconStyle and reloadPreferences both see the new value; the redraw then moves the
	 * in-use marker to the chosen row.
	 */
	private void updateDialog(NewIconsInfo iconsInfo) {

		Utils.setPreferences(getActivity(), "new_icon_type",iconsInfo.getIcontype());
		Utils.setPreferences(getActivity(), "new_icon",iconsInfo.getIconpath());
		changeIconStyle();
		iconAdapter.reloadPreferences();
		iconAdapter.notifyDataSetChanged();
	}

	/**
	 * If the service is not running it is started. On versions before Ice Cream Sandwich it is
	 * started again even when running. Otherwise an empty-string event is posted on the default
	 * EventBus under the tag "init_icon_style".
	 */
	private void changeIconStyle(){
		boolean isRunning = Utils.isServiceRunning(getActivity(), QuickTouchService.class.getName());
		if(!isRunning){
			Intent mIntent = new Intent(getActivity(),QuickTouchService.class);
			getActivity().startService(mIntent);
		}else {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				Intent mIntent = new Intent(getActivity(),QuickTouchService.class);
				getActivity().startService(mIntent);
			} else {
				EventBus.getDefault().post("","init_icon_style");
			}
		}
	}

	private void delDialog(final NewIconsInfo info) {

		new MaterialDialog.Builder(getActivity()).callback(
				new MaterialDialog.ButtonCallback() {
					@Override
					public void onPositive(MaterialDialog dialog) {
						super.onPositive(dialog);
						// If the icon being deleted is the one in use, item 0 (the built-in
						// default) is applied first, so that "new_icon" no longer names a removed
						// path.
						String iconUsedPath = Utils.getPreferences(getActivity(), "new_icon", "");
						if (iconUsedPath.equals(info.getIconpath()) && iconAdapter != null) {
							updateDialog(iconAdapter.getItem(0));
						}
						dbManager.delNewIcon(info.getId());
						iconAdapter.removeDataForLoad(info);
						Toast.makeText(getActivity(), R.string.del_success,Toast.LENGTH_SHORT).show();
					}

				}).title(R.string.tip).content(R.string.delicon_msg)
				.positiveColorRes(R.color.md_btn).positiveText(R.string.confirm)
				.negativeText(R.string.cancle).show();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The loading Callable reads dbManager, so it has to be created before loadMyIconData
		// runs.
		dbManager = new DBManager(getActivity());
		loadMyIconData();
		loadIconLabelData();
	}


	private void loadIconLabelData() {
		asyncHttpClient = new AsyncHttpClient();
		RequestParams rp = new RequestParams();
		asyncHttpClient.get(getActivity(), "http://www.iconlabels.example/gameadmin/api/quickTouchIconLabelList/", rp, responseHandler);
	}


	/**
	 * One handler is shared by every label request and calls no other code here. On success the
	 * body is parsed as JSON; when "success" is true, the raw "data" string is cached under
	 * "icon_label_data". Otherwise "message" is logged with the status code as tag, and a body
	 * that is not JSON is caught and logged.
	 */
	AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onStart() {
			super.onStart();
		}

		@Override
		public void onFinish() {
			super.onFinish();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			String content = new String(responseBody);
			try {
				boolean success = new JSONObject(content).optBoolean("success", false);
				String data = new JSONObject(content).optString("data", "");
				String message = new JSONObject(content).optString("message", "");
				if (success) {
					if (aCache != null) {
						aCache.put("icon_label_data", data);
					}
				} else {
					//失败
					Log.w(statusCode+"",message);
				}

			} catch (Exception e) {
				e.printStackTrace();
				Log.e(statusCode+"","request error");
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			onFailureToast(error);
		}
	};



	/**
	 * doAsyn receives the Callable that builds the list and a Callback that hands the result to
	 * the adapter. The built-in entry has path "local", type 0 and icon id 0. It is inserted at
	 * index 0 after the query, which is why it is excluded from deletion and used as the fallback
	 * in delDialog.
	 */
	private void loadMyIconData() {
		doAsyn(new Callable<List<NewIconsInfo>>() {
			@Override
			public List<NewIconsInfo> call() throws Exception {
				List<NewIconsInfo> iconsInfos = dbManager.queryNewIcons();
				NewIconsInfo iconsInfo = new NewIconsInfo();
				iconsInfo.setIconname(getString(R.string.in_icon_default));
				iconsInfo.setIconpath("local");
				iconsInfo.setIconid(0L);
				iconsInfo.setIcontype(0);
				iconsInfos.add(0,iconsInfo);
				return iconsInfos;
			}
		}, new com.tellaza.quicktouch.pub.Callback<List<NewIconsInfo>>() {
			@Override public void onCallback(List<NewIconsInfo> pCallbackValue) {
				iconAdapter.setDataForLoad(pCallbackValue);
			}
		});
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Becoming visible after the views exist resets the row animation and reloads from the
		// database; any other call, including becoming hidden, only invalidates the current
		// adapter data.
		if (isVisibleToUser && swingBottomInAnimationAdapter != null){
			swingBottomInAnimationAdapter.reset();
			loadMyIconData();
		}else if (iconAdapter != null) {
			iconAdapter.notifyDataSetInvalidated();
		}
	}

	@Override
	public void onClick(View v) {

	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

  	public class IconAdapter extends BaseAdapter {
		private List<NewIconsInfo> icons = new ArrayList<>();
		private AssetManager asm = getActivity().getAssets();
		private String iconUsedPath;

		public void reloadPreferences(){
			if(getActivity() != null){
				iconUsedPath = Utils.getPreferences(getActivity(), "new_icon", "");
			}
		}

		/**
		 * Reloads the in-use path before redrawing. clear() runs on the previous list, and the
		 * adapter then keeps the passed list itself as its data.
		 */
		public void setDataForLoad(List<NewIconsInfo> iconsInfos){
			reloadPreferences();
			icons.clear();
			icons =  iconsInfos;
			notifyDataSetChanged();
		}

		/**
		 * Matching uses List.remove(Object), so it depends on NewIconsInfo's equals, and only the
		 * first match is removed.
		 */
		public void removeDataForLoad(NewIconsInfo newIconsInfo){
			icons.remove(newIconsInfo);
			notifyDataSetChanged();
		}

		@Override
		public final int getCount() {
			return icons.size();
		}

		@Override
		public final NewIconsInfo getItem(int position) {
			return icons.get(position);
		}

		@Override
		public final long getItemId(int position) {
			// Ids are list positions, so they shift when a row is removed.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.icon_item, null);
				holder.imageView = (SimpleDraweeView) convertView.findViewById(R.id.imageView);
				holder.stateIv = (ImageView) convertView.findViewById(R.id.stateIv);
				holder.textView1 = (TextView) convertView.findViewById(R.id.textView1);
				holder.textView3 = (TextView) convertView.findViewById(R.id.textView3);
				holder.textView4 = (TextView) convertView.findViewById(R.id.textView4);
				holder.useBtn = (Button) convertView.findViewById(R.id.useBtn);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final NewIconsInfo newIconsInfo = getItem(position);
			String iconName = newIconsInfo.getIconname();
			holder.textView1.setText(iconName);
			// A row counts as in use when its path equals the stored "new_icon", or when nothing
			// is stored yet. For example, with "new_icon" empty every row hides useBtn and shows
			// textView4.
			if (newIconsInfo.getIconpath().equals(iconUsedPath) || "".equals(iconUsedPath)) {
				holder.useBtn.setVisibility(View.GONE);
				holder.textView4.setVisibility(View.VISIBLE);
			} else {
				holder.useBtn.setVisibility(View.VISIBLE);
				holder.textView4.setVisibility(View.GONE);
			}
			// Type 0 (the built-in entry) shows a fixed drawable URI through ImageLoader. Any
			// other type loads its path as a URI through Fresco, with animations played
			// automatically.
			if(newIconsInfo.getIcontype() == 0){
				holder.imageView.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage("drawable://2130837760",holder.imageView);
			}else {
				Uri uri = Uri.parse(newIconsInfo.getIconpath());
				DraweeController controller = Fresco.newDraweeControllerBuilder()
						.setAutoPlayAnimations(true)
						.setUri(uri)
						.build();
				holder.imageView.setController(controller);
			}

			// Rows are recycled, so the listener is reset on every bind to capture this position's
			// icon.
			holder.useBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					updateDialog(newIconsInfo);
				}
			});
			return convertView;
		}

	}

	/**
	 * Caches the row's child views on the row through setTag, so recycled rows skip findViewById.
	 */
	class  ViewHolder{
		SimpleDraweeView imageView;
		ImageView stateIv;
		TextView textView1;
		TextView textView3;
		TextView textView4;
		Button useBtn;
	}
}
