// Stand-in for the iflytek cloud speech service: told the outcome of creating an engine.
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
