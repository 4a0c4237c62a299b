/*
 * Renders NearbyC entries as rows with a rounded avatar, name, a prefixed main business line, a
 * title and one last field showing either a formatted distance or a city name. The constructor
 * reads the saved search area and the current account once; an account of type 3 sets isG. For
 * that last field, living-pay mode without isG shows the distance. Otherwise, without isG and with
 * the search area's id equal to the current area's id, it shows the distance. In every other case
 * it shows the city name if non-empty, else the distance.
 */
package com.selbevia.qzc.ui.common.discover.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbevia.qzc.QzcApplication;
import com.selbevia.qzc.R;
import com.selbevia.qzc.bean.Account;
import com.selbevia.qzc.bean.Area;
import com.selbevia.qzc.bean.NearbyC;
import com.selbevia.qzc.ui.base.BaseAdapter;
import com.selbevia.qzc.util.AccountManager;
import com.selbevia.qzc.util.AreaManager;
import com.selbevia.qzc.util.ImageUtils;
import com.selbevia.qzc.util.SPUtils;
import com.selbevia.qzc.util.StringMatchingUtil;

import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class CompanyItemAdapter extends BaseAdapter<NearbyC> {
	/**
	 * Set only by the three-argument constructor; the shorter constructors pass false.
	 */
	private boolean isFromLivingPay = false;
    private Account account = null;
    /**
     * Read once from SPUtils under "search_area_key" when the adapter is built; a later change to
     * the saved area is not seen by this adapter.
     */
    private Area search_area; //搜索的地域
    /**
     * True only when a current account exists and its type is 3.
     */
    private boolean isG = false;
	
	public CompanyItemAdapter(Context context) {
		this(context, null);
	}

	public CompanyItemAdapter(Context context, List<NearbyC> data) {
		this(context, data, false);
	}

	public CompanyItemAdapter(Context context, List<NearbyC> data,
			boolean isFromLivingPay) {
		super(context, data);
		this.isFromLivingPay = isFromLivingPay;
		
		search_area = SPUtils.getObject(QzcApplication.appContext, "search_area_key", Area.class);
        account = AccountManager.getInstance().getCurrentAccount();
        if(account != null && account.getType() == 3){
            isG = true;
        }else{
            isG = false;
        }
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;

		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.adapter_companyitem,
					parent, false);
			// 仅是初始化注解布局用。
			FinalActivity.initInjectedView(viewHolder, convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		NearbyC nearbyC = data.get(position);

		// A null or empty picture shows the default avatar, so a recycled row never keeps the
		// previous row's image.
		if (nearbyC.getPic() != null && !nearbyC.getPic().equals("")) {
			ImageUtils.getInstance().displayFilletImage(viewHolder.img_mainpic,
					nearbyC.getPic());
		} else {
			viewHolder.img_mainpic.setImageResource(R.drawable.default_avatar);
		}

		// Each text field is set to "" when its value is null, so recycled rows never show stale
		// text.
		if (nearbyC.getName() != null) {
			viewHolder.txt_name.setText(nearbyC.getName());
		} else {
			viewHolder.txt_name.setText("");
		}

		if (nearbyC.getMainBusiness() != null) {
			viewHolder.txt_mainbusi.setText("主营:"
					+ nearbyC.getMainBusiness());
		} else {
			viewHolder.txt_mainbusi.setText("");
		}

		if (nearbyC.getTitle() != null) {
			viewHolder.txt_title.setText(nearbyC.getTitle());
		} else {
			viewHolder.txt_title.setText("");
		}

		if (isFromLivingPay && !isG) {
			viewHolder.txt_distance.setText(StringMatchingUtil.getMStr(""
					+ nearbyC.getDist()));
		} else {
		    // For example, a non-G user not in living-pay mode, whose search area has the same id
		    // as the current area, sees the distance; if the ids differ, they see the city name
		    // when one is set. The ids are compared with ==.
		    if(!isG && search_area != null && 
		            (AreaManager.getInstance().getCurrentArea().getId()
		            == search_area.getId())){ //搜索的地域即当前地域
		        viewHolder.txt_distance.setText(StringMatchingUtil.getMStr(""
                        + nearbyC.getDist()));
		    }else{
		        // A null or empty city name falls back to the formatted distance.
		        if (nearbyC.getCityName() != null
		                && !nearbyC.getCityName().equals("")) {
                    viewHolder.txt_distance.setText(nearbyC.getCityName());
                } else {
                    viewHolder.txt_distance.setText(StringMatchingUtil.getMStr(""
                            + nearbyC.getDist()));
                }
            }
			
		}
		return convertView;
	}

	private class ViewHolder {
		@ViewInject(id = R.id.img_mainpic)
		ImageView img_mainpic;
		@ViewInject(id = R.id.txt_name)
		TextView txt_name;
		@ViewInject(id = R.id.txt_mainbusi)
		TextView txt_mainbusi;
		@ViewInject(id = R.id.txt_title)
		TextView txt_title;
		@ViewInject(id = R.id.txt_distance)
		TextView txt_distance;
	}
}
