/*
 * Shows a list of spam call-log entries below a dismissible tip header. onViewCreated builds the
 * views, then asks SpamRepository for the top spams through BlackListDao. The loaded entries are
 * copied into allSpams and displayedSpams and pushed to SpamAdapter. They are then passed to
 * SpamRepository.refreshSpams, whose non-empty result replaces the displayed list. displayedSpams
 * is the same list instance the adapter was built with, so it is cleared and refilled rather than
 * reassigned. The Got It button animates the tip away and records the dismissal in AppPrefs.
 */
package com.jalnotia.callerid.mvc.controller.block;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnotia.callerid.R;
import com.jalnotia.callerid.adapter.SpamAdapter;
import com.jalnotia.callerid.main.EZCallApplication;
import com.jalnotia.callerid.mvc.model.blocklog.CallLogLoadCallback;
import com.jalnotia.callerid.mvc.model.spam.SpamRepository;
import com.jalnotia.callerid.search.CallLogBean;
import com.jalnotia.callerid.util.AppPrefs;
import com.jalnotia.callerid.util.AppUtils;
import com.jalnotia.callerid.util.BlackListDao;
import com.jalnotia.callerid.util.FontUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * Fragment displaying the list of top spam callers
 */
public class TopSpamsFragment extends Fragment implements View.OnClickListener {

    // 列表视图，用于展示 Spam 列表
    private ListView spamListView;

    // 顶部提示布局，用于展示使用提示
    private RelativeLayout tipLayout;

    // "Got It" 按钮
    private FrameLayout gotItButton;

    // 当前显示的 Spam 列表
    private ArrayList<CallLogBean> displayedSpams;

    // 所有 Spam 数据
    private ArrayList<CallLogBean> allSpams;

    // Spam Adapter，用于将 Spam 数据绑定到 ListView
    private SpamAdapter spamAdapter;

    /**
     * Created in initViews and handed to SpamRepository.loadTopSpams as the source of the first
     * load.
     */
    private BlackListDao blackListDao;

    /**
     * 用刷新后的数据更新 Spam 列表
     *
     * @param spams 最新的 Spam 列表
     */
    private void refreshSpamList(ArrayList<CallLogBean> spams) {
        // Second loading stage, started from loadSpams with allSpams. A null or empty result
        // returns early, so the list from the first stage stays on screen instead of being
        // blanked.
        SpamRepository.refreshSpams(spams, new CallLogLoadCallback() {
            @Override
            public void onLoaded(ArrayList<CallLogBean> result) {
                if (result == null || result.size() <= 0) {
                    return;
                }

                // 更新当前显示列表
                displayedSpams.clear();
                // Refilling in place keeps displayedSpams the same object the adapter was
                // constructed with.
                displayedSpams.addAll(result);

                if (spamAdapter != null && displayedSpams != null && displayedSpams.size() > 0) {
                    spamAdapter.setCalls(displayedSpams);
                }
            }
        });
    }

    /**
     * 静态工厂方法，创建 Fragment 实例
     */
    public static TopSpamsFragment newInstance() {
        // No arguments are set; all state is built in onViewCreated.
        return new TopSpamsFragment();
    }

    /**
     * 初始化视图元素和数据源
     * @param root 根视图
     */
    private void initViews(View root) {
        // Order matters here. spamListView must be assigned before setupHeader adds the header to
        // it. The header must also be added before setAdapter, which older ListView versions
        // require.
        blackListDao = new BlackListDao(EZCallApplication.getInstance());
        spamListView = (ListView) root.findViewById(R.id.lv_topspams);
        displayedSpams = new ArrayList<>();
        allSpams = new ArrayList<>();

        setupHeader();

        // 创建 Spam Adapter，设置点击监听
        spamAdapter = new SpamAdapter(getActivity(), displayedSpams, this);

        // The adapter is attached after the header, so the header occupies the first list
        // position.
        spamListView.setAdapter(spamAdapter);
    }

    /**
     * 加载 Spam 数据并刷新列表
     */
    private void loadSpams() {
        SpamRepository.loadTopSpams(blackListDao, new CallLogLoadCallback() {
            @Override
            public void onLoaded(ArrayList<CallLogBean> spams) {
                // Entries are appended to allSpams. When none arrive, hasData is false and neither
                // the adapter nor refreshSpamList is touched. For example, 5 loaded entries fill
                // displayedSpams with 5, the adapter shows them, and the same 5 go to the refresh.
                allSpams.addAll(spams);
                // 检查是否有数据
                boolean hasData = (allSpams != null && allSpams.size() > 0);
                if (hasData) {

                    displayedSpams.clear();
                    displayedSpams.addAll(allSpams);

                    if (spamAdapter != null && displayedSpams != null && displayedSpams.size() > 0) {
                        spamAdapter.setCalls(displayedSpams);
                    }

                    // The refresh runs only after a non-empty first load, so an empty first load
                    // leaves the list empty with no second request.
                    refreshSpamList(allSpams);  // 刷新列表
                }
            }
        });
    }

    /**
     * 初始化顶部提示布局
     * @param header 顶部视图
     */
    private void setupTipView(View header) {
        TextView tipText = (TextView) header.findViewById(R.id.tv_topspams_tip);
        tipText.setTypeface(FontUtil.getTypeface());

        TextView btnText = (TextView) header.findViewById(R.id.tv_gotit);
        btnText.setTypeface(FontUtil.getBoldTypeface());

        // The fragment itself is the listener; onClick dispatches on the view id.
        gotItButton = (FrameLayout) header.findViewById(R.id.fl_got_it);
        gotItButton.setOnClickListener(this);

        // 根据用户配置决定是否显示提示
        boolean shouldShowTip = AppPrefs.isShowTopSpamsTip(EZCallApplication.getInstance());
        // Visibility is decided once while the header is built. A later change to the preference
        // shows only when the view is recreated.
        if (shouldShowTip) {
            tipLayout.setVisibility(View.VISIBLE);
        } else {
            tipLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化顶部提示 Header
     */
    private void setupHeader() {
        View headerView = LayoutInflater.from(getActivity())
                .inflate(R.layout.topspams_list_head, null);

        // tipLayout must be assigned before setupTipView, which sets its visibility.
        tipLayout = (RelativeLayout) headerView.findViewById(R.id.rl_top);
        setupTipView(headerView);

        // Passing false for isSelectable keeps the header row from being selectable as a list
        // item.
        spamListView.addHeaderView(headerView, null, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The stored language is applied before the layout below is inflated.
        int languageIndex = AppPrefs.getLanguage(EZCallApplication.getInstance());
        AppUtils.applyLanguage(EZCallApplication.getInstance(), languageIndex);

        View root = View.inflate(getActivity(), R.layout.fragment_topspams, null);

        // setLayoutDirection exists only from API 17 (JELLY_BEAN_MR1), hence the version check.
        // The whole activity window is flipped, not just this fragment.
        if (AppUtils.isRtl(
                 getActivity().getApplicationContext() )
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            getActivity().getWindow().getDecorView()
                    .setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views must exist before loadSpams, because its callback writes into displayedSpams and
        // spamAdapter.
        initViews(view);   // 初始化视图
        loadSpams();       // 加载 Spam 数据
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fl_got_it:
                // 点击 GotIt 时播放收起动画，并记录用户已看过提示
                Animation collapse = AnimationUtils.loadAnimation(EZCallApplication.getInstance(),
                        R.anim.animiation_shouqi);
                // The preference is written only in onAnimationEnd. If that callback never runs,
                // the tip shows again the next time the header is built.
                collapse.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {}

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The tip is hidden only after the collapse animation has played, so it
                        // does not vanish before the animation is seen.
                        if (tipLayout != null) {
                            tipLayout.setVisibility(View.GONE);
                        }
                        AppPrefs.setShowTopSpamsTip(EZCallApplication.getInstance(), false);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {}
                });
                tipLayout.startAnimation(collapse);
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page name must match the onPageEnd call in onPause() so the analytics start and end pair
        // up.
        MobclickAgent.onPageStart("TopSpamsFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("TopSpamsFragment");
    }

    @Override
    public void onDestroy() {
        // Nothing is released here; only the superclass teardown runs.
        super.onDestroy();
    }
}
