/*
 * Shows a paged list of scheduled court cases (案件排期列表) for the date and morning/afternoon values
 * passed in the launching Intent. ktxxList sends one page request through BaseAsyncTask, and its
 * callback parses the JSON into maps that it appends to or swaps into dataList; initList then
 * redraws the list through MyAdapter. The pull callbacks onRefresh and onLoadMore set the
 * pullRefreshing or pullLoading flag before asking for a page, and initList clears the flag once
 * the response is handled. Touches on the list also go to a GestureDetector, and a rightward fling
 * closes the screen.
 */
package com.bradenia.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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

@SuppressLint("ValidFragment")
public class KtxxPqListActivity extends Activity implements XListView.IXListViewListener,
		View.OnTouchListener, GestureDetector.OnGestureListener {
	private Button btn_back;
	private TextView tv_title;
	private List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
	private MyAdapter listAdapter;
	private XListView listview;
	/**
	 * Set by the scroll listener to one past the last visible position. After a load-more,
	 * initList scrolls to lastItem - 1.
	 */
	private int lastItem = 0;
	/**
	 * While true, the next page response replaces dataList instead of being appended to it.
	 */
	boolean pullRefreshing = false;
	/**
	 * While true, initList moves the list back to the last seen row after the new rows are drawn.
	 */
	boolean pullLoading = false;
	/**
	 * Holds the server's dataLength total. onLoadMore compares it with dataList.size() to decide
	 * whether more pages exist, and getAjxxqx also overwrites it.
	 */
	private int counts = 0;// 总条数
	/**
	 * One-based page number; ktxxList sends it to the server as page - 1.
	 */
	private int nowpage = 1;// 当前页

	/** 分页每页显示行数 */
	private int rowsPerPage;

	private GestureDetector mGestureDetector;// 手势

	/**
	 * Used as the queue for the postDelayed runnables in onRefresh and onLoadMore, so ktxxList and
	 * onLoad run on the main thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ktxx_list_xqcx);

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("案件排期列表");

		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setText("返回");
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				KtxxPqListActivity.this.finish();
			}
		});
		listview = (XListView) findViewById(R.id.ktxxlist1);

		// Turns on the footer load-more gesture; together with the listener on the next line, the
		// pulls reach onRefresh and onLoadMore.
		listview.setPullLoadEnable(true);
		listview.setXListViewListener(this);

		listAdapter = new MyAdapter(this);
		listview.setAdapter(listAdapter);

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Example: if the first visible position is 5 and 8 rows are visible, lastItem
				// becomes 13.
				lastItem = firstVisibleItem + visibleItemCount;
			}
		});

		try {
			// The page size comes from a string resource; a value that is not a number makes
			// parseInt throw, and the size falls back to 10.
			rowsPerPage = Integer.parseInt(this.getString(R.string.rowsPerPage));

		} catch (Exception e) {
			rowsPerPage = 10;
		}
		// 获取案件列表
		ktxxList(1);
		// The detector is wired up after the first request has started. onTouch hands every list
		// touch to it, and setLongClickable lets it see long presses.
		mGestureDetector = new GestureDetector(this);
		listview.setOnTouchListener(this);
		listview.setLongClickable(true);
	}

	/**
	 * Called after each page response. It redraws from dataList and clears pullRefreshing. After a
	 * load-more it jumps to the row just before lastItem so the view does not return to the top.
	 */
	public void initList() {
		if (listAdapter != null && listview != null) {
			listAdapter.notifyDataSetChanged();
			if (this.pullRefreshing) {
				this.pullRefreshing = false;
			}
			if (pullLoading == true) {
				listview.setSelection(lastItem - 1);
				pullLoading = false;
			}
		}
	}

	// 列表展示
	public void ktxxList(int page) {
		WeakHashMap<String, String> params = new WeakHashMap<String, String>();
		String url = "case/getKtxxListByrq.html";
		Intent intent = this.getIntent();
		// Both extras come from the Intent that started this activity; getStringExtra gives null
		// when an extra is missing.
		String amorpm = intent.getStringExtra("amorpm");
		String ktrq = intent.getStringExtra("ktrq");
		url = HttpUtil.getBaseUrl(this) + url;
		// The full endpoint travels in the same map as the request fields, under the key "url",
		// for BaseAsyncTask to use.
		params.put("url", url);
		params.put("amorpm", amorpm);
		params.put("ktrq", ktrq);
		// The page index is zero-based: page 1 is sent as "0" and page 3 as "2".
		params.put("pageIndex", String.valueOf(page - 1));
		params.put("rowsPerPage", rowsPerPage + "");// 页大小
		params.put("courtno", this.getResources().getString(R.string.fyno));// 法院id
		BaseAsyncTask baseAsyncTask = new BaseAsyncTask(this,
				new AsyncTaskListener() {
					@Override
					public void onAsyncTaskOver(String resultText) {
						// A zero total only shows the toast while nothing is displayed yet. If
						// rows already exist, the list array is still read. Any parse failure,
						// including a missing dataLength or list, toasts 查询数据出错.
						try {
							// 判断解析
							JSONObject jsonObject = new JSONObject(resultText);
							// 获取记录条数
							counts = jsonObject.getInt("dataLength");
							// 当查询条数为0时提示信息
							if (counts == 0 && dataList.size() == 0) {
								DialogTool.toast(KtxxPqListActivity.this,"未查询到符合条件的数据");
							} else {
								JSONArray list = jsonObject.getJSONArray("list");
								List<Map<String, String>> tempList = Tools
										.jsonArrayToList(list);
								// A refresh swaps in the new page as the whole list, so rows
								// already shown are not repeated. Any other response is added to
								// the end.
								if (pullRefreshing) {
									dataList = tempList;
								} else {
									dataList.addAll(tempList);
								}
							}
							// Also runs when zero rows are reported, so the pull flags are still
							// cleared.
							initList();
						} catch (Exception e) {
							DialogTool.toast(KtxxPqListActivity.this, "查询数据出错");
						}
					}
				});
		baseAsyncTask.setShowProgress(true).execute(params);
	}

	// 案件详细信息
	public void getAjxxqx(String casesn) {
		WeakHashMap<String, String> params = new WeakHashMap<String, String>();
		String url = "case/getAjxxqx.html";

		url = HttpUtil.getBaseUrl(this) + url;
		params.put("url", url);
		params.put("casesn", casesn);
		params.put("courtno", this.getResources().getString(R.string.fyno));
		BaseAsyncTask baseAsyncTask = new BaseAsyncTask(this,
				new AsyncTaskListener() {
					@Override
					public void onAsyncTaskOver(String resultText) {
						try {
							// 判断解析
							JSONObject jsonObject = new JSONObject(resultText);
							// 获取记录条数
							counts = jsonObject.getInt("dataLength");
							// 当查询条数为0时提示信息
							if (counts == 0) {
								DialogTool.toast(KtxxPqListActivity.this,
										"您没有查看该案件详情的权限");
							}
						} catch (Exception e) {
							DialogTool.toast(KtxxPqListActivity.this, "查询数据出错");
						}
					}
				});
		baseAsyncTask.setShowProgress(true).execute(params);
	}

	/**
	 * Keeps a row's child views so findViewById runs only when a row is first inflated, not each
	 * time it is reused.
	 */
	static class ViewHolder {
		public TextView index;// 序号
		public TextView ah;// 案号
		public TextView ay;// 案由
		public TextView dsr;// 当事人
		public TextView cbr;// 承办员
		public TextView ktdd;// 开庭地点
		public TextView yt;// 用途
		public ImageView img;// 图象
		public TextView btime;// 开始时间
		public TextView etime;// 结束时间
	}

	// 适配器
	public class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater = null;
		private Context mContext;

		private MyAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			mContext = context;

		}

		@Override
		public int getCount() {
			// Reads the outer dataList field on every call, so the new list that a refresh swaps
			// in is seen on the next notifyDataSetChanged.
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the row's map.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater
						.inflate(R.layout.ktxx_list_item, null);
				holder.index = (TextView) convertView.findViewById(R.id.index);
				holder.ah = (TextView) convertView.findViewById(R.id.ah);
				holder.ay = (TextView) convertView.findViewById(R.id.ay);
				holder.dsr = (TextView) convertView.findViewById(R.id.dsr);
				holder.cbr = (TextView) convertView.findViewById(R.id.cbr);
				holder.ktdd = (TextView) convertView.findViewById(R.id.ktdd);
				holder.yt = (TextView) convertView.findViewById(R.id.yt);

				holder.btime = (TextView) convertView.findViewById(R.id.btime);
				holder.etime = (TextView) convertView.findViewById(R.id.etime);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The shown index is one-based: position 0 displays "1".
			holder.index.setText((position + 1) + "");// 序号
			// Each value is looked up by its JSON key in the row map; a key missing from the row
			// gives null text.
			holder.ah.setText(dataList.get(position).get("AH"));// 案号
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
	 * Stops the header and footer spinners and stamps the refresh time. It is called right after
	 * the request starts, not when the response arrives.
	 */
	private void onLoad() {
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime(new Date().toLocaleString());
	}

	@Override
	public void onRefresh() {
		// A zero delay still defers the work until the current pull event has finished.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				pullRefreshing = true;
				nowpage = 1;
				ktxxList(nowpage);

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
				// Example: with counts 23 and 10 rows per page, pages 1 to 3 bring 23 rows, and
				// the next pull shows 没有更多数据. pullLoading is reset here because no response will
				// come back to clear it.
				if (dataList.size() != counts) {
					nowpage++;
					ktxxList(nowpage);
				} else {
					pullLoading = false;
					Toast.makeText(KtxxPqListActivity.this, "没有更多数据", Toast.LENGTH_SHORT).show();
				}
				onLoad();
			}
		}, 0);
	}

	/**
	 * A fling ending more than 100 pixels to the right of where it began closes the screen; a
	 * leftward fling does nothing. Any exception is ignored, and returning false means the fling
	 * is not reported as consumed.
	 */
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		try {
			// 向右滑动时关闭页面
			if (e1.getX() - e2.getX() > 100) {

			} else if (e2.getX() - e1.getX() > 100) {
				finish();
			}
		} catch (Exception e) {

		}
		return false;
	}

	public boolean onDown(MotionEvent e) {

		return false;
	}

	public void onLongPress(MotionEvent e) {

	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	public void onShowPress(MotionEvent e) {

	}

	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	/**
	 * Sends every list touch to the gesture detector and returns its result as this listener's
	 * answer.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		return mGestureDetector.onTouchEvent(event);
	}

}
