/*
 * Asks the user to rate the app, logging a "give_5_star_show" analytics event once the activity is
 * created. The give button logs a hit, stores true under "tip_give_five", and opens the store's
 * details page for this app's own package. The later button, or a tap on the content area, stores
 * a random value under "tip_give_five_hit" and closes the dialog. Touches outside the dialog
 * cancel it without touching either preference.
 */
package com.tellaza.quicktouch.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tellaza.quicktouch.R;
import com.tellaza.quicktouch.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.Random;

public class QuickStarDialogFragment extends DialogFragment {

    private String TAG = QuickStarDialogFragment.class.getName();


    private TextView laterBtn;
    private TextView giveBtn;



    public QuickStarDialogFragment() {
    }


    public static QuickStarDialogFragment newInstance() {
        QuickStarDialogFragment fragment = new QuickStarDialogFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Logged in onActivityCreated, so the event fires each time the dialog's activity is
        // created while it is shown.
        MobclickAgent.onEvent(getActivity(),"give_5_star_show");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        laterBtn = (TextView) view.findViewById(R.id.laterBtn);
        giveBtn = (TextView) view.findViewById(R.id.giveBtn);
        laterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetFiveStarData();
            }
        });

        giveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                MobclickAgent.onEvent(getActivity(), "give_5_star_hit");
                // Stored before the store is opened, so it is set even when no store app resolves
                // the intent.
                Utils.setBooleanPreferences(getActivity(), "tip_give_five", true);
                // Uses the market scheme with the running app's package name, whatever it is at
                // build time.
                Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
                Intent marketIntent = new Intent("android.intent.action.VIEW", uri);
                // NEW_TASK opens the store in its own task, apart from this app's back stack.
                marketIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // With no app store installed there is nothing to open.
                if (marketIntent.resolveActivity(getActivity().getPackageManager()) != null)
                    startActivity(marketIntent);
            }
        });

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetFiveStarData();
            }
        });
    }


    private void resetFiveStarData() {
        // nextInt(8) gives a value from 0 to 7, stored before the dialog closes.
        Utils.setPreferences(getActivity(), "tip_give_five_hit", new Random().nextInt(8));
        dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Cancelable and cancel-on-touch-outside are both on, so back and outside taps close the
        // dialog without calling resetFiveStarData.
        getDialog().setCancelable(true);
        getDialog().setCanceledOnTouchOutside(true);
        View v = inflater.inflate(R.layout.dialog_five_star, container, false);

        return v;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }


}
