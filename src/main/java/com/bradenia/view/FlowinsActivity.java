/*
 * Lists the workflow nodes of one case, showing each node's name, time span and handling user.
 * onCreate calls getLcjzList, which posts the case number from the launching intent and the
 * current court number to the flow endpoint through AsyncLcjzList. The task converts each returned
 * node into a row map in data and then attaches MyAdapter, which renders those maps. An empty
 * reply produces one placeholder row instead of an empty list.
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
import org.json.JSONObject;

/**
 * 流程节点
 */
public class FlowinsActivity extends Activity {

	private ListView lv;
	MyAdapter adapter;
	private TextView tv_title;
	private Button btn_right;
	private Button btn_back;
	
	/**
	 * Each row map uses the keys img (a drawable id), title, datetime and jbr. getView casts them
	 * to Integer and String, so they must stay those types.
	 */
	private List<Map<String, Object>> data;// 列表数据

	private ProgressDialog pdialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.flowins_list);

		lv = (ListView) findViewById(R.id.lcjz_listview);
		adapter = new MyAdapter(this);
		
		// The request can be started before the header is set up because onPostExecute runs on the
		// UI thread and cannot run until onCreate has returned.
		getLcjzList();
		
		tv_title=(TextView)findViewById(R.id.tv_title);
		tv_title.setText("流程进展");
		
		btn_back=(Button)findViewById(R.id.btn_back);
		btn_back.setText("返回");
		btn_back.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) { 
            	finish();
            }
        });
		// The back button gets a label and a handler but is hidden, so only the system back key
		// leaves this screen.
		btn_back.setVisibility(View.INVISIBLE);
		
		btn_right=(Button)findViewById(R.id.btn_right);
		btn_right.setVisibility(View.INVISIBLE);
	}

	
	public void getLcjzList() {
        // With no network nothing is sent, and the list stays blank with no message.
        if (Tools.networkIsAvaiable(this)) {

			// 获取传递过来的案件编号
			Intent intent = getIntent();
			// casesn is the case number supplied by the caller; it is sent unchanged as a form
			// field.
			String casesn = intent.getStringExtra("casesn");
            WeakHashMap<String, String> params = new WeakHashMap<String, String>();
            String url = "case/getFlowins.html";
            url = HttpUtil.getBaseUrl(this) + url;
            params.put("url", url);
            params.put("casesn", casesn);
            params.put("courtno", Tools.getCourtNo(this));
            new AsyncLcjzList().execute(params);
        }
    }

    private class AsyncLcjzList extends AsyncTask<WeakHashMap<String, String>, Integer, String> {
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
                DialogTool.toast(FlowinsActivity.this, "查询数据出错");
            } else {
                try {
					// A new list is built for each reply rather than appending to the previous
					// one.
					data = new ArrayList<Map<String, Object>>();
                    JSONArray jsonArray = new JSONArray(result);
                    // An empty array yields a single placeholder row that has only img and title,
                    // so getView receives null for datetime and jbr. A toast is also shown, and
                    // the loop below then runs zero times.
                    if (jsonArray.length() <=0 ) {
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("img", R.drawable.book_yellow);
                        map.put("title", "暂无数据");
                        data.add(map);
                        DialogTool.toast(FlowinsActivity.this, "查询数据为空！");
                    } 
                    for (int i = 0; i < jsonArray.length(); i++) {
                    	JSONObject obj = jsonArray.getJSONObject(i);
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("img", R.drawable.book_yellow);
                        map.put("title", obj.getString("nodename"));
                        // 当前正在进行中
                        if(obj.getString("bdatetime").equals("") || obj.getString("edatetime").equals("")){
                        	map.put("datetime", obj.getString("bdatetime"));
                        }else{
	                        // 执行过一次的
	                        map.put("datetime", obj.getString("bdatetime") + "  至   " + obj.getString("edatetime"));
                        }
                        // jbr holds the node's username as the handling person.
                        map.put("jbr", obj.getString("username"));
                        data.add(map);
                    }
                    adapter.notifyDataSetChanged();
                    // setAdapter is what makes the list read data and draw the rows.
                    lv.setAdapter(adapter);
                } catch (Exception e) {
                	DialogTool.toast(FlowinsActivity.this, "查询数据出错");
                }
            }
        }
        
        @Override
        protected void onPreExecute() {
            pdialog = DialogTool.showLoadingDialog(FlowinsActivity.this);
            pdialog.show();
        }
    }
	
	public class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater = null;
		private MyAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			// Reads data directly, which is null until the first successful reply; the adapter is
			// attached only after data is built.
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
			// Rows are inflated only when no recycled view is offered. Otherwise the ViewHolder
			// cached in the tag is reused.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.flowins_item, null);
				holder.img = (ImageView) convertView.findViewById(R.id.lcjz_img);
				holder.title = (TextView) convertView.findViewById(R.id.lcjz_title);
				holder.datetime = (TextView) convertView.findViewById(R.id.lcjz_datetime);
				holder.jbr = (TextView) convertView.findViewById(R.id.lcjz_jbr);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// img was stored as an int resource id, autoboxed to Integer, so this cast matches
			// every row, including the placeholder.
			holder.img.setBackgroundResource((Integer) data.get(position).get("img"));
			holder.title.setText((String) data.get(position).get("title"));
			holder.datetime.setText((String) data.get(position).get("datetime"));
			holder.jbr.setText((String) data.get(position).get("jbr"));
			return convertView;
		}
	}

	/**
	 * Holds the four child views of one flowins_item row, stored as the row's tag.
	 */
	static class ViewHolder {
		public ImageView img;
		public TextView title;
		public TextView datetime;
		public TextView jbr;
	}
}
