/*
 * Runs PhoneActivity under Robolectric against WebStub: a test types a number, taps search and
 * runs the main looper until the result views fill, while stub.requests counts what reached the
 * server. The tests cover the length check, which must send nothing, the emergency list, which
 * needs no request, the two failure paths and hiding the keyboard. Each test gets a freshly set-up
 * activity.
 */
package com.zg.cq.lfkq.justin_chiangfoxmail.easephone.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.rengwuxian.materialedittext.MaterialEditText;
import com.sun.net.httpserver.HttpServer;
import com.zg.cq.lfkq.justin_chiangfoxmail.easephone.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class PhoneActivityTest extends StubbedTest {
    private PhoneActivity activity;
    private MaterialEditText phone_met;
    private TextView city;
    private TextView phone;

    @Before
    public void open() {
        activity = Robolectric.buildActivity(PhoneActivity.class).setup().get();
        phone_met = activity.findViewById(R.id.phone_met);
        city = activity.findViewById(R.id.reslut_city_tv);
        phone = activity.findViewById(R.id.reslut_phone_tv);
    }

    /**
     * The wait ends on any text in the city view, so it relies on the screen clearing that view on
     * each tap, as the next test checks; without that, a second search would pass at once on the
     * old area.
     */
    private void search(String number, String area) throws InterruptedException {
        phone_met.setText(number);
        tap(activity.findViewById(R.id.seach_br));
        waitFor(() -> city.length() > 0);
        assertEquals(area, city.getText().toString());
        assertEquals(number, phone.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.reslut_llc).getVisibility());
    }

    @Test
    public void searchShowsEachNumbersAreaAndHidesKeyboard() throws Exception {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is opened first so that the later check proves the search closed it, not
        // that it was never open.
        imm.showSoftInput(phone_met, 0);
        search("13800100000", "北京");
        assertFalse(shadowOf(imm).isSoftInputVisible());
        search("18602310000", "重庆");
    }

    @Test
    public void onlySevenToElevenCharactersAreSent() throws Exception {
        // Empty, six and twelve characters lie just outside the seven-to-eleven range; each must
        // set the prompt error, clear the results, focus the field and select its whole text, so
        // the selection length equals the number's length, which is zero for the empty one.
        for (String number : new String[] {"", "138001", "138001000001"}) {
            // Seeding old text lets the check below prove that the tap cleared both views.
            city.setText("old");
            phone.setText("old");
            phone_met.setText(number);
            tap(activity.findViewById(R.id.seach_br));
            assertEquals(activity.getString(R.string.prompt_phone), phone_met.getError().toString());
            assertEquals("", city.getText().toString() + phone.getText());
            assertTrue(phone_met.hasFocus());
            assertEquals(number.length(), phone_met.getSelectionEnd() - phone_met.getSelectionStart());
        }
        // The pause gives any request that was wrongly sent time to reach the server; the count
        // could otherwise read zero only because the request was still in flight.
        Thread.sleep(200);
        assertEquals(0, stub.requests.get());
        // Seven and eleven digits are the bounds that must still be sent.
        search("1380010", "北京");
        search("13800100000", "北京");
    }

    @Test
    public void emergencyListShowsWithoutRequest() throws Exception {
        tap(activity.findViewById(R.id.seach_jjhmcx_br));
        assertEquals("紧急号码列表", city.getText().toString());
        assertTrue(phone.getText().toString().contains("急救中心  120\n"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.reslut_llc).getVisibility());
        // As above, the pause lets a stray request be counted before the zero check.
        Thread.sleep(200);
        assertEquals(0, stub.requests.get());
    }

    @Test
    public void badReplyShowsErrorResultAndNoServerToastsErrorNet() throws Exception {
        // A 200 reply with an HTML body can't be read as the caller-location JSON, so error_result
        // appears in the city view and the usual wait works.
        HttpServer html = htmlServer();
        proxy(html);
        search("13800100000", activity.getString(R.string.error_result));
        // The proxy setting still points at the stopped server, so the next request fails to
        // connect; the result views already hold text, so the wait is on the toast instead.
        html.stop(0);
        phone_met.setText("13800100000");
        tap(activity.findViewById(R.id.seach_br));
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.error_net), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void inputOffersClearButton() {
        assertTrue(phone_met.isShowClearButton());
    }
}
