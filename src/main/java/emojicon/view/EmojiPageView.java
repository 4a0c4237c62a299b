/*
 * Splits an emoji array into pages of columnNum × rowNum. Each page is a GridView inside a
 * ViewPager, with one indicator dot per page in a row beneath it. init builds the whole view tree
 * and may be called again to rebuild it. When a page is selected, the dots are recoloured. An item
 * click turns the grid's page-local position into an index in the full array and passes that emoji
 * to OnClickEmoji.
 */
package emojicon.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbevia.qzc.R;

import emojicon.EmojiAdapter;
import emojicon.emoji.Emojicon;

import java.util.ArrayList;
import java.util.List;

public class EmojiPageView extends LinearLayout implements AdapterView.OnItemClickListener, ViewPager.OnPageChangeListener{
    private ViewPager viewpager;
    /**
     * One grid per page; the adapter holds this same list.
     */
    private ArrayList<GridView> gridviews = new ArrayList<>();
    /**
     * Indicator dots; dot i belongs to page i.
     */
    private ArrayList<TextView> circulars = new ArrayList<>();
    /**
     * The full array, kept so onItemClick can map a page-local position back to an emoji.
     */
    private Emojicon[] emojicon;
    private int pageSize;
    private OnClickEmoji onClickEmoji;
    private final Context context;
    public EmojiPageView(Context context) {
        super(context);
        this.context = context;
    }

    public EmojiPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public void init(int columnNum,int rowNum,Emojicon[] emojicons){
        // Clearing the views and both lists first lets init be called again without leftover pages
        // or dots.
        removeAllViews();
            setOrientation(LinearLayout.VERTICAL);
            gridviews.clear();
            circulars.clear();
            emojicon = emojicons;
            viewpager = new ViewPager(context);
            // Height 0 with weight 1 makes the pager fill the vertical space left above the dot
            // row.
            viewpager.setLayoutParams(new LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
            pageSize = columnNum * rowNum;
            // Ceiling division. Example: 50 emojis with 7 × 3 = 21 per page gives 50 / 21 = 2 and
            // remainder 8, so 3 pages.
            int pageCount = emojicons.length / pageSize;
            if (emojicons.length % pageSize > 0) {
                pageCount++;
            }
            // Runs across all pages, so each page continues where the previous one stopped.
            int emojiconIndex = 0;
            LinearLayout indexlayout = new LinearLayout(context);
            indexlayout.setOrientation(LinearLayout.HORIZONTAL);
            indexlayout.setLayoutParams(new ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
            // Used both as the dot size and as the indicator row's top and bottom padding.
            final int padding = (int) context.getResources().getDimension(R.dimen.dp8);
            indexlayout.setPadding(0, padding, 0, padding);
            indexlayout.setGravity(Gravity.CENTER);
            for (int i = 0; i < pageCount; i++) {
                // 每页情况
                GridView gridview = new GridView(context);
                gridview.setNumColumns(columnNum);
                gridview.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                // 每页图标
                ArrayList<Emojicon> pageEmoji = new ArrayList<Emojicon>();
                // Fills up to pageSize items; in the 50-emoji example the last page gets the
                // remaining 8.
                for (int j = 0; (j < pageSize && emojiconIndex < emojicons.length); j++, emojiconIndex++) {
                    pageEmoji.add(emojicons[emojiconIndex]);
                }
                new EmojiAdapter(context, pageEmoji, false, gridview,rowNum);
                // Every grid shares this listener and reports positions relative to its own page.
                gridview.setOnItemClickListener(this);
                gridviews.add(gridview);
                // 下标
                TextView circular = new TextView(context);
                // Each dot is a padding × padding square with half-padding side margins, so
                // neighbouring dots are one padding apart.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(padding, padding);
                layoutParams.setMargins(padding / 2, 0, padding / 2, 0);
                circular.setLayoutParams(layoutParams);
                circular.setBackgroundResource(R.drawable.circular_gray);
                circulars.add(circular);
                indexlayout.addView(circular);
            }
            // The first dot starts dark to match the pager's initial page 0.
            circulars.get(0).setBackgroundResource(R.drawable.circular_black);
            viewpager.setAdapter(new EmojiPageAdapter(gridviews));
            viewpager.setOnPageChangeListener(this);
            addView(viewpager);
            addView(indexlayout);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Example: pageSize 21, current page 2 and tapped position 5 gives index 47. This assumes
        // the tapped grid is the current page.
        position = position + viewpager.getCurrentItem() * pageSize;
        if (onClickEmoji != null)
            onClickEmoji.clickEmoji(emojicon[position]);
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int arg0) {
        // Exactly one dot, the one for the selected page, is dark; all the others become grey.
        for (int i = 0; i < circulars.size(); i++) {
            TextView circular = circulars.get(i);
            if (i == arg0) {
                circular.setBackgroundResource(R.drawable.circular_black);
            } else {
                circular.setBackgroundResource(R.drawable.circular_gray);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    public void setOnClickEmoji(OnClickEmoji onClickEmoji) {
        this.onClickEmoji = onClickEmoji;
    }

    public interface OnClickEmoji {
        void clickEmoji(Emojicon emojicon);
    }

    /**
     * Serves prebuilt grids instead of creating views; the object returned for a page is the view
     * itself.
     */
    class EmojiPageAdapter extends PagerAdapter {
        List<GridView> viewLists;

        public EmojiPageAdapter(List<GridView> lists){
            this.viewLists = lists;
        }
        @Override
        public int getCount() {
            return viewLists.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Identity comparison works because instantiateItem returns the page view as its key
            // object.
            return arg0 == arg1;
        }

        /**
         * The grid is only detached; it stays in the list and is added again when the page
         * returns.
         */
        @Override
        public void destroyItem(View arg0, int arg1, Object arg2) {
            ((ViewPager) arg0).removeView(viewLists.get(arg1));

        }

        @Override
        public Object instantiateItem(View arg0, int position) {
            ((ViewPager) arg0).addView(viewLists.get(position), 0);
            return viewLists.get(position);
        }


}
}
