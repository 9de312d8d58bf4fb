/*
 * Shows a form for sending a text message to a judge: a party's name and mobile number, a court, a
 * judge and the message body. Tapping the court or judge field opens a chooser activity.
 * onActivityResult stores the returned court number, judge id and judge name in fields and shows
 * the names in the form. The court must be chosen before the judge. The send button runs checkData
 * and then saveBnzfg, which posts the values through an AsyncTask that shows a loading dialog and
 * reports the server's reply in a toast.
 */
package com.bradenia.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bradenia.essfgk.R;
import com.bradenia.util.DialogTool;
import com.bradenia.util.HttpUtil;
import com.bradenia.util.Tools;

import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class BwzfgActivity extends Activity implements OnClickListener {

	private TextView tv_title;// 标题
	private Button btn_back;// 返回
	private Button btn_right;// 右侧按钮
	
	private String fyno;
	private String fullnameChoosed;
	private String courtnoChoosed;
	private String abbrnameChoosed;
	private EditText dsrxm;//当事人姓名
	private EditText szfy;//所在法院
	private EditText dsrsjh;//当事人手机号
	private EditText fgText;  // 受理法官
	private EditText xxnr;//短信内容
	private Button fsdxan;
	
	/**
	 * Set only by a judge result in onActivityResult and sent as the fgId parameter; it stays null
	 * if no judge was picked.
	 */
	private String fgId;  // 接收受理法官主键ID
	private String fgname;  //接收受理法官姓名
	
	/**
	 * Created in onPreExecute and dismissed in onPostExecute of the send task.
	 */
	private ProgressDialog pdialog = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bwzfg);
		initComponent();
			
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	/**
	 * Redirects judge results into the given field. The judge chooser opens without a court
	 * number, and a result code of 2 then writes the judge's name into et.
	 */
	public void chooseSpry(EditText et) {
		this.fgText = et;
		Intent intent = new Intent(BwzfgActivity.this, OfficeUserChooseActivity.class);
		intent.putExtra("flag", "2");
		startActivityForResult(intent, 10001);
	}
	/**
	 * 初始化控件
	 */
	private void initComponent() {
		// 标题
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("给法官发短信");
		//返回按钮
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setText("返回");
		btn_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 页面展示的布局组件
		dsrxm = (EditText) findViewById(R.id.dsrxm);
		szfy = (EditText) findViewById(R.id.szfy);
		dsrsjh = (EditText) findViewById(R.id.sjhm);
		fgText = (EditText) findViewById(R.id.fgxm);
		xxnr = (EditText) findViewById(R.id.xxnr);
		
		// Court and judge fields are chooser triggers handled by this activity's onClick.
		szfy.setOnClickListener(this);
		fgText.setOnClickListener(this);

		// 发送短信按钮
		fsdxan = (Button) findViewById(R.id.fsdx);
		fsdxan.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checkData()) {
					saveBnzfg();
					}
				}
		});
		
		// 右侧按钮置为不可见
		btn_right = (Button) findViewById(R.id.btn_right);
		// INVISIBLE keeps the button's space in the title bar, unlike GONE.
		btn_right.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * 数据检验
	 */
	public boolean checkData() {
		// Every failed check appends a line, so all problems appear together in one toast; an
		// empty buffer means the form is valid.
		StringBuffer msg = new StringBuffer("");

		if (dsrxm.getText().toString().equals("")) {
			msg.append("当事人姓名不能为空\n");
		}
		if (dsrsjh.getText().toString().equals("")) {
			msg.append("手机号码不能为空\n");
		} else {
			// Accepts exactly eleven digits starting with 1. For example, "13800138000" passes,
			// while the ten-digit "1380013800" fails.
			String regExp = "^[1][0-9]{10}$";
			Pattern p = Pattern.compile(regExp);
			Matcher m = p.matcher(dsrsjh.getText().toString());

			if (!m.find()) {
				msg.append("发送短信时，" + dsrsjh.getText().toString() + "手机号码不合法,请与系统管理员联系!");
			}
		}
		if (fgText.getText().toString().equals("")) {
			msg.append("请选择法官姓名\n");
		}
		if (xxnr.getText().toString().equals("")) {
			msg.append("短信内容不能为空\n");
		}
		if (msg.toString().equals("")) {
			// 返回true表示可以发送短信,否则不能
			return true;
		} else {
			DialogTool.toast(BwzfgActivity.this, msg.toString());
			return false;
		}
	}
	
	@Override
	public void onClick(View v) {
		Intent i = null;
		// Both choosers use request code 10000; onActivityResult tells them apart by result code
		// instead.
		switch (v.getId()){
		// 选择法院
		case R.id.szfy:
			i =new Intent(BwzfgActivity.this, CourtChooseActivity.class);
			startActivityForResult(i, 10000);
			break;
		case R.id.fgxm:
			// The judge chooser is given courtnoChoosed, so a court has to be picked first.
			if (Tools.isEmpty(szfy.getText().toString())) {
				DialogTool.toast(BwzfgActivity.this, "请先选择法院");	
			} else {
				i = new Intent(BwzfgActivity.this, OfficeUserChooseActivity.class);
				i.putExtra("flag", "2");
				i.putExtra("courtno", courtnoChoosed);
				startActivityForResult(i, 10000);
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Branches on resultCode, not requestCode. A cancelled chooser returns RESULT_CANCELED
		// (0), which hits default and leaves the fields and data untouched.
		switch (resultCode) {
		//1表示法院
		case 1:
			Bundle bundleC = data.getExtras();
			courtnoChoosed = bundleC.getString("courtno");
			fullnameChoosed = bundleC.getString("fullname");
			abbrnameChoosed = bundleC.getString("abbrname");
			this.szfy.setText(fullnameChoosed);
			break;
			//2表示法官
		case 2:
			Bundle bundleO = data.getExtras();
			fgId = bundleO.getString("storeval");
			fgname = bundleO.getString("dispval");
			fgText.setText(fgname);
			break;
		default:
			break;
		}
	}
	
	
	

	/**
	 * 异步发送短信
	 */
	public void saveBnzfg() {
		// With no network the method returns silently, and the user gets no message.
		if (Tools.networkIsAvaiable(this)) {

			// 使用WeakHashMap保持请求对象列表
			WeakHashMap<String, String> params = new WeakHashMap<String, String>();

			String url = "tjjz/saveBnzfg.html";
			// The path is appended to the configured base URL.
			url = HttpUtil.getBaseUrl(this) + url;

			String dsrmc = String.valueOf(dsrxm.getText()).trim();
			String sjhm = String.valueOf(dsrsjh.getText()).trim();
			String dxnr = String.valueOf(xxnr.getText()).trim();
			// The target URL travels in the same map as the form fields.
			params.put("url", url);
			params.put("dsrmc", dsrmc);
			params.put("dsrsjh", sjhm);
			params.put("fgId", fgId);
			params.put("fgname", fgname);
			params.put("dxnr", dxnr);
			// The court number comes from Tools.getCourtNo, not from the court picked in the form.
			params.put("courtno", Tools.getCourtNo(this));
			new AsyncSaveBnzfg().execute(params);

		}

	}
	
	/**
	 *
	 * 发送短信异步任务
	 * 
	 */
	private class AsyncSaveBnzfg extends
			AsyncTask<WeakHashMap<String, String>, Integer, String> {

		@Override
		protected String doInBackground(WeakHashMap<String, String>... params) {
			// Runs off the UI thread. Its result is either the response body or HttpUtil's error
			// marker.
			return HttpUtil.queryStringForPost(params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			if (pdialog.isShowing()) {
				pdialog.dismiss();
			}
			// The error marker is checked before parsing, so network failures and bad JSON both
			// end in the same toast.
			if (HttpUtil.getHttp_error().equals(result)) {
				DialogTool.toast(BwzfgActivity.this, "查询数据出错");
			} else {
				try {
					JSONObject jsonObject = new JSONObject(result);

					String saveFlag = jsonObject.getString("saveFlag");
					// saveFlag "1" means sent; otherwise the server's msg is shown. A reply
					// lacking these keys is reported as a failed query.
					if ("1".equals(saveFlag)){
						DialogTool.toast(BwzfgActivity.this, "发送成功");
					}else{
						DialogTool.toast(BwzfgActivity.this, jsonObject.getString("msg"));
					}
				} catch (Exception e) {
					DialogTool.toast(BwzfgActivity.this, "查询数据出错");
				}

			}

		}

		@Override
		protected void onPreExecute() {
			// onPreExecute runs on the UI thread before doInBackground, so pdialog is set by the
			// time onPostExecute reads it.
			pdialog = DialogTool.showLoadingDialog(BwzfgActivity.this);
			pdialog.show();
		}

	}

}
