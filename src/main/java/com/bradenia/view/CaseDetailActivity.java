/*
 * Looks up one court case on the server and drives the follow-up actions for it. At startup the
 * form is bound, the search fields stored in the "selectContent" preference file are filled back
 * in, and the server is asked whether lookups use a case password, which sets ifshowmm for
 * checkData. A valid search is saved and posted by AsyncCaseInfo. Its answer fills the detail
 * panel and sets casesn, zjhm, hfdxsfxs and tsjy, which the later buttons pass to other activities
 * or server calls. Served documents are fetched into the storage directory as casesn_xh_sfws.doc,
 * opened in an outside viewer, recorded in listXh and deleted in onDestroy.
 */
package com.bradenia.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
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
import com.bradenia.service.AsyncTaskListener;
import com.bradenia.service.BaseAsyncTask;
import com.bradenia.util.DialogTool;
import com.bradenia.util.HttpUtil;
import com.bradenia.util.Tools;
import com.bradenia.util.UpdateManager;

import java.io.File;
import java.lang.reflect.Field;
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
 * Switches between the search form ll_searchAj and the detail panel sv_ajxx. Only et_court is
 * routed to this class's own onClick; every other button has its own listener.
 */
public class CaseDetailActivity extends Activity implements View.OnClickListener {
	/**
	 * Loading dialog shared by the hand-written tasks. It is created in onPreExecute of
	 * AsyncCaseInfo and AsyncSfws and dismissed by whichever step ends the flow, so it is null
	 * until one of those tasks starts.
	 */
	private ProgressDialog pdialog = null;
	/**
	 * Set only from the SN field of a successful case query, so any action taken before then sends
	 * null.
	 */
	private String casesn; //案件流水号
	private EditText et_ah; //案号
	private EditText et_ay; //案件案由
	private EditText et_cbr; //承办人
	private EditText et_sxksrq; //审限开始日期
	private EditText et_sxjmrq; //法定结案日期
	private EditText et_sxycts; //延长天数
	private EditText et_sxzzts; //中止天数
	//开庭信息
	private EditText et_ktsj; //开庭时间
	private EditText et_ktdd; //开庭地点
	private EditText et_court; // 法院
	private EditText et_nd; //年度
	private EditText et_caseword; //案字
	private EditText et_bh; //编号
	private EditText et_ajmm; //案件密码
	private EditText et_sfz; //身份证号码
	private EditText et_zzjgdm; //组织机构代码
	private Button btn_ajcx; //案件查询
	private ScrollView sv_ajxx; //案件详细信息
	private LinearLayout ll_searchAj; //案件查询条件
	private LinearLayout ifshow;//案件密码查询区域
	private LinearLayout ifshow2;//不需要案件密码查询区域
	private LinearLayout ifshow1;//案件密码查询添加区域
	//顶部按钮
	private TextView tv_title; //标题
	private Button btn_back; //返回，关闭
	private Button btn_right; //查询
	private Button btn_tsjy; //提交建议
	private Button btn_ajpj;//案件满意评价
	private Button btn_ajpj1;//案件评价
	private Button btn_lcjz;//流程节点
	private Button btn_sfws; //送达文书
	private Button btn_dzjz; //电子卷宗
	/**
	 * The court code, full name and short name always change together, either from
	 * CourtChooseActivity or from the saved preferences. The short name also counts as an empty
	 * case word in checkData.
	 */
	private String courtnoChoosed; //选择的法院
	private String fullnameChoosed; //选择的法院全称
	private String abbrnameChoosed; //选择的法院简称
	/**
	 * Written by getSfwsnr and read back by AsyncSfwsnr when its download ends, so it names the
	 * file of the latest request. deleteSfws also overwrites it while looping.
	 */
	private String filename; //另存为的文件名
	/**
	 * Copied from et_sfz when a query succeeds. The rating calls fall back to the organization
	 * code field when it is empty.
	 */
	private String zjhm; //身份证号码
	/**
	 * Null until getIfshowBz gets an answer. checkData treats any value other than "0", null
	 * included, as requiring the case password.
	 */
	private String ifshowmm;//查询是否案件密码查询
	/**
	 * Text of the chosen rating item. Because the dialog is reused, the choice carries over to the
	 * next showing.
	 */
	private String selectedPj;//评价单选按钮的值

	// 保存点击送达文书服务返回的id（带案件流水号，即casesn_xh）;
	private List<String> listXh = new ArrayList<String>(); 
	/**
	 * tsjy value from the last case query, forwarded to MailActivity. A value of "1" hides the
	 * suggestion button.
	 */
	private String tsjy;//被评价对象是否有投诉建议
	/**
	 * Sent as ajjd when the rating state is fetched and forwarded to both rating pages. A value of
	 * "5" hides btn_ajpj1 and suppresses the reply prompt.
	 */
	private String hfdxsfxs; //案件状态1-4已结案的能进行评价
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.case_detail);
		initComponent();
		// Keeps the keyboard closed on entry even though the form opens with editable fields.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	/**
	 * Binds every view and wires the buttons. setCaseSelectContent runs only after all the fields
	 * it fills are bound, and the password-mode request goes out last.
	 */
	private void initComponent() {
		ll_searchAj = (LinearLayout) findViewById(R.id.ll_searchAj);
		sv_ajxx = (ScrollView) findViewById(R.id.sv_ajxx);
		et_nd = (EditText) findViewById(R.id.et_nd);//年度
		// Current year as default. setCaseSelectContent, called once the form fields are bound,
		// writes a saved year over it only when one is stored.
		et_nd.setText(Calendar.getInstance().get(Calendar.YEAR)+"");
		et_caseword = (EditText) findViewById(R.id.et_caseword);//案字
		et_court = (EditText) findViewById(R.id.et_court);//法院
		et_court.setOnClickListener(this);
		et_bh = (EditText) findViewById(R.id.et_bh);//编号
		et_sfz = (EditText) findViewById(R.id.et_sfz);//身份证
		et_zzjgdm = (EditText) findViewById(R.id.et_zzjgdm);//组织机构代码
		et_ajmm = (EditText) findViewById(R.id.et_ajmm);//案件密码
		btn_ajcx = (Button) findViewById(R.id.btn_ajcx);//案件查询
		btn_ajcx.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The search is saved before the request, so the fields come back next time even
				// if the query fails or finds nothing.
				if (checkData()) {
					//保存查询条件
					saveCaseSelectContent();
					getCaseInfo();
					//隐藏输入键盘
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
					imm.hideSoftInputFromWindow(  
					btn_ajcx.getApplicationWindowToken(), 0);  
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
		//开庭
		et_ktsj = (EditText) findViewById(R.id.et_ktsj);
		et_ktdd = (EditText) findViewById(R.id.et_ktdd);
		//显示哪个布局
		ifshow = (LinearLayout) findViewById(R.id.ifshow);
		ifshow1 = (LinearLayout) findViewById(R.id.ifshow1);
		ifshow2 = (LinearLayout) findViewById(R.id.ifshow2);
		setCaseSelectContent();
		
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("案件信息");
		
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setText("关闭");
		btn_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Brings the search form back from the detail panel. The button stays invisible until a
		// query succeeds.
		btn_right = (Button) findViewById(R.id.btn_right);
		btn_right.setText("查询");
		btn_right.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ll_searchAj.setVisibility(View.VISIBLE);
				sv_ajxx.setVisibility(View.INVISIBLE);
				btn_right.setVisibility(View.INVISIBLE);
			}
		});
		btn_right.setVisibility(View.INVISIBLE);

		//进行流程按钮
		btn_lcjz = (Button) findViewById(R.id.btn_lcjz);
		btn_lcjz.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// The action runs only when Tools.checkClickRepeat returns false. btn_lcjz,
				// btn_sfws, btn_dzjz, btn_ajpj and btn_tsjy share this guard; btn_ajpj1 has none.
				if (!Tools.checkClickRepeat(CaseDetailActivity.this,R.id.btn_lcjz)) {
					Intent it = new Intent(CaseDetailActivity.this,FlowinsActivity.class);
					it.putExtra("casesn", casesn);
					startActivity(it);
				}
			}
		});
		//送达文书按钮
		btn_sfws = (Button) findViewById(R.id.btn_sfws);
		btn_sfws.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if (!Tools.checkClickRepeat(CaseDetailActivity.this,R.id.btn_sfws)) {
					getSfwslist();
				}
			}
		});
		//电子卷宗按钮
		btn_dzjz = (Button) findViewById(R.id.btn_dzjz);
		btn_dzjz.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if (!Tools.checkClickRepeat(CaseDetailActivity.this,R.id.btn_dzjz)) {
					openDzjzActivity();
				}
			}
		});
		//案件评价按钮
		btn_ajpj = (Button) findViewById(R.id.btn_ajpj);
		btn_ajpj.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!Tools.checkClickRepeat(CaseDetailActivity.this,R.id.btn_ajpj)) {
					Intent it = new Intent(CaseDetailActivity.this,AjpjActivity.class);
					it.putExtra("casesn", casesn);
					// Sends zjhm, the ID number captured when the query succeeded. btn_tsjy below
					// instead reads the ID field as it is now.
					it.putExtra("zjhm", zjhm);
					startActivity(it);
				}
			}
		});
		//案件评价
		btn_ajpj1 = (Button) findViewById(R.id.btn_ajpj1);
		btn_ajpj1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//判断是否评价，显示不同的界面,即法院有没有进行对意见的回复
				pdsfdyctj();

			}
		});
		
		//提交建议按钮
		btn_tsjy = (Button) findViewById(R.id.btn_tsjy);
		btn_tsjy.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!Tools.checkClickRepeat(CaseDetailActivity.this,R.id.btn_tsjy)) {
					Intent intent = new Intent(CaseDetailActivity.this,
							MailActivity.class);
					intent.putExtra("casesn", casesn);
					intent.putExtra("ah", et_ah.getText().toString());
					// Passes the current text of the ID and organization code fields, so edits
					// made after the query are what get sent.
					intent.putExtra("zjhm", et_sfz.getText().toString());
					intent.putExtra("zzjgdm", et_zzjgdm.getText().toString());
					intent.putExtra("tsjy",tsjy);
					startActivity(intent);
				}
			}
		});
		getIfshowBz();//判断是否显示案件密码
	}

	
	//向服务器端发送请求,是否显示案件密码
	public void getIfshowBz() {
		// Sends the app's own court code. With no network nothing is sent and ifshowmm stays null.
		if (Tools.networkIsAvaiable(this)) {
			WeakHashMap<String, String> params = new WeakHashMap<String, String>();
			String url = "case/getIfshowBz.html";
			url = HttpUtil.getBaseUrl(this) + url;
			params.put("url", url);
			params.put("courtno", Tools.getCourtNo(this));
			new BaseAsyncTask(this, new AsyncTaskListener() {
				@Override
				public void onAsyncTaskOver(String result) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						// An empty object only shows a toast, leaving the password areas as the
						// layout set them.
						if (jsonObject.length() == 0) {
							DialogTool.toast(CaseDetailActivity.this,
									"未查询到符合条件的数据");
						} else {
							String sfmmcx = jsonObject.getString("sfmmcx");//是否密码查询
							// "1" hides ifshow and ifshow1, shows ifshow2 and sets ifshowmm to
							// "1". Any other value does the reverse and sets "0". A missing key
							// throws into the catch and changes nothing.
							if ("1".equals(sfmmcx)) {
								//隐藏密码查询
								ifshow.setVisibility(View.GONE);
								ifshow1.setVisibility(View.GONE);
								ifshow2.setVisibility(View.VISIBLE);
								ifshowmm="1";//是否密码
							} else {
								//显示密码查询
								ifshow.setVisibility(View.VISIBLE);
								ifshow1.setVisibility(View.VISIBLE);
								ifshow2.setVisibility(View.GONE);
								ifshowmm="0";//是否密码
							}
						}
					} catch (Exception e) {
						DialogTool.toast(CaseDetailActivity.this, "查询数据出错");
					}

				}

			}).setShowProgress(true).execute(params);
		}
	}

	// 保存法院选择的内容
	public void saveCaseSelectContent() {
		// Stores the current field text and the chosen court under the keys that
		// setCaseSelectContent reads back.
		String caseword = et_caseword.getText().toString();
		String bh = et_bh.getText().toString();
		String sfz = et_sfz.getText().toString();
		String zzjgdm = et_zzjgdm.getText().toString();
		String nd = et_nd.getText().toString();

		Tools.editPre(this, "selectContent", "courtnoChoosed",
				courtnoChoosed);
		Tools.editPre(this, "selectContent", "caseword", caseword);
		Tools.editPre(this, "selectContent", "bh", bh);
		Tools.editPre(this, "selectContent", "sfz", sfz);
		Tools.editPre(this, "selectContent", "zzjgdm", zzjgdm);
		Tools.editPre(this, "selectContent", "fullnameChoosed",
				fullnameChoosed);
		Tools.editPre(this, "selectContent", "abbrnameChoosed",
				abbrnameChoosed);
		Tools.editPre(this, "selectContent", "nd", nd);
	}

	// 设置法院选择的内容
	public void setCaseSelectContent() {
		// The court field always takes the saved full name. The year field keeps its current-year
		// default unless a non-empty year is stored.
		this.courtnoChoosed = Tools.getStringFromPre(this,
				"selectContent", "courtnoChoosed");
		this.fullnameChoosed = Tools.getStringFromPre(this,
				"selectContent", "fullnameChoosed");
		this.abbrnameChoosed = Tools.getStringFromPre(this,
				"selectContent", "abbrnameChoosed");

		et_court.setText(Tools.getStringFromPre(this, "selectContent",
				"fullnameChoosed"));
		if (!Tools.isEmpty(Tools.getStringFromPre(this, "selectContent", "nd"))) {
			et_nd.setText(Tools.getStringFromPre(this, "selectContent", "nd"));
		}
		et_caseword.setText(Tools.getStringFromPre(this, "selectContent",
				"caseword"));
		et_bh.setText(Tools.getStringFromPre(this, "selectContent", "bh"));
		et_sfz.setText(Tools
				.getStringFromPre(this, "selectContent", "sfz"));
		et_zzjgdm.setText(Tools.getStringFromPre(this, "selectContent",
				"zzjgdm"));
	}

	// 删除在sd卡下生成的doc文件
	public void deleteSfws() {
		// Runs from onDestroy, so downloaded documents last only as long as this activity. Ids
		// that were listed but never downloaded find no file and are skipped.
		if (listXh != null && listXh.size() > 0) { // 对集合中的id循环
			for (int i = 0; i < listXh.size(); i++) {
				String storageDir = Tools.getStorageDir();
				// Names follow the casesn_xh_sfws.doc form used by getSfwsnr, with the casesn
				// each id was listed under. A duplicate id only finds its file already gone.
				filename = listXh.get(i) + "_" + "sfws.doc";
				File docFile = new File(storageDir + "/" + filename);
				if (docFile.exists()) {
					docFile.delete();
				}
			}
		}
	}

	// 进入电子卷宗下载页面
	public void openDzjzActivity() {
		// Hands the case serial and the chosen court code to JzmlChooseActivity.
		Intent intent = new Intent(this, JzmlChooseActivity.class);
		intent.putExtra("casesn", casesn);
		intent.putExtra("courtnoChoosed", courtnoChoosed);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		// Picking a court goes through CourtChooseActivity with request code 10000 and comes back
		// through onActivityResult.
		switch (v.getId()) {
		case R.id.et_court: {
			Intent intent = new Intent(CaseDetailActivity.this,
					CourtChooseActivity.class);
			startActivityForResult(intent, 10000);
			break;
		}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The branch depends on the result code, not the request code. Result 1 carries courtno,
		// fullname and abbrname in its extras and replaces all three chosen-court fields. Any
		// other result leaves them unchanged.
		switch (resultCode) {
			case 1: {
				Bundle bundle = data.getExtras();
				courtnoChoosed = bundle.getString("courtno");
				fullnameChoosed = bundle.getString("fullname");
				abbrnameChoosed = bundle.getString("abbrname");
				et_court.setText(fullnameChoosed);
				break;
			}
		}
	}
  
	// 生成一个打开word文件的intent
	public Intent getWordFileIntent(File file) {
		// Builds a VIEW intent on a file Uri with the "application/msword" type and the new-task
		// flag. If building throws, the null starting value is returned.
		Intent intent = null;
		try {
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
 
	// 判断手机中是否存在打开intent的应用程序(WPS)
	private boolean isIntentAvailable(Context context, Intent intent){
		// Lists the activities that accept the intent and returns true only when one belongs to an
		// app whose application class name equals the fixed string below. Other apps that accept
		// the type do not count, and an empty list gives false.
		final PackageManager packageManager = context.getPackageManager();
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 
				PackageManager.GET_ACTIVITIES);
		if(list.size() > 0){
			boolean flag = false;//是否找到手机已有打开DOC的应用程序(即WPS)
			for (ResolveInfo resolveInfo : list) {
				if("cn.wps.moffice.OfficeApp".equals(resolveInfo.activityInfo.applicationInfo.className)){
					flag = true;
				}
			}
			return flag;
		}else{
			return false;
		}
		
	}
	
	// 检查输入数据
	public boolean checkData() {
		// Collects every failed rule into one message and shows it in a single toast. Returns true
		// only when no rule failed.
		StringBuffer msg = new StringBuffer("");
		if (et_court.getText().toString().equals("")) {
			msg.append("请选择法院\n");
		}
		if(et_nd.getText().toString().equals("")){
			msg.append("年度不能为空\n");
		}else
		if(!et_nd.getText().toString().matches("\\d{4}")||et_nd.getText().toString().compareTo("1900")<0||et_nd.getText().toString().compareTo("2900")>0){
			msg.append("请输入正确的年度\n");
		}
		
		// Text equal to the chosen court's short name counts as empty, just like an empty field.
		if(et_caseword.getText().toString().equals("")||et_caseword.getText().toString().equals(abbrnameChoosed)){
			msg.append("案字不能为空\n");
		}
		
		if(et_bh.getText().toString().equals("")){
			msg.append("编号不能为空\n");
		}else
		if(et_bh.getText().toString().startsWith("0")){
			msg.append("请输入正确的编号\n");
		}
		
		//判断是否密码查询
		if("0".equals(ifshowmm)) {
			if( et_sfz.getText().toString().equals("") 
					&& et_zzjgdm.getText().toString().equals("") ){
				msg.append("身份证号或组织机构不能同时为空\n");
			}else
			if(!et_sfz.getText().toString().equals("")){
				// 身份证号格式校验，结果不影响提交
				Pattern idNumPattern=Pattern.compile("(\\d{14}[0-9a-zA-Z])|(\\d{17}[0-9a-zA-Z])");
				Matcher idNumMatcher=idNumPattern.matcher(et_sfz.getText().toString());
				idNumMatcher.matches();
			}
		}else {
			//显示密码查询后,密码不能为空
			if("".equals(et_ajmm.getText().toString())){
				msg.append("查询密码不能为空\n");
			}
		}
		if (msg.toString().equals("")) {
			return true;
		} else {
			DialogTool.toast(this, msg.toString());
			return false;
		}

	}

	// 程序销毁时执行
	@Override
	protected void onDestroy() {
		// Removes the downloaded documents before the activity goes away.
		deleteSfws();
		super.onDestroy();
	}

	@Override
	protected void onResume() {

		super.onResume();
	}

	// 查询案件信息
	public void getCaseInfo() {
		// Sends both court codes, the three case number parts and all three credentials, whichever
		// mode is active. With no network nothing happens.
		if (Tools.networkIsAvaiable(this)) {

			WeakHashMap<String, String> params = new WeakHashMap<String, String>();
			String nd = et_nd.getText().toString();
			String caseword = et_caseword.getText().toString();
			String bh = et_bh.getText().toString();
			String sfz = et_sfz.getText().toString();
			String zzjgdm = et_zzjgdm.getText().toString();
			String ajmm = et_ajmm.getText().toString();

			String url = "case/caseInfo.html";
			url = HttpUtil.getBaseUrl(this) + url;
			// 请求参数
			params.put("url", url);
			params.put("courtno", Tools.getCourtNo(this));
			params.put("courtnoChoosed", courtnoChoosed);
			params.put("nd", nd);
			params.put("caseword", caseword);
			params.put("bh", bh);
			params.put("sfz", sfz);
			params.put("zzjgdm", zzjgdm);
			params.put("ajmm", ajmm);
			// 异步查询案件信息
			new AsyncCaseInfo().execute(params);
		}
	}

	// 点击送达文书时，获取此案件的送达文书信息
	public void getSfwslist() {
		// Asks for the document list of the current casesn. AsyncSfws then either opens the single
		// document or shows a list.
		if (Tools.networkIsAvaiable(this)) {

			WeakHashMap<String, String> params = new WeakHashMap<String, String>();
			String url = "case/getSfwsList.html";
			url = HttpUtil.getBaseUrl(this) + url;
			params.put("url", url);
			params.put("casesn", casesn);
			new AsyncSfws().execute(params);
		}
	}

	// 选中某一条记录时，获取文书内容
	public void getSfwsnr(String xh) {
		if (Tools.networkIsAvaiable(this)) {
			/**
			 * 从存储目录里面判断文件是否存在，
			 * 如果已存在则直接打开，如果不存在则下载写到该路径
			 */
			String storageDir = Tools.getStorageDir();
			// For example, casesn "A1" and xh "3" give "A1_3_sfws.doc", which is the same name
			// deleteSfws removes.
			filename = casesn + "_" + xh + "_" + "sfws.doc";
			File docFile = new File(storageDir + "/" + filename);

			// A file left by an earlier download is opened without another request.
			if (docFile.exists()) { // 如果存在目标文件，则直接打开
				openFile(docFile);
			} else { // 如果不存在，则打开input流写到路径
				WeakHashMap<String, String> params = new WeakHashMap<String, String>();
				String url = "case/getSfwsDoc.html";
				url = HttpUtil.getBaseUrl(this) + url;
				params.put("url", url);
				params.put("casesn", casesn);
				// 手机存储文件路径
				params.put("sjurl", storageDir + "/" + filename);
				params.put("xh", xh);
				new AsyncSfwsnr().execute(params);

			}
		}
	}

	// 打开doc文件
	public void openFile(File docFile) {
		// Dismisses the loading dialog that AsyncSfws left open. It then opens the file when the
		// viewer check passes, or otherwise offers to download a viewer app.
		Intent intent = getWordFileIntent(docFile);
		pdialog.dismiss();
		if (!isIntentAvailable(this, intent)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(CaseDetailActivity.this);
			builder.setTitle("系统提示").setMessage("没有打开该文件的应用，是否下载应用？");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// 下载WPS
					UpdateManager mUpdateManager = new UpdateManager(
							CaseDetailActivity.this);
					mUpdateManager.setApkUrl("apkfile/WPSOffice_105.apk");
					mUpdateManager.setSaveFileName("WPSOffice_105.apk");
					mUpdateManager.setProgressTile("正在下载WPS...");
					mUpdateManager.showDownloadDialog();
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			}).show();
		} else {
			startActivity(intent);
		}
	}

	/*** 判断是否评价，显示不同的界面  ***/
	public void pdsfdyctj() {
		// Fetches the existing rating for the current case, identified by casesn, the stage
		// hfdxsfxs, and zjhm or, when that is empty, the organization code.
		if (Tools.networkIsAvaiable(this)) {
			WeakHashMap<String, String> params = new WeakHashMap<String, String>();
			String url = "case/getAjpjZt.html";
			url = HttpUtil.getBaseUrl(this) + url;
			params.put("url", url);
			params.put("caseSn", casesn);
			params.put("ajjd", hfdxsfxs);
			params.put("sfzh", Tools.isEmpty(zjhm) ? et_zzjgdm.getText()
					.toString() : zjhm);
			new BaseAsyncTask(this, new AsyncTaskListener() {
				@Override
				public void onAsyncTaskOver(String result) {
					try {

						JSONObject jsonObject = new JSONObject(result);
						// With no rating on record, either as an empty object or an empty XH,
						// dialog 1 opens so the user can choose one.
						if (jsonObject.length() == 0) {
							showDialog(1);
						} else {
							// Each of the four getString calls throws on a missing key, which ends
							// in the error toast below.
							String xh = jsonObject.getString("XH");// 评价序号
							String pjjg = jsonObject.getString("PJJG");// 是否满意
							String hfsj = jsonObject.getString("HFSJ");//答复时间
							String ecpjyj = jsonObject.getString("PJJG2");//二次评价意见
							// 不为空,进入更新界面
							if (!Tools.isEmpty(xh)) {

								//显示上次满意的评价结果
								if ("1".equals(pjjg)) {
									Intent intent = new Intent(CaseDetailActivity.this,
											MypjActivity.class);

									intent.putExtra("caseSn", casesn);
									intent.putExtra("sfzh", Tools.isEmpty(zjhm) ? et_zzjgdm
											.getText().toString() : zjhm);
									intent.putExtra("pjjg", "满意");
									intent.putExtra("sfybp", "1");// 已评价
									intent.putExtra("xh", xh);
									intent.putExtra("hfdxsfxs",hfdxsfxs);
									startActivity(intent);

								} else {
									// 不满意的评价,根据评价和答复情况设置sfypj后进入不满意评价页面
								Intent intent = new Intent(CaseDetailActivity.this,
											BmypjActivity.class);
									intent.putExtra("caseSn", casesn);
									intent.putExtra("sfzh", Tools.isEmpty(zjhm) ? et_zzjgdm
											.getText().toString() : zjhm);

									intent.putExtra("pjjg", "不满意");
									intent.putExtra("pjxh", xh);
									intent.putExtra("hfdxsfxs",hfdxsfxs);
									// Resulting sfypj: PJJG2 and PJJG both set gives "3"; PJJG set
									// with PJJG2 and HFSJ empty gives "2"; PJJG and HFSJ set with
									// PJJG2 empty gives "1"; an empty PJJG always gives "0".
									if (!Tools.isEmpty(ecpjyj)&&!Tools.isEmpty(pjjg)) {
										intent.putExtra("sfypj", "3");
									} else if (Tools.isEmpty(ecpjyj)&&!Tools.isEmpty(pjjg)&&Tools.isEmpty(hfsj)) {
										intent.putExtra("sfypj", "2");
									} else if (!Tools.isEmpty(pjjg)&&!Tools.isEmpty(hfsj)) {
										intent.putExtra("sfypj", "1");
 									}else{
 										intent.putExtra("sfypj", "0");
 									}
									intent.putExtra("ecpjyj", ecpjyj);
									intent.putExtra("xh", xh);
									startActivity(intent);

								}
							} else {
								showDialog(1);
							}
						}
					} catch (Exception e) {
						DialogTool.toast(CaseDetailActivity.this, "查询数据出错");
					}
				}
			}).setShowProgress(true).execute(params);
		}
	}

	/*** 满意度选择框  ***/
	@SuppressLint("NewApi")
	@Override
	protected Dialog onCreateDialog(int id) {
		// showDialog builds this dialog once and reuses it, so selectedPj and the checked item carry
		// over between showings. Only "满意" leads to the satisfied page; every other choice goes to
		// the dissatisfied one.
		Dialog dialog = null;
		switch (id) {
		case 1:
			AlertDialog.Builder builder = new AlertDialog.Builder(this,
					R.style.DialogStyle)
					.setIcon(android.R.drawable.ic_dialog_info)
					.setTitle("请选择您对案件的评价")
					.setSingleChoiceItems(R.array.hobby, -1,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Index which points into the same string array that filled
									// the list.
									selectedPj = getResources().getStringArray(
											R.array.hobby)[which];

								}
							})
					// 点击"提交"后弹出不同的窗口进行评价,如果满意,则弹出"填写满意问题评价"窗口,
					// 否则弹出"填写不满意问题评价"窗口
					.setNegativeButton("提交",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dlg, int i) {

									// With nothing chosen, the dialog stays on screen so the user
									// can still pick.
									if (Tools.isEmpty(selectedPj)) {
										DialogTool.toast(CaseDetailActivity.this,
												"请先选择您的评价意见!");
										keepDialogOpen(dlg);

									} else {
										// Both outcomes first restore the showing flag so the
										// click closes the dialog. Both then start the rating page
										// without xh or sfypj, unlike the existing-rating path in
										// pdsfdyctj.
										if("满意".equals(selectedPj)){

											closeDialog(dlg);
											Intent intent = new Intent(
													CaseDetailActivity.this,
													MypjActivity.class);
											intent.putExtra("caseSn", casesn);
											intent.putExtra("sfzh", Tools
													.isEmpty(zjhm) ? et_zzjgdm
													.getText().toString()
													: zjhm);

											intent.putExtra("pjjg", "满意");
											intent.putExtra("hfdxsfxs",hfdxsfxs);
											startActivity(intent);
										}else{
											closeDialog(dlg);
											Intent intent = new Intent(
												CaseDetailActivity.this,
											BmypjActivity.class);
											intent.putExtra("caseSn", casesn);
											intent.putExtra("sfzh", Tools
													.isEmpty(zjhm) ? et_zzjgdm
													.getText().toString()
													: zjhm);
	
											intent.putExtra("pjjg", "不满意");
											intent.putExtra("hfdxsfxs",hfdxsfxs);
											startActivity(intent);
	
										}
										
										
									}

								}
							}).setPositiveButton(" 返回 ",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dlg, int i) {
									closeDialog(dlg);
								}
							});
			dialog = builder.create();
			break;
		}
		return dialog;
	}

	// 让dialog保持显示，不让界面关闭
	private void keepDialogOpen(DialogInterface dialog) {
		// Sets the private mShowing flag, looked up on the dialog class's superclass, to false.
		// The dismissal that runs after a dialog button click then sees the dialog as not showing
		// and leaves it up. A reflection failure is only printed.
		try {
			Field field = dialog.getClass().getSuperclass()
					.getDeclaredField("mShowing");
			field.setAccessible(true);
			// 将mShowing变量设为false，表示对话框已关闭
			field.set(dialog, false);

		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	// 恢复mShowing，让dialog可以正常关闭
	private void closeDialog(DialogInterface dialog) {
		// Puts mShowing back to true after keepDialogOpen cleared it, so the dismissal after the
		// click closes the dialog. Every closing path calls it because the dialog instance is
		// reused.
		try {
			Field field;

			field = dialog.getClass().getSuperclass()
					.getDeclaredField("mShowing");

			field.setAccessible(true);
			// 将mShowing变量设为true，表示对话框已显示
			field.set(dialog, true);
		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	// 异步查询案件信息
	private class AsyncCaseInfo extends
			AsyncTask<WeakHashMap<String, String>, Integer, String> {

		// 异步执行后台线程。
		@Override
		protected String doInBackground(WeakHashMap<String, String>... params) {

			// The posted map carries the url entry along with the form fields. The reply body is
			// parsed in onPostExecute.
			return HttpUtil.queryStringForPost(params[0]);
		}

		// doInBackground执行完后关闭pdialog并显示结果
		@Override
		protected void onPostExecute(String body) {
			// Hides the loading dialog whatever the outcome. A body equal to
			// HttpUtil.getHttp_error() is treated as a failed request.
			if (pdialog.isShowing()) {
				pdialog.dismiss();
			}
			if (HttpUtil.getHttp_error().equals(body)) {
				DialogTool.toast(CaseDetailActivity.this, "查询数据出错");
			} else {
				try {
					// Every getString below throws if its key is missing, and the catch shows the
					// failed-query message for that.
					JSONObject jsonObject = new JSONObject(body);
					if (jsonObject.length() == 0) {
						DialogTool.toast(CaseDetailActivity.this, "未查询到符合条件的数据");
					} else {
						// Fields set here feed the later buttons: casesn every action, zjhm and
						// hfdxsfxs the rating paths, and tsjy the suggestion path.
						casesn = jsonObject.getString("SN");
						zjhm = et_sfz.getText().toString();// 身份证
						String sfajpj = jsonObject.getString("sfajpj");
						String sfxstsxx=jsonObject.getString("sfxstsxx");//法院是否回复 0-未回复 1-已回复
						hfdxsfxs = jsonObject.getString("hfdxsfxs");//HFDXSFXS:(1-4已结案5未结案)
						tsjy=jsonObject.getString("tsjy");//是否有投诉建议
						et_ah.setText(jsonObject.getString("AH"));
						et_ay.setText(jsonObject.getString("SAAY1"));
						et_cbr.setText(jsonObject.getString("CBR"));
						et_sxksrq.setText(jsonObject.getString("SXKSRQ"));
						et_sxjmrq.setText(jsonObject.getString("FDJARQ"));
						et_sxycts.setText(jsonObject.getString("YCTS"));
						et_sxzzts.setText(jsonObject.getString("ZZTS"));

						//开庭
						String ktsj=jsonObject.getString("ktsj");
						// A time in yyyy-MM-dd HH:mm:ss form becomes a 14-digit yyyyMMddHHmmss
						// number. A later hearing shows in red; an earlier or missing one shows in
						// black.
						String nowDateStr=Tools.getNowDateStr("yyyy-MM-dd HH:mm:ss");
						long ktsjValue=0;
						if (!Tools.isEmpty(ktsj)) {
							// Dashes, whitespace and colons are stripped so each time becomes one
							// long number ordered field by field. The comparison only holds when
							// both strings have the same field layout. An empty ktsj stays 0 and
							// so is never later than now. Any other leftover non-digit throws and
							// ends in the failed-query message below.
							ktsjValue=Long.valueOf(ktsj.replaceAll("[-\\s:]", ""));
						}
						long nowValue=Long.valueOf(nowDateStr.replaceAll("[-\\s:]", ""));
						
						if(ktsjValue>nowValue){
							et_ktsj.setTextColor(getResources().getColor(R.color.color_red));
						}else{
							et_ktsj.setTextColor(getResources().getColor(R.color.color_black));
						}
						et_ktsj.setText(ktsj);
						
						et_ktdd.setText(jsonObject.getString("ktdd"));

						// Success swaps the search form for the detail panel and shows the button
						// that brings the form back.
						ll_searchAj.setVisibility(View.GONE);
						sv_ajxx.setVisibility(View.VISIBLE);
						btn_right.setVisibility(View.VISIBLE);

						// 如果是1，说明案件已经案件评价，则不显示案件评价按钮
						if (!Tools.isEmpty(sfajpj) && "1".equals(sfajpj)) {
							btn_ajpj.setVisibility(View.GONE);
						} 
						// 如果是1，说明已经有提交建议则不显示案件提交建议按钮
						if (!Tools.isEmpty(tsjy) && "1".equals(tsjy)) {
							btn_tsjy.setVisibility(View.GONE);
							btn_ajpj1.setVisibility(View.VISIBLE);
						} 
						//5-未结案
						if("5".equals(hfdxsfxs)){
							
							btn_ajpj1.setVisibility(View.GONE);
						}else
						//弹出提示框法院已经回复
						if("1".equals(sfxstsxx)){
							String title = "提示";  
							String msg="您评价的案件有回复,请您点击案件评价进行查看!";
							Tools.AlertDialog(title, msg, CaseDetailActivity.this); 
						}

					}
				} catch (Exception e) {
					DialogTool.toast(CaseDetailActivity.this, "查询数据出错");
				}
			}
		}

		// 发生在doinbackground之前，pdialog显示状态
		@Override
		protected void onPreExecute() {
			// Each query creates a fresh loading dialog and stores it in the shared pdialog field.
			pdialog = DialogTool.showLoadingDialog(CaseDetailActivity.this);
			pdialog.show();
		}
	}

	// 点击送达文书后，开的异步线程 异步查询
	private class AsyncSfws extends
			AsyncTask<WeakHashMap<String, String>, Integer, String> {

		@Override
		protected String doInBackground(WeakHashMap<String, String>... params) {
			return HttpUtil.queryStringForPost(params[0]);
		}

		@Override
		protected void onPostExecute(String body) {
			// On an HTTP failure, an empty list or a parse error, the loading dialog is dismissed
			// here. With exactly one document it stays open for getSfwsnr, which closes it through
			// openFile or AsyncSfwsnr.
			if (HttpUtil.getHttp_error().equals(body)) {
				pdialog.dismiss();
				DialogTool.toast(CaseDetailActivity.this, "查询数据出错");
			} else {
				try {
					JSONArray array = new JSONArray(body);
					// 如果有一条，则传送文书id给getSfwsnr方法处理
					if (array.length() < 1) {
						pdialog.dismiss();
						DialogTool.toast(CaseDetailActivity.this, "您查询的数据不存在！");
					} else if (array.length() == 1) {
						// For example, casesn "A1" and a single xh of 3 add "A1_3" to listXh and
						// request document "3".
						listXh.add(casesn + "_" + array.getJSONObject(0).getInt("xh"));
						getSfwsnr(array.getJSONObject(0).getInt("xh") + "");

						// 如果超过一条，跳转至列表展示页面
					} else if (array.length() > 1) {
						pdialog.dismiss();
						// Every listed document is recorded for cleanup before SfwsActivity shows
						// the list, whether or not it is later downloaded.
						for (int i = 0; i < array.length(); i++) {
							JSONObject jsonObject = array.getJSONObject(i);
							listXh.add(casesn + "_" + jsonObject.getInt("xh")); // 向集合中加入文书id
						}
						List<Map<String, String>> list = Tools
								.jsonArrayToList(array);
						Intent i = new Intent(CaseDetailActivity.this,
								SfwsActivity.class);
						i.putExtra("casesn", casesn);
						i.putExtra("wsList", (ArrayList<Map<String, String>>) list);
						startActivity(i);
					}
				} catch (Exception e) {
					pdialog.dismiss();
					DialogTool.toast(CaseDetailActivity.this, "查询数据出错");
				}
			}
		}

		@Override
		protected void onPreExecute() {
			pdialog = DialogTool.showLoadingDialog(CaseDetailActivity.this);
			pdialog.show();
		}

	}

	// 打开异步线程 获取某一条记录的文书
	private class AsyncSfwsnr extends
			AsyncTask<WeakHashMap<String, String>, Integer, String> {

		@Override
		protected String doInBackground(WeakHashMap<String, String>... params) {

			// The returned string is compared with the HTTP error marker and with "SUCCESS" in
			// onPostExecute.
			return HttpUtil.queryInputStreamForPost(params[0]);
		}

		@Override
		protected void onPostExecute(String body) {
			// This task creates no dialog of its own, so the one dismissed here is the dialog
			// AsyncSfws opened.
			if (pdialog.isShowing()) {
				pdialog.dismiss();
			}
			if (HttpUtil.getHttp_error().equals(body)) {
				pdialog.dismiss();
				DialogTool.toast(CaseDetailActivity.this, "查询数据出错");
			} else {
				try {
					// Only a "SUCCESS" body whose file exists under filename leads to opening it.
					// Any other body ends silently once the dialog is closed.
					if (body.equals("SUCCESS")) {
						String storageDir = Tools.getStorageDir();
						File file = new File(storageDir + "/" + filename);
						if (file.exists()) {
							Intent intent = getWordFileIntent(file);
							pdialog.dismiss();
							// Same viewer check and download offer as openFile.
							if(!isIntentAvailable(CaseDetailActivity.this, intent)){
								//系统提示对话框
								AlertDialog.Builder builder = new AlertDialog.Builder(CaseDetailActivity.this);
								builder.setTitle("系统提示").setMessage("需要下载打开该文件的应用，大概需要20M的流量，是否下载应用？");
								builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										//下载WPS
										UpdateManager mUpdateManager = new UpdateManager(CaseDetailActivity.this);
										mUpdateManager.setApkUrl("apkfile/WPSOffice_105.apk");
										mUpdateManager.setSaveFileName("WPSOffice_105.apk");
										mUpdateManager.setProgressTile("正在下载WPS...");
										mUpdateManager.showDownloadDialog();
									}
								});
								builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
									}
								}).show();
							}else{
								startActivity(intent);
							}
						}
					}
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		}

		/**
		 * Left empty, so the loading dialog from AsyncSfws stays up for the whole download.
		 */
		@Override
		protected void onPreExecute() {

		}

	}
}
