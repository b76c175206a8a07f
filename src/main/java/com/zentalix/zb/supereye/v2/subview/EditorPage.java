/*
 * Single-field editor opened for a result. It shows the caller's "input" value as the hint of an
 * empty text field under the caller's "topTitle". The right-hand "完成" button returns whatever was
 * typed.
 */
package com.zentalix.zb.supereye.v2.subview;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.zentalix.zb.supereye.v2.Grouplist;
import com.zentalix.zb.supereye.v2.R;
import com.zentalix.zb.supereye.v2.abs.SuperTopTitleActivity;

public class EditorPage extends SuperTopTitleActivity {


    private TextView text_input;

    private String input;//输入框原来的名称

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.editor);
        Bundle bundle = getIntent().getExtras();

        String id = bundle.getString("id");
        // "text" is read only for the log line, and DeviceInfo does not supply it.
        String text = bundle.getString("text");
        Log.i("wst", id + "------->id   " + text + "------->text");

        String topTitle = bundle.getString("topTitle");

         input = bundle.getString("input");

        initTop("返回", topTitle, "完成");

        initView();
    }



    public void initView()
    {


        text_input = (TextView) findViewById(R.id.input_text);
        // The old value is set as a hint, not as text, so the field starts empty and an untouched
        // field returns "".
        text_input.setHint(input);

    }

    @Override
    public void centerClikListener() {

    }

    @Override
    public void rightClikListener() {

        String input = text_input.getText().toString();
        Intent intent = new Intent();
        // The group-list change flag is set even when nothing was typed.
        Grouplist.isChange = 1;

        // The incoming extras are reused, so the caller gets back its own extras with "input"
        // holding the edited value.
        Bundle bundle = getIntent().getExtras();

        bundle.putString("input",input);
        intent.putExtras(bundle);
        // Result code 1 is always sent, and DeviceInfo only checks that data is non-null.
        setResult(1,intent);
        finish();
    }

}
