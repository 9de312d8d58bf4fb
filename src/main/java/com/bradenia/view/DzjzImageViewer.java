/*
 * Shows one case's scanned file pages as swipeable, zoomable images, opening on the page that
 * matches the entry chosen by the caller. onCreate reads three extras from the launching intent
 * and calls getJnwjList, which posts the case key to the catalogue endpoint through AsyncJzmlList.
 * When the reply arrives, the task finds the entry whose MLXH equals mlxh, or closes the screen if
 * there is none. Otherwise it attaches SamplePagerAdapter and jumps to that entry. The adapter
 * builds one page per catalogue entry and loads each image through Universal Image Loader using
 * the shared display options. onDestroy cancels a running request and empties the loader's caches.
 */
package com.bradenia.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.PagerTitleStrip;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.bradenia.essfgk.R;
import com.bradenia.util.DialogTool;
import com.bradenia.util.HttpUtil;
import com.bradenia.util.Tools;
import com.bradenia.view.photoview.PhotoView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 电子卷宗
 */
public class DzjzImageViewer extends Activity{

	
	/**
	 * Created in onPreExecute and dismissed in onPostExecute, so it is null until the first
	 * request starts.
	 */
	private ProgressDialog pdialog = null;
	/**
	 * Extras from the launching intent: ajsn is sent as the catalogue query field, mlxh selects
	 * the starting page, and courtnoChoosed goes into every image URL.
	 */
	private String ajsn;
	private String mlxh;
	private String courtnoChoosed;
	/**
	 * Read once in onCreate and used as the prefix of every image URL built by the adapter.
	 */
	private String baseUrl;
	PagerTitleStrip pagerTitleStrip;
	/**
	 * Built once in onCreate and passed to every displayImage call, so all pages share the same
	 * load and display behaviour.
	 */
	DisplayImageOptions options;
	/**
	 * ImageLoader.getInstance() returns the library's process-wide singleton, so the cache
	 * clearing in onDestroy and onLowMemory affects every user of the loader in the app.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	// 左右滑动
    private int currIndex = 0;//当前页卡编号
    private ViewPager mViewPager; // 用来放置界面切换
    private MyPageChangeListener pageChangeListener;
    /**
     * Stays null until a non-empty catalogue arrives. The adapter reads it for its count, titles
     * and URLs, so the adapter is attached only after this is assigned.
     */
    JSONArray jnwjArray= null;
    /**
     * Kept so onDestroy can cancel a request that is still in flight.
     */
    private AsyncJzmlList jzmlTask;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dzjz_pagerview);
		
		baseUrl = HttpUtil.getBaseUrl(this);
		
		mViewPager = (ViewPager) findViewById(R.id.viewPager);//dzjz_pagerview
		mViewPager.setOnPageChangeListener(new MyPageChangeListener());
		
		pagerTitleStrip=(PagerTitleStrip)findViewById(R.id.pagertitle);
		pagerTitleStrip.setTextColor(Color.WHITE);
		pagerTitleStrip.setTextSpacing(60);
		pagerTitleStrip.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
			}
			
		});
		
		// A blank URI shows ic_empty and a failed load shows image_fail. Each page is reset before
		// loading so a reused view never flashes an old picture. Downloads are cached on disk and
		// decoded as RGB_565, at 2 bytes per pixel instead of 4, then faded in over 300 ms.
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.ic_empty)
		.showImageOnFail(R.drawable.image_fail)		
		.resetViewBeforeLoading(true)
		.cacheOnDisc(true)
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.displayer(new FadeInBitmapDisplayer(300))
		.build();
		
		 Intent intent = getIntent();
		 ajsn = intent.getStringExtra("ajsn");
		 mlxh = intent.getStringExtra("mlxh");
		 courtnoChoosed = intent.getStringExtra("courtnoChoosed");
		 // Started last, after the pager exists, because onPostExecute sets the pager's adapter.
		 getJnwjList();
	}
	
	
	/**
     * 获取电子卷宗目录
     */
    public void getJnwjList() {
        // With no network nothing is sent and no dialog appears: the pager stays empty and the
        // activity stays open.
        if (Tools.networkIsAvaiable(this)) {
            WeakHashMap<String, String> params = new WeakHashMap<String, String>();
            String url = "case/jnwjList.html";
            url = HttpUtil.getBaseUrl(this) + url;
            // The target URL travels in the same map as the form field, under the key "url".
            params.put("url", url);
            params.put("ajsn", ajsn);
            jzmlTask = (AsyncJzmlList) new AsyncJzmlList().execute(params);
        }
    }
    
    /**
     * 异步查询档案目录
     */
    private class AsyncJzmlList extends AsyncTask<WeakHashMap<String, String>, Integer, String> {
        @Override
        protected String doInBackground(WeakHashMap<String, String>... params) {
            // Runs off the UI thread. params[0] is the single map handed to execute.
            return HttpUtil.queryStringForPost(params[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            if (pdialog.isShowing()) {
                pdialog.dismiss();
            }
            // HttpUtil signals a failed request by returning the getHttp_error() value instead of
            // throwing, so that value is checked before parsing. Any other reply is parsed as a
            // JSON array, and a JSONException is reported as a failed query too.
            if (HttpUtil.getHttp_error().equals(result)) {
                DialogTool.toast(DzjzImageViewer.this, "查询数据出错");
                finish();
            } else {
                try {
                    JSONArray jsonArray = new JSONArray(result);
                    if(jsonArray.length()>0){
                    	jnwjArray = jsonArray;
                    	// The search keeps the first matching index. For example, if mlxh is "3"
                    	// and the MLXH values are "1", "3", "3", then page is 1.
                    	int page = -1;
                    	for(int i=0;i<jnwjArray.length();i++){
                    		JSONObject obj = jnwjArray.getJSONObject(i);
                    		if(mlxh.equals(obj.getString("MLXH"))){
                    			page = i;
                    			break;
                    		}
                    	}
                    	// When no entry matches, the screen closes and the pager never receives an
                    	// adapter.
                    	if(page==-1)
                    	{
                    		DialogTool.toast(DzjzImageViewer.this, "此目录中未上传电子卷宗");
                            finish();
                    		return;
                    	}
                    	
                    	mViewPager.setAdapter(new SamplePagerAdapter());
                    	// Only the starting position comes from mlxh, so the user can still swipe
                    	// to every other entry in the catalogue.
                    	mViewPager.setCurrentItem(page);
                    }else{
                    	DialogTool.toast(DzjzImageViewer.this, "此目录中未上传电子卷宗");
                        finish();
                    }
                } catch (JSONException e) {
                    DialogTool.toast(DzjzImageViewer.this, "查询数据出错");
                    finish();
                }
            }
        }
        
        @Override
        protected void onPreExecute() {
            pdialog = DialogTool.showLoadingDialog(DzjzImageViewer.this);
            pdialog.show();
        }
    }
    
	@Override
	protected void onDestroy() {
		// A catalogue request still running is dropped with its dialog: execute ran onPreExecute,
		// so pdialog is set whenever jzmlTask is.
		if (jzmlTask != null) {
			jzmlTask.cancel(true);
			pdialog.dismiss();
		}
		// Because images were cached on disk, clearing the disc cache here removes the downloaded
		// pictures from the device when the viewer closes.
		imageLoader.clearDiscCache();
		imageLoader.clearMemoryCache();
		super.onDestroy();
	}
	
	@Override
	public void onLowMemory(){
		// Under memory pressure only decoded bitmaps are dropped, and the disc cache is kept for
		// reloading.
		imageLoader.clearMemoryCache();
		super.onLowMemory();
	}
	
	/**
	 * Supplies one page per catalogue entry, in reply order. Each page's view is also its key
	 * object.
	 */
	class SamplePagerAdapter extends PagerAdapter {
		private LayoutInflater inflater=getLayoutInflater( );
		@Override
		public int getCount() {
			return jnwjArray.length();
		}
		
		public View instantiateItem_bak(ViewGroup container, int position) throws JSONException {
            ImageViewOnline img = new ImageViewOnline(container.getContext());
            img.setId(position);
            JSONObject obj = jnwjArray.getJSONObject(position);
			String imgUrl = baseUrl + "case/downloadPicture.html?wjccmc="+obj.getString("")+"&ftpsn="+obj.getString("SAVETYPE_SN")+"&xdpath="+obj.getString("XDPATH");
            img.load(imgUrl, 0, 0);
            container.addView(img, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return img;
        }
		

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			 // attachToRoot is false because the view is added to the pager by hand further down.
			 View imageLayout = inflater.inflate(R.layout.dzjz_imageview, container, false);
			  PhotoView imageView = (PhotoView) imageLayout.findViewById(R.id.image);
	            final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.loading);
			    String imgUrl;
				try {
					JSONObject obj = jnwjArray.getJSONObject(position);
					// The image is addressed by the chosen court number and the entry's WJ_ID. A
					// missing WJ_ID throws JSONException, which is rethrown unchecked below.
					imgUrl = baseUrl + "case/downloadPicture.html?courtnoChoosed="+courtnoChoosed+"&wjid="+obj.getString("WJ_ID");
			// The spinner is captured as final so the callbacks can show it when loading starts
			// and hide it on both failure and completion.
			SimpleImageLoadingListener loadingListener = new SimpleImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						spinner.setVisibility(View.VISIBLE);
					}
	
					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						String message = null;
						// A failure type not named here leaves message null, so no toast is shown,
						// but the spinner is still hidden.
						switch (failReason.getType()) {
							case DECODING_ERROR:
								message = "Image can't be decoded";
								break;
							case NETWORK_DENIED:
								message = "Downloads are denied";
								break;
							case OUT_OF_MEMORY:
								message = "Out Of Memory error";
								break;
							case UNKNOWN:
								message = "Unknown error";
								break;
						}
						
						if(message!=null){
							Toast.makeText(DzjzImageViewer.this, message, Toast.LENGTH_SHORT).show();
						}
						
						spinner.setVisibility(View.GONE);
					}
	
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						spinner.setVisibility(View.GONE);
					}
				};
				
					// displayImage returns at once and loads in the background, reporting through
					// loadingListener.
					imageLoader.displayImage(imgUrl, imageView,options,loadingListener);
				} catch (JSONException e) {
					throw new RuntimeException(e);
				}		       
	            ((ViewPager) container).addView(imageLayout, 0);
	            return imageLayout;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			 // object is the view that instantiateItem returned, so it can be removed directly.
			 container.removeView((View)object);
		}
		
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			 return view == object;
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			String xsmc;
			try {
				xsmc = jnwjArray.getJSONObject(position).getString("WJSM");
			} catch (JSONException e) {
				throw new RuntimeException(e);
			}
			
			// An entry whose WJSM is empty according to Tools.isEmpty gets a fixed placeholder
			// title instead.
			if(Tools.isEmpty(xsmc)){
				xsmc="未知";
			}
			return xsmc;
		}
	}
		
	public class MyPageChangeListener implements ViewPager.OnPageChangeListener  {

		@Override
		public void onPageScrollStateChanged(int state) {
			
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
		}

		@Override
		public void onPageSelected(int position) {
			// Records the page the user has moved to.
			currIndex = position;
		}
		
	}
}
