/*
 * Builds a search menu with two tabs: the first collects a date range, a year range and several
 * text fields, the second a single choice from a spinner. Pressing either query button packs the
 * inputs into a Search bean and passes a new list fragment to the hosting KtxxActivity through
 * switchContent. Tapping a date field stores that field's view id in rqId and posts a message to
 * myHandler, which asks MyDateDialog to show dialog 1 or 2. The picker callback and the picker's
 * clear button both read rqId to decide which field they change. initMenu runs from
 * onActivityCreated and needs mainView, which onCreateView has already inflated.
 */
package com.bradenia.view;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.bradenia.bean.Search;
import com.bradenia.essfgk.R;
import com.bradenia.util.DialogTool;

import java.util.Calendar;

public class KtxxMenuFragment  extends Fragment {

	private EditText et_btime;
	private EditText et_etime;
	private EditText et_bnd;
	private EditText et_end;
	private EditText et_caseword;
	private EditText et_bh1;
	private EditText et_bh2;
	private TabHost host;
	private EditText et_cbbm;
	private EditText et_cbr;
	private Spinner spinner;
	
	private Button btn_xxcx;
	private Button btn_xxcxxq;

	private View mainView;

	/**
	 * Also read by mDateSetListener and clearRq to pick the field they change, so it must be set
	 * before a picker opens.
	 */
	private int rqId;      //调出 日期选择Dialog 的id

	/**
	 * Month values here are zero-based, as Calendar.MONTH and DatePicker supply them; initMenu
	 * seeds all six fields with today's date.
	 */
	private int  mBtimeYear;
    private int  mBtimeMonth;
    private int  mBtimeDay;
    
    private int  mEtimeYear;
    private int  mEtimeMonth;
    private int  mEtimeDay;

    
    /**
     * These are the Message.what codes sent by DateButtonOnClickListener and matched in myHandler.
     */
    private static final int SHOW_DATAPICK_BTIME = 0;        //开始时间
    private static final int SHOW_DATAPICK_ETIME = 1;        //结束时间
	
	@Override  
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {  
		 // The view is kept in a field because initMenu looks up every control from it later.
		 mainView = inflater.inflate(R.layout.ktxx_menu_main, null);   
        return mainView;  
    }
	
	@Override 
	public void onActivityCreated(Bundle savedInstanceState){ 
		super.onActivityCreated(savedInstanceState); 
		initMenu(); 
	}
	
	public void initMenu(){
		if (getActivity() != null) {
			et_btime = (EditText) mainView.findViewById(R.id.et_btime);
			et_btime.setOnClickListener(new DateButtonOnClickListener());
			
			et_etime = (EditText) mainView.findViewById(R.id.et_etime);
			et_etime.setOnClickListener(new DateButtonOnClickListener());
			
			et_bnd= (EditText) mainView.findViewById(R.id.et_bnd);
			// The default year range runs from one year before the current year to the current
			// year.
			et_bnd.setText(new StringBuilder().append(Calendar.getInstance().get(Calendar.YEAR) - 1).toString());
			
			et_end= (EditText) mainView.findViewById(R.id.et_end);
			et_end.setText(new StringBuilder().append(Calendar.getInstance().get(Calendar.YEAR)).toString());
			
			et_caseword = (EditText) mainView.findViewById(R.id.et_caseword);
			et_bh1 = (EditText) mainView.findViewById(R.id.et_bh1);
			et_bh2 = (EditText) mainView.findViewById(R.id.et_bh2);
			
			host = (TabHost) mainView.findViewById(R.id.mytab);
			et_cbbm = (EditText) mainView.findViewById(R.id.et_cbbm);
			et_cbr = (EditText) mainView.findViewById(R.id.et_cbr);
			
			spinner = (Spinner) mainView.findViewById(R.id.spinner2);
			btn_xxcx = (Button)mainView.findViewById(R.id.btn_xxcx);
			btn_xxcxxq = (Button)mainView.findViewById(R.id.btn_xxcxxq);
			btn_xxcx.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View view) {
					if(getActivity() != null){
						// A search is built only when validation passes; on failure checkData has
						// already shown its messages as a toast.
						if(checkData()){
							Search mySearch = new Search();
							mySearch.setBtime(et_btime.getText().toString());
							mySearch.setEtime(et_etime.getText().toString());
							mySearch.setBnd(et_bnd.getText().toString());
							mySearch.setEnd(et_end.getText().toString());
							mySearch.setCaseword(et_caseword.getText().toString());
							mySearch.setBh1(et_bh1.getText().toString());
							mySearch.setBh2(et_bh2.getText().toString());
							mySearch.setCbbm(et_cbbm.getText().toString());
							mySearch.setCbr(et_cbr.getText().toString());
							
							Fragment newContent = new KtxxListFragment(mySearch);
							if (newContent != null){
								switchFragment(newContent);
							}	
						} 
					} 
				}
			});
			
			btn_xxcxxq.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View view) {
					if(getActivity() != null){
						Search mySearch = new Search();
						// The selected item is cast to String, so the spinner's adapter must hold
						// strings; this query carries nothing from the first tab.
						mySearch.setXqcx((String) spinner.getSelectedItem());
						
						Fragment newContent = new KtxxAxqListFragment(mySearch);
						if (newContent != null){
							switchFragment(newContent);
						}
					}
					
				}
			});
			
			// Until the user picks a date, both pickers open on today.
			Calendar c = Calendar.getInstance();

	        mBtimeYear = c.get(Calendar.YEAR);
	        mBtimeMonth = c.get(Calendar.MONTH);
	        mBtimeDay = c.get(Calendar.DAY_OF_MONTH);
	        
	        mEtimeYear = c.get(Calendar.YEAR);
	        mEtimeMonth = c.get(Calendar.MONTH);
	        mEtimeDay = c.get(Calendar.DAY_OF_MONTH);

			Handler h = new Handler();
			// The host is cast to KtxxActivity to reach its sliding menu, which is opened 50 ms
			// later, after this setup has returned.
			h.postDelayed(new Runnable() {
				public void run() {
					KtxxActivity activity = (KtxxActivity)getActivity();
	                activity.getSlidingMenu().showMenu();
				}
			}, 50);
			
			// setup() must run before addTab when the TabHost is found by id rather than supplied
			// by a TabActivity.
			host.setup();


			host.addTab(host.newTabSpec("tab1").setIndicator(
					"按条件查询").setContent(R.id.widget_layout_red));// 设置第一个Tab项

			host.addTab(host.newTabSpec("two").setIndicator(
					"按星期查询").setContent(R.id.widget_layout_yellow));// 设置第二个Tab项

			// 定制Tab项

			for (int i = 0; i < host.getTabWidget().getChildCount(); i++) {

			final View view = host.getTabWidget().getChildAt(i);
			final TextView tv = (TextView) view.findViewById(android.R.id.title);
			tv.setTextSize(15);

			// This height is in pixels and applies to each tab indicator.
			view.getLayoutParams().height = 130;

			}
		
			// Colours the tabs once for the initial selection; the listener below repeats this on
			// every tab change.
			updateTabBackground(host);
					
			host.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
			   updateTabBackground(host);
			}
			});
		}
	}
	
	/**
	 * Gives the current tab one pair of text and background colours and every other tab another
	 * pair, so calling it after each change leaves exactly one tab highlighted.
	 */
	private void updateTabBackground(TabHost tabHost) {
		for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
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

		
	// 按钮控制类
	class DateButtonOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// rqId is stored before the message is sent because the later picker callbacks depend
			// on it. A view with any other id would leave what at 0, which is the start-date code.
			rqId=v.getId();
			Message msg = new Message();
			if(rqId==R.id.et_btime){
				msg.what = SHOW_DATAPICK_BTIME;
			}else if(rqId==R.id.et_etime){
				msg.what = SHOW_DATAPICK_ETIME;
			}
			myHandler.sendMessage(msg);
		}

	}

	// 日期控件类
	private DatePickerDialog.OnDateSetListener mDateSetListener =
        new DatePickerDialog.OnDateSetListener() {

            public void onDateSet(DatePicker view, int year, 
                                  int monthOfYear, int dayOfMonth) {
            	// One listener serves both fields, so it switches on rqId rather than on the
            	// picker view.
            	switch (rqId) {
        		case R.id.et_btime:
        			mBtimeYear = year;
        			mBtimeMonth = monthOfYear;
        			mBtimeDay = dayOfMonth;

        			// The month is shifted from zero-based and both parts are zero-padded, e.g.
        			// monthOfYear 2 and dayOfMonth 5 give "-03-05", while 10 and 15 give "-11-15".
        			et_btime.setText(new StringBuilder().append(mBtimeYear)
        					.append("-").append((mBtimeMonth + 1) < 10 ? "0"+(mBtimeMonth + 1) : (mBtimeMonth + 1))
        					.append("-").append(mBtimeDay < 10 ? "0" + mBtimeDay
        							: mBtimeDay));

        			break;
        		case R.id.et_etime:
        			
        			mEtimeYear = year;
        			mEtimeMonth= monthOfYear;
        			mEtimeDay = dayOfMonth;

        			et_etime.setText(new StringBuilder().append(mEtimeYear)
        					.append("-").append((mEtimeMonth + 1) < 10 ? "0"+(mEtimeMonth + 1) : (mEtimeMonth + 1))
        					.append("-").append(mEtimeDay < 10 ? "0" + mEtimeDay
        							: mEtimeDay));
        			
        			
        			break;
        		default:                                                                             
        			break;               
            		}
            	}
            };

	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			// A new MyDateDialog is created for each message; id 1 stands for the start date and
			// id 2 for the end date, matching the cases in onCreateDialog and onPrepareDialog.
			MyDateDialog dateDialog = new MyDateDialog();

			switch (msg.what) {
			case SHOW_DATAPICK_BTIME:
				dateDialog.showDialog(1);
				break;
			case SHOW_DATAPICK_ETIME:
				dateDialog.showDialog(2);
				break;
			}

		}
	};
	
	class MyDateDialog extends Activity{
		
		DatePickerDialog datePickerDialog;
		
		/**
		 * Seeds the picker with the stored parts for that id; any other id returns null.
		 */
		protected Dialog onCreateDialog(int id){
			Dialog dialog = null;
			switch(id){
			case 1:
				dialog = new DatePickerDialog(getActivity(),
		                mDateSetListener,
		                mBtimeYear, mBtimeMonth, mBtimeDay);  				

				break;
			case 2:
				dialog = new DatePickerDialog(getActivity(),
		                mDateSetListener,
		                mEtimeYear, mEtimeMonth, mEtimeDay);
				break;
			}	
			return dialog;
		}
		
		/**
		 * Runs before each showing, so it retitles the buttons and pushes the latest stored date
		 * into a dialog that may be reused.
		 */
		protected void onPrepareDialog(int id, final Dialog dialog){
			datePickerDialog = (DatePickerDialog) dialog;
			datePickerDialog.setTitle("选择日期");
			datePickerDialog.getButton(DatePickerDialog.BUTTON_POSITIVE).setText("确定");


			// The negative button now clears the field named by rqId and closes the dialog,
			// instead of only cancelling.
			Button button = datePickerDialog.getButton(DatePickerDialog.BUTTON_NEGATIVE);
			button.setText("清空");
			button.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					clearRq();
					datePickerDialog.dismiss();
				}
			});
			switch (id) {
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
	 * Only the text is cleared; the stored year, month and day keep their last picked values, so
	 * the picker reopens on them.
	 */
	public void clearRq(){
		if(rqId==R.id.et_btime){
			et_btime.setText("");
			
		}else if(rqId==R.id.et_etime){
			et_etime.setText("");
			
		}
	}
	
	/**
	 * Does nothing when the fragment is detached or when the host is not a KtxxActivity.
	 */
	private void switchFragment(Fragment fragment) {
    	if(getActivity() == null){
    		return;
    	}
		if(getActivity() instanceof KtxxActivity){
	        KtxxActivity activity = (KtxxActivity)getActivity();
	        activity.switchContent(fragment);
		}
    }
	
	//数据校验
		public boolean checkData() {
			// Every problem found is collected here and shown together as one toast.
			StringBuffer msg=new StringBuffer("");
			if(et_bnd.getText().toString().equals("")){
				msg.append("请输入开始年度\n");
			}else if(et_bnd.getText().toString().length()!=4||( et_bnd.getText().toString().compareTo("1900")<0)||(et_bnd.getText().toString().compareTo("2900")>0)){
				msg.append("请输入正确的开始年度\n");
			}
			if(et_end.getText().toString().equals("")){
				msg.append("请输入结束年度\n");
			}else if(et_end.getText().toString().length()!=4||(et_end.getText().toString().compareTo("1900")<0)||(et_end.getText().toString().compareTo("2900")>0)){
				msg.append("请输入正确的结束年度\n");
			}
			
			// This check runs whenever both fields are non-empty, even after format errors above.
			// For example, 2000 to 2002 passes, 2000 to 2003 is rejected as longer than two years,
			// and 2003 to 2000 as reversed.
			if((!et_bnd.getText().toString().equals("")) && (!et_end.getText().toString().equals(""))){
				if(Integer.parseInt(et_bnd.getText().toString())>Integer.parseInt(et_end.getText().toString())){
					msg.append("开始年度不能大于结束年度\n");
				}else if(Integer.parseInt(et_end.getText().toString())-Integer.parseInt(et_bnd.getText().toString())>2){
					msg.append("年度范围不能超过两年\n");
				}
			}
			
			// An empty buffer means no check failed.
			if(msg.toString().equals("")){
				return true;
			}else {
				DialogTool.toast(getActivity(), msg.toString());
				return false;
			}
			
			
		}

}
