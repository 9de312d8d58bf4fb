/*
 * Lets the user pick a case-word in two steps: on create it asks the server for the case-nature
 * list, and tapping a nature asks for that nature's case-words. Both async tasks share one loading
 * dialog, turn the JSON reply into row maps with img, dispval and storeval keys, and point
 * dataList at the new rows. The single adapter always reads dataList, so swapping that field and
 * notifying the adapter redraws the list. isAjxzChoose records which level is showing and decides
 * what a tap and the back button do. Tapping a case-word returns its dispval and storeval with
 * result code 1.
 */
package com.bradenia.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bradenia.essfgk.R;
import com.bradenia.util.DialogTool;
import com.bradenia.util.HttpUtil;
import com.bradenia.util.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择案件性质和案字的Activity
 */
public class AjxzChooseActivity extends Activity {

	private Button btn_back;// 标题栏返回按钮
	private Button btn_right;// 标题栏右边按钮
	private TextView tv_title;// 标题栏标题
	MyAdapter adapter;
	// 请求案件性质列表返回数据
	private List<Map<String, Object>> ajxzList;
	// 请求案字列表返回数据
	private List<Map<String, Object>> casewordList;
	// 用于和Adapter绑定的数据（不是和ListView绑定）
	private List<Map<String, Object>> dataList;
	private ListView lv;
	/**
	 * True while case-words are showing. It is set only after a case-word reply parses with at
	 * least one element, and the back button clears it.
	 */
	boolean isAjxzChoose = false;
	Map<String, Object> casewordMap = null;
	/**
	 * 请求数据时显示的加载对话框
	 */
	private ProgressDialog pdialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ajxz_list);
		// 获取控件
		lv = (ListView) this.findViewById(R.id.ajxz_listview);
		adapter = new MyAdapter(this);
		// 查询案件性质列表
		getAjxzList();
		// ListView点击事件
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (!isAjxzChoose) {
					// Position indexes ajxzList, which holds because dataList is ajxzList while
					// the flag is false. Concatenating with "" turns a missing storeval into the
					// text "null" rather than a null argument.
					getCasewordList("" + ajxzList.get(position).get("storeval"));
				}
				else {
					// Rows come from dataList, not from adapter.getItem, which only returns the
					// position.
					casewordMap = dataList.get(position);
					Intent intent = new Intent();
					intent.putExtra("dispval", (String) casewordMap.get("dispval"));
					intent.putExtra("storeval", (String) casewordMap.get("storeval"));
					// The caller receives result code 1 with the dispval and storeval extras.
					// Cancelling through the back button sets no result.
					AjxzChooseActivity.this.setResult(1, intent);
					AjxzChooseActivity.this.finish();
				}
			}
		});
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("选择案字");
		btn_back = (Button) this.findViewById(R.id.btn_back);
		btn_back.setText("取消");
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// At the nature level the back button closes the screen. At the case-word level it
				// shows the nature list already held, with no new request.
				if (!isAjxzChoose)
					AjxzChooseActivity.this.finish();
				else {
					dataList = ajxzList;
					adapter.notifyDataSetChanged();
					isAjxzChoose = false;
				}
			}
		});
		btn_back.setVisibility(View.VISIBLE);
		btn_right = (Button) this.findViewById(R.id.btn_right);
		btn_right.setVisibility(View.INVISIBLE);

	}

	/**
	 * 获取案件性质列表
	 */
	public void getAjxzList() {
		// 判断网络
		if (Tools.networkIsAvaiable(this)) {
			// The target url travels in the same map as the form fields under the key "url", so
			// HttpUtil.queryStringForPost gets everything from one argument. Without a network the
			// method does nothing and shows no message.
			WeakHashMap<String, String> params = new WeakHashMap<String, String>();
			String url = "case/ajxzList.html";
			url = HttpUtil.getBaseUrl(this) + url;
			params.put("url", url);
			params.put("courtno", Tools.getCourtNo(this));
			new AsyncAjxzList().execute(params);
		}
	}

	/**
	 * 获取案字列表
	 * 
	 * @param ajxz
	 *            案件性质编码
	 */
	public void getCasewordList(String ajxz) {
		// 判断网络
		if (Tools.networkIsAvaiable(this)) {
			WeakHashMap<String, String> params = new WeakHashMap<String, String>();
			String url = "case/casewordList.html";
			url = HttpUtil.getBaseUrl(this) + url;
			params.put("url", url);
			params.put("ajxz", ajxz);
			params.put("courtno", Tools.getCourtNo(this));
			new AsyncCasewordList().execute(params);
		}
	}

	/**
	 * 案件性质列表异步请求
	 * 
	 */
	private class AsyncAjxzList extends
			AsyncTask<WeakHashMap<String, String>, Integer, String> {

		@Override
		protected String doInBackground(WeakHashMap<String, String>... params) {
			return HttpUtil.queryStringForPost(params[0]);
		}

		@Override
		protected void onPostExecute(String result) {

			// pdialog was assigned in onPreExecute, which runs before this on the UI thread, so it
			// is not null here.
			if (AjxzChooseActivity.this.pdialog.isShowing()) {
				AjxzChooseActivity.this.pdialog.dismiss();
			}

			// A failed request is recognised by comparing the result with the string from
			// HttpUtil.getHttp_error().
			if (HttpUtil.getHttp_error().equals(result)) {
				DialogTool.toast(AjxzChooseActivity.this, "查询数据出错");
			} else {
				try {
					// 返回数据解析
					ajxzList = new ArrayList<Map<String, Object>>();
					JSONArray jsonArray = new JSONArray(result);
					if (jsonArray.length() > 0) {
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObj = jsonArray.getJSONObject(i);
							Map<String, Object> map = new HashMap<String, Object>();
							// The icon is stored as a resource id, and getView casts it back to
							// Integer.
							map.put("img", R.drawable.fachui);
							map.put("dispval", jsonObj.getString("DISPVAL"));
							map.put("storeval",
									jsonObj.getString("STOREVAL"));
							ajxzList.add(map);
						}
						dataList = ajxzList;
						lv.setAdapter(adapter);
					}
				} catch (JSONException e) {
					DialogTool.toast(AjxzChooseActivity.this, "查询数据出错");
				}
			}
		}

		@Override
		protected void onPreExecute() {
			pdialog = DialogTool.showLoadingDialog(AjxzChooseActivity.this);
			pdialog.show();
		}
	}

	/**
	 * 案字列表异步请求
	 * 
	 */
	private class AsyncCasewordList extends
			AsyncTask<WeakHashMap<String, String>, Integer, String> {

		@Override
		protected String doInBackground(WeakHashMap<String, String>... params) {
			return HttpUtil.queryStringForPost(params[0]);
		}

		@Override
		protected void onPostExecute(String result) {

			if (pdialog.isShowing()) {
				pdialog.dismiss();
			}

			if (HttpUtil.getHttp_error().equals(result)) {
				DialogTool.toast(AjxzChooseActivity.this, "查询数据出错");
			} else {
				try {
					// 返回数据解析，最后一项携带案字简称
					casewordList = new ArrayList<Map<String, Object>>();
					JSONArray jsonArray = new JSONArray(result);
					if (jsonArray.length() > 0) {
						// The last array element carries only the case-word prefix ABBRNAME, so
						// the loop stops before it. For example, three elements with ABBRNAME "X"
						// give two rows, and a DISPVAL of "12" is shown as "X12". A one-element
						// array gives no rows but still switches to the case-word level.
						String abbrName = jsonArray
								.getJSONObject(jsonArray.length() - 1)
								.getString("ABBRNAME");
						for (int i = 0; i < jsonArray.length() - 1; i++) {
							JSONObject jsonObj = jsonArray.getJSONObject(i);
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("img", R.drawable.book_yellow);
							map.put("dispval", abbrName
									+ jsonObj.getString("DISPVAL"));
							map.put("storeval",
									jsonObj.getString("STOREVAL"));
							casewordList.add(map);
						}
						dataList = casewordList;
						isAjxzChoose = true;
						// The adapter is already attached from the nature load, so notifying is
						// enough to show the new rows.
						adapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					// If parsing fails, dataList and the flag are unchanged, so the nature list
					// stays in place.
					DialogTool.toast(AjxzChooseActivity.this, "查询数据出错");
				}
			}
		}

		@Override
		protected void onPreExecute() {
			pdialog = DialogTool.showLoadingDialog(AjxzChooseActivity.this);
			pdialog.show();
		}
	}

	/**
	 * 
	 * @ClassName: ViewHolder
	 * @Description: 列表项控件缓存类
	 * 
	 */
	static class ViewHolder {
		/**
		 * Holds the views of one ajxz_item row, so a recycled row skips findViewById.
		 */
		public ImageView img;
		public TextView dispval;
		public TextView storeval;

	}

	/**
	 * 
	 * @ClassName: MyAdapter
	 * @Description: 数组绑定类
	 */
	public class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater = null;

		private MyAdapter(Context context) {
			// 通过inflate()来根据XML的布局描述实例化对应的view
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// dataList is non-null by the time this runs, because the adapter is only attached
			// after dataList is set.
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the row map. Nothing in this class uses the returned item.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A new row is inflated only when there is no recycled view. The holder is stored as
			// the view's tag and read back on reuse.
			if (convertView == null) {
				// 实例化viewHolder类
				holder = new ViewHolder();
				// 使用mInflater将布局找出来
				convertView = mInflater.inflate(R.layout.ajxz_item, null);
				holder.img = (ImageView) convertView.findViewById(R.id.ajxz_img);
				holder.dispval = (TextView) convertView
						.findViewById(R.id.ajxz_dispval);
				holder.storeval = (TextView) convertView
						.findViewById(R.id.ajxz_storeval);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// 将图标、显示值和存储值赋值
			holder.img.setBackgroundResource((Integer) dataList.get(position)
					.get("img"));
			holder.dispval.setText((String) dataList.get(position).get(
					"dispval"));
			holder.storeval.setText((String) dataList.get(position).get(
					"storeval"));
			// Every row shows both the display value and the stored code.
			return convertView;
		}

	}
}
