/*
 * Shows the gesture shortcut slots from DrateRexAppAdapter in a list and lets the user fill,
 * delete or clear them. Tapping an empty slot opens an add prompt; picking a contact number or an
 * app runs the training activity for that slot. A successful training gets its action string set
 * to "app:<package>" or "number:<number>:<name>", is stored through ASEngine.setActions, and the
 * list is rebuilt. Tapping a filled slot asks to delete it, and the clear button deletes all
 * signatures. mActionIndex carries the chosen slot from the click to the later training or delete
 * callbacks, so it must be set before those flows start.
 */
package com.tellaza.quicktouch.fragment.draterex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.draterex.airsigengmulti.ASEngine;
import com.draterex.android_sdk.ASGui;
import com.draterex.android_sdk.NewTutorialActivity;
import com.draterex.utils.EventLogger;
import com.tellaza.quicktouch.R;
import com.tellaza.quicktouch.model.AppInfo;
import com.tellaza.quicktouch.pub.BaseFragment;
import com.tellaza.quicktouch.service.MenuView;
import com.tellaza.quicktouch.widget.materialdialogs.MaterialDialog;
import com.tellaza.quicktouch.widget.materialdialogs.Theme;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DrateRexFragment extends BaseFragment {

    /**
     * Request code for the tutorial activity. onActivityResult has no case for it, so its result
     * is ignored.
     */
    private static final int REQ_SHOW_TUTORIAL = 313;

    private ImageButton mBackBtn;
    private ImageButton mClearBtn;
    private ImageButton mQuestionBtn;
    private ListView mListViewShortcuts;
    private DrateRexAppAdapter mShortcutsAdapter;

    /**
     * Slot index that the next training or single delete acts on. The item click sets it, and
     * onViewCreated sets it before the first-run prompt; the callbacks read it later, not at click
     * time.
     */
    private int mActionIndex = 0;
    /**
     * Kept as a field so the OK handler of the number picker can read getSelectedIndex from the
     * same adapter the dialog shows.
     */
    private PhoneNumberAdapter mPhoneNumberAdapter;

    /**
     * Arguments are an empty Bundle; the fragment reads nothing from them.
     */
    public static DrateRexFragment newInstance() {
        DrateRexFragment fragment = new DrateRexFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.draterex_fragment2, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mBackBtn = (ImageButton) view.findViewById(R.id.backBtn);
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        mClearBtn = (ImageButton) view.findViewById(R.id.clearBtn);
        mClearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delAllRecordDialog();
            }
        });

        mQuestionBtn = (ImageButton) view.findViewById(R.id.questionBtn);
        mQuestionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // GOTO_FRAGMENT points at the FRAGMENT_2_0 key, and each FRAGMENT_* extra carries
                // a button label: "next" for the first two and "exit" for the last.
                Intent tutorial = new Intent();
                tutorial.setClass(getContext(), NewTutorialActivity.class);
                tutorial.putExtra("GOTO_FRAGMENT", "FRAGMENT_2_0");
                tutorial.putExtra("FRAGMENT_2_0", getString(R.string.as_qt_tutorial_button_next));
                tutorial.putExtra("FRAGMENT_2_1_0", getString(R.string.as_qt_tutorial_button_next));
                tutorial.putExtra("FRAGMENT_2_1_1", getString(R.string.as_qt_tutorial_button_exit));
                startActivityForResult(tutorial, REQ_SHOW_TUTORIAL);
                EventLogger.logEvent("qt_app_list_btn_tutorial", null);
            }
        });

        mListViewShortcuts = (ListView) view.findViewById(R.id.shortcutList);
        refreshShortcuts();

        // This uses the same file and key that afterDrateRexCreated sets. Until one training
        // succeeds, the add prompt appears every time this view is created.
        SharedPreferences spref = getActivity().getSharedPreferences("SHARED_PREFERENCE_SETTINGS", Context.MODE_PRIVATE);
        boolean successfulTraining = spref.getBoolean("SPREF_KEY_SUCCESSFUL_TRAINING", false);
        if (!successfulTraining) {
            // On first run the prompt targets the slot id at position 0, so the first shortcut
            // trained goes into that slot.
            mActionIndex = (int) mShortcutsAdapter.getItemId(0);
            showDraterexDialog();
        }
    }

    /**
     * Confirm-only path: deletes every signature, rebuilds the list, then stops the sensors
     * without checking the action list as the single delete does.
     */
    private void delAllRecordDialog() {
        new MaterialDialog.Builder(getActivity())
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);

                        ASGui.getSharedInstance().deleteAllSignatures();
                        EventLogger.logEvent("qt_app_list_btn_delete_all", null);

                        refreshShortcuts();

                        ASEngine.getSharedInstance().stopSensors();
                        Log.d("draterex_log", "stopSensors");
                    }
                })
                .title(R.string.tip)
                .theme(Theme.LIGHT)
                .content(R.string.delrecord_msg)
                .positiveColorRes(R.color.md_btn)
                .positiveText(R.string.confirm)
                .negativeText(R.string.cancle)
                .show();
    }

    /**
     * packageName is only logged, and only when isApp is true; for a call entry the event gets a
     * null payload. info is shown above the confirm message.
     */
    private void delOneRecordDialog(final boolean isApp, final String packageName, String info) {
        new MaterialDialog.Builder(getActivity())
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(final MaterialDialog dialog) {
                        super.onPositive(dialog);

                        JSONObject jsonObject = null;
                        if (isApp) {
                            try {
                                jsonObject = new JSONObject();
                                jsonObject.put("deleted_app", packageName);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            EventLogger.logEvent("qt_app_list_btn_delete_app", jsonObject);
                        } else {
                            EventLogger.logEvent("qt_app_list_btn_delete_call", jsonObject);
                        }

                        // Deletes the slot held in mActionIndex at confirm time, which is the one
                        // the item click set just before opening this dialog.
                        ASEngine.getSharedInstance().deleteAction(mActionIndex, new ASEngine.OnDeleteActionResultListener() {
                            @Override
                            public void onResult(boolean succeeded, ASEngine.ASError asError) {
                                refreshShortcuts();

                                // After the list is rebuilt, the remaining actions are fetched. A
                                // null or empty list means no shortcut is left, so the sensors are
                                // stopped.
                                ASEngine.getSharedInstance().getAllActions(new ASEngine.OnGetAllActionsResultListener() {
                                    @Override
                                    public void onResult(ArrayList<ASEngine.ASAction> arrayList, ASEngine.ASError asError) {
                                        if(arrayList == null || arrayList.size() <= 0){
                                            ASEngine.getSharedInstance().stopSensors();
                                            Log.d("draterex_log", "stopSensors");
                                        }
                                    }
                                });
                            }
                        });
                    }
                })
                .title(R.string.tip)
                .theme(Theme.LIGHT)
                .content(info + "\n" + getString(R.string.as_qt_dialog_confirm_msg))
                .positiveColorRes(R.color.md_btn)
                .positiveText(R.string.confirm)
                .negativeText(R.string.cancle)
                .show();
    }

    /**
     * A new adapter and click listener are installed on every call instead of notifying the old
     * adapter. The call returns quietly when the fragment has no activity. runOnUiThread lets it
     * be called from the engine's result callbacks and still touch the ListView on the UI thread.
     */
    private void refreshShortcuts() {
        Activity container = getActivity();
        if (null == container)
            return;
        container.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mShortcutsAdapter = new DrateRexAppAdapter(getActivity());

                mListViewShortcuts.setAdapter(mShortcutsAdapter);
                mListViewShortcuts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // A null or empty item marks an unused slot, which opens the add prompt
                        // for that slot; any other value is a stored action string that leads to a
                        // delete confirmation.
                        String shortcut = (String) mShortcutsAdapter.getItem(position);

                        // The item id, cast to int, is the engine's action index for this row. It
                        // is stored before branching, so both the add path and the delete path use
                        // it.
                        mActionIndex = (int) mShortcutsAdapter.getItemId(position);
                        if (shortcut == null || shortcut.equals("")) {
                            showDraterexDialog();
                            return;
                        }

                        if (shortcut != null && !shortcut.equals("")) {
                            // Stored actions look like "app:<package>" or "number:<number>:<name>"
                            String[] actionInfoArray = shortcut.split(":", -1);

                            boolean isApp = false;
                            if (actionInfoArray[0].equals("app")) {
                                isApp = true;

                                ApplicationInfo applicationInfo = null;

                                PackageManager packageManager = getActivity().getPackageManager();

                                try {
                                    applicationInfo = packageManager.getApplicationInfo(actionInfoArray[1], 0);
                                } catch (PackageManager.NameNotFoundException e) {
                                    e.printStackTrace();
                                }

                                // If the package cannot be found, the dialog shows "???" instead
                                // of the app label.
                                shortcut = (applicationInfo != null ? packageManager.getApplicationLabel(applicationInfo) : "???").toString();
                            } else if (actionInfoArray[0].equals("number")) {
                                // Shows the name above the number. For example, "number:555:Ann"
                                // becomes "Ann\n555".
                                shortcut = actionInfoArray[2] + "\n" + actionInfoArray[1];
                            }

                            // For a number entry, actionInfoArray[1] is the phone number. It
                            // arrives as packageName but is not logged, because isApp is false.
                            delOneRecordDialog(isApp, actionInfoArray[1], shortcut);
                        }

                    }
                });
            }
        });
    }

    /**
     * Returns every number stored for a contact id, in cursor order and with duplicates kept. The
     * projection has one column, so index 0 is Phone.NUMBER. A null cursor gives an empty list.
     */
    ArrayList<String> getPhoneNumbers(String id) {
        ArrayList<String> allNumbers = new ArrayList<String>();
        int phoneIdx = 0;
        String[] projection = new String[]{
                Phone.NUMBER,
        };
        Cursor phones = getActivity().getContentResolver().query(Phone.CONTENT_URI, projection, Phone.CONTACT_ID + " = ?", new String[]{id}, null);
        if (phones != null) {
            while (phones.moveToNext()) {
                String number = phones.getString(phoneIdx);
                allNumbers.add(number);
            }
            phones.close();
        }
        return allNumbers;
    }

    @Override
    public void onActivityResult(final int reqCode, int resultCode, Intent data) {
        // Only request code 0 is handled below; results for REQ_SHOW_TUTORIAL and any other code
        // pass through the switch unchanged.
        super.onActivityResult(reqCode, resultCode, data);

        switch (reqCode) {
            // Request code 0 comes from the contact picker started in showDraterexDialog.
            case (0):
                if (Activity.RESULT_OK == resultCode) {
                    String selNumberFromUser = "?";

                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        selNumberFromUser = extras.getString("android.intent.extra.PHONE_NUMBER", "?");
                    }

                    Uri selUri = data.getData();
                    String name = "", contactId = "0";
                    String[] projection = new String[]{
                            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID
                    };
                    // The picker returns a Phone data row, so the last path segment is that row's
                    // _id. The query below maps it to the display name and owning contact id. If
                    // no row matches, name stays "" and contactId stays "0".
                    String id = selUri.getLastPathSegment();
                    Cursor contactCursor = getActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            projection, "_id=?", new String[]{id}, null);
                    if (contactCursor != null && contactCursor.moveToFirst()) {
                        name = contactCursor.getString(0);
                        contactId = contactCursor.getString(1);
                    }
                    if (contactCursor != null) {
                        contactCursor.close();
                    }
                    String selNumberByQuery = "?";
                    // The contact's numbers are looked up only when the result intent carried no
                    // PHONE_NUMBER extra.
                    if (selNumberFromUser == null || selNumberFromUser.equals("?")) {
                        final ArrayList<String> allNumbers = getPhoneNumbers(contactId);
                        if (allNumbers != null && allNumbers.size() > 0) {
                            // With exactly one number, it is used directly. With none,
                            // selNumberByQuery stays "?" and no training starts.
                            if (allNumbers.size() == 1) {
                                selNumberByQuery = allNumbers.get(0);
                            } else {
                                // Several numbers: let the user pick one before training
                                final String contactName = name;
                                mPhoneNumberAdapter = new PhoneNumberAdapter(getContext(), allNumbers);
                                // The item listener is empty, so the choice is read from
                                // mPhoneNumberAdapter.getSelectedIndex when OK is pressed.
                                // setCancelable(false) means the dialog closes only through OK or
                                // Cancel, and Cancel starts nothing.
                                new AlertDialog.Builder(getActivity())
                                        .setAdapter(mPhoneNumberAdapter, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        })
                                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                EventLogger.logEvent("qt_app_list_btn_add_call", null);

                                                ASGui.getSharedInstance().showTrainingActivity(mActionIndex, new ASGui.OnTrainingResultListener() {
                                                    @Override
                                                    public void onResult(boolean isRetrain, boolean isImportSucceeded, ASEngine.ASAction action) {
                                                        if (isImportSucceeded) {
                                                            // Overwrites the returned action's string with the
                                                            // chosen number and the contact name. For example,
                                                            // picking "555" for Ann gives "number:555:Ann".
                                                            action.action = "number" + ":" + allNumbers.get(mPhoneNumberAdapter.getSelectedIndex()) + ":" + contactName;

                                                            ArrayList<ASEngine.ASAction> aAction = new ArrayList<>();
                                                            aAction.add(action);

                                                            // Stores just the new action. The list refreshes
                                                            // once the engine reports back, while
                                                            // afterDrateRexCreated runs right away without
                                                            // waiting.
                                                            ASEngine.getSharedInstance().setActions(aAction, new ASEngine.OnSetActionsResultListener() {
                                                                @Override
                                                                public void onResult(ArrayList<ASEngine.ASAction> actions, ASEngine.ASError error) {
                                                                    refreshShortcuts();
                                                                }
                                                            });

                                                            afterDrateRexCreated(action.actionIndex, action.action);
                                                        }
                                                    }
                                                });
                                            }
                                        })
                                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        })
                                        .setTitle(name)
                                        .setCancelable(false)
                                        .show();
                            }
                        }
                    }
                    // With several numbers, both values are still "?" here, so this block is
                    // skipped and only the picker dialog above can start training. That avoids a
                    // second training for the same pick.
                    if (!selNumberByQuery.equals("?") || !selNumberFromUser.equals("?")) {
                        EventLogger.logEvent("qt_app_list_btn_add_call", null);

                        final String numberFromUser = selNumberFromUser;
                        final String numberByQuery = selNumberByQuery;
                        final String contactName = name;

                        ASGui.getSharedInstance().showTrainingActivity(mActionIndex, new ASGui.OnTrainingResultListener() {
                            @Override
                            public void onResult(boolean isRetrain, boolean isImportSucceeded, ASEngine.ASAction action) {
                                if (isImportSucceeded) {
                                    // The number from the intent extra wins over the queried one.
                                    // An extra of "555" for Ann stores "number:555:Ann" even when
                                    // the query also found numbers.
                                    if (numberFromUser.equals("?")) {
                                        action.action = "number" + ":" + numberByQuery + ":" + contactName;
                                    } else {
                                        action.action = "number" + ":" + numberFromUser + ":" + contactName;
                                    }

                                    ArrayList<ASEngine.ASAction> aAction = new ArrayList<>();
                                    aAction.add(action);

                                    ASEngine.getSharedInstance().setActions(aAction, new ASEngine.OnSetActionsResultListener() {
                                        @Override
                                        public void onResult(ArrayList<ASEngine.ASAction> actions, ASEngine.ASError error) {
                                            refreshShortcuts();
                                        }
                                    });

                                    afterDrateRexCreated(action.actionIndex, action.action);
                                }
                            }
                        });
                    }
                }
                break;
        }
    }

    /**
     * Custom add prompt with two choices. Tapping the root view, outside the buttons, dismisses
     * it, as do back and touches outside the window.
     */
    private void showDraterexDialog() {
        EventLogger.logEvent("qt_prompt_add_shortcuts", null);

        final Dialog dialog = new Dialog(getActivity(), R.style.mystyle5);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_add_draterex, null);
        LinearLayout callBtn = (LinearLayout) view.findViewById(R.id.callBtn);
        LinearLayout installBtn = (LinearLayout) view.findViewById(R.id.installBtn);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        // The dismiss listener does nothing; dismissing the prompt leaves mActionIndex as it was
        // and starts no training.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {

            }
        });
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        callBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, Phone.CONTENT_URI);
                // Request code 0 ties this picker to the case handled in onActivityResult.
                startActivityForResult(contactPickerIntent, 0);
            }
        });

        installBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The chosen app's package is logged and then becomes the action string
                // "app:<package>" once training succeeds.
                MenuView.chooseAppDialog(getActivity(), new MenuView.OnValueChangeListener() {
                    @Override
                    public void onValueChange(final AppInfo appInfo) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("selected_app", appInfo.getPkgName());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        EventLogger.logEvent("qt_app_list_btn_add_app", jsonObject);

                        // Trains the slot in mActionIndex. The action object returned on success
                        // has its action field replaced before being stored; a failed import
                        // stores nothing and skips afterDrateRexCreated.
                        ASGui.getSharedInstance().showTrainingActivity(mActionIndex, new ASGui.OnTrainingResultListener() {
                            @Override
                            public void onResult(boolean isRetrain, boolean isImportSucceeded, ASEngine.ASAction action) {
                                if (isImportSucceeded) {
                                    action.action = "app" + ":" + appInfo.getPkgName();

                                    ArrayList<ASEngine.ASAction> aAction = new ArrayList<>();
                                    aAction.add(action);

                                    // Only the new action is passed to setActions. The list is
                                    // rebuilt in the engine's callback, while afterDrateRexCreated
                                    // below runs without waiting for it.
                                    ASEngine.getSharedInstance().setActions(aAction, new ASEngine.OnSetActionsResultListener() {
                                        @Override
                                        public void onResult(ArrayList<ASEngine.ASAction> actions, ASEngine.ASError asError) {
                                            refreshShortcuts();
                                        }
                                    });

                                    afterDrateRexCreated(action.actionIndex, action.action);
                                }
                            }
                        });
                    }
                });
            }
        });

        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * Uses the index and string from the trained action, not mActionIndex. On the first success it
     * sets the flag and opens the try-verify screen for that action; on later successes it only
     * calls switchFloatView with 1.
     */
    private void afterDrateRexCreated(int actionIndex, String action) {
        SharedPreferences spref = getActivity().getSharedPreferences("SHARED_PREFERENCE_SETTINGS", Context.MODE_PRIVATE);
        boolean successfulTraining = spref.getBoolean("SPREF_KEY_SUCCESSFUL_TRAINING", false);
        if (successfulTraining) {
            ASGui.switchFloatView(getActivity(), 1);
        } else {
            SharedPreferences.Editor editor = spref.edit();
            editor.putBoolean("SPREF_KEY_SUCCESSFUL_TRAINING", true);
            // commit writes synchronously, so the flag is already stored when the next
            // onViewCreated reads it and skips the first-run prompt.
            editor.commit();

            ASGui.getSharedInstance().showTryVerifyActivity(actionIndex, action);
        }
    }
}
