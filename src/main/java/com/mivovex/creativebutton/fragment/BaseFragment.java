/*
 * Base fragment with three page URLs built from URLName.url, and helpers that start an activity of
 * a given class, either bare or with one string or int extra.
 */
package com.mivovex.creativebutton.fragment;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.mivovex.creativebutton.net.URLName;

public class BaseFragment extends Fragment {
	public static String SHARE_URL = URLName.url + "button4creative.com/my/pins.aspx";// 分享
	public static String HOLD_URL = URLName.url + "button4creative.com/my/locks.aspx";//持有
	public static String FAVORITES_URL = URLName.url + "button4creative.com/my/favs.aspx";//藏品
	/**
	 * The Intent is built from getActivity(), so these helpers need the fragment to be attached to
	 * an activity.
	 */
	public void startToAcitivity(final Class<?> c) {
		Intent intent = new Intent(getActivity(), c);
		startActivity(intent);
	}
	public void startToAcitivity(final Class<?> c, final String key, final String valus) {
		Intent intent = new Intent(getActivity(), c);
		intent.putExtra(key, valus);
		startActivity(intent);
	}
	public void startToAcitivity(final Class<?> c, final String key, final int valus) {
		Intent intent = new Intent(getActivity(), c);
		intent.putExtra(key,valus);
		startActivity(intent);
	}
}
