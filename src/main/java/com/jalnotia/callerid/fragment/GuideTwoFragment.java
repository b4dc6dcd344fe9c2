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
import com.jalnotia.callerid.util.AppConfig;
import com.jalnotia.callerid.util.FontUtil;
import com.jalnotia.callerid.util.LocaleUtil;
import com.jalnotia.callerid.util.StatisticsManager;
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
            LocaleUtil.applyLanguage(EZCallApplication.getInstance(), AppConfig.getLanguage(EZCallApplication.getInstance()));
            rootView = inflater.inflate(R.layout.fragment_guide_two, container, false);

            // Mirror the window layout for right-to-left languages
            if (LocaleUtil.isRtl(k().getApplicationContext()) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // Guarded because setLayoutDirection needs API 17. It affects the whole window
                // reached through l(), not just this page.
                l().getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            }


            // Set before bindViews, which copies it onto both text views.
            typeface = FontUtil.getTypeface();
            bindViews(rootView);
        }
        return rootView;
    }

    @Override
    public void e(boolean isVisibleToUser) {
        super.e(isVisibleToUser);
        // Sent to both Umeng and StatisticsManager, and only when the flag is true. A false call
        // records nothing.
        if (isVisibleToUser) {
            MobclickAgent.onEvent(k(), "guide_one_show");
            StatisticsManager.getInstance().recordEvent("guide_one_show");
        }
    }

    @Override
    public void h() {
        super.h();
        // Detach the cached root view so it can be attached again later
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
    }

    @Override
    public void u() {
        super.u();
        // Paired with onPageEnd in v() under the same tag.
        MobclickAgent.onPageStart(tag);
    }

    @Override
    public void v() {
        super.v();
        MobclickAgent.onPageEnd(tag);
    }

    @Override
    public void w() {
        super.w();
    }
}
