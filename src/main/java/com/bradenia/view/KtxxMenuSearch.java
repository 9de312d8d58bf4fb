/*
 * Collects query conditions from a form and hands them back to the calling activity as a Search
 * extra with result code 1. The panel is sized to 80% of the display. Tapping either date field
 * stores its view id in rqId and posts a message to myHandler, which asks MyDateDialog to show
 * dialog 1 or 2. The shared date listener then writes the picked date into whichever field rqId
 * names. checkData validates the two year fields and shows every problem in one toast.
 */
package com.bradenia.view;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.bradenia.bean.Search;
import com.bradenia.essfgk.R;
import com.bradenia.util.DialogTool;

import java.util.Calendar;

public class KtxxMenuSearch extends Activity{
	private LinearLayout ktxxsearch;
	private Button btn_back,btn_right,btn_xxcx;
	private TextView tv_title;
	private EditText et_btime,et_etime,et_bnd,et_end,et_caseword,et_bh1,et_bh2,et_cbbm,et_cbr;
	/**
	 * View id of the date field tapped last. It is set before any picker opens and is read by
	 * onDateSet and clearRq to decide which field to fill or empty.
	 */
	private int rqId;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ktxx_menu_search);
		initMenu();
	}
	/**
	 * 加载主菜单
	 */
	public void initMenu(){
		ktxxsearch = (LinearLayout)findViewById(R.id.ktxxsearch);
		WindowManager wm = getWindowManager();
        // Both sides are 80% of the display, so a 1080x1920 display gives an 864x1536 panel.
        int width = (int) (wm.getDefaultDisplay().getWidth()*0.8); 
        int height = (int) (wm.getDefaultDisplay().getHeight()*0.8); 
        ktxxsearch.setLayoutParams(new FrameLayout.LayoutParams(width, height));
        et_btime = (EditText)findViewById(R.id.et_btime);
        // Both date fields share one listener class, which dispatches on the clicked view id.
        et_btime.setOnClickListener(new DateButtonOnClickListener());
		et_etime = (EditText)findViewById(R.id.et_etime);
		et_etime.setOnClickListener(new DateButtonOnClickListener());
		et_bnd = (EditText)findViewById(R.id.et_bnd);
		et_end = (EditText)findViewById(R.id.et_end);
		et_caseword = (EditText)findViewById(R.id.et_caseword);
		et_bh1 = (EditText)findViewById(R.id.et_bh1);
		et_bh2 = (EditText)findViewById(R.id.et_bh2);
		et_cbbm = (EditText)findViewById(R.id.et_cbbm);
		et_cbr = (EditText)findViewById(R.id.et_cbr);
		btn_xxcx = (Button)findViewById(R.id.btn_xxcx);
		btn_xxcx.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each field is copied exactly as typed, so an empty field becomes an empty string
				// in Search.
				Search search = new Search();
				search.setBtime(et_btime.getText().toString());
				search.setEtime(et_etime.getText().toString());
				search.setBnd(et_bnd.getText().toString());
				search.setEnd(et_end.getText().toString());
				search.setCaseword(et_caseword.getText().toString());
				search.setBh1(et_bh1.getText().toString());
				search.setBh2(et_bh2.getText().toString());
				search.setCbbm(et_cbbm.getText().toString());
				search.setCbr(et_cbr.getText().toString());
				Intent intent = new Intent();
				// putExtra accepts Search, so Search is Serializable or Parcelable; the caller
				// reads it back under the key "search".
				intent.putExtra("search",search);
				//设置返回数据
				KtxxMenuSearch.this.setResult(1, intent);
				//关闭Activity
				KtxxMenuSearch.this.finish();
			}
		});
		/*
		 * 导航栏
		 */
		// 设置标题内容
		tv_title = (TextView)findViewById(R.id.tv_title);
		tv_title.setText("查询条件");
		// 加载左侧按钮
		btn_back = (Button)findViewById(R.id.btn_back);
		btn_back.setText("返回");
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishing without setResult gives the caller the default canceled result and no
				// extra.
				KtxxMenuSearch.this.finish();
			}
		});
		//右侧按钮
		btn_right = (Button)findViewById(R.id.btn_right);
		// The right button gets a label and a handler but is hidden just below, so it is not
		// visible when the screen opens.
		btn_right.setText("查询");
		btn_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btn_right.setVisibility(View.INVISIBLE);
			}
		});
		// 设置右侧按钮不可见
		btn_right.setVisibility(View.INVISIBLE);


		// 代表时间的类
		final Calendar c = Calendar.getInstance();
		// Both date pairs start at today, so the first picker for either field opens on the
		// current date; the month stays zero-based, as Calendar returns it.
		mBtimeYear = mEtimeYear =  c.get(Calendar.YEAR);     // 获取当前年份 
		mBtimeMonth = mEtimeMonth = c.get(Calendar.MONTH);   // 获取当前月份 
		mBtimeDay = mEtimeDay = c.get(Calendar.DAY_OF_MONTH);// 获取当前月份的日期号码
	}
	

	/**
	 * 更新Tab背景
	 * 
	 * @param tabHost
	 */
	private void updateTabBackground(TabHost tabHost) {
		// Gives the current tab one text and background colour and every other tab another. Each
		// tab child must contain a TextView with android.R.id.title, or the cast or setTextColor
		// fails.
		for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
			// 初始化背景
			if (tabHost.getCurrentTab() == i) {
				((TextView) tabHost.getTabWidget().getChildAt(i)
						.findViewById(android.R.id.title)).setTextColor(Color
						.parseColor("#FF4040"));
				tabHost.getTabWidget().getChildAt(i)
				.setBackgroundColor(Color.parseColor("#FFFFE0"));
			} else {
				((TextView) tabHost.getTabWidget().getChildAt(i)
						.findViewById(android.R.id.title)).setTextColor(Color
						.parseColor("#080808"));
				tabHost.getTabWidget().getChildAt(i)
				.setBackgroundColor(Color.parseColor("#F7F4EB"));
			}
		}
	}
	public void clearRq(){
		// Empties only the field named by rqId; if no date field has been tapped yet, rqId is 0
		// and nothing changes.
		if(rqId == R.id.et_btime){
			et_btime.setText("");
		}else if(rqId == R.id.et_etime){
			et_etime.setText("");
		}
	}
	/**
	 *按钮监听类 
	 */
	class DateButtonOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			//获取当前点击的按钮的id
			rqId = v.getId();
			//发送信息
			Message msg = new Message();
			// For any other id, msg.what keeps its default of 0, which equals SHOW_DATAPICK_BTIME.
			if(rqId == R.id.et_btime){
				msg.what = SHOW_DATAPICK_BTIME;
			}
			else if(rqId == R.id.et_etime){
				msg.what = SHOW_DATAPICK_ETIME;
			}
			// Going through the Handler opens the dialog on a later pass of the main looper rather
			// than inside the click.
			myHandler.sendMessage(msg);
		}
	}
	
	/**
	 * Message codes 0 and 1 differ from the dialog ids 1 and 2; myHandler maps one set to the
	 * other.
	 */
	private static final int SHOW_DATAPICK_BTIME = 0;
	private static final int SHOW_DATAPICK_ETIME = 1;
	
	// 日期变量
	private int mBtimeYear;
	private int mBtimeMonth;
	private int mBtimeDay;
	private int mEtimeYear;
	private int mEtimeMonth;
	private int mEtimeDay;
	
	// 更新日期显示 
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() { 
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) { 
			// 修改日期为选择的日期
			switch(rqId){
			case R.id.et_btime:
				mBtimeYear = year; 
				mBtimeMonth = monthOfYear; 
				mBtimeDay = dayOfMonth;
				// 将选择的日期显示到TextView中,因为之前获取month直接使用，所以此处需要将显示的数据+1 
				et_btime.setText(new StringBuilder().append(mBtimeYear).append("-").append((mBtimeMonth + 1)<10?"0"+(mBtimeMonth + 1):(mBtimeMonth+1)).append("-").append((mBtimeDay<10?"0"+mBtimeDay:mBtimeDay))); 
				break;
			case R.id.et_etime:
				mEtimeYear = year; 
				mEtimeMonth = monthOfYear; 
				mEtimeDay = dayOfMonth;
				et_etime.setText(new StringBuilder().append(mEtimeYear).append("-").append((mEtimeMonth + 1)<10?"0"+(mEtimeMonth + 1):(mEtimeMonth+1)).append("-").append((mEtimeDay<10?"0"+mEtimeDay:mEtimeDay))); 
				break;
			default:
				break;
			}
		} 
	};
	
	/**
	 * 生成日历显示界面
	 * 
	 */
	class MyDateDialog extends Activity{
		/**
		 * Kept so the clear button's listener can dismiss the dialog it belongs to.
		 */
		DatePickerDialog datePickerDialog;

		@Override
		protected Dialog onCreateDialog(int id) {
			Dialog dialog = null;
			switch(id){
			case 1:
				dialog = new DatePickerDialog(KtxxMenuSearch.this, mDateSetListener, mBtimeYear, mBtimeMonth, mBtimeDay); 
				break;
			case 2:
				dialog = new DatePickerDialog(KtxxMenuSearch.this, mDateSetListener, mEtimeYear, mEtimeMonth, mEtimeDay); 
				break;
			default:
				dialog = null;
				break;
			}
			return dialog;
		}

		@Override
		protected void onPrepareDialog(int id, Dialog dialog) {
			datePickerDialog = (DatePickerDialog)dialog;
			datePickerDialog.setTitle("选择日期");
			datePickerDialog.getButton(DatePickerDialog.BUTTON_POSITIVE).setText("确定");
			// The negative button is relabeled and its listener replaced, so instead of only
			// cancelling it empties the field named by rqId and then dismisses the dialog.
			Button button = datePickerDialog.getButton(DatePickerDialog.BUTTON_NEGATIVE);
			button.setText("清空");
			button.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					clearRq();
					//取消dialog
					datePickerDialog.dismiss();
				}
			});
			// onCreateDialog runs once per id and later shows reuse that dialog, so updateDate
			// brings it back to the last stored date.
			switch(id){
			case 1:
				((DatePickerDialog) dialog).updateDate(mBtimeYear, mBtimeMonth, mBtimeDay); 
				break;
			case 2:
				((DatePickerDialog) dialog).updateDate(mEtimeYear, mEtimeMonth, mEtimeDay); 
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * 创建消息传递,需要知道时应该显示哪个日期界面
	 */
	Handler myHandler = new Handler() { 
		public void handleMessage(Message msg) { 
			// A new MyDateDialog is made for every message and asked to show dialog 1 or 2.
			MyDateDialog dateDialog = new MyDateDialog();
			switch (msg.what) { 
			case SHOW_DATAPICK_BTIME:
				dateDialog.showDialog(1);
				break;
			case SHOW_DATAPICK_ETIME:
				dateDialog.showDialog(2);
				break;
			default:
				break;
			} 
		}
	};
	/**
	 * Gathers every error rather than stopping at the first. The bounds test compares strings,
	 * which for four-digit input matches numeric order, e.g. "1899" < "1900" is rejected.
	 */
	public boolean checkData(){
		StringBuffer msg= new StringBuffer("");
		if(et_bnd.getText().toString().equals("")){
			msg.append("请输入开始年度\n");
		}else if(et_bnd.getText().toString().length() != 4 || et_bnd.getText().toString().compareTo("1900") < 0 || et_bnd.getText().toString().compareTo("2900") > 0){
			msg.append("请输入正确的开始年度\n");
		}
		if(et_end.getText().toString().equals("")){
			msg.append("请输入结束年度\n");
		}else if(et_end.getText().toString().length() != 4 || et_end.getText().toString().compareTo("1900") < 0 || et_end.getText().toString().compareTo("2900") > 0){
			msg.append("请输入正确的结束年度\n");
		}
		// Order and span are checked only when both years are filled: 1990 to 1993 differs by 3
		// and is rejected, while 1990 to 1992 passes.
		if(!et_bnd.getText().toString().equals("") && !et_end.getText().toString().equals("")){
			if(Integer.parseInt(et_bnd.getText().toString()) > Integer.parseInt(et_end.getText().toString())){
				msg.append("开始年度不能大于结束年度\n");
			}else{
				if((Integer.parseInt(et_end.getText().toString()) - Integer.parseInt(et_bnd.getText().toString())) > 2){
					msg.append("年度范围不能超过两年\n");
				}
			}
		}
	
		// An empty buffer means every check passed; otherwise all messages are joined by newlines
		// in one toast.
		if(msg.toString().equals("")){
			return true;
		}else{
			DialogTool.toast(this, msg.toString());
			return false;
		}
	}
}
