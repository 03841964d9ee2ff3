/*
 * Hosts the four panel-editing pages in a ViewPager, with a bottom RadioGroup, an "n/4" position
 * label and a back button that finishes the activity. newInstance stores the starting page under
 * "current". onViewCreated builds the adapter and wires the listeners, and onActivityCreated runs
 * after it, reading that argument and moving the pager there. Tapping a radio button moves the
 * pager; selecting a page checks the matching radio button and updates the label, so the two
 * controls mirror each other. Activity results that arrive here are passed on to every child page.
 */
package com.tellaza.quicktouch.fragment.panel;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.tellaza.quicktouch.R;

public class PanelEditViewPagerFragment extends Fragment {

	private String TAG = PanelEditViewPagerFragment.class.getName();
	
	private ImageButton backBtn;
	private TextView positionTv;
	private RadioGroup bottom_action_bar;
	private ViewPager content_pager;
	private FragmentPagerAdapter adapter;

	public static PanelEditViewPagerFragment newInstance(int current) {

		PanelEditViewPagerFragment mFragment = new PanelEditViewPagerFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("current", current);
		mFragment.setArguments(bundle);
		return mFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		/** 给当前的fragment指定布局 */
		View contentView = inflater.inflate(R.layout.parent_menu_viewpager, null);
		return contentView;
	}
	
	private int current;
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Both branches give 0 when no "current" was stored. For example, newInstance(2) opens on
		// the third page.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1) {
			current = getArguments().getInt("current");
		} else {
			current = getArguments().getInt("current", 0);
		}

		content_pager.setCurrentItem(current);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		/** 根据id初始化fragment中的UI */
		
		positionTv = (TextView) view.findViewById(R.id.positionTv);
		bottom_action_bar = (RadioGroup) view.findViewById(R.id.bottom_action_bar);
		content_pager = (ViewPager) view.findViewById(R.id.content_pager);
		backBtn = (ImageButton) view.findViewById(R.id.backBtn);
		
		adapter = new FragmentPagerAdapter(getChildFragmentManager()) {

			// Positions 0 to 2 map to the first three pages. Any other position, which in practice
			// is only 3 since getCount is 4, gives the picture page.
			@Override
			public Fragment getItem(int position) {
				// The pages in the order of action_radio_0 to action_radio_3.
				switch (position) {
				case 0:
					return PanelEditFirstFragment.newInstance();
				case 1:
					return PanelEditSecondFragment.newInstance();
				case 2:
					return PanelEditThreeFragment.newInstance();
				default:
					return PanelEditChangePicFragment.newInstance();
				}
			}

			@Override
			public int getCount() {
				return 4;
			}
			
			// Returning POSITION_NONE makes the pager drop and recreate every page whenever
			// notifyDataSetChanged is called, instead of keeping the existing ones.
			@Override
			public int getItemPosition(Object object) {
			    //数据变化时所有页面都重新创建
			    return POSITION_NONE;
			}

			@Override
			public void notifyDataSetChanged() {
				super.notifyDataSetChanged();
			}
		};
		
		// A limit equal to the page count keeps all four pages alive rather than destroying the
		// ones farthest from the current page.
		content_pager.setOffscreenPageLimit(adapter.getCount());
		content_pager.setAdapter(adapter);

		// 实现菜单RadioGroup切换与ViewPager切换同步效果
		bottom_action_bar.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Ids other than the four action buttons leave the pager where it is.
						switch (checkedId) {
						case R.id.action_radio_0:
							content_pager.setCurrentItem(0);
							break;
						case R.id.action_radio_1:
							content_pager.setCurrentItem(1);
							break;
						case R.id.action_radio_2:
							content_pager.setCurrentItem(2);
							break;
						case R.id.action_radio_3:
							content_pager.setCurrentItem(3);
							break;
						}
					}
				});
		
		content_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageScrollStateChanged(int state) {
					}

					@Override
					public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
					}

					@Override
					public void onPageSelected(int position) {
						
						// The label is only updated here on page selection; for example, position
						// 1 shows "2/4".
						positionTv.setText((position+1) + "/" + adapter.getCount());
						
						switch (position) {
						case 0:
							bottom_action_bar.check(R.id.action_radio_0);
							break;
						case 1:
							bottom_action_bar.check(R.id.action_radio_1);
							break;
						case 2:
							bottom_action_bar.check(R.id.action_radio_2);
							break;
						case 3:
							bottom_action_bar.check(R.id.action_radio_3);
							break;

						}
					}
				});
		
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Back closes the whole hosting activity rather than just this fragment.
				getActivity().finish();
			}
		});
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) { 
		super.onActivityResult(requestCode, resultCode, data); // 调用原生获取结果方法 
		// Forwards the result to the pages, which live in the pager, not in a container.
		for (Fragment fragment : getChildFragmentManager().getFragments()) { 
			fragment.onActivityResult(requestCode, resultCode, data); // 调用子fragment的onActivityResult 
		} 
	}
}
