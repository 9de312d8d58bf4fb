/*
 * Lets the user pick a judge from a server-supplied list and hands the choice back to the calling
 * activity. onCreate calls getFgList, which posts the current court number to the judge-list
 * endpoint through AsyncFgList. The task turns the JSON array into fgList and only then attaches
 * MyAdapter to the list view. Tapping a row returns that row's fgId and fgname with result code 1,
 * while the cancel button closes the screen without a result.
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
 * 法官选择页面
 */
public class FgChooseActivity extends Activity {

	private ListView lv;
	/**
	 * Created in onCreate but attached to lv only after fgList is filled.
	 */
	MyAdapter adapter;
	private TextView tv_title;
	private Button btn_right;
	private Button btn_back;
	
	/**
	 * Each map holds exactly the keys fgId and fgname. The adapter and the click listener both
	 * index it by list position.
	 */
	private List<Map<String, String>> fgList;// 列表数据

	private ProgressDialog pdialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fg_list);

		lv = (ListView) findViewById(R.id.fg_listview);
		adapter = new MyAdapter(this);
		
		// fgList stays null until a successful reply, and the adapter is only attached after the
		// list is filled. This keeps getCount from running against a null list.
		getFgList();
		
		// 单击
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// List positions equal fgList indices because the adapter maps row i to
				// fgList.get(i).
				intent.putExtra("fgId", fgList.get(position).get("fgId"));
				intent.putExtra("fgname", fgList.get(position).get("fgname"));
				// Result code 1 equals Activity.RESULT_FIRST_USER rather than RESULT_OK, so the
				// caller must test for 1.
				setResult(1, intent);
				finish();
			}
		});
		
		tv_title=(TextView)findViewById(R.id.tv_title);
		tv_title.setText("选择法官");
		
		btn_back=(Button)findViewById(R.id.btn_back);
		btn_back.setText("取消");
		btn_back.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) { 
            	// Finishing without setResult gives the caller RESULT_CANCELED with no data.
            	finish();
            }
        });
		btn_back.setVisibility(View.VISIBLE);
		
		btn_right=(Button)findViewById(R.id.btn_right);
		btn_right.setVisibility(View.INVISIBLE);
	}

	public void getFgList() {
        // With no network nothing is sent, and the list stays blank with no message.
        if (Tools.networkIsAvaiable(this)) {
            WeakHashMap<String, String> params = new WeakHashMap<String, String>();
            String url = "tjjz/fgList.html";
            url = HttpUtil.getBaseUrl(this) + url;
            params.put("url", url);
            params.put("courtno", Tools.getCourtNo(this));
            new AsyncFgList().execute(params);
        }
    }

    private class AsyncFgList extends AsyncTask<WeakHashMap<String, String>, Integer, String> {
        @Override
        protected String doInBackground(WeakHashMap<String, String>... params) {
            return HttpUtil.queryStringForPost(params[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            if (pdialog.isShowing()) {
                pdialog.dismiss();
            }

            // On a request error only a toast is shown; the screen stays open with an empty list.
            if (HttpUtil.getHttp_error().equals(result)) {
                DialogTool.toast(FgChooseActivity.this, "查询数据出错");
            } else {
                try {
                	// A fresh list is built for each reply. If a later entry fails to parse, the
                	// rows already added remain, but the adapter is never attached.
                	fgList= new ArrayList<Map<String, String>>();
                    JSONArray jsonArray = new JSONArray(result);
                    // An empty array shows neither rows nor a message, because the adapter is not
                    // attached.
                    if (jsonArray.length() > 0) {
                    	for (int i = 0; i < jsonArray.length(); i++) {
                    		JSONObject obj = jsonArray.getJSONObject(i);
                    		Map<String, String> map = new HashMap<String, String>();
	                        // A missing fgId or fgname throws JSONException, and the whole load is
	                        // reported as a query error.
	                        map.put("fgId", obj.getString("fgId"));
	                        map.put("fgname", obj.getString("fgname"));
	                        fgList.add(map);
	                    }
                	    lv.setAdapter(adapter);
                    } 
                } catch (JSONException e) {
                    DialogTool.toast(FgChooseActivity.this, "查询数据出错");
                }
            }
        }
        
        @Override
        protected void onPreExecute() {
            pdialog = DialogTool.showLoadingDialog(FgChooseActivity.this);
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
			// Reads fgList directly, which is why this adapter must not be attached while the list
			// is null.
			return fgList.size();
		}
		@Override
		public Object getItem(int position) {
			// getItem returns the position, not the row map, so row data must be read from
			// fgList.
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
			// stored in the tag avoids repeated findViewById calls.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.fg_item, null);
				holder.img = (ImageView) convertView.findViewById(R.id.fg_img);
				holder.dispval = (TextView) convertView.findViewById(R.id.fg_fullname);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Every judge row shows the same icon; only the name changes.
			holder.img.setBackgroundResource(R.drawable.book_yellow);
			holder.dispval.setText(fgList.get(position).get("fgname"));
			return convertView;
		}
	}

	/**
	 * Holds the child views of one row layout, stored as the row's tag so recycled rows skip the
	 * view lookups.
	 */
	static class ViewHolder {
		public ImageView img;
		public TextView dispval;
		public TextView storeval;
	}
}
