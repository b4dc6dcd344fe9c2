/*
 * Shows another guide page, with a title and a content text view in the shared typeface. Its first
 * onCreateView applies the language from AppPrefs, inflates the layout, mirrors the activity
 * window for right-to-left languages and binds the views, and it caches the root view so later
 * calls reuse it once onDestroyView has detached it. Whenever the page is reported visible, it
 * logs one event to both Umeng and Analytics. onResume and onPause mark the page's start and end
 * under its tag.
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
import com.jalnotia.callerid.util.Analytics;
import com.umeng.analytics.MobclickAgent;

public class GuideThreeFragment extends Fragment {

    private final String tag = "GuideThreeFragment";
    private View rootView;
    /**
     * Found by id in bindViews; both ids must exist in fragment_guide_three or setTypeface throws.
     */
    private TextView tipsContent, tipsTitle;
    private Typeface typeface;


    private void bindViews(View v) {
        tipsContent = (TextView) v.findViewById(R.id.guide_tips_content);
        tipsTitle = (TextView) v.findViewById(R.id.guide_tips);
        tipsContent.setTypeface(typeface);
        tipsTitle.setTypeface(typeface);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Later calls skip setup and return the view built here.
        if (rootView == null) {
            // Done before inflate so any locale it sets is in force while the layout is built.
            AppUtils.applyLanguage(EZCallApplication.getInstance(), AppPrefs.getLanguage(EZCallApplication.getInstance()));
            rootView = inflater.inflate(R.layout.fragment_guide_three, container, false);

            // Mirror the window layout for right-to-left languages
            if (AppUtils.isRtl(getContext().getApplicationContext()) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // Needs API 17, hence the version check; it mirrors the whole activity window, not
                // only this page.
                getActivity().getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            }


            // Must be assigned before bindViews, which reads it.
            typeface = FontUtil.getTypeface();
            bindViews(rootView);
        }
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The event fires on every true call, so showing the page again logs it again; a false
        // call logs nothing.
        if (isVisibleToUser) {
            MobclickAgent.onEvent(getContext(), "guide_two_show");
            Analytics.getInstance().logEvent("guide_two_show");
        }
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
        // Must use the same tag as onPageEnd in onPause() for the page duration to pair up.
        MobclickAgent.onPageStart(tag);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends the timing begun in onResume() for the same tag.
        MobclickAgent.onPageEnd(tag);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
