/*
 * Shows one page of a guide with two text views drawn in the app's shared typeface. On the first
 * onCreateView it applies the language from AppPrefs, inflates the layout, mirrors the activity
 * window for right-to-left languages and binds the views, then keeps the root view in a field.
 * Later calls return that same view, which onDestroyView has removed from its old parent. onResume
 * and onPause report the start and end of the page to Umeng under one tag.
 */
package com.jalnotia.callerid.fragment;

import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnotia.callerid.R;
import com.jalnotia.callerid.main.EZCallApplication;
import com.jalnotia.callerid.util.AppPrefs;
import com.jalnotia.callerid.util.AppUtils;
import com.jalnotia.callerid.util.FontUtil;
import com.umeng.analytics.MobclickAgent;

public class GuideOneFragment extends Fragment {

    /**
     * Page name sent to both onPageStart and onPageEnd, so the two calls match.
     */
    private final String tag = "GuideOneFragment";
    private View rootView;
    private TextView tv_start_caller_id_des, tv_start_caller_id;
    private Typeface typeface;


    /**
     * Needs typeface set first, or setTypeface is given null; a missing id makes findViewById
     * return null and the setTypeface call throw.
     */
    private void bindViews(View v) {
        tv_start_caller_id_des = (TextView) v.findViewById(R.id.tv_start_caller_id_des);
        tv_start_caller_id = (TextView) v.findViewById(R.id.tv_start_caller_id);
        tv_start_caller_id_des.setTypeface(typeface);
        tv_start_caller_id.setTypeface(typeface);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Language, direction and font work runs once per fragment instance, when the cached view
        // is first built.
        if (rootView == null) {
            // Runs before inflate, so any locale change it makes is in place while the layout is
            // built.
            AppUtils.applyLanguage(EZCallApplication.getInstance(), AppPrefs.getLanguage(EZCallApplication.getInstance()));
            // attachToRoot is false because the container adds the returned view itself.
            rootView = inflater.inflate(R.layout.fragment_guide_one, container, false);

            // Mirror the window layout for right-to-left languages
            if (AppUtils.isRtl(getContext().getApplicationContext()) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // setLayoutDirection exists only from API 17, hence the version check. It mirrors
                // the whole window reached through getActivity(), not only this page.
                getActivity().getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            }

            typeface = FontUtil.getTypeface();
            bindViews(rootView);
        }
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detach the cached root view so it can be attached again later
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause() under the same tag.
        MobclickAgent.onPageStart(tag);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(tag);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
