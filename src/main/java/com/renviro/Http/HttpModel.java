package com.renviro.Http;

import android.util.Log;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.ClientProtocolException;
import cz.msebera.android.httpclient.client.entity.UrlEncodedFormEntity;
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
	private static final String TAG = HttpModel.class.getSimpleName();

	public String getRequest(String url, int method)
	{
		return this.getRequest(url, method, null);
	}
 
		/**
		 * For GET the params are URL-encoded into the query string; for POST they are sent as a
		 * form-encoded body. A method other than GET or POST leaves httpResponse null, and reading
		 * its entity throws a NullPointerException that none of the catch blocks handle.
		 */
		public String getRequest(String url,int method, List<NameValuePair> params) {
		String response = null;
		DefaultHttpClient httpClient = new DefaultHttpClient();
		try {
			// Params are not logged since they carry credentials and the api key
			Log.d(TAG, String.format("url: %s\nmethod: %d", url, method));
			HttpResponse httpResponse = null;
			if(method==HttpModel.POST){
				HttpPost httpPost= new HttpPost(url);
				if(params!=null){
					httpPost.setEntity(new UrlEncodedFormEntity(params, "utf-8"));
				}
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
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		// I/O and protocol errors are only printed, so no exception reaches the caller; it gets null.
		return response;

	}

}
