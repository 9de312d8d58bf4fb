/*
 * Lets the user pick a department and then a person in it, and returns the choice to the caller
 * with result code 2 and the extras dispval and storeval. One ListView and one adapter serve both
 * levels: dataList points at officeList or userList, and isOfficeChoose records which level is
 * showing. That flag decides what a tap, the cancel button and the row icon do. Departments load
 * once in onCreate, and a department's people load when it is tapped, each through BaseAsyncTask.
 * When the extra flag is "1", the first list is itself the answer and a tap returns at once. A
 * long rightward swipe closes the page.
 */
package com.bradenia.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bradenia.essfgk.R;
import com.bradenia.service.AsyncTaskListener;
import com.bradenia.service.BaseAsyncTask;
import com.bradenia.util.DialogTool;
import com.bradenia.util.HttpUtil;
import com.bradenia.util.Tools;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONArray;

// 选择部门和用户
public class OfficeUserChooseActivity extends Activity implements
		View.OnTouchListener, GestureDetector.OnGestureListener{
	private ListView lv;
	private Button btn_back, btn_right;
	private TextView tv_title;
	
	private List<Map<String, String>> officeList; // 部门信息
	private List<Map<String, String>> userList; // 用户信息
	/**
	 * Always the same reference as officeList or userList. The adapter reads it on every call, so
	 * assigning it and calling notifyDataSetChanged switches the level shown.
	 */
	private List<Map<String, String>> dataList; // 数据列表（部门或者用户）
	
	MyAdapter adapter;
	private String courtno; // 法院编号
	private String roles; //角色
	/**
	 * False while departments are shown; true once a department's people have loaded.
	 */
	boolean isOfficeChoose = false; // 是否点击了部门
	
	private GestureDetector mGestureDetector;
	
	// 为"1"时直接选择列表项并返回
	private String flag;
	
	Map<String, Object> casewordMap = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.office_user_list);
		
		lv = (ListView) findViewById(R.id.office_user__listview);
		
		// getExtras() must be non-null here. The flag, court number and roles are read once and
		// reused by every request, and a missing roles value is sent as an empty string.
		flag = getIntent().getExtras().getString("flag");
		courtno = getIntent().getExtras().getString("courtno");
		roles = getIntent().getExtras().getString("roles");
		roles = Tools.isEmpty(roles)? "":roles;
		adapter = new MyAdapter(this);
		loadOfficeList();
		
		// 选择部门和人员
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				
				if("1".equals(flag)){	//直接选择
					
					Map<String, String> map = dataList.get(position);
					Intent intent = new Intent();
					intent.putExtra("dispval", map.get("dispval"));
					intent.putExtra("storeval", map.get("storeval"));
					setResult(2,intent);
					finish();
				}else{	//选择人员
					
					if (isOfficeChoose) {
						Map<String, String> map = dataList.get(position);
						Intent intent = new Intent();
						intent.putExtra("dispval", map.get("dispval"));
						intent.putExtra("storeval", map.get("storeval"));
						setResult(2,intent);
						finish();
					} else {
						// At the department level dataList is officeList, so position indexes the
						// row that was tapped; its storeval is sent as the department id.
						loadUserList(officeList.get(position).get("storeval")+"");
					}
				}
			}
		});

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("选择人员");

		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setText("取消");
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With flag "1", cancel closes without setting a result. Otherwise, at the
				// department level it returns empty dispval and storeval with code 2, and at the
				// person level it only steps back to the department list.
				if("1".equals(flag)){	
					
					finish();
				}else{
					
					if (!isOfficeChoose) {
						Intent intent=new Intent();
						intent.putExtra("dispval","");
						intent.putExtra("storeval","");
						setResult(2, intent);
						finish();
					} else {
						dataList = officeList;
						adapter.notifyDataSetChanged();
						isOfficeChoose = false;
					}
				}
			}
		});
		btn_back.setVisibility(View.VISIBLE);

		btn_right = (Button) findViewById(R.id.btn_right);
		btn_right.setVisibility(View.INVISIBLE);
		
		// The list forwards its touches to this detector, which reports gestures back to this
		// activity's OnGestureListener methods.
		mGestureDetector = new GestureDetector(this);
		lv.setOnTouchListener(this);
		lv.setLongClickable(true);	
	}

	/**
	 * 加载部门信息
	 */
	public void loadOfficeList() {
		if (Tools.networkIsAvaiable(this)) {
			WeakHashMap<String, String> params = new WeakHashMap<String, String>();
			String url = "case/officeList.html";
			url = HttpUtil.getBaseUrl(this) + url;
			params.put("url", url);
			params.put("courtno", courtno);
			params.put("roles", roles);
			
			new BaseAsyncTask(this, new AsyncTaskListener() {
				@Override
				public void onAsyncTaskOver(String officeStr) {
					try {
						JSONArray jsonArray = new JSONArray(officeStr);
						officeList = Tools.jsonArrayToList(jsonArray);
						dataList = officeList;
						// The adapter is attached only after the department list arrives, because
						// getCount reads dataList, which is null until then. Without a network, or
						// on an unparsable reply, no adapter is set and the list stays empty.
						lv.setAdapter(adapter);
					} catch (Exception e) {
						DialogTool.toast(OfficeUserChooseActivity.this, "查询数据出错");
					}
				}
			}).setShowProgress(true).execute(params);
		}
	}

	/**
	 * 加载用户信息
	 * @param officeid 部门编号
	 */
	public void loadUserList(String officeid) {
		if (Tools.networkIsAvaiable(this)) {
			WeakHashMap<String, String> params = new WeakHashMap<String, String>();
			String url = "case/userList.html";
			url = HttpUtil.getBaseUrl(this) + url;
			params.put("url", url);
			params.put("officeid", officeid);
			params.put("courtno", courtno);
			params.put("roles", roles);
			new BaseAsyncTask(this, new AsyncTaskListener() {
				@Override
				public void onAsyncTaskOver(String userStr) {
					try {
						JSONArray jsonArray = new JSONArray(userStr);
						userList = Tools.jsonArrayToList(jsonArray);
						dataList = userList;
						// The level flag flips only after a successful parse, so a failed user
						// query leaves the department list active.
						isOfficeChoose = true;
						adapter.notifyDataSetChanged();
					} catch (Exception e) {
						DialogTool.toast(OfficeUserChooseActivity.this, "查询数据出错");
					}

				}
			}).setShowProgress(true).execute(params);
		}
	}

	/**
	 * 适配器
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

		@Override
		public Object getItem(int position) {
			// Returns the position, not the row map; rows are read from dataList directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;
			if (convertView == null) {

				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.office_user_item, null);
				holder.img=(ImageView) convertView.findViewById(R.id.office_user_img);
				holder.dispval = (TextView) convertView.findViewById(R.id.office_user_dispval);
				holder.storeval = (TextView) convertView.findViewById(R.id.office_user_storeval);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The icon marks the level: a person icon for users and a book icon for departments.
			if (isOfficeChoose) {
				holder.img.setBackgroundResource(R.drawable.person);
			}else{
				holder.img.setBackgroundResource(R.drawable.book_yellow);
			}
			holder.dispval.setText(dataList.get(position).get("dispval"));
			holder.storeval.setText(dataList.get(position).get("storeval"));
			return convertView;
		}

	}

	static class ViewHolder {
		public ImageView img;
		public TextView dispval;
		public TextView storeval;
	}

	/**
	 * 手势监听
	 */

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,float velocityY) {
		// A fling counts only when horizontal travel exceeds 400 pixels. A rightward one, for
		// example from x 100 to x 600, closes the page without a result, and a leftward one does
		// nothing. Any exception is ignored, and false is returned either way.
		int flingMinDistance = 400;
		try {
			if (e1.getX() - e2.getX() > flingMinDistance) {
				// left
			} else if (e2.getX() - e1.getX() > flingMinDistance) {// right
				finish();
			}
		} catch (Exception e) {
		}
		return false;
	}
	@Override
	public void onLongPress(MotionEvent e) {
	}
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}
	@Override
	public void onShowPress(MotionEvent e) {
	}
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return mGestureDetector.onTouchEvent(event);
	}
}
