/*
 * Shows the 流程公开 menu of case-service entries and opens the matching screen when one is tapped.
 * getData builds the rows once in onCreate; which rows it includes depends on the court number in
 * R.string.fyno. MyAdapter draws those rows. The click handler switches on the row position, reads
 * the same court number again to pick the target, and then starts an activity with extras and
 * finishes this one, or opens a web page.
 */
package com.bradenia.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LcgkActivity extends Activity {

	private Button btn_back;// 返回按钮
	private Button btn_right;// 右侧按钮
	private TextView tv_title;// title内容

	private ListView lv;
	/**
	 * Must be filled before the adapter is set, because getCount reads it directly.
	 */
	private List<Map<String, Object>> data;
	private String courtno;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.program_list);
		lv = (ListView) findViewById(R.id.program_listview);
		courtno=this.getResources().getString(R.string.fyno);
		// Built once, so rows do not change while this screen is open.
		data = getData();
		MyAdapter adapter = new MyAdapter(this);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String courtNo=LcgkActivity.this.getResources().getString(R.string.fyno);
				// Positions follow the order produced by getData. For "0F68" the rows are 案件信息查询,
				// 诉讼风险评估机制, 简要案件查询 and 帮我找法官, so cases 1 to 3 check the court number to open those
				// screens. Other courts get the full order, where position 1 is 拍卖评估机构查询.
				switch (position) {
				case 0:// 案件信息查询
					Intent intentCase = new Intent(LcgkActivity.this,
							CaseDetailActivity.class);
					startActivity(intentCase);
					LcgkActivity.this.finish();
					break;
				case 1:// 0F68：诉讼风险评估机制；其他法院：拍卖评估机构查询
					if("0F68".equals(courtNo)) {
						Intent intentsh = new Intent(LcgkActivity.this,
								TjjzActivity.class);
						// The mdlevel or ccbh extra with the title tells the shared target
						// activity which content to show.
						intentsh.putExtra("mdlevel", "0106");
						intentsh.putExtra("title", "诉讼风险评估机制");
						startActivity(intentsh);
						LcgkActivity.this.finish();
					}else{//其他法院
						Intent intentPm = new Intent(LcgkActivity.this,
								TjjznrActivity.class);
						intentPm.putExtra("ccbh", "0206");
						intentPm.putExtra("title", "拍卖评估机构查询");
						startActivity(intentPm);
						LcgkActivity.this.finish();
					}
					break;
				case 2:// 0F68：简要案件查询；其他法院：诉讼指南
					if("0F68".equals(courtNo)) {
						Intent intentJy = new Intent(LcgkActivity.this,
								CaseJyDetailActivity.class);
						startActivity(intentJy);
						LcgkActivity.this.finish();
					}else{//其他法院
						Intent intentSz = new Intent(LcgkActivity.this,
								TjjzActivity.class);
						intentSz.putExtra("mdlevel", "0103");
						intentSz.putExtra("title", "诉讼指南");
						startActivity(intentSz);
						LcgkActivity.this.finish();
					}
					break;
				case 3:// 0F68：帮我找法官；其他法院：调解机制
					if("0F68".equals(courtNo)) {
						Intent intentBwzfg = new Intent(LcgkActivity.this,
								BwzfgActivity.class);
						startActivity(intentBwzfg);
						LcgkActivity.this.finish();
					}else{//其他法院
						Intent intentTjjz = new Intent(LcgkActivity.this,
								TjjzActivity.class);
						intentTjjz.putExtra("mdlevel", "04");
						intentTjjz.putExtra("title", "调解机制");
						startActivity(intentTjjz);
						LcgkActivity.this.finish();
					}
					break;
				// Both branches start the same screen with the same extras.
				case 4:// 诉讼风险评估机制
					if("0F68".equals(courtNo)) {
						Intent intentSh = new Intent(LcgkActivity.this,
								TjjzActivity.class);
						intentSh.putExtra("mdlevel", "0106");
						intentSh.putExtra("title", "诉讼风险评估机制");
						startActivity(intentSh);
						LcgkActivity.this.finish();
					}else{//其他法院
						Intent intentSh = new Intent(LcgkActivity.this,
								TjjzActivity.class);
						intentSh.putExtra("mdlevel", "0106");
						intentSh.putExtra("title", "诉讼风险评估机制");
						startActivity(intentSh);
						LcgkActivity.this.finish();
					}
					break;
				case 5:// 简要案件查询
					Intent intentJy = new Intent(LcgkActivity.this,
							CaseJyDetailActivity.class);
					startActivity(intentJy);
					LcgkActivity.this.finish();
					break;
				case 6:// 帮我找法官
					Intent intentBwzfg = new Intent(LcgkActivity.this,
							BwzfgActivity.class);
					startActivity(intentBwzfg);
					LcgkActivity.this.finish();
					break;
				case 7:// 律师服务平台
					// Opens a fixed web address in whichever app handles ACTION_VIEW. Unlike the
					// other cases, this one leaves the menu open.
					Uri uri = Uri.parse("http://203.0.113.10:7865/lsfwpt/lawyer/login.jspx");
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(it);
					break;					
				}
			}
		});

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("流程公开");

		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setText("返回");
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LcgkActivity.this.finish();
			}

		});
		// The back button stays hidden, so its finish listener cannot be reached by tapping it.
		btn_back.setVisibility(View.INVISIBLE);// 隐藏返回按钮
		btn_right = (Button) findViewById(R.id.btn_right);
		btn_right.setVisibility(View.INVISIBLE);
	}

	/**
	 * Adds entries in a fixed order. The 拍卖评估机构查询, 诉讼指南 and 调解机制 entries are skipped for court
	 * "0F68", and 律师服务平台 is added only for "0F3". That gives 4 rows for "0F68", 8 for "0F3" and 7
	 * for any other court. Each map is built even when it is not added.
	 */
	private List<Map<String, Object>> getData() {
		String courtNo = this.getResources().getString(R.string.fyno);
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("img", R.drawable.program_search);
		map.put("title", "案件信息查询");
		map.put("info", "对案件进行查看、评价、投诉建议");
		list.add(map);

		map = new HashMap<String, Object>();
		map.put("img", R.drawable.program_pppgjgcx);
		map.put("title", "拍卖评估机构查询");
		map.put("info", "功能描述...");
		if (!"0F68".equals(courtNo)) {
			list.add(map);
		}

		map = new HashMap<String, Object>();
		map.put("img", R.drawable.program_sszn);
		map.put("title", "诉讼指南");
		map.put("info", "功能描述...");
		if (!"0F68".equals(courtNo)) {
			list.add(map);
		}

		map = new HashMap<String, Object>();
		map.put("img", R.drawable.program_tjjz);
		map.put("title", "调解机制");
		map.put("info", "功能描述...");
		if (!"0F68".equals(courtNo)) {
			list.add(map);
		}

		map = new HashMap<String, Object>();
		map.put("img", R.drawable.program_ssfxpgjz);
		map.put("title", "诉讼风险评估机制");
		map.put("info", "功能描述...");
		list.add(map);

		map = new HashMap<String, Object>();
		map.put("img", R.drawable.program_search);
		map.put("title", "简要案件查询");
		map.put("info", "针对公众对案件进行查看");
		list.add(map);

		map = new HashMap<String, Object>();
		map.put("img", R.drawable.program_tsjy);
		map.put("title", "帮我找法官");
		map.put("info", "可以给指定的法官发送短信");
		list.add(map);

		map = new HashMap<String, Object>();
		map.put("img", R.drawable.program_jb);
		map.put("title", "律师服务平台");
		map.put("info", "可以打开律师服务平台");
		if ("0F3".equals(courtNo)) {
			list.add(map);
		}

		return list;
	}

	public class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater = null;

		private MyAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// The row count tracks the data list, which is the only source of rows.
			return data.size();
		}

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
			ViewHolder holder;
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
			// The "img" value is a drawable resource id, unboxed from Integer and set as the
			// icon's background.
			holder.img.setBackgroundResource((Integer) data.get(position).get(
					"img"));
			holder.title.setText((String) data.get(position).get("title"));
			holder.info.setText((String) data.get(position).get("info"));
			return convertView;
		}

	}

	/**
	 * Caches a menu row's icon, title and description views for reuse by getView.
	 */
	static class ViewHolder {
		public ImageView img;
		public TextView title;
		public TextView info;
	}
}
