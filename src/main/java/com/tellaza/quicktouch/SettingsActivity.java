package com.tellaza.quicktouch;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.tellaza.quicktouch.service.FloatView;
import com.tellaza.quicktouch.service.QuickTouchService;
import com.tellaza.quicktouch.utils.Utils;

import java.util.Arrays;

/**
 * Sets the values the app reads and nothing else writes: translation language, ball size and
 * opacity, panel animation, panel search box and the hide target.
 */
public class SettingsActivity extends Activity {

	/** Ball size range in dp; "icon_size" is kept in px. */
	private static final int MIN_SIZE_DP = 30;
	private static final int MAX_SIZE_DP = 90;
	/** Lowest opacity in percent, so the ball never vanishes. */
	private static final int MIN_ALPHA = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		initChoice(R.id.settings_language, R.array.settings_language_codes, "language_code", "en");
		initChoice(R.id.settings_animation, R.array.settings_animations, "animation", "Drop");
		initFlag(R.id.settings_search, "SearchFlag", true);
		initFlag(R.id.settings_bottom, "BottomFlag", false);

		final float density = getResources().getDisplayMetrics().density;
		float size = Utils.getFloatDefaultPreferences(this, "icon_size",
				getResources().getDimension(R.dimen.view_size));
		SeekBar sizeBar = (SeekBar) findViewById(R.id.settings_icon_size);
		sizeBar.setMax(MAX_SIZE_DP - MIN_SIZE_DP);
		sizeBar.setProgress(Math.round(size / density) - MIN_SIZE_DP);
		sizeBar.setOnSeekBarChangeListener(new SeekBarListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				Utils.setFloatPreferences(SettingsActivity.this, "icon_size", (progress + MIN_SIZE_DP) * density);
				// showView re-reads the size; only while the ball is running and not hidden.
				if (QuickTouchService.getInstance() != null
						&& Utils.getIntPreferences(SettingsActivity.this, "opentouch") == 1) {
					FloatView.getIntance().showView();
				}
			}
		});

		SeekBar alphaBar = (SeekBar) findViewById(R.id.settings_alpha);
		alphaBar.setMax(100 - MIN_ALPHA);
		alphaBar.setProgress(Math.round(Utils.getFloatPreferences(this, "alpha") * 100) - MIN_ALPHA);
		alphaBar.setOnSeekBarChangeListener(new SeekBarListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				Utils.setFloatPreferences(SettingsActivity.this, "alpha", (progress + MIN_ALPHA) / 100f);
				if (QuickTouchService.getInstance() != null) {
					FloatView.getIntance().updateAlpha();
				}
			}
		});
	}

	/**
	 * A spinner whose position picks one of the values in valuesId, kept as a String preference; only
	 * this screen writes it, so the stored value (or def) is always one of them.
	 */
	private void initChoice(int spinnerId, int valuesId, final String key, final String def) {
		final String[] values = getResources().getStringArray(valuesId);
		Spinner spinner = (Spinner) findViewById(spinnerId);
		spinner.setSelection(Arrays.asList(values).indexOf(Utils.getPreferences(this, key, def)));
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				Utils.setPreferences(SettingsActivity.this, key, values[position]);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	private void initFlag(int checkBoxId, final String key, boolean def) {
		CheckBox checkBox = (CheckBox) findViewById(checkBoxId);
		checkBox.setChecked(Utils.getBooleanPreferences(this, key, def));
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Utils.setBooleanPreferences(SettingsActivity.this, key, isChecked);
			}
		});
	}

	private abstract static class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
	}
}
