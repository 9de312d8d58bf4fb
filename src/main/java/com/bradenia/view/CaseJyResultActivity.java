/*
 * Runs the case search with the criteria passed in the intent and lists the matching cases.
 * onCreate binds the title bar, builds an adapter and calls getCaseInfo. When the network is
 * available, getCaseInfo posts the criteria plus a court number from Tools through HttpUtil on an
 * AsyncTask. The task shows a loading dialog before the request. When a response arrives, the task
 * parses the JSON array into maps, caps the list at 50 rows and sets a new MyAdapter on the list.
 * dataList is the state that the task and the adapters share.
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

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONArray;

/**
 * 功能说明：案件查询结果显示
 */
public class CaseJyResultActivity extends Activity{
    private TextView tv_title;
    private Button btn_back;
    private ProgressDialog pdialog = null;
    /**
     * Filled only in onPostExecute, and null until a non-empty response is parsed.
     */
    List<Map<String,String>> dataList;
    private ListView listview;
    private MyAdapter listAdapter;
    boolean pullLoading=false;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.case_jy_list_main);
        listview=(ListView)findViewById(R.id.list_case_jy);
        tv_title=(TextView)findViewById(R.id.tv_title);
        tv_title.setVisibility(View.VISIBLE);
        tv_title.setText("案件查询结果");
        btn_back=(Button)findViewById(R.id.btn_back);
        btn_back.setText("返回");
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // This adapter is built before any data exists. The list view gets a separate adapter once
        // results arrive.
        listAdapter=new MyAdapter(this,dataList);
        getCaseInfo();
    }
    

    /**
     * 功能说明：查询案件并显示
     */
    public void getCaseInfo(){
        // With no network, nothing is requested here and the list stays empty.
        if(Tools.networkIsAvaiable(this)){
            // All request values, including the target URL under the "url" key, travel in one map
            // to HttpUtil.queryStringForPost.
            WeakHashMap<String, String> params = new WeakHashMap<String, String>();
            Intent i=getIntent();
            String nd=i.getStringExtra("nd");
            String courtnoChoosed=i.getStringExtra("courtnoChoosed");
            String caseword=i.getStringExtra("caseword");
            String bh=i.getStringExtra("bh");
            String dsrmc=i.getStringExtra("dsrmc");
            
            String url = "case/caseInfoJy.html";
            url = HttpUtil.getBaseUrl(this) + url;        
            params.put("url", url);
            // courtno comes from Tools.getCourtNo and is sent in addition to courtnoChoosed from
            // the search screen.
            params.put("courtno", Tools.getCourtNo(this));
            params.put("courtnoChoosed", courtnoChoosed);
            params.put("nd", nd);
            params.put("caseword", caseword);
            params.put("bh", bh);
            params.put("dsrmc", dsrmc);
            new AsyncCaseInfo().execute(params);
        }
    }
   

    /**
     * 功能说明：异步查询案件信息
     */
    private class AsyncCaseInfo extends
            AsyncTask<WeakHashMap<String, String>, Integer, String> {

        @Override
        protected String doInBackground(WeakHashMap<String, String>... params) {
            // Runs off the main thread. In onPostExecute the returned string is compared with
            // HttpUtil.getHttp_error() to detect a failed request.
            return HttpUtil.queryStringForPost(params[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            // pdialog was set in onPreExecute, which runs before this method.
            if (pdialog.isShowing()) {
                pdialog.dismiss();
            }
            if (HttpUtil.getHttp_error().equals(result)) {
                DialogTool.toast(CaseJyResultActivity.this, "查询数据出错");
            } else {
                try {
                    JSONArray array = new JSONArray(result);                  
                    if (array.length() < 1) {
                    	pdialog.dismiss();
                        DialogTool.toast(CaseJyResultActivity.this,
                                "您查询的数据不存在！");
                    } else if (array.length() > 0) {    
                    	pdialog.dismiss();
                        // Each array element becomes one map, whose upper-case keys are the ones
                        // getView reads.
                        dataList=Tools.jsonArrayToList(array);
                        // Results over 50 are cut to the first 50 after the toast. For example, 73
                        // rows become rows 0 to 49.
                        if(dataList.size()>50){
                            DialogTool.toast(CaseJyResultActivity.this, "您查询的结果大于50条,只能显示50条,请输入更准确的查询条件！");
                            dataList=dataList.subList(0, 50);
                        }
                        listAdapter.notifyDataSetChanged();
                        // A fresh adapter over the trimmed list is attached. Its getCount reads
                        // dataList, which is the same list it binds rows from.
                        listview.setAdapter(new MyAdapter(CaseJyResultActivity.this,dataList));
                    }
                } catch (Exception e) {
                    // A parse failure shows the same message as a failed request.
                    DialogTool.toast(CaseJyResultActivity.this, "查询数据出错");
                }
            }
        }

        @Override
        protected void onPreExecute() {
            pdialog = DialogTool.showLoadingDialog(CaseJyResultActivity.this);
            pdialog.show();
        }
    }

    
    /**
     * Binds one result map per row. getView reads from items while getCount reads the outer
     * dataList, so both must refer to the same list when the adapter is attached.
     */
    public class MyAdapter extends BaseAdapter {
        private LayoutInflater mInflater = null;
        private List<Map<String, String>> items;//存放查询结果

        private MyAdapter(Context context,List<Map<String, String>> data) {
            this.mInflater = LayoutInflater.from(context);
            items=data;
        }

        @Override
        public int getCount() {
           return dataList.size();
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
            // For a new row, this inflates the layout and caches its eight text views. Recycled
            // rows reuse the ViewHolder stored in the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.case_jy_list_item, null);
                holder.ah=(TextView)convertView.findViewById(R.id.ah_result_jy);
                holder.larq=(TextView)convertView.findViewById(R.id.larq_result_jy);
                holder.fy=(TextView)convertView.findViewById(R.id.fy_result_jy);
                holder.cbbm=(TextView)convertView.findViewById(R.id.cbbm_result_jy);
                holder.dsr=(TextView)convertView.findViewById(R.id.dsr_result_jy);
                holder.ay=(TextView)convertView.findViewById(R.id.ay_result_jy);
                holder.bde=(TextView)convertView.findViewById(R.id.bde_result_jy);
                holder.jarq=(TextView)convertView.findViewById(R.id.jarq_result_jy);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Each field is looked up by its upper-case key in the row's map, as filled by
            // Tools.jsonArrayToList.
            holder.ah.setText(items.get(position).get("AH"));
            holder.larq.setText(items.get(position).get("LARQ"));
            holder.fy.setText(items.get(position).get("FY"));
            holder.cbbm.setText(items.get(position).get("CBBM"));
            holder.dsr.setText(items.get(position).get("DSR"));
            holder.ay.setText(items.get(position).get("AY"));
            holder.bde.setText(items.get(position).get("BDE"));
            holder.jarq.setText(items.get(position).get("JARQ"));
            return convertView;
        }
    }

    /**
     * Holds a row's views so that getView skips findViewById on recycled rows.
     */
    static class ViewHolder {
        public ImageView img;
        public TextView ah,larq,fy,cbbm,dsr,ay,bde,jarq;
    }
}
