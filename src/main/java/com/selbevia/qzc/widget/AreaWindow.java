/*
 * Shows a two-column area picker in a popup. The left list holds an "all" entry for the given area
 * followed by its children, and the right list shows the children of the left row clicked last.
 * Picking a left row without children, or any right row, dismisses the popup, stores the choice
 * and reports it to the listener. show restores the highlights from the stored choice, and the
 * constructor leaves the passed Area with a null child list.
 */
package com.selbevia.qzc.widget;

import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.selbevia.qzc.QzcApplication;
import com.selbevia.qzc.R;
import com.selbevia.qzc.bean.Area;
import com.selbevia.qzc.ui.common.discover.adapter.TextAdapter;

import java.util.ArrayList;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 地区选择弹窗
 */
public class AreaWindow {
	@ViewInject(id = R.id.background, click = "dismiss")
	private View background;
	@ViewInject(id = R.id.left_lv, itemClick = "leftClick")
	private ListView left_lv;
	@ViewInject(id = R.id.right_lv, itemClick = "rightClick")
	private ListView right_lv;
	private final View rootView;
	private PopupWindow window;
	private OnSelectAreaLinstener onSelectAreaLinstener;
	private TextAdapter leftAdapter;
	private TextAdapter rightAdapter;
	private Area selectArea;
	/**
	 * leftIndex follows the left row clicked last, while selectLeftIndex is the left row of the
	 * last reported choice.
	 */
	private int leftIndex;
	private int selectLeftIndex;

	private TextAdapter.OnItemickListener leftClick = new TextAdapter.OnItemickListener() {

		@Override
		public void onItemClick(int pos) {
			ArrayList<Area> list = areas.get(pos).getSon();
			leftIndex = pos;
			// The first entry is built with an empty child list, so clicking it reports the whole
			// area at once.
			if (list == null || list.size() == 0) {

				window.dismiss();
				selectLeftIndex = pos;
				selectArea = areas.get(pos);
				if (onSelectAreaLinstener != null) {
					onSelectAreaLinstener.onSelectArea(areas.get(pos));
				}
			} else {
				leftAdapter.setSelectIndex(pos);
				leftAdapter.notifyDataSetChanged();
				ArrayList<String> names = getNames(list, true);
				if(selectArea!=null){
					// indexOf gives -1 when the chosen area sits in another group, so no right row
					// is highlighted.
					int index=areas.get(leftIndex).getSon().indexOf(selectArea);
					rightAdapter.setSelectIndex(index);
				}else{
					rightAdapter.setSelectIndex(-1);
				}
				rightAdapter.notifyDataSetChanged(names);
			}
		}
	};
	
	private TextAdapter.OnItemickListener rightClick = new TextAdapter.OnItemickListener() {
		
		@Override
		public void onItemClick(int pos) {
			window.dismiss();
			selectLeftIndex = leftIndex;
			selectArea = areas.get(leftIndex).getSon().get(pos);
			if (onSelectAreaLinstener != null) {
				onSelectAreaLinstener.onSelectArea(areas.get(leftIndex).getSon().get(pos));
			}
		}
	};

	private ArrayList<Area> areas;

	/**
	 * data.getSon() must be non-null. An empty list is replaced by null so that no children are
	 * appended.
	 */
	public AreaWindow(Area data) {
		if (data.getSon().size() == 0) {
			data.setSon(null);
		}
		areas = new ArrayList<Area>();
		Area area = new Area();
		area.setName(getLevel(data.getLevel()));
		area.setId(data.getId());
		area.setSon(new ArrayList<Area>());
		areas.add(area);
		if (data.getSon() != null) {
			areas.addAll(data.getSon());
		}
		//添加全省
		for (Area areaTemp : areas) {
			// A child that has children, unless its name contains one of four listed city names,
			// gets itself inserted as its own first child, so its right list opens with an entry
			// that picks the whole group.
			if (areaTemp.getSon() != null && areaTemp.getSon().size() != 0&&!areaTemp.getName().contains("北京")
					&&!areaTemp.getName().contains("天津")&&!areaTemp.getName().contains("上海")&&!areaTemp.getName().contains("重庆")) {
				areaTemp.getSon().add(0, areaTemp);
			}
		}
		data.setSon(null);
		window = new PopupWindow();
		window.setBackgroundDrawable(new ColorDrawable(0x00000000));
		window.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setOutsideTouchable(true);
		window.setFocusable(false);
		rootView = LayoutInflater.from(QzcApplication.appContext).inflate(R.layout.select_area_window, null);
		window.setContentView(rootView);
		// Binds the annotated list views from rootView, so it must run before initList.
		FinalActivity.initInjectedView(this, rootView);
		initList();
	}
	
	/**
	 * Maps levels 1 to 4 to their "all" labels, and any other level to an empty string.
	 */
	private String getLevel(int level){
		String value = "";
		switch (level) {
		case 1:
			value = "全国";
			break;
		case 2:
			value = "全省";
			break;
		case 3:
			value = "全城";
			break;
		case 4:
			value = "全部";
			break;
		}
		
		return value;
	}

	public void dismiss(View view) {
		window.dismiss();
	}

	private void initList() {
		leftAdapter = new TextAdapter(QzcApplication.appContext, getNames(areas, false));
		leftAdapter.setSelectColorRes(R.color.white, R.color.gray_ee);
		left_lv.setAdapter(leftAdapter);
		leftAdapter.setOnItemickListener(leftClick);
		// Index 0 has no children, so the right list starts empty.
		rightAdapter = new TextAdapter(QzcApplication.appContext, getNames(areas.get(0).getSon(), true));
		rightAdapter.setSelectTextColorRes(R.color.blue_normal, R.color.gray_33);
		right_lv.setAdapter(rightAdapter);
		rightAdapter.setOnItemickListener(rightClick);
	}

	private ArrayList<String> getNames(ArrayList<Area> areas, boolean isright) {
		ArrayList<String> names = new ArrayList<String>();
		if (areas != null && areas.size() != 0) {
			for (int i = 0; i < areas.size(); i++) {
				Area area = areas.get(i);
				if (!isright) {
					names.add(area.getName());
				} else {
					// A first row whose level differs from the second row's is the group's own
					// entry inserted by the constructor, and it is shown by its level label. For
					// example, a level-2 area placed before level-3 children shows getLevel(2).
					if (i == 0 && areas.size() >= 2) {
						if (area.getLevel() != areas.get(1).getLevel()) {
							String name = getLevel(area.getLevel());
							names.add(name);
							continue;
						}
						
					}
					names.add(area.getName());
				}
			}
		}
		return names;
	}

	public void show(View view) {
		// Rebuilds the right list for leftIndex, but the left highlight returns to
		// selectLeftIndex. The two differ when a group was opened and no choice was made.
		ArrayList<String> names = getNames(areas.get(leftIndex).getSon(), true);
		if (selectArea != null) {
			int index = areas.get(leftIndex).getSon().indexOf(selectArea);
			rightAdapter.setSelectIndex(index);
		} else {
			rightAdapter.setSelectIndex(-1);
		}
		rightAdapter.notifyDataSetChanged(names);
		leftAdapter.setSelectIndex(selectLeftIndex);
		window.showAsDropDown(view);
	}

	public void setOnDismissListener(PopupWindow.OnDismissListener onDismissListener) {
		window.setOnDismissListener(onDismissListener);
	}

	public void SetOnSelectAreaLinstener(OnSelectAreaLinstener listener) {
		onSelectAreaLinstener = listener;
	}

	public interface OnSelectAreaLinstener {
		void onSelectArea(Area value);
	}
}
