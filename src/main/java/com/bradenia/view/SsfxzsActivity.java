/*
 * Runs a step-by-step litigation risk questionnaire. It downloads case types and a pool of
 * questions, lets the user pick a case type, walks through the questions that match it, and passes
 * an encoded answer string to SsfxzsResultActivity. All state lives in questionMap, keyed by
 * 1-based position, with curIndex pointing at the question on screen. The next and back buttons
 * move curIndex and call getOptionList, which either shows cached options through showQuestion or
 * loads them with AsyncOption first. When a load fails, curIndex falls back to oldIndex, so
 * oldIndex is set before each move.
 */
package com.bradenia.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bradenia.essfgk.R;
import com.bradenia.util.DialogTool;
import com.bradenia.util.HttpUtil;
import com.bradenia.util.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 诉讼风险指数界面
 */
public class SsfxzsActivity extends Activity {
	
	// 进度条对话框类
	private ProgressDialog pdialog = null;
	
	private LinearLayout ll;
	
	private Button tijiaoBtn;
	
	private Button fanhuiBtn;
	
	private RadioGroup group;
	
	private Button btn_back;
	
	private TextView tv_title;
	
	private SsfxzsActivity mContext;
	
	/**
	 * Each entry holds "title", "option" (the choices as a JSONArray, loaded lazily for positions
	 * after 1), "data" (the question's JSON, absent for position 1) and "answer". The answer is an
	 * Integer option index for single choice and for the first question, a List<Integer> of
	 * indices for multiple choice, or the typed String for fill-in.
	 */
	private Map<Integer,Map<String,Object>> questionMap = new HashMap<Integer,Map<String,Object>>();
	
	/**
	 * Position of the question on screen, from 1 to questionCount.
	 */
	private int curIndex = 1;
	
	/**
	 * Position before the last move; it is restored into curIndex when options can't be shown.
	 */
	private int oldIndex = 1;
	
	private int questionCount = 2;
	
	/**
	 * Case-type answer last used to build the question list; "-1" matches no option index, so the
	 * first confirmation always builds it.
	 */
	private String oldAnswer1 = "-1";
	
	/**
	 * Full question pool from the server, filtered by case type on the first step.
	 */
	private JSONArray wtArray;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ssfxzs_main);
		mContext = this;
		
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("诉讼风险指数平台");
		
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setText("关闭");
		btn_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		ll = (LinearLayout) findViewById(R.id.ssfxLl);
		tijiaoBtn = (Button) findViewById(R.id.btn_tijiao);
		tijiaoBtn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				String answer = null;
				// The first step validates the chosen case type and, when needed, builds the
				// question list for it before moving on.
				if(curIndex == 1) {
					answer = questionMap.containsKey(curIndex) ? ""+questionMap.get(curIndex).get("answer") : "";
					if(Tools.isEmpty(answer)) {
						Toast.makeText(mContext, "请选择案由", Toast.LENGTH_LONG).show();
						return;
					}
					// A changed case type drops every later question and its answers, keeping only
					// position 1; the map then has one entry, which triggers the rebuild below. An
					// unchanged case type keeps earlier answers when the user goes back and
					// forward again.
					if(!oldAnswer1.equals(answer)) {
						Map<Integer,Map<String,Object>> tempMap = questionMap;
						questionMap = new HashMap<Integer,Map<String,Object>>();
						questionMap.put(1, tempMap.get(1));
						oldAnswer1 = answer;
					}
					if(questionMap.size()== 1) {
						// The stored answer is a radio index such as "0"; it is turned into that
						// option's case type name (AY) to match each question's SSAY.
						int index = Integer.parseInt(answer);
						JSONArray optionArray = null;
						try {
							optionArray = (JSONArray) questionMap.get(curIndex).get("option");
							answer = optionArray.getJSONObject(index).getString("AY");
						} catch (JSONException e) {
							throw new RuntimeException(e);
						}
						// k numbers the titles and also sets the map key. The first match gets
						// title "Q1." and, after k++, key 2, so titles run one behind positions
						// because position 1 is the case type.
						int k = 1;
						for(int i=0;wtArray!=null&& i<wtArray.length();i++) {
							try {
								JSONObject question = wtArray.getJSONObject(i);
								String ssay = question.getString("SSAY");
								// Questions marked "所有案由" apply to every case type.
								if(answer.equals(ssay) || "所有案由".equals(ssay)) {
									String title = "Q"+ (k++) +"."+question.getString("WTBT");
									String wtlx = question.getString("WTLX");
									if("01".equals(wtlx)) 
										title += "（单选）";
									else if("02".equals(wtlx)) 
										title += "（多选）";
									else if("03".equals(wtlx)) 
										title += "（填空）";
									Map<String,Object> tempMap = new HashMap<String,Object>();
									tempMap.put("title",title);
									tempMap.put("data",question);
									questionMap.put(k, tempMap);
								}
								
							} catch (JSONException e) {
								throw new RuntimeException(e);
							}
						}
						// With no matching questions this is 1, so the check below submits
						// straight from the first step.
						questionCount = questionMap.size();
					}
				}
				// Finishing after starting the result screen means going back from the results
				// does not return to this questionnaire.
				if(curIndex == questionCount) {  // 最后一步,提交按钮
					try {
						String results = genAnswer();
						Intent intent = new Intent(mContext,SsfxzsResultActivity.class);
						intent.putExtra("results", results);
						mContext.startActivity(intent);
						finish();
						
					} catch (JSONException e) {
						throw new RuntimeException(e);
					}
				} else{
					// oldIndex is saved before moving so getOptionList or AsyncOption can undo the
					// step.
					oldIndex = curIndex;
					curIndex ++;
					try {
						getOptionList();
					} catch (JSONException e) {
						throw new RuntimeException();
					}
				}
			}
		});
		
		
		fanhuiBtn = (Button) findViewById(R.id.btn_fanhui);
		fanhuiBtn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				if(curIndex == 1) {
					Toast.makeText(mContext, "已经是第一个问题", Toast.LENGTH_LONG).show();
				} else {
					oldIndex = curIndex;
					curIndex --;
					try {
						getOptionList();
					} catch (JSONException e) {
						throw new RuntimeException();
					}
				}
			}
		});
		
		getQuestion();  // 获取问题列表信息
		
	}
	
	/**
	 * Rebuilds ll for curIndex: the title, then radio buttons, check boxes or a number field
	 * depending on WTLX. Position 1 has no "data" and is always treated as single choice; the
	 * submit label appears only on the last position.
	 */
	public void showQuestion() throws  JSONException {
		if(curIndex == questionCount ) {
			tijiaoBtn.setText("提  交");
		}else {
			tijiaoBtn.setText("下一题");
		}
		ll.removeAllViews();
		TextView tv = genTextView(this,"" + questionMap.get(curIndex).get("title"));
		ll.addView(tv);
		JSONArray optionArray = (JSONArray) questionMap.get(curIndex).get("option");
		String wtlx = "01";
		if(curIndex>1) {
			wtlx = ((JSONObject)questionMap.get(curIndex).get("data")).getString("WTLX");
		}
		if("01".equals(wtlx)){
			String answer = ""+questionMap.get(curIndex).get("answer");
			// Each radio button's id is its option index, so group.check(i) restores a saved
			// Integer answer and the group listener stores the index directly.
			group = genRadioGroup(this,curIndex);
			for(int i=0;optionArray!=null&& i<optionArray.length();i++) {
				String xx = null;
				if(curIndex>1) {
					xx = optionArray.getJSONObject(i).getString("XZXMCCZ");
				}else {
					xx = optionArray.getJSONObject(i).getString("AY");
				}
				group.addView(genRadioButton(this, i,xx));
				// The saved answer is compared as text; an unanswered question gives "null" and
				// matches no index.
				if((""+i).equals(answer))
					group.check(i);
			}
			ll.addView(group);
		}else if ("02".equals(wtlx)) {
			// The list holds indices of ticked boxes; setChecked below fires the box's listener,
			// which removes and re-adds that index.
			List<Integer> list = (List<Integer>) questionMap.get(curIndex).get("answer");
			for(int i=0;optionArray!=null&& i<optionArray.length();i++) {
				String xx = null;
				if(curIndex>1) {
					xx = optionArray.getJSONObject(i).getString("XZXMCCZ");
				}else {
					xx = optionArray.getJSONObject(i).getString("AY");
				}
				CheckBox checkBox = genCheckBox(this, i, xx);
				if(list!=null && list.contains(i))
					checkBox.setChecked(true);
				ll.addView(checkBox);
			}
		} else if("03".equals(wtlx)) {
			String answer = ""+questionMap.get(curIndex).get("answer");
			EditText edt = new EditText(mContext);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(5, 10, 0, 0);
			edt.setLayoutParams(lp);
			edt.setWidth(390);
			// Accepts unsigned digits with a decimal point, at most 13 characters.
			edt.setKeyListener(new DigitsKeyListener(false, true));
			edt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(13)});
			edt.addTextChangedListener(new AnswerTextWatcher(edt));
			if(!Tools.isEmpty(answer))
				edt.setText(answer);
			ll.addView(edt);
		} else {
			Toast.makeText(mContext, "不支持的数据类型", Toast.LENGTH_LONG).show();
		}
	}
	
	
	/**
	 * Walks positions 1 to questionCount. The case type name comes first, then each answered
	 * question adds "ESSFGK_Z" + NBBH + "ESSFGK_A" + the chosen option's XH; multiple choices join
	 * XHs with "ESSFGK_B", and fill-in adds the typed text. For example, case type "X" and a
	 * single choice with NBBH "7" and XH "2" give "XESSFGK_Z7ESSFGK_A2". Unanswered questions are
	 * skipped.
	 */
	public String genAnswer() throws JSONException {
		String results = "";
		for(int i=1;i<= questionCount ;i++) {
			JSONArray optionArray = (JSONArray) questionMap.get(i).get("option");
			String wtlx = "01";
			String nbbh = "";
			if(i>1) {
				nbbh = ((JSONObject) questionMap.get(i).get("data")).getString("NBBH");
				wtlx = ((JSONObject)questionMap.get(i).get("data")).getString("WTLX");
			}
			Object storedAnswer = questionMap.get(i).get("answer");
			if(storedAnswer == null) continue;
			if(i==1) {
				String ay = optionArray.getJSONObject((Integer)storedAnswer).getString("AY");
				results += ay;
			}else {
				if("01".equals(wtlx)) {
					Integer answer = (Integer) storedAnswer;
					String xh = optionArray.getJSONObject(answer).getString("XH");
					results += "ESSFGK_Z"+nbbh+"ESSFGK_A"+xh;
				}else if("02".equals(wtlx)) {
					List<Integer> list = (List<Integer>) storedAnswer;
					String xh = "";
					for(int k=0;list!=null&& k<list.size();k++) {
						xh += optionArray.getJSONObject(list.get(k)).getString("XH");
						if(k<(list.size()-1))
							xh += "ESSFGK_B";
					}
					// A multiple choice whose boxes were all unticked leaves an empty list and
					// adds nothing.
					if(!xh.equals(""))
						results += "ESSFGK_Z"+nbbh+"ESSFGK_A"+xh;
				}else if("03".equals(wtlx)) {
					String answer = (String) storedAnswer;
					results += "ESSFGK_Z"+nbbh+"ESSFGK_A"+answer;
				}
			}
		}
		return results;
	}
	
	public TextView genTextView(Context context,String text) {
		TextView tv = new TextView(context);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(5, 10, 0, 0);
		tv.setLayoutParams(lp);
		tv.setTextColor(Color.BLACK);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		tv.getPaint().setFakeBoldText(true);
		tv.setText(text);
		return tv;
	}
	
	public RadioGroup genRadioGroup(Context context,int questionId) {
		RadioGroup  rg = new RadioGroup(this);
		rg.setTag(questionId);
		rg.setOnCheckedChangeListener(new MyOnCheckedChangeListener());
		return rg;
	}
	
	public RadioButton genRadioButton(Context context,int id,String text) {
		RadioButton rb = new RadioButton(this);
		rb.setId(id);
		rb.setTextColor(Color.BLACK);
		rb.setText(text);
		return rb;
	}
	
	public CheckBox genCheckBox(Context context,int id,String text) {
		CheckBox cb = new CheckBox(this);
		cb.setId(id);
		cb.setTextColor(Color.BLACK);
		cb.setText(text);
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The listener reads curIndex when clicked, so it writes to whichever question is
				// on screen at that moment.
				List<Integer> list = (List<Integer>) questionMap.get(curIndex).get("answer");
				if(list == null)
					list = new ArrayList<Integer>();
				else {
					// Removing an Integer object takes out that index value, not the element at
					// that list position.
					list.remove(new Integer(buttonView.getId()));
				}
				if(isChecked) {
					list.add(buttonView.getId());
				}
				questionMap.get(curIndex).put("answer", list);
			}
		});
		return cb;
	}
	
	public void getQuestion() {
		// Without network nothing loads; Tools.networkIsAvaiable shows its own 网络不可用 toast.
		if(!Tools.networkIsAvaiable(this)) {
			return;
		}
		// The map carries the full endpoint under "url" together with the court number for
		// HttpUtil.queryStringForPost.
		WeakHashMap<String,String> map = new WeakHashMap<String,String>();
		String url = HttpUtil.getBaseUrl(this);
		String appendUrl = "tjjz/ssfxQuestion.html";
		url +=appendUrl;
		map.put("url", url);
		map.put("courtno", Tools.getCourtNo(this));
		new AsyncQuestion().execute(map);
	}
	
	public void getOptionList() throws JSONException {
		if(!Tools.networkIsAvaiable(this)) {
			curIndex = oldIndex;
			return;
		}
		// Fill-in questions have no options, so they are shown without a request.
		if(curIndex > 1 ) {
			String wtlx= ((JSONObject)questionMap.get(curIndex).get("data")).getString("WTLX");
			if("03".equals(wtlx)) {
				showQuestion();
				return;
			}
		}
		
		JSONArray optionArray = (JSONArray) questionMap.get(curIndex).get("option");
		// Options already loaded are reused instead of being requested again.
		if(optionArray != null && optionArray.length()>0) {
			showQuestion();
		} else {
			WeakHashMap<String,String> map = new WeakHashMap<String,String>();
			// Options are requested by the question's NBBH and its case type SSAY.
			JSONObject questionData = (JSONObject) questionMap.get(curIndex).get("data");
			String nbbh = questionData.getString("NBBH");
			String ay   = questionData.getString("SSAY");
			String appendUrl = "tjjz/ssfxOption.html";
			String url = HttpUtil.getBaseUrl(this);
			url += appendUrl;
			map.put("url", url);
			map.put("courtno", Tools.getCourtNo(this));
			map.put("nbbh", nbbh);
			map.put("ay", ay);
			new AsyncOption().execute(map);
		}
	}
	
	
	/**
	 * Loads the options of the question at curIndex in the background. On success it caches them
	 * under "option" and shows the question; an error reply, an empty array or unparsable text
	 * moves curIndex back to oldIndex and shows a toast.
	 */
	private class AsyncOption extends AsyncTask<WeakHashMap<String,String>,Integer,String>{
		
		@Override
		protected String doInBackground(WeakHashMap<String,String>[] param) {
			return HttpUtil.queryStringForPost(param[0]);
		}
		
		protected void onPostExecute(String results) {
			// pdialog is the dialog created in onPreExecute; both tasks share this field.
			if(pdialog.isShowing()){
				pdialog.dismiss();
			}
			if(HttpUtil.getHttp_error().equals(results)){
				curIndex = oldIndex;	
				DialogTool.toast(mContext, "查询数据出错");
			} else {
				JSONArray root = null;
				try {
					root = new JSONArray(results);
					if(root!=null&&root.length()!=0){
						questionMap.get(curIndex).put("option", root);
						showQuestion();
					} else {
						curIndex = oldIndex;
						DialogTool.toast(mContext, "未查询到符合条件的数据");
					}
				}catch (Exception e) {
					curIndex = oldIndex;
					DialogTool.toast(mContext, "查询数据出错");
				}
			}
		}
		
		protected void onPreExecute(){
			pdialog = DialogTool.showLoadingDialog(mContext);
			pdialog.show();
		}
		
	}
	
	/**
	 * Loads the initial data: a JSON object whose "ay" array becomes the options of position 1 and
	 * whose "wt" array is kept as wtArray for filtering once a case type is picked.
	 */
	private class AsyncQuestion extends AsyncTask<WeakHashMap<String,String>,Integer,String>{
		
		@Override
		protected String doInBackground(WeakHashMap<String,String>[] param) {
			return HttpUtil.queryStringForPost(param[0]);
		}
		
		protected void onPostExecute(String results) {
			if(pdialog.isShowing()){
				pdialog.dismiss();
			}
			if(HttpUtil.getHttp_error().equals(results)){
				DialogTool.toast(mContext, "查询数据出错");
			} else {
				JSONObject root = null;
				try {
					root = new JSONObject(results);
					if(root.length()==0){
						DialogTool.toast(mContext, "未查询到符合条件的数据");
					} else {
						JSONArray ayArray = root.getJSONArray("ay");
						wtArray = root.getJSONArray("wt");
						Map<String,Object> tempMap = new HashMap<String,Object>();
						String title = "您将要进行诉讼的案由是什么？（单选）";
						tempMap.put("title", title);
						tempMap.put("option", ayArray);
						questionMap.put(1, tempMap);
						showQuestion();
					}
				}catch (Exception e) {
					DialogTool.toast(mContext, "查询数据出错");
				}
			}
		}
		
		protected void onPreExecute(){
			pdialog = DialogTool.showLoadingDialog(mContext);
			pdialog.show();
		}
		
	}
	
	
	/**
	 * Stores the checked radio id, which is the option index, as the answer of the current
	 * position.
	 */
	class MyOnCheckedChangeListener implements RadioGroup.OnCheckedChangeListener{
		@Override
		public void onCheckedChanged(RadioGroup rgp, int checkedId) {
			questionMap.get(curIndex).put("answer", checkedId);
		}
	}
	
   /**
    * Copies the field's full text into the current position's answer after every edit, so emptying
    * the field stores "".
    */
   class AnswerTextWatcher implements TextWatcher{
		
		private EditText editText;
		
		public AnswerTextWatcher(EditText editText){
			this.editText=editText;
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {}
		@Override
		public void afterTextChanged(Editable s) {
			String answer = editText.getText().toString();
			questionMap.get(curIndex).put("answer", answer);
		}
	}
	
}
