/*
 * Builds the same scheduling table as a fragment, filtered to one weekday taken from a Search. The
 * Search comes from the constructor. After recreation through the no-argument constructor, it
 * comes instead from the saved state that onSaveInstanceState writes. onCreateView inflates
 * mainView. onActivityCreated then calls ktxxList, which posts the Search's xqcx as weekDay to
 * case/getAjpqxq.html and passes a non-empty JSON array to initTable. Each row's morning and
 * afternoon dots open KtxxPqListActivity for that row's date.
 */
package com.bradenia.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.bradenia.bean.Search;
import com.bradenia.essfgk.R;
import com.bradenia.service.AsyncTaskListener;
import com.bradenia.service.BaseAsyncTask;
import com.bradenia.util.DialogTool;
import com.bradenia.util.HttpUtil;
import com.bradenia.util.Tools;

import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class KtxxAxqListFragment extends Fragment {
	private TableLayout tb;
	private View mainView;
	private Search search;
	
	/**
	 * Used when the fragment is recreated; search then stays null until onCreateView reads it from
	 * the saved state.
	 */
	public KtxxAxqListFragment(){
		
	}
	
	public KtxxAxqListFragment(Search search){
		this.search = search;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		if(search == null ){
			if(savedInstanceState != null){
				// Restored only when no Search was passed in, so a constructor value takes
				// precedence.
				search = (Search) savedInstanceState.get("search");
			}
		}
		mainView = inflater.inflate(R.layout.ktxxxqcx, null);
		return mainView;
	}
		
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView, so mainView exists by the time a reply reaches initTable.
		ktxxList(search,1);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Written so the no-argument constructor path can recover it under the same "search" key.
		outState.putSerializable("search", search);
	}

	
	
	//填充表格
	public void initTable(JSONArray array) throws JSONException{
		// Reads from mainView, so it needs onCreateView to have run first.
		tb = (TableLayout) mainView.findViewById(R.id.tb1); 
		float textSize = 16;
		
		for(int s=0;s<array.length();s++){
			JSONObject jsonObject = array.getJSONObject(s); 
			//第一条横线
			View topLine = new  View(getActivity()); 
	        topLine.setMinimumHeight(1); 
	        topLine.setBackgroundColor(Color.GRAY); 
	        tb.addView(topLine,new  TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, 1));
	        topLine.setMinimumHeight(1);
	        topLine.setBackgroundColor(Color.GRAY);
			//TableRow
			TableRow tablerow = new TableRow(getActivity()); 
       		tablerow.setGravity(Gravity.LEFT);
       		TextView dateView = new TextView(getActivity());
			dateView.setGravity(Gravity.CENTER); 
			dateView.setTextSize(textSize);
			dateView.setTextColor(Color.parseColor("#ff000000"));
			// weekDay from each element is shown in the first column and becomes the ktrq sent by
			// both dot clicks.
			final String ktrq = jsonObject.getString("weekDay");
			dateView.setText(ktrq);
			dateView.setHeight(120);
			tablerow.addView(dateView);
			
			TextView dayCountView =new  TextView(getActivity()); 
			dayCountView.setGravity(Gravity.CENTER); 
			dayCountView.setTextSize(textSize);
			dayCountView.setTextColor(Color.parseColor("#ff000000"));
			dayCountView.setText(jsonObject.getString("dayCount"));
			tablerow.addView(dayCountView);
			
			TextView weekdayView =new TextView(getActivity()); 
			weekdayView.setGravity(Gravity.CENTER); 
			weekdayView.setTextSize(textSize);
			weekdayView.setTextColor(Color.parseColor("#ff000000"));
			// Every row shows the same weekday taken from the Search, not a value from the reply.
			weekdayView.setText(search.getXqcx());//星期名
			tablerow.addView(weekdayView);
			
			TextView amView =new TextView(getActivity()); 
			amView.setGravity(Gravity.CENTER); 
			amView.setTextSize(textSize);
			amView.setTextColor(Color.parseColor("#FF0000"));
			final String amcount = jsonObject.getString("amCount");
			// A count of "0" gives a blank cell and a click that does nothing; any other count,
			// e.g. "2", shows a red dot opening KtxxPqListActivity with ktrq and "am".
			String amvalue="0".equals(amcount)?"":"●";
			amView.setText(amvalue);//上午
			amView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//点击跳转
					if(!"0".equals(amcount)){
						Intent intent = new Intent(KtxxAxqListFragment.this.getActivity(), KtxxPqListActivity.class);
						intent.putExtra("ktrq", ktrq);
						intent.putExtra("amorpm", "am");
						KtxxAxqListFragment.this.getActivity().startActivity(intent);
					}
				}
			});
			tablerow.addView(amView);
			
			TextView pmView =new TextView(getActivity()); 
			pmView.setGravity(Gravity.CENTER); 
			pmView.setTextSize(textSize);
			pmView.setTextColor(Color.parseColor("#FF0000"));
			final String pmcount = jsonObject.getString("pmCount");
			String pmvalue="0".equals(pmcount)?"":"●";
			// Same rule as the morning cell, sending "pm".
			pmView.setText(pmvalue);//下午
			pmView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//点击跳转
					if(!"0".equals(pmcount)){
						Intent intent = new Intent(KtxxAxqListFragment.this.getActivity(), KtxxPqListActivity.class);
						intent.putExtra("ktrq", ktrq);
						intent.putExtra("amorpm", "pm");
						KtxxAxqListFragment.this.getActivity().startActivity(intent);
					}
				}
			});
			tablerow.addView(pmView);
			
			//第二条横线
			View bottomLine = new  View(getActivity()); 
	        bottomLine.setMinimumHeight(1); 
	        bottomLine.setBackgroundColor(Color.GRAY); 

	        // The row goes in between its top and bottom lines, so two 1px lines separate
	        // neighbouring rows.
	        tb.addView(tablerow);
	        tb.addView(bottomLine,new  TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, 1));
		}
		
	}
	

	public void ktxxList(Search search, int page) {
		// With no search or no network nothing is requested, and the table stays empty. With no
		// search there is no message; with no network Tools.networkIsAvaiable shows its 网络不可用
		// toast.
		if(search !=null && Tools.networkIsAvaiable(getActivity())){
			WeakHashMap<String, String> params = new WeakHashMap<String, String>();
			String url = "case/getAjpqxq.html";
			url = HttpUtil.getBaseUrl(getActivity()) + url;
			params.put("url", url);
			// Besides url, weekDay is the only field sent.
			params.put("weekDay", search.getXqcx());//星期几
			new BaseAsyncTask(getActivity(), new AsyncTaskListener() {
				@Override
				public void onAsyncTaskOver(String result) {
					// A reply that arrives after the fragment has left its activity is dropped.
					if(!isAdded()){
						return;
					}
					try {
						JSONArray array = new JSONArray(result);
						// An empty array only gives a toast. A parse failure below toasts 查询数据出错.
						if(array.length()<1){
							DialogTool.toast(KtxxAxqListFragment.this.getActivity(), "未查询到符合条件的数据");
						}else{
							initTable(array);
						}
					} catch (Exception e) {
						DialogTool.toast(KtxxAxqListFragment.this.getActivity(), "查询数据出错");
					}
				}
			}).setShowProgress(true).execute(params);
		}
	}
}
