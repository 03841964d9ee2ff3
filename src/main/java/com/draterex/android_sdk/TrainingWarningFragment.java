/*
 * Warning screen in the training flow. It shows a setup animation and a message whose text can be
 * overridden through the arguments under KEY_TEXT. Tapping OK reports BUTTON_OK to a
 * TrainingWarningFragmentListener stored under LISTENER.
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
import android.widget.TextView;

import com.abhi.gif.lib.AnimatedGifImageView;

public class TrainingWarningFragment extends Fragment
{
    public final static String LISTENER = "Listener";
    public final static String KEY_ERROR = "ERROR";
    public final static String KEY_TEXT = "TEXT";

    public final static int BUTTON_OK = 3;
    /**
     * Found in onViewCreated and filled in onResume, which runs later, so the view exists by then;
     * it stays null if the layout has no content_text.
     */
    private TextView contentText = null;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View contentView = inflater.inflate(R.layout.draterex_fragment_training_warning, null);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // The button is optional; without it no status is ever reported.
        Button okButton = (Button)view.findViewById(R.id.okBtn);
        if(okButton != null)
        {
            okButton.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    invokeListener(BUTTON_OK);
                }
            });
        }

        AnimatedGifImageView gifView = (AnimatedGifImageView) view.findViewById(R.id.animation);
        // The animation is set only when the layout contains the view.
        if(gifView != null)
        {
            gifView.setAnimatedGif(R.raw.how_to_setup_02_write, AnimatedGifImageView.TYPE.FIT_CENTER);
        }

        contentText=(TextView)view.findViewById(R.id.content_text);

    }



    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        Bundle arg = getArguments();
        if(arg != null)
        {
            // Runs on every resume; when KEY_TEXT is absent, the text from the layout stays.
            if(arg.getString(KEY_TEXT) != null && contentText != null)
            {
                contentText.setText(arg.getString(KEY_TEXT));
            }
        }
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
            if(listener != null && listener instanceof TrainingWarningFragmentListener) {
                ((TrainingWarningFragmentListener) listener).onTrainingFragmentUIInvoke(status);
            }
        }
    }

    /**
     * Parcelable only so it fits in the arguments Bundle; writeToParcel writes nothing, so the
     * object carries no state through a parcel.
     */
    public static abstract class TrainingWarningFragmentListener implements Parcelable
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
