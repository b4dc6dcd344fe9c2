/*
 * Covers the spam and report pages: the top-spams list, the per-category counts of my reports, and
 * reporting a number from recent calls before finding it through search. setUp starts TestServer
 * and runs AsyncTask work inline on the calling thread. It also registers CallLogStandIn as the
 * call log provider and marks the guide done and the floating tip off, all before any page opens.
 * Pages are opened with BlockTest.page and left to run with BlockTest.settle. Rows are read by
 * asking the list's adapter for a fresh view at a given position.
 */
package com.jalnotia.callerid;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.CallLog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnotia.callerid.bean.EZBlackList;
import com.jalnotia.callerid.bean.NumberContent;
import com.jalnotia.callerid.db.ContactRepository;
import com.jalnotia.callerid.main.EZCallApplication;
import com.jalnotia.callerid.model.EZSearchContacts;
import com.jalnotia.callerid.mvc.controller.EZSearchNumberActivity;
import com.jalnotia.callerid.mvc.controller.block.TopSpamsFragment;
import com.jalnotia.callerid.mvc.controller.report.MyReportFragment;
import com.jalnotia.callerid.mvc.controller.report.ReportContactActivity;
import com.jalnotia.callerid.mvc.controller.report.ReportListFragment;
import com.jalnotia.callerid.util.AppPrefs;
import com.jalnotia.callerid.util.BlackListDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.Random;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Top spams, my reports, and reporting a recent unknown call. */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {

    /**
     * This is the Robolectric application for the test, used for preferences, strings and the
     * blacklist store.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        // overrideExecutor(Runnable::run) runs each AsyncTask's background work at once on the
        // thread that executes it, so loads finish without a wait.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Robolectric.setupContentProvider(CallLogStandIn.class, CallLog.AUTHORITY);
        AppPrefs.setGuideDone(app);
        AppPrefs.setShowFloatTip(app, false);
        // Country code 1 is stored under the "sharekey" preferences before any page reads it.
        app.getSharedPreferences("sharekey", Context.MODE_PRIVATE).edit().putString("country_code", "1").commit();
    }

    private static String row(ListView list, int position, int id) {
        // getView with no recycled view builds a new row, so the text read is what the adapter
        // binds for that position, on screen or not.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void topSpamsShowTheMostReportedFirstAndTheTipGoes() throws Exception {
        BlackListDao dao = new BlackListDao(app);
        // Both numbers go into the block list, and only the first also gets report data.
        for (String number : new String[]{"2125550147", "3055550110"}) {
            EZBlackList entry = new EZBlackList();
            entry.setNumber(number);
            dao.insert(entry);
        }
        EZSearchContacts reported = new EZSearchContacts();
        reported.setOld_tel_number("2125550147");
        reported.setType_label("Scam");
        reported.setReport_count("12");
        // The saved contact carries the label Scam and 12 reports, which the row below must show
        // as "Scam · " followed by the contact_reports string for 12.
        ContactRepository.getInstance().save(reported);

        TopSpamsFragment spams = BlockTest.page(TopSpamsFragment.class);
        ListView list = (ListView) spams.getView().findViewById(R.id.lv_topspams);
        // The two numbers make three adapter items, and the reported one is at position 1.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("2125550147", row(list, 1, R.id.tv_row_number));
        assertEquals("Scam · " + app.getString(R.string.contact_reports, "12"), row(list, 1, R.id.tv_row_info));

        View tip = spams.getView().findViewById(R.id.rl_top);
        spams.getView().findViewById(R.id.fl_got_it).performClick();
        Animation collapse = tip.getAnimation();
        // The collapse animation is stepped by hand to its start and then to its duration, which
        // finishes it without real waiting. After that, the tip must be gone and its preference
        // off.
        collapse.getTransformation(0, new Transformation());
        collapse.getTransformation(collapse.getDuration(), new Transformation());
        assertEquals(View.GONE, tip.getVisibility());
        assertFalse(AppPrefs.isShowTopSpamsTip(app));
    }

    @Test
    public void myReportsCountTheNumbersByCategory() throws Exception {
        // Two Spam reports and one Scam report feed the counts 2 and 1 checked below. With no
        // Telemarketing report, that row stays hidden.
        for (String[] report : new String[][]{{"2025550131", "Spam"}, {"2025550132", "Spam"}, {"2025550133", "Scam"}}) {
            NumberContent content = new NumberContent();
            content.setNumber(report[0]);
            content.setReport_type(report[1]);
            EZCallApplication.dbNumber.save(content);
        }
        MyReportFragment reports = BlockTest.page(MyReportFragment.class);
        // The pager rebuilds the page's view when the user goes two tabs away and back.
        ViewGroup tabs = (ViewGroup) reports.getActivity().findViewById(R.id.main_tabs);
        int at = ((ViewPager) reports.getActivity().findViewById(R.id.main_viewpager)).getCurrentItem();
        // This assumes the page sits at tab index 2 or higher. Stepping to at-1 and at-2, then
        // back to at, moves two tabs away before returning.
        for (int tab : new int[]{at - 1, at - 2, at}) {
            tabs.getChildAt(tab).performClick();
            BlockTest.settle();
        }
        // The rebuilt page listens for new reports once, as the first view did.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent("reprot_number")).size());
        View page = reports.getView();
        assertEquals("2", ((TextView) page.findViewById(R.id.tv_spam_counts)).getText().toString());
        assertEquals("1", ((TextView) page.findViewById(R.id.tv_scam_counts)).getText().toString());
        assertEquals(View.GONE, page.findViewById(R.id.ll_telemarketing).getVisibility());
        ListView list = (ListView) page.findViewById(R.id.lv_blocked);
        // Subtracting the header views leaves one item per saved report.
        assertEquals(3, list.getAdapter().getCount() - list.getHeaderViewsCount());
        assertEquals("2025550133", row(list, 1, R.id.tv_row_number));
    }

    @Test
    public void aRecentUnknownCallIsReportedAndTheSearchCountsIt() throws Exception {
        // nextInt(89999) gives 0 to 89,998, so the suffix runs from 10000 to 99998. The number
        // always has ten digits and varies from run to run.
        String number = "31255" + (10000 + new Random().nextInt(89999));
        // The first call is missed, from that number, with no cached name; the second is incoming
        // and has a cached name.
        CallLogStandIn.add(number, CallLog.Calls.MISSED_TYPE, null);
        CallLogStandIn.add("4155550123", CallLog.Calls.INCOMING_TYPE, "Bayside Pharmacy");
        ReportListFragment recent = BlockTest.page(ReportListFragment.class);
        ListView list = (ListView) recent.getView().findViewById(R.id.ob_listview);
        // The page is settled up to 50 times until both calls are listed, since the list fills
        // after the page opens.
        for (int i = 0; i < 50 && list.getAdapter().getCount() < 2; i++) {
            BlockTest.settle();
        }
        assertEquals(2, list.getAdapter().getCount());
        // The row's ripple frame takes the tap, as a finger on the row does.
        list.getAdapter().getView(1, null, list).findViewById(R.id.ripple_bg).performClick();
        Intent report = shadowOf(recent.getActivity()).getNextStartedActivity();
        // Position 1 is the missed call, and the report screen receives its number.
        assertEquals(number, report.getStringExtra("report_number"));

        ReportContactActivity screen = Robolectric.buildActivity(ReportContactActivity.class, report).setup().get();
        screen.findViewById(R.id.btn_report_spam).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The first report of the number answers with the thanks toast.
        assertEquals(app.getString(R.string.report_thanks), ShadowToast.getTextOfLatestToast());

        // A second report screen for the same number, this time for scam, shows the
        // already-reported toast at once, with no idling.
        Robolectric.buildActivity(ReportContactActivity.class, report).setup().get()
                .findViewById(R.id.btn_report_scam).performClick();
        assertEquals(app.getString(R.string.reported), ShadowToast.getTextOfLatestToast());

        EZSearchNumberActivity search = Robolectric.buildActivity(EZSearchNumberActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.et_search_number)).setText(number);
        search.findViewById(R.id.fl_search).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The search shows the spam label and a count of 1: the first report counted, and the scam
        // attempt did not add to it.
        assertEquals(app.getString(R.string.label_spam), ((TextView) search.findViewById(R.id.tv_result_label)).getText().toString());
        assertEquals(app.getString(R.string.contact_reports, "1"), ((TextView) search.findViewById(R.id.tv_result_count)).getText().toString());
    }
}
