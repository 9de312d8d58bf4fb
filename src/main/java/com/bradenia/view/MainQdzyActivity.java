/*
 * Shows a home screen with a nine-cell grid and four bottom tabs, and checks for an app update in
 * the background. onCreate inflates the grid, wires each cell to open another screen, and builds
 * slide-in animations that start once the cells are found. It then labels the tabs and checks for
 * an update on a worker thread. Three tabs ask the server for a web address through AsyncSysparm
 * and open it; the other tab opens a fixed web page. A back press needs a second press within 2000
 * ms to end the process.
 */
package com.bradenia.view;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.animation.TranslateAnimation;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bradenia.essfgk.R;
import com.bradenia.service.WBSocialActivity;
import com.bradenia.util.DialogTool;
import com.bradenia.util.HttpUtil;
import com.bradenia.util.Tools;
import com.bradenia.util.UpdateManager;

import java.lang.reflect.Field;
import java.util.WeakHashMap;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONObject;

public class MainQdzyActivity extends Activity {
	private LayoutInflater inflater;
	private View viewNine;
	// 底部的4个按钮
	private final int[] radioButtonIds = new int[] { R.id.radio_button0,
			R.id.radio_button1, R.id.radio_button2, R.id.radio_button3 };
	/**
	 * The nine grid cells, looked up inside viewNine by onclickChange; each opens one screen and
	 * is also a target of addAnimation.
	 */
	private RelativeLayout nine_one, nine_two, nine_three, nine_four,
			nine_five, nine_six, nine_seven, nine_eight, nine_nine;
	/**
	 * The four slide-in animations built by myAnimation; one instance can drive several cells,
	 * which then move in step.
	 */
	private TranslateAnimation myAnimation_Bottom;
	private TranslateAnimation myAnimation_Top;
	private TranslateAnimation myAnimation_Left;
	private TranslateAnimation myAnimation_Right;
	/**
	 * Stays 0 until the first back press, so that press always finds more than 2000 ms elapsed and
	 * only shows the hint.
	 */
	private long mExitTime; // 记录按返回键的最后时间

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去除软件标题
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 9宫格布局
		inflater = LayoutInflater.from(this);
		// Inflated with no parent; it becomes the content view inside onclickChange.
		viewNine = inflater.inflate(R.layout.activity_qdzymain, null);
		// 监听
		onclickChange();
		// 动画对象
		myAnimation();
		// 添加动画
		addAnimation();

		try {
			this.setTabDetail();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		// 检测更新
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Gives this worker thread a message queue, so code run on it can create handlers
				// or toasts. The check posts its offer to the main thread, so the looper is quit
				// once the check is over and the thread ends.
				Looper.prepare();
				boolean isExistNet = Tools.networkIsAvaiable(MainQdzyActivity.this);
				if(isExistNet){
					checkVersion();// 检查版本更新
				}
				Looper.myLooper().quit();
			}
		}).start();
	}

	/**
	 * 事件监听
	 */
	public void onclickChange() {
		nine_one = (RelativeLayout) viewNine.findViewById(R.id.nine_one);
		nine_two = (RelativeLayout) viewNine.findViewById(R.id.nine_two);
		nine_three = (RelativeLayout) viewNine.findViewById(R.id.nine_three);
		nine_four = (RelativeLayout) viewNine.findViewById(R.id.nine_four);
		nine_five = (RelativeLayout) viewNine.findViewById(R.id.nine_five);
		nine_six = (RelativeLayout) viewNine.findViewById(R.id.nine_six);
		nine_seven = (RelativeLayout) viewNine.findViewById(R.id.nine_seven);
		nine_eight = (RelativeLayout) viewNine.findViewById(R.id.nine_eight);
		nine_nine = (RelativeLayout) viewNine.findViewById(R.id.nine_nine);

		// After this call the activity's own findViewById searches the grid layout, which
		// setTabDetail relies on to find the radio buttons.
		setContentView(viewNine);

		nine_one.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainQdzyActivity.this,
						CaseJyDetailActivity.class);
				startActivity(intent);
			}
		});

		nine_two.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainQdzyActivity.this,
						CaseDetailActivity.class);
				startActivity(intent);
			}
		});

		nine_three.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainQdzyActivity.this,
						KtxxActivity.class);
				startActivity(intent);
			}
		});

		nine_four.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainQdzyActivity.this,
						BwzfgActivity.class);
				startActivity(intent);
			}
		});

		nine_five.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainQdzyActivity.this,
						TjjzActivity.class);
				// Cells five, six and seven all open TjjzActivity and differ only in the mdlevel
				// code and title extras they pass.
				intent.putExtra("mdlevel", "0107");
				intent.putExtra("title", "诉讼费用");
				startActivity(intent);
			}
		});

		nine_six.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainQdzyActivity.this,
						TjjzActivity.class);
				intent.putExtra("mdlevel", "0103");
				intent.putExtra("title", "诉讼指南");
				startActivity(intent);
			}
		});

		nine_seven.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainQdzyActivity.this,
						TjjzActivity.class);
				intent.putExtra("mdlevel", "04");
				intent.putExtra("title", "调解机制");
				startActivity(intent);
			}
		});

		nine_eight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainQdzyActivity.this,
						WBSocialActivity.class);
				startActivity(intent);
			}
		});

		nine_nine.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainQdzyActivity.this,
						ManagerActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * 底部效果
	 * 
	 * @throws ClassNotFoundException
	 */
	public void setTabDetail() throws ClassNotFoundException {

		// The bound 4 matches the length of radioButtonIds. Index i picks both the button and its
		// label, icon and action.
		for (int i = 0; i < 4; i++) {

			// Each id must be in the content view set by onclickChange; otherwise radioButton is
			// null here.
			RadioButton radioButton = (RadioButton) findViewById(radioButtonIds[i]);
			radioButton.setVisibility(View.VISIBLE);

			if (i == 0) {
				// The icon is found by resource name through getDrawable, which falls back to the
				// launcher icon if the name is unknown.
				radioButton.setCompoundDrawablesWithIntrinsicBounds(0,
						getDrawable("tab_image_selector_1"), 0, 0);
				radioButton.setText("文书公开");
				radioButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						getSysparm("1");
					}
				});
			}

			if (i == 1) {
				radioButton.setCompoundDrawablesWithIntrinsicBounds(0,
						getDrawable("tab_image_selector_2"), 0, 0);
				radioButton.setText("庭审公开");
				radioButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						getSysparm("2");
					}
				});
			}

			if (i == 2) {
				radioButton.setCompoundDrawablesWithIntrinsicBounds(0,
						getDrawable("tab_image_selector_3"), 0, 0);
				radioButton.setText("执行信息");
				radioButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// This tab opens a fixed page in whatever app handles ACTION_VIEW, with no
						// server lookup and no network check, unlike the other three tabs.
						Uri uri = Uri.parse("http://zhixing.court.gov.cn/search"); 
						Intent it = new Intent(Intent.ACTION_VIEW, uri); 
						startActivity(it);
						
					}
				});
			}

			if (i == 3) {
				radioButton.setCompoundDrawablesWithIntrinsicBounds(0,
						getDrawable("tab_image_selector_4"), 0, 0);
				radioButton.setText("投诉建议");
				radioButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						getSysparm("3");
					}
				});
			}
		}
		((RadioButton) findViewById(R.id.radio_button0)).setChecked(false);
	}

	/**
	 * 查询url
	 * 
	 * @param lx
	 */
	public void getSysparm(String lx) {
		// With no network no request is made; Tools.networkIsAvaiable shows its 网络不可用 toast.
		if(Tools.networkIsAvaiable(this)){
			WeakHashMap<String, String> params = new WeakHashMap<String, String>();
			String url = null;
			// Maps the tab code to a server endpoint name.
			if ("1".equals(lx)) {
				url = "getWsgkUri.html";
			}else if("2".equals(lx)){
				url = "getTsgkUri.html";
			}else if("3".equals(lx)){
				url = "getTsjyUri.html";
			}else{
				// Any other code falls back to the same endpoint as "3".
				url = "getTsjyUri.html";
			}
			url = "case/"+url;
			// For example, code "1" becomes the base URL followed by "case/getWsgkUri.html".
			url = HttpUtil.getBaseUrl(this)+url;
			params.put("url", url);
			// Each click starts a new task; the request runs off the main thread.
			new AsyncSysparm().execute(params);
		}
	}

	/**
	 * 异步访问
	 */
	private class AsyncSysparm extends AsyncTask<WeakHashMap<String, String>, Integer, String> {

		@Override
		protected String doInBackground(WeakHashMap<String, String>[] params) {
			return HttpUtil.queryStringForPost(params[0]);
		}

		@Override
		protected void onPostExecute(String body) {
			// A body equal to HttpUtil.getHttp_error() is treated as a failed request.
			if (HttpUtil.getHttp_error().equals(body)) {
				DialogTool.toast(MainQdzyActivity.this, "查询数据出错");
			} else {
				// A body that is not JSON, a missing PARMVALUE key, or no app able to open the
				// address all throw into the catch below and show the same error toast.
				try {
					JSONObject js = new JSONObject(body);
					String url = js.getString("PARMVALUE");
					Uri uri = Uri.parse(url);
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(it);
					return;
				} catch (Exception e) {
					DialogTool.toast(MainQdzyActivity.this, "查询数据出错");
				}
			}
		}

		@Override
		protected void onPreExecute() {
		}
	}

	/**
	 * 获取R.drawable图片
	 * @param picName
	 * @return
	 */
	public int getDrawable(String picName) {
		// Reads the static int field of R.drawable with that name through reflection; getInt takes
		// null because the field is static. Any lookup failure, such as an unknown name, yields
		// the launcher icon.
		Class<R.drawable> cls = R.drawable.class;
		Field field;
		int drawable;
		try {
			field = cls.getDeclaredField(picName);
			if (field == null) {
				drawable = R.drawable.ic_launcher;
			} else {
				drawable = field.getInt(null);
			}
		} catch (Exception e) {
			e.printStackTrace();
			drawable = R.drawable.ic_launcher;
		}
		return drawable;
	}

	/**
	 * 添加动画
	 */
	private void addAnimation() {
		// Each cell uses one of the four shared animations; their different durations (1500 to
		// 2500 ms) make the cells arrive at different times.
		nine_one.startAnimation(myAnimation_Right);
		nine_two.startAnimation(myAnimation_Bottom);
		nine_three.startAnimation(myAnimation_Left);
		nine_four.startAnimation(myAnimation_Bottom);
		nine_five.startAnimation(myAnimation_Left);
		nine_six.startAnimation(myAnimation_Top);
		nine_seven.startAnimation(myAnimation_Left);
		nine_eight.startAnimation(myAnimation_Bottom);
		nine_nine.startAnimation(myAnimation_Left);
	}

	/**
	 * 动画集合
	 */
	private void myAnimation() {
		// The offsets are a full screen in pixels, so each cell starts off screen. On a screen
		// 1080 pixels wide, the right animation starts a cell 1080 pixels right of its place and
		// slides it to 0 over 1800 ms.
		DisplayMetrics metric = getResources().getDisplayMetrics();

		int screenWidth = metric.widthPixels;
		int screenHeight = metric.heightPixels;

		// 动画从右到左
		myAnimation_Right = new TranslateAnimation(screenWidth, 0, 0, 0);
		// 动画时间
		myAnimation_Right.setDuration(1800);

		// 动画从下到上
		myAnimation_Bottom = new TranslateAnimation(0, 0, screenHeight, 0);
		// 动画时间
		myAnimation_Bottom.setDuration(1500);

		// 动画从左到右
		myAnimation_Left = new TranslateAnimation(-screenWidth, 0, 0, 0);
		// 动画时间
		myAnimation_Left.setDuration(2000);

		// 动画从上到下
		myAnimation_Top = new TranslateAnimation(0, 0, -screenHeight, 0);
		// 动画时间
		myAnimation_Top.setDuration(2500);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Example: a press at time t shows the hint and stores t. A second press at t+1500
			// ends the process, while a second press at t+2500 shows the hint again and stores the
			// new time.
			if ((System.currentTimeMillis() - mExitTime) > 2000) {

				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis();

			} else {
				// Ends the whole process, not just this activity.
				android.os.Process.killProcess(android.os.Process.myPid());
			}
			handled = true;
		} else {
			// Any key other than back gets the default handling.
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
	
	/**
	 * 检测版本更新
	 */
	public void checkVersion(){
		// Runs on the worker thread started in onCreate. The result is ignored and a timeout is
		// dropped without any message.
		try{
			UpdateManager mUpdateManager = new UpdateManager(this);
			mUpdateManager.checkVersion();
		}catch(ConnectTimeoutException  e){
		}
	}
}
