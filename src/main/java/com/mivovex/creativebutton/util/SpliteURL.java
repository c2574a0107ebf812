/*
 * Pulls query parameters out of URL strings in several shapes. getQueryParams parses with
 * java.net.URI and returns one single-entry map per pair, which the two getQueryString overloads
 * search by key. URLRequest and getReplyType split by hand on '?', '&' and '=' using
 * TruncateUrlPage. getArrayImageUrl splits a comma list.
 */
package com.mivovex.creativebutton.util;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpliteURL {
	/** 
	    * 截取URL。
	    * 获取URL?后的所有参数，如果URL中不包含?，返回null
	    *  
	    * @param strURL 带有参数的http地址。例如：http://pay.example/order?merchantName=demo&merchantId=1000&merchantOrderId=2000
	    * @return 得到?后的所有参数:merchantName=demo&merchantId=1000&merchantOrderId=2000
	    */
	   private static String TruncateUrlPage(String strURL){
		        String strAllParam=null; 
		        String s=strURL.trim();
		       
		        String[] arrSplit=null;  
		
		        arrSplit=s.split("[?]");	                
		        // Example: "a?b=1?c" splits into three pieces and returns "b=1", dropping text
		        // after the second '?'. "a?" splits into one piece, since trailing empty strings
		        // are removed, and returns null.
		        if(s.length()>1)
		        {
		          if (arrSplit.length>1)
		          {
		            if (arrSplit[1]!=null)
		            { 
		                   strAllParam=arrSplit[1];
		            }
		          }                
		        }
		        
		        return strAllParam;        
		    }  
	   
	    public static List<Map<String,String>> getQueryParams(String url) {
	        URI uri = URI.create(url);
	        // getRawQuery returns null when the url has no '?' part, so the url must carry a
	        // query.
	        String[] arr = uri.getRawQuery().split("&");
	        List<Map<String,String>> list = new ArrayList<Map<String,String>>();
	        for (String str : arr) {
	            // Pairs without '=' or with more than one, such as "a=b=c", split into a length
	            // other than 2 and are skipped.
	            String[] kvArr = str.split("=");
	            Map<String, String> hm = new HashMap<String, String>();
	            if (kvArr.length == 2) {
	                hm.put(decodeComponent(kvArr[0]), decodeComponent(kvArr[1]));
	                list.add(hm);
	            }
	        }
	        return list;
	    }
	    /**
	     * Percent-decodes by letting URI parse a one-part query; '+' stays as '+', and characters
	     * URI rejects make create throw IllegalArgumentException.
	     */
	    private static String decodeComponent(String raw) {
	        return URI.create("?" + raw).getQuery();
	    }
	    public static String getQueryString(String url,String key){
	    	String value = "";
	    	List<Map<String,String>> list=getQueryParams(url);
	    	for(int i=0;i<list.size();i++)
	    	{
	    		Map<String,String> map=list.get(i);
	    		if(map.containsKey(key))
	    		{
	    			value=map.get(key);
	    			break;
	    		}
	    	}
	    	return value;
	    }
	    /**
	     * Searches a list already built by getQueryParams, so a caller can parse once and look up
	     * many keys; returns "" when no map has the key.
	     */
	    public static String getQueryString(List<Map<String,String>> list,String key)
	    {
	    	String value = "";
	    	for(int i=0;i<list.size();i++)
	    	{
	    		Map<String,String> map=list.get(i);
	    		if(map.containsKey(key))
	    		{
	    			value=map.get(key);
	    			break;
	    		}
	    	}
	    	return value;
	    }
	/** 
	    * Post返回，http带参数的地址的处理。获取参数中所有的键，值。
	    *  
	    * @param url Post返回的url，例如：http://pay.example?merchantName=demo&merchantId=1000&status=1&sign=xxxxx
	    * @return 一个包含所有参数的列表。
	    */
	   public static List<Map<String,Object>> URLRequest(String url) {       
	    	// A single map is reused for every pair, so the list holds this same map once per
	    	// decoded pair, and a repeated key keeps its last value.
	    	Map<String,Object>mapRequest = new HashMap<String, Object>(); 
	    	List<Map<String, Object>> list = new ArrayList<Map<String,Object>>();
	        String[] arrSplit=null;        

	        String strUrlParam=TruncateUrlPage(url);  
	        if(strUrlParam==null)
	        {
	            return list;
	        }
	        //每个键值为一组
	        arrSplit=strUrlParam.split("[&]"); 
	        for(String strSplit:arrSplit)
	        {
	            String[] arrSplitEqual=null;        
	            arrSplitEqual=strSplit.split("[=]"); 
	            // Keys are lowercased before decoding, values only decoded; for "a=b=c" the value
	            // is "b". A decode failure is printed and that pair is not added to the list.
	            if(arrSplitEqual.length>1)
	            {
	            	try {
						mapRequest.put(URLDecoder.decode(arrSplitEqual[0].toLowerCase(),"UTF-8"), URLDecoder.decode(arrSplitEqual[1],"UTF-8"));
					    list.add(mapRequest);	
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					}
	            }  
	            else{
	                // Bare keys go into the map with "" but add no list entry, so a query with
	                // only bare keys returns an empty list.
	                if(!"".equals(arrSplitEqual[0]))
	                {
	                    mapRequest.put(arrSplitEqual[0], "");
	                }
	            }        
	              
	        }  

	        return list;
	   }  
	    /**
	     * 获得url中翻译的url=JPG,PNG,BMP等
	    * <p>Title: getArrayImageUrl</p> 
	    * @param url
	    * @return
	     */
	    public static ArrayList<String>getArrayImageUrl(String url){
		    String[] arrSplitEqual=null;   
		    // The whole string is lowercased before splitting; empty pieces between commas are
		    // kept, but trailing empty ones are dropped by split.
		    arrSplitEqual=url.trim().toLowerCase().split("[,]");
		    ArrayList<String> arrayList = new ArrayList<String>();
		    for(int i=0;i<arrSplitEqual.length;i++){
		    	arrayList.add(arrSplitEqual[i]);
		    }
	    	return arrayList;
	    	
	    }
	    
		/**
		 * 获得回复类型
		* <p>Title: getReplyType</p> 
		* @param url
		* @return
		 */
	    public static List<Map<String,Object>> getReplyType(String url){
        	Map<String,Object>mapRequest = new HashMap<String, Object>(); 
	    	List<Map<String, Object>> list = new ArrayList<Map<String,Object>>();
	        String[] arrSplit=null;        

	        String strUrlParam=TruncateUrlPage(url);  
	        if(strUrlParam==null)
	        {
	            return list;
	        }
	        //每个键值为一组
	        arrSplit=strUrlParam.split("[&]"); 
	        for(String strSplit:arrSplit)
	        {
	            String[] arrSplitEqual=null;        
	            arrSplitEqual=strSplit.split("[=]"); 
	            if(arrSplitEqual.length>1)
	            {
						// Same walk as URLRequest but without decoding, and values are lowercased
						// as well as keys.
						mapRequest.put(arrSplitEqual[0].toLowerCase(), arrSplitEqual[1].toLowerCase());
					    list.add(mapRequest);	
	            }  
	            else{
	                if(!"".equals(arrSplitEqual[0]))
	                {
	                    mapRequest.put(arrSplitEqual[0], "");
	                }
	            }        
	              
	        }  

	        return list;
	    }
	   
}
