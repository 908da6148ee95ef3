/*
 * Runs a GET request off the UI thread and passes the outcome to an AjaxCallBack. getObject checks
 * connectivity, then starts a MyTask that may show a loading dialog. The task calls
 * MyHttpService.getRequest in doInBackground, wraps the body or an error message in a Result, and
 * delivers it in onPostExecute.
 */
package com.zg163.project.xqhuiguan.http;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.zg163.project.xqhuiguan.view.CustomLoading;

import java.util.Map;

public class ApiAsyncTask<T> {
    /**
     * When isOpenNetwork reports no usable network, only a long toast is shown: no task starts and
     * callBack is never called. A null params map means getRequest adds no query pairs.
     */
    public static <T> void getObject(Context context, String showMessage,
                                 Boolean isShow, String sercode, Map<String, String> params, AjaxCallBack callBack) {
        if (MyHttpService.isOpenNetwork(context))
            new MyTask<T>(context, showMessage, isShow, sercode, params, callBack).execute();
        else
            Toast.makeText(context, "当前的网络不可用，请开启网络！",
                    Toast.LENGTH_LONG).show();
    }


    private static final class MyTask<T> extends AsyncTask<String, Integer, Result> {
        private String sercode;
        private Map<String, String> params;
        private CustomLoading loading = null;
        private AjaxCallBack callBack;

        public MyTask(Context context, String showMessage, Boolean isShow,
                      String sercode, Map<String, String> params, AjaxCallBack callBack) {
            this.sercode = sercode;
            this.params = params;
            this.callBack = callBack;
            if (isShow)
                showDialog(context, showMessage);
        }

        private void showDialog(Context context, String showString) {
            // An empty message selects CustomLoading's one-argument constructor; any other text
            // becomes the dialog's label.
            if (showString.equals(""))
                loading = new CustomLoading(context);
            else
                loading = new CustomLoading(context, showString);
            loading.showDialog();
        }

        @Override
        protected Result doInBackground(String... uri) {
            String responseBody = null;
            Result result;
            try {
                responseBody = MyHttpService.getRequest(sercode,params);
                if (!TextUtils.isEmpty(responseBody)) {
                    // loading stays null when isShow was false, hence the check before closing.
                    if (loading != null) {
                        loading.closeDialog();
                    }
                    result = new Result(ResultCode.RESULT_OK, responseBody);
                } else {
                    if (loading != null) {
                        loading.closeDialog();
                    }
                    System.out.println("Network Anomalies");
                    result = new Result(ResultCode.RESULT_FAILED, "服务器未响应，请检查您的网络，稍后重试！");
                }
            } catch (Exception e) {
                e.printStackTrace();
                result = new Result(ResultCode.RESULT_FAILED, "请求数据失败，请稍后重试");
            }
            return result;
        }

        @Override
        protected void onPostExecute(Result result) {
            // onPostExecute runs on the main thread after doInBackground, so receive may update
            // views; a null callBack drops the result.
            if (callBack != null)
                callBack.receive(result);
        }
    }

}
