package com.draterex.android_sdk;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * First step of try-verify: the warning page (how to write the gesture) with the try-verify intro
 * text; its OK button reports BUTTON_OK to the listener stored in the arguments under LISTENER.
 */
public class TrainingTryVerifyFragment extends TrainingWarningFragment
{
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		((TextView) view.findViewById(R.id.content_text)).setText(R.string.draterex_try_verify_intro);
	}

	public static abstract class TrainingTryVerifyFragmentListener extends TrainingWarningFragmentListener
	{
	}
}
