package com.draterex.android_sdk;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.draterex.airsigengmulti.ASEngine;

/**
 * Trains the gesture of one action: the intro page, then a "how to write" page with a hold-to-write
 * button whose recordings go to the engine until the action is trained. An engine error is shown on
 * the warning page. The listener handed over by ASGui hears the result once.
 */
public class TrainingActivity extends Activity {

	public static final String INDEX = "index";

	/**
	 * Listeners are not parcelable, so ASGui hands the listener over here.
	 */
	static ASGui.OnTrainingResultListener sListener;

	private int mIndex;
	private boolean mIsRetrain;
	private Button mRecordButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mIndex = getIntent().getIntExtra(INDEX, 0);
		mIsRetrain = ASEngine.getSharedInstance().getAction(mIndex).action != null;
		setTitle(R.string.draterex_training_title);

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		FrameLayout container = new FrameLayout(this);
		container.setId(R.id.contentContainer);
		root.addView(container, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		mRecordButton = new Button(this);
		mRecordButton.setText(R.string.draterex_training_hold_to_write);
		mRecordButton.setVisibility(View.GONE);
		mRecordButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
					case MotionEvent.ACTION_DOWN:
						v.setPressed(true);
						ASEngine.getSharedInstance().startRecordingSensor(null);
						break;
					case MotionEvent.ACTION_UP:
						v.setPressed(false);
						train();
						break;
					default:
						break;
				}
				return true;
			}
		});
		root.addView(mRecordButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		setContentView(root);

		showIntro();
	}

	@Override
	protected void onResume() {
		super.onResume();
		ASEngine.getSharedInstance().startSensors();
	}

	@Override
	protected void onPause() {
		super.onPause();
		ASEngine.getSharedInstance().stopSensors();
	}

	@Override
	public void onBackPressed() {
		report(false, null);
		super.onBackPressed();
	}

	private void showIntro() {
		TrainingIntroFragment intro = new TrainingIntroFragment();
		Bundle arg = new Bundle();
		arg.putParcelable(TrainingIntroFragment.LISTENER, new TrainingIntroFragment.TrainingIntroFragmentListener() {
			@Override
			public void onTrainingFragmentUIInvoke(int status) {
				if (status == TrainingIntroFragment.BUTTON_OK) {
					showWritePage(getString(R.string.draterex_training_write));
				}
			}
		});
		intro.setArguments(arg);
		showPage(intro);
	}

	/**
	 * The "how to write" page with the record button under it; its OK button has nothing to add.
	 */
	private void showWritePage(String text) {
		showPage(warningPage(text, null));
		mRecordButton.setVisibility(View.VISIBLE);
	}

	/**
	 * The engine's error on the warning page; its OK button closes the screen.
	 */
	private void showError(ASEngine.ASError error) {
		mRecordButton.setVisibility(View.GONE);
		showPage(warningPage(error.message, error));
	}

	private TrainingWarningFragment warningPage(String text, final ASEngine.ASError error) {
		TrainingWarningFragment page = new TrainingWarningFragment();
		Bundle arg = new Bundle();
		arg.putString(TrainingWarningFragment.KEY_TEXT, text);
		arg.putParcelable(TrainingWarningFragment.LISTENER, new TrainingWarningFragment.TrainingWarningFragmentListener() {
			@Override
			public void onTrainingFragmentUIInvoke(int status) {
				if (status == TrainingWarningFragment.BUTTON_OK && error != null) {
					finish();
				}
			}
		});
		page.setArguments(arg);
		return page;
	}

	private void showPage(Fragment page) {
		getFragmentManager().beginTransaction().replace(R.id.contentContainer, page).commit();
	}

	/**
	 * Hands the recording since the press to the engine for training.
	 */
	private void train() {
		try {
			ASEngine.getSharedInstance().completeRecordSensorToTrainAction(mIndex, new ASEngine.OnAddSignaturesResultListener() {
				@Override
				public void onResult(final ASEngine.ASAction action, final ASEngine.ASError error, float score,
						ASEngine.ASSignatureSecurityLevel level) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							onTrainingResult(action, error);
						}
					});
				}
			});
		} catch (Throwable th) {
			throw new RuntimeException(th);
		}
	}

	private void onTrainingResult(ASEngine.ASAction action, ASEngine.ASError error) {
		if (isFinishing()) {
			return;
		}
		if (error != null) {
			report(false, null);
			showError(error);
		} else if (action.isTrained()) {
			report(true, action);
			finish();
		} else {
			showWritePage(getString(R.string.draterex_training_write_again, action.numberOfSignatureStillNeedBeforeVerify));
		}
	}

	/**
	 * Tells the listener once.
	 */
	private void report(boolean succeeded, ASEngine.ASAction action) {
		ASGui.OnTrainingResultListener listener = sListener;
		sListener = null;
		if (listener != null) {
			listener.onResult(mIsRetrain, succeeded, action);
		}
	}
}
