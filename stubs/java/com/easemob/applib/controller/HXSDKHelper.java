/*
 * Stand-in for the Easemob demo's helper base (part of the chat SDK's sample code, which can't be
 * had here): holds the single helper and its settings model.
 */
package com.easemob.applib.controller;

import com.easemob.chatuidemo.DemoHXSDKModel;

public abstract class HXSDKHelper {

	private static HXSDKHelper me;

	protected DemoHXSDKModel model;

	protected HXSDKHelper() {
		me = this;
	}

	public static HXSDKHelper getInstance() {
		return me;
	}

	public DemoHXSDKModel getModel() {
		return model;
	}
}
