/*
 * Picks one screen from the "action" string extra and places its fragment in R.id.container, on
 * the back stack. Text shared through ACTION_SEND is first handed to TranslationService, and
 * finish() is called. For "draterex", DrateRexFragment appears directly only once training has
 * succeeded; otherwise NewTutorialActivity runs for a result, and onActivityResult either shows
 * the fragment or finishes. Each switchFloatView(…, 0) is matched by a 1, either in onDestroy or
 * on a cancelled tutorial, and Mobclick page and session tracking follows onResume and onPause.
 */
package com.tellaza.quicktouch;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.draterex.android_sdk.ASGui;
import com.draterex.android_sdk.NewTutorialActivity;
import com.draterex.utils.EventLogger;
import com.tellaza.quicktouch.fragment.QuickAccessibilityDialogFragment;
import com.tellaza.quicktouch.fragment.UninstallFragment;
import com.tellaza.quicktouch.fragment.draterex.DrateRexFragment;
import com.tellaza.quicktouch.fragment.notify.NotifySettingsFragment;
import com.tellaza.quicktouch.fragment.panel.PanelEditViewPagerFragment;
import com.tellaza.quicktouch.fragment.translation.TranslationListFragment;
import com.tellaza.quicktouch.fragment.wapper.OnlineWapperFragment;
import com.tellaza.quicktouch.fragment.wapper.OnlineWapperViewPagerFragment;
import com.tellaza.quicktouch.model.OnlineWapperInfo;
import com.tellaza.quicktouch.service.TranslationService;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/***
 * Hosts a single fragment chosen by the "action" extra.
 */
public class ContentFragmentActivity extends FragmentActivity {

	/**
	 * The class name doubles as the Mobclick page name.
	 */
	private static final String TAG = ContentFragmentActivity.class.getName();
	/**
	 * Request code of the tutorial started for "draterex", matched in onActivityResult.
	 */
	private static final int REQ_SHOW_TUTORIAL = 0x139;
	/**
	 * Set on first use by addFragmentContent or removeFragment; while it is null, onActivityResult
	 * forwards nothing and back finishes the activity.
	 */
	private FragmentManager mFragmentManager = null;
	/**
	 * Kept from onCreate so onDestroy can tell whether the "draterex" float view switch must be
	 * undone.
	 */
	String mAction = "";
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        if (action != null && type != null) {
            if (type.startsWith("text/") && action.equals(Intent.ACTION_SEND)) {
                MobclickAgent.onEvent(this, "translation_share_hit");
                
                String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
                Intent serviceIntent = new Intent(this, TranslationService.class);
                Bundle extraBundle = new Bundle();
                extraBundle.putString("sharedText", sharedText);
                serviceIntent.putExtras(extraBundle);
                startService(serviceIntent);
                finish();
            }
        }

		setContentView(R.layout.content_single_frame);		
		mAction = getIntent().getStringExtra("action");
		// "panel_edit" and "panel_settings" both open PanelEditViewPagerFragment with argument 0.
		if ("panel_edit".equals(mAction)) {
			addFragmentContent(PanelEditViewPagerFragment.newInstance(0));
		} else if ("translation_list".equals(mAction)) {
			addFragmentContent(TranslationListFragment.newInstance());
		} else if ("uninstall".equals(mAction)) {
			addFragmentContent(UninstallFragment.newInstance());
		} else if ("panel_settings".equals(mAction)) {
			addFragmentContent(PanelEditViewPagerFragment.newInstance(0));
		} else if ("notify_settings".equals(mAction)) {
			addFragmentContent(NotifySettingsFragment.newInstance());
			// For the "access_dialog" tip that NotifySettingsFragment posts; unregistered in onDestroy.
			EventBus.getDefault().register(this);
		} else if ("more_game".equals(mAction)) {
			addFragmentContent(OnlineWapperFragment.newInstance());
		} else if ("wallper".equals(mAction)) {
			// The sender must put the page index under "current", a base URL and a serializable
			// List<OnlineWapperInfo>; the cast is unchecked, so a list of another element type is
			// not caught here.
			int current = getIntent().getIntExtra("current", 0);
			String base_url = getIntent().getStringExtra("base_url");
			@SuppressWarnings("unchecked")
			List<OnlineWapperInfo> onlineWapperInfoList= (List<OnlineWapperInfo>) getIntent().getSerializableExtra("onlineWapperInfoList");
			addFragmentContent(OnlineWapperViewPagerFragment.newInstance(current, base_url, onlineWapperInfoList));
		} else if ("draterex".equals(mAction)) {
			EventLogger.logEvent("qt_main_page_draterex", null);
			// Until training has succeeded, the tutorial runs first. Its result, handled in
			// onActivityResult, decides whether DrateRexFragment is shown.
			boolean successfulTraining = getSharedPreferences("SHARED_PREFERENCE_SETTINGS", Context.MODE_PRIVATE)
		        	.getBoolean("SPREF_KEY_SUCCESSFUL_TRAINING", false);
            if (successfulTraining) {
                addFragmentContent(DrateRexFragment.newInstance());
                // The float view is switched with 0 in both branches.
                ASGui.switchFloatView(ContentFragmentActivity.this, 0);

            } else {
				Intent tutorialIntent = new Intent();
				tutorialIntent.setClass(this, NewTutorialActivity.class);
				tutorialIntent.putExtra("GOTO_FRAGMENT", "FRAGMENT_2_0");
				tutorialIntent.putExtra("FRAGMENT_2_0", this.getString(R.string.as_qt_tutorial_button_how_to));
				tutorialIntent.putExtra("FRAGMENT_2_1_0", this.getString(R.string.as_qt_tutorial_button_got_it));
				tutorialIntent.putExtra("FRAGMENT_2_1_1", this.getString(R.string.as_qt_tutorial_button_start));
				
				// The tutorial opens at FRAGMENT_2_0; the three other extras carry strings from
				// this app's resources for its fragments.
				startActivityForResult(tutorialIntent, REQ_SHOW_TUTORIAL);
				ASGui.switchFloatView(ContentFragmentActivity.this, 0);

            }
		}
	}
	
	/**
	 * The accessibility tip. The settings screen opened just before covers this activity, whose state
	 * may be saved by then, so the tip is added allowing state loss and shows when the user comes back.
	 */
	@Subscriber(tag = "access_dialog")
	private void showAccessDialog(String msg) {
		getSupportFragmentManager().beginTransaction().add(QuickAccessibilityDialogFragment.newInstance(), "access_dialog").commitAllowingStateLoss();
	}

	@Override
	protected void onDestroy() {
		// Unregistering runs for every action, including those where onCreate never registered.
		EventBus.getDefault().unregister(this);
		// Undoes the switchFloatView(…, 0) call made for the "draterex" action.
		if ((mAction != null) && (mAction.equals("draterex"))) {
			ASGui.switchFloatView(ContentFragmentActivity.this, 1);
		}
		super.onDestroy();
	}

	private void addFragmentContent(Fragment newFragment) {
		if (null == mFragmentManager) {
			mFragmentManager = getSupportFragmentManager();
		}
		// After a restart (e.g. rotation) the fragment manager has already put the screen back.
		if (mFragmentManager.findFragmentById(R.id.container) != null) {
			return;
		}
		// With the single back-stack entry added here, onBackPressed sees a count of 1 and
		// finishes rather than popping to an empty container.
		FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
		fragmentTransaction.replace(R.id.container, newFragment);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
	}
	
	/**
	 * Pops the top entry; onBackPressed calls this only when more than one entry exists.
	 */
	private void removeFragment() {
		if (null == mFragmentManager) {
			mFragmentManager = getSupportFragmentManager();
		}
		mFragmentManager.popBackStack();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result is also passed on to whatever fragment sits in the container, so that
		// fragment sees it too.
		if (mFragmentManager != null){
			Fragment mFragment = mFragmentManager.findFragmentById(R.id.container);
			if (mFragment != null){
				mFragment.onActivityResult(requestCode, resultCode, data);
			}
		}
		switch (requestCode) {
		case REQ_SHOW_TUTORIAL:
			// RESULT_OK adds DrateRexFragment, and RESULT_CANCELED undoes the float view switch
			// and closes; any other result code leaves the container empty and the activity open.
			if (RESULT_OK == resultCode) {
				addFragmentContent(DrateRexFragment.newInstance());
                ASGui.switchFloatView(ContentFragmentActivity.this, 0);
			} else if (RESULT_CANCELED == resultCode) 	 {
				ASGui.switchFloatView(ContentFragmentActivity.this, 1);
				finish();
			}
			break;
		default:    
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with the onPageEnd and onPause calls in onPause.
		MobclickAgent.onPageStart(TAG); 
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG); 
		MobclickAgent.onPause(this);
	}
		
    @Override
	public void onBackPressed() {		
    	Log.d("onBackPressed", "onBackPressed");
		// Example: with one entry on the stack, as after a single addFragmentContent, the count 1
		// is not above 1, so back finishes the activity.
		if (null != mFragmentManager && mFragmentManager.getBackStackEntryCount() > 1) {
			removeFragment();
		} else {
			finish();
		}
	}
}
