/*
 * Fetches the court list from the server and lets the user pick one court, returning it to the
 * caller. onCreate reads the "flag" extra, and then getCourtList posts a court number from Tools
 * through HttpUtil on an AsyncTask. When the response is a non-empty JSON array, onPostExecute
 * rebuilds courtList and only then attaches the adapter. If the flag is "1", an "all courts" row
 * goes first. A row tap sends back the court number, full name and short name with result code 1
 * and closes the screen. The cancel button closes it without setting a result.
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
 * 功能说明：法院选择列表显示
 */
public class CourtChooseActivity extends Activity{
    MyAdapter adapter;
    private TextView tv_title;
    private Button btn_back;
    private Button btn_right;
    private ListView lv;
    /**
     * Shared by the task that fills it, the adapter that draws it and the click handler that reads
     * it by position. It is null until a response is parsed.
     */
    private List<Map<String,String>> courtList;
    private ProgressDialog pdialog = null;
    /**
     * Value of the "flag" extra. Only "1" adds the all-courts row.
     */
    private String flag;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.court_list);
        lv=(ListView)findViewById(R.id.court_listview);
        // Created here, but set on the list only once courtList exists.
        adapter=new MyAdapter(this);
        flag=getIntent().getStringExtra("flag");
        getCourtList();
        // Rows exist to tap only after the adapter is attached, which happens after courtList is
        // filled.
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                Intent i=new Intent();
                // The position indexes courtList directly because the adapter draws the same list.
                // Row 0 is the "all courts" entry when flag is "1".
                i.putExtra("courtno", courtList.get(position).get("courtno"));
                i.putExtra("fullname",courtList.get(position).get("fullname"));
                i.putExtra("abbrname",courtList.get(position).get("abbrname"));
                // Result code 1 is the value that CaseJyDetailActivity checks in onActivityResult.
                CourtChooseActivity.this.setResult(1,i);
                CourtChooseActivity.this.finish();
            }
        });
        tv_title=(TextView)findViewById(R.id.tv_title);
        tv_title.setText("选择法院");
        btn_back=(Button)findViewById(R.id.btn_back);
        btn_back.setText("取消");
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btn_back.setVisibility(View.VISIBLE);
        btn_right=(Button)findViewById(R.id.btn_right);
        // Only the cancel button is used in this title bar.
        btn_right.setVisibility(View.INVISIBLE);
    }
    

    /**
     * 功能说明：查询法院
     */
    public void getCourtList(){
        // With no network, no request is made and the list stays empty.
        if(Tools.networkIsAvaiable(this)){
            WeakHashMap<String, String> params = new WeakHashMap<String, String>();
            String url = "court/courtList.html";
            url = HttpUtil.getBaseUrl(this) + url;
            params.put("url", url);
            params.put("courtno", Tools.getCourtNo(this));
            new AsyncCourtList().execute(params);
        } 
    }
    

    /**
     * 功能说明：异步查询法院
     */
    private class AsyncCourtList extends
            AsyncTask<WeakHashMap<String, String>, Integer, String> {

        @Override
        protected String doInBackground(WeakHashMap<String, String>... params) {            
            return HttpUtil.queryStringForPost(params[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            // Dismisses the dialog opened in onPreExecute before handling the result.
            if (pdialog.isShowing()) {
                pdialog.dismiss();
            }
            if (HttpUtil.getHttp_error().equals(result)) {
                DialogTool.toast(CourtChooseActivity.this, "查询数据出错");
            } else {
                try {
                    // A new list is built for each response, so positions match the rows drawn
                    // from it.
                    courtList=new ArrayList<Map<String,String>>();
                    JSONArray array = new JSONArray(result);
                    Map<String, String> map = null;
                    JSONObject item = null;
                    // An empty array leaves courtList empty and attaches no adapter, so the screen
                    // shows no rows and no message.
                    if (array.length() > 0) {    
                        if(flag!=null && "1".equals(flag)){
                            map = new HashMap<String, String>();
                            // This row carries an empty court number and short name. For example,
                            // with three courts returned the list holds four rows, and tapping row
                            // 0 sends an empty courtno.
                            map.put("courtno", "");
                            map.put("fullname", "全部法院");
                            map.put("abbrname", "");
                            courtList.add(map);
                        }
                        for (int i = 0; i < array.length(); i++) {
                            // The server keys FYBH, FULLNAME and ABBRNAME are stored under the
                            // lower-case keys that the adapter and the click handler read.
                            item = array.getJSONObject(i);
                            map = new HashMap<String, String>();
                            // getString throws JSONException when FYBH, FULLNAME or ABBRNAME is
                            // missing. This ends in the error toast below.
                            map.put("courtno", item.getString("FYBH"));
                            map.put("fullname", item.getString("FULLNAME"));
                            map.put("abbrname",item.getString("ABBRNAME"));
                            courtList.add(map);
                        }
                        // The adapter is attached only after courtList is filled, because getCount
                        // reads that list directly.
                        lv.setAdapter(adapter);
                    } 
                } catch (JSONException e) {
                    // Parsing the array and reading each object also throw JSONException on
                    // malformed input, which leads to this toast.
                    DialogTool.toast(CourtChooseActivity.this, "查询数据出错");
                }
            }
        }

        @Override
        protected void onPreExecute() {
            pdialog = DialogTool.showLoadingDialog(CourtChooseActivity.this);
            pdialog.show();
        }
    }
    

    /**
     * Draws one row per courtList entry, with the same icon and the court's full name.
     */
    public class MyAdapter extends BaseAdapter {
        private LayoutInflater mInflater = null;
        private MyAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }
        @Override
        public int getCount() {
            // This reads the outer courtList, so the adapter must not be attached before a response
            // has built it.
            return courtList.size();
        }
        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than the map; the click handler reads courtList
            // directly instead.
            return position;
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // New rows are inflated and their views cached in a ViewHolder. Recycled rows reuse it
            // from the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.court_item, null);
                holder.img = (ImageView) convertView.findViewById(R.id.court_img);
                holder.dispval = (TextView) convertView
                        .findViewById(R.id.court_fullname);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Every row gets the same drawable, whatever the court.
            holder.img.setBackgroundResource(R.drawable.book_yellow);
            holder.dispval.setText(courtList.get(position).get("fullname"));
            return convertView;
        }

    }   
    
    /**
     * Holds a row's views so that getView skips findViewById on recycled rows.
     */
    static class ViewHolder {
        public ImageView img;
        public TextView dispval;
        public TextView storeval;
    }
}
