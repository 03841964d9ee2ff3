/*
 * Runs a practice verification in two steps inside R.id.contentContainer. A try-verify fragment's
 * OK button leads to a dot-verify fragment, and a PASS there launches the app or phone call named
 * by the "action" extra, then closes the screen. The shared ASEngine's sensors start 500 ms after
 * each resume and stop on pause. The dot fragment reports x,y on pass or fail, and onPause hands
 * the last reported point, or a default offset, to ASGui.setFloatViewLocation. Leaving through
 * back or home goes through a confirmation dialog.
 */
package com.draterex.android_sdk;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draterex.airsigengmulti.ASEngine;
import com.draterex.utils.EventLogger;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TryVerifyActivity extends Activity {

    /**
     * Read from the INDEX extra; 0 counts as missing and makes onCreate call finish(). It is
     * forwarded to the dot fragment under the same key.
     */
    private int mIndex = 0;
    /**
     * Expected as "app:<package>" or "number:<digits>" and run by launchAction after a PASS; an
     * empty or absent extra makes onCreate call finish().
     */
    private String mAction = "";
    private TextView mTitleTextView = null;
    /**
     * Both fragments are built on first use and then kept, so showing a step again reuses the same
     * instance and listener.
     */
    private TrainingTryVerifyFragment mTrainingTryVerifyFragment = null;
    private TrainingDotVerifyFragment mTrainingDotVerifyFragment = null;

    /**
     * Keys of the launching Intent's extras; INDEX is also the argument key passed to the dot
     * fragment.
     */
    public static final String INDEX = "index";
    public static final String ACTION = "action";

    // store x,y position of the old floatview localtion
    private int mX = 0;
    private int mY = 0;
    /** Posts the delayed sensor start of onResume; onPause drops it if it has not run yet. */
    private final Handler mHandler = new Handler();

  

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventLogger.logEvent("qt_info_success", null);
        Intent intent = getIntent();
        if (intent == null) {
            finish();
        }
        mIndex = intent.getIntExtra(INDEX, 0);
        mAction = intent.getStringExtra(ACTION);
        if (mIndex == 0 || TextUtils.isEmpty(mAction)) {
            finish();
        }

        setContentView(R.layout.draterex_activity_try_verify);
        if (getActionBar() != null) {
        	getActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        	getActionBar().setDisplayHomeAsUpEnabled(true);
        	getActionBar().setDisplayShowTitleEnabled(false);
        	getActionBar().setDisplayShowCustomEnabled(true);
        	getActionBar().setHomeButtonEnabled(true);

    		// This is going to manually change the actionbar
    		int drawableId = getResources().getIdentifier(
    				"ic_top_actionbar_bg", "drawable", getPackageName());
    		// The background is looked up by name in the running app's package (getPackageName())
    		// rather than through R.
    		Drawable background = getResources().getDrawable(drawableId);
    		getActionBar().setBackgroundDrawable(background);

    		// This view becomes the action bar's custom view; each step method later replaces its
    		// text with that step's title.
    		mTitleTextView = new TextView(getApplicationContext());
    		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
    				ViewGroup.LayoutParams.MATCH_PARENT);
    		mTitleTextView.setLayoutParams(lp);
    		mTitleTextView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
    		mTitleTextView.setEllipsize(TextUtils.TruncateAt.END);
    		mTitleTextView.setTextColor(getResources().getColor(
    				R.color.draterex_actionbar_title));
    		mTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
    				.getDimensionPixelSize(R.dimen.draterex_actionbar_title_textsize));
    		mTitleTextView.setText(getResources().getString(
    				R.string.draterex_try_verify_title));
    		getActionBar().setCustomView(mTitleTextView);
    		
    	}
        // The flow always opens on the try-verify step.
        showTrainingTryVerify();
    }

    @Override
	protected void onResume() {
		super.onResume();
		// switchFloatView is called with 0 here and with 1 in onPause, so each visible period of
		// this screen is bracketed by the pair.
		ASGui.switchFloatView(this, 0);
		mHandler.postDelayed(new Runnable() {
			public void run() {
				ASEngine.getSharedInstance().startSensors();
				ASGui.logd("startSensors");
			}
		}, 500);
		// A value of -1 in both marks that no position has been reported yet in this resumed
		// period; the dot fragment's callback overwrites them, and onPause checks for -1.
		mY = mX = -1;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Removing the pending start before stopSensors keeps a start that has not yet run from
		// firing after the stop.
		mHandler.removeCallbacksAndMessages(null);
		ASEngine.getSharedInstance().stopSensors();
		ASGui.logd("stopSensors");
		ASGui.switchFloatView(this, 1);
		SharedPreferences sp = getSharedPreferences("float_preferences",
				Context.MODE_PRIVATE);
		// commit() writes synchronously, so the value 2 under "aound" is stored before onPause
		// goes on to place the float view.
		sp.edit().putInt("aound", 2).commit();

		// No position reported by the verify fragment: fall back to the default dot offset
		if (-1 == mX || -1 == mY) {
			mX = getResources().getDimensionPixelSize(
					R.dimen.draterex_dot_away_from_origin_x);
			mY = getResources().getDimensionPixelSize(
					R.dimen.draterex_dot_away_from_origin_y);
		}
		ASGui.logi("Leaving TryVerifyActivity and mX: " + mX + ", mY: " + mY);
		// Example: if the dot fragment reported FAIL at (120, 340), the float view is placed at
		// (120, 340); with no report, both coordinates come from the draterex_dot_away_from_origin
		// dimensions.
		ASGui.setFloatViewLocation(this, mX, mY);
	}

	@Override
    public void onBackPressed() {
		// Back never leaves directly: only the dialog's positive button finishes the activity, and
		// the negative button has no listener.
		showDialog(getResources().getString(R.string.draterex_training_dialog_confirm_exit_title), 
				getResources().getString(R.string.draterex_try_verify_dialog_confirm_exit_detail), 
				R.drawable.draterex_ic_dialog, 
				getResources().getString(R.string.draterex_training_dialog_confirm_exit_postive_button), 
				new View.OnClickListener() {
					public void onClick(View v) {
						TryVerifyActivity.this.finish();
					}
				}, 
				getResources().getString(R.string.draterex_training_dialog_confirm_exit_negative_button), 
				null);
    }
    
    /**
     * Posts the build to the UI thread, so it can be called from any thread; a null image leaves
     * the dialog without a picture.
     */
    private void showDialog(final String title, final String detail, 
    		final Integer image,final String postiveButton,
    		final View.OnClickListener positiveButtonClickListener, 
    		final String negativeButton, final View.OnClickListener negativeButtonClickListener) {
    	runOnUiThread(new Runnable() {
    		@Override
    		public void run() {
    			AlertBuilder alert = new AlertBuilder(TryVerifyActivity.this);
    			alert.setTitle(title);
    			alert.setDetailedMessage(detail);
    			if (image!=null) {
    				// The resource's type name decides the setter: a "drawable" resource, compared
    				// ignoring case, goes to setImageResource, and any other type goes to
    				// setGifResource.
    				if (0 == "drawable".compareToIgnoreCase(getResources().getResourceTypeName(image))) {
    					alert.setImageResource(image);
    				} else {
    					alert.setGifResource(image);
    				}
    			}
    			alert.setPositiveButton(postiveButton, positiveButtonClickListener);
    			alert.setNegativeButton(negativeButton, negativeButtonClickListener);
    			// Not cancelable, so the dialog stays until one of its buttons is pressed.
    			alert.setCancelable(false);
    			alert.show();
    		}
    	});
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action bar's home/up button raises the same exit confirmation as the back key
            // and reports the event as handled.
            case android.R.id.home:
        		showDialog(getResources().getString(R.string.draterex_training_dialog_confirm_exit_title), 
        				getResources().getString(R.string.draterex_try_verify_dialog_confirm_exit_detail), 
        				R.drawable.draterex_ic_dialog, 
        				getResources().getString(R.string.draterex_training_dialog_confirm_exit_postive_button), 
        				new View.OnClickListener() {
        					public void onClick(View v) {
        						TryVerifyActivity.this.finish();
        					}
        				}, 
        				getResources().getString(R.string.draterex_training_dialog_confirm_exit_negative_button), 
        				null);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The fragment and its Parcelable listener are created once and then reused. Only BUTTON_OK
     * reacts, by moving on to dot verification.
     */
    private void showTrainingTryVerify() {
        if (null == mTrainingTryVerifyFragment) {
            mTrainingTryVerifyFragment = new TrainingTryVerifyFragment();
            Bundle arg = new Bundle();
            arg.putParcelable("Listener", new TrainingTryVerifyFragment.TrainingTryVerifyFragmentListener() {
                public void onTrainingFragmentUIInvoke(int ui) {
                    switch (ui) {
                        // Every other code is ignored, so the try step stays on screen.
                        case TrainingWarningFragment.BUTTON_OK:
                            showTrainingDotVerify();
                            break;
                        default:
                            break;
                    }
                }
            });
            mTrainingTryVerifyFragment.setArguments(arg);
        }
        mTitleTextView.setText(getString(R.string.draterex_try_verify_title));
        // replace swaps out whatever occupies contentContainer; the transaction is not added to
        // the back stack.
        FragmentTransaction tran = getFragmentManager().beginTransaction();
        tran.replace(R.id.contentContainer, mTrainingTryVerifyFragment);
        tran.commit();
    }

    private void showTrainingDotVerify() {
    	// ToastUtil is initialised with this activity before the listener below configures and
    	// shows its toasts.
    	ToastUtil.init(TryVerifyActivity.this);
        if (null == mTrainingDotVerifyFragment) {
            mTrainingDotVerifyFragment = new TrainingDotVerifyFragment();
            Bundle arg = new Bundle();
            arg.putInt(INDEX, mIndex);
            arg.putParcelable("Listener", new TrainingDotVerifyFragment.TrainingDotVerifyFragmentListener() {
                public void onTrainingFragmentUIInvoke(int ui, int x, int y) {
                    switch (ui) {
                    // FAIL and PASS both record x and y so that onPause can place the float view
                    // there; other codes are ignored.
                    case TrainingDotVerifyFragment.FAIL:
                        ASGui.logd("Verify fail!");
                        mX = x;
                        mY = y;
                  		// A null finish listener means the fail toast ends without further action,
                  		// leaving the dot step on screen.
                  		ToastUtil.setOnFinishListner(null);
                  		ToastUtil.setLeftResourceId(R.drawable.check_ic_cancel);
                  		ToastUtil.setBackGroundResourceId(R.drawable.toast_title_bg);
                  		ToastUtil.showMessage(getString(R.string.draterex_verify_fail));
            			
                        break;
                    case TrainingDotVerifyFragment.PASS:
                    	ASGui.logd("Verify pass!");
                        mX = x;
                        mY = y;
                        // On PASS, the action is launched and the activity finished only when the
                        // toast's finish listener fires, so the pass message is shown first.
                        ToastUtil.setOnFinishListner(new ToastUtil.OnFinishListener() {
        					
        					@Override
        					public void onFinish() {
        						launchAction(mAction);
        						TryVerifyActivity.this.finish();
        					}
        				});
            			ToastUtil.setLeftResourceId(R.drawable.check_ic_done);
            			ToastUtil.setBackGroundResourceId(R.drawable.toast_title_done_bg);
                  		ToastUtil.showMessage(getString(R.string.draterex_verify_pass));
                  		
                        break;
                    default:
                        break;
                    }
                }
            });
            mTrainingDotVerifyFragment.setArguments(arg);
        }
        // The title switches to the second-step text while the dot fragment is shown.
        mTitleTextView.setText(getString(R.string.draterex_try_verify_title_2));
        FragmentTransaction tran = getFragmentManager().beginTransaction();
        tran.replace(R.id.contentContainer, mTrainingDotVerifyFragment);
        tran.commit();
    }

    /**
     * matches() must cover the whole string. The first alternative accepts 11 digits starting with
     * 13, 15 or 18: "13812345678" is 13 plus nine digits and passes, while the ten-digit
     * "1381234567" fails.
     */
    private boolean checkMobileAndPhone(String moblieAndPhoneString) {
    	
    	String regExp = "((^(13|15|18)[0-9]{9}$)|(^0[1,2]{1} ))";  
		Pattern p = Pattern.compile(regExp);  
		Matcher m = p.matcher(moblieAndPhoneString);  
		return m.matches();
	}
    
    private void launchAction(String action) {
        ASGui.logd("Launch activity!");
        // "app:com.example.app" splits into {"app", "com.example.app"}, and "number:13812345678"
        // into {"number", "13812345678"}; a prefix other than these two does nothing.
        String[] actions = action.split(":");
        if ("app".equals(actions[0])) {
            // getLaunchIntentForPackage returns null when the package has no launchable activity
            // or is not installed, and then nothing is started.
            Intent LaunchIntent = getPackageManager().getLaunchIntentForPackage(actions[1]);
            if (LaunchIntent != null) {
                // NEW_TASK starts the target in its own task; CLEAR_TOP clears activities above an
                // existing instance of it.
                LaunchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(LaunchIntent);
            }
        } else if ("number".equals(actions[0])) {
	    	String number = actions[1];
	    	if (checkMobileAndPhone(number)) {	    	
		    	// ACTION_CALL dials at once without a confirmation screen and needs the CALL_PHONE
		    	// permission.
		    	Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+number)); 
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP); 
				startActivity(intent); 
	    	}
        }

    }
}
