/*
 * Estimates a litigation fee by posting form values to a server and showing the returned "ssfCmp"
 * value in a read-only field. Two text fields open FyzlOrAyChooseActivity to pick a fee type or a
 * cause, and onActivityResult stores the picked values according to the result code. Three
 * checkboxes keep the lb field in step as a three-digit 0/1 string via getLb, and the reset button
 * clears inputs and selections. The calculate button calls getSsfCmp, which builds the parameter
 * map and runs AsyncSsfCmp; its pre- and post-execute steps share the pdialog field to show and
 * hide a loading dialog.
 */
package com.bradenia.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.bradenia.essfgk.R;
import com.bradenia.util.DialogTool;
import com.bradenia.util.HttpUtil;
import com.bradenia.util.Tools;

import java.util.WeakHashMap;

import org.json.JSONObject;

/**
 * 诉讼费计算
 * 
 *
 */
public class SsfcsActivity extends Activity implements View.OnClickListener {
	private Button btn_back;
	private Button btn_right;
	private CheckBox checkBox_hshs;
	private CheckBox checkBox_hyaj;
	private CheckBox checkBox_zscq;
	private EditText ssf_ay;
	private Button ssf_cz;
	private EditText ssf_fyzl;
	private Button ssf_js;
	private EditText ssf_sabd;
	private EditText ssf_yjssf;
	private TextView tv_title;
	private ProgressDialog pdialog = null;
	/**
	 * Stored and displayed values come back from the chooser; the request itself sends the
	 * displayed field text.
	 */
	private String fyzlStoreval;//费用值列
	private String fyzlDispval;//费用值列
	private String ayStoreval;//案由
	private String ayDispval;//案由
	/**
	 * Starts as "000" to match three unchecked boxes; digit order is zscq, hyaj, hshs.
	 */
	private String lb = "000";
	
    @Override  
    public void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        setContentView(R.layout.ssfcs);
        initComponent();
        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }
    
	private void initComponent(){
    	tv_title = (TextView)findViewById(R.id.tv_title);
    	tv_title.setText("诉讼费测算");
    	//返回按钮
		btn_back = (Button)findViewById(R.id.btn_back);
		btn_back.setText("返回");
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SsfcsActivity.this.finish();
				
			}
		});
		checkBox_zscq = (CheckBox)findViewById(R.id.zscq);
		checkBox_hyaj = (CheckBox)findViewById(R.id.hyaj);
		checkBox_hshs = (CheckBox)findViewById(R.id.hshs);
		ssf_fyzl = (EditText)findViewById(R.id.ssf_fyzl);
		ssf_ay = (EditText)findViewById(R.id.ssf_ay);
		ssf_fyzl.setOnClickListener(this);
		ssf_ay.setOnClickListener(this);
		ssf_cz = (Button)findViewById(R.id.ssf_cz);
		ssf_sabd = (EditText)findViewById(R.id.ssf_sabd);
		ssf_yjssf = (EditText)findViewById(R.id.ssf_yjssf);
		// Together with the two calls below, the result field can show text but cannot be focused
		// or edited.
		ssf_yjssf.setCursorVisible(false);//设置透明光标，为了达到不可编辑的状态
		ssf_yjssf.setFocusable(false);//无焦点
		ssf_yjssf.setFocusableInTouchMode(false);//触摸时也得不到焦点
		ssf_cz.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ssf_fyzl.setText("");
				ssf_ay.setText("");
				fyzlStoreval = "";
				ayStoreval = "";
				fyzlDispval = "";
				ayDispval = "";
				// Unchecking a checked box fires its listener, so after these three calls lb is
				// back to "000"; boxes that were already unchecked fire nothing and lb was already
				// matching.
				checkBox_zscq.setChecked(false);
				checkBox_hyaj.setChecked(false);
				checkBox_hshs.setChecked(false);
				ssf_sabd.setText("");
				ssf_yjssf.setText("");
			}
		});
		checkBox_zscq.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				boolean hyaj = checkBox_hyaj.isChecked();
				boolean hshs = checkBox_hshs.isChecked();
				// The changed box's new state comes from isChecked, while the other two are read
				// from their views, so lb always reflects all three.
				lb = getLb(isChecked,hyaj,hshs);
			}
		});
		checkBox_hyaj.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				boolean zscq = checkBox_zscq.isChecked();
				boolean hshs = checkBox_hshs.isChecked();
				lb = getLb(zscq,isChecked,hshs);
			}
		});
		checkBox_hshs.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				boolean zscq = checkBox_zscq.isChecked();
				boolean hyaj = checkBox_hyaj.isChecked();
				lb = getLb(zscq,hyaj,isChecked);
			}
		});
		ssf_js = (Button)findViewById(R.id.ssf_js);
		ssf_js.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getSsfCmp();
			}
		});
		btn_right = (Button)findViewById(R.id.btn_right);
		btn_right.setVisibility(View.INVISIBLE);
    }

    /**
     * 把checkbox选项赋值给参数lb
     * @param zscq
     * @param hyaj
     * @param hshs
     * @return
     */
    public String getLb(boolean zscq, boolean hyaj, boolean hshs){
    	// Appending an int to a String adds its digit, so zscq true, hyaj false, hshs true yields
    	// "101".
    	String lb = "";
    	if(zscq){
    		lb += 1;
    	}else{
    		lb += 0;
    	}
    	if(hyaj){
    		lb += 1;
    	}else{
    		lb += 0;
    	}
    	if(hshs){
    		lb += 1;
    	}else{
    		lb += 0;
    	}
    	return lb;
    }
    
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ssf_fyzl:
			Intent fyzl = new Intent(SsfcsActivity.this,FyzlOrAyChooseActivity.class);
			fyzl.putExtra("d_id", "FEENAME");
			// Both choosers use request code 10000; which field gets filled is decided by the
			// result code in onActivityResult.
			startActivityForResult(fyzl, 10000);//选择费用种类
			break;
		case R.id.ssf_ay:
			Intent ay = new Intent(SsfcsActivity.this,FyzlOrAyChooseActivity.class);
			ay.putExtra("d_id", "SSFSFAY");
			startActivityForResult(ay, 10000);//选择案由
			break;
		default:
			break;
		}
		
	}
	@Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
        super.onActivityResult(requestCode, resultCode, data);  
        // Result code 1 fills the fee type and 2 fills the cause; any other code, including a
        // cancelled chooser (0), leaves the form unchanged.
        switch (resultCode) { // resultCode为回传的标记  
            case 1:  
                Bundle fyzlExtras=data.getExtras(); //data为回传的Intent  
                fyzlStoreval = fyzlExtras.getString("storeval");//回传的值
                fyzlDispval = fyzlExtras.getString("dispval");//回传的值
                ssf_fyzl.setText(fyzlDispval);
                break;  
            case 2:  
                Bundle ayExtras=data.getExtras(); //data为回传的Intent  
                ayStoreval = ayExtras.getString("storeval");//回传的值
                ayDispval = ayExtras.getString("dispval");//回传的值
                ssf_ay.setText(ayDispval);
                break;  
            default:  
            	break;
        }  
	}
	
	/**
	 * 异步获取诉讼费测算
	 */
	public void getSsfCmp() {
		if (Tools.networkIsAvaiable(this)) {
			WeakHashMap<String, String> maps = new WeakHashMap<String, String>();
			String url = HttpUtil.getBaseUrl(this);
			url += "tjjz/getSsfCmp.html";// 请求地址
			String bde = String.valueOf(ssf_sabd.getText()).trim();
			String parm = String.valueOf(ssf_fyzl.getText()).trim();
			String ay = String.valueOf(ssf_ay.getText()).trim();
			maps.put("url", url);
			// A blank amount is sent as "0", and case nature is always sent empty.
			maps.put("bde", "".equals(bde)?"0":bde);// 标的额
			// These are the trimmed field texts, i.e. the displayed values rather than the stored
			// ones.
			maps.put("parm", parm);// 费用值列
			maps.put("ay", ay);// 案由
			maps.put("ajxz", "");// 案件性质
			maps.put("lb", lb);// 案件类别
			new AsyncSsfCmp().execute(maps);
		}
	}
	
	/**
	 * 异步查询诉讼费测算结果
	 *
	 */
	private class AsyncSsfCmp extends AsyncTask<WeakHashMap<String, String>, Integer, String>{
		
		@Override
		protected String doInBackground(WeakHashMap<String, String>... params) {
			// The returned string is compared with HttpUtil.getHttp_error() in onPostExecute to
			// detect failure.
			return HttpUtil.queryStringForPost(params[0]);
		}
		
		@Override
		protected void onPostExecute(String result) {
			// pdialog was set in onPreExecute, which runs before the background work.
			if(pdialog.isShowing()){
				pdialog.dismiss();
			}
			if(HttpUtil.getHttp_error().equals(result)){
				DialogTool.toast(SsfcsActivity.this, "查询数据出错");
			}else{
				try {
					JSONObject jsonObject = new JSONObject(result);
					// An empty JSON object clears the result; text that is not JSON or lacks
					// "ssfCmp" throws and is reported by the toast below.
					if(jsonObject.length() == 0){
						ssf_yjssf.setText("");
					}else{
						//拿到预缴诉讼费
						ssf_yjssf.setText(jsonObject.getString("ssfCmp"));
					}
				} catch (Exception e) {
					DialogTool.toast(SsfcsActivity.this, "查询数据出错");
				}
			}
		}

		@Override
		protected void onPreExecute() {
			// Stored in the shared field so onPostExecute can dismiss this same dialog.
			pdialog = DialogTool.showLoadingDialog(SsfcsActivity.this);
			pdialog.show();
		}
	}
	
}
