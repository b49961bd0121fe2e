// Stand-in for the iFlytek MSC SDK's InitListener: told the engine's init result (always ErrorCode.SUCCESS).
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
