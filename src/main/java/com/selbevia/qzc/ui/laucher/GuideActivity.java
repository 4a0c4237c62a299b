/*
 * Builds the guide from a string array resource. The pager creates one centred TextView per entry
 * on demand, and the dot row gets one blank view per entry. The page listener recolours the dots
 * so that only the shown page's dot is blue. The enter button clears the first-launch flag before
 * choosing the next screen.
 */
package com.selbevia.qzc.ui.laucher;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbevia.qzc.R;
import com.selbevia.qzc.bean.GAccount;
import com.selbevia.qzc.config.Envs;
import com.selbevia.qzc.ui.MainActivity;
import com.selbevia.qzc.ui.base.BaseActivity;
import com.selbevia.qzc.ui.gov.me.activity.MeActivity;
import com.selbevia.qzc.util.AccountManager;
import com.selbevia.qzc.util.ActivityTaskManager;
import com.selbevia.qzc.util.DisplayUtils;
import com.selbevia.qzc.util.PreferenceManager;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * First-launch guide: swipeable pages with a row of dots. 进入 records that the guide was seen and
 * routes as LauncherActivity does.
 */
public class GuideActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

	@ViewInject(id = R.id.guide_pager)
	private ViewPager guide_pager;
	@ViewInject(id = R.id.guide_dots)
	private LinearLayout guide_dots;
	@ViewInject(id = R.id.guide_enter, click = "enter")
	private Button guide_enter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		final String[] pages = getResources().getStringArray(R.array.guide_pages);
		guide_pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Each page's key object is its own view, as instantiateItem returns it.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				TextView page = new TextView(GuideActivity.this);
				page.setGravity(Gravity.CENTER);
				page.setTextSize(20);
				page.setTextColor(getResources().getColor(R.color.gray_33));
				page.setText(pages[position]);
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// Pages leaving the pager's kept range are removed, so only nearby pages stay in
				// the container.
				container.removeView((View) object);
			}
		});
		// 8 dp in pixels sets both the dot size and the gap; with half of it on each side,
		// neighbouring dots end up 8 dp apart.
		int size = DisplayUtils.convertDIP2PX(this, 8);
		for (int i = 0; i < pages.length; i++) {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
			lp.setMargins(size / 2, 0, size / 2, 0);
			View dot = new View(this);
			dot.setLayoutParams(lp);
			guide_dots.addView(dot);
		}
		guide_pager.addOnPageChangeListener(this);
		// The listener does not fire for the initial page, so dot 0 is coloured here by hand.
		onPageSelected(0);
	}

	public void enter(View v) {
		// The flag is written before any navigation, so the guide is skipped on the next launch
		// whichever screen follows.
		PreferenceManager.getInstance().setPreferencesforBoolean(Envs.isFirstLauncher, false);
		if (AccountManager.getInstance().getCurrentAccount() instanceof GAccount) {
			startActivity(new Intent(this, MeActivity.class));
			// A government account keeps only MeActivity: every other registered activity is
			// finished, this guide included.
			ActivityTaskManager.getInstance().closeOtherAllActivity(MeActivity.class);
		} else {
			startActivity(new Intent(this, MainActivity.class));
		}
		finish();
	}

	@Override
	public void onPageSelected(int position) {
		for (int i = 0; i < guide_dots.getChildCount(); i++) {
			// Every dot is reset each time, so a jump across several pages leaves no stale blue
			// dot.
			guide_dots.getChildAt(i).setBackgroundResource(i == position ? R.drawable.bg_bulecircle : R.drawable.circular_gray);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
