package com.draterex.android_sdk;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.abhi.gif.lib.AnimatedGifImageView;

/**
 * First step of try-verify: shows how to write the gesture; its OK button reports BUTTON_OK to the
 * listener stored in the arguments under LISTENER.
 */
public class TrainingTryVerifyFragment extends Fragment
{
	public final static String LISTENER = "Listener";

	/**
	 * Same value as TrainingIntroFragment.BUTTON_OK.
	 */
	public final static int BUTTON_OK = 3;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.draterex_fragment_training_warning, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		Button okButton = (Button) view.findViewById(R.id.okBtn);
		if (okButton != null)
		{
			okButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					invokeListener(BUTTON_OK);
				}
			});
		}

		AnimatedGifImageView gifView = (AnimatedGifImageView) view.findViewById(R.id.animation);
		if (gifView != null)
		{
			gifView.setAnimatedGif(R.raw.how_to_setup_02_write, AnimatedGifImageView.TYPE.FIT_CENTER);
		}

		TextView contentText = (TextView) view.findViewById(R.id.content_text);
		if (contentText != null)
		{
			contentText.setText(R.string.draterex_try_verify_intro);
		}
	}

	private void invokeListener(int ui)
	{
		Bundle arg = getArguments();
		if (arg != null) {
			Parcelable listener = arg.getParcelable(LISTENER);
			if (listener instanceof TrainingTryVerifyFragmentListener) {
				((TrainingTryVerifyFragmentListener) listener).onTrainingFragmentUIInvoke(ui);
			}
		}
	}

	/**
	 * Parcelable only so it can be stored in the arguments Bundle. writeToParcel writes no fields.
	 */
	public static abstract class TrainingTryVerifyFragmentListener implements Parcelable
	{
		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
		}

		public abstract void onTrainingFragmentUIInvoke(int ui);
	}
}
