/*
 * Lets the user pick either a refund fee type or a case cause, and returns the choice to the
 * calling activity as result extras. The caller's "d_id" extra sets the mode. With "FEENAME", one
 * flat list loads and the first tap returns. With any other value, case-nature entries load first,
 * and tapping one requests the case causes filed under it. Both lists come from AsyncTasks that
 * parse JSON into maps with "img", "dispval" and "storeval" keys. dataList points at whichever
 * list is shown, so one adapter renders both levels, and isAjxzChoose records the level for the
 * click handler and the back button.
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
 * 返还诉讼费时，选择费用种类，案由时，先选择案件性质，在选择具体案由
 * 
 */
public class FyzlOrAyChooseActivity extends Activity {

	private Button btn_back, btn_right;
	private TextView tv_title;
	private ListView lv;
	private String d_id;
	/**
	 * dataList is reassigned to ajxzList or casewordList rather than copied, so switching levels
	 * is a reference swap followed by notifyDataSetChanged.
	 */
	private List<Map<String, Object>> dataList, casewordList, ajxzList;
	MyAdapter adapter;

	boolean isAjxzChoose = false; // 判断显示的列表是案件性质列表还是案由列表
	Map<String, Object> casewordMap = null; // 保存选择的案由
	/**
	 * Both tasks share this field: each onPreExecute replaces it, and each onPostExecute dismisses
	 * whichever dialog it holds at that moment.
	 */
	private ProgressDialog pdialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ajxz_list);

		lv = (ListView) findViewById(R.id.ajxz_listview);
		adapter = new MyAdapter(FyzlOrAyChooseActivity.this);
		// The request starts before d_id is assigned below, which is harmless because
		// getSszlOrAyList reads the extra from the intent itself; the adapter is attached to lv
		// only when this first list arrives.
		getSszlOrAyList();
		d_id = getIntent().getStringExtra("d_id");

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (!isAjxzChoose && !"FEENAME".equals(d_id)) { // 如果是显示案件性质，则进行查询该案件性质下的案由
					// At this level dataList is ajxzList, so the tapped position indexes ajxzList
					// directly; in FEENAME mode the first list is final and every tap falls
					// through to the return branch.
					getCasewordList("" + ajxzList.get(position).get("storeval"));
				} else {
					casewordMap = dataList.get(position);
					Intent intent = new Intent();
					intent.putExtra("dispval", (String) casewordMap
							.get("dispval"));
					intent.putExtra("storeval", (String) casewordMap
							.get("storeval"));
					if ("FEENAME".equals(d_id))
						setResult(1, intent); // 如果是返还费用种类则返回值为1
					else
						setResult(2, intent); // 如果是案由则返回值为2

					finish();
				}
			}
		});

		tv_title = (TextView) findViewById(R.id.tv_title);
		if ("FEENAME".equals(d_id))
			tv_title.setText("选择费用种类");
		else
			tv_title.setText("选择案由");
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setText("取消");
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back steps from the case-cause level to the case-nature level; only at the top
				// level does it close the screen, with no result set.
				if (!isAjxzChoose) {
					finish();
				} else {
					dataList = ajxzList;
					adapter.notifyDataSetChanged();
					isAjxzChoose = false;
				}
			}
		});

		btn_back.setVisibility(View.VISIBLE);
		btn_right = (Button) findViewById(R.id.btn_right);
		btn_right.setVisibility(View.INVISIBLE);
	}

	/**
	 * 获取返还种类或案由信息
	 */
	public void getSszlOrAyList() {
		// Without a network nothing is requested, the adapter is never attached and the list stays
		// empty.
		if (Tools.networkIsAvaiable(FyzlOrAyChooseActivity.this)) {
			WeakHashMap<String, String> params = new WeakHashMap<String, String>();
			String path = "tjjz/getFyzlOrAyList.html";
			String d_id = getIntent().getStringExtra("d_id");

			String url = HttpUtil.getBaseUrl(FyzlOrAyChooseActivity.this)
					+ path;
			// The target URL travels in the same map as the form fields, and the whole map goes to
			// HttpUtil.queryStringForPost.
			params.put("url", url);
			params.put("d_id", d_id);
			new AsyncSszlOrAyList().execute(params);
		}
	}

	/**
	 * 获取案由信息
	 */
	public void getCasewordList(String ajxz) {
		if (Tools.networkIsAvaiable(FyzlOrAyChooseActivity.this)) {
			WeakHashMap<String, String> params = new WeakHashMap<String, String>();
			String path = "case/casewordList.html";

			String url = HttpUtil.getBaseUrl(FyzlOrAyChooseActivity.this)
					+ path;
			params.put("url", url);
			params.put("ajxz", ajxz);
			// The court number from Tools is sent with the chosen case nature.
			params.put("courtno", Tools.getCourtNo(FyzlOrAyChooseActivity.this));
			new AsyncCasewordList().execute(params);
		}
	}

	/**
	 * 获取案由信息异步线程
	 * 
	 */
	private class AsyncCasewordList extends
			AsyncTask<WeakHashMap<String, String>, Integer, String> {
		@Override
		protected void onPreExecute() {
			pdialog = DialogTool.showLoadingDialog(FyzlOrAyChooseActivity.this);
			pdialog.show();
		}

		@Override
		protected String doInBackground(WeakHashMap<String, String>... param) {
			return HttpUtil.queryStringForPost(param[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			if (pdialog.isShowing()) {
				pdialog.dismiss();
			}

			// A result equal to HttpUtil.getHttp_error() marks a failed request; the case-nature
			// list stays on screen.
			if (HttpUtil.getHttp_error().equals(result)) {
				DialogTool.toast(FyzlOrAyChooseActivity.this, "查询数据出错");
				return;
			} else {
				try {
					casewordList = new ArrayList<Map<String, Object>>();
					JSONArray json = new JSONArray(result);
					// An empty array leaves dataList and isAjxzChoose unchanged, so the user stays
					// on the case-nature level.
					if (json.length() > 0) {
						// The last element is not a record but carries the ABBRNAME prefix, so the
						// loop stops one short of it; for example, an array of three objects
						// yields two entries, each shown as ABBRNAME followed by its DISPVAL.
						String abbrName = json.getJSONObject(json.length() - 1)
								.getString("ABBRNAME");
						// 拼装列表数据
						for (int i = 0; i < json.length() - 1; i++) {
							JSONObject record = json.getJSONObject(i);
							Map<String, Object> mapRecord = new HashMap<String, Object>();
							mapRecord.put("img", R.drawable.book_yellow);
							mapRecord.put("dispval", abbrName
									+ record.getString("DISPVAL"));
							mapRecord
									.put("storeval", record.getString("STOREVAL"));
							casewordList.add(mapRecord);
						}
						dataList = casewordList;
						// From here a tap returns a result and back restores the case-nature list.
						isAjxzChoose = true;
						adapter.notifyDataSetChanged();
					} else {
						return;
					}
				} catch (Exception e) {
					DialogTool.toast(FyzlOrAyChooseActivity.this, "查询数据出错");
				}
			}
		}
	}

	/**
	 * 获取返还诉讼费种类或案件性质信息异步线程
	 * 
	 */
	private class AsyncSszlOrAyList extends
			AsyncTask<WeakHashMap<String, String>, Integer, String> {
		@Override
		protected void onPreExecute() {
			pdialog = DialogTool.showLoadingDialog(FyzlOrAyChooseActivity.this);
			pdialog.show();
		}

		@Override
		protected String doInBackground(WeakHashMap<String, String>... param) {
			return HttpUtil.queryStringForPost(param[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			if (pdialog.isShowing()) {
				pdialog.dismiss();
			}

			if (HttpUtil.getHttp_error().equals(result)) {
				DialogTool.toast(FyzlOrAyChooseActivity.this, "查询数据出错");
				return;
			} else {
				try {
					ajxzList = new ArrayList<Map<String, Object>>();
					JSONArray json = new JSONArray(result);
					if (json.length() > 0) {
						// 拼装列表数据
						for (int i = 0; i < json.length(); i++) {
							JSONObject record = json.getJSONObject(i);
							Map<String, Object> mapRecord = new HashMap<String, Object>();
							mapRecord.put("img", R.drawable.fachui);
							mapRecord
									.put("dispval", record.getString("DISPVAL"));
							mapRecord
									.put("storeval", record.getString("STOREVAL"));
							ajxzList.add(mapRecord);
						}

						dataList = ajxzList;
						// The adapter is attached only once dataList is set, because getCount
						// reads dataList directly; later switches rely on notifyDataSetChanged.
						lv.setAdapter(adapter);
					} else {
						return;
					}
				} catch (JSONException jsone) {
					DialogTool.toast(FyzlOrAyChooseActivity.this, "查询数据出错");
				}
			}
		}
	}

	/**
	 * Every call reads the activity's dataList field, so the adapter follows whichever list that
	 * field currently refers to.
	 */
	public class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater = null;

		private MyAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return dataList.size();
		}

		/**
		 * This returns the position, not the row map; the click handler reads rows from dataList
		 * instead.
		 */
		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// The ListView recycles row views: a new one is inflated with its child views cached
			// in a ViewHolder tag, and a recycled one supplies its cached holder.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater
						.inflate(R.layout.ajxz_item, null);
				holder.img = (ImageView) convertView
						.findViewById(R.id.ajxz_img);
				holder.dispval = (TextView) convertView
						.findViewById(R.id.ajxz_dispval);
				holder.storeval = (TextView) convertView
						.findViewById(R.id.ajxz_storeval);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// "img" holds a drawable resource id stored as an Integer.
			holder.img.setBackgroundResource((Integer) dataList.get(position)
					.get("img"));
			holder.dispval.setText((String) dataList.get(position)
					.get("dispval"));
			holder.storeval.setText((String) dataList.get(position).get(
					"storeval"));
			return convertView;
		}
	}

	static class ViewHolder {
		public ImageView img;
		public TextView dispval;
		public TextView storeval;
	}
}
