/*
 * Runs TianqiActivity against WebStub and follows the total in stub.requests: opening the screen
 * adds two, and each later completed load adds two more. The tests cover the first load, a second
 * pull while one is running, the five-minute repeat, which runs only while the screen is resumed,
 * picking a city through CityActivity, and error toasts. Every wait calls for an exact total with
 * the spinner stopped, so an extra or a missing request makes it time out.
 */
package com.zg.cq.lfkq.justin_chiangfoxmail.easephone.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.zg.cq.lfkq.justin_chiangfoxmail.easephone.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class TianqiActivityTest extends StubbedTest {
    private ActivityController<TianqiActivity> controller;
    private TianqiActivity activity;
    private SwipeRefreshLayout layout_srl;

    @Before
    public void open() throws Exception {
        controller = Robolectric.buildActivity(TianqiActivity.class).setup();
        activity = controller.get();
        layout_srl = activity.findViewById(R.id.layout_srl);
        // Opening loads once, which is two requests.
        waitForLoad(2);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Runs the posted refresh; waits for this many requests in all. */
    private void waitForLoad(int requests) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        // The equality makes an extra request fail the test by timing out, not just a missing one.
        waitFor(() -> stub.requests.get() == requests && !layout_srl.isRefreshing());
    }

    private void fiveMinutes() throws InterruptedException {
        // The paused looper's clock moves five minutes, so a refresh posted with that delay fires;
        // the sleep lets any request it sends reach the server before the count is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        Thread.sleep(200);
    }

    @Test
    public void openingShowsBeijingsWeather() {
        // The five views are joined with spaces: city, current temperature, weather, then the two
        // forecast temperatures.
        assertEquals("北京 1℃ 晴 -8℃ 3℃", text(R.id.city_tv) + " " + text(R.id.wd_tv) + " " + text(R.id.tq_tv) + " "
                + text(R.id.zd_wd_tv) + " " + text(R.id.zg_wd_tv));
    }

    @Test
    public void pullRefreshesOnceWhileRunning() throws Exception {
        activity.onRefresh();
        assertTrue(layout_srl.isRefreshing());
        // This pull comes while the spinner is still on, and the total must end at four, not six,
        // so a running load must ignore a second pull.
        activity.onRefresh();
        waitForLoad(4);
    }

    @Test
    public void refreshRepeatsEveryFiveMinutesWhileResumed() throws Exception {
        // Two at opening plus two from the timer make four.
        fiveMinutes();
        waitForLoad(4);
        controller.pause();
        fiveMinutes();
        // While paused the timer adds nothing, so the count stays at four.
        assertEquals(4, stub.requests.get());
        // Set before resume, as CityActivity would, so the resume loads Chongqing and the total
        // reaches six.
        TianqiActivity.newCode = "101040100";
        controller.resume();
        waitForLoad(6);
        assertEquals("重庆", text(R.id.city_tv));
        // Each resume loads again (eight), and the five-minute timer starts again afterwards
        // (ten).
        controller.pause().resume();
        waitForLoad(8);
        fiveMinutes();
        waitForLoad(10);
    }

    @Test
    public void pickedCityLoadsOnReturn() throws Exception {
        activity.onRefresh();
        // A tap while a load runs must start no activity.
        tap(activity.findViewById(R.id.right));
        assertNull(shadowOf(activity).getNextStartedActivity());
        waitForLoad(4);
        tap(activity.findViewById(R.id.right));
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(CityActivity.class.getName(), pick.getComponent().getClassName());
        controller.pause();
        CityActivity city = Robolectric.buildActivity(CityActivity.class, pick).setup().get();
        ListView list = city.findViewById(R.id.city_lv);
        // The same 310 ms gap that tap uses, because the list click also goes through an xUtils
        // @Event handler.
        Thread.sleep(310);
        // Row 1 maps to 101020100, and the new load then shows Shanghai.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals("101020100", TianqiActivity.newCode);
        assertTrue(city.isFinishing());
        controller.resume();
        waitForLoad(6);
        assertEquals("上海7℃", text(R.id.city_tv) + text(R.id.wd_tv));
    }

    @Test
    public void failedRepliesToastAndLaterRefreshesStillRun() throws Exception {
        HttpServer html = htmlServer();
        // The HTML server's requests are not counted by WebStub, so the count stays at two through
        // both failures.
        proxy(html);
        activity.onRefresh();
        waitFor(() -> !layout_srl.isRefreshing());
        // An unparsable reply gives error_result, while the stopped server below gives error_net.
        assertEquals(activity.getString(R.string.error_result), ShadowToast.getTextOfLatestToast());
        html.stop(0);
        activity.onRefresh();
        waitFor(() -> !layout_srl.isRefreshing());
        assertEquals(activity.getString(R.string.error_net), ShadowToast.getTextOfLatestToast());
        proxy(stub.server);
        activity.onRefresh();
        // With the proxy back on WebStub, one more load still runs after two failures, taking the
        // total from two to four.
        waitForLoad(4);
    }
}
