/*
 * Shows a case-evaluation form in one of two modes, chosen by the "sfypj" extra. In input mode the
 * user fills up to five issue fields and insertAjpjJg posts them. In review mode setAjpjnr loads
 * the saved evaluation, plus any reply, into read-only fields. The "hfdxsfxs" extra picks the row
 * labels and is sent as "ajjd". A single-choice dialog, kept open through reflection until a
 * choice is made, passes the chosen result on to MypjActivity.
 */
package com.bradenia.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradenia.essfgk.R;
import com.bradenia.service.AsyncTaskListener;
import com.bradenia.service.BaseAsyncTask;
import com.bradenia.util.DialogTool;
import com.bradenia.util.HttpUtil;
import com.bradenia.util.Tools;

import java.lang.reflect.Field;
import java.util.WeakHashMap;

import org.json.JSONObject;

/**
 * 案件不满意评价
 */

public class BmypjActivity extends Activity{

	private TextView tv_title;
	private Button   btn_back;
	private Button   btn_right;
	private Button btn_tj;
	private Button btn_fh;
	private EditText et_sfbg;
	private EditText et_ljwt;
	private EditText et_zfwt;
	private EditText et_xlwt;
	private EditText et_qtwt;
	private String caseSn;//案件编号
	private String sfzh;//身份证号
	private String pjjg;//评价结果
	private String hfdxsfxs;//对象身份
	/**
	 * Last entry picked in the dialog from R.array.hobby. It is read on submit and is null until
	 * something is picked.
	 */
	private String selectedPj;
	
	//二次评价结果
	private String ecpjyj;
	
	private Button btn_hfjgmy;
	
	/**
	 * Row labels for the five issue fields. initView relabels them from "hfdxsfxs", and the same
	 * labels are copied to the wthf reply rows.
	 */
	private TextView wt1;
	private TextView wt2;
	private TextView wt3;
	private TextView wt4;
	private TextView wt5;
	//回访答复
	private TextView wthf1;
	private TextView wthf2;
	private TextView wthf3;
	private TextView wthf4;
	private TextView wthf5;
	
	
	/**
	 * Container for the reply fields. It is made visible only when "sfypj" is "1" or "3".
	 */
	private LinearLayout et_yjhf;
	//回访答复
	private EditText et_sfbg_hf;
	private EditText et_ljwt_hf;
	private EditText et_zfwt_hf;
	private EditText et_xlwt_hf;
	private EditText et_qtwt_hf;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ajpj_bmypj);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("案件评价");
		btn_back=(Button) findViewById(R.id.btn_back);
		btn_back.setText("返回");
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BmypjActivity.this.finish();
			}
		});
		
		// initView reads the intent extras and sets visibility. A "sfypj" of "1", "2" or "3" also
		// starts the network load in setAjpjnr.
		initView();
		btn_back.setVisibility(View.VISIBLE);
		//默认隐藏软键盘
		getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		btn_right=(Button) findViewById(R.id.btn_right);
		btn_right.setVisibility(View.INVISIBLE);
	}

	private void initView(){
		
		et_sfbg_hf=(EditText) findViewById(R.id.et_sfbg_hy);
		et_ljwt_hf=(EditText) findViewById(R.id.et_ljwt_hf);
		et_zfwt_hf=(EditText) findViewById(R.id.et_zfwt_hf);
		et_xlwt_hf=(EditText) findViewById(R.id.et_xlwt_hf);
		et_qtwt_hf=(EditText) findViewById(R.id.et_qtwt_hf);
		
		et_sfbg= (EditText) findViewById(R.id.et_sfbg);
		et_ljwt= (EditText) findViewById(R.id.et_ljwt);
		et_zfwt= (EditText) findViewById(R.id.et_zfwt);
		et_xlwt= (EditText) findViewById(R.id.et_xlwt);
		et_qtwt= (EditText) findViewById(R.id.et_qtwt);
		btn_tj= (Button) findViewById(R.id.btn_tj);
		btn_fh= (Button) findViewById(R.id.btn_fh);
		
		et_yjhf=(LinearLayout) findViewById(R.id.et_yjhf);
		btn_hfjgmy= (Button) findViewById(R.id.btn_hfjgmy);
		wt1= (TextView) findViewById(R.id.wt1);
		wt2= (TextView) findViewById(R.id.wt2);
		wt3= (TextView) findViewById(R.id.wt3);
		wt4= (TextView) findViewById(R.id.wt4);
		wt5= (TextView) findViewById(R.id.wt5);
		
		wthf1= (TextView) findViewById(R.id.wthf1);
		wthf2= (TextView) findViewById(R.id.wthf2);
		wthf3= (TextView) findViewById(R.id.wthf3);
		wthf4= (TextView) findViewById(R.id.wthf4);
		wthf5= (TextView) findViewById(R.id.wthf5);
		
		// Both values are read once here. The click listener below re-reads "sfypj" from the
		// intent on each click.
		String sfypj=getIntent().getStringExtra("sfypj");
		ecpjyj=getIntent().getStringExtra("ecpjyj");
		
		btn_hfjgmy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// A second result already exists (sfypj "3" with a non-empty ecpjyj), so the
				// dialog is skipped and MypjActivity opens directly. An ecpjyj of "1" maps to "满意"
				// and any other value maps to "不满意".
				if("3".equals(getIntent().getStringExtra("sfypj")) && !Tools.isEmpty(ecpjyj)){
					Intent intent = new Intent(BmypjActivity.this, MypjActivity.class);
					intent.putExtra("pjjg", "1".equals(ecpjyj)?"满意":"不满意");
					intent.putExtra("pjlx", "1");
					intent.putExtra("sfypj", getIntent().getStringExtra("sfypj"));
					startActivity(intent);
				}else{
					// Managed dialog: the first call builds it through onCreateDialog(1). Later
					// calls show the same instance, so selectedPj from an earlier opening still
					// applies.
					showDialog(1);
				}
			}
		});
		btn_fh.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		hfdxsfxs=getIntent().getStringExtra("hfdxsfxs");
		// "0" uses four categories and hides the fifth row and its fields. "1" to "4" fill all
		// five rows, and "3" and "4" give identical labels. Any other value, including null, keeps
		// the labels from the layout.
		if("0".equals(hfdxsfxs)){
			wt1.setText("廉洁问题");
			wt2.setText("作风问题");
			wt3.setText("效率问题");
			wt4.setText("其他问题");
			wt5.setVisibility(View.GONE);
			et_qtwt.setVisibility(View.GONE);
			
			wthf1.setText("廉洁问题");
			wthf2.setText("作风问题");
			wthf3.setText("效率问题");
			wthf4.setText("其他问题");
			wthf5.setVisibility(View.GONE);
			et_qtwt_hf.setVisibility(View.GONE);
			
		}else if("1".equals(hfdxsfxs)){
			wt1.setText("过程不公");
			wt2.setText("廉洁问题");
			wt3.setText("作风问题");
			wt4.setText("效率问题");
			wt5.setText("其他问题");
			
			wthf1.setText("过程不公");
			wthf2.setText("廉洁问题");
			wthf3.setText("作风问题");
			wthf4.setText("效率问题");
			wthf5.setText("其他问题");
		}else if("2".equals(hfdxsfxs)){
			wt1.setText("裁判不公");
			wt2.setText("司法不廉");
			wt3.setText("作风问题");
			wt4.setText("效率问题");
			wt5.setText("其他问题");
			
			wthf1.setText("裁判不公");
			wthf2.setText("司法不廉");
			wthf3.setText("作风问题");
			wthf4.setText("效率问题");
			wthf5.setText("其他问题");
		}else if("3".equals(hfdxsfxs)){
			wt1.setText("力度不够");
			wt2.setText("司法不廉");
			wt3.setText("作风问题");
			wt4.setText("效率问题");
			wt5.setText("其他问题");
			
			wthf1.setText("力度不够");
			wthf2.setText("司法不廉");
			wthf3.setText("作风问题");
			wthf4.setText("效率问题");
			wthf5.setText("其他问题");
		}else if("4".equals(hfdxsfxs)){
			wt1.setText("力度不够");
			wt2.setText("司法不廉");
			wt3.setText("作风问题");
			wt4.setText("效率问题");
			wt5.setText("其他问题");
			
			wthf1.setText("力度不够");
			wthf2.setText("司法不廉");
			wthf3.setText("作风问题");
			wthf4.setText("效率问题");
			wthf5.setText("其他问题");
		}
		
		// "1" and "3" show the reply panel and the result button. "2" hides all three buttons and
		// leaves the panel as the layout sets it. These three modes lock the fields and load saved
		// data. Any other value, including a missing extra, leaves the form editable with the
		// submit and back buttons.
		if("1".equals(sfypj)){
			btn_tj.setVisibility(View.GONE);
			btn_fh.setVisibility(View.GONE);
			et_yjhf.setVisibility(View.VISIBLE);
			btn_hfjgmy.setVisibility(View.VISIBLE);
			setReadonly();
			setAjpjnr();
		}else if("2".equals(sfypj)){
			btn_tj.setVisibility(View.GONE);
			btn_fh.setVisibility(View.GONE);
			btn_hfjgmy.setVisibility(View.GONE);
			setReadonly();
			setAjpjnr();
		}else if("3".equals(sfypj)){
			btn_tj.setVisibility(View.GONE);
			btn_fh.setVisibility(View.GONE);
			btn_hfjgmy.setVisibility(View.VISIBLE);
			et_yjhf.setVisibility(View.VISIBLE);
			setReadonly();
			setAjpjnr();
		}else{
			btn_tj.setVisibility(View.VISIBLE);
			btn_fh.setVisibility(View.VISIBLE);
		}
		
		btn_tj.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// String concatenation turns each Editable into a String. Submission goes ahead
				// only if at least one of the five fields passes the Tools.isEmpty check.
				if(Tools.isEmpty(et_sfbg.getText()+"") && Tools.isEmpty(et_ljwt.getText()+"")
						&& Tools.isEmpty(et_zfwt.getText()+"") && Tools.isEmpty(et_xlwt.getText()+"")
						&& Tools.isEmpty(et_qtwt.getText()+"")){
					DialogTool.toast(BmypjActivity.this, "请至少输入一个问题");
				}else{
					insertAjpjJg();
				}
			}
		});
	}
	
	/**
	 * Disables both the issue fields and the reply fields, so review modes can only display the
	 * loaded text.
	 */
	private void setReadonly() {
		et_sfbg.setEnabled(false);
		
		et_sfbg_hf.setEnabled(false);
		et_ljwt_hf.setEnabled(false);
		et_zfwt_hf.setEnabled(false);
		et_xlwt_hf.setEnabled(false);
		et_qtwt_hf.setEnabled(false);
		
		et_sfbg.setEnabled(false);
		et_ljwt.setEnabled(false);
		et_zfwt.setEnabled(false);
		et_xlwt.setEnabled(false);
		et_qtwt.setEnabled(false);
	}

	private void setAjpjnr(){
		// Without network the method does nothing and no message is shown.
		if(Tools.networkIsAvaiable(this)){
			caseSn = getIntent().getStringExtra("caseSn");
			sfzh = getIntent().getStringExtra("sfzh");
			pjjg = getIntent().getStringExtra("pjjg");
			// Extras are re-read into the fields each call. "hfdxsfxs" goes to the server under
			// the name "ajjd".
			hfdxsfxs = getIntent().getStringExtra("hfdxsfxs");
			
			WeakHashMap<String, String> params = new WeakHashMap<String, String>();
			String url = "case/getAjpjXX.html";
			url = HttpUtil.getBaseUrl(this) + url;
			// The request URL travels in the same map as the form values, keyed "url".
			params.put("url", url);
			params.put("caseSn", caseSn);
			params.put("sfzh", sfzh);
			params.put("pjjg", pjjg);
			params.put("ajjd", hfdxsfxs);
			new BaseAsyncTask(this,new AsyncTaskListener() {
				
				@Override
				public void onAsyncTaskOver(String result) {
					try {
						// An empty JSON object means no record was found. getString throws when a
						// key is missing, and any parse error is shown as a failed query.
						JSONObject root = new JSONObject(result);
						
						if(root.length() == 0) {
							DialogTool.toast(BmypjActivity.this, "未查询到符合条件的数据");
							
						}else{
							
							String sfypj=getIntent().getStringExtra("sfypj");
							
							et_sfbg.setText(root.getString("sfbg"));
							et_ljwt.setText(root.getString("ljwt"));
							et_zfwt.setText(root.getString("zfwt"));
							et_xlwt.setText(root.getString("xlwt"));
							et_qtwt.setText(root.getString("qtwt"));
							
							// Reply values are read only in modes "1" and "3", the modes where the
							// reply panel is visible. In mode "2" the missing reply keys are never
							// touched.
							if("3".equals(sfypj) || "1".equals(sfypj)){
								et_sfbg_hf.setText(root.getString("sfbghf"));
								et_ljwt_hf.setText(root.getString("ljwthf"));
								et_zfwt_hf.setText(root.getString("zfwthf"));
								et_xlwt_hf.setText(root.getString("xlwthf"));
								et_qtwt_hf.setText(root.getString("qtwthf"));
							}
						}
					}catch(Exception e){
						DialogTool.toast(BmypjActivity.this, "查询数据出错");
					}
				}
			}).setShowProgress(true).execute(new WeakHashMap[]{params});
		}
	}
	
	
	/**
	 * Posts the five issue texts with the case keys. On reply, a saveFlag of "1" shows success and
	 * closes the activity. Any other flag asks the user to retry. A missing flag or unparsable
	 * reply falls into the catch and shows a query error.
	 */
	private void insertAjpjJg(){
		if(Tools.networkIsAvaiable(this)){
			caseSn = getIntent().getStringExtra("caseSn");
			sfzh = getIntent().getStringExtra("sfzh");
			pjjg = getIntent().getStringExtra("pjjg");
			hfdxsfxs = getIntent().getStringExtra("hfdxsfxs");

			WeakHashMap<String, String> params = new WeakHashMap<String, String>();
			String url = "case/saveAjpjXX.html";
			url = HttpUtil.getBaseUrl(this) + url;
			params.put("url", url);
			params.put("caseSn", caseSn);
			params.put("sfzh", sfzh);
			params.put("pjjg", pjjg);
			// Empty fields are still sent, as empty strings, so the server always receives all
			// five keys.
			params.put("sfbg", et_sfbg.getText()+"");
			params.put("ljwt", et_ljwt.getText()+"");
			params.put("zfwt", et_zfwt.getText()+"");
			params.put("xlwt", et_xlwt.getText()+"");
			params.put("qtwt", et_qtwt.getText()+"");
			params.put("ajjd", hfdxsfxs);
			new BaseAsyncTask(this,new AsyncTaskListener() {
				
				@Override
				public void onAsyncTaskOver(String result) {
					try {
						JSONObject root = new JSONObject(result);
						
						if(root.length() == 0) {
							DialogTool.toast(BmypjActivity.this, "未查询到符合条件的数据");
							
						}else{
							// getString throws if "saveFlag" is absent, which sends control to the
							// catch below.
							String flag = root.getString("saveFlag");
							if("1".equals(flag)){
								DialogTool.toast(BmypjActivity.this, "案件评价成功!");
								finish();
							}else{
								DialogTool.toast(BmypjActivity.this, "案件评价失败,请重新尝试");
							}
						}
					}catch(Exception e){
						DialogTool.toast(BmypjActivity.this, "查询数据出错");
					}
				}
			}).setShowProgress(true).execute(new WeakHashMap[]{params});
		}
	}
	
	
	@SuppressLint("NewApi")
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dl = null;
		// Only id 1 is built. Any other id returns null.
		switch (id) {
		case 1:
			AlertDialog.Builder builder=new AlertDialog.Builder(this,R.style.DialogStyle);  
			builder.setIcon(android.R.drawable.ic_dialog_info);
			builder.setTitle("请选择您对案件的评价");  
			// Nothing is checked at first (-1). selectedPj keeps the last entry picked from
			// R.array.hobby and is never cleared, so the empty check below only catches a dialog
			// where nothing has been picked yet.
			builder.setSingleChoiceItems(R.array.hobby, -1, new DialogInterface.OnClickListener() {  
			    @Override  
			    public void onClick(DialogInterface dialog, int which) {  
			       selectedPj = getResources().getStringArray(R.array.hobby)[which];
			    }  
			});  
			// The negative button is labelled as submit and the positive button as back. The
			// submit handler checks for a choice, then opens MypjActivity with pjlx "1".
			builder.setNegativeButton("提交", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(Tools.isEmpty(selectedPj)){
						DialogTool.toast(BmypjActivity.this, "请先选择您的评价意见!");
						// The dialog is flagged as already hidden, so the dismiss that follows the
						// button click leaves it on screen.
						keepDialogOpen(dialog);
					}else{
						String pjxh = getIntent().getStringExtra("pjxh");
						String casesn = getIntent().getStringExtra("caseSn");
						// Only the exact text "满意" counts as satisfied. Any other entry in the
						// array is sent as "不满意".
						if("满意".equals(selectedPj)){
							// The showing flag is restored before the activity starts, so the
							// dialog dismisses even after an earlier empty submit cleared it.
							closeDialog(dialog);
							Intent intent = new Intent(BmypjActivity.this, MypjActivity.class);
							intent.putExtra("pjjg", "满意");
							intent.putExtra("pjlx", "1");
							intent.putExtra("pjxh", pjxh);
							intent.putExtra("casesn", casesn);
							intent.putExtra("sfypj", getIntent().getStringExtra("sfypj"));
							startActivity(intent);
						}else{
							closeDialog(dialog);
							Intent intent = new Intent(BmypjActivity.this, MypjActivity.class);
							intent.putExtra("pjjg", "不满意");
							intent.putExtra("pjlx", "1");
							intent.putExtra("pjxh", pjxh);
							intent.putExtra("casesn", casesn);
							intent.putExtra("sfypj", getIntent().getStringExtra("sfypj"));
							startActivity(intent);
						}
					}
				}
			}).setPositiveButton(" 返回 ", new DialogInterface.OnClickListener() {  
			       @Override  
			       public void onClick(DialogInterface dialog, int which) {  
			    	   // The flag is restored here too, because after an empty submit the dialog
			    	   // would otherwise ignore this dismiss.
			    	   closeDialog(dialog);
			       }  
			  }); 
			dl= builder.create(); 
			break;
		default:
			break;
		}
		return dl;
	}
	
	/**
	 * 防止点击按钮后对话框消失
	 */
	private void keepDialogOpen(DialogInterface dialog) {
		try {
			// getSuperclass steps from the AlertDialog runtime class up to Dialog, where the
			// private mShowing flag is declared. If the lookup fails, the trace is printed and the
			// dialog closes as usual.
			Field field=dialog.getClass().getSuperclass().getDeclaredField("mShowing");
			field.setAccessible(true);
			field.set(dialog, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 恢复对话框在点击按钮后正常关闭
	 */
	private void closeDialog(DialogInterface dialog) {
		try {
			// Sets mShowing back to true so the dismiss after the click closes the dialog. If the
			// field cannot be reached, the trace is printed and the dialog is left as it is.
			Field field=dialog.getClass().getSuperclass().getDeclaredField("mShowing");
			field.setAccessible(true);
			field.set(dialog, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
