/*
 * Binds a list of Emojicon to a GridView as centred 24sp text cells, each sized from the grid's
 * current height. The constructor registers a layout listener and then installs itself as the
 * grid's adapter, so callers only need to construct it. When the grid's height changes,
 * notifyDataSetChanged rebinds the cells at the new height.
 */
package emojicon;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import emojicon.emoji.Emojicon;

import java.util.List;

/**
 * One page of the emoji panel. Creating it makes it the grid's adapter; each cell is a grid's
 * height divided by rowNum tall, so rowNum rows fill the page.
 */
public class EmojiAdapter extends ArrayAdapter<Emojicon> {
    private final GridView gridView;
    private final int rowNum;

    /**
     * useSystemDefault is taken for the caller's sake only: the emoji are Unicode text, so the
     * system font always draws them.
     */
    public EmojiAdapter(Context context, List<Emojicon> data, boolean useSystemDefault, GridView gridView, int rowNum) {
        super(context, 0, data);
        this.gridView = gridView;
        this.rowNum = rowNum;
        // The grid's height is known only after layout; the cells are sized again when it changes.
        gridView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Only a height change matters; width changes or moves leave the cell heights as
                // they are.
                if (bottom - top != oldBottom - oldTop) {
                    notifyDataSetChanged();
                }
            }
        });
        gridView.setAdapter(this);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView cell = (TextView) convertView;
        if (cell == null) {
            cell = new TextView(getContext());
            cell.setGravity(Gravity.CENTER);
            cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        }
        // For example, a 420px grid with rowNum 3 gives 140px cells. Before layout the height is
        // 0, so cells wrap their text until the listener rebinds them. A rowNum of 0 throws on
        // this division.
        int height = gridView.getHeight() / rowNum;
        cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                height > 0 ? height : ViewGroup.LayoutParams.WRAP_CONTENT));
        cell.setText(getItem(position).getEmoji());
        return cell;
    }
}
