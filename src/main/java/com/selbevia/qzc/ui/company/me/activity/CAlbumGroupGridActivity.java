/*
 * Shows the albums of one album group in a pull-to-refresh grid, loading them page by page from
 * the album service and keeping the preview screen's shared list in step. onCreate registers with
 * the event bus, reads the intent, builds the header and adapter, then requests the first page.
 * Pulling down reloads from scratch, while pulling up or a bus request from the preview asks for
 * the page after the last loaded album id. The isLoadMore flag set before each getData call
 * decides whether a reply replaces or extends albumList. Deletions come from the adapter's
 * listener or from bus messages; a successful delete removes the entry locally and posts a bus
 * notice.
 */
package com.selbevia.qzc.ui.company.me.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.selbevia.qzc.R;
import com.selbevia.qzc.bean.Album;
import com.selbevia.qzc.bean.AlbumGroup;
import com.selbevia.qzc.bean.Photo;
import com.selbevia.qzc.config.BusProvider;
import com.selbevia.qzc.config.Envs;
import com.selbevia.qzc.service.FastJsonCallBack;
import com.selbevia.qzc.service.album.AlbumService;
import com.selbevia.qzc.service.album.AlbumServiceImpl;
import com.selbevia.qzc.ui.base.BaseActivity;
import com.selbevia.qzc.ui.company.me.adapter.AlbumGridItemAdapter;
import com.selbevia.qzc.widget.HeaderBar;
import com.selbevia.qzc.widget.pulltorefresh.ILoadingLayout;
import com.selbevia.qzc.widget.pulltorefresh.PullToRefreshBase;
import com.selbevia.qzc.widget.pulltorefresh.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONException;

public class CAlbumGroupGridActivity extends BaseActivity implements AlbumGridItemAdapter.OnDelAlbumListener {

	/**
	 * Request code that onActivityResult matches, so a RESULT_OK from the preview triggers a full
	 * reload.
	 */
	private final int REQUEST_PREVIEW = 2;

	@ViewInject(id = R.id.gv_group)
	private PullToRefreshGridView gv_group;

	private AlbumGridItemAdapter gridItemAdapter;

	private AlbumGroup albumGroup = null;
	
	private ArrayList<Album> albumList = null;
	/**
	 * Sent with every request; a reply shorter than this marks the end of data, e.g. 12 albums
	 * with pageSize 15 sets hasMore to false.
	 */
	private int pageSize = 15;
	private AlbumService albumService = null;
	/**
	 * Set before each getData call: true sends lastId and appends the reply, false replaces the
	 * whole list.
	 */
	private boolean isLoadMore = false;
	/**
	 * Handed to the preview screen so it knows whether another page can be requested.
	 */
	private boolean hasMore = true;
	
	//表示此次相片操作是自己还是别人，如果别人，就不能编辑相册了
	private boolean isMySelf = true;
	/**
	 * getStringExtra replaces this default with null when the extra is absent, which is why the
	 * click handler only forwards a non-null type.
	 */
	private String type = "C";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration must come before any bus message can reach onEventMainThread; onDestroy
		// undoes it.
		BusProvider.getEventBusInstance().register(this);
		setContentView(R.layout.activity_calbum_group_grid);
		// The intent is read first because initBar and getData depend on albumGroup and isMySelf.
		getBundleData();
		initBar();
		initData();
		setListener();
		getData();
	}

	private void getBundleData() {
		if(this.getIntent().getSerializableExtra("albumGroup") != null){
			albumGroup = (AlbumGroup)this.getIntent().getSerializableExtra("albumGroup");
		}
		
		isMySelf = this.getIntent().getBooleanExtra("isMySelf", true);
		type = this.getIntent().getStringExtra("type");
		
	}

	private void initBar() {
		HeaderBar headerBar = new HeaderBar(this);
		headerBar.setBackButton(this, getResources().getDrawable(R.drawable.back), "返回");
		if(albumGroup != null && albumGroup.getName() != null && !albumGroup.getName().equals("")){
			headerBar.setTitle(albumGroup.getName());
		}
		
		
		//自己的相册才可以编辑
if(isMySelf){
	ArrayList<Object[]> rightButtons = new ArrayList<Object[]>();
	// Each right button is an array of its label and the name of this activity's onEdit method.
	Object[] btn1 = { "编辑", "onEdit" };
	rightButtons.add(btn1);
	headerBar.setRightButton(this, rightButtons);
	
}

		setHeaderBar(headerBar.getBar());
	}

	private void initData() {
		albumService = new AlbumServiceImpl();
		albumList = new ArrayList<Album>();

		gv_group.getRefreshableView().setCacheColorHint(0);
		gv_group.getRefreshableView().setFastScrollEnabled(false);
		gv_group.setTimeTag(getClass().getSimpleName());
		// 给“上拉刷新”定制要显示的文案,如果不定制，就使用库里的默认文案。
		ILoadingLayout endLabels = gv_group.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel(getResources().getString(R.string.pull_to_refresh_pullup_label));

		// The adapter gets the same albumList instance, so later changes to the list only need
		// notifyDataSetChanged.
		gridItemAdapter = new AlbumGridItemAdapter(this,albumList,this);
		gv_group.setAdapter(gridItemAdapter);
	}

	private void setListener() {
		gv_group.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				refreshData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				isLoadMore = true;
				getData();
			}
		});

		gv_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Delete mode is switched off before opening the preview, so the grid is in normal
				// mode when the user returns.
				if(gridItemAdapter.isShowDel()){
					gridItemAdapter.setShowDel(false);
					gridItemAdapter.notifyDataSetChanged();
				}
				Intent i = new Intent(CAlbumGroupGridActivity.this,CAlbumGroupPreViewActivity.class);
				//如果是点进去查看别人的相册，那么就不为编辑状态
				
				
				
				if(type != null)i.putExtra("type", type);
				// The whole loaded list is passed so the preview can page through every album,
				// starting at the tapped position.
				i.putExtra("albumList",albumList);
				i.putExtra("curP", position);
				i.putExtra("hasMore", hasMore);
				i.putExtra("isMySelf",isMySelf);
				CAlbumGroupGridActivity.this.startActivityForResult(i,REQUEST_PREVIEW);
			}
		});

	}

	// 刷新数据
	private void refreshData() {
		isLoadMore = false;
		getData();
	}
	
	/**
	 * Bus callback on the main thread. For IMAGE_LOAD_NEXT the preview's loading flag is set
	 * before fetching, so the success callback in getData knows to pass the new page on to the
	 * preview.
	 */
	public void onEventMainThread(Message msg){
		if(msg.what == Envs.IMAGE_LOAD_NEXT){//点滑动到底，加载下一页
			CAlbumGroupPreViewActivity.setIsLoadingNext(true);
			isLoadMore = true;
			getData();
		}
		
		if(msg.what == Envs.ALBUM_UPDATE){//删除相片，参数不一样，得分别处理是否最后一张
			Photo photo = (Photo)msg.obj;
			// arg1 0 means one photo was removed and only local data changes. arg1 1 means the
			// album's last photo went, so the whole album is deleted, with curP -1 so delAlbum
			// takes the album id and position from the photo.
			if(msg.arg1 == 0){//直接刷新本地数据
				refreshLocalData(photo);
			}
			if(msg.arg1 == 1){//如果是最后一张了
				delAlbum(-1,photo);
			}
		}else if(msg.what == Envs.ALBUM_CLOSE){//关闭页面
			finish();
		}
	}
	
	/**
	 * photo.getPos() is the album's index in albumList and getCurNum() is the photo's index in
	 * that album's son list. The photo is removed and the album count lowered only when that index
	 * is in range; e.g. with 3 photos, curNum 3 changes nothing.
	 */
	private void refreshLocalData(Photo photo) {
		if(photo != null){
			int curP = photo.getPos();
			Album album = albumList.get(curP);
			if(album != null){
				ArrayList<Photo> photoList = (ArrayList<Photo>)album.getSon();
				if(photoList != null && photoList.size() > photo.getCurNum()){
					photoList.remove(photo.getCurNum());
					album.setNum(album.getNum() - 1);
				}
			}
			gridItemAdapter.notifyDataSetChanged();
		}
		
	}

	private void getData() {
		// Delete mode is cleared before the list changes, so delete markers are not left showing
		// while positions are about to shift.
		if(gridItemAdapter.isShowDel()){
			gridItemAdapter.setShowDel(false);
			gridItemAdapter.notifyDataSetChanged();
		}
		RequestParams params = new RequestParams();
		params.put("classId", albumGroup.getId());
		// lastId is sent only when appending to a non-empty list; with an empty list a load-more
		// fetches the first page.
		if(isLoadMore && albumList.size() > 0){
			long lastId = albumList.get(albumList.size()-1).getId();
			params.put("lastId", lastId);//Long
		}
		params.put("pageSize", pageSize);
		params.put("getPhoto", true);
		
		albumService.getAlbumList(params, new FastJsonCallBack<Album>() {
			@Override
			public void onSuccess(List<Album> list) {
				stopPulling(true);
				if(list != null){
					if(isLoadMore){
						albumList.addAll(list);
					}else {
						albumList.clear();
						albumList.addAll(list);
					}
					if (list.size() >= pageSize) {
						gv_group.setNoMoreData(false);
						hasMore = true;
					} else {
						gv_group.setNoMoreData(true);
						hasMore = false;
					}
				}else {
					if(isLoadMore){
						//数据加载完
						gv_group.setNoMoreData(true);
						hasMore = false;
					}else {//数据为空
						albumList.clear();
					}
				}
				gridItemAdapter.notifyDataSetChanged();
				// When the preview asked for the next page, its static hasMore and album list are
				// updated from this reply and its loading flag is cleared, even if the reply is
				// empty.
				if(CAlbumGroupPreViewActivity.isLoadingNext){//如果当前已经在加载下一页相片了
					if (list != null && list.size() > 0) {
						if (list.size() >= pageSize) {
							CAlbumGroupPreViewActivity.hasMore = true;
						} else {
							CAlbumGroupPreViewActivity.hasMore = false;
						}
						//现有请求回来的新数据加到list中
						CAlbumGroupPreViewActivity.setAlbumList(albumList);
					}else {//已经没有更多了
						CAlbumGroupPreViewActivity.hasMore = false;
						CAlbumGroupPreViewActivity.setAlbumList(albumList);
					}
					
					CAlbumGroupPreViewActivity.setIsLoadingNext(false);
					
				}
				
			}
			@Override
			public void onFailure() {
				super.onFailure();
				//隐藏下拉/上拉的加载
				stopPulling(false);
			}
		});
	}

	/**
	 * 数据加载完成后停止下拉/上拉刷新动画
	 * 
	 * @param isSuccess
	 *            是否加载成功
	 */
	public void stopPulling(boolean isSuccess) {
		// Success and failure end the refresh animation through different completion calls.
		if (isSuccess) {
			gv_group.onRefreshSuccessComplete();
		} else {
			gv_group.onRefreshComplete();
		}
	}
	
	 /**
	  * Toggles the adapter's delete mode on each press of the header's edit button.
	  */
	 private void onEdit(View view) {
		 if(gridItemAdapter != null){
			 gridItemAdapter.setShowDel(!gridItemAdapter.isShowDel());
			 gridItemAdapter.notifyDataSetChanged();
		 }
	}
	 
	 @Override
	public void delAlbum(final int curP,final Photo photo) {
		
		 int alId = 0 ;
		 if(photo == null){
			 Album album = albumList.get(curP);
			 alId = (int)album.getId();
		 }else {
			 alId = photo.getAlbumId();
		 }	 
			 
		 RequestParams params = new RequestParams();
		 params.put("albumId", alId);
		 albumService.delAlbum(params, new JsonHttpResponseHandler(){
			@Override
		    public void onSuccess(int statusCode, org.apache.http.Header[] headers, org.json.JSONObject response) {
		    	super.onSuccess(statusCode, headers, response);
		    	try {
					if(response.getInt("code") == 200){	
						// Removal is by index. On the photo path the preview also receives the
						// shortened list.
						if(curP >= 0){
							albumList.remove(curP);
							gridItemAdapter.notifyDataSetChanged();
						}else if(photo != null){
							int pos = photo.getPos();
							albumList.remove(pos);
							CAlbumGroupPreViewActivity.setAlbumList(albumList);
							gridItemAdapter.notifyDataSetChanged();
						}
						
						//通知相册已删除
						Message msg = Message.obtain();
						msg.what = Envs.DELETEALBUM_SUCCESS;
						BusProvider.getEventBusInstance().post(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
		    }
		 });
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		BusProvider.getEventBusInstance().unregister(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other result leaves the grid as it is.
		if(requestCode == REQUEST_PREVIEW && resultCode == RESULT_OK){
			refreshData();
		}
	}
	
}
