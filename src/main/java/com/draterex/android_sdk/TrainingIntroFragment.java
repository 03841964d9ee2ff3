/*
 * Introductory training screen: it plays a queue of tutorial animations and, when OK is tapped,
 * logs the tap and reports BUTTON_OK to a TrainingIntroFragmentListener stored in the arguments
 * under LISTENER.
 */
package com.draterex.android_sdk;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.draterex.utils.EventLogger;

public class TrainingIntroFragment extends Fragment
{
    public final static String LISTENER = "Listener";

    private Button mOkButton;

    /**
     * The only status value this fragment sends to its listener.
     */
    public final static int BUTTON_OK = 3;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View contentView = inflater.inflate(R.layout.draterex_fragment_training_intro, null);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        mOkButton = (Button)view.findViewById(R.id.okBtn);
        // The OK button is optional in the layout; without it the listener is never called.
        if(mOkButton != null)
        {
            mOkButton.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    EventLogger.logEvent("qt_info_start_setting_btn_next", null);
                    invokeListener(BUTTON_OK);
                }
            });
        }

        // Unlike the button, this view has no null check, so the layout must contain gifImageView.
        com.abhi.gif.lib.AnimatedGifImageView gifImageView = (com.abhi.gif.lib.AnimatedGifImageView) view.findViewById(R.id.gifImageView);
        // Four objects are added in turn: the first tutorial clip, an empty-text entry with
        // duration 600, the second clip, and another empty-text entry with duration 600.
        com.abhi.gif.lib.AnimatedGifImageView.AnimatedObject animatedObject = new com.abhi.gif.lib.AnimatedGifImageView.AnimatedObject();
        animatedObject.animResId = R.raw.tutorial_ab_01;
        gifImageView.addAnimatedObject(animatedObject, com.abhi.gif.lib.AnimatedGifImageView.TYPE.FIT_CENTER, 0f);

        com.abhi.gif.lib.AnimatedGifImageView.AnimatedObject ani2 = new com.abhi.gif.lib.AnimatedGifImageView.AnimatedObject();
        ani2.text = "";
        ani2.duration = 600;
        gifImageView.addAnimatedObject(ani2, com.abhi.gif.lib.AnimatedGifImageView.TYPE.FIT_CENTER, 0f);

        com.abhi.gif.lib.AnimatedGifImageView.AnimatedObject animatedObject2 = new com.abhi.gif.lib.AnimatedGifImageView.AnimatedObject();
        animatedObject2.animResId = R.raw.tutorial_heart_02;
        gifImageView.addAnimatedObject(animatedObject2, com.abhi.gif.lib.AnimatedGifImageView.TYPE.FIT_CENTER, 0f);

        com.abhi.gif.lib.AnimatedGifImageView.AnimatedObject ani4 = new com.abhi.gif.lib.AnimatedGifImageView.AnimatedObject();
        ani4.text = "";
        ani4.duration = 600;
        gifImageView.addAnimatedObject(ani4, com.abhi.gif.lib.AnimatedGifImageView.TYPE.FIT_CENTER, 0f);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Reads the listener from the arguments on every call, and does nothing if the bundle is
     * absent or holds another type.
     */
    private void invokeListener(int status)
    {
        Bundle arg = getArguments();
        if(arg != null) {
            Parcelable listener = arg.getParcelable(LISTENER);
            if(listener != null && listener instanceof TrainingIntroFragmentListener) {
                ((TrainingIntroFragmentListener) listener).onTrainingFragmentUIInvoke(status);
            }
        }
    }

    /**
     * Parcelable only so it fits in the arguments Bundle; writeToParcel writes nothing, so the
     * object carries no state through a parcel.
     */
    public static abstract class TrainingIntroFragmentListener implements Parcelable
    {
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {

        }

        public abstract void onTrainingFragmentUIInvoke(int status);
    }
}
