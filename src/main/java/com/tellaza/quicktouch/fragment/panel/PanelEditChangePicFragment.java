/*
 * Lets the user change the floating panel's picture, its tint color and its corner radius, and
 * previews the result. The picture path runs through two activity results: a picked image is
 * cropped to a square into a fixed "cropped" file, then the crop result clears the color and
 * reloads the preview. The "window_color" preference picks the source: 0 means show the cropped
 * file, any other value means show a bundled drawable tinted with that color. The color chooser
 * saves a new color, reloads the preview and plays a check-mark animation. That animation needs
 * the spring and runnable built in onActivityCreated.
 */
package com.tellaza.quicktouch.fragment.panel;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tellaza.quicktouch.R;
import com.tellaza.quicktouch.fragment.ColorChooserDialog;
import com.tellaza.quicktouch.utils.Utils;
import com.tellaza.quicktouch.widget.Slider;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringListener;
import com.facebook.rebound.SpringSystem;
import com.facebook.rebound.SpringUtil;
import com.nineoldandroids.view.ViewHelper;
import com.soundcloud.android.crop.Crop;

import java.io.File;

import org.kymjs.kjframe.utils.FileUtils;

public class PanelEditChangePicFragment extends Fragment {
    private String TAG = PanelEditChangePicFragment.class.getName();
    private SimpleDraweeView resultView;
    private Button btnChangePic;
    private Button btnChangeColor;
    private Slider roundSlider;
    private LinearLayout btnsLyaout;
    private LinearLayout configLyaout;
    private ImageView result_check_image;

    public static PanelEditChangePicFragment newInstance() {
        PanelEditChangePicFragment fragment = new PanelEditChangePicFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

    }

    /**
     * Maps the spring value to the check image's scale, clamped at 0 because the low-friction
     * spring overshoots below zero. The mapping from 0..1 to 0..1 leaves the value unchanged, so
     * 0.5 gives scale 0.5.
     */
    private void render(View v, Spring spring) {
        double value = spring.getCurrentValue();
        value = SpringUtil.mapValueFromRangeToRange(value, 0, 1, 0, 1);
        float selectedYScale = Math.max((float) value, 0);
        ViewHelper.setScaleX(v, selectedYScale);
        ViewHelper.setScaleY(v, selectedYScale);

        // Only while heading toward 0 does alpha follow scale, so the image fades as it shrinks;
        // on the way up alpha stays at the 1 set by SpringRunnable.
        if (spring.getEndValue() == 0) {
            ViewHelper.setAlpha(v, selectedYScale);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results that have data and RESULT_OK are handled: a picked picture (Crop.REQUEST_PICK)
        // is cropped into the file changePic reads, and the crop's result (Crop.REQUEST_CROP) shows it.
        if (data != null) {
            // Crop.of hands the crop request to the activity, so the REQUEST_CROP result reaches
            // this fragment only if the activity forwards it.
            if (requestCode == Crop.REQUEST_PICK && resultCode == getActivity().RESULT_OK) {
                Crop.of(data.getData(), Uri.fromFile(new File(FileUtils.getSavePath("QuickTouch"), "cropped"))).asSquare().start(getActivity());
            }
            if (requestCode == Crop.REQUEST_CROP) {
                if (resultCode == getActivity().RESULT_OK) {
                    // Storing 0 switches changePic to the cropped file instead of the tinted
                    // drawable.
                    Utils.setPreferences(getActivity(), "window_color", 0);
                    // Must run before changePic: the cropped file keeps the same URI on each crop,
                    // so without evicting it Fresco would show the cached older picture.
                    clearPanelImageCache();
                    changePic();
                }
            }
        }
    }

    private void clearPanelImageCache() {
        File mFile = new File(FileUtils.getSavePath("QuickTouch"), "cropped");
        if (resultView != null && resultView.getController() != null) {
            // Removes any tint left from color mode so the photo shows in its own colors.
            resultView.getController().getHierarchy().getTopLevelDrawable().clearColorFilter();
        }
        if (mFile != null) {
            StringBuilder path = new StringBuilder("file:///" + mFile.getPath());
            Uri uri = Uri.parse(path.toString());
            ImagePipeline imagePipeline = Fresco.getImagePipeline();
            imagePipeline.evictFromCache(uri);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the layout root's own layout parameters are not applied
        // against the container.
        View contentView = inflater.inflate(R.layout.parent_menu_change_pic_edit, null);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        resultView = (SimpleDraweeView) view.findViewById(R.id.result_image);
        btnChangePic = (Button) view.findViewById(R.id.btnChangePic);
        btnChangeColor = (Button) view.findViewById(R.id.btnChangeColor);
        roundSlider = (Slider) view.findViewById(R.id.roundSlider);
        btnsLyaout = (LinearLayout) view.findViewById(R.id.btnsLyaout);
        configLyaout = (LinearLayout) view.findViewById(R.id.configLyaout);
        result_check_image = (ImageView) view.findViewById(R.id.result_check_image);

        btnChangePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pick result comes back through onActivityResult as Crop.REQUEST_PICK.
                Crop.pickImage(PanelEditChangePicFragment.this.getActivity());
            }
        });

        btnChangeColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCustomColorChooser();
            }
        });

        // The corner radius range is 0 to 80, starting from the saved value or 20.
        roundSlider.setMax(80);
        roundSlider.setValue(Utils.getIntPreferences(getActivity(), "window_pic_round", 20));
        roundSlider.setOnValueChangedListener(new Slider.OnValueChangedListener() {
            @Override
            public void onValueChanged(int value) {
                changePicRound(value);
            }

            @Override
            public void onTouchChanged(int value) {

                // changePicRound only updates the view. The radius is saved only when
                // onTouchChanged reports 1, so the preference is not written on every step.
                if (value == 1) {
                    Utils.setPreferences(getActivity(), "window_pic_round", roundSlider.getValue());
                }
            }
        });
    }

    private void changePicRound(int value) {
        RoundingParams roundingParams = RoundingParams.fromCornersRadius(value);
        resultView.getHierarchy().setRoundingParams(roundingParams);
    }

    private void changePic() {
        if (getActivity() != null) {
            // An unset preference gives a non-zero default color, so a fresh install shows the
            // tinted drawable, not the cropped file.
            final int color = Utils.getIntPreferences(getActivity(), "window_color", Color.parseColor("#F21F1F1F"));
            int roundValue = Utils.getIntPreferences(getActivity(), "window_pic_round", 20);
            Uri uri;
            // Any non-zero color selects the drawable that gets tinted; a stored 0 selects the
            // cropped file, falling back to another drawable when no crop file exists yet.
            if (color != 0) {
                StringBuilder path = new StringBuilder("res:///2130837677");
                uri = Uri.parse(path.toString());
            } else {
                File mFile = new File(FileUtils.getSavePath("QuickTouch"), "cropped");
                if (!mFile.exists()) {
                    StringBuilder path = new StringBuilder("res:///2130837679");
                    uri = Uri.parse(path.toString());
                } else {
                    StringBuilder path = new StringBuilder("file:///" + mFile.getPath());
                    uri = Uri.parse(path.toString());
                }
            }
            // The listener applies the tint only after Fresco has set the image, because the
            // top-level drawable it filters belongs to the loaded hierarchy.
            DraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setUri(uri)
                    .setControllerListener(new BaseControllerListener<ImageInfo>() {
                        @Override
                        public void onFinalImageSet(
                                String id,
                                ImageInfo imageInfo,
                                Animatable animatable) {
                            super.onFinalImageSet(id, imageInfo, animatable);
                            // In file mode, color 0, the photo is left untinted.
                            if (color != 0) {
                                initPanelColor();
                            }
                        }

                        @Override
                        public void onFailure(String id, Throwable throwable) {
                            super.onFailure(id, throwable);
                            // When loading fails, initPanelColor runs whatever the color, so the
                            // tint goes onto the placeholder hierarchy instead.
                            initPanelColor();
                        }

                        private void initPanelColor() {
                            // Writes the color back, so a default taken from the fallback is
                            // stored from now on.
                            Utils.setPreferences(PanelEditChangePicFragment.this.getContext(), "window_color", color);
                            // SRC_IN paints the color over the image's opaque pixels and keeps its
                            // transparency, so the picture's outline shows as a solid silhouette
                            // in the color.
                            resultView.getController().getHierarchy().getTopLevelDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
                        }
                    })
                    .build();
            // The saved radius is applied before the controller is set, so the new image loads
            // with the right corners.
            RoundingParams roundingParams = RoundingParams.fromCornersRadius(roundValue);
            resultView.getHierarchy().setRoundingParams(roundingParams);
            resultView.setController(controller);
        }
    }

    private void showCustomColorChooser() {
        int savedColor = Utils.getPreferences(getActivity(), "window_color", Color.parseColor("#F21F1F1F"));
        // Stays -1 when the saved color is not in the palette, for example 0 after a crop; the
        // chooser then gets no preselected entry.
        int selectedColorIndex = -1;
        final TypedArray ta = getResources().obtainTypedArray(R.array.colors);
        int[] mColors = new int[ta.length()];
        for (int i = 0; i < ta.length(); i++) {
            mColors[i] = ta.getColor(i, 0);
            if (savedColor == mColors[i]) {
                selectedColorIndex = i;
            }
        }
        // The TypedArray is recycled only after every color has been copied into mColors.
        ta.recycle();
        new ColorChooserDialog().show(getActivity(), selectedColorIndex, new ColorChooserDialog.Callback() {
            @Override
            public void onColorSelection(int index, int color, int darker) {
                Utils.setPreferences(getActivity(), "window_color", color);
                changePic();
                // Plays after the preview reload starts, as confirmation of the new color.
                startCheckAnimation();
            }
        });
    }

    @Override
    @SuppressLint("NewApi")
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The spring and springRunnable must exist before startCheckAnimation runs. changePic runs here
        // because the views are already bound.
        SpringSystem mSpringSystem = SpringSystem.create();
        mSpring = mSpringSystem.createSpring();
        mSpring.setSpringConfig(SPRING_CONFIG);
        mSpring.addListener(new ViewSpringListener(result_check_image));

        springRunnable = new SpringRunnable(mSpring);

        changePic();
    }

    private void startCheckAnimation() {
        // The Handler binds to the calling thread's looper; callers here run on the main thread,
        // so the runnable runs there.
        Handler h = new Handler();
        h.post(springRunnable);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mSpring != null) {
            // Destroying the spring stops its updates, so render no longer touches the check image
            // after the fragment is gone.
            mSpring.destroy();
            mSpring = null;
        }
    }

    /**
     * Tension 40 with friction 3 gives a springy, overshooting motion, which is why render clamps
     * negative scales.
     */
    private static final SpringConfig SPRING_CONFIG = SpringConfig.fromOrigamiTensionAndFriction(40, 3);
    private SpringRunnable springRunnable;
    private Spring mSpring;

    /**
     * Each run flips the spring's target. From 0 it makes the check image opaque and grows it to
     * 1. From 1 it sends it back to 0, where render also fades it.
     */
    public class SpringRunnable implements Runnable {
        Spring _spring;

        SpringRunnable(Spring spring) {
            _spring = spring;
        }

        @Override
        public void run() {
            // End value 0 covers both the first run and the end of a previous cycle, so each start
            // begins from a visible, growing image.
            if (_spring.getEndValue() == 0) {
                ViewHelper.setAlpha(result_check_image, 1);
                _spring.setEndValue(1);
            } else {
                _spring.setEndValue(0);
            }
        }
    }

    private Bitmap mBitmapOut;

    /**
     * Drives the check image from the spring and chains the second half of the animation.
     */
    public class ViewSpringListener implements SpringListener {
        View _view;

        ViewSpringListener(View view) {
            super();
            _view = view;
        }

        @Override
        public void onSpringActivate(Spring spring) {
        }

        @Override
        public void onSpringEndStateChange(Spring spring) {
        }

        @Override
        public void onSpringUpdate(Spring spring) {
            render(_view, spring);
        }

        @Override
        public void onSpringAtRest(Spring spring) {
            // Reaching rest at full scale posts the runnable again, which sends the spring back to
            // 0. Rest at scale 0 posts nothing, so each start gives one grow-then-shrink pulse.
            if (ViewHelper.getScaleX(_view) == 1) {
                Handler h = new Handler();
                h.post(springRunnable);
            }
        }
    }
}
