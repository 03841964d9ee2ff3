/*
 * Shows a dot that the user presses and holds while making a gesture. Pressing starts sensor
 * recording on the shared ASEngine. Releasing stops it, validates the recording and then
 * identifies it against the action index given in the arguments. Dragging moves the dot and its
 * hint bubble together by changing their FrameLayout margins, and it records whether the finger
 * strayed about a centimetre from where it pressed. Results go as PASS or FAIL, with the dot's
 * screen position, to a listener kept in the arguments under LISTENER.
 */
package com.draterex.android_sdk;

import android.app.Fragment;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.draterex.airsigengmulti.ASEngine;
import com.draterex.utils.EventLogger;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TrainingDotVerifyFragment extends Fragment
{
    /**
     * Argument key for the TrainingDotVerifyFragmentListener; invokeListener reads it back from
     * getArguments() on every report.
     */
    public final static String LISTENER = "Listener";

    private View mRootView;
    private int mActionIndex;
    /**
     * Set on ACTION_DOWN to the gap from the bubble's left edge to the dot's left edge, so
     * v.getX() - marginX gives the bubble's left edge while dragging.
     */
    private int marginX;
    /**
     * Same as marginX on the vertical axis, so v.getY() - marginY gives the bubble's top edge
     * while dragging.
     */
    private int marginY;
    /**
     * How far the bubble's right edge reaches past the dot's right edge; the move handler adds it
     * to the dot's right edge to keep the bubble inside the root width.
     */
    private int offsetX;
    /**
     * Raw screen position of the press; total drift is measured from here, not from the previous
     * event.
     */
    private int initX;
    private int initY;
    /**
     * Raw position of the previous touch event; each ACTION_MOVE applies only the delta from it.
     */
    private int lastRawX;
    private int lastRawY;
    private TextView mBubbleTextView;
    /**
     * Cleared on every press and set once the drift on either axis reaches mAllowMovementPixel; it
     * then stays true until the next press.
     */
    private boolean mExceedRange;
    /**
     * Pixels added to each side of the dot's hit rectangle for the TouchDelegate.
     */
    private int mExpandTouchDimen;
    /**
     * Pixels per centimetre at the screen density, e.g. densityDpi 480 gives 480 / 2.54 ≈ 189 px.
     */
    private double mAllowMovementPixel;
    /**
     * Created in onCreateView, so it posts to the thread that runs the fragment lifecycle; result
     * reports and the retry UI are posted through it.
     */
    private Handler mHandler;
    /**
     * Status codes passed as the first argument of onTrainingFragmentUIInvoke.
     */
    public final static int FAIL = 0;
    public final static int PASS = 1;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mExpandTouchDimen = this.getResources().getDimensionPixelSize(R.dimen.draterex_allow_move_dimen_size);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        mAllowMovementPixel = metrics.densityDpi / 2.54;  // 2.54 cm = 1 inch
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Requires an arguments bundle with "index"; a null bundle throws a NullPointerException.
        // The index becomes the only expected action for identifySignature.
        mActionIndex = this.getArguments().getInt("index");
        ASGui.logi("TrainingDotVerifyFragment - verify index: " + mActionIndex);

        this.mHandler = new Handler();

        View contentView = inflater.inflate(R.layout.draterex_fragment_training_dot_verify, null);
        return contentView;
    }

    private boolean mWasFloatingEnabled = false;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // The dot's drag bounds are taken from this view's width and height.
        mRootView = view.findViewById(R.id.content);

        mBubbleTextView = (TextView)view.findViewById(R.id.floating_text);
        String content = getString(R.string.draterex_press_dot_write);
        // The hint string must contain an 'O'; its first one is replaced by the launcher icon
        // below.
        int indexOfO = content.indexOf('O');
        SpannableString spannableString = new SpannableString(content);
        Drawable d = getResources().getDrawable(R.drawable.ic_launcher);
        int size = getResources().getDimensionPixelSize(R.dimen.draterex_try_verify_bubble_text_size);
        // The icon is sized to the bubble text dimension so it sits on the text baseline at line
        // height.
        d.setBounds(0, 0, size, size);
        ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
        spannableString.setSpan(span, indexOfO, indexOfO + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        mBubbleTextView.setText(spannableString);

        final View v = view.findViewById(R.id.touch_dot);
        final View containerView = view.findViewById(R.id.content);

        /**
         * Enlarge the dot's hit-test area: touches inside the expanded rect on the
         * container are forwarded to the dot through a TouchDelegate.
         */
        if(containerView != null) {
            // Posted so that it runs after layout; before layout, getHitRect would give the dot's
            // unlaid-out bounds and the enlarged area would be wrong.
            containerView.post(new Runnable() {
                public void run() {
                Rect rect = new Rect();
                v.getHitRect(rect);
                // E.g. a hit rect of (100,200)-(160,260) with mExpandTouchDimen 20 becomes
                // (80,180)-(180,280).
                rect.top -= mExpandTouchDimen;
                rect.left -= mExpandTouchDimen;
                rect.right += mExpandTouchDimen;
                rect.bottom += mExpandTouchDimen;
                containerView.setTouchDelegate(new TouchDelegate(rect, v));

                // Returns false so the container's own touch handling still runs, and that
                // handling is what forwards touches in the enlarged rect to the dot; this listener
                // only logs.
                containerView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent event) {
                        ASGui.logd("Practice background touched");
                        EventLogger.logEvent("qt_practice_background_pressed", null);
                        return false;
                    }
                });
                }
            });
        }

        if(v != null) {
            v.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    // Touches forwarded by the TouchDelegate also arrive here with the dot as the
                    // view.
                    if (view.getId() == R.id.touch_dot) {
                        final int RAW_X = (int) event.getRawX();
                        final int RAW_Y = (int) event.getRawY();
                        // The mask strips the pointer-index bits, so multi-touch variants still
                        // match these cases.
                        switch (event.getAction() & MotionEvent.ACTION_MASK) {
                            case MotionEvent.ACTION_DOWN: {
                                ASGui.logd("Practice dot touched!");
                                EventLogger.logEvent("qt_practice_dot_pressed", null);
                                mExceedRange = false;
                                // Bubble right edge minus dot right edge, both in container
                                // coordinates; the move handler uses it as a right-hand limit.
                                offsetX = (int) (mBubbleTextView.getX() + mBubbleTextView.getWidth() - (v.getX() + v.getWidth()));
                                marginX = (int) (v.getX() - mBubbleTextView.getX());
                                marginY = (int) (v.getY() - mBubbleTextView.getY());
                                lastRawX = RAW_X;
                                lastRawY = RAW_Y;
                                initX = RAW_X;
                                initY = RAW_Y;
                                // Hidden while the finger is down; ACTION_UP shows it again
                                // whatever the result.
                                mBubbleTextView.setVisibility(View.GONE);
                                // Recording runs from this press until stopRecordingSensor on
                                // release.
                                ASEngine.getSharedInstance().startRecordingSensor(null);
                            }
                            break;
                            case MotionEvent.ACTION_UP: {
                                mBubbleTextView.setVisibility(View.VISIBLE);
                                final int [] locationOnScreen = new int[2];
                                v.getLocationOnScreen(locationOnScreen);
                                // A one-element array holding the expected action index, used only
                                // by identifySignature.
                                int[] intents = new int[1];
                                intents[0] = mActionIndex;
                                ArrayList<float[]> aSignature = ASEngine.getSharedInstance().stopRecordingSensor();
                                // The error kinds passed to validateSignature together with the
                                // recording.
                                ArrayList<ASEngine.ASError> aValidateWarnings= new ArrayList<ASEngine.ASError>();
                                aValidateWarnings.add(ASEngine.ASError.TRAINING_INVALID_FEW_WORDS);
                                aValidateWarnings.add(ASEngine.ASError.TRAINING_INVALID_FEW_WRIST);
                                aValidateWarnings.add(ASEngine.ASError.TRAINING_INVALID_HOLDING_POSTURE);
                                aValidateWarnings.add(ASEngine.ASError.TRAINING_INVALID_SHORT_SIGNATURE);

                                // Reports from the moved-finger FAIL path are made directly in
                                // this callback, while PASS and the identify FAIL are posted
                                // through mHandler.
                                ASEngine.getSharedInstance().validateSignature(aSignature, aValidateWarnings, new ASEngine.OnValidateSignatureResultListener() {
                                    @Override
                                    public void onResult(final ASEngine.ASError asError, Map<String, Object> data) {
                                        if(asError != null)
                                        {
                                            // When validation returns an error, FAIL is reported
                                            // only if the finger stayed in range; after a drag
                                            // beyond range nothing is reported and the bubble is
                                            // only made visible again.
                                            boolean bMoved = mExceedRange;
                                            if(!bMoved) {
                                                ASGui.logd("The cursor moved a little!");
                                                invokeListener(FAIL, locationOnScreen[0], locationOnScreen[1]);
                                            }
                                        }
                                        else
                                        {
                                            // Identification runs only once validation succeeded,
                                            // and it matches against the single expected index.
                                            final ASEngine.Result checkResult = ASEngine.getSharedInstance().identifySignature(intents, aSignature);
                                            ASGui.logd("TrainingDotVerifyFragment - training result - Result: " + checkResult);
                                            if(checkResult != null && checkResult.error == null)
                                            {
                                                ASGui.logi("TrainingDotVerifyFragment - found action: " + checkResult.action +", action.action: " + (checkResult.action != null ? checkResult.action.action : "nil"));

                                                ASGui.logd("TrainingDotVerifyFragment - validate error: " + asError);
                                                // An action starting with "app" is logged as an app
                                                // launch, with the text after the first ':' as
                                                // launched_app (e.g. "app:mail" gives "mail"); any
                                                // other action is logged as a phone call.
                                                if(checkResult.action.action.startsWith("app")) {
                                                    JSONObject extend = new JSONObject();
                                                    try {
                                                        extend.put("launched_app", checkResult.action.action.split(":")[1]);
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                    EventLogger.logEvent("qt_practice_success_launch_app", extend);
                                                }else{
                                                    EventLogger.logEvent("qt_practice_success_phone_call", null);
                                                }
                                                mHandler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        invokeListener(PASS, locationOnScreen[0], locationOnScreen[1]);
                                                    }
                                                });
                                            }
                                            else
                                            {
                                                // This branch covers both a null result and a result
                                                // carrying an error; if checkResult is null, the
                                                // catch below takes the NullPointerException and the
                                                // event is logged with no error field.
                                                ASGui.logd("TrainingDotVerifyFragment - validate error: " + asError);
                                                JSONObject parameters = new JSONObject();
                                                try {
                                                    parameters.put("error", checkResult.error.message);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                EventLogger.logEvent("qt_practice_fail", parameters);

                                                mHandler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        invokeListener(FAIL, locationOnScreen[0], locationOnScreen[1]);
                                                        // After reporting FAIL, the bubble becomes a retry
                                                        // prompt: it gets the retry background, text and
                                                        // colour, and its first 'O' is again replaced by the
                                                        // icon.
                                                        mBubbleTextView.setBackgroundResource(R.drawable.icon_retry);

                                                        String content = getString(R.string.draterex_try_verify_retry);
                                                        int indexOfO = content.indexOf('O');
                                                        SpannableString spannableString = new SpannableString(content);
                                                        Drawable d = getResources().getDrawable(R.drawable.ic_launcher);
                                                        int size = getResources().getDimensionPixelSize(R.dimen.draterex_try_verify_bubble_text_size);
                                                        d.setBounds(0, 0, size, size);
                                                        ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
                                                        spannableString.setSpan(span, indexOfO, indexOfO + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                                                        mBubbleTextView.setTextColor(getActivity().getResources().getColor(R.color.draterex_try_verify_retry));
                                                        mBubbleTextView.setText(spannableString);
                                                    }
                                                });
                                            }
                                        }
                                    }
                                });
                            }
                            break;
                            case MotionEvent.ACTION_MOVE: {
                                // These locals hide the offsetX field; the field is reached below
                                // as TrainingDotVerifyFragment.this.offsetX. At 189 px/cm, a 190
                                // px drift on one axis alone sets the flag.
                                int offsetX = Math.abs(RAW_X - initX);
                                int offsetY = Math.abs(RAW_Y - initY);
                                if (offsetX >= mAllowMovementPixel || offsetY >= mAllowMovementPixel) {
                                    mExceedRange = true;
                                }

                                // Delta since the previous event; e.g. from x 300 to 305 gives x =
                                // 5.
                                int x = RAW_X - lastRawX;
                                int y = RAW_Y - lastRawY;

                                FrameLayout.LayoutParams measureItemLp = (FrameLayout.LayoutParams) v.getLayoutParams();
                                FrameLayout.LayoutParams measureBubbleLp = (FrameLayout.LayoutParams) mBubbleTextView.getLayoutParams();

                                // A horizontal move is applied when it goes right while the
                                // bubble's right edge is still inside the root width, or left
                                // while the bubble's left edge is still above 0.
                                if (mRootView.getWidth() > v.getX() + v.getWidth() + TrainingDotVerifyFragment.this.offsetX && x > 0 ||
                                        (v.getX() - marginX > 0 && x < 0)) {
                                    // Both right margins change by the same delta, so the dot and
                                    // bubble keep their relative position; x = 5 lowers each by 5.
                                    measureItemLp.rightMargin -= x;
                                    measureBubbleLp.rightMargin -= x;
                                }

                                // A move down stops when the dot's bottom reaches the root height,
                                // and a move up stops when the bubble's top reaches 0.
                                if (mRootView.getHeight() > v.getY() + v.getHeight() && y > 0 || (v.getY() - marginY > 0 && y < 0)) {
                                    measureItemLp.bottomMargin -= y;
                                    measureBubbleLp.bottomMargin -= y;
                                }

                                // Setting the params again is what makes the margin changes take
                                // effect in layout.
                                v.setLayoutParams(measureItemLp);
                                mBubbleTextView.setLayoutParams(measureBubbleLp);

                                // Updated even when a move was blocked, so blocked movement is
                                // dropped rather than stored up for later events.
                                lastRawX = RAW_X;
                                lastRawY = RAW_Y;
                            }
                            break;
                        }
                        mRootView.invalidate();

                        // Consumes every dot event so that the later MOVE and UP events of the
                        // gesture come back to this listener.
                        return true;
                    } else {
                        return false;
                    }
                }
            });
        }
    }

    /**
     * Reports nothing when there are no arguments or the stored object is not this listener type.
     * x and y are the dot's top-left on screen as given by getLocationOnScreen.
     */
    private void invokeListener(int status, int x, int y)
    {
        Bundle arg = getArguments();
        if(arg != null) {
            Parcelable listener = arg.getParcelable(LISTENER);
            if(listener != null && listener instanceof TrainingDotVerifyFragmentListener) {
                ((TrainingDotVerifyFragmentListener) listener).onTrainingFragmentUIInvoke(status, x, y);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Logged whenever the fragment is destroyed, whatever the practice result.
        EventLogger.logEvent("qt_practice_leave", null);
    }

    /**
     * Parcelable only so it can be stored in the arguments Bundle; writeToParcel writes nothing,
     * so the object carries no state through a parcel.
     */
    public static abstract class TrainingDotVerifyFragmentListener implements Parcelable
    {
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {

        }

        public abstract void onTrainingFragmentUIInvoke(int status, int dotCenterX, int dotCenterY);
    }
}
