/*
 * Shows a list of judicial documents passed in through the launching Intent's "wsList" extra and
 * opens a tapped one as a Word document. A tap takes the row's "xh" value, cuts off any decimal
 * part, and builds a local file name from it and the "casesn" extra. An existing file is opened at
 * once; otherwise an AsyncSfwsnr task posts a request that carries the target storage path, then
 * opens the file if it exists afterwards. Opening goes through getWordFileIntent and
 * isIntentAvailable, and when the required viewer is missing a dialog offers to download one
 * through UpdateManager. The activity and the task share the filename and pdialog fields.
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
import com.bradenia.util.UpdateManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 司法文书
 * 
 *
 */
public class SfwsActivity extends Activity {
	/**
	 * The adapter reads the outer data field directly, so its row count and contents always follow
	 * whatever list is assigned there.
	 */
	MyAdapter adapter;
	// 顶部名称
	private TextView tv_title;
	private ListView lv;
	private Button btn_back;
	private Button btn_right;
	/**
	 * Each row map is expected to hold "wsbt" as the displayed title and "xh" as the document
	 * number.
	 */
	private List<Map<String, Object>> data;
	private ProgressDialog pdialog = null;
	/**
	 * Set in getSfwsnr before a download starts and read again in AsyncSfwsnr.onPostExecute to
	 * find the saved file, so a later tap before completion replaces the name the task will look
	 * for.
	 */
	private String filename;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sfws_list);
		lv = (ListView)findViewById(R.id.sfws_listview);
		adapter = new MyAdapter(this);
		// data is assigned after the adapter is built but before setAdapter, so getCount has a
		// list by the time the ListView first asks for one.
		data = (ArrayList)getIntent().getExtras().get("wsList");
		lv.setAdapter(adapter);
		tv_title = (TextView)findViewById(R.id.tv_title);
		tv_title.setText("司法文书列表");
		//返回按钮
		btn_back = (Button)findViewById(R.id.btn_back);
		btn_back.setText("返回");
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SfwsActivity.this.finish();
				
			}
		});
		//item点击事件
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The document is only requested when Tools.checkClickRepeat returns false for the
				// list id.
				if(!Tools.checkClickRepeat(SfwsActivity.this, R.id.sfws_listview)){
					String xh = ""+data.get(position).get("xh");
					// xh is built by string concatenation, so a numeric value such as 12.0 becomes
					// "12.0" and is cut here to "12"; the file name and request then use the
					// whole-number form.
					if(xh.indexOf(".")!=-1) xh = xh.substring(0,xh.indexOf("."));
					getSfwsnr(xh);//司法文书正文
				}
			}
		});
		// The back button is set up above but hidden here, as is the right-hand button.
		btn_back.setVisibility(View.INVISIBLE);
		btn_right = (Button)findViewById(R.id.btn_right);
		btn_right.setVisibility(View.INVISIBLE);
	}

	/**
	 * 列表数据填充器
	 *
	 */
	public class MyAdapter extends BaseAdapter{
		private LayoutInflater mInflater=null;
		private MyAdapter(Context context){
			this.mInflater = LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the row map; getView reads data by position
			// instead.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A fresh row is inflated once and its child views cached in the tag; recycled rows
			// reuse them and only have their contents rebound.
			if(convertView == null){
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.sfws_item, null);
				holder.img = (ImageView)convertView.findViewById(R.id.sfws_img);
				holder.wsbt = (TextView)convertView.findViewById(R.id.sfws_title);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			// Every row gets the same icon; only the title differs.
			holder.img.setBackgroundResource(R.drawable.book_yellow);
			holder.wsbt.setText((String) data.get(position).get("wsbt"));
			return convertView;
		}
		
	}
	
	static class ViewHolder{
		public  ImageView img;
		public  TextView wsbt;
	}
	
	/**
	 * 启动OFFICE查看word文件
	 * @param file
	 */
	public Intent getWordFileIntent( File file ){
		// Builds a VIEW intent with the file Uri and the Word MIME type; FLAG_ACTIVITY_NEW_TASK
		// lets it start as a separate task.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Uri path = Uri.fromFile(file);
		intent.setDataAndType(path, "application/msword");
		return intent;
	}
	
	private boolean isIntentAvailable(Context context, Intent intent){
		boolean result=false;
		PackageManager pm=context.getPackageManager();
		// Result is true only when one of the matching activities belongs to an application whose
		// class name equals the given string; any other app that could open the file does not
		// count.
		List<ResolveInfo> activities=pm.queryIntentActivities(intent, PackageManager.GET_ACTIVITIES);
		if(activities.size()>0){
			for(ResolveInfo resolveInfo:activities){
				if ("cn.wps.moffice.OfficeApp".equals(resolveInfo.activityInfo.applicationInfo.className)) {
					result=true;
				}
			}
		}
		return result;
	}	
	
	/**
	 * 查看司法文书正文
	 * @param xh
	 */
	public void getSfwsnr(String xh){
		// With no network nothing happens at all, even when the document is already stored
		// locally.
		if(Tools.networkIsAvaiable(this)){
			String casesn = getIntent().getStringExtra("casesn");
			String sjurl = Tools.getStorageDir();
			// For example, casesn "A1" and xh "12" give "A1_12_sfws.doc" under the storage
			// directory.
			filename = casesn+"_"+xh+"_sfws.doc";
			File file = new File(sjurl+"/"+filename);
			if(file.exists()){
				openFile(file);
			}else{
				// The map carries the request url, case number, local save path and document
				// number to HttpUtil.queryInputStreamForPost.
				WeakHashMap<String, String> maps = new WeakHashMap<String, String>();
				String url = HttpUtil.getBaseUrl(this);
				url += "case/getSfwsDoc.html";//请求地址
				maps.put("url", url);
				maps.put("casesn", casesn);//案件流水号
				maps.put("sjurl", sjurl+"/"+filename);//手机存储路径
				maps.put("xh", xh);//文件序号
				new AsyncSfwsnr().execute(maps);
			}
		}
	}
	
	public void openFile(final File file){
		Intent i = getWordFileIntent(file);
		//判断是否安装有WPS
		if(isIntentAvailable(SfwsActivity.this, i)){
			startActivity(i);
		} else {
			// Declining leaves the dialog closed and nothing opened; accepting starts the viewer
			// download.
			new AlertDialog.Builder(this)
					.setTitle("系统提示")
					.setMessage("需要下载打开该文件的应用，大概需要20M的流量，是否下载应用？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							UpdateManager mUpdateManager = new UpdateManager(SfwsActivity.this);
							mUpdateManager
									.setApkUrl("apkfile/WPSOffice_105.apk");
							mUpdateManager
									.setSaveFileName("WPSOffice_105.apk");
							mUpdateManager.setProgressTile("正在下载WPS...");
							mUpdateManager.showDownloadDialog();
						}
					})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
						}
					}).show();
		}
	}
	
	/**
	 * 异步查询司法文书
	 *
	 */
	private class AsyncSfwsnr extends AsyncTask<WeakHashMap<String, String>, Integer, String>{
		@Override
		protected String doInBackground(WeakHashMap<String, String>... params) {
			return HttpUtil.queryInputStreamForPost(params[0]);
		}
		
		@Override
		protected void onPostExecute(String result) {
			// pdialog was created in onPreExecute, which runs before doInBackground, so it is set
			// by the time this runs.
			if(pdialog.isShowing()){
				pdialog.dismiss();
			}
			// A result equal to HttpUtil.getHttp_error() marks a failed request; anything else is
			// taken as success and the file is looked for on disk.
			if(HttpUtil.getHttp_error().equals(result)){
				DialogTool.toast(SfwsActivity.this, "查询数据出错");
			}else{
				try {
					String sjurl = Tools.getStorageDir();
					//判断是否下载下来了
					File file = new File(sjurl+"/"+filename);
					//下载下来了就直接打开
					if(file.exists()){
						Intent i = getWordFileIntent(file);
						//判断是否安装有WPS
						if(isIntentAvailable(SfwsActivity.this, i)){
							startActivity(i);
						} else {
							new AlertDialog.Builder(SfwsActivity.this)
									.setTitle("系统提示")
									.setMessage("没有打开该文件的应用，是否前往下载应用？")
									.setPositiveButton("确定", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											UpdateManager mUpdateManager = new UpdateManager(SfwsActivity.this);
											mUpdateManager
													.setApkUrl("apkfile/WPSOffice_105.apk");
											mUpdateManager
													.setSaveFileName("WPSOffice_105.apk");
											mUpdateManager.setProgressTile("正在下载WPS...");
											mUpdateManager.showDownloadDialog();
										}
									})
									.setNegativeButton("取消", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
												int which) {
										}
									}).show();
						}
					}
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		}

		@Override
		protected void onPreExecute() {
			// Kept in the shared field so onPostExecute can dismiss the same dialog.
			pdialog = DialogTool.showLoadingDialog(SfwsActivity.this);
			pdialog.show();
		}
	}
	
}
