/*
 * Shows a static tab page: it only inflates page_srdz_layout, without attaching it to the
 * container, and holds no state or listeners.
 */
package com.quaravel.app.myfragment.tab;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quaravel.app.R;

/**
 * 私人定制页卡
 */
public class FragmentSRDZ extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.page_srdz_layout, container, false);
	}
}
