/*
 * Full-screen pager showing one wallpaper-setting page per entry of a list passed in through
 * arguments, with an "n/total" counter. newInstance packs the start position, base URL and list
 * into the argument bundle. onViewCreated builds the pager, adapter and listeners while the list
 * is still empty; onActivityCreated then reads the arguments, jumps to the start page and
 * refreshes the adapter. On destroy it posts the current page plus one under
 * "change_listview_pos", which OnlineWapperFragment uses to scroll its list.
 */
package com.tellaza.quicktouch.fragment.wapper;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.tellaza.quicktouch.R;
import com.tellaza.quicktouch.model.OnlineWapperInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;

public class OnlineWapperViewPagerFragment extends Fragment {

	private String TAG = OnlineWapperViewPagerFragment.class.getName();
	private ViewPager content_pager;
	private int current;
	private TextView positionTv;
	private String base_url;
	/**
	 * Starts empty so the adapter's getCount returns 0 until onActivityCreated replaces the list.
	 */
	private List<OnlineWapperInfo> onlineWapperInfoList = new ArrayList<OnlineWapperInfo>();
	private FragmentPagerAdapter adapter;
	private ImageButton backBtn;

	public static OnlineWapperViewPagerFragment newInstance(int current, String base_url, List<OnlineWapperInfo> onlineWapperInfoList) {
		OnlineWapperViewPagerFragment fragment = new OnlineWapperViewPagerFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("current", current);
		bundle.putString("base_url", base_url);
		// The list must really be Serializable, as ArrayList is, or the cast throws
		// ClassCastException.
		bundle.putSerializable("onlineWapperInfoList", (Serializable) onlineWapperInfoList);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.wapper_viewpager, null);
		return contentView;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// getInt with a default exists only from HONEYCOMB_MR1; both forms give 0 when the key is
		// missing.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1) {
			current = getArguments().getInt("current");
		} else {
			current = getArguments().getInt("current", 0);
		}
		base_url = getArguments().getString("base_url");
		// The adapter's methods read this field, so they see the new list from here on.
		onlineWapperInfoList = (List<OnlineWapperInfo>) getArguments().getSerializable("onlineWapperInfoList");
		content_pager.setCurrentItem(current);
		// 1-based counter: current 4 in a 20-entry list shows "5/20".
		positionTv.setText((current+1) + "/" + onlineWapperInfoList.size());
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		positionTv = (TextView) view.findViewById(R.id.positionTv);
		content_pager = (ViewPager) view.findViewById(R.id.content_pager);
		backBtn = (ImageButton) view.findViewById(R.id.backBtn);
		adapter = new FragmentPagerAdapter(getChildFragmentManager()){
			@Override
			public Fragment getItem(int position) {
				// Each page is a new SetWallpaperDialogFragment for the entry's full image URL.
				Fragment mFragment = SetWallpaperDialogFragment.newInstance(base_url+ onlineWapperInfoList.get(position).getImage_url());
				mFragment.setRetainInstance(true);
				return mFragment;
			}
			@Override
			public int getCount() {
				return onlineWapperInfoList.size();
			}

			@Override
			public int getItemPosition(Object object) {
				// POSITION_NONE makes the pager recreate every page on notifyDataSetChanged.
				return PagerAdapter.POSITION_NONE;
			}

			@Override
			public void notifyDataSetChanged() {
				super.notifyDataSetChanged();
			}
		};
		// getCount is still 0 here, and ViewPager raises a limit below 1 to its default of 1.
		content_pager.setOffscreenPageLimit(adapter.getCount());
		content_pager.setAdapter(adapter);
		content_pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				positionTv.setText((position + 1) + "/" + adapter.getCount());
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Posts the pager index plus one under the tag that OnlineWapperFragment.changeListViewPos
		// subscribes to.
		EventBus.getDefault().post(content_pager.getCurrentItem() +1, "change_listview_pos");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes the result on to the child fragment in R.id.container, if there is one.
		Fragment fragment = getChildFragmentManager().findFragmentById(R.id.container);
		if(fragment != null)
			fragment.onActivityResult(requestCode, resultCode, data);
	}
}
