/*
 * Wraps one shared Apache HttpClient that posts form data to the app's server with the session
 * cookie attached. Each outcome becomes either the reply body or a fixed marker string.
 * getHttpClient builds the client lazily. getHttpPost and getHttpGet add the JSESSIONID held by
 * the application object. The queryStringForPost overloads decode the body with the application's
 * serverEncode. They map the relogin header to HTTP_NOT_LOGIN, and a non-200 status or any
 * exception to HTTP_ERROR. Callers compare results against getHttp_error and getHttp_notlogin.
 * getBaseUrl resolves the server address from a string resource chosen by fyno and caches it.
 */
package com.bradenia.util;

import android.content.Context;
import android.content.res.Resources;

import com.bradenia.essfgk.R;
import com.bradenia.service.SfgkApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class HttpUtil {

	/**
	 * Filled on the first getBaseUrl call; later calls return it and ignore their context.
	 */
	private static String BASE_URL = null;
	
	/**
	 * Created on first use by getHttpClient and shared by every request in this class.
	 */
	private static HttpClient client = null;
	
    /**
     * Marker strings returned in place of a body. Callers detect them with equals, so a body equal
     * to one of them would read as that marker.
     */
    private final static String NETWORK_ERROR = "BRADENIA_ZSFY_NETWORK_ERROR";
    private final static String HTTP_ERROR = "BRADENIA_ZSFY_HTTP_ERROR";
    private final static String HTTP_NOT_LOGIN = "BRADENIA_ZSFY_NOT_LOGIN";
    private static final String SESSION_ERROR = "BRADENIA_ZSFY_SESSION_ERROR";
    
    /**
     * 20*1000 = 20000 ms to establish a connection; SO_TIMEOUT is the same limit on waiting for
     * data once connected.
     */
    private static final int REQUEST_TIMEOUT = 20*1000;//设置请求超时20秒钟  
    private static final int SO_TIMEOUT = 20*1000;  //设置等待数据超时时间20秒钟
    
    public static void setJSESSIONID(String JSESSIONID) {
		SfgkApplication.mApplication.JSESSIONID = JSESSIONID;
	}

	public static String getJSESSIONID() {
		return SfgkApplication.mApplication.JSESSIONID;
	}
	
	public static HttpGet getHttpGet(String url) {
        HttpGet request = new HttpGet(url);
        // Only an empty session id skips the Cookie header; any other value is sent as
        // JSESSIONID=value.
        if (!"".equals(HttpUtil.getJSESSIONID())) {
            request.setHeader("Cookie", "JSESSIONID=" + HttpUtil.getJSESSIONID());
        }
        return request;
    }

    public static HttpPost getHttpPost(String url) {
        HttpPost request = new HttpPost(url);
        if (!"".equals(HttpUtil.getJSESSIONID())) {
            request.setHeader("Cookie", "JSESSIONID=" + HttpUtil.getJSESSIONID());
        }
        return request;
    }
    
    public static HttpClient getHttpClient(){
    	if (client == null) {
    		HttpParams httpParams = new BasicHttpParams();
    		HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);    
            HttpProtocolParams.setContentCharset(httpParams, "UTF-8");    
            // Entity-carrying requests send Expect: 100-continue, so the server may answer before
            // the form body is sent.
            HttpProtocolParams.setUseExpectContinue(httpParams, true);   
            HttpConnectionParams.setConnectionTimeout(httpParams, REQUEST_TIMEOUT);  
            HttpConnectionParams.setSoTimeout(httpParams, SO_TIMEOUT);
            // 设置我们的HttpClient支持HTTP和HTTPS两种模式    
            SchemeRegistry schReg = new SchemeRegistry();    
            // Registers plain HTTP on port 80 and HTTPS on port 443 with the library's default SSL
            // socket factory.
            schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));    
            schReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));    
            // 使用线程安全的连接管理来创建HttpClient    
            ClientConnectionManager connMgr = new ThreadSafeClientConnManager(httpParams, schReg); 
    		client = new DefaultHttpClient(connMgr, httpParams);
		}
    	return client;
    }
    
    public static void shutdownHttpClient(){
    	// Shuts down the pooled connections; the client field itself is left set.
    	if(client != null && client.getConnectionManager() != null) {
    		client.getConnectionManager().shutdown();
    	}
    }
    public static HttpResponse getHttpResponse(HttpGet request) throws ClientProtocolException, IOException {
        return getHttpClient().execute(request);
    }
	
	public static HttpResponse getHttpResponse(HttpPost request) throws ClientProtocolException, IOException {
        return getHttpClient().execute(request);
    }
	
	/**
	 * Posts with no body. The relogin header is checked before the body is read, and
	 * consumeContent releases the connection on that path and on a non-200 reply. Any exception
	 * leaves result as HTTP_ERROR.
	 */
	public static String queryStringForPost(String url) {

        HttpPost request = getHttpPost(url);
        String result = HTTP_ERROR;

        try {
            HttpResponse response = getHttpResponse(request);
            if (isLoginTimeout(response)) {
                response.getEntity().consumeContent();
                return HTTP_NOT_LOGIN;
            }

            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                InputStream is = response.getEntity().getContent();
                result = inStream2String(is);
            } else {
                response.getEntity().consumeContent();
            }
        } catch (ClientProtocolException e) {

        } catch (HttpHostConnectException e) {

        } catch (InterruptedIOException e) {

        } catch (Exception e) {
        }
        return result;
    }
	
	/**
	 * Posts every map entry except "url" as a GBK form field. For example {url: base +
	 * "case/getWBUid.html", courtno: "X"} posts courtno=X to that address.
	 */
	public static String queryStringForPost(WeakHashMap<String, String> p) {
        String url = p.get("url");
        HttpPost request = getHttpPost(url);
        String result = HTTP_ERROR;
        try {
            // 封装POST请求参数    
            List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
            Iterator<Map.Entry<String, String>> iter = p.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String,String> entry = iter.next();
                String key = String.valueOf(entry.getKey());
                // String.valueOf turns a null key or value into the text "null" rather than
                // dropping the field.
                String value = String.valueOf(entry.getValue());
                if (!"url".equals(key)) {
                    params.add(new BasicNameValuePair(key,value));
                }
            }
            request.setEntity(new UrlEncodedFormEntity(params, "GBK"));
            
            HttpResponse response = getHttpResponse(request);

            InputStream is = response.getEntity().getContent();
            // The body is read in full before the relogin and status checks, so every path has
            // drained the response.
            result = inStream2String(is);
            if (isLoginTimeout(response)) {
                return HTTP_NOT_LOGIN;
            }

            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                return result;
            } else {
                // A non-200 reply discards the body already read and reports HTTP_ERROR.
                result = HTTP_ERROR;
            }
        } catch (ClientProtocolException e) {
        } catch (HttpHostConnectException e) {
        } catch (InterruptedIOException e) {
        } catch (Exception e) {
        }
        return result;
    }
	
	/**
	 * The server marks an expired session with the header bradenia-client-relogin: yes. Only the
	 * first such header is read.
	 */
	public static boolean isLoginTimeout(HttpResponse response) {
        // Only the first such header is read; the result is true only for a first value of exactly
        // "yes".
        Header[] headers = response.getHeaders("bradenia-client-relogin");
        if (headers != null && headers.length > 0 && "yes".equals(headers[0].getValue())) {
            return true;
        }
        return false;
    }
	
	/**
	 * Streams the body of a 200 reply without the relogin header into the file named by "sjurl",
	 * creating its directories first, and returns "SUCCESS"; any other reply leaves the file as it
	 * was. Only "url" is skipped, so "sjurl" is posted as a form field too.
	 */
	public static String queryInputStreamForPost(WeakHashMap<String, String> p) {
         String url = p.get("url");
         String sjurl = p.get("sjurl");
         // The directory is the text up to and including the last '/'. For example
         // "/sdcard/a/b.jpg" gives "/sdcard/a/", and a path with no '/' gives "". This runs before
         // the try, so a missing sjurl throws to the caller.
         String dirPath = sjurl.substring(0,sjurl.lastIndexOf("/")+1);
         HttpPost request = getHttpPost(url);
         String result = HTTP_ERROR;
         try {
             // 封装POST请求参数     
             List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
             Iterator<Map.Entry<String, String>> iter = p.entrySet().iterator();
             while (iter.hasNext()) {
                Map.Entry<String,String> entry = iter.next();
                String key = String.valueOf(entry.getKey());
                String value = String.valueOf(entry.getValue());
                if (!"url".equals(key)) {
                    params.add(new BasicNameValuePair(key,value));
                }
             }
             // sjurl is posted as a form field along with everything else except url.
             request.setEntity(new UrlEncodedFormEntity(params, "GBK"));
             HttpResponse response = getHttpResponse(request);
             InputStream is = response.getEntity().getContent();
             
            File dir = new File(dirPath);
    		if(!dir.exists()){
    			dir.mkdirs();
    		}
    		// Existence is checked again because mkdirs may not have created the directory;
    		// otherwise the stream is just closed.
    		if(dir.exists() && response.getStatusLine().getStatusCode()==HttpStatus.SC_OK && !isLoginTimeout(response)){
    			File pic = new File(sjurl);
    			if(!pic.exists()){
    				pic.createNewFile();
    			}
    			// FileOutputStream truncates an existing file, so a successful download replaces
    			// its earlier content.
    			OutputStream os=new FileOutputStream(pic);
    			try {
    				byte buf[]=new byte[1024*8];
    				int len=0;
    				// Copies in 8 KB chunks until read returns -1; the finally block closes both
    				// streams even if a write throws.
    				while((len=is.read(buf,0,1024*8))!=-1)  {
    				    os.write(buf,0,len);
    				}
    			} finally {
    				os.close();
    				is.close();
    			}
    		} else {
    			is.close();
    		}
             
             // Relogin takes precedence over status. A 200 without relogin returns "SUCCESS"; any
             // failure, including a write error caught below, returns HTTP_ERROR.
             if (isLoginTimeout(response)) {
                return HTTP_NOT_LOGIN;
             }

             if (response.getStatusLine().getStatusCode()==HttpStatus.SC_OK) {
                return "SUCCESS";
              }else {
                result = HTTP_ERROR;
              }
          } catch (ClientProtocolException e) {
             
          }catch (HttpHostConnectException e) {

          }catch (InterruptedIOException e) {

          }catch (Exception e) {
              
          }
          return result;
    }
	
	/**
	 * Executes a request the caller has already built, with its own headers and entity, and maps
	 * the outcome the same way as the map variant.
	 */
	public static String queryStringForPost(HttpPost request) {
        String result =HTTP_ERROR;
        try {
            HttpResponse response = getHttpResponse(request);
            InputStream is = response.getEntity().getContent();
            result = inStream2String(is);
            if (isLoginTimeout(response)) {
                return HTTP_NOT_LOGIN;
            }

            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                return result;
            } else {
                result = HTTP_ERROR;
            }
        } catch (ClientProtocolException e) {
            
        }catch (HttpHostConnectException e) {

        }catch (InterruptedIOException e) {
            
        }catch (Exception e) {
             
        }
        return result;
    }
	
	/**
	 * Buffers the whole body in memory and decodes it with the application's serverEncode. A read
	 * error or an unknown encoding name propagates to the caller's catch, which reports
	 * HTTP_ERROR.
	 */
	private static String inStream2String(InputStream is) throws Exception {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // 将网络流转换为字节数组 
        byte[] buffer = new byte[1024 * 8];
        int len;
        while ((len = is.read(buffer)) != -1) {
            baos.write(buffer, 0, len);
        }
        String serverEncode = SfgkApplication.mApplication.serverEncode;
        return new String(baos.toByteArray(),serverEncode);
    }
	
	/**
	 * 获取服务器URL地址
	 */
	public static String getBaseUrl(Context context){
		// The resource name is "server_" plus the fyno string, so an fyno of "12" selects
		// R.string.server_12. Reflection reads that field's int id.
		if(BASE_URL == null){
			Resources res = context.getResources();
			String key = res.getString(R.string.fyno);
			key = "server_" + key;
			int index = 0;
			try {
	            Field field = R.string.class.getDeclaredField(key);
	            // The field is static, so the argument to getInt is not used to read it. If the
	            // lookup fails, index stays 0 and is passed to getString as is.
	            index = field.getInt(R.string.class);
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
			
			BASE_URL = res.getString(index);
		}
		return BASE_URL;
	}

	/**
	 * Getters expose the markers so callers can compare replies with equals.
	 */
	public static String getNetwork_error() {
		return NETWORK_ERROR;
	}

	public static String getHttp_error() {
		return HTTP_ERROR;
	}

	public static String getHttp_notlogin() {
		return HTTP_NOT_LOGIN;
	}

	public static String getSession_error() {
		return SESSION_ERROR;
	}
}
