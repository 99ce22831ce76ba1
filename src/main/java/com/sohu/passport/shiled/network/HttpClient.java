/*
 * Sends HTTP requests through two static, stateless methods and returns the response body as a
 * string. post uses Apache DefaultHttpClient and yields null on failure. get uses
 * HttpURLConnection, reads the body with FileUtils.readTextInputStream, and yields an empty string
 * on failure.
 */
package com.sohu.passport.shiled.network;

import android.annotation.SuppressLint;

import com.sohu.passport.shiled.util.FileUtils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * 封装HTTP协议
 * 
 */

@SuppressLint("ParserError")
public class HttpClient {

	/**
	 * 网络访问POST方式
	 * 
	 * @param path
	 *            访问地址
	 * @param content
	 *            访问内容
	 * @return 返回访问完成的结果
	 */
	public static String post(String path, String content) {
		// Every exception, from a malformed path to a refused connection, is swallowed here, so
		// callers only see the null returned below.
		try {
			// 标准的HttpClient连接
			DefaultHttpClient httpclient = new DefaultHttpClient();

			HttpPost httppost = new HttpPost(path);
			// The body is encoded as UTF-8 whatever the platform default charset is.
			StringEntity reqEntity = new StringEntity(content, HTTP.UTF_8);
			httppost.setEntity(reqEntity);
			// 设置5秒连接超时
			httpclient.getParams().setIntParameter(
					HttpConnectionParams.CONNECTION_TIMEOUT, 5000);
			// 开始进行访问
			HttpResponse response = httpclient.execute(httppost);
			
			HttpEntity resEntity = response.getEntity();
			if (resEntity != null) {
				return EntityUtils.toString(resEntity);
			}
		} catch (Exception e) {}
		// Reached when the response has no entity or when any step threw, so callers must
		// null-check the result.
		return null;
	}
	
	/**
	 * 网络访问GET方式
	 * 
	 * @param path
	 *            访问地址
	 * @return 返回访问完成的结果
	 */
	public static String get(String path) {
		// 返回值
		String retValue = "";
		try {
			// 获取要访问的地址对象
			URL url = new URL(path);
			// 取得一个URL连接对象
			URLConnection urlConnection = url.openConnection();
			// 将上述连接对象转换为HTTP的连接对象
			HttpURLConnection httpConnection = (HttpURLConnection) urlConnection;
			// 尝试连接该URL所代表的远程资源
			httpConnection.connect();
			// 取得输入流，并读入来自服务器的响应
			retValue = FileUtils.readTextInputStream(httpConnection.getInputStream());
			// 断开连接，因为每次会话只执行一个连接，所以这里可以将其释放掉，但如果需要反复的进行HTTP访问，仍然可以重用该连接对象
			httpConnection.disconnect();
		} catch (Exception e) {
			// 待处理异常
		}
		// Still empty when any step failed, so a failure cannot be told apart from an empty body.
		return retValue;
	}
	
}
