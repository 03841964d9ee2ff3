package com.draterex.android_sdk;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

/**
 * The gesture tutorial: page FRAGMENT_2_0 (the intro animations), FRAGMENT_2_1_0 (how to write)
 * and FRAGMENT_2_1_1 (how to add a shortcut), starting at the page named by GOTO_FRAGMENT. Each
 * page's OK button carries the label passed under the page's name and leads to the next page; the
 * last one finishes with RESULT_OK. Back leaves with RESULT_CANCELED.
 */
public class NewTutorialActivity extends Activity {

	public static final String GOTO_FRAGMENT = "GOTO_FRAGMENT";
	public static final String FRAGMENT_2_0 = "FRAGMENT_2_0";
	public static final String FRAGMENT_2_1_0 = "FRAGMENT_2_1_0";
	public static final String FRAGMENT_2_1_1 = "FRAGMENT_2_1_1";

	private String mPage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout container = new FrameLayout(this);
		container.setId(R.id.contentContainer);
		setContentView(container);
		showPage(getIntent().getStringExtra(GOTO_FRAGMENT));
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		labelPage();
	}

	private void showPage(String page) {
		mPage = page;
		Fragment fragment;
		if (FRAGMENT_2_0.equals(page)) {
			fragment = new TrainingIntroFragment();
			Bundle arg = new Bundle();
			arg.putParcelable(TrainingIntroFragment.LISTENER, new TrainingIntroFragment.TrainingIntroFragmentListener() {
				@Override
				public void onTrainingFragmentUIInvoke(int status) {
					if (status == TrainingIntroFragment.BUTTON_OK) {
						showPage(FRAGMENT_2_1_0);
					}
				}
			});
			fragment.setArguments(arg);
		} else {
			final boolean last = FRAGMENT_2_1_1.equals(page);
			fragment = new TrainingWarningFragment();
			Bundle arg = new Bundle();
			arg.putString(TrainingWarningFragment.KEY_TEXT,
					getString(last ? R.string.draterex_tutorial_add_shortcut : R.string.draterex_tutorial_write));
			arg.putParcelable(TrainingWarningFragment.LISTENER, new TrainingWarningFragment.TrainingWarningFragmentListener() {
				@Override
				public void onTrainingFragmentUIInvoke(int status) {
					if (status != TrainingWarningFragment.BUTTON_OK) {
						return;
					}
					if (last) {
						setResult(RESULT_OK);
						finish();
					} else {
						showPage(FRAGMENT_2_1_1);
					}
				}
			});
			fragment.setArguments(arg);
		}
		getFragmentManager().beginTransaction().replace(R.id.contentContainer, fragment).commit();
		getFragmentManager().executePendingTransactions();
		labelPage();
	}

	/**
	 * Puts the label passed for the current page on its OK button, once the page has its view.
	 */
	private void labelPage() {
		View page = getFragmentManager().findFragmentById(R.id.contentContainer).getView();
		if (page != null) {
			((Button) page.findViewById(R.id.okBtn)).setText(getIntent().getStringExtra(mPage));
		}
	}
}
