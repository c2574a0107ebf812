/*
 * Carries the registration form's values in one object. Every field except picpath is fixed at
 * construction; picpath alone has a setter, so the avatar path can be replaced after the object is
 * built.
 */
package com.mivovex.creativebutton.model.bean;

/**
 * The registration form (PefertInfoActivity). sex 5 means not chosen; picpath "无" means no
 * avatar.
 */
public class RegisterInfo {
	private String username;
	private String password;
	private int sex;
	private String picpath;
	private String phone;
	private int cityid;
	private String proname;
	private String cityName;

	public RegisterInfo(String username, String password, int sex, String picpath, String phone,
			int cityid, String proname, String cityName) {
		this.username = username;
		this.password = password;
		this.sex = sex;
		this.picpath = picpath;
		this.phone = phone;
		this.cityid = cityid;
		this.proname = proname;
		this.cityName = cityName;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	public int getSex() {
		return sex;
	}

	public String getPicpath() {
		return picpath;
	}

	/**
	 * The only mutable field: set it to the avatar's path, or leave the no-avatar value.
	 */
	public void setPicpath(String picpath) {
		this.picpath = picpath;
	}

	public String getPhone() {
		return phone;
	}

	public int getCityid() {
		return cityid;
	}

	public String getProname() {
		return proname;
	}

	public String getCityName() {
		return cityName;
	}
}
