// Stand-in for the iFlytek MSC SDK's ErrorCode: only the success code the app compares against.
package com.iflytek.cloud;

public class ErrorCode {
    public static final int SUCCESS = 0;
}
