/*
 * Callbacks the verification-code presenter uses to drive its screen: phone number display,
 * countdown text, input, loading state, errors and navigation.
 */
package com.mivovex.creativebutton.view.activity;

public interface IdentView {
	public void setPhoneNum(String start, String mid, String end);

	public void setCountDown(String time);

	public void setCountDownFinish();

	public void notEnough();

	public void closeInPut();

	public void runLoading();

	public void closeLoading();

	public void completePhone();

	/** 进入重置密码页面 */
	public void resetPassword();

	/** 进入完善信息页面 */
	public void pefertInfo();
	public void requestError(String message);
	public void changeCountDownText();
}
