package com.tellaza.quicktouch;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.tellaza.quicktouch.fragment.home.HomeSettingFragment;
import com.tellaza.quicktouch.fragment.icon.MyIconFragment;
import com.tellaza.quicktouch.fragment.icon.OnlineIconFragment;
import com.tellaza.quicktouch.utils.Utils;

/**
 * The main screen: the home switches, the icon pages and a way into the other screens.
 */
public class QuickTouchActivity extends FragmentActivity {

	private ViewPager iconPager;
	private TextView coinsTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quick_touch);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.home_container, HomeSettingFragment.newInstance()).commit();
		}
		coinsTv = (TextView) findViewById(R.id.coins_tv);
		iconPager = (ViewPager) findViewById(R.id.icon_pager);
		// The pager's adapter tells each icon page when it becomes visible; the pages load then.
		iconPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				if (position == 0) {
					return MyIconFragment.newInstance();
				}
				// "" asks the icon server for every type; buying or using an icon changes the coins.
				return OnlineIconFragment.newInstance("", new OnlineIconFragment.OnItemClickEvent() {
					@Override
					public void onItemClickAction(boolean flag) {
						showCoins();
					}
				});
			}

			@Override
			public int getCount() {
				return 2;
			}
		});
		// "page" = "icon" (Utils.changeIconLauncher) shows the first icon page.
		if ("icon".equals(getIntent().getStringExtra("page"))) {
			iconPager.setCurrentItem(0);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		showCoins();
	}

	private void showCoins() {
		coinsTv.setText(getString(R.string.main_coins, Utils.getPreferences(this, "cost", 1000)));
	}

	/**
	 * The icon page buttons (tag = page index).
	 */
	public void showIconPage(View v) {
		iconPager.setCurrentItem(Integer.parseInt(v.getTag().toString()));
	}

	/**
	 * The screen buttons: tag "settings" opens SettingsActivity, "draterex_tabs" DraterexActivity,
	 * any other tag is the ContentFragmentActivity action.
	 */
	public void openScreen(View v) {
		String action = v.getTag().toString();
		Intent intent;
		if ("settings".equals(action)) {
			intent = new Intent(this, SettingsActivity.class);
		} else if ("draterex_tabs".equals(action)) {
			intent = new Intent(this, DraterexActivity.class);
		} else {
			intent = new Intent(this, ContentFragmentActivity.class);
			intent.putExtra("action", action);
		}
		startActivity(intent);
	}
}
