/*
 * Converts between date-time strings in the "yyyy-MM-dd HH:mm:ss" pattern, millisecond differences
 * from the current clock, and display text. countTimeDiffentLong is the base step: it parses the
 * string and subtracts the current time. swtichPublishTime builds on it to make relative publish
 * labels. The two TimeDiffLong formatters split a millisecond count into day, hour, minute and
 * second parts by repeated subtraction. isToday and getArriveTimeSelectionArray read date parts
 * through CommonUtils instead of parsing the string here.
 */
package com.rennenex.ngj.global;

import android.text.TextUtils;

import com.rennenex.sdk.utils.CommonUtils;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class MyTimeCounter {
	/**获得当前时间戳 */
	private static Timestamp getCurrentTimestamp(){	
		java.sql.Timestamp timestamp = new java.sql.Timestamp(System.currentTimeMillis());
		return timestamp;
	}
	/**获得时间差距
	 * 返回的 Long  为	毫秒数
	 * 	距离当前时间为过去：小于0
	 * 		未来：大于0
	 * */
	public static Long countTimeDiffentLong(String strEndTime){
		// An empty input gives null, but an unparsable one gives 0, so callers cannot tell a bad
		// string from "now".
		if(TextUtils.isEmpty(strEndTime)){
			return null;
		}
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式
	    java.util.Date date = null;
		try {
			date = df.parse(strEndTime);
		} catch (ParseException e) {
			e.printStackTrace();
			return 0l;
		}
		// The result is positive for future times and negative for past ones; for example, a time
		// one hour ahead gives 3600000.
		long between = (date.getTime() - getCurrentTimestamp().getTime());//得到两者的毫秒数
	    return Long.valueOf(between);
	} 
	/**获得时间差距
	 * 返回的 String  的类似  12:02:56  即0天12小时02分56秒  
	 * */
	public static String TimeDiffLongToStringJustHours(Long lTimeDiff){
		// For example, 93776000 ms gives day 1, hour 2, minute 2 and second 56. Each later part
		// subtracts the earlier ones before dividing.
		int day=(int)(lTimeDiff/(24*60*60*1000));
		int hour=(int)((lTimeDiff-day*24L*60*60*1000)/(60*60*1000));
		int minute=(int)((lTimeDiff-day*24L*60*60*1000-hour*60*60*1000)/(60*1000));
		int second=(int)((lTimeDiff-day*24L*60*60*1000-hour*60*60*1000-minute*60*1000)/1000);
		
		// Days are folded into hours, so the example above prints "26:02:56" and the hour field
		// can exceed two digits.
		int wholeHours=day*24+hour;
		StringBuffer retStBuf=new StringBuffer();
		if(wholeHours	<10)
			retStBuf.append("0");
		retStBuf.append(wholeHours);
		
		retStBuf.append(":");
		if(minute	<10)
			retStBuf.append("0");
		retStBuf.append(minute);
		
		retStBuf.append(":");
		if(second	<10)
			retStBuf.append("0");
		retStBuf.append(second);
		
		return retStBuf.toString() ; 
	}
	/**获得时间差距
	 * 返回的 String  的类似  12:02:56  或者  2天1小时 
	 * */
	public static String TimeDiffLongToStringHoursAndDays(Long lTimeDiff){
		int day=(int)(lTimeDiff/(24*60*60*1000));
		int hour=(int)((lTimeDiff-day*24L*60*60*1000)/(60*60*1000));
		int minute=(int)((lTimeDiff-day*24L*60*60*1000-hour*60*60*1000)/(60*1000));
		int second=(int)((lTimeDiff-day*24L*60*60*1000-hour*60*60*1000-minute*60*1000)/1000);
		
		StringBuffer retStBuf=new StringBuffer();
		// With the same input, a difference of a day or more gives "1天2小时", dropping minutes and
		// seconds. The hour part is left out when it is zero.
		if(day>0){
			retStBuf.append(day);
			retStBuf.append("天");
			if(hour>0){
				retStBuf.append(hour);
				retStBuf.append("小时");
			}
		}
		else{			
			// Under a day the hour is not zero-padded, so 3723000 ms gives "1:02:03".
			retStBuf.append(hour);
			
			retStBuf.append(":");
			if(minute	<10)
				retStBuf.append("0");
			retStBuf.append(minute);
			
			retStBuf.append(":");
			if(second	<10)
				retStBuf.append("0");
			retStBuf.append(second);
		}
		
		
		return retStBuf.toString() ; 
	}

	/**把发布时间转换成 刚刚 / 多少小时前 / 几月几日
	 * 传入的参数是 yyyy-MM-dd HH:mm:ss 格式的时间字符串
	 * */
	public static String swtichPublishTime(String _getTime){
		if(TextUtils.isEmpty(_getTime))
			return null;
		String _retStr="";
	    // The difference is negated so that past publish times count as positive elapsed time.
	    long between = 0-countTimeDiffentLong(_getTime);
	    
	    int day=(int)(between/(24*60*60*1000));
		int hour=(int)((between-day*24*60*60*1000)/(60*60*1000));

		// Less than an hour ago gives "刚刚", and 5400000 ms ago gives "1小时前". A day or more falls
		// back to month and day taken from elements 1 and 2 of CommonUtils.getDatevalue. If that
		// array is shorter, the result stays "".
		if(day==0){
			if(hour==0){
				_retStr="刚刚";
			}else{
				_retStr=hour+"小时前";
				
			}
		}else{
			int[] arrDate=CommonUtils.getDatevalue(_getTime);
			if(arrDate!=null && arrDate.length>=3){
				_retStr=arrDate[1]+"月"+arrDate[2]+"日";
			}
		}
	    
	    return _retStr;
	}
	
	/**
	 * 是否是当日
	 * */
	public static boolean isToday(String _strTime){
		if(TextUtils.isEmpty(_strTime))
			return false;
		boolean _retbool=false;
		int[] arrGetDate=CommonUtils.getDatevalue(_strTime);
		String strCurrentTime=CommonUtils.getCurrDatetimeStr(false);
		int[] arrCurrentDate=CommonUtils.getDatevalue(strCurrentTime);
		
		// Both arrays come from the same CommonUtils.getDatevalue, and each element is compared in
		// turn; the first mismatch returns false.
		for(int i=0;i<arrGetDate.length;i++){
			int getInt=arrGetDate[i];
			int currentInt=arrCurrentDate[i];
			if(getInt!=currentInt)
				return _retbool;
		}
		
		_retbool=true;
		return _retbool;
	}
	
	
	
	/**得到送达时间也就是时间选择器中的selection字符串  */
	public static ArrayList<HashMap<String, Object>> getArriveTimeSelectionArray(){
		int[] arrDate=CommonUtils.getDatetimeArray();
		int currentHour=arrDate[3];
		
		ArrayList<HashMap<String,Object>> getTimeArray=new ArrayList<HashMap<String,Object>>();  	
    	// An hour slot is kept only when it is past 8 and after the current hour, so at hour 14
    	// the list holds the slots 15 to 22, eight entries. Each entry maps "string" to a label
    	// such as "15:00 - 16:00", and "starttime" and "endtime" to the bare hour numbers.
    	for(int i=0;i<23;i++){	
    		if(i>8 && i>currentHour){
    			HashMap<String, Object> newMap=new HashMap<String,Object>();
    			newMap.put("string", i+":00 - "+(i+1)+":00");
    			/**用于传参数的时间也就是下面两个*/
    			newMap.put("starttime", String.valueOf(i));
	    		int endValue=i+1;
	    		if(endValue==24)
	    			endValue=0;
	    		newMap.put("endtime", String.valueOf(endValue) );
	    		getTimeArray.add(newMap);
    		}    			
    	}
    	
    	return getTimeArray;
	}
	
}
