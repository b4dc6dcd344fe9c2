/*
 * Runs a three-page first-launch guide in a ViewPager, then hands off to MainActivity with the
 * "is_first" extra set. onCreate builds the pages and controls, starts a home-key watcher and,
 * when online and no country name is stored yet, detects the user's country and writes it to the
 * "sharekey" preferences. The page-change listener plays each page's animations and fires its
 * analytics event only the first time that page is selected. The flag firstPageActive is shared by
 * the page listener, the home-key listener, onKeyDown and onResume, so that guide-1 exit events
 * are reported only while the first page is active.
 */
package com.jalnotia.callerid.start;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnotia.callerid.R;
import com.jalnotia.callerid.customview.CirclePageIndicator;
import com.jalnotia.callerid.customview.RoundImageView;
import com.jalnotia.callerid.main.EZCallApplication;
import com.jalnotia.callerid.main.NormalBaseActivity;
import com.jalnotia.callerid.model.EZCountryCode;
import com.jalnotia.callerid.mvc.controller.MainActivity;
import com.jalnotia.callerid.util.AppPrefs;
import com.jalnotia.callerid.util.AppUtils;
import com.jalnotia.callerid.util.CountryUtil;
import com.jalnotia.callerid.util.FontUtil;
import com.jalnotia.callerid.util.HomeKeyWatcher;
import com.jalnotia.callerid.util.LogUtil;
import com.skyfishjy.library.RippleBackground;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Screen state lives in fields because the anonymous listeners created in initViews and
 * setupHomeKeyWatcher read and write it long after onCreate returns.
 */
public class EZGuideTipsActivity extends NormalBaseActivity {


    /**
     * Inflated page views in pager order, from index 0 to 2; the adapter and the page listener
     * both index into this same list.
     */
    private List<View> pageViews;
    /**
     * Country table used by detectCountry; it is an empty list if loading failed.
     */
    private List<EZCountryCode> countryList;

    private SharedPreferences.Editor prefsEditor;
    private SharedPreferences sharedPrefs;

    /**
     * Set only by detectCountry on a match; it stays null otherwise, and onCreate tests it before
     * saving.
     */
    private EZCountryCode matchedCountry;
    /**
     * Guards the Next button so that repeated taps on the last page start MainActivity and finish
     * only once.
     */
    private boolean launched;
    private TextView nextText, skipText;
    /**
     * True while the user is taken to be on the first page; selecting page 1 or 2, or a first home
     * press, clears it, and onResume sets it again.
     */
    private boolean firstPageActive = true;
    private HomeKeyWatcher homeKeyWatcher;
    private ViewPager viewPager;
    private CirclePageIndicator pageIndicator;
    private FrameLayout nextButton;
    private FrameLayout skipButton;
    /**
     * One-shot flag so that page 1's card/block animation and its analytics event run on the first
     * visit only.
     */
    private boolean card3Pending = true;
    /**
     * One-shot flag for page 2's ripple animation and analytics event.
     */
    private boolean recorderPending = true;

    /**
     * Inflates one view per guide page from land_item and fills it from parallel resource arrays
     * indexed by page number.
     */
    private void buildPages() {
        // imageBgs holds four entries, but the loop reads only indexes 0 to 2; the other three
        // arrays hold exactly three each.
        int[] imageBgs = {R.drawable.guide_bg, R.drawable.guide_bg, R.drawable.guide_bg, R.drawable.guide_bg};
        int[] phoneImages = {R.drawable.guide_phone1, R.drawable.guide_phon2, R.drawable.guide_phone3};
        int[] titles = {R.string.guide_tip1, R.string.guide_tip3_new, R.string.call_recorder};
        int[] contents = {R.string.guide_tip1_content, R.string.guide_tip3_content_new, R.string.call_recorder_des};
        // Reuses the existing list when it is called again, so the adapter that holds this list
        // sees the new pages rather than stale ones.
        if (pageViews == null) {
            pageViews = new ArrayList<View>();
        } else {
            pageViews.clear();
        }
        for (int i = 0; i < 3; i++) {
            // Inflated with no parent; the adapter attaches each view to the pager later in
            // instantiateItem.
            View view = getLayoutInflater().inflate(R.layout.land_item, null, false);
            ItemViewHolder itemHolder = new ItemViewHolder(view);
            itemHolder.titleText.setText(titles[i]);
            itemHolder.contentText.setText(contents[i]);
            itemHolder.landImage.setImageResource(imageBgs[i]);
            itemHolder.phoneImage.setImageResource(phoneImages[i]);
            pageViews.add(view);
        }

    }

    /**
     * Must run after viewPager and pageIndicator are assigned in onCreate, because both are used
     * here without a null check.
     */
    private void initViews() {
        buildPages();
        viewPager.setAdapter(new GuidePagerAdapter(pageViews));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(final int position) {
                // Selecting page 0 restores the "Next" label and the Skip button, which page 2
                // replaces and hides.
                if (position == 0) {
                    nextText.setText(getResources().getString(R.string.tv_next));
                    skipButton.setVisibility(View.VISIBLE);

                }
                if (position == 1) { // BLOCK
                    nextText.setText(getResources().getString(R.string.tv_next));
                    skipButton.setVisibility(View.VISIBLE);
                    // The rl_card3, iv_card3, rl_block and iv_block views stay hidden in the
                    // layout until this first visit, so swiping back to page 1 later shows the
                    // final state without replaying it.
                    if (card3Pending) {
                        ((RelativeLayout) pageViews.get(position).findViewById(R.id.rl_card3)).setVisibility(View.VISIBLE);
                        ((ImageView) pageViews.get(position).findViewById(R.id.iv_card3)).setVisibility(View.VISIBLE);
                        ((RelativeLayout) pageViews.get(position).findViewById(R.id.rl_block)).setVisibility(View.VISIBLE);
                        ImageView blockImage = (ImageView) pageViews.get(position).findViewById(R.id.iv_block);
                        blockImage.setVisibility(View.VISIBLE);
                        blockImage.startAnimation(AppUtils.getBlockAnimation());
                        // The point and arrow animations start 200 ms after the block animation.
                        // The Runnable captures position, which is always 1 here.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ImageView pointImg = (ImageView) pageViews.get(position).findViewById(R.id.iv_point);
                                pointImg.setVisibility(View.VISIBLE);
                                pointImg.startAnimation(AppUtils.getPointAnimation());
                                ImageView arrowImg = (ImageView) pageViews.get(position).findViewById(R.id.iv_arrow);
                                arrowImg.setVisibility(View.VISIBLE);
                                arrowImg.startAnimation(AppUtils.getPointAnimation());
                            }
                        }, 200);
                        // Analytics events are sent only when online; the log call is extra and
                        // depends on LogUtil.enabled.
                        if (AppUtils.isOnline(EZCallApplication.getInstance())) {
                            MobclickAgent.onEvent(getApplicationContext(), "first_enter_guide2_online");
                            if (LogUtil.enabled)
                                LogUtil.log("first_enter", "first_enter_guide2");
                        }
                        card3Pending = false;
                    }
                    // Reaching page 1 means the user has left the first page, so later home or
                    // back presses no longer count as guide-1 exits until onResume.
                    firstPageActive = false;
                }
                if (position == 2) { // RECORDER
                    // On the last page the button shows the tip_show2 text and Skip is hidden,
                    // because Next now finishes the guide.
                    nextText.setText(getResources().getString(R.string.tip_show2));
                    skipButton.setVisibility(View.GONE);
                    RelativeLayout rlRecorder = (RelativeLayout) pageViews.get(position).findViewById(R.id.rlayout_recorder);
                    RippleBackground rippleRecorder = (RippleBackground) pageViews.get(position).findViewById(R.id.ripple_recorder);
                    RoundImageView rimgRecorder = (RoundImageView) pageViews.get(position).findViewById(R.id.rimg_recorder);
                    // The recorder layout is shown and its ripple started only once; the views are
                    // still looked up on every selection.
                    if (recorderPending) {
                        rlRecorder.setVisibility(View.VISIBLE);
                        rippleRecorder.startRippleAnimation();
                        if (AppUtils.isOnline(EZCallApplication.getInstance())) {
                            MobclickAgent.onEvent(getApplicationContext(), "first_enter_guide3_online");
                            if (LogUtil.enabled)
                                LogUtil.log("first_enter", "first_enter_guide3");
                        }
                        recorderPending = false;
                    }
                    firstPageActive = false;
                    // The region code is saved again on every selection of page 2, not only the
                    // first one.
                    AppPrefs.setUserRegion(EZCallApplication.getInstance(), AppUtils.getRegionCode(EZCallApplication.getInstance()));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
        });
        // Indicator sizes are given in dp and turned into pixels; for example, at density 2.0 the
        // radius is 8 px and the padding is 20 px.
        float density = getResources().getDisplayMetrics().density;
        pageIndicator.setRadius(4 * density);
        pageIndicator.setPageColor(getResources().getColor(R.color.unselect));
        pageIndicator.setFillColor(getResources().getColor(R.color.selected));
        pageIndicator.setStrokeColor(getResources().getColor(R.color.unselect));
        pageIndicator.setPadding(10 * density);
        pageIndicator.setViewPager(viewPager);
        // These lookups come after the page listener is registered, which works because the
        // listener only reads nextText and skipButton when a page change happens later.
        nextText = (TextView) findViewById(R.id.tv_guide_tips);
        skipText = (TextView) findViewById(R.id.tv_guide_skip);
        nextButton = (FrameLayout) findViewById(R.id.guide_tips_button);
        skipButton = (FrameLayout) findViewById(R.id.guide_tips_skip);
        nextText.setTypeface(FontUtil.getTypeface());
        skipText.setTypeface(FontUtil.getTypeface());
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Index 2 is the last of the three pages built in buildPages.
                if (viewPager.getCurrentItem() == 2) { // last page
                    // The launched flag makes double taps start MainActivity only once; finish()
                    // then ends the guide.
                    if (!launched) {
                        launched = true;
                        Intent mainIntent = new Intent();
                        mainIntent.putExtra("is_first", true);
                        mainIntent.setClass(EZGuideTipsActivity.this, MainActivity.class);
                        startActivity(mainIntent);
                        overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
                        finish();
                    }
                } else {
                    // On pages 0 and 1 the button moves forward one page, which fires
                    // onPageSelected for the new page.
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                }

            }
        });
        // Skip goes to MainActivity with the same extra and transition as finishing on the last
        // page.
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mainIntent = new Intent();
                mainIntent.putExtra("is_first", true);
                mainIntent.setClass(EZGuideTipsActivity.this, MainActivity.class);
                startActivity(mainIntent);
                overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
                finish();
            }
        });

        // The card view on page 0 is shown 1000 ms after setup by playing the entry animation;
        // when that ends, the repeating card animation from AppUtils takes over.
        ImageView cardImage = (ImageView) pageViews.get(0).findViewById(R.id.iv_card);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                Animation guideInAnim = AnimationUtils.loadAnimation(EZCallApplication.getInstance(), R.anim.animiation_guide1);
                // setFillAfter keeps the view at the entry animation's end position, so the card
                // does not jump back before the next animation starts.
                guideInAnim.setFillAfter(true);
                guideInAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Chaining from onAnimationEnd keeps the second animation from replacing
                        // the entry animation while it is still running.
                        cardImage.startAnimation(AppUtils.getCardAnimation());
                    }
                });
                cardImage.setVisibility(View.VISIBLE);
                cardImage.startAnimation(guideInAnim);
            }
        }, 1000);
    }

    /**
     * Registers home and long-home callbacks that report a guide-1 exit once; the watcher is
     * started here and stopped in onDestroy.
     */
    private void setupHomeKeyWatcher() {
        homeKeyWatcher = new HomeKeyWatcher(this);
        homeKeyWatcher.setListener(new HomeKeyWatcher.Listener() {
            @Override
            public void onHomePressed() {
                // Clearing firstPageActive here makes a repeated home press report nothing until
                // onResume sets it again.
                if (firstPageActive) {
                    firstPageActive = false;
                    if (AppUtils.isOnline(EZCallApplication.getInstance())) {
                        if (LogUtil.enabled)
                            LogUtil.log("first_enter", "keycode_home");
                        MobclickAgent.onEvent(getApplicationContext(), "guide1_key_home");
                    }
                }
            }

            @Override
            public void onHomeLongPressed() {
                if (firstPageActive) {
                    firstPageActive = false;
                    if (AppUtils.isOnline(EZCallApplication.getInstance())) {
                        if (LogUtil.enabled)
                            LogUtil.log("first_enter", "HomeLongPressed");
                        MobclickAgent.onEvent(getApplicationContext(), "homelongpressed");
                    }
                }
            }
        });
        homeKeyWatcher.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the watcher started in onCreate, after the superclass teardown.
        homeKeyWatcher.stop();
    }

    // Returns 1 if a country matched, 2 if none matched (or an error occurred),
    // 0 if the last fallback found nothing.
    public int detectCountry() {
        // Stays 0 only when the SIM and locale codes are both empty and the network code gives no
        // match, or is empty too.
        int status = 0;
        try {
            String countryISO = CountryUtil.getSimCountryIso(EZCallApplication.getInstance());
            if (LogUtil.enabled)
                LogUtil.log("country", "countryISO=" + countryISO);
            // The SIM country code takes priority; a non-empty code decides the result alone,
            // match or no match.
            if (countryISO != null && !countryISO.equals("")) {
                 /*Find the country whose ISO code matches*/
                for (EZCountryCode country : countryList) {
                    // Only the part before the first "/" is compared, and the whole string is used
                    // when it contains no "/".
                    String[] isoArray = country.getIso_code().split("/");
                    String tempISO = isoArray[0];
                    if (countryISO.equals(tempISO)) {
                        if (LogUtil.enabled)
                            LogUtil.log("country", "countryISO:" + countryISO + "    tempISO:" + tempISO);
                        matchedCountry = country;
                        return 1;
                    }
                }

                // A non-empty SIM code with no match returns 2 at once, without trying the locale
                // or network sources.
                return status = 2;
            }
            // detect from locale
            Locale locale = Locale.getDefault();
            if (LogUtil.enabled)
                LogUtil.log("country", "locale1=" + locale.toString());
            // The locale is consulted only when the SIM gives an empty or null code.
            String country = locale.getCountry();
            if (LogUtil.enabled)
                LogUtil.log("country", "country=" + country);
            if (country != null && !country.equals("")) {
                for (EZCountryCode ez : countryList) {
                    String[] isoArray = ez.getIso_code().split("/");
                    String tempISO = isoArray[0];
                    if (country.equals(tempISO)) {
                        if (LogUtil.enabled)
                            LogUtil.log("country", "countryISO:" + country + "    tempISO:" + tempISO);
                        matchedCountry = ez;
                        return 1;
                    }
                }
                // As with the SIM branch, a non-empty locale country that matches nothing ends the
                // search with 2.
                return status = 2;
            }
            // The network country code is reached only when both the SIM code and the locale
            // country are empty.
            String networkIso = AppUtils.getNetworkCountryIso(getApplicationContext());
            if (networkIso != null && !networkIso.equals("")) {
                Iterator<EZCountryCode> countryIt = countryList.iterator();
                while (countryIt.hasNext()) {
                    EZCountryCode ez = countryIt.next();
                    String[] isoArray = ez.getIso_code().split("/");
                    String tempISO = isoArray[0];
                    if (networkIso.equals(tempISO)) {
                        if (LogUtil.enabled)
                            LogUtil.log("country", "countryISO:" + country + "    tempISO:" + tempISO);
                        matchedCountry = ez;
                        return status = 1;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, for example an ISO field that is null, is reported as 2, the same as
            // "no match".
            return status = 2;
        }
        return status;
    }

    /**
     * Returns the country table from CountryUtil, or an empty ArrayList if loading throws, so
     * callers can iterate without a null check.
     */
    public List loadCountryList() {
        List list = new ArrayList();
        try {
            list = CountryUtil.getCountryList(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must be called before any content is set; calling it after
        // setContentView throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_tips);
        setupHomeKeyWatcher();
        viewPager = (ViewPager) findViewById(R.id.landingMallViewpager);
        pageIndicator = (CirclePageIndicator) findViewById(R.id.landingMallViewPagerIndicator);

        // The pages and controls are built before the country list is loaded, so detection does
        // not delay the guide's own setup.
        initViews();
        // Must be loaded before detectCountry below, which iterates countryList.
        countryList = loadCountryList();
        sharedPrefs = getSharedPreferences("sharekey", Context.MODE_PRIVATE);
        prefsEditor = sharedPrefs.edit();
        // SIM analytics and country detection both happen only when the device is online.
        if (AppUtils.isOnline(getApplicationContext())) {
            if (AppUtils.hasSimCard(getApplicationContext())) {
                MobclickAgent.onEvent(getApplicationContext(), "have_simcard");
                if (LogUtil.enabled)
                    LogUtil.log("country", "have_sim");
            } else {
                if (LogUtil.enabled)
                    LogUtil.log("country", "no_sim");
                MobclickAgent.onEvent(getApplicationContext(), "no_simcard");
            }
            // The guide-1 event is sent only for the "GooglePlay" channel string; the log line
            // below runs for every channel.
            if (getResources().getString(R.string.app_channel).equals("GooglePlay")) {
                MobclickAgent.onEvent(getApplicationContext(), "first_enter_guide1_online");
            }
            if (LogUtil.enabled)
                LogUtil.log("first_enter", "first_enter_guide1");

            // detect country info.
            String user_country_name = CountryUtil.getCurrentCountry(getApplicationContext()).getCountry_name();
            // Detection runs only when no country name is stored yet, so a country chosen earlier
            // is not overwritten.
            if ((user_country_name == null) || ("".equals(user_country_name))) {
                int ret = detectCountry();
                switch (ret) {
                    case 0:
                        MobclickAgent.onEvent(getApplicationContext(), "not_get_countrycode");
                        break;
                    case 1:
                        MobclickAgent.onEvent(getApplicationContext(), "get_matched_countrycode");
                        break;
                    case 2:
                        MobclickAgent.onEvent(getApplicationContext(), "get_unmatched_countrycode");
                        break;
                }
                // A null matchedCountry here means status 0 or 2, and nothing is written in that
                // case.
                if (matchedCountry != null) {
                    prefsEditor.putString("country_code", matchedCountry.getCountry_code());
                    prefsEditor.putString("country_iso", matchedCountry.getIso_code());
                    prefsEditor.putString("country_name", matchedCountry.getCountry_name());
                    prefsEditor.putString("user_number", "");
                    // commit() writes synchronously, so the values are stored before onCreate
                    // returns.
                    prefsEditor.commit();
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A back press on the first page is counted as a guide-1 exit, in addition to the
        // navigation below.
        if (firstPageActive) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (AppUtils.isOnline(EZCallApplication.getInstance())) {
                    if (LogUtil.enabled)
                        LogUtil.log("first_enter", "keycode_back");
                    MobclickAgent.onEvent(this, "guide1_key_back");
                }
            }
        }
        // Back is consumed (true) and always leads to MainActivity, whatever page is showing;
        // other keys get the default handling.
        boolean ret = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent mainIntent = new Intent();
            mainIntent.putExtra("is_first", true);
            mainIntent.setClass(this, MainActivity.class);
            startActivity(mainIntent);
            overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
            finish();
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, whatever page is showing, so the home-key and back handlers treat
        // the next exit as a guide-1 exit.
        firstPageActive = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Serves the fixed pages list. getCount() reports its size, and isViewFromObject compares by identity
     * because instantiateItem returns the page view itself.
     */
    class GuidePagerAdapter extends PagerAdapter {
        List<View> pages;

        public GuidePagerAdapter(List<View> views) {
            pages = views;
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            try {
                // The view is inserted at child index 0. The catch absorbs the
                // IllegalStateException that addView throws when the view still has a parent.
                container.addView(pages.get(position), 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Setting a click listener makes the page view clickable, so taps on it are consumed
            // by this empty handler.
            pages.get(position).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                }
            });

            return pages.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (pages != null) {
                // Removes the page by position after a bounds and null check, so a shorter or
                // cleared list makes this a no-op.
                if (pages.size() > position && pages.get(position) != null) {
                    container.removeView(pages.get(position));
                }
            }
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
            super.restoreState(state, loader);
        }

        @Override
        public void startUpdate(ViewGroup container) {
            super.startUpdate(container);
        }

        @Override
        public Parcelable saveState() {
            return super.saveState();
        }
    }

    /**
     * Holds the four views of one land_item page, found once, and gives both text views the shared
     * app typeface.
     */
    static class ItemViewHolder {
        ImageView landImage;
        ImageView phoneImage;
        TextView titleText;
        TextView contentText;

        public ItemViewHolder(View target) {
            this.landImage = (ImageView) target.findViewById(R.id.landViewPagerImag);
            this.phoneImage = (ImageView) target.findViewById(R.id.iv_phone);
            this.titleText = (TextView) target.findViewById(R.id.guide_tips);
            this.contentText = (TextView) target.findViewById(R.id.guide_tips_content);
            titleText.setTypeface(FontUtil.getTypeface());
            contentText.setTypeface(FontUtil.getTypeface());
        }
    }

}
