package com.bradenia.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.bradenia.essfgk.R;
import com.bradenia.service.SfgkApplication;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import java.io.File;
import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Tools {

	public static boolean isEmpty(String content) {
		boolean isEmp = false;
		if (content == null || content.trim().equals("")
				|| content.toLowerCase().trim().equals("null")) {
			isEmp = true;
		}
		return isEmp;
	}
	
	
	/**
	 * Adds a number of days to a date in yyyyMMdd form.
	 * 
	 * @param nowdate
	 * @param m
	 *            number of days to add
	 * @return
	 */
	public static String getNextDateByNum(String nowdate, int m) {
		// An unparseable nowdate makes parse return null, and setTime then throws instead of
		// returning. Month ends roll over: day 31 plus 1 gives day 1 of the next month, and a
		// negative m goes back.
		SimpleDateFormat ss = new SimpleDateFormat("yyyyMMdd");
		Date dts = ss.parse(nowdate, new ParsePosition(0));
		Calendar cc = Calendar.getInstance();
		cc.setTime(dts);
		cc.add(Calendar.DATE, m);
		Date x = cc.getTime();
		return ss.format(x);
	}

	/**
	 * Shifts a date by the given amount of years, months or days.
	 * 
	 * @param date
	 *            start date
	 * @param interval
	 *            "yyyy", "m" or "d"
	 * @param rollNum
	 *            amount to shift by
	 * @return
	 */
	public static Date dateAdd(Date date, String interval, int rollNum) {
		Calendar d = Calendar.getInstance();
		d.setTime(date);
		if (interval.equalsIgnoreCase("yyyy")) {
			int yearfield = 0;
			yearfield = d.get(Calendar.YEAR);
			d.set(Calendar.YEAR, yearfield + rollNum);
		} else if (interval.equalsIgnoreCase("m")) {
			int monthfield = 0;
			monthfield = d.get(Calendar.MONTH);
			// Calendar is lenient here, so an out-of-range month rolls into the year: month index
			// 10 plus 3 gives 13, which is February of the next year. A day that does not exist in
			// the target month spills forward, so the 31st plus one month can land early in the
			// month after.
			d.set(Calendar.MONTH, monthfield + rollNum);
		} else if (interval.equalsIgnoreCase("d")) {
			int datefield = 0;
			datefield = d.get(Calendar.DATE);
			d.set(Calendar.DATE, datefield + rollNum);
		}
		// An interval other than "yyyy", "m" or "d" returns the same instant unchanged.
		return d.getTime();
	}

	public static String dateAdd(String date, String interval, int rollNum) {
		DateFormat df = DateFormat.getDateInstance();
		String rs = "";
		try {
			// Parsed with the default locale's medium date style, so input must match that locale.
			// On a parse failure the error is printed and "" is returned.
			Date tempdate = df.parse(date);
			rs = formatDatetime(dateAdd(tempdate, interval, rollNum));
		} catch (Exception ex) {
			System.err.println(ex.toString());
		}

		return rs;
	}

	/**
	 * Formats a date.
	 * 
	 * @param date
	 *            the date to format
	 * @return the date in yyyy-MM-dd form, or an empty string for null
	 */
	public static String formatDatetime(Date date) {
		if (date == null) {
			return "";
		}
		return formatDatetime(date, "date", "-", 4);
	}

	public static String formatDatetime(String date) {
		String rs = "";
		// Only the exact upper-case "NULL" is treated as empty here, unlike isEmpty, which ignores
		// case.
		if (date == null || "".equals(date) || "NULL".equals(date))
			return rs;
		DateFormat df = DateFormat.getDateInstance();
		try {
			Date tempdate = df.parse(date);
			rs = formatDatetime(tempdate, "date", "-", 4);
		} catch (Exception ex) {
			System.err.println(ex.toString());
		}

		return rs;
	}

	public static String formatDatetime(Date date, String format,
			String dateSeparator, int yearLength) {
		if (date == null) {
			return "";
		}
		String yearFormat = "";
		if (yearLength == 4) {
			yearFormat = "yyyy";
		} else {
			yearFormat = "yy";
		}
		String dateFormat = "";

		if (format.equalsIgnoreCase("date")) {
			dateFormat = yearFormat + dateSeparator + "MM" + dateSeparator
					+ "dd";
		} else if (format.equalsIgnoreCase("time")) {
			dateFormat = "HH:mm";
		} else {
			dateFormat = yearFormat + dateSeparator + "MM" + dateSeparator
					+ "dd" + " " + "HH:mm";
		}
		SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
		return sdf.format(date);
	}

	/**
	 * Checks whether a network is available and shows a toast if not.
	 * 
	 * @return
	 */
	public static boolean networkIsAvaiable(Context context) {
		boolean result = false;
		try {
			ConnectivityManager connectivity = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// This is null when there is no active network, which counts as unavailable.
			NetworkInfo info = connectivity.getActiveNetworkInfo();
			result = false;
			if (info != null) {
				result = info.isAvailable();
			}
			if (!result) {
				Toast.makeText(context, "\u7f51\u7edc\u4e0d\u53ef\u7528", Toast.LENGTH_LONG).show();

			}

		} catch (Exception ex) {
			System.out.println("Common:networkIsAvaiable---->" + ex.getMessage());
		}
		return result;
	}

	/** The user counts as logged in when a stored sfz value exists **/
	public static boolean isLogin(Context context){
		boolean flag = false;
		String userid = getStringFromPre(context, "user", "sfz");
		// Uses isEmpty, so a stored literal "null" or blank value also counts as logged out.
		if(!isEmpty(userid)){
			flag = true;
		}
		return flag;
	}
	/** Reads a string value from SharedPreferences **/
	public static String getStringFromPre(Context context,String filename,String key){
		String value = "";
		try {
			SharedPreferences pr = context.getSharedPreferences(filename,
					Context.MODE_PRIVATE);
			 // A missing key or a failed read both give "".
			 value = pr.getString(key, "");
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
		return value;
	}
	

	/**
	 * Returns the court number from the resources.
	 * 
	 * @param tempContext
	 * @return
	 */
	public static String getCourtNo(Context tempContext) {
		return tempContext.getResources().getString(R.string.fyno);
	}

	/**
	 * Deletes the temporary folder on external storage.
	 */
	public static void deleteTempFile() {
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			String foldername = Environment.getExternalStorageDirectory()
					.getPath() + "/essfgk/temp";
			File folder = new File(foldername);
			if (folder != null && folder.exists())
				deleteDir(folder);
		}

	}

	private static boolean deleteDir(File dir) {
		if (dir.isDirectory()) {
			String[] children = dir.list();
			// Children are removed before the directory itself, because delete fails on a
			// non-empty directory. The first failed delete stops the walk, and whatever is left
			// stays on disk.
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteDir(new File(dir, children[i]));
				if (!success) {
					return false;
				}
			}
		}

		return dir.delete();
	}
	
	/**
	 * Checks whether wifi is connected or connecting.
	 * @param context
	 * @return
	 */
	public static boolean isWIFIConnected(Context context) {  
	     ConnectivityManager manager=(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);  
	     NetworkInfo.State wifi =  manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState(); 
	     // CONNECTING also counts as connected.
	     if(wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING)
	     {
	    	 return true;
	     }else {
			return false;
	     }
	}
	
	private static long lastClickTime;
	private static Map<Integer, Long> lastClickTimes = new HashMap<Integer, Long>();  // button id -> last accepted click time
	public static boolean checkClickRepeat(Context context,int btnId)
	{
		boolean isFastDoubleClick;
		// A button never seen before gets time 0, so its first click is always accepted.
		long time = (lastClickTimes.get(btnId)==null)?0:lastClickTimes.get(btnId);
	    
	    long timeD = System.currentTimeMillis() - time;
	    // Only accepted clicks update the stored time, so the 1000 ms window runs from the last
	    // accepted click. Clicks within that window return true, and the caller is expected to
	    // ignore them.
	    if( timeD > 1000)
	    {
	    	isFastDoubleClick = false;
	    	lastClickTime = System.currentTimeMillis();
	    	lastClickTimes.put(btnId, lastClickTime);
	    }else {
	    	isFastDoubleClick = true;
	    }
	    return isFastDoubleClick;
	}
	
	/**
	 * Converts a JSONArray to a list of maps.
	 * @param jsonarray
	 * @return
	 */
	public static List<Map<String,String>> jsonArrayToList(JSONArray jsonarray){
		List<Map<String,String>> list = new ArrayList<Map<String,String>>();
		JSONObject jobj;
		// A null array gives an empty list.
		for (int i = 0; jsonarray!=null && i < jsonarray.length(); i++) {
			try {
				jobj = jsonarray.getJSONObject(i);
			} catch (JSONException e) {
				// Elements that are not objects are skipped, so the list can be shorter than the
				// array.
				continue;
			}
			Map<String,String> map = jsonObjectToMap(jobj);
			list.add(map);
		}
		return list;
	}
	
	/**
	 * Converts a JSONObject to a map.
	 * @param jobj
	 * @return
	 */
	public static Map<String,String> jsonObjectToMap(JSONObject jobj){
		Map<String,String> map = new HashMap<String, String>();
		if(jobj==null || jobj.length()<=0){
			return map;
		}
		Iterator<String> iterator = jobj.keys();
		String key,value;
		while (iterator.hasNext()){
			key = iterator.next();
			try {
				// getString turns non-string values such as numbers or nested objects into their
				// string form.
				value = jobj.getString(key);
			} catch (JSONException e) {
				continue;
			}
			map.put(key, value);
		}
		return map;
	}
	

	
	/**
	 * Returns the temporary storage folder, creating it if needed.
	 * @return
	 */
	public static String getStorageDir(){
		String foldername="";
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			foldername = Environment.getExternalStorageDirectory()+ "/essfgk/temp";
		} else {
			foldername = SfgkApplication.mApplication.getFilesDir().getPath();
		}
		File folder =new File(foldername);
		if(!folder.exists()){
			folder.mkdirs();
		}
		return foldername;
	}
	/**
	 * Writes a string value to SharedPreferences.
	 * @param activity
	 * @param filename
	 * @param key
	 * @param value
	 */
	public static void editPre(Context activity,String filename,String key,String value){
		SharedPreferences.Editor editor = activity.getSharedPreferences(filename, Context.MODE_PRIVATE).edit();
		editor.putString(key, value);
		// commit writes synchronously, so the value is on disk before this method returns.
		editor.commit();
	}
	
	/**
	 * Returns the current time formatted with fmtstr.
	 * @param fmtstr
	 * @return
	 */
	public static String getNowDateStr(String fmtstr){
		// hh is the 12-hour clock and capital Y is the week year, so these three patterns are
		// changed to HH and yyyy. Any other pattern is used exactly as given.
		if(fmtstr.equals("yyyy-MM-dd hh:mm")){
			fmtstr = "yyyy-MM-dd HH:mm";
		}else if(fmtstr.equals("YYYY-MM-dd")){
			fmtstr = "yyyy-MM-dd";
		} else if(fmtstr.equals("YYYY-MM-dd hh:mm:ss")){
			fmtstr = "yyyy-MM-dd HH:mm:ss";
		}
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat df = new SimpleDateFormat(fmtstr);
		String datestr = "";
		try{
			datestr = df.format(cal.getTime());
		}catch(Exception e) {
			
		}
		return datestr;
	}
	
	public static void AlertDialog(String title, String text,
			Context packagecontext) {
		new AlertDialog.Builder(packagecontext).setTitle(title)
				.setMessage(text)
				.setNegativeButton("\u5173\u95ed", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The dialog closes on its own after a button click, so the button needs
						// no action.
						return;
					}
				}).show();
	}
	
	/**
	 * Returns the device id.
	 * @param context
	 * @return
	 */
	public static String getPhoneInfo(Context context)
	{
		TelephonyManager telephonyManager= (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE); 
		String deviceId; 
		deviceId=telephonyManager.getDeviceId(); 
		System.out.println(deviceId);
		return deviceId;
	}
	
	/**
     * Sets the action bar theme for a SlidingFragmentActivity on old Android versions.
     * @param act
     */
    public static void setThemeForFragment(Activity act){
    	// Android 3.0 (Honeycomb) and older pass, 3.1 and later do not.
    	if ((act instanceof SlidingFragmentActivity) && Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB)  
    			act.setTheme (R.style.MyDarkActionBar);
    }


}
