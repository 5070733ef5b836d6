/*
 * Shows the weather for a city code using two chained GET requests. The first request fetches city
 * info, giving a weather description and two temperatures; on success it passes them to run_getsk.
 * The second request fetches current conditions and fills all five text views at once. The
 * run_getweather_lock flag and the swipe indicator are held from the first request until the chain
 * ends, so overlapping fetches are skipped. A refresh can come from a pull gesture, from a
 * runnable that repeats every five minutes while the activity is resumed, or from onResume.
 */
package com.zg.cq.lfkq.justin_chiangfoxmail.easephone.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.zg.cq.lfkq.justin_chiangfoxmail.easephone.R;
import com.zg.cq.lfkq.justin_chiangfoxmail.easephone.ui.result.Sk_Result;
import com.zg.cq.lfkq.justin_chiangfoxmail.easephone.ui.result.Weather_Result;

import net.arnx.jsonic.JSON;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.tianqi_activity)
public class TianqiActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {
    @ViewInject(R.id.title_actv)
    private AppCompatTextView title_actv;
    @ViewInject(R.id.city_tv)
    private TextView city_tv;
    @ViewInject(R.id.wd_tv)
    private TextView wd_tv;
    @ViewInject(R.id.zd_wd_tv)
    private TextView zd_wd_tv;
    @ViewInject(R.id.zg_wd_tv)
    private TextView zg_wd_tv;
    @ViewInject(R.id.tq_tv)
    private TextView tq_tv;
    /**
     * Static, so it is shared by every instance; onResume copies it into code when it is
     * non-empty.
     */
    public static String newCode = "";
    /**
     * Default city code, inserted into both request URLs.
     */
    public String code = "101010100";
    /**
     * Built in onCreate, posted on layout_srl in onResume, and removed in onPause.
     */
    private Runnable action;
    @ViewInject(R.id.layout_srl)
    SwipeRefreshLayout layout_srl;

    private Context mContext;
    /**
     * Set only in run_getweather. It is cleared by each failure of the first request, or by
     * run_getsk's onFinished.
     */
    private boolean run_getweather_lock = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mContext = this;
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        Toolbar toolBar = findViewById(R.id.toolBar);
        toolBar.setSubtitle("");
        toolBar.setTitle("");
        setSupportActionBar(toolBar);
        title_actv.setVisibility(View.INVISIBLE);
        // A pull gesture calls onRefresh on this activity.
        layout_srl.setOnRefreshListener(this);
        // Refreshes now and reschedules itself every five minutes
        action = new Runnable() {
            @Override
            public void run() {
                // Reposts itself first (1000*60*5 = 300000 ms), so the next tick is scheduled even
                // when onRefresh is skipped because a fetch is still running.
                layout_srl.postDelayed(this, 1000 * 60 * 5);
                onRefresh();
            }
        };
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

    @Event({R.id.right})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.right:
                // The city picker opens only when no fetch is in progress.
                if (!layout_srl.isRefreshing()) {
                    startActivity(new Intent(mContext, CityActivity.class));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Uses the current code; the call does nothing while the lock is held, and the running
        // chain clears the indicator when it ends.
        run_getweather(code);
    }

    @Override
    protected void onPause() {
        StatService.onPause(mContext);
        // Removing the runnable stops the periodic refresh while the activity is not visible.
        if (action != null) {
            layout_srl.removeCallbacks(action);
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        StatService.onResume(mContext);
        // Every resume takes a picked city's code (an empty newCode keeps the current one) and
        // posts a refresh after 10 ms, which restarts the tick that onPause stopped.
        code = newCode.isEmpty() ? code : newCode;
        layout_srl.postDelayed(action, 10);
        super.onResume();
    }

    /**
     * Runs only after the first request succeeds; weatherinfo carries that request's description
     * and temperatures into this request's result.
     */
    private synchronized void run_getsk(String code, final Weather_Result.Weather_Info weatherinfo) {
        String url = "http://www.weather.com.cn/data/sk/" + code + ".html";
        RequestParams params = new RequestParams(url);
        // Both requests send the same gzip Accept-Encoding header.
        params.addHeader("Accept-Encoding", "GZIP");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.d("result ==> " + result);
                Sk_Result sk_result = null;
                try {
                    sk_result = JSON.decode(result, Sk_Result.class);
                } catch (Exception e) {
                    // After a decode failure, only the toast appears; onFinished still releases
                    // the lock and indicator.
                    Toast.makeText(x.app(), R.string.error_result, Toast.LENGTH_LONG).show();
                    return;
                }
                if (sk_result == null) {
                    Toast.makeText(x.app(), R.string.error_result, Toast.LENGTH_LONG).show();
                } else {
                    Sk_Result.Sk_Info skinfo = sk_result.getWeatherinfo();
                    // Views change only when both requests decode: the description and
                    // temperatures come from the first request, and the city and current
                    // temperature from this one, with ℃ appended.
                    tq_tv.setText(weatherinfo.getWeather());
                    zd_wd_tv.setText(weatherinfo.getTemp1());
                    zg_wd_tv.setText(weatherinfo.getTemp2());
                    city_tv.setText(skinfo.getCity());
                    wd_tv.setText(skinfo.getTemp() + "℃");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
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
                // The end of the chain: whatever this request's outcome, this is where the lock is
                // released after a successful first request.
                run_getweather_lock = false;
                layout_srl.setRefreshing(false);
            }
        });
    }

    /**
     * Check-and-set on the lock; a second call while it is held returns without doing anything.
     */
    private synchronized void run_getweather(final String code) {
        if (!run_getweather_lock) {
            run_getweather_lock = true;
            layout_srl.setRefreshing(true);
            String url = "http://www.weather.com.cn/data/cityinfo/" + code + ".html";
            RequestParams params = new RequestParams(url);
            params.addHeader("Accept-Encoding", "GZIP");
            x.http().get(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    LogUtil.d("result ==> " + result);
                    Weather_Result weather_result = null;
                    try {
                        weather_result = JSON.decode(result, Weather_Result.class);
                    } catch (Exception e) {
                        Toast.makeText(x.app(), R.string.error_result, Toast.LENGTH_LONG).show();
                        // Each failure path of the first request clears the lock and indicator
                        // itself, because its onFinished is empty; without this, every later
                        // refresh would be skipped.
                        run_getweather_lock = false;
                        layout_srl.setRefreshing(false);
                        return;
                    }
                    if (weather_result == null) {
                        Toast.makeText(x.app(), R.string.error_result, Toast.LENGTH_LONG).show();
                        run_getweather_lock = false;
                        layout_srl.setRefreshing(false);
                    } else {
                        Weather_Result.Weather_Info weatherinfo = weather_result.getWeatherinfo();
                        // The lock stays held here and passes to run_getsk, which releases it.
                        run_getsk(code, weatherinfo);
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    LogUtil.d("result ==> " + ex.getMessage());
                    Toast.makeText(x.app(), R.string.error_net, Toast.LENGTH_LONG).show();
                    run_getweather_lock = false;
                    layout_srl.setRefreshing(false);
                }

                @Override
                public void onCancelled(CancelledException cex) {
                    LogUtil.d("result ==> " + cex.getMessage());
                    Toast.makeText(x.app(), R.string.error_net, Toast.LENGTH_LONG).show();
                    run_getweather_lock = false;
                    layout_srl.setRefreshing(false);
                }

                @Override
                public void onFinished() {
                }
            });
        }
    }
}
