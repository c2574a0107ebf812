package com.mivovex.creativebutton.view.activity;

import android.widget.ArrayAdapter;

import com.mivovex.creativebutton.model.bean.RegisterInfo;

import org.json.JSONObject;

/***
 * 完善信息界面控件相关的操作
 */
public interface PefertInfoView {
    //请选择性别
    void chooseSex();

    //用户名不能为空
    void notNullForUserName();

    //用户名过长
    void tooLongForUserName();

    //用户名不能有空格
    void notSpacesForUserNmae();

    //密码过短
    void notEnoughForPassWord();

    //请选择地区
    void chooseAddress();

    //设置调取省信息的adapter
    void setPspinner(ArrayAdapter<String> pAdapter);

    //设置市级adapter及选中事件
    void setCspinner(ArrayAdapter<String> cAdapter, JSONObject jsonObject);

    //设置头像路径
    void setPicpath(String Picpath);

    //弹出图片选取对话框
    void showPictureDialog(int trigger_view_id);

    //获得省级指定位置的名称
    String spinnerClike(int position);

    //服务器请求成功的状态
    void request_success(String toast_msg);

    //服务器请求失败状态
    void request_fail(String msg);

    //运行加载圈
    void runLoading();

    //关闭加载圈
    void closeLoading();

    //选择男性化的效果
    void chooseMan();

    //选择女性化的效果
    void chooseWoman();

    //获得注册信息
    RegisterInfo getRegisterInfo();

    //关闭输入法
    void closeInPut();

    //跳转到IndexActivity
    void gotoIndexActivity(boolean islogin);
}
