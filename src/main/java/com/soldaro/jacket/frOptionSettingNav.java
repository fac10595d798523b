/*
 * Inflates the option settings navigator layout and adds no behaviour, fields or listeners of its
 * own.
 */
package com.soldaro.jacket;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class frOptionSettingNav extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View Parent = inflater.inflate(R.layout.option_setting_navigator, container, false);
		return Parent;
	}
}
