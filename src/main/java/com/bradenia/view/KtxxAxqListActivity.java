/*
 * Shows the 开庭排期信息 table, built from the day list returned by case/getAjpq7Days.html, and leads on
 * to a per-session list and to a search. onCreate sets the layout, then initComponent wires the
 * title bar, and ktxxList requests the data through BaseAsyncTask with a progress dialog. Its
 * callback hands a non-empty JSON array to initTable, which adds one row per element. Each row has
 * a morning and an afternoon dot that open KtxxPqListActivity for that day. The 查询 button starts
 * KtxxMenuSearch for a result, and onActivityResult forwards a returned Search to
 * KtxxListResultActivity.
 */
package com.bradenia.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.bradenia.bean.Search;
import com.bradenia.essfgk.R;
import com.bradenia.service.AsyncTaskListener;
import com.bradenia.service.BaseAsyncTask;
import com.bradenia.util.DialogTool;
import com.bradenia.util.HttpUtil;

import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class KtxxAxqListActivity extends Activity {
	private Button btn_back;
	private Button btn_right;
	private TextView tv_title;
	private TableLayout tb;

	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.ktxxday);
		initComponent();
		ktxxList();
	}

	private void initComponent() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("开庭排期信息");

		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setText("返回");
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		btn_right = (Button) findViewById(R.id.btn_right);
		btn_right.setText("查询");
		btn_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 点击查询,跳转到开庭信息查询菜单页面
				Intent intent = new Intent(KtxxAxqListActivity.this, KtxxMenuSearch.class);
				// The request code 10000 is not checked on return; onActivityResult branches on
				// the result code alone.
				startActivityForResult(intent,10000);
			}
		});
		btn_right.setVisibility(View.VISIBLE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 1 carries a Search under "search" and opens the result list with it; 2 and
		// every other code, including a cancel, do nothing.
		switch (resultCode) {
		case 1:
			Search search = (Search) data.getSerializableExtra("search");
			Intent intent = new Intent(this,KtxxListResultActivity.class);
			intent.putExtra("search", search);
			this.startActivity(intent);
			break;
		case 2:
			break;
		}
	}
	
	
	
	
	
	//填充表格
	public void initTable(JSONArray array) throws JSONException{
		// The table is looked up on each call, and rows are appended to whatever it already holds.
		tb = (TableLayout) findViewById(R.id.tb1); 
		float textSize = 16;
		
		for(int s=0;s<array.length();s++){
			JSONObject jsonObject = array.getJSONObject(s); 
			//第一条横线
			View topLine = new  View(this); 
	        topLine.setMinimumHeight(1); 
	        topLine.setBackgroundColor(Color.GRAY); 
	        // A 1px gray line goes above each row and another below it, so two lines separate
	        // consecutive rows.
	        tb.addView(topLine,new  TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, 1));
	        topLine.setMinimumHeight(1);
	        topLine.setBackgroundColor(Color.GRAY);
			//TableRow
			TableRow tablerow = new TableRow(this); 
       		tablerow.setGravity(Gravity.LEFT);
       		TextView dateView = new TextView(this);
			dateView.setGravity(Gravity.CENTER); 
			dateView.setTextSize(textSize);
			dateView.setTextColor(Color.parseColor("#ff000000"));
			// weekDay is shown in the first column and is also the ktrq passed on by both dot
			// clicks, so it is held in a final local for the listeners.
			final String ktrq = jsonObject.getString("weekDay");
			dateView.setText(ktrq);
			dateView.setHeight(120);
			tablerow.addView(dateView);
			
			TextView dayCountView =new  TextView(this); 
			dayCountView.setGravity(Gravity.CENTER); 
			dayCountView.setTextSize(textSize);
			dayCountView.setTextColor(Color.parseColor("#ff000000"));
			dayCountView.setText(jsonObject.getString("dayCount"));
			tablerow.addView(dayCountView);
			
			TextView weekdayView =new TextView(this); 
			weekdayView.setGravity(Gravity.CENTER); 
			weekdayView.setTextSize(textSize);
			weekdayView.setTextColor(Color.parseColor("#ff000000"));
			weekdayView.setText(jsonObject.getString("weekD"));//星期几
			tablerow.addView(weekdayView);
			
			TextView amView =new TextView(this); 
			amView.setGravity(Gravity.CENTER); 
			amView.setTextSize(textSize);
			amView.setTextColor(Color.parseColor("#FF0000"));
			final String amcount = jsonObject.getString("amCount");
			// A count of "0" leaves the cell blank and its click does nothing; any other string,
			// e.g. "3", shows a red dot whose click opens KtxxPqListActivity with ktrq and "am".
			String amvalue="0".equals(amcount)?"":"●";
			amView.setText(amvalue);//上午
			amView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//点击跳转
					if(!"0".equals(amcount)){
						Intent intent = new Intent(KtxxAxqListActivity.this, KtxxPqListActivity.class);
						intent.putExtra("ktrq", ktrq);
						intent.putExtra("amorpm", "am");
						KtxxAxqListActivity.this.startActivity(intent);
					}
				}
			});
			tablerow.addView(amView);
			
			TextView pmView =new TextView(this); 
			pmView.setGravity(Gravity.CENTER); 
			pmView.setTextSize(textSize);
			pmView.setTextColor(Color.parseColor("#FF0000"));
			final String pmcount = jsonObject.getString("pmCount");
			// Same rule as the morning cell, sending "pm".
			String pmvalue="0".equals(pmcount)?"":"●";
			pmView.setText(pmvalue);//下午
			pmView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//点击跳转
					if(!"0".equals(pmcount)){
						Intent intent = new Intent(KtxxAxqListActivity.this, KtxxPqListActivity.class);
						intent.putExtra("ktrq", ktrq);
						intent.putExtra("amorpm", "pm");
						KtxxAxqListActivity.this.startActivity(intent);
					}
				}
			});
			tablerow.addView(pmView);
			
			//第二条横线
			View bottomLine = new  View(this); 
	        bottomLine.setMinimumHeight(1); 
	        bottomLine.setBackgroundColor(Color.GRAY); 

	        // Per element the order is top line, row, bottom line.
	        tb.addView(tablerow);
	        tb.addView(bottomLine,new  TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, 1));
		}
		
	}
	

	public void ktxxList() {

		// Only the url is sent, and no network check is made before the request.
		WeakHashMap<String, String> params = new WeakHashMap<String, String>();
		String url = "case/getAjpq7Days.html";
		url = HttpUtil.getBaseUrl(KtxxAxqListActivity.this) + url;
		params.put("url", url);
		new BaseAsyncTask(KtxxAxqListActivity.this, new AsyncTaskListener() {
			@Override
			public void onAsyncTaskOver(String result) {
				try {
					JSONArray array = new JSONArray(result);
					// An empty array only toasts and leaves the table empty.
					if(array.length()<1){
						DialogTool.toast(KtxxAxqListActivity.this, "未查询到符合条件的数据");
					}else{
						// If an element lacks one of the read keys, initTable throws part way, and
						// the rows already added stay on screen under the error toast.
						initTable(array);
					}
				} catch (Exception e) {
					// A reply that is not a JSON array, or lacks one of the read keys, toasts
					// 查询数据出错.
					DialogTool.toast(KtxxAxqListActivity.this, "查询数据出错");
				}
			}
		}).setShowProgress(true).execute(params);
	}
}
