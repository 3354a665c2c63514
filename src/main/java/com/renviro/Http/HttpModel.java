package com.renviro.Http;

import android.util.Log;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.ClientProtocolException;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.client.utils.URLEncodedUtils;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

/**
 * Sends one HTTP request and returns the response body as a string.
 */
public class HttpModel {

	public static final String EMAIL = "email";
	public static final String PASSWORD = "pass";
	public static final String API_KEY = "api_key";
	public static final String ASSOC_ID = "assoc_id";
	public static final String CONF_ID = "conf_id";
	public static final String ADD_AFF_FIELDS = "additional_aff_fields";
	public static final int GET = 1;
	public static final int POST = 2;
	/**
	 * Static and shared by every instance, so when a request fails the caller gets the body of the
	 * last request that did succeed, or null if none has yet.
	 */
	static String response = null;
	private static final String TAG = HttpModel.class.getSimpleName();

	public String getRequest(String url, int method)
	{
		return this.getRequest(url, method, null);
	}
 
		/**
		 * For both POST and GET the params are URL-encoded into the query string, so a POST body
		 * is always empty. A method other than GET or POST leaves httpResponse null, and reading
		 * its entity throws a NullPointerException that none of the catch blocks handle.
		 */
		public String getRequest(String url,int method, List<NameValuePair> params) {
		try {
			// Params are not logged since they carry credentials and the api key
			Log.d(TAG, String.format("url: %s\nmethod: %d", url, method));
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpResponse httpResponse = null;
			if(method==HttpModel.POST){
				String paramString="";
				if(params!=null){
					paramString=URLEncodedUtils.format(params, "utf-8");
					url+="?"+paramString;
				}
				HttpPost httpPost= new HttpPost(url);
				httpResponse = httpClient.execute(httpPost);
				
			}else if(method==HttpModel.GET){
				String paramString="";
				if(params!=null){
					paramString=URLEncodedUtils.format(params, "utf-8");
					url+="?"+paramString;
				}
				HttpGet httpGet= new HttpGet(url);		
				httpResponse = httpClient.execute(httpGet);
				
			}
			 
			HttpEntity httpEntity = httpResponse.getEntity();
			response = EntityUtils.toString(httpEntity);

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();			
		} catch (ClientProtocolException e) {
			e.printStackTrace();			
		} catch (IOException e) {
			e.printStackTrace();			
		}
		// I/O and protocol errors are only printed, so no exception reaches the caller.
		return response;

	}

}
