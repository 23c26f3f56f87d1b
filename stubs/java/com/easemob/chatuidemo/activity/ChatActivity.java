/*
 * Stand-in for the Easemob demo's chat screen (the chat SDK's UI, which can't be had here): a plain
 * screen that shows whom the chat is with (the "userId" extra), so the app's chat buttons can be
 * followed. No messages are sent.
 */
package com.easemob.chatuidemo.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class ChatActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setGravity(Gravity.CENTER);
		text.setTextSize(20);
		text.setText("客服: " + getIntent().getStringExtra("userId"));
		setContentView(text);
	}
}
