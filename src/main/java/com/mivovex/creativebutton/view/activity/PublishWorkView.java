/*
 * Callbacks a publish-idea screen implements, so its presenter can fill text, refresh the grid,
 * toggle views, show loading and report publish results.
 */
package com.mivovex.creativebutton.view.activity;

/***
 * 发布创意界面相关接口
 */
public interface PublishWorkView {

    //将EditText填充网络请求返回数据
    void setIdeaContent(String ideaContent);

    //GridView刷新
    void gridViewnotify();

    //隐藏WebView
    void textIsVisibility();

    //展示WebView
    void textUnVisibility();

    //运行加载圈
    void runLoading();

    /**
     * Counterpart of runLoading: hides the loading indicator.
     */
    void closeLoading();

    //发布成功
    void publishSuccess();

    //发布失败
    void publishFail();

    //初始化Submit按钮不可点击
    void buttonUnEnable();

    //当EditText文本发生改变时允许Submit被点击
    void buttonEnable();

    //请求错误
    void requestError();

    void showToast(String msg);
}
