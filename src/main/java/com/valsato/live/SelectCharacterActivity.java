/*
 * Lets a new user pick one of three roles before registering. Each button opens a confirmation
 * dialog, and confirming starts RegisterActivity with the chosen role number as the character
 * extra and closes this screen.
 */
package com.valsato.live;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.valsato.live.view.MessageDialog;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;

/**
 * Class for choosing character function
 *
 */
@ContentView(R.layout.activity_select_character)
public class SelectCharacterActivity extends BaseActivity{
	
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
	}

	@Event(R.id.btn_bline)
	private void blineBtnClick(View view){
		showConfirmDialog("您是否确认要注册为视障者", 1);
	}
	
	@Event (R.id.btn_friend)
	private void friendBtnClick(View view){
		// Button order and code order differ here: the friend button sends 3 and the volunteer
		// button sends 2.
		showConfirmDialog("您是否确认要注册为亲友", 3);
	}
	
	@Event(R.id.btn_volunteer)
	private void volunteerBtnClick(View view){
		showConfirmDialog("您是否确认要注册为志愿者", 2);
	}
	
	/**
	 * Builds a new dialog on each tap. Tapping outside it or pressing the negative button only
	 * dismisses it, which leaves this screen open for another choice.
	 */
	private void showConfirmDialog(String msg, final int character){
		final MessageDialog dlg = new MessageDialog(this);
		dlg.setCanceledOnTouchOutside(true);
		dlg.setMessage(msg);
		dlg.setPositiveText("确认");
		dlg.setNegativeText("取消");
		dlg.setPositiveListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent registerIntent = new Intent(context,RegisterActivity.class);
				registerIntent.putExtra("character", character);
				startActivity(registerIntent);
				finish();
				dlg.dismiss();
			}
		});
		dlg.setNegativeListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
		dlg.show();
	}

	@Override
	protected void enableReceiver() {
		
	}

}
