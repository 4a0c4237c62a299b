/*
 * Shows one block of text under a header whose title and body both come from the launching Intent,
 * under the keys "intro" and "title". The title field is read in onCreate before initBar, because
 * initBar passes it to the header bar; calling initBar earlier would give it a null title.
 */
package com.selbevia.qzc.ui.common.discover.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.selbevia.qzc.R;
import com.selbevia.qzc.ui.base.BaseActivity;
import com.selbevia.qzc.widget.HeaderBar;

import net.tsz.afinal.annotation.view.ViewInject;

public class ShowIntroActivity extends BaseActivity {
    private HeaderBar bar;
    private String intro;
    private String title;
    @ViewInject(id = R.id.text)
    private TextView text;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_showintro);
        intro = getIntent().getStringExtra("intro");
        title = getIntent().getStringExtra("title");
        text.setText(intro);
        initBar();
    }
    private void initBar() {
        bar = new HeaderBar(this);
        bar.setTitle(title);
        bar.setBackButton(this, getResources().getDrawable(R.drawable.back),
                "返回");
        setHeaderBar(bar.getBar());

    }

}
