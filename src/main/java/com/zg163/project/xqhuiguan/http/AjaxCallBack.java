/*
 * Receives the Result of an ApiAsyncTask request once it finishes.
 */
package com.zg163.project.xqhuiguan.http;

public interface AjaxCallBack {
    void receive(Result result);
}
