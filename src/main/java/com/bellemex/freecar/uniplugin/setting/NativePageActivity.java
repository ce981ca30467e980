/*
 * Shows a single button built in code as a plain native page. Tapping it fires the global event
 * TestEvent through FreeCarUniModule, with data whose detail map holds tel "11111", and then
 * closes the page. Leaving with the back key sets a result carrying the respond extra instead.
 */
package com.bellemex.freecar.uniplugin.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.bellemex.freecar.uniplugin.FreeCarUniModule;

import java.util.HashMap;
import java.util.Map;

public class NativePageActivity extends Activity {



    @Override
    public void onBackPressed() {
        // FreeCarUniModule.REQUEST_CODE is passed as the result code. It is set before
        // super.onBackPressed finishes the activity, so the caller receives it. The button path
        // sets no result, so that exit returns the default RESULT_CANCELED.
        Intent result = new Intent().putExtra("respond", "kkkk");
        setResult(FreeCarUniModule.REQUEST_CODE, result);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ViewGroup mainLayout = new FrameLayout(this);
        Button button = new Button(this);
        button.setTextColor(android.graphics.Color.BLACK);
        button.setTextSize(30);
        button.setText("我是原生页面");
        mainLayout.addView(button);
        //点击事件
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, Object> data = new HashMap<>();
                Map<String, String> detail = new HashMap<>();
                detail.put("tel", "11111");
                data.put("detail", detail);
                FreeCarUniModule.fireGlobalEvent("TestEvent", data);
                finish();
            }
        });
        setContentView(mainLayout);
    }
}
