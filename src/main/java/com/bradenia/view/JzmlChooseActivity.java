/*
 * Lists the dossier directories for the records returned for casesn as an expandable list, and
 * opens the evidence viewer for a chosen directory. onCreate reads casesn and courtnoChoosed from
 * the launching intent and wires the list. getJzmlList then posts casesn to case/jzmlList.html
 * through AsyncJzmlList. Its onPostExecute fills ajxxList with one map per record and jzmlMap with
 * that record's directory rows, keyed by the record's index, and only then attaches listAdapter,
 * which reads both collections. A child click passes the row's ajsn and mlxh, with courtnoChoosed,
 * on to DzjzImageViewer.
 */
package com.bradenia.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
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

public class JzmlChooseActivity extends Activity {

	private ProgressDialog pdialog = null;
	private TextView tv_title;
	private Button btn_back;
	private Button btn_right;

	/**
	 * One map per group, in reply order, holding ajsn, ajlb (the group caption) and bjzys; group
	 * position i is index i here.
	 */
	private List<Map<String, String>> ajxxList = new ArrayList<Map<String, String>>();
	ExpandableListView listView;
	ExpandableListAdapter adapter;
	/**
	 * Directory rows per group, keyed by the group index as a string ("0", "1", ...) so that key
	 * i+"" pairs with ajxxList index i. Every group gets an entry, possibly an empty list, which
	 * getChildrenCount depends on.
	 */
	Map<String, List<Map<String, String>>> jzmlMap = new HashMap<String, List<Map<String, String>>>();
	private String casesn;//查询包含卷宗目录的参数值
	private String courtnoChoosed;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dzjz_jzml_list);
		Intent i = this.getIntent();
		casesn = i.getStringExtra("casesn");
		courtnoChoosed = i.getStringExtra("courtnoChoosed");
		listView = (ExpandableListView) this.findViewById(R.id.list);
		// The adapter is built here but set on listView only after the reply is parsed, so until
		// then the list shows nothing and no child click can happen.
		adapter = new listAdapter();
		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				// A row whose ys value is empty or "0" only gets a toast; any other value opens
				// the viewer with that row's ajsn and mlxh.
				String ys=((Map<String, String>) adapter.getChild(groupPosition, childPosition)).get("ys");

				if(Tools.isEmpty(ys)||"0".equals(ys)){//没有证据
					DialogTool.toast(JzmlChooseActivity.this, "此目录中没有电子卷宗");
				}else{					
					// 根据ajsn( 案卷SN)mlxh（目录序号）查询目录关联的证据文件
					Intent intent = new Intent(JzmlChooseActivity.this,DzjzImageViewer.class);
					intent.putExtra("ajsn", ((Map<String, String>) adapter.getChild(groupPosition, childPosition)).get("ajsn"));
					intent.putExtra("mlxh", ((Map<String, String>) adapter.getChild(groupPosition, childPosition)).get("mlxh"));
					intent.putExtra("courtnoChoosed", courtnoChoosed);
					JzmlChooseActivity.this.startActivity(intent);
				}

				// Returning true marks the click as handled.
				return true;
			}
		});
		initComponent();
		getJzmlList();
	}

	public void initComponent() {

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("选择卷宗");

		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setText("关闭");
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				JzmlChooseActivity.this.finish();
			}
		});

		btn_right = (Button) findViewById(R.id.btn_right);
		btn_right.setVisibility(View.INVISIBLE);
	}

	public void getJzmlList() {
		// Without network nothing is sent, no loading dialog shows and the list stays without an
		// adapter.
		if (Tools.networkIsAvaiable(JzmlChooseActivity.this)) {
			WeakHashMap<String, String> params = new WeakHashMap<String, String>();
			String url = "case/jzmlList.html";
			url = HttpUtil.getBaseUrl(JzmlChooseActivity.this) + url;
			params.put("url", url);
			params.put("casesn", casesn);
			// The params map carries the target url along with the form field casesn into
			// HttpUtil.queryStringForPost.
			new AsyncJzmlList().execute(params);
		}
	}

	/**
	 * 异步执行HTTP请求
	 */

	private class AsyncJzmlList extends AsyncTask<WeakHashMap    <String,String>, Integer, String> {
		@Override
		protected String doInBackground(WeakHashMap<String,String>... params) {
			return HttpUtil.queryStringForPost(params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			// pdialog is assigned in onPreExecute, which runs on the UI thread before the request
			// starts, so it is set by the time this runs.
			if (pdialog.isShowing()) {
				pdialog.dismiss();
			}
			// A reply equal to HttpUtil's error marker is not parsed at all.
			if (HttpUtil.getHttp_error().equals(result)) {
				DialogTool.toast(JzmlChooseActivity.this, "查询数据出错");
				} else {
				try {
					JSONArray jsonArray = new JSONArray(result);
					// The reply must be an array whose element 0 holds the cases and element 1 the
					// directories. An array with only one element makes getJSONArray(1) throw.
					// An empty case array means no dossier, as an empty reply does.
					if (jsonArray.length() > 0 && jsonArray.getJSONArray(0).length() > 0) {
						JSONArray ajxxarray = jsonArray.getJSONArray(0);
						JSONArray jzmlarray = jsonArray.getJSONArray(1);
						// Each record is compared with every directory row by AJ_SN, so the reply
						// need not group rows itself. For example, records A, B and rows with
						// AJ_SN A, B, A give group "0" two children and group "1" one, in reply
						// order.
						for (int i = 0; i < ajxxarray.length(); i++) {
							JSONObject object = ajxxarray.getJSONObject(i);
							Map<String, String> map = new HashMap<String, String>();
							map.put("ajsn", object.getString("AJ_SN"));
							map.put("ajlb", object.getString("AJLB"));
							map.put("bjzys", object.getString("BJZYS"));
							ajxxList.add(map);
							List<Map<String, String>> jzmlList = new ArrayList<Map<String, String>>();
							for (int j = 0; j < jzmlarray.length(); j++) {
								JSONObject obj = jzmlarray.getJSONObject(j);
								if (object.getString("AJ_SN").equals(obj.getString("AJ_SN"))) {
									Map<String, String> jzmlRow = new HashMap<String, String>();
									jzmlRow.put("ajsn", obj.getString("AJ_SN"));
									jzmlRow.put("mlxh", obj.getString("MLXH"));
									jzmlRow.put("mlmc", obj.getString("MLMC"));
									jzmlRow.put("ys", obj.getString("YS"));
									jzmlList.add(jzmlRow);
								}
							}
							jzmlMap.put(i + "", jzmlList);
						}

						listView.setAdapter(adapter);

						// Group 0 exists here because the record array was checked to be
						// non-empty, so the first record opens expanded.
						listView.expandGroup(0);
					} else {
						DialogTool.toast(JzmlChooseActivity.this, "没有电子卷宗数据");
						// With no data the screen closes itself after the toast.
						JzmlChooseActivity.this.finish();
					}
				} catch (JSONException e) {
					// A body that fails to parse gets the same toast as the HTTP error marker.
					DialogTool.toast(JzmlChooseActivity.this, "查询数据出错");
				}

			}
		}

		@Override
		protected void onPreExecute() {
			// Shown before doInBackground starts and dismissed at the top of onPostExecute.
			pdialog = DialogTool.showLoadingDialog(JzmlChooseActivity.this);
			pdialog.show();
		}

	}


	class listAdapter extends BaseExpandableListAdapter {

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			// Each group header shows the record's ajlb; a new row view is inflated on every call.
			String groupTo = ((Map<String, String>) getGroup(groupPosition)).get("ajlb");

			LinearLayout ll = (LinearLayout) ((LayoutInflater) JzmlChooseActivity.this.getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(
					R.layout.dzjz_jzml_group, null);

			TextView textView = (TextView) ll.findViewById(R.id.textView01);
			textView.setText(groupTo);

			return ll;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			String childTo = ((Map<String, String>) getChild(groupPosition, childPosition)).get("mlmc");

			LinearLayout ll = (LinearLayout) ((LayoutInflater) JzmlChooseActivity.this.getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(
					R.layout.dzjz_jzml_item, null);

			TextView tv = (TextView) ll.findViewById(R.id.childTo);
			tv.setText(childTo);

			return ll;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public int getGroupCount() {
			return ajxxList.size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return ajxxList.get(groupPosition);
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Depends on jzmlMap holding a list for every group index, which onPostExecute puts
			// even when no directory matches.
			return jzmlMap.get(groupPosition + "").size();
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// Returns the directory map whose ajsn, mlxh and ys the child click listener reads.
			return jzmlMap.get(groupPosition + "").get(childPosition);
		}
	}

}
