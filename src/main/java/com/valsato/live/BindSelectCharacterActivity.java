/*
 * Lets a user who is binding a third-party login choose an existing account or a new account type.
 * Each button writes a three_part_type code into the extras that came with the intent, then opens
 * a confirmation dialog. Confirming forwards those extras to ThreePartBindActivity and finishes
 * this screen. Cancelling only closes the dialog.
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
 * 三方绑定时用户需要选择账号类型
 * 1、已有账号
 * 2、注册为视障者
 * 3、注册为志愿者
 */
@ContentView(R.layout.activity_bind_select_character)
public class BindSelectCharacterActivity extends BaseActivity {
    /**
     * The intent's extras bundle. The buttons update it in place and it is passed on whole.
     */
    private Bundle extras;

    private Context context;

    @Override
    protected void enableReceiver() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        extras = getIntent().getExtras();
        context = this;
    }

    @Event(R.id.bt_have_account)
    private void haveAccountBtnClick(View view){
        // Codes written here are 0 for an existing account, 1 for a visually impaired user and 3
        // for a friend or relative. A later tap overwrites an earlier one.
        extras.putInt("three_part_type", 0);
        showConfirmDialog("您是否已有账号");
    }

    @Event(R.id.bt_blind)
    private void blindBtnClick(View view){
        extras.putInt("three_part_type", 1);
        showConfirmDialog("您是否确认要注册为视障者");
    }

    @Event(R.id.bt_volunteer)
    private void volunteerBtnClick(View view){
        extras.putInt("three_part_type", 3);
        showConfirmDialog("您是否确认要注册为视障者亲友");
    }

    /**
     * 显示对话框
     *
     * @param hint
     *            显示信息
     */
    private void showConfirmDialog(String hint) {
        final MessageDialog dialog = new MessageDialog(BindSelectCharacterActivity.this);
        dialog.setTitleBarHidden(true);
        dialog.setMessage(hint);
        dialog.setPositiveText("确认");
        dialog.setNegativeText("取消");
        dialog.setPositiveListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ThreePartBindActivity.class);
                intent.putExtras(extras);
                startActivity(intent);
                // Finishing here means pressing back on the binding screen does not return to this
                // choice.
                BindSelectCharacterActivity.this.finish();
                dialog.dismiss();
            }
        });
        dialog.setNegativeListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
