/*
 * Performs the app's HTTP calls and connectivity checks. getRequest builds a GET URL from
 * HttpConstants.SERIVCE_IP, an endpoint path and URL-encoded parameters, and returns the body
 * text; ApiAsyncTask calls it from a background thread. postRequest instead posts a form to the
 * server root, with fields that getThisParams assembles as JSON strings. Both use the client from
 * CustomerHttpClient and return null when the status is not 200 or an exception occurs. The
 * instance method NetWork needs the Context given to a constructor and reports the connection type
 * with a toast.
 */
package com.zg163.project.xqhuiguan.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.util.Log;
import android.widget.Toast;

import com.zg163.project.xqhuiguan.tool.LogUtil;
import com.zg163.project.xqhuiguan.tool.Network;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class MyHttpService {

    private static int TIMEOUT = 3000; // 超时时间
    /**
     * Compared in NetWork against the value from Network.getNetWorkType.
     */
    private static final int NO_TYPE = 0;
    private static final int TYPE_MOBILE = 2;


    private Context context;
    private boolean IS_SHOW_LOADING = true; // 是否显示加载框


    public MyHttpService(Context cont) {
        this.context = cont;
    }

    public MyHttpService(Context cont, boolean is_show) {
        this.context = cont;
        this.IS_SHOW_LOADING = is_show;
    }

    /*检测网络是否连接*/
    public static boolean isOpenNetwork(Context context) {
        // Returns true only when an active network exists and reports itself available; a null
        // active network gives false.
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connManager.getActiveNetworkInfo() != null) {
            return connManager.getActiveNetworkInfo().isAvailable();
        }

        return false;
    }

    /**
     * Returns the response body, or null on a non-200 status or any exception, which is caught and
     * printed.
     */
    public static String getRequest(String inter, Map<String, String> param1) {
    	try {
            StringBuilder params = new StringBuilder();
            // An argument containing "http" is taken as a complete URL; otherwise it is treated as
            // a path under SERIVCE_IP.
            if(inter.contains("http")){
                params.append(inter);
            }else{
                params.append(HttpConstants.SERIVCE_IP).append(inter);
            }

            if(param1!=null){
                // Example: LOGIN with {a=1, b="x y"} yields SERIVCE_IP +
                // "/apk/app/web/?r=user/login&a=1&b=x+y", since URLEncoder turns a space into "+".
                // An empty non-null map leaves a trailing "&" and nothing after it.
                params.append("&");
                for (Iterator<Map.Entry<String, String>> it = param1
                        .entrySet().iterator(); it.hasNext(); ) {
                    Map.Entry<String, String> element = it.next();
                    LogUtil.e("", "param key is -----------"+element.getKey());
                    LogUtil.e("", "param value is -----------"+element.getValue());
                    params.append(URLEncoder.encode(element.getKey(), "UTF-8"))
                            .append('=')
                            .append(URLEncoder.encode(element.getValue(), "UTF-8"));
                    // The separator goes only between entries, so the last pair has no trailing
                    // "&".
                    if (it.hasNext()) {
                        params.append('&');
                    }
                }
            }
            HttpClient httpClient = CustomerHttpClient.getHttpClient();
            LogUtil.e("", "url------"+params.toString());
            HttpGet getMethod = new HttpGet(params.toString());

            HttpResponse response = httpClient.execute(getMethod); // 发起GET请求
            int statueCode = response.getStatusLine().getStatusCode(); // 获取状态码
            if (statueCode == 200) { // 判断是否请求成功
                StringBuilder builder = new StringBuilder();
                // readLine drops line terminators, so a body of "a\nb" comes back as "ab".
                BufferedReader bufferedReader = new BufferedReader(
                        new InputStreamReader(response.getEntity().getContent()));
                String str = bufferedReader.readLine();

                while (str != null) {
                    builder.append(str);
                    str = bufferedReader.readLine();

                }
                return builder.toString();

            }
        } catch (Exception e) {


            e.printStackTrace();

        }
        return null;
    }


    /**
     * 发送请求
     *
     * @return 服务器响应字符串
     */
    public static String postRequest(String inter_code, Map<String, String> param1) {
        String responseBody = null;
        List<BasicNameValuePair> postParams = getThisParams(inter_code, param1);
        if (postParams != null) {
            try {
                HttpClient httpClient = CustomerHttpClient.getHttpClient();
                HttpPost postMethod = new HttpPost(HttpConstants.SERIVCE_IP);

                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(postParams, HTTP.UTF_8);

                postMethod.setEntity(entity);
                HttpResponse response = httpClient.execute(postMethod); // 执行POST方法
                int statueCode = response.getStatusLine().getStatusCode();
                Log.d("HTTP\u8bf7\u6c42\u72b6\ufffd?\ufffd\u7801statueCode=", String.valueOf(statueCode));
                if (statueCode == 200) {
                    responseBody = EntityUtils.toString(response.getEntity());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return responseBody;
    }

    /**
     * Example: inter_code "X" with {id=5} gives the fields SERVICE_PARAM={"id":"5"}, USER_INFO={},
     * INTF_CODE=X and CLIENT_INFO={"VERSION":"1.0"}, in that order. A null map omits
     * SERVICE_PARAM, and a JSONException makes the whole result null.
     */
    public static List<BasicNameValuePair> getThisParams(String inter_code, Map<String, String> param1) {
        List<BasicNameValuePair> postParams = new ArrayList<BasicNameValuePair>();

        JSONObject SERVICE_PARAM = new JSONObject(); // 业务参数
        JSONObject CLIENT_INFO = new JSONObject(); // 客户端信息参数

        try {
            if (param1 != null) {
                for (String param : param1.keySet()) {
                    SERVICE_PARAM.put(param, param1.get(param)); // 封装业务参数
                }
                postParams.add(new BasicNameValuePair("SERVICE_PARAM", SERVICE_PARAM.toString()));
            }

            CLIENT_INFO.put("VERSION", HttpConstants.VERSION);

            // USER_INFO is always sent as an empty JSON object.
            JSONObject USER_INFO = new JSONObject();

            if (USER_INFO != null) {
                postParams.add(new BasicNameValuePair("USER_INFO", USER_INFO.toString()));
            }
            postParams.add(new BasicNameValuePair("INTF_CODE", inter_code));
            postParams.add(new BasicNameValuePair("CLIENT_INFO", CLIENT_INFO.toString()));
        } catch (JSONException e) {
            postParams = null;
        }

        return postParams;
    }


    /**
     * 获得DefaultHttpClient
     *
     * @return
     */
    private static HttpClient getNewHttpClient() {
        try {
            KeyStore trustStore = KeyStore.getInstance(KeyStore
                    .getDefaultType());
            trustStore.load(null, null);

            HttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);

            // 绑定HTTP协议及其端口
            SchemeRegistry schemeRegistry = new SchemeRegistry();
            schemeRegistry.register(new Scheme("http", PlainSocketFactory
                    .getSocketFactory(), 80));

            ClientConnectionManager ccm = new ThreadSafeClientConnManager(
                    params, schemeRegistry);

            return new DefaultHttpClient(ccm, params);
        } catch (Exception e) {
            return new DefaultHttpClient();
        }
    }


    /**
     * Returns false only for NO_TYPE. A mobile connection shows a data-usage warning but still
     * returns true, and every other type returns true silently.
     */
    public Boolean NetWork() {
        Network netWork = Network.getInstance();
        netWork.init(context);

        int netState = netWork.getNetWorkType();

        switch (netState) {
            case NO_TYPE: {
                Toast.makeText(context, "没有网络连接.", Toast.LENGTH_SHORT).show();
                return false;
            }
            case TYPE_MOBILE: {
                Toast.makeText(context, "当前为移动网络，请注意流量控制！", Toast.LENGTH_SHORT).show();
                return true;
            }
            default:
                return true;
        }
    }

}
