/*
 * Shows a fixed three-entry menu of complaints and suggestions, case evaluation and reporting,
 * built in memory by getData and rendered through MyAdapter. Tapping an entry shows a toast with
 * its row position, then closes the activity, with no network access and no result data.
 */
package com.bradenia.view;

import android.app.Activity;
import android.content.Context;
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
import android.widget.Toast;

import com.bradenia.essfgk.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 建议评价
 * 
 */
public class JypjActivity extends Activity {

	private Button btn_back, btn_right;
	private TextView tv_title;
	private ListView lv;
	/**
	 * Filled once in onCreate before the adapter is created; getCount reads it directly.
	 */
	private List<Map<String, Object>> data;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.program_list);

		lv = (ListView) findViewById(R.id.program_listview);
		data = getData();
		MyAdapter adapter = new MyAdapter(JypjActivity.this);
		lv.setAdapter(adapter);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions are zero-based, so the first entry reports row 0.
				Toast.makeText(JypjActivity.this, "你点击了第" + position
						+ "行", Toast.LENGTH_SHORT).show();
				// All three cases finish the activity in the same way after the toast.
				switch (position) {
				case 0:
					finish();
					break;
				case 1:
					finish();
					break;
				case 2:
					finish();
					break;
				}
			}
		});

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("建议评价");
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setText("返回");
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The back button gets a listener but is then hidden, so leaving this screen goes through
		// a list tap or the system back key.
		btn_back.setVisibility(View.INVISIBLE);
		btn_right = (Button) findViewById(R.id.btn_right);
		btn_right.setVisibility(View.INVISIBLE);
	}

	/**
	 * 获取显示信息
	 */
	private List<Map<String, Object>> getData() {
		// Insertion order is display order, so the three entries map to click positions 0, 1 and
		// 2.
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

		Map<String, Object> tsjyRecord = new HashMap<String, Object>();
		tsjyRecord.put("img", R.drawable.program_tsjy);
		tsjyRecord.put("title", "投诉建议");
		tsjyRecord.put("info", "功能描述...");
		list.add(tsjyRecord);

		Map<String, Object> ajpyRecord = new HashMap<String, Object>();
		ajpyRecord.put("img", R.drawable.program_ajpy);
		ajpyRecord.put("title", "案件评议");
		ajpyRecord.put("info", "功能描述...");
		list.add(ajpyRecord);

		Map<String, Object> jbRecord = new HashMap<String, Object>();
		jbRecord.put("img", R.drawable.program_jb);
		jbRecord.put("title", "举报");
		jbRecord.put("info", "功能描述...");
		list.add(jbRecord);

		return list;
	}

	public class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater = null;

		private MyAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the row map.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Recycled rows carry their ViewHolder as a tag, so the child views are looked up only
			// when a row view is first inflated.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.program_item, null);
				holder.img = (ImageView) convertView
						.findViewById(R.id.program_img);
				holder.title = (TextView) convertView
						.findViewById(R.id.program_title);
				holder.info = (TextView) convertView
						.findViewById(R.id.program_info);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.img.setBackgroundResource((Integer) data.get(position).get(
					"img"));
			holder.title.setText((String) data.get(position).get("title"));
			holder.info.setText((String) data.get(position).get("info"));
			return convertView;
		}
	}

	static class ViewHolder {
		public ImageView img;
		public TextView title;
		public TextView info;
	}
}
