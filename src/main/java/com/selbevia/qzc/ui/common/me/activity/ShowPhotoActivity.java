/*
 * Pages through an album's photos full screen, starting at the index extra, or 0 when absent. The
 * photos come from the running AlbumDtlActivity through ActivityTaskManager, so that activity must
 * still be open. Tapping a page shows or hides the header bar.
 */
package com.selbevia.qzc.ui.common.me.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.selbevia.qzc.R;
import com.selbevia.qzc.bean.Photo;
import com.selbevia.qzc.ui.base.BaseActivity;
import com.selbevia.qzc.ui.common.me.adapter.PhotoPVAdapter;
import com.selbevia.qzc.util.ActivityTaskManager;
import com.selbevia.qzc.util.UIManager;
import com.selbevia.qzc.widget.HeaderBar;

import java.util.ArrayList;

import net.tsz.afinal.annotation.view.ViewInject;

public class ShowPhotoActivity extends BaseActivity {

    @ViewInject(id= R.id.viewpager)
    private ViewPager viewpager;

    private HeaderBar bar;
    private PhotoPVAdapter adapter;

    private ArrayList<Photo> datas;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_photo);
        setFinishAnim(TRANSLATION_LEFT);

        // The cast requires the instance found under AlbumDtlActivity to be of that class; the
        // list itself is shared, not copied here.
        datas = ((AlbumDtlActivity)ActivityTaskManager.getInstance().getActivity(AlbumDtlActivity.class)).getDatas();

        initBar();
        initViewPager();

    }

    private void initViewPager(){
         adapter=new PhotoPVAdapter(this,datas);
        adapter.setOnClickListener(clickViewPager);
        viewpager.setAdapter(adapter);
        int index=getIntent().getIntExtra("index",0);
        viewpager.setCurrentItem(index);

    }



    private void initBar(){
        bar=new HeaderBar(this);
        bar.setBackButton(this, getResources().getDrawable(R.drawable.back), "返回");
        setHeaderBar(bar.getBar());
    }

    private View.OnClickListener clickViewPager=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The bar's layout height is its only visibility state: 0 means hidden, so it opens to
            // the bar_height dimension, otherwise it retracts to 0.
            int height=bar.getBar().getLayoutParams().height;
            if (height==0){
                UIManager.getInstance().openLayout(bar.getBar(),(int)getResources().getDimension(R.dimen.bar_height),20);

            }else{
                UIManager.getInstance().retractLayout(bar.getBar(),0,20);
            }

        }
    };
}
