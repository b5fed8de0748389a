/*
 * Sends one ItemBean to a server on a background thread through HttpUtil.request and logs the
 * outcome. onPreExecute logs a start message, and doInBackground makes the request with fullUrl
 * and mapKey. onPostExecute passes the reply to handleResult, which picks a failure or success
 * message.
 */
package com.gardazo.xpos;

import android.os.AsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

public class SubmitTask extends AsyncTask<String, String, String> {
    private String baseUrl = "http://results.example:8090";
    private String fullUrl = "";
    private String mapKey = "";
    private ItemBean itemBean;

    /**
     * Every status, success messages included, goes to PosLog.logFailure with the same prefix.
     */
    public void showStatus(String s) {
        PosLog.logFailure("https error: " + s);
    }

    /**
     * Appends postfix to baseUrl and leaves mapKey empty.
     */
    public SubmitTask(ItemBean itemBean, String postfix) {
        this.itemBean = itemBean;
        fullUrl = baseUrl + postfix;
    }

    public SubmitTask(ItemBean itemBean, String mapKey, String url) {
        this.itemBean = itemBean;
        this.mapKey = mapKey;
        fullUrl = url;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        showStatus("提交结果到服务器....");
    }

    protected String postRequest(String... params) {
        return HttpUtil.request(fullUrl, mapKey, itemBean, null);
    }

    /**
     * A null, empty or "error" reply logs its own network message. Otherwise the reply is parsed
     * as JSON and the mapKey field is read: for rpush, success needs OK inside it, and for get,
     * any non-empty value counts. Any other key, a parse error or a missing field leads to the
     * final timeout message.
     */
    protected void handleResult(String ret) {
        super.onPostExecute(ret);
        if (ret == null) {
            showStatus("  \n提交失败！！请检查网络\n  ");
            return;
        }
        if (ret.equals("")) {
            showStatus("  \n异常！！请检查网络\n  ");
            return;
        }
        if (ret.equals("error")) {
            showStatus("  \n异常了！请检查网络\n  ");
            return;
        }
        try {
            JSONObject js = new JSONObject(ret);
            String status = js.getString(mapKey);
            PosLog.logError("rpush--: " + status);
            if ("rpush".equals(mapKey)) {
                if (status.indexOf("OK") >= 0) {
                    showStatus("  \n测试结果提交成功\n  ");
                    return;
                }
            } else if ("get".equals(mapKey)) {
                if (status != null && !"".equals(status)) {
                    showStatus("  \n测试结果提交成功\n  ");
                    return;
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        showStatus("  \n出错了，有可能是超时了\n  ");
    }

    @Override
    protected void onPostExecute(String s) {
        handleResult(s);
    }

    @Override
    protected String doInBackground(String... params) {
        return postRequest(params);
    }
}
