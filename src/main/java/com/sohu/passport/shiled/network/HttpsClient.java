/*
 * Performs HTTPS requests through HttpsURLConnection using two static, stateless methods. Each
 * method installs a hostname verifier that only delegates to the default one. post writes the
 * content, then reads the reply with FileUtils.readTextInputStream. get only opens and closes a
 * connection. Both print any exception and return an empty string when a step fails.
 */
package com.sohu.passport.shiled.network;

import com.sohu.passport.shiled.util.FileUtils;

import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * 使用HTTPS协议的访问的类
 * 
 */
public class HttpsClient {
	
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
		// 返回值
		String retValue = "";
		// A non-HTTPS path makes the cast below throw ClassCastException, which is caught, so the
		// result stays empty.
		try {
			// 获取要访问的地址对象
			URL url = new URL(path);
			// 取得一个URL连接对象
			URLConnection urlConnection = url.openConnection();
			// 将上述连接对象转换为HTTP的连接对象
			HttpsURLConnection httpsConnection = (HttpsURLConnection) urlConnection;
			// 验证服务器的合法性
			httpsConnection.setHostnameVerifier(new HostnameVerifier() {
				@Override
				public boolean verify(String hostname, SSLSession session) {
					// The default verifier is looked up at check time, so a replacement installed
					// through setDefaultHostnameVerifier applies here too.
					return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
				}
			});
			// 允许输出内容
			httpsConnection.setDoOutput(true);
			// Getting the output stream opens the connection. Because doOutput was set, the
			// request is sent as POST, and getBytes encodes the content with the platform default
			// charset.
			OutputStream oStream = httpsConnection.getOutputStream();
			// 上传请求信息
			oStream.write(content.getBytes());
			// 尝试连接该URL所代表的远程资源
			httpsConnection.connect();
			// 取得输入流，并读入来自服务器的响应
			retValue = FileUtils.readTextInputStream(httpsConnection.getInputStream());
			// 断开连接，因为每次会话只执行一个连接，所以这里可以将其释放掉，但如果需要反复的进行HTTP访问，仍然可以重用该连接对象
			httpsConnection.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return retValue;
	}
	
	/**
	 * 网络访问GET方式
	 * 
	 * @param path
	 *            访问地址
	 * @return 始终返回空字符串，不读取服务器的响应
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
			HttpsURLConnection httpsConnection = (HttpsURLConnection) urlConnection;
			// 验证服务器的合法性
			httpsConnection.setHostnameVerifier(new HostnameVerifier() {
				@Override
				public boolean verify(String hostname, SSLSession session) {
					return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
				}
			});
			
			// 尝试连接该URL所代表的远程资源
			httpsConnection.connect();
			// 断开连接，因为每次会话只执行一个连接，所以这里可以将其释放掉，但如果需要反复的进行HTTP访问，仍然可以重用该连接对象
			httpsConnection.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return retValue;
	}
}
