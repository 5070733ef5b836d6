/*
 * Lets the user look up where a phone number is registered and shows a fixed list of emergency
 * numbers, both in one result panel. The search button runs search, which checks the entered
 * length, clears both result lines and then posts the number to a caller-location endpoint. The
 * response is decoded into Contacts_Result, and its area is shown with the number. haveSomeResult
 * is shared by the lookup and the emergency list: it hides the keyboard and reveals the panel.
 * Page statistics are reported through StatService on pause and resume.
 */
package com.zg.cq.lfkq.justin_chiangfoxmail.easephone.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.zg.cq.lfkq.justin_chiangfoxmail.easephone.R;
import com.zg.cq.lfkq.justin_chiangfoxmail.easephone.ui.result.Contacts_Result;

import net.arnx.jsonic.JSON;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.phone_activity)
public class PhoneActivity extends AppCompatActivity {
    @ViewInject(R.id.phone_met)
    private MaterialEditText phone_met;
    @ViewInject(R.id.abl)
    private AppBarLayout abl;
    /**
     * Result panel holding the city and phone lines; haveSomeResult sets it visible.
     */
    @ViewInject(R.id.reslut_llc)
    private LinearLayout reslut_llc;
    @ViewInject(R.id.reslut_city_tv)
    private TextView reslut_city_tv;
    @ViewInject(R.id.reslut_phone_tv)
    private TextView reslut_phone_tv;
    @ViewInject(R.id.right)
    private View right;

    /**
     * Holds the activity itself and is passed to StatService in onPause and onResume.
     */
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mContext = this;
        super.onCreate(savedInstanceState);
        // Injection fills the @ViewInject fields, so it must run before the lines below touch
        // phone_met, abl or right; otherwise they are still null.
        x.view().inject(this);
        Toolbar toolBar = findViewById(R.id.toolBar);
        // Title and subtitle are blanked before the toolbar becomes the action bar, so the bar
        // shows no text.
        toolBar.setSubtitle("");
        toolBar.setTitle("");
        setSupportActionBar(toolBar);
        phone_met.setShowClearButton(true);
        abl.setBackgroundResource(R.color.colorPrimary);
        right.setVisibility(View.INVISIBLE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        if (item.getItemId() == android.R.id.home) {
            finish();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * xUtils binds clicks on both buttons to this private method through the annotation.
     */
    @Event({R.id.seach_br, R.id.seach_jjhmcx_br})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.seach_br:
                search();
                break;
            case R.id.seach_jjhmcx_br:
                // Reuses the lookup's result panel: the header goes in the city line and the whole
                // list in the phone line.
                reslut_city_tv.setText("紧急号码列表");
                haveSomeResult();
                reslut_phone_tv.setText("匪警" + "  " + "110\n" +
                        "火警" + "  " + "119\n" +
                        "急救中心" + "  " + "120\n" +
                        "天气预报" + "  " + "121\n" +
                        "报时服务" + "  " + "117\n" +
                        "森林火警" + "  " + "95119\n" +
                        "道路交通事故报警" + "  " + "122\n" +
                        "水上求救专用电话" + "  " + "12395\n" +
                        "国际人工长途电话" + "  " + "103\n" +
                        "红十字会急救台" + "  " + "999\n" +
                        "其他号码查询" + "  " + "114");
                break;
            default:
                break;
        }
    }

    @Override
    protected void onPause() {
        StatService.onPause(mContext);
        super.onPause();
    }

    @Override
    protected void onResume() {
        StatService.onResume(mContext);
        super.onResume();
    }

    /**
     * Sends the number as the form field "number" in a POST body; the callbacks below update the
     * panel.
     */
    private void run_post_system_callerloc(final String phone) {
        String MethodName = "system-callerloc";
        String neturl = "http://test.api.callerloc.example/";
        String url = neturl + MethodName;
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("number", phone);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.d("result ==> " + result);
                // The panel is shown before decoding, so a malformed body still produces a visible
                // result: an error text plus the number.
                haveSomeResult();
                Contacts_Result contacts_result = null;
                try {
                    contacts_result = JSON.decode(result, Contacts_Result.class);
                } catch (Exception e) {
                    reslut_city_tv.setText(R.string.error_result);
                    reslut_phone_tv.setText(phone);
                    return;
                }
                // On a null decode, only a toast appears; both lines stay empty because search
                // cleared them.
                if (contacts_result == null) {
                    Toast.makeText(x.app(), R.string.error_result, Toast.LENGTH_LONG).show();
                } else {
                    String mobileArea = contacts_result.getData().getMobileArea();
                    reslut_city_tv.setText(mobileArea);
                    reslut_phone_tv.setText(phone);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A network failure or a cancel only shows a toast; the lines that search cleared
                // stay empty.
                LogUtil.d("result ==> " + ex.getMessage());
                Toast.makeText(x.app(), R.string.error_net, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                LogUtil.d("result ==> " + cex.getMessage());
                Toast.makeText(x.app(), R.string.error_net, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Hides the soft keyboard using phone_met's window token, then makes the result panel visible.
     */
    private void haveSomeResult() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(phone_met.getWindowToken(), 0);
        reslut_llc.setVisibility(View.VISIBLE);
    }

    private void search() {
        String phone = phone_met.getText().toString();
        boolean cancel = false;
        // Length counts characters, not digits: "123456" (6) is rejected, "1234567" (7) and an
        // 11-character entry pass, and 12 characters are rejected.
        if (TextUtils.isEmpty(phone) || phone.length() < 7 || phone.length() > 11) {
            phone_met.setError(getString(R.string.prompt_phone));
            cancel = true;
        }
        // Both lines are cleared before the outcome is decided, so an old result vanishes even
        // when the input is rejected.
        reslut_phone_tv.setText("");
        reslut_city_tv.setText("");
        if (cancel) {
            // On rejection, focus returns to the field and its text is selected so it can be
            // retyped.
            phone_met.requestFocus();
            phone_met.selectAll();
        } else {
            run_post_system_callerloc(phone);
        }
    }

}
