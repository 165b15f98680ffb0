/*
 * Holds the payloads that the layouts exchange with the HTTP layer. A RequestItem pairs a URL with
 * a name-to-value parameter map and can render those parameters either as a NameValuePair list or
 * as a query string. RequestData batches several items. ResultData carries the reply strings,
 * which the settings layouts read at index 0.
 */
package com.norrotra.app;

import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SendData {
	public static class RequestData implements Serializable {
		public ArrayList<RequestItem> mList = new ArrayList<RequestItem>();
	};
	
	public static class RequestItem implements Serializable {
		public String				 mUrl = null;
		public Map<String, String> mParamsMap = new HashMap<String, String>();
		
		public void clear() {
			mUrl = null;
			mParamsMap.clear();
		}
		
		public void addParam(String name, String value)
		{
			mParamsMap.put(name, value);
		}
		
		/**
		 * Builds a new list on each call, one pair per map entry, in the HashMap's iteration
		 * order, so the parameter order is not fixed.
		 */
		public List<NameValuePair> getParams()
		{
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			Set<String> keySet = mParamsMap.keySet();
	        for (Iterator<String> iter = keySet.iterator(); iter.hasNext();) {
	        	String name = iter.next();
	        	params.add(new BasicNameValuePair(name, mParamsMap.get(name)));
	        }
	        
			return params;
		}
		
		// Builds a GET-style URL: mUrl?key1=value1&key2=value2...
		public String getRequest()
		{
			// With an empty map the URL comes back unchanged. With "/x" and a→1, b→2 the result is
			// "/x?a=1&b=2" or "/x?b=2&a=1", depending on map order.
			String req = mUrl;
			int cnt = 0;
			
			Set<String> keySet = mParamsMap.keySet();
	        for (Iterator<String> iter = keySet.iterator(); iter.hasNext();) {
	        	String name = iter.next();
	        	
	        	// Only the first parameter gets "?"; every later one is joined with "&".
	        	if (cnt == 0) {
	        		req += "?" + name + "=" + mParamsMap.get(name);
	        	}
	        	else {
	        		req += "&" + name + "=" + mParamsMap.get(name);
	        	}
	        	
	        	cnt++;
	        }
	        
	        return req;
		}
	};
	
	public static class ResultData implements Serializable {
		public ArrayList<String> mList = new ArrayList<String>();
		private String TAG = "SendData";

		/**
		 * Logs the entry count first, then each entry with its index, under the "SendData" tag.
		 */
		public void dump()
		{
			Log.d(TAG, "ResultData: " + mList.size()); 
			for (int i = 0; i < mList.size(); i++) {
				Log.d(TAG, "ResultData " + i + ": " + mList.get(i));
			}
			
		}
	};
};
