/*
 * Static helpers that send one HTTP request with Apache HttpClient and parse a 200 response body
 * with fastjson. Each call builds its own DefaultHttpClient, sometimes with 60-second timeouts or
 * a given HTTPS context, and shuts its connection manager down in finally, so calls share no
 * connection state. Exceptions are logged, not thrown. A non-200 status, an exception, or
 * noNeedResponse set to true all yield null.
 */
package com.ixdeto.common.utils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.List;

import javax.net.ssl.SSLContext;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HttpRequestUtil {

    private static Logger logger = LoggerFactory.getLogger(HttpRequestUtil.class);
	
	/**
	 * 发送HttpPost请求
	 * @param url
	 * @param jsonParam
	 * @return
	 */
	public static JSONObject httpPost(String url,JSONObject jsonParam){
		// Defaults to parsing the response body.
		return httpPost(url,jsonParam,false);
	}
	
	
	/**
	 * 发送HttpPost请求
	 * @param url
	 * @param jsonParam
	 * @return
	 */
	public static JSONObject httpPost(String url,JSONObject jsonParam,boolean noNeedResponse)      {
		// The body is UTF-8 text sent as application/json; this method sets no timeouts.
		HttpClient httpClient = new DefaultHttpClient();
		JSONObject jsonResult = null;
		HttpPost method = new HttpPost(url);
		try {
			if (null != jsonParam) {
				//解决中文乱码问题
				StringEntity entity = new StringEntity(jsonParam.toString(), "utf-8");
				entity.setContentEncoding("UTF-8");
				entity.setContentType("application/json");
				method.setEntity(entity);
			}
			HttpResponse result = httpClient.execute(method);
			// The URL is decoded only after the request is sent, so the request uses it as given
			// and only later log lines show the decoded form.
			url = URLDecoder.decode(url,"UTF-8");
			/**请求发送成功，并得到响应**/
			if (result.getStatusLine().getStatusCode() == 200) {
				String str = "";
				try {
					/**读取服务器返回过来的json字符串数据**/
					str = EntityUtils.toString(result.getEntity());
					// With noNeedResponse the body is still read in full but not parsed, and null
					// is returned.
					if(!noNeedResponse){
						/**把json字符串转换成json对象**/
						jsonResult = JSONObject.parseObject(str);
					}
				} catch (Exception e) {
					logger.error("post请求提交失败:" + url, e);
				} 
			}
		} catch (IOException e) {
			logger.error("post请求提交失败:" + url, e);
		}catch(Exception ce){
			logger.error("post请求提交失败:" + url, ce);
		} finally {
			// Each call owns its client, so shutting its connection manager down frees its
			// connections whatever happened above.
			method.releaseConnection();
			httpClient.getConnectionManager().shutdown();
		}
		return jsonResult;
	}
	
	
	/**
	 * 发送HttpGet请求
	 * @param url
	 * @return
	 */
	public static JSONObject  httpGet(String url){
			
			JSONObject jsonResult=null;
			// Like the POST methods, the client is shut down when the call ends; unlike them, it
			// sets no timeouts.
			HttpClient client = new DefaultHttpClient();
		    try {
		    	HttpGet request = new HttpGet(url);
		    	HttpResponse response = client.execute(request);
		        // On any other status the body is not read; the raw URL is logged and null is
		        // returned.
		        if(response.getStatusLine().getStatusCode()==200){
		        	String strResult = EntityUtils.toString(response.getEntity());
		        	// A 200 body that is not valid JSON throws a fastjson runtime exception, which is
		        	// logged like the POST methods do, and null is returned.
		        	jsonResult = JSONObject.parseObject(strResult);
		        	url = URLDecoder.decode(url, "UTF-8");
		        } else {
		            logger.error("get请求提交失败:" + url);
		        }
		    } catch (IOException e) {
		        logger.error("get请求提交失败:" + url, e);
		    } catch (Exception ce) {
		        logger.error("get请求提交失败:" + url, ce);
		    } finally {
		        client.getConnectionManager().shutdown();
		    }
		    return jsonResult;
		}
	
	/**
	 * 发送HttpClient Post请求-用窗体参数方式
	 * @param url
	 * @param formparams
	 * @return
	 */
	public static JSONObject httpPost(String url,List<NameValuePair> formparams,boolean noNeedResponse){
		HttpClient httpClient = new DefaultHttpClient();
		JSONObject jsonResult = null;
		HttpPost method = new HttpPost(url);
		// Both values are milliseconds: 60 seconds to connect and 60 seconds of socket inactivity
		// while reading.
		httpClient.getParams().setParameter("http.connection.timeout", 60000);
		httpClient.getParams().setParameter("http.socket.timeout", 60000);
		try {
			if (null != formparams) {
				  // Pairs are URL-encoded as UTF-8, e.g. q="a b" and x="1" are sent as q=a+b&x=1.
				  UrlEncodedFormEntity uefEntity = new UrlEncodedFormEntity(formparams, "UTF-8");
				  method.setEntity(uefEntity);
			}
			HttpResponse result = httpClient.execute(method);
			url = URLDecoder.decode(url,"UTF-8");
			/**请求发送成功，并得到响应**/
			if (result.getStatusLine().getStatusCode() == 200) {
				String str = "";
				try {
					/**读取服务器返回过来的json字符串数据**/
					str = EntityUtils.toString(result.getEntity());
					if(!noNeedResponse){
						/**把json字符串转换成json对象**/
						jsonResult = JSONObject.parseObject(str);
					}
				} catch (Exception e) {
					logger.error("post请求提交失败:" + url, e);
				} 
			}
		} catch (IOException e) {
			logger.error("post请求提交失败:" + url, e);
		}catch(Exception ce){
			logger.error("post请求提交失败:" + url, ce);
		} finally {
			method.releaseConnection();
			httpClient.getConnectionManager().shutdown();
		}
		return jsonResult;
	}
	
	/**
	 * Same as the form post above, but this client registers the given SSLContext for https on
	 * port 443 with the browser-compatible hostname check. That factory is built before the try,
	 * so a failure building it reaches the caller instead of being logged.
	 */
	public static JSONObject httpPostNew(String url,List<NameValuePair> formparams,boolean noNeedResponse,SSLContext sslcontext){
		HttpClient httpClient = new DefaultHttpClient();
		SSLSocketFactory sf;
		sf = new SSLSocketFactory(sslcontext,SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
		Scheme sch = new Scheme("https", 443, sf);
		httpClient.getConnectionManager().getSchemeRegistry().register(sch);
		JSONObject jsonResult = null;
		HttpPost method = new HttpPost(url);
		httpClient.getParams().setParameter("http.connection.timeout", 60000);
		httpClient.getParams().setParameter("http.socket.timeout", 60000);
		try {
			if (null != formparams) {
				  UrlEncodedFormEntity uefEntity = new UrlEncodedFormEntity(formparams, "UTF-8");
				  method.setEntity(uefEntity);
			}
			HttpResponse result = httpClient.execute(method);
			url = URLDecoder.decode(url,"UTF-8");
			/**请求发送成功，并得到响应**/
			if (result.getStatusLine().getStatusCode() == 200) {
				String str = "";
				try {
					/**读取服务器返回过来的json字符串数据**/
					str = EntityUtils.toString(result.getEntity());
					if(!noNeedResponse){
						/**把json字符串转换成json对象**/
						jsonResult = JSONObject.parseObject(str);
					}
				} catch (Exception e) {
					logger.error("post请求提交失败:" + url, e);
				} 
			}
		} catch (IOException e) {
			logger.error("post请求提交失败:" + url, e);
		}catch(Exception ce){
			logger.error("post请求提交失败:" + url, ce);
		} finally {
			method.releaseConnection();
			httpClient.getConnectionManager().shutdown();
		}
		return jsonResult;
	}
	/**
	 * 类似于httpPost，但是可能返回的是json array，这时使用该方法处理，返回JSONArray
	 * @param url
	 * @param formparams
	 * @param noNeedResponse
	 * @return JSONArray
	 */
	
	public static JSONArray httpPostJSONArray(String url,List<NameValuePair> formparams,boolean noNeedResponse){
		HttpClient httpClient = new DefaultHttpClient();
		JSONArray jsonResult = null;
		HttpPost method = new HttpPost(url);
		try {
			if (null != formparams) {
				  UrlEncodedFormEntity uefEntity = new UrlEncodedFormEntity(formparams, "UTF-8");
				  method.setEntity(uefEntity);
			}
			HttpResponse result = httpClient.execute(method);
			url = URLDecoder.decode(url,"UTF-8");
			/**请求发送成功，并得到响应**/
			if (result.getStatusLine().getStatusCode() == 200) {
				String str = "";
				try {
					/**读取服务器返回过来的json字符串数据**/
					str = EntityUtils.toString(result.getEntity());
					if(!noNeedResponse){
						/**把json字符串转换成json对象**/
						jsonResult = JSONArray.parseArray(str);
					}
				} catch (Exception e) {
					logger.error("post请求提交失败:" + url, e);
				} 
			}
		} catch (IOException e) {
			logger.error("post请求提交失败:" + url, e);
		}catch(Exception ce){
			logger.error("post请求提交失败:" + url, ce);
		} finally {
			method.releaseConnection();
			httpClient.getConnectionManager().shutdown();
		}
		return jsonResult;
	}

}
