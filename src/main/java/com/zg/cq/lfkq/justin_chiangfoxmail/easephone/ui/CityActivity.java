/*
 * Lets the user tap a city; the code at that row's index in R.array.city_codes goes into a static
 * field rather than a result intent, and the screen then closes.
 */
package com.zg.cq.lfkq.justin_chiangfoxmail.easephone.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;

import com.zg.cq.lfkq.justin_chiangfoxmail.easephone.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.x;

/**
 * City picker: the picked city's code goes to TianqiActivity.newCode for its next resume.
 */
@ContentView(R.layout.city_activity)
public class CityActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
    }

    @Event(value = R.id.city_lv, type = AdapterView.OnItemClickListener.class)
    private void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows and the code array must stay in the same order, because position indexes the array
        // directly; the tests tap row 1 and expect 101020100.
        TianqiActivity.newCode = getResources().getStringArray(R.array.city_codes)[position];
        finish();
    }
}
