/*
 * Stores a user's phone number and token as plain strings through two getter and setter pairs.
 */
package com.valrivik.model;

/**
 * 保存用户信息
 */
public class UserModel {

	/** 
	 * 用户手机号
	 */
	private String phone_num;

	/**
	 * 用户token
	 */
	private String token_id;

	public String getPhone_num() {
		return phone_num;
	}

	public void setPhone_num(String phone_num) {
		this.phone_num = phone_num;
	}

	public String getToken_id() {
		return token_id;
	}

	public void setToken_id(String token_id) {
		this.token_id = token_id;
	}

}
