/*
 * Shows a paged list of hearing records that the getKtxxList query returns for a Search, which is
 * either passed to the constructor or read back from saved state. onActivityCreated loads page 1.
 * Pull-to-refresh reloads page 1, and pull-up asks ktxxList for nowpage+1. The async reply sets
 * counts from "dataLength" and then appends to dataList or, during a refresh, replaces it.
 * initList then redraws the rows and clears the pull flags. MyAdapter reads the dataList field
 * directly, so row changes appear only once initList notifies it.
 */
package com.bradenia.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bradenia.bean.Search;
import com.bradenia.common.XListView;
import com.bradenia.essfgk.R;
import com.bradenia.service.AsyncTaskListener;
import com.bradenia.service.BaseAsyncTask;
import com.bradenia.util.DialogTool;
import com.bradenia.util.HttpUtil;
import com.bradenia.util.Tools;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 开庭信息
 */
@SuppressLint("ValidFragment")
public class KtxxListFragment extends Fragment implements XListView.IXListViewListener{
	private MyAdapter listAdapter;
	private XListView listview;
	/**
	 * One map per row. Load-more appends to it and refresh swaps in a new list. The adapter reads
	 * this field each time, so a swapped list is the one it draws.
	 */
	private List<Map<String,String>> dataList=new ArrayList<Map<String,String>>();
	/**
	 * Number of rows up to and including the last visible one, kept by the scroll listener. After
	 * load-more it is used to keep the list's position.
	 */
	private int lastItem =0;
	/**
	 * Raised by onRefresh before its request so that the reply replaces rows instead of appending
	 * them. It is lowered by initList or when no network is available.
	 */
	boolean pullRefreshing = false;
	boolean pullLoading = false;
	/**
	 * Total row count from the last reply's "dataLength". Load-more stops once dataList holds
	 * exactly this many rows.
	 */
	private int counts=0;
	private int nowpage=1;//当前页码
	private int rowsPerPage;//每页显示行数
	private Search search;
	
	/**
	 * The system rebuilds the fragment through this constructor. search is then null until
	 * onCreateView reads it from the bundle.
	 */
	public KtxxListFragment(){
		
	}
	
	public KtxxListFragment(Search search){
		this.search=search;
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
		// Only a null search is taken from the bundle, so a search handed to the constructor is
		// kept.
		if(search==null&&savedInstanceState!=null){
			search=(Search) savedInstanceState.get("search");
		}
		
		// The layout's root view must itself be the XListView for this cast to hold.
		listview=(XListView) inflater.inflate(R.layout.ktxx_list_main, null);
		// Enables the pull-up footer that triggers onLoadMore.
		listview.setPullLoadEnable(true);
		listview.setXListViewListener(this);

		listAdapter=new MyAdapter(getActivity());
		listview.setAdapter(listAdapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(getActivity()==null){
					return;
				}
				
			}
		});
		
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView absListView,int scrollState) {
			}
			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
				// For example, with row 0 first and 8 rows visible, lastItem is 8, and a later
				// load-more selects row 7.
				lastItem=firstVisibleItem+visibleItemCount;
			}
		});
		return listview;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		try{
			
			// The page size is read before the first request because it is sent as "rowsPerPage".
			// A resource that does not parse as a whole number falls back to 10.
			this.rowsPerPage=Integer.parseInt(getString(R.string.rowsPerPage));
		}catch (Exception e) {
			this.rowsPerPage=10;
		}
		// This runs after onCreateView, so the list and adapter already exist when the reply
		// reaches initList.
		ktxxList(search, 1);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("search", search);
	}
	/**
	 * Redraws the rows after a reply, then ends whichever pull was active. After load-more it
	 * selects row lastItem-1, which keeps the view on the last row seen before the new rows were
	 * added. If the list or adapter is not built yet, it does nothing and leaves both flags as
	 * they are.
	 */
	public void initList() {
		if (listAdapter != null && listview != null) {
			listAdapter.notifyDataSetChanged();
			if (pullRefreshing){
				pullRefreshing = false;
			}
			if (pullLoading) {
				listview.setSelection(lastItem-1); 
				pullLoading = false;
			} 
		}
	}
	
	/**
	 * page counts from 1 and is sent counting from 0 as "pageIndex", so page 3 sends "2". With a
	 * null search it returns without sending anything. nowpage is set as soon as a request starts,
	 * before any reply.
	 */
	public void ktxxList(Search search ,int page) {
		if(search==null){
			return;
		}
		if(Tools.networkIsAvaiable(getActivity())){
			nowpage=page;
			WeakHashMap<String, String> params=new WeakHashMap<String, String>();
			String url ="case/getKtxxList.html";
			url=HttpUtil.getBaseUrl(getActivity())+url;
			// The full address goes into the map under "url", alongside the query fields.
			params.put("url", url);
			params.put("btime", search.getBtime());
			params.put("etime", search.getEtime());
			params.put("bnd", search.getBnd());
			params.put("end", search.getEnd());
			params.put("caseword", search.getCaseword());
			params.put("bh1", search.getBh1());
			params.put("bh2", search.getBh2());
			params.put("cbr", search.getCbr());
			params.put("cbbm", search.getCbbm());
			// The court number comes from the fyno string resource, not from search.
			params.put("courtno", getResources().getString(R.string.fyno));
			params.put("pageIndex", String.valueOf(page-1));
			params.put("rowsPerPage", this.rowsPerPage+"");
			new BaseAsyncTask(getActivity(), new AsyncTaskListener() {
				@Override
				public void onAsyncTaskOver(String result) {
					// A reply that arrives after the fragment has left its activity is dropped.
					if(!isAdded()){
						return;
					}
					try {
						JSONObject jsonObject=new JSONObject(result);
						counts=jsonObject.getInt("dataLength");
						// When the total is zero and no rows are held, the reply only shows a
						// toast. initList still runs so that any pull in progress ends.
						if(counts==0&&dataList.size()==0){
							
							DialogTool.toast(getActivity(), "未查询到符合条件的数据");
						}else {
							JSONArray jsonArray=jsonObject.getJSONArray("list");
							List<Map<String, String>> temp=Tools.jsonArrayToList(jsonArray);
							// A refresh makes this page the whole list. Otherwise the new rows are
							// appended, so 10 held plus 10 received gives 20.
							if(pullRefreshing){
								dataList=temp;
							}else {
								dataList.addAll(temp);
							}
						}
						initList();
					} catch (Exception e) {
						// A reply that is not JSON, or lacks "dataLength" or "list", toasts
						// 查询数据出错.
						DialogTool.toast(getActivity(), "查询数据出错");
					}
				}
			}).setShowProgress(true).execute(params);
		}else{
			// No request runs, so the pull that asked for it leaves the rows and page as they were.
			pullRefreshing=false;
			pullLoading=false;
		}
	}
	
	/**
	 * Turns each dataList row into a ktxx_list_item view. getCount follows the current field, so
	 * it stays right after a refresh swaps the list.
	 */
	public class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater = null;
		private Context mContext;

		private MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
			this.mContext = context;
		}

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the row. The row itself is dataList.get(position).
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView,ViewGroup parent) {
			ViewHolder holder = null;
			// 下面是根据item布局文件得来
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.ktxx_list_item, null);
				holder.index = (TextView) convertView.findViewById(R.id.index);
				holder.ah = (TextView) convertView.findViewById(R.id.ah);//案号
				holder.ay = (TextView) convertView.findViewById(R.id.ay);//案由
				holder.dsr = (TextView) convertView.findViewById(R.id.dsr);//当事人
				holder.cbr = (TextView) convertView.findViewById(R.id.cbr);//承办人
				holder.ktdd = (TextView) convertView.findViewById(R.id.ktdd);//开庭地点
				holder.yt = (TextView) convertView.findViewById(R.id.yt);//用途
				holder.btime = (TextView) convertView.findViewById(R.id.btime);//开始时间
				holder.etime = (TextView) convertView.findViewById(R.id.etime);//结束时间
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The row number starts at 1, so position 0 shows "1".
			holder.index.setText((position+1)+"");
			// Each field is looked up by its upper-case key in the row's map. A key the row lacks
			// yields null.
			holder.ah.setText(dataList.get(position).get("AH"));
			holder.ay.setText(dataList.get(position).get("SAAY1"));
			holder.dsr.setText(dataList.get(position).get("DSR"));
			holder.cbr.setText(dataList.get(position).get("CBR"));
			holder.ktdd.setText(dataList.get(position).get("KTDD"));
			holder.yt.setText(dataList.get(position).get("YT"));
			holder.btime.setText(dataList.get(position).get("BTIME"));
			holder.etime.setText(dataList.get(position).get("ETIME"));
			return convertView;
		}
	}

	/**
	 * Caches one row's text views so that recycled rows skip findViewById.
	 */
	static class ViewHolder {
		public TextView index;
		public TextView ah;
		public TextView ay;
		public TextView dsr;
		public TextView cbr;
		public TextView ktdd;
		public TextView yt;
		public TextView btime;
		public TextView etime;
		public ImageView img;
	}
	
	/**
	 * Its handleMessage acts on no message. It serves only the pull callbacks' postDelayed, which
	 * runs their work on a later pass of the thread that built this fragment, after the listener
	 * has returned.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(Message msg){
			switch (msg.what) {
			
			default:
				break;
			}
		}
	};
	
	/**
	 * Stops both the header and the footer animations and stamps the current local time. The pull
	 * callbacks call it straight after starting a request, so the animation ends before the reply
	 * arrives.
	 */
	private void onLoad() {
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime(new Date().toLocaleString());
	}

	@Override
	public void onRefresh() {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The flag is raised before the request so that the reply replaces the rows
				// instead of appending.
				pullRefreshing = true;
				ktxxList(search, 1);
				onLoad();
			}
		}, 0);
	}

	@Override
	public void onLoadMore() {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				pullLoading = true;
				// Another page is requested only while the rows held differ from the server's
				// "dataLength" total. Otherwise the flag is cleared here, because no load will
				// reach initList to clear it. ktxxList moves nowpage on only when the request runs.
				if(dataList.size() != counts){
					ktxxList(search, nowpage+1);
				} else {
					pullLoading = false;
					Toast.makeText(getActivity(), "没有更多数据", Toast.LENGTH_SHORT).show();
				}
				onLoad();
			}
		}, 0);
	}
	
}
