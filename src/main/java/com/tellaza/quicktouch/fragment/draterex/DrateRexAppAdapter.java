/*
 * Lists a fixed set of shortcut slots whose action ids are OFFSET_ACTION_INDEX plus 0 to 2, filled
 * from the actions that ASEngine's shared instance holds when the adapter is built. Each slot
 * string is empty, "app:<package>" or "number:<phone>:<name>". getView parses it into a label and
 * icon and shows the delete icon for filled slots. The slots are read once in the constructor, so
 * later engine changes need a new adapter.
 */
package com.tellaza.quicktouch.fragment.draterex;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.draterex.airsigengmulti.ASEngine;
import com.tellaza.quicktouch.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DrateRexAppAdapter extends BaseAdapter {
    private final static String TAG = "DrateRexAppAdapter";

    /**
     * Slot ids are this value plus the position, giving 1008, 1009 and 1010.
     */
    public static final int OFFSET_ACTION_INDEX = 1008;
    /**
     * Fixed slot count, used both as the row count and as the loop bound for filling slots.
     */
    public static final int SUPPORT_SHORTCUTS = 3;

    private Context mContext;
    /**
     * Maps each slot's action id to its action string, with "" meaning empty.
     */
    private Map<Integer, String> mAllShortcuts;

    public DrateRexAppAdapter(Context context) {
        ASEngine.getSharedInstance().getAllActions();

        mContext = context;

        // Every slot is prefilled with "", so getItem never returns null for positions 0 to 2.
        mAllShortcuts = new HashMap<>();
        for (int i = 0; i < SUPPORT_SHORTCUTS; i++) {
            mAllShortcuts.put(i + OFFSET_ACTION_INDEX, "");
        }

        ArrayList<ASEngine.ASAction> engineAllActions = ASEngine.getSharedInstance().getAllActions();
        if (engineAllActions != null) {
            for (int i = 0; i < SUPPORT_SHORTCUTS; i++) {
                // The first engine action with the matching id wins. If its action is null, the
                // slot stays "".
                for (ASEngine.ASAction aAction : engineAllActions) {
                    if (aAction.actionIndex == (i + OFFSET_ACTION_INDEX)) {
                        if (aAction.action != null) {
                            Log.d(TAG, "aAction.action: " + aAction.action);
                            mAllShortcuts.put(i + OFFSET_ACTION_INDEX, aAction.action);
                        }
                        break;
                    }
                }
            }
        }
    }

    @Override
    public int getCount() {
        return SUPPORT_SHORTCUTS;
    }

    @Override
    public Object getItem(int position) {
        // Returns the slot's action string, not a parsed object.
        return mAllShortcuts.get(position + OFFSET_ACTION_INDEX);
    }

    @Override
    public long getItemId(int position) {
        return position + OFFSET_ACTION_INDEX;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A view is rebuilt whenever it was last bound to another position. Only a view for the
        // same position skips inflation.
        if ((convertView == null) || (((ViewHolder)convertView.getTag()).getPosition() != position)) {
            // mContext must be an Activity, because of this cast.
            LayoutInflater mInflater = ((Activity)mContext).getLayoutInflater();
            convertView =  mInflater.inflate(R.layout.draterex_item2, parent, false);

            ImageView imageViewAppIcon = (ImageView) convertView.findViewById(R.id.imageViewAppIcon);
            TextView textViewAppName = (TextView) convertView.findViewById(R.id.textViewAppName);
            ImageView deleteIcon = (ImageView) convertView.findViewById(R.id.imageViewDelete);

            String actionInfo = mAllShortcuts.get(position + OFFSET_ACTION_INDEX);
            if (actionInfo != null && !actionInfo.equals("")) {
                // A limit of -1 keeps trailing empty fields, so "number:12345:" splits into
                // ["number","12345",""] and index 2 still exists.
                String[] actionInfoArray = actionInfo.split(":", -1);
                if (actionInfoArray[0].equals("app")) {
                    ApplicationInfo tApp = null;

                    PackageManager tPackageManager = mContext.getPackageManager();
                    try {
                        tApp = tPackageManager.getApplicationInfo(actionInfoArray[1], 0);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    // Falls back to "???" when the package is no longer installed. The icon is
                    // then left as the layout's default.
                    String tSpecialAppTitle = tApp != null ? tPackageManager.getApplicationLabel(tApp).toString() : "???";

                    textViewAppName.setTextColor(Color.parseColor("#333333"));
                    textViewAppName.setText(tSpecialAppTitle);
                    if (tApp != null) {
                        imageViewAppIcon.setImageDrawable(tApp.loadIcon(tPackageManager));
                    }

                    deleteIcon.setVisibility(View.VISIBLE);
                } else if (actionInfoArray[0].equals("number")) {
                    // In "number:12345:Home", index 1 is the phone ("12345") and index 2 the name
                    // ("Home"). The label reads "Home" and "12345" on two lines.
                    String name = actionInfoArray[2];
                    String phoneNumber = actionInfoArray[1];

                    textViewAppName.setTextColor(Color.parseColor("#333333"));
                    textViewAppName.setText(name + "\n" + phoneNumber);

                    // Number slots always get a blank profile placeholder as their icon.
                    imageViewAppIcon.setImageResource(R.drawable.com_facebook_profile_picture_blank_square);

                    deleteIcon.setVisibility(View.VISIBLE);
                }
            }
            // The holder records the position it was bound for, which the check above compares
            // against.
            convertView.setTag(new ViewHolder(position, imageViewAppIcon, textViewAppName, deleteIcon));
        } else {
            // Same position: the holder's views are this view's own children, so each view is
            // given back its current drawable or text.
            ViewHolder mViewHolder = (ViewHolder) convertView.getTag();
            ImageView imageViewAppIcon = (ImageView) convertView.findViewById(R.id.imageViewAppIcon);
            TextView textViewAppName = (TextView) convertView.findViewById(R.id.textViewAppName);
            ImageView deleteIcon = (ImageView) convertView.findViewById(R.id.imageViewDelete);

            imageViewAppIcon.setImageDrawable(mViewHolder.getImageViewAppIcon().getDrawable());
            textViewAppName.setText(mViewHolder.getTextViewAppName().getText());
            deleteIcon.setImageDrawable(mViewHolder.getDeleteIcon().getDrawable());
        }
        return convertView;
    }

    /**
     * Keeps the row's child views together with the position they were filled for.
     */
    private static class ViewHolder {
        ImageView mImageViewAppIcon;
        TextView mTextViewAppName;
        ImageView mDeleteIcon;
        int mPosition;

        ViewHolder(int position, ImageView imageViewAppIcon, TextView textViewAppName, ImageView deletIcon) {
            mPosition = position;
            mImageViewAppIcon = imageViewAppIcon;
            mTextViewAppName = textViewAppName;
            mDeleteIcon = deletIcon;
        }

        int getPosition() {
            return mPosition;
        }

        ImageView getImageViewAppIcon() {
            return mImageViewAppIcon;
        }

        TextView getTextViewAppName() {
            return mTextViewAppName;
        }

        ImageView getDeleteIcon() {
            return mDeleteIcon;
        }
    }
}
