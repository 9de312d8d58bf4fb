/*
 * Lets a user search for one case by four typed fields, shows the server's record for it, and then
 * opens related screens or fetches its documents. A search runs checkData, then getCaseInfo, then
 * AsyncCaseInfo, whose onPostExecute fills the result fields, stores casesn and zjhm, and swaps
 * the search panel for the result panel. The document button calls getSfws("1"); a list with
 * exactly one entry makes AsyncSfws call getSfws("0"), which saves the file to external storage
 * and opens it through getWordFileIntent and isIntentAvailable. Both task types share pdialog, and
 * the follow-up buttons send whatever casesn the last query set.
 */
package com.bradenia.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bradenia.essfgk.R;
import com.bradenia.util.DialogTool;
import com.bradenia.util.HttpUtil;
import com.bradenia.util.Tools;
import com.bradenia.util.UpdateManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @description 案件详细信息
 *
 */
public class CaseDetailActivity_bak extends Activity implements OnClickListener {
	/**
	 * Search inputs; checkData validates their text and getCaseInfo sends it unchanged.
	 */
	private EditText et_nd;
	private EditText et_caseword;
	private EditText et_bh;
	private EditText et_sfz;
	private Button btn_ajcx;
	private Button btn_sfws;
	private Button btn_dzjz;
	private Button btn_lcjz;
	private Button btn_ajpj;
	private Button btn_tsjy;
	private Button btn_back;
	private Button btn_right;
	private LinearLayout ll_searchAj;
	private ScrollView sv_ajxx;
	/**
	 * Result fields, filled only from the JSON keys read in AsyncCaseInfo.onPostExecute.
	 */
	private EditText et_ah;
	private EditText et_ay;
	private EditText et_cbr;
	private EditText et_sxksrq;
	private EditText et_sxjmrq;
	private EditText et_sxycts;
	private EditText et_sxzzts;
	private TextView tv_title;
	/**
	 * Set from the SN key of a query result and null before any query returns one; it is passed to
	 * each follow-up screen and to getSfws.
	 */
	private String casesn;
	/**
	 * Copied from et_sfz when a query succeeds, so AjpjActivity gets the number that found the
	 * case even if the field is edited later.
	 */
	private String zjhm;
	/**
	 * Both are set together from the picker result in onActivityResult, and et_caseword shows the
	 * display value.
	 */
	private String casewordStoreval;
	private String casewordDispval;
	/**
	 * One loading dialog shared by both task types: each onPreExecute replaces it and each
	 * onPostExecute dismisses whichever dialog is current.
	 */
	private ProgressDialog pdialog = null;
	// true查询文书目录，false下载文书
	private boolean sfwsstatic = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.case_detail);
		initComponent();
		// Keeps the soft keyboard from opening for the first focused input when the screen
		// appears.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	/**
	 * 初始化屏幕组件
	 */
	private void initComponent() {
		ll_searchAj = (LinearLayout) findViewById(R.id.ll_searchAj);
		sv_ajxx = (ScrollView) findViewById(R.id.sv_ajxx);
		et_nd = (EditText) findViewById(R.id.et_nd);
		// Prefilled with the current calendar year, so the year check normally passes without
		// typing.
		et_nd.setText(String.valueOf(Calendar.getInstance().get(Calendar.YEAR)));
		et_caseword = (EditText) findViewById(R.id.et_caseword);
		// Routed to the activity's own onClick, which opens a picker instead of relying on typed
		// text.
		et_caseword.setOnClickListener(this);
		et_bh = (EditText) findViewById(R.id.et_bh);
		et_sfz = (EditText) findViewById(R.id.et_sfz);
		btn_ajcx = (Button) findViewById(R.id.btn_ajcx);
		// Hides the keyboard and sends the request only when checkData passes; on failure
		// checkData has already shown its message.
		btn_ajcx.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View view){
				//如果当前界面的数据完整有效
				if (checkData()) {
					//查询案件信息
					getCaseInfo();
					//收缩键盘
			        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
			        imm.hideSoftInputFromWindow(btn_ajcx.getApplicationWindowToken(), 0);
				}
			}
		});
		
		et_ah = (EditText) findViewById(R.id.et_ah);
		et_ay = (EditText) findViewById(R.id.et_ay);
		et_cbr = (EditText) findViewById(R.id.et_cbr);
		et_sxksrq = (EditText) findViewById(R.id.et_sxksrq);
		et_sxjmrq = (EditText) findViewById(R.id.et_sxjmrq);
		et_sxycts = (EditText) findViewById(R.id.et_sxycts);
		et_sxzzts = (EditText) findViewById(R.id.et_sxzzts);
		tv_title = (TextView)findViewById(R.id.tv_title);
		tv_title.setText("案件信息");
		btn_back = (Button)findViewById(R.id.btn_back);
		btn_back.setText("关闭");
		btn_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btn_right = (Button)findViewById(R.id.btn_right);
		btn_right.setText("查询");
		btn_right.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Returns to the search panel and hides this button until the next successful
				// query shows it again.
				ll_searchAj.setVisibility(View.VISIBLE);
				sv_ajxx.setVisibility(View.INVISIBLE);
				btn_right.setVisibility(View.INVISIBLE);
			}
		});
		// Hidden at start because there is no result to return from yet.
		btn_right.setVisibility(View.INVISIBLE);
		btn_lcjz = (Button)findViewById(R.id.btn_lcjz);
		btn_lcjz.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tools.checkClickRepeat gates each follow-up button; when it returns true the
				// click is ignored.
				if (!Tools.checkClickRepeat(CaseDetailActivity_bak.this, R.id.btn_lcjz)) {
					Intent intent = new Intent(CaseDetailActivity_bak.this, FlowinsActivity.class);
					intent.putExtra("casesn", casesn);
					startActivity(intent);
				}
			}
		});
		btn_sfws = (Button)findViewById(R.id.btn_sfws);
		btn_sfws.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!Tools.checkClickRepeat(CaseDetailActivity_bak.this, R.id.btn_sfws)) {
					// Flag "1" selects list mode; any other value selects download mode.
					getSfws("1");
				}
			}
		});
		
		btn_ajpj = (Button)findViewById(R.id.btn_ajpj);
		btn_ajpj.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!Tools.checkClickRepeat(CaseDetailActivity_bak.this, R.id.btn_ajpj)) {
					Intent intent = new Intent(CaseDetailActivity_bak.this, AjpjActivity.class);
					intent.putExtra("casesn", casesn);
					intent.putExtra("zjhm", zjhm);
					startActivity(intent);
				}
			}
		});
		
		btn_tsjy = (Button)findViewById(R.id.btn_tsjy);
		btn_tsjy.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!Tools.checkClickRepeat(CaseDetailActivity_bak.this, R.id.btn_tsjy)) {
					Intent intent = new Intent(CaseDetailActivity_bak.this, MailActivity.class);
					intent.putExtra("casesn", casesn);
					// Reads the current et_sfz text here, unlike btn_ajpj, which sends the zjhm
					// stored at query time.
					intent.putExtra("zjhm", et_sfz.getText().toString());
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * 打开电子卷宗目录
	 */
	public void openDzjzActivity() {
		// Sends the current casesn to JzmlChooseActivity.
		Intent intent = new Intent(this, JzmlChooseActivity.class);
		intent.putExtra("casesn", casesn);
		startActivity(intent);
	}
	
	/**
	 * onclick监听
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.et_caseword: {
			Intent intent = new Intent(this, AjxzChooseActivity.class);
			// Request code 10000 is not checked on return; onActivityResult switches on the result
			// code instead.
			startActivityForResult(intent, 10000);
			break;
		}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 1 is read as a picker answer; other codes such as RESULT_CANCELED (0)
		// leave the fields untouched.
		switch (resultCode) {
			case 1: {
				// 案件性质
				Bundle b = data.getExtras();
				casewordStoreval = b.getString("storeval");
				casewordDispval = b.getString("dispval");
				et_caseword.setText(casewordDispval);
				break;
			}
		}
	}
	
	public Intent getWordFileIntent( File file ){
        Intent intent = null;
        try {
            // Builds a VIEW intent with a file Uri and the application/msword type; NEW_TASK is
            // added to its flags.
            intent = new Intent("android.intent.action.VIEW");
            intent.addCategory("android.intent.category.DEFAULT");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri uri = Uri.fromFile(file);
            intent.setDataAndType(uri, "application/msword");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return intent;
    }
	
	/**
	 * Returns true only if an activity that resolves the intent belongs to an app whose
	 * application class name equals the given string; other resolvers, or none at all, give false.
	 */
	private boolean isIntentAvailable(Context context, Intent intent) {   
        final PackageManager packageManager = context.getPackageManager();   
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent,   
                PackageManager.GET_ACTIVITIES);   
        boolean isIntentAvailiable = false;
        if(list.size() > 0){
        	for(ResolveInfo info: list) {
        		if (("cn.wps.moffice.OfficeApp").equals(info.activityInfo.applicationInfo.className)){
        			isIntentAvailiable = true;
        		}
        	}
        	return isIntentAvailiable;
        }else{
        	return isIntentAvailiable;
        }
    }
	
	

	/**
	 * 校验《案件查询》抽取界面的数据是否完整有效
	 * @return true完整有效，false其它
	 */
	public boolean checkData() {
		// Collects every error instead of stopping at the first, so a single toast lists all the
		// problems.
		StringBuffer sb = new StringBuffer("");
		if (et_nd.getText().toString().equals("")) {
			sb.append("年度不能为空\n");
		}else{
			// A year is four digits that sort between "1900" and "2900" as a string.
			if (!et_nd.getText().toString().matches("\\d{4}") || et_nd.getText().toString().compareTo("1900")<0 || et_nd.getText().toString().compareTo("2900")>0){
				sb.append("请输入正确的年度\n");
			}
		}
		if (et_caseword.getText().toString().equals("")) {
			sb.append("案字不能为空\n");
		}
		if (et_bh.getText().toString().equals("")){
			sb.append("编号不能为空\n");
		}else{
			// Rejects any number with a leading zero, for example "012" and "0" itself.
			if (et_bh.getText().toString().startsWith("0")){
				sb.append("请输入正确的编号\n");
			}
		}
		if (et_sfz.getText().toString().equals("")) {
			sb.append("身份证号不能为空\n");
		}else{
			// Accepts 14 or 17 digits followed by one digit or letter: 17 digits plus "X" passes,
			// while 16 characters fail.
			Pattern idNumPattern = Pattern.compile("(\\d{14}[0-9a-zA-Z])|(\\d{17}[0-9a-zA-Z])");  
            Matcher idNumMatcher = idNumPattern.matcher(et_sfz.getText().toString());
            boolean paramValid = idNumMatcher.matches();
            if (!paramValid) {
                sb.append("请输入正确的身份证号\n");
            }
		}
		boolean result;
		// An empty buffer means no check added a message.
		if (sb.toString().equals("")) {
			result = true;
		} else {
			DialogTool.toast(CaseDetailActivity_bak.this, sb.toString());
			result = false;
		}
		return result;
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	public void getCaseInfo() {
		// When no network is available nothing is sent and no message is shown.
		if (Tools.networkIsAvaiable(this)) {
			// The target address travels in the same map under the key url, alongside the form
			// fields.
			WeakHashMap<String, String> params = new WeakHashMap<String, String>();
			String nd = et_nd.getText().toString();
			String caseword = et_caseword.getText().toString();
			String bh = et_bh.getText().toString();
			String sfz = et_sfz.getText().toString();
			String url = "case/caseInfo.html";
			url = HttpUtil.getBaseUrl(this) + url;
			params.put("url", url);
			params.put("courtno", Tools.getCourtNo(this));
			params.put("nd", nd);
			params.put("caseword", caseword);
			params.put("bh", bh);
			params.put("sfz", sfz);
			new AsyncCaseInfo().execute(params);
		}
	}
	
	/**
	 * 查询文书目录，或下载文书
	 */
	public void getSfws(String flag) {
		if (Tools.networkIsAvaiable(this)) {
			WeakHashMap<String, String> params = new WeakHashMap<String, String>();
			// 文书目录
			if ("1".equals(flag)){
				String url = "case/getSfwsList.html";
				url = HttpUtil.getBaseUrl(this) + url;
				params.put("url", url);
				params.put("casesn", casesn);
				// The mode must be set before the task is created, because AsyncSfws copies this
				// field when it is constructed.
				sfwsstatic = true;
				new AsyncSfws().execute(params);
			}else{
			// 下载文书
				String url = "case/getSfwsDoc.html";
				url = HttpUtil.getBaseUrl(this) + url;
				params.put("url", url);
				params.put("casesn", casesn);
				String sdPath = Environment.getExternalStorageDirectory().getAbsolutePath();
				// The same fixed path that AsyncSfws.onPostExecute checks for the saved file.
				params.put("sjurl", sdPath + "/sfws.doc");
				params.put("i", "0");
				sfwsstatic = false;
				new AsyncSfws().execute(params);
			}
		}
	}

	private class AsyncCaseInfo extends AsyncTask<WeakHashMap<String, String>, Integer, String> {
		@Override
		protected String doInBackground(WeakHashMap<String, String>... params) {
			// Runs off the UI thread and returns either the response body or the HttpUtil error
			// marker.
			return HttpUtil.queryStringForPost(params[0]);
		}

		@Override
		protected void onPostExecute(String body) {
			// pdialog was created by this task's onPreExecute.
			if (pdialog.isShowing()) {
				pdialog.dismiss();
			}
			if (HttpUtil.getHttp_error().equals(body)) {
				DialogTool.toast(CaseDetailActivity_bak.this, "查询数据出错");
			} else {
				try {
					JSONObject jsonObject = new JSONObject(body);
					// An empty JSON object means nothing matched the search fields.
					if (jsonObject.length() == 0) {
						DialogTool.toast(CaseDetailActivity_bak.this, "未查询到符合条件的数据");
					} else {
						// casesn is assigned first, so if a later key is missing it already holds
						// the new value while the panels stay unchanged.
						casesn = jsonObject.getString("SN");
						zjhm = et_sfz.getText().toString();
						et_ah.setText(jsonObject.getString("AH"));
						et_ay.setText(jsonObject.getString("SAAY1"));
						et_cbr.setText(jsonObject.getString("CBR"));
						et_sxksrq.setText(jsonObject.getString("SXKSRQ"));
						et_sxjmrq.setText(jsonObject.getString("FDJARQ"));
						et_sxycts.setText(jsonObject.getString("YCTS"));
						et_sxzzts.setText(jsonObject.getString("ZZTS"));
						// Hides the search panel and shows the results, with the button that leads
						// back.
						ll_searchAj.setVisibility(View.GONE);
						sv_ajxx.setVisibility(View.VISIBLE);
						btn_right.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					// A malformed body or a missing key shows the same message as a failed request.
					DialogTool.toast(CaseDetailActivity_bak.this, "查询数据出错");
				}
			}
		}

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before doInBackground, so the dialog exists by the time
			// onPostExecute runs.
			pdialog = DialogTool.showLoadingDialog(CaseDetailActivity_bak.this);
			pdialog.show();
		}
	}
	
private class AsyncSfws extends AsyncTask<WeakHashMap<String, String>, Integer, String> {
		// The mode getSfws set right before creating this task; a later getSfws call cannot
		// change it.
		private final boolean sfwsstatic = CaseDetailActivity_bak.this.sfwsstatic;
		
		@Override
		protected String doInBackground(WeakHashMap<String, String>... params) {
			String result;
			// List mode expects JSON text, while download mode expects a result that onPostExecute
			// compares with "SUCCESS".
			if (sfwsstatic){
				result = HttpUtil.queryStringForPost(params[0]);
			}else{
				pdialog.dismiss();
				result = HttpUtil.queryInputStreamForPost(params[0]);
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(String body) {
			if (pdialog.isShowing()) {
				pdialog.dismiss();
			}
			if (HttpUtil.getHttp_error().equals(body)) {
				DialogTool.toast(CaseDetailActivity_bak.this, "查询数据出错");
			} else {
				try {
					if (sfwsstatic){
						// The array length picks the outcome: 0 shows a message, 1 downloads at
						// once, and more opens a chooser.
						JSONArray jaRow = new JSONArray(body);
						if (jaRow.length()<1){
							DialogTool.toast(CaseDetailActivity_bak.this, "您查询的数据不存在！");
						}else if (jaRow.length()==1){
							// A single document is downloaded at once, by a second task in download
							// mode.
							getSfws("0");
						}else if (jaRow.length()>1){
							// Several documents go to SfwsActivity as a list of maps built by
							// Tools.jsonArrayToList.
							Intent intent = new Intent(CaseDetailActivity_bak.this, SfwsActivity.class);
							intent.putExtra("casesn", casesn);
							intent.putExtra("wsList", (ArrayList<Map<String, String>>) Tools.jsonArrayToList(jaRow));
							startActivity(intent);
						}
					}else{
						// Any other body in download mode, or a missing file, ends here without a
						// message.
						if (body.equals("SUCCESS")){
							String sdPath = Environment.getExternalStorageDirectory().getAbsolutePath();
							File file = new File(sdPath + "/sfws.doc");
							if (file.exists()) {
				                Intent intent = getWordFileIntent( file );
				                // When no matching viewer resolves the intent, the user is offered
				                // an installer download; otherwise the file opens directly.
				                if (!isIntentAvailable(CaseDetailActivity_bak.this, intent)){
				                	new AlertDialog.Builder(CaseDetailActivity_bak.this).setTitle("系统提示")// 设置对话框标题
									.setMessage("没有打开该文件的应用，是否前往下载应用？")// 设置显示的内容
									.setPositiveButton("确定", new DialogInterface.OnClickListener() {// 添加确定按钮
												@Override
												public void onClick(DialogInterface dialog, int which) {// 确定按钮的响应事件
													// The installer path, file name and progress title
													// are set before showDownloadDialog starts the
													// download.
													UpdateManager mUpdateManager = new UpdateManager(CaseDetailActivity_bak.this);
													// 下载
													mUpdateManager.setApkUrl("apkfile/WPSOffice_105.apk");
													mUpdateManager.setSaveFileName("WPSOffice_105.apk");
													mUpdateManager.setProgressTile("正在下载WPS...");
													mUpdateManager.showDownloadDialog();
												}
											})
									.setNegativeButton("取消", new DialogInterface.OnClickListener() {// 添加返回按钮
												// Cancel only closes the dialog.
												@Override
												public void onClick(DialogInterface dialog, int which) {// 响应事件
												}
											}).show();// 在按键响应事件中显示此对话框
				                }else{
				                	startActivity(intent);
				                }
				            }
						}
					}
				} catch (Exception e) {
					DialogTool.toast(CaseDetailActivity_bak.this, "查询数据出错");
				}
			}
		}

		@Override
		protected void onPreExecute() {
			// Each task creates its own dialog; a chained download task replaces the dialog of the
			// list task.
			pdialog = DialogTool.showLoadingDialog(CaseDetailActivity_bak.this);
			pdialog.show();
		}
	}
}
