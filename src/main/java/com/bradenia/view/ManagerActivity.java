/*
 * Shows a settings list of four rows (app name, installed version, update check and developer)
 * built by getData and drawn by MyAdapter. Only a tap on the third row does anything: it checks
 * for an update on a worker thread. The result is reported through toasts posted to the main
 * thread. The title is set, and both header buttons are hidden.
 */
package com.bradenia.view;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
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
import com.bradenia.util.Tools;
import com.bradenia.util.UpdateManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;

public class ManagerActivity extends Activity {
	private ListView lv;
	private Button btn_back; // 返回按钮
	private Button btn_right; // 类别按钮
	private TextView tv_title; // 标题
	/**
	 * One map per row with the keys img, title and info; MyAdapter reads it by position.
	 */
	private List<Map<String, Object>> data;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.manager_list);

		lv = (ListView) findViewById(R.id.manager_listview);
		// data must be set before setAdapter, which calls MyAdapter.getCount, which reads data.
		data = getData();
		MyAdapter adapter = new MyAdapter(this);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 2 is the third row built by getData, the update-check row; reordering
				// getData changes which row starts the check.
				switch (position) {
				case 2:
					new Thread(new Runnable() {
						@Override
						public void run() {
							// checkVersion shows its offer and toasts on the main thread, so this
							// thread's looper is quit once the check is over and the thread ends.
							Looper.prepare();
							boolean isExistNet = Tools.networkIsAvaiable(ManagerActivity.this);
							if (isExistNet) {
								checkVersion();// 检查版本更新
							}
							Looper.myLooper().quit();
						}
					}).start();
					break;
				default:
					break;
				}
			}
		});

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("管理设置");

		/**
		 * 左按钮事件
		 */
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setText("返回");
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ManagerActivity.this.finish();
			}
		});
		// The back button is wired to finish the activity but hidden, so it cannot be tapped.
		btn_back.setVisibility(View.INVISIBLE);

		/**
		 * 右按钮
		 */
		btn_right = (Button) findViewById(R.id.btn_right);
		btn_right.setVisibility(View.INVISIBLE);
	}

	/**
	 * 检测版本更新
	 */
	public void checkVersion() {
		try {
			UpdateManager mUpdateManager = new UpdateManager(this);
			boolean upToDate = mUpdateManager.checkVersion();
			// True is treated as meaning no newer version, so the user is told they are up to
			// date. A timeout below says the check failed.
			if (upToDate) {
				toast("已经是最新版本");
			}
		} catch (ConnectTimeoutException e) {
			toast("连接服务器超时");
		}
	}

	/** Called from the check's worker thread: the toast is shown on the main thread. */
	private void toast(final String msg) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(ManagerActivity.this, msg, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * The order of the rows fixes which position the click handler treats as the update check.
	 */
	private List<Map<String, Object>> getData() {
		// 图标和文字的列表
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("img", R.drawable.book_yellow);
		map.put("title", "软件名称：司法为民服务平台");
		map.put("info", "功能描述...");
		list.add(map);

		PackageInfo packageInfo;
		try {
			packageInfo = ManagerActivity.this.getPackageManager()
					.getPackageInfo(ManagerActivity.this.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			// Looks up this app's own package; if that fails, the exception propagates out of
			// onCreate.
			throw new RuntimeException(e);
		}

		// This row has no info entry, so getView reads null for it.
		map = new HashMap<String, Object>();
		map.put("img", R.drawable.version);
		map.put("title", "当前版本 V" + packageInfo.versionName);
		list.add(map);

		map = new HashMap<String, Object>();
		map.put("img", R.drawable.program_pppgjgcx);
		map.put("title", "检查版本更新");
		map.put("info", "功能描述...");
		list.add(map);

		map = new HashMap<String, Object>();
		map.put("img", R.drawable.program_ajpy);
		map.put("title", "研发单位：示例开发单位");
		map.put("info", "功能描述...");
		list.add(map);

		return list;
	}

	public class MyAdapter extends BaseAdapter {

		private LayoutInflater mInflater = null;

		/**
		 * Private, but the outer activity can still call it because MyAdapter is an inner class.
		 */
		private MyAdapter(Context context) {
			// 根据context上下文加载布局
			this.mInflater = LayoutInflater.from(context);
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
			// A new row view is inflated only when no recycled view is offered; its child views
			// are cached in a ViewHolder tag so they are not looked up again on reuse.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.manager_item, null);
				holder.img = (ImageView) convertView.findViewById(R.id.manager_img);
				holder.title = (TextView) convertView.findViewById(R.id.manager_title);
				holder.info = (TextView) convertView.findViewById(R.id.manager_info);
				holder.arrow = (ImageView) convertView.findViewById(R.id.menu_list_right);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.img.setBackgroundResource((Integer) data.get(position).get("img"));
			holder.title.setText((String) data.get(position).get("title"));
			holder.info.setText((String) data.get(position).get("info"));
			// The arrow row is matched by its title text, so that text must match the title set in
			// getData. Both branches set visibility because a recycled view keeps whatever
			// visibility it had before.
			if (!"检查版本更新".equals(data.get(position).get("title"))) {
				holder.arrow.setVisibility(View.GONE);
			} else {
				holder.arrow.setVisibility(View.VISIBLE);
			}
			return convertView;
		}
	}

	/**
	 * 缓存列表项中的控件
	 */
	static class ViewHolder {
		public ImageView img;
		public TextView title;
		public TextView info;
		public ImageView arrow;
	}
}
