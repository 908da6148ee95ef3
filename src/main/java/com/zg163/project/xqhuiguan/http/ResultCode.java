/*
 * Boolean status flags stored in a Result: true for success, false for failure.
 */
package com.zg163.project.xqhuiguan.http;

public class ResultCode {

    public final static boolean RESULT_OK = true;
    public final static boolean RESULT_FAILED = false;

}
