/*
 * Shows a two-level menu grid for the mdlevel extra. AsyncTjjzList fetches it and turns the
 * level1List and level2List JSON arrays into adapter rows keyed itemImage, itemText, id and ccbh,
 * then shows the first level. Tapping a first-level item that has children swaps the grid to those
 * children and sets programLevel to "2". Any other tap opens a screen chosen by the item's ccbh.
 * The on-screen back button and the hardware back key share one handler: from level 2 it restores
 * level 1, otherwise it finishes.
 */
package com.bradenia.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.bradenia.essfgk.R;
import com.bradenia.util.DialogTool;
import com.bradenia.util.HttpUtil;
import com.bradenia.util.Tools;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class TjjzActivity extends Activity {
	private GridView gridview = null;
	private Button btn_back, btn_right;
	private TextView tv_title;
	private String mdlevel, title;
	/**
	 * "1" while first-level items are shown and "2" after drilling into children; both the back
	 * handler and the item click handler branch on it.
	 */
	private String programLevel = "1";
	private ProgressDialog pdialog = null;
	/**
	 * level1List and level2List keep every parsed row, while itemList points at whichever list the
	 * grid shows, so initGridView must run after itemList is reassigned.
	 */
	private ArrayList<Map<String, Object>> level1List = new ArrayList<Map<String, Object>>();
	private ArrayList<Map<String, Object>> level2List = new ArrayList<Map<String, Object>>();
	private ArrayList<Map<String, Object>> itemList = new ArrayList<Map<String, Object>>();
	SimpleAdapter gridViewAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gridview_main);
		Intent intent = getIntent();
		mdlevel = intent.getStringExtra("mdlevel");
		// 当前标题
		title = intent.getStringExtra("title");
		tv_title = (TextView) this.findViewById(R.id.tv_title);
		tv_title.setText(title);

		btn_back = (Button) this.findViewById(R.id.btn_back);
		btn_back.setText("返回");
		btn_back.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				if ("2".equals(programLevel)) {
					tv_title.setText(title);
					programLevel = "1";
					// Reuses the rows already parsed, so going back makes no new request.
					itemList = level1List;
					initGridView();
				} else {
					finish();
				}
			}
		});
		btn_right = (Button) this.findViewById(R.id.btn_right);
		btn_right.setVisibility(View.INVISIBLE);
		gridview = (GridView) findViewById(R.id.gridview);
		tjjzList();
	}

	/**
	 * Builds a fresh SimpleAdapter over the current itemList each time, binding itemImage and
	 * itemText to the two views of gridview_item in that order.
	 */
	public void initGridView() {
		int[] ids = { R.id.itemImage, R.id.itemText };
		gridViewAdapter = new SimpleAdapter(this, itemList, R.layout.gridview_item, new String[] { "itemImage", "itemText" }, ids);
		gridview.setAdapter(gridViewAdapter);
		gridview.setOnItemClickListener(new ItemClickListener());// 添加点击事件
	}

	/**
	 * Reads the public static int field of R.drawable named imageName. On any exception, such as
	 * an unknown name, it logs and keeps the ball_blue fallback.
	 */
	private int getImageByReflect(String imageName) {
		int imageId = R.drawable.ball_blue;
		Field field;
		try {
			field = Class.forName("com.bradenia.essfgk.R$drawable").getField(imageName);
			imageId = field.getInt(null);
		} catch (Exception e) {
			Log.e("essfgk", e.getMessage());
		}
		return imageId;
	}

	public void tjjzList() {
		if (Tools.networkIsAvaiable(this)) {
			WeakHashMap<String, String> params = new WeakHashMap<String, String>();
			String url = "tjjz/tjjzList.html";
			url = HttpUtil.getBaseUrl(this) + url;
			params.put("url", url);
			params.put("courtno", Tools.getCourtNo(this));
			params.put("mdlevel", mdlevel);
			new AsyncTjjzList().execute(params);
		}
	}

	class ItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long rowid) {
			ArrayList<Map<String, Object>> tempList = new ArrayList<Map<String, Object>>();
			// position indexes itemList, the same list the current adapter was built from.
			Map<String, Object> map = itemList.get(position);
			// Appending "" turns a missing key into the text "null" instead of a null reference.
			String itemId = map.get("id") + "";
			String ccbh = map.get("ccbh") + "";
			String itemText = map.get("itemText") + "";
			// Children are searched only at level 1, so at level 2 tempList stays empty and the
			// tap falls through to the ccbh dispatch.
			if ("1".equals(programLevel)) {
				for (int i = 0; i < level2List.size(); i++) {
					Map<String, Object> map2 = level2List.get(i);
					String ccbh2 = map2.get("ccbh") + "";
					// A row is a child when dropping its last two characters gives the tapped
					// ccbh; for example, "010604" trimmed to "0106" matches the parent "0106".
					if (ccbh2.subSequence(0, ccbh2.length() - 2).equals(ccbh)) {
						programLevel = "2";
						tempList.add(map2);
					}
				}
			}
			// If no child matched, the tap opens another screen, chosen by the tapped item's ccbh.
			if (tempList.size() > 0) {
				tv_title.setText(itemText);
				itemList = tempList;
				initGridView();
			} else if ("010604".equals(ccbh)) {// 诉讼风险指数评估
				Intent i = new Intent(TjjzActivity.this, SsfxzsActivity.class);
				i.putExtra("ccbh", ccbh);
				i.putExtra("title", itemText);
				startActivity(i);
			} else if ("010304".equals(ccbh) || "010703".equals(ccbh)) {
				Intent i = new Intent(TjjzActivity.this, SsfcsActivity.class);
				i.putExtra("ccbh", ccbh);
				i.putExtra("title", itemText);
				startActivity(i);
			} else if ("010605".equals(ccbh)) {
				// Opened with ACTION_VIEW, so whichever installed app handles the link shows it,
				// outside this app.
				String url = "http://promo.example/s/page?eqrcode=1&from=singlemessage&isappinstalled=0";
				Uri uri = Uri.parse(url);
				Intent sy = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(sy);
			} else {
				// Any other code opens the content page, which itself decides how to load based on
				// ccbh.
				Intent i = new Intent(TjjzActivity.this, TjjznrActivity.class);
				i.putExtra("ccbh", ccbh);
				i.putExtra("title", itemText);
				startActivity(i);
			}
		}

	}

	private class AsyncTjjzList extends AsyncTask<WeakHashMap<String, String>, Integer, String> {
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
				DialogTool.toast(TjjzActivity.this, "查询数据出错");
			} else {
				try {
					JSONObject jo = new JSONObject(result);
					if (jo.length() == 0) {
						DialogTool.toast(TjjzActivity.this, "未查询到符合条件的数据");
					} else {
						// A missing array key throws, and the catch below shows the error toast
						// without building the grid.
						JSONArray level1 = jo.getJSONArray("level1List");
						JSONArray level2 = jo.getJSONArray("level2List");
						for (int i = 0; i < level1.length(); i++) {
							jo = level1.getJSONObject(i);
							Map<String, Object> map = new HashMap<String, Object>();
							// PICURL is used as a drawable field name, not fetched as an image.
							map.put("itemImage", getImageByReflect(jo.getString("PICURL")));
							map.put("itemText", jo.getString("LMMC"));
							map.put("id", jo.getString("MDID"));
							map.put("ccbh", jo.getString("MDLEVEL"));
							level1List.add(map);
						}
						// itemList is set before the level-2 parse, but the grid is only built in
						// initGridView below; a failure while parsing level 2 leaves the screen
						// without a grid.
						itemList = level1List;
						for (int i = 0; i < level2.length(); i++) {
							jo = level2.getJSONObject(i);
							Map<String, Object> map = new HashMap<String, Object>();
							// Level-2 rows come from different JSON fields (LMTP, NBBH, LMCCBH)
							// but are stored under the same map keys as level-1 rows, so one
							// adapter layout serves both.
							map.put("itemImage", getImageByReflect(jo.getString("LMTP")));
							map.put("itemText", jo.getString("LMMC"));
							map.put("id", jo.getString("NBBH"));
							map.put("ccbh", jo.getString("LMCCBH"));
							level2List.add(map);
						}
						initGridView();
					}
				} catch (Exception e) {
					DialogTool.toast(TjjzActivity.this, "查询数据出错");
				}
			}
		}

		@Override
		protected void onPreExecute() {
			pdialog = DialogTool.showLoadingDialog(TjjzActivity.this);
			pdialog.show();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Sending the back key through btn_back gives it the same level-aware behaviour;
			// returning true consumes the key so the system does not also finish the activity.
			btn_back.performClick();
			ret = true;
			break;

		default:
			ret = super.onKeyDown(keyCode, event);
			break;
		}
		return ret;
	}

}
