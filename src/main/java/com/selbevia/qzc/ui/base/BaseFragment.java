/*
 * Gives fragments a shared root view, header insertion and right-slide activity starts. rootView
 * must be set before setHeaderBar, which casts it to ViewGroup and puts the bar first. Transitions
 * go through getActivity, so the fragment must be attached.
 */
package com.selbevia.qzc.ui.base;

import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.selbevia.qzc.R;

public class BaseFragment extends Fragment {
  public View rootView;
  public int[] TRANSLATION_RIGHT = { R.anim.translate_fromright, R.anim.translate_toleft };
  public int[] TRANSLATION_LEFT = { R.anim.translate_fromleft, R.anim.translate_toright };

  /**
   * 设置头部.
   * 
   * @param v
   */
  public void setHeaderBar(View v) {
    ((ViewGroup) rootView).addView(v, 0);
  }

  /**
   * Empty, so log messages from fragments are discarded.
   */
  public void showLog(String content) {
  }

  public void startActivityRightTranslation(Intent intent) {
    startActivity(intent);
    getActivity().overridePendingTransition(TRANSLATION_RIGHT[0], TRANSLATION_RIGHT[1]);
  }

  public void startActivityForResultRightTranslation(Intent intent, int requestCode) {
    startActivityForResult(intent, requestCode);
    getActivity().overridePendingTransition(TRANSLATION_RIGHT[0], TRANSLATION_RIGHT[1]);
  }
}
