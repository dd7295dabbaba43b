/*
 * Edits the video size and split settings of the conference being created. Two spinners are filled
 * from the fixed option arrays. Choosing an item writes its position into the new conference's
 * videoSizeIndex or videoSplitIndex, and onResume copies those stored indices back into the
 * spinners. If no new conference exists when the screen resumes, the screen closes.
 */
package com.telnera.icatch.screens;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.telnera.icatch.R;
import com.telnera.icatch.model.ConfItemModel;
import com.telnera.icatch.model.ConferenceData;

import org.fenvavia.imsdroid.Screens.BaseScreen;

/**
 * 创建会议：高级设置（视频尺寸、分屏）
 */
public class ConferenceAdvanceScreen extends ConferenceCreateBaseScreen {
	private static final String TAG = ConferenceAdvanceScreen.class.getCanonicalName();

	// 下标 + 2 为视频尺寸，下标 + 1 为分屏数（见 ConferenceCreateBaseScreen 创会参数）
	private static final String[] VIDEO_SIZES = new String[] { "CIF", "4CIF" };
	private static final String[] VIDEO_SPLITS = new String[] { "1", "2", "3", "4" };

	private Spinner sizeSpinner;
	private Spinner splitSpinner;

	public ConferenceAdvanceScreen() {
		super(BaseScreen.SCREEN_TYPE.CONFERENCE_CREATE_T, TAG);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.conference_create_advance_screen);
		setTabButtonActive(confAdvanceBtn);

		// The layout id passed here is also what the shared listener checks to decide which model
		// field a selection updates.
		sizeSpinner = initSpinner(R.id.video_size, VIDEO_SIZES);
		splitSpinner = initSpinner(R.id.video_split, VIDEO_SPLITS);
	}

	@Override
	protected void onResume() {
		super.onResume();
		ConfItemModel conf = ConferenceData.getInstance().getNewConf();
		// 会议已创建或已结束
		if (conf == null) {
			finish();
			return;
		}
		// Restores the stored choice, e.g. videoSizeIndex 1 selects "4CIF".
		sizeSpinner.setSelection(conf.videoSizeIndex);
		splitSpinner.setSelection(conf.videoSplitIndex);
	}

	private Spinner initSpinner(final int id, String[] items) {
		Spinner spinner = (Spinner) findViewById(id);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, items);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long rowId) {
				// Any spinner other than video_size is treated as the split spinner; e.g. picking
				// "3" there stores index 2.
				if (id == R.id.video_size) {
					ConferenceData.getInstance().getNewConf().videoSizeIndex = position;
				} else {
					ConferenceData.getInstance().getNewConf().videoSplitIndex = position;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		return spinner;
	}
}
