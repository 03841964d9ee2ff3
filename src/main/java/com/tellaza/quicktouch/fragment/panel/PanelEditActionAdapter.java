/*
 * Adapts a list of action keys such as "wifi" or "lock" into rows that show an icon and a label.
 * The rows come from fixed if/else tables keyed by the same strings. The one row whose key equals
 * the strAction given to the constructor gets the checked background, and every other row gets the
 * plain one. Data enters through setDataForLoader, which either appends to or replaces actionList
 * and then notifies the view. getView reads actionList by position through getItem and reuses row
 * views through ViewHolder tags. A key that is in neither table shows no icon and no text.
 */
package com.tellaza.quicktouch.fragment.panel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tellaza.quicktouch.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

public class PanelEditActionAdapter extends BaseAdapter {

	/**
	 * Both selector drawables are loaded once in the constructor from the same resources that
	 * getView uses as row backgrounds.
	 */
	private Drawable defaultDrawable, checkDrawable;
	/**
	 * Image loader settings: the default_bg placeholder for loading, empty and failed images,
	 * memory and disk caching, EXIF orientation, RGB_565 bitmaps and a 100 ms fade-in.
	 */
	private DisplayImageOptions options;
	private Context context;
	private List<String> actionList = new ArrayList<String>();
	/**
	 * Key of the currently chosen action. It must not be null, because getView calls equals on it
	 * for every row.
	 */
	private String strAction;
	
	public PanelEditActionAdapter(Context context, String strAction) {
		this.context = context;
		this.strAction = strAction;
		defaultDrawable = context.getResources().getDrawable(R.drawable.ic_grid_action_selector);
		checkDrawable = context.getResources().getDrawable(R.drawable.ic_grid_action_check_selector);
		
		options = new DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.default_bg)
        .showImageForEmptyUri(R.drawable.default_bg)
        .showImageOnFail(R.drawable.default_bg)
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .considerExifParams(true)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .displayer(new FadeInBitmapDisplayer(100))
        .build();
    }

	/**
	 * With isClear false the new keys are appended: 3 existing plus 2 new gives 5 rows. With
	 * isClear true only the new keys remain. The list must not be null, because addAll needs it.
	 */
	public void setDataForLoader(List<String> list, boolean isClear) {
		if (isClear) {
			this.actionList.clear();
		}
		this.actionList.addAll(list);
		this.notifyDataSetChanged();
	}
	
	/**
	 * No notifyDataSetChanged is called here, so an attached view sees the cleared list only after
	 * a later notify, for example from setDataForLoader.
	 */
	public void clearData(){
		actionList.clear();
	}
	
	@Override
	public int getCount() {
		return actionList.size();
	}

	@Override
	public String getItem(int position) {
		// Returns null for a position at or past the end instead of letting the list throw.
		return position < getCount() ? actionList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids can't be used to tell rows apart.
		return 0;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		final String action = getItem(position);
		ViewHolder holder;
		
		// A new row is inflated only when no view is offered for recycling. The holder stored in
		// the tag saves repeated findViewById calls on recycled rows.
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.dialog_panel_edit_action, parent, false);

			holder = new ViewHolder();
			
			holder.layoutBtn = (LinearLayout) view.findViewById(R.id.layoutBtn);
			holder.actionIv = (ImageView) view.findViewById(R.id.actionIv);
			holder.actionTv = (TextView) view.findViewById(R.id.actionTv);
			
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		
		// Highlight the currently selected action
		if(strAction.equals(action)){
			// Both branches set the background because a recycled view may still carry the checked
			// look from another row.
			holder.layoutBtn.setBackgroundResource(R.drawable.ic_grid_action_check_selector);
		}else{
			holder.layoutBtn.setBackgroundResource(R.drawable.ic_grid_action_selector);
		}
		
		// A null or unknown key passes null to both setters, which leaves an empty icon and label.
		holder.actionIv.setImageDrawable(getDrawableBySettings(action));
		holder.actionTv.setText(getValueBySettings(action));
		
		return view;
	}
	
	/**
	 * Each comparison puts the literal first, so a null setting matches nothing and returns null
	 * instead of throwing. For example, "wifi" returns tile_wifi and "gprs" returns tile_gps. A
	 * new action key has to be added here and in getValueBySettings, or its row will lack an icon
	 * or a label.
	 */
	private Drawable getDrawableBySettings(String setting){
		Drawable mDrawable = null;
		
		if ("lock".equals(setting)) {
			mDrawable = context.getResources().getDrawable(R.drawable.tile_sleep);
		} else if ("favor".equals(setting)) {
			mDrawable = context.getResources().getDrawable(R.drawable.tile_favor);
		} else if ("control".equals(setting)) {
			mDrawable = context.getResources().getDrawable(R.drawable.tile_swipe_settings);
		} else if ("home".equals(setting)) {
			mDrawable = context.getResources().getDrawable(R.drawable.tile_launcher);
		} else if ("none".equals(setting)) {
			mDrawable = context.getResources().getDrawable(R.drawable.tile_new);
		} else if ("systemsetting".equals(setting)) {
			mDrawable = context.getResources().getDrawable(R.drawable.tile_system_settings);
		} else if ("voice".equals(setting)) {
			mDrawable = context.getResources().getDrawable(R.drawable.tile_ringer_mode_normal);
		} else if ("booster".equals(setting)) {
			mDrawable = context.getResources().getDrawable(R.drawable.tile_booster_rocket);
		} else if ("recentapps".equals(setting)) {
			mDrawable = context.getResources().getDrawable(R.drawable.tile_recent_apps_2);
		} else if ("camera".equals(setting)) {
			mDrawable = context.getResources().getDrawable(R.drawable.tile_camera);
		} else if ("screenshot".equals(setting)) {
			mDrawable = context.getResources().getDrawable(R.drawable.tile_screen_capture);
		} else if ("back".equals(setting)) {
			mDrawable = context.getResources().getDrawable(R.drawable.tile_back);
		} else if ("silent".equals(setting)) {
			mDrawable = context.getResources().getDrawable(R.drawable.tile_ringer_mode_vibrate);
		} else if ("notification".equals(setting)) {
			mDrawable = context.getResources().getDrawable(R.drawable.tile_expand_notifications_panel);
		} else if ("wifi".equals(setting)) {
			mDrawable = context.getResources().getDrawable(R.drawable.tile_wifi);
		} else if ("network".equals(setting)) {
			mDrawable = context.getResources().getDrawable(R.drawable.tile_mobile_data);
		} else if ("flashlight".equals(setting)) {
			mDrawable = context.getResources().getDrawable(R.drawable.tile_flashlight);
		} else if ("gprs".equals(setting)) {
			mDrawable = context.getResources().getDrawable(R.drawable.tile_gps);
		} else if ("bluetooth".equals(setting)) {
			mDrawable = context.getResources().getDrawable(R.drawable.tile_bluetooth);
		} else if ("flight".equals(setting)) {
			mDrawable = context.getResources().getDrawable(R.drawable.tile_airplane_mode);
		} else if ("changeicon".equals(setting)) {
			mDrawable = context.getResources().getDrawable(R.drawable.tile_change_icon);
		} else if ("uninstall".equals(setting)) {
			mDrawable = context.getResources().getDrawable(R.drawable.tile_uninstall);
		} else if ("none".equals(setting)) {
			mDrawable = context.getResources().getDrawable(R.drawable.tile_new);
		} else if ("rotation".equals(setting)) {
			mDrawable = context.getResources().getDrawable(R.drawable.tile_screen_rotation);
		} else if ("brightness".equals(setting)) {
			mDrawable = context.getResources().getDrawable(R.drawable.tile_brightness_max);
		} else if ("qrcode".equals(setting)) {
			mDrawable = context.getResources().getDrawable(R.drawable.tile_qr_code);
		} else if ("calculator".equals(setting)) {
			mDrawable = context.getResources().getDrawable(R.drawable.tile_calculator);
		} else if ("calendar".equals(setting)) {
			mDrawable = context.getResources().getDrawable(R.drawable.tile_calendar);
		} else if ("call".equals(setting)) {
			mDrawable = context.getResources().getDrawable(R.drawable.tile_call_phone);
		} else if ("sms".equals(setting)) {
			mDrawable = context.getResources().getDrawable(R.drawable.tile_textsms);
		}
		
		return mDrawable;
	}
	
	/**
	 * Uses the same keys and order as getDrawableBySettings but returns localized label strings.
	 * For example, "flashlight" returns R.string.sunlight and "back" returns
	 * R.string.return_action.
	 */
	private String getValueBySettings(String setting){
		String mValue = null;
		
		if ("lock".equals(setting)) {
			mValue = context.getString(R.string.lock);
		} else if ("favor".equals(setting)) {
			mValue = context.getString(R.string.changyong);
		} else if ("control".equals(setting)) {
			mValue = context.getString(R.string.switch_setting);
		} else if ("home".equals(setting)) {
			mValue = context.getString(R.string.home);
		} else if ("none".equals(setting)) {
			mValue = context.getString(R.string.none_panel);
		} else if ("systemsetting".equals(setting)) {
			mValue = context.getString(R.string.system_settings);
		} else if ("voice".equals(setting)) {
			mValue = context.getString(R.string.voice);
		} else if ("booster".equals(setting)) {
			mValue = context.getString(R.string.booster_action);
		} else if ("recentapps".equals(setting)) {
			mValue = context.getString(R.string.recent_apps);
		} else if ("camera".equals(setting)) {
			mValue = context.getString(R.string.camera);
		} else if ("screenshot".equals(setting)) {
			mValue = context.getString(R.string.screen_shoot);
		} else if ("back".equals(setting)) {
			mValue = context.getString(R.string.return_action);
		} else if ("silent".equals(setting)) {
			mValue = context.getString(R.string.silent);
		} else if ("notification".equals(setting)) {
			mValue = context.getString(R.string.notification);
		} else if ("wifi".equals(setting)) {
			mValue = context.getString(R.string.wifi);
		} else if ("network".equals(setting)) {
			mValue = context.getString(R.string.net);
		} else if ("flashlight".equals(setting)) {
			mValue = context.getString(R.string.sunlight);
		} else if ("gprs".equals(setting)) {
			mValue = context.getString(R.string.gprs);
		} else if ("bluetooth".equals(setting)) {
			mValue = context.getString(R.string.bluetooth);
		} else if ("flight".equals(setting)) {
			mValue = context.getString(R.string.airmode);
		} else if ("changeicon".equals(setting)) {
			mValue = context.getString(R.string.changeicons);
		} else if ("uninstall".equals(setting)) {
			mValue = context.getString(R.string.del_app);
		} else if ("none".equals(setting)) {
			mValue = context.getString(R.string.none_panel);
		} else if ("rotation".equals(setting)) {
			mValue = context.getString(R.string.rotation);
		} else if ("brightness".equals(setting)) {
			mValue = context.getString(R.string.brightness);
		} else if ("qrcode".equals(setting)) {
			mValue = context.getString(R.string.qrcode);
		} else if ("calculator".equals(setting)) {
			mValue = context.getString(R.string.calculator);
		} else if ("calendar".equals(setting)) {
			mValue = context.getString(R.string.calendar);
		} else if ("call".equals(setting)) {
			mValue = context.getString(R.string.phone_call);
		} else if ("sms".equals(setting)) {
			mValue = context.getString(R.string.text_sms);
		}
		return mValue;
	}

	/**
	 * Holds a row's three child views. It is stored as the row's tag when the row is inflated and
	 * read back when the row is recycled.
	 */
	static class ViewHolder {
		public LinearLayout layoutBtn;
		public ImageView actionIv;
		public TextView actionTv;
	}
}
