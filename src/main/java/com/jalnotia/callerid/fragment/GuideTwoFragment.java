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

/**
 * Guide page that caches its inflated view and returns it on every later view request.
 */
public class GuideTwoFragment extends Fragment {

    private final String tag = "GuideTwoFragment";
    private View rootView;
    private TextView tipsContent, tipsTitle;
    private Typeface typeface;


    /**
     * Both ids must exist in fragment_guide_two, or setTypeface throws a NullPointerException.
     */
    private void bindViews(View v) {
        tipsContent = (TextView) v.findViewById(R.id.guide_tips_content);
        tipsTitle = (TextView) v.findViewById(R.id.guide_tips);
        tipsContent.setTypeface(typeface);
        tipsTitle.setTypeface(typeface);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            AppUtils.applyLanguage(EZCallApplication.getInstance(), AppPrefs.getLanguage(EZCallApplication.getInstance()));
            rootView = inflater.inflate(R.layout.fragment_guide_two, container, false);

            // Mirror the window layout for right-to-left languages
            if (AppUtils.isRtl(getContext().getApplicationContext()) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // Guarded because setLayoutDirection needs API 17. It affects the whole window
                // reached through getActivity(), not just this page.
                getActivity().getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            }


            // Set before bindViews, which copies it onto both text views.
            typeface = FontUtil.getTypeface();
            bindViews(rootView);
        }
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Sent to both Umeng and Analytics, and only when the flag is true. A false call
        // records nothing.
        if (isVisibleToUser) {
            MobclickAgent.onEvent(getContext(), "guide_one_show");
            Analytics.getInstance().logEvent("guide_one_show");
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
