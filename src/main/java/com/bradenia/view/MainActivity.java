/*
 * Home screen that shows six entries on a circular menu and routes each tapped position to a
 * screen or to a server-supplied link. Entries 1 to 3 ask the server for a URL through
 * AsyncSysparm and open it with a VIEW intent, while the rest start activities directly. The
 * background drawable is picked by reflection from the court number, and a version check runs on a
 * separate thread at start. The back key needs two presses within two seconds to end the process.
 */
package com.bradenia.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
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

public class MainActivity extends Activity {
    private long mExitTime;
    private ProgressDialog pdialog=null;

    private CircleMenuLayout mCircleMenuLayout;
	private LinearLayout layout;

    private String[] mItemTexts = new String[] { "流程公开", "文书公开", "庭审公开",
            "投诉建议", "微博关注", "管理设置" };
    private int[] mItemImgs = new int[] { R.drawable.home_menu1,
            R.drawable.home_menu2, R.drawable.home_menu3,
            R.drawable.home_menu4, R.drawable.home_menu5,
            R.drawable.home_menu6 };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);

        layout=(LinearLayout)findViewById(R.id.bg1);
        
        String courtNo = this.getResources().getString(R.string.fyno);
        // Only the sixth label changes for "0F2"; tapping it still opens ManagerActivity.
        if ("0F2".equals(courtNo)) {
        	mItemTexts = new String[] { "流程公开", "文书公开", "庭审公开",
            "投诉建议", "微博关注", "版本说明" };
        }
        String courtno = Tools.getCourtNo(this);
        @SuppressWarnings("rawtypes")
        Class cls = R.drawable.class;
        int bgId;
        try {
			// Looks up a drawable named "bg_" plus the lowercased court number, so court "0F2"
			// gives bg_0f2. A missing field or a null court number throws, and the catch below
			// leaves the layout's own background.
			Field field = cls.getDeclaredField("bg_"+courtno.toLowerCase());//Class.getDeclaredField()可以获取private类型变量
			// R fields are static, so no instance is passed to getInt.
			bgId = field.getInt(null);	
			layout.setBackgroundDrawable(getResources().getDrawable(bgId));
		} catch (Exception e) {}
        mCircleMenuLayout = (CircleMenuLayout) findViewById(R.id.id_menulayout);
        mCircleMenuLayout.setMenuItemIconsAndTexts(mItemImgs, mItemTexts);

        mCircleMenuLayout.setOnMenuItemClickListener(new CircleMenuLayout.OnMenuItemClickListener()
        {
            
            @Override
            public void itemClick(View view, int pos)
            {
            	// pos follows the order of mItemTexts and mItemImgs.
            	switch (pos) {
            	case 0:
            		Intent intent = new Intent(MainActivity.this, LcgkActivity.class);
            		startActivity(intent);
            		break;
            	case 1:
            		getSysparm("1");
            		break;
            	case 2:
            		getSysparm("2");
            		break;
            	case 3:
            		// getSysparm treats any value other than "1" or "2" as the third endpoint, so
            		// "3" selects getTsjyUri.
            		getSysparm("3");
            		break;
            	case 4:
            		Intent socialIntent = new Intent(MainActivity.this, WBSocialActivity.class);
            		startActivity(socialIntent);
            		break;
            	case 5:
            		intent = new Intent(MainActivity.this, ManagerActivity.class);
            		startActivity(intent);
            		break;
            	}
            }
            
            @Override
            public void itemCenterClick(View view)
            {
            }
        });
        // The version check runs off the UI thread. Looper.prepare lets code on this thread create
        // a Handler or show a Toast. The check posts its offer to the main thread, so the looper
        // is quit once the check is over and the thread ends.
        new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				boolean existNet = Tools.networkIsAvaiable(MainActivity.this);
				if(existNet){
					checkVersion();
				}
				Looper.myLooper().quit();
			}
		}).start();
    }
    
	/**
	 * Runs on the background thread started in onCreate, with this activity as the context. A
	 * connect timeout is dropped, so a slow server just means no update offer.
	 */
	public void checkVersion(){
		try{
			UpdateManager mUpdateManager = new UpdateManager(this);
			mUpdateManager.checkVersion();
		}
		// 超时异常
		catch(ConnectTimeoutException e) {}
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean flag = true;
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
    		// mExitTime starts at 0, so the first press always shows the toast. A press at 10,000
    		// ms records that time; a second at 11,500 ms gives 1,500, which is not over 2000, so
    		// the process is killed.
    		if((System.currentTimeMillis()-mExitTime) > 2000){  
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();                                
                mExitTime = System.currentTimeMillis();
            }else {
                int pid = android.os.Process.myPid();
		    	android.os.Process.killProcess(pid);  
            }
		} else {
			// Other keys get the default handling; the back key is always consumed because flag
			// stays true.
			flag = super.onKeyDown(keyCode, event);
		}
    	return flag;
    }

    /**
     * For example, lx "2" gives the base URL plus "case/getTsgkUri.html". Without a network the
     * tap does nothing and shows no message.
     */
    public void getSysparm(String lx){
		if (Tools.networkIsAvaiable(this)) {
			WeakHashMap<String, String> params = new WeakHashMap<String, String>();
			String url = "";
			if ("1".equals(lx)) {
				url = "getWsgkUri.html";
			} else if ("2".equals(lx)) {
				url = "getTsgkUri.html";
			} else {
				url = "getTsjyUri.html";
			}
			url = "case/"+url;
			url = HttpUtil.getBaseUrl(this)+url;
			params.put("url", url);
			new AsyncSysparm().execute(params);
		}
	}
	
	private class AsyncSysparm extends AsyncTask<WeakHashMap<String, String>, Integer, String> {
		@Override
		protected String doInBackground(
				WeakHashMap<String, String>... params) {
			return HttpUtil.queryStringForPost(params[0]);
		}
	
		@Override
		protected void onPostExecute(String body) {// 执行完后执行
			if (HttpUtil.getHttp_error().equals(body)) {
				DialogTool.toast(MainActivity.this, "查询数据出错");
			} else {
				try {
					JSONObject jsonObject = new JSONObject(body);
					// The response must hold "PARMVALUE". A missing key or bad JSON toasts the
					// query error.
					String url = jsonObject.getString("PARMVALUE");
					// If no app can handle the URI, startActivity throws inside the try and the
					// same query error is shown.
					Uri uri = Uri.parse(url);
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(it);
				} catch (Exception e) {
					DialogTool.toast(MainActivity.this, "查询数据出错");
				}
			}
		}
	
		@Override
		protected void onPreExecute() {
		}
	}
}
