/*
 * Shared fragment base: on attach it keeps the host as a BaseActivity, and it offers shortcuts
 * that start an activity by class, optionally with one string or int extra.
 */
package com.mivovex.creativebutton.view.fragment;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.mivovex.creativebutton.model.constant.URLName;
import com.mivovex.creativebutton.view.activity.BaseActivity;

public class BaseFragment extends Fragment {

    public static String FAVORITES_URL = URLName.getMyIdeaFavsUrl();
    protected int entity_type;
    protected int entityiD;
    protected BaseActivity activity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host activity is not a BaseActivity.
        this.activity = (BaseActivity) activity;
    }

    /**
     * Builds the Intent from getActivity(), so these helpers are only usable while the fragment is
     * attached.
     */
    public void startToAcitivity(Class<?> c){
        Intent intent = new Intent(getActivity(), c);
        startActivity(intent);
    }

    public void startToAcitivity(Class<?> c, String key,String valus){
        Intent intent = new Intent(getActivity(), c);
        intent.putExtra(key, valus);
        startActivity(intent);
    }

    public void startToAcitivity(Class<?> c, String key,int valus){
        Intent intent = new Intent(getActivity(), c);
        intent.putExtra(key, valus);
        startActivity(intent);
    }
}
