/*
 * Shows AppFragment and ContactFragment as two pages of a ViewPager tied to a SlidingTabLayout. It
 * adds a back button and a clear button whose confirmed dialog deletes all signatures through
 * ASGui, stops the ASEngine sensors and rebuilds the pages. The activity registers with AppManager
 * on create, and both the back button and the back key call AppManager.finishActivity(). Activity
 * results go to the fragment of the page currently shown.
 */
package com.tellaza.quicktouch;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;

import com.draterex.airsigengmulti.ASEngine;
import com.draterex.android_sdk.ASGui;
import com.tellaza.quicktouch.fragment.draterex.AppFragment;
import com.tellaza.quicktouch.fragment.draterex.ContactFragment;
import com.tellaza.quicktouch.pub.BaseFragment;
import com.tellaza.quicktouch.utils.AppManager;
import com.tellaza.quicktouch.widget.materialdialogs.MaterialDialog;
import com.tellaza.quicktouch.widget.materialdialogs.Theme;
import com.flyco.tablayout.SlidingTabLayout;
import com.umeng.analytics.MobclickAgent;

public class DraterexActivity extends FragmentActivity  {

	private static final String LOG_TAG = "BannerAdListener";

	private ImageButton backBtn, clearBtn, questionBtn;
	private ContactFragment contactFragment;
	private AppFragment appFragment;
	private ViewPager content_pager;
	private SlidingTabLayout tabs;

	private FragmentPagerAdapter adapter;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(DraterexActivity.this);

		setContentView(R.layout.draterex_viewpager);
		content_pager = (ViewPager) findViewById(R.id.content_pager);
		tabs = (SlidingTabLayout) findViewById(R.id.tabs);

		backBtn = (ImageButton) findViewById(R.id.backBtn);
		clearBtn = (ImageButton) findViewById(R.id.clearBtn);
		questionBtn = (ImageButton) findViewById(R.id.questionBtn);

		initViewPager();
	}

	private void initViewPager() {
		adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

			/**
			 * Return the Fragment associated with a specified position.
			 */
			@Override
			public Fragment getItem(int position) {
				// Each page's fragment is created once and kept in a field; positions other than 0
				// and 1 give null, and getCount of 2 keeps the pager from asking for them.
				// onActivityResult also calls this method to reach the current page's fragment.
				BaseFragment f = null;
				switch (position) {
				case 0:
					if (appFragment == null) {
						appFragment = AppFragment.newInstance();
					}
					f = appFragment;
					break;
				case 1:
					if (contactFragment == null) {
						contactFragment = ContactFragment.newInstance();
					}
					f = contactFragment;
					break;
				default:
					break;
				}
				return f;
			}

			@Override
			public CharSequence getPageTitle(int position) {
				// Position 0 is titled from R.string.myapp and 1 from R.string.mycall; the tab
				// strip reads these titles.
				String string = null;
				switch (position) {
				case 0:
					string = getResources().getString(R.string.myapp);
					break;
				case 1:
					string = getResources().getString(R.string.mycall);
					break;
				default:
					break;
				}
				return string;
			}

			/**
			 * Return the number of views available.
			 */
			@Override
			public int getCount() {
				return 2;
			}

			@Override
			public int getItemPosition(Object object) {
				// POSITION_NONE tells the pager on every notifyDataSetChanged that no page kept
				// its place, so all pages are destroyed and instantiated again.
				return POSITION_NONE;
			}

			@Override
			public void notifyDataSetChanged() {
				super.notifyDataSetChanged();
			}
		};
		// 缓存2页，便于快速切换
		content_pager.setOffscreenPageLimit(adapter.getCount());
		content_pager.setAdapter(adapter);
		// Page 0, the AppFragment, is shown first.
		content_pager.setCurrentItem(0);
		tabs.setViewPager(content_pager);

		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AppManager.getAppManager().finishActivity();
			}
		});

		clearBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				delDialog();
			}
		});

		questionBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});

	}

	private void delDialog() {
		new MaterialDialog.Builder(this)
				.callback(new MaterialDialog.ButtonCallback() {
					@Override
					public void onPositive(MaterialDialog dialog) {

						super.onPositive(dialog);
						// Only the positive button has a callback; no callback is set for the
						// negative button.
						ASGui.getSharedInstance().deleteAllSignatures();
						ASEngine.getSharedInstance().stopSensors();
						// Both tabs are rebuilt, as getItemPosition answers POSITION_NONE.
						adapter.notifyDataSetChanged();
					}
				}).title(R.string.tip).theme(Theme.LIGHT)
				.content(R.string.delrecord_msg)
				.positiveColorRes(R.color.md_btn).positiveText(R.string.confirm)
				.negativeText(R.string.cancle).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// getItem returns the fragment cached in the field for the current position, which is then
		// given the result.
		Fragment mFragment = adapter.getItem(content_pager.getCurrentItem());
		if (mFragment != null){
			mFragment.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(DraterexActivity.this);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}
	
     @Override
 	public void onBackPressed() {
 		// super.onBackPressed() runs first, then the same AppManager.finishActivity() call the
 		// back button makes.
 		super.onBackPressed();
 		AppManager.getAppManager().finishActivity();
 	}

}
