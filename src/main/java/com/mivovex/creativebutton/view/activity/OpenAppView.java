package com.mivovex.creativebutton.view.activity;

/**
 * 欢迎页面视图
 */
public interface OpenAppView {

    /**
     * 展示完成
     */
    void setCountDownFinish();

}
