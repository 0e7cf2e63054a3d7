/*
 * Shows the stored role, nickname and masked phone number from SharedPreferences. Tapping the
 * nickname row opens UpdateNameActivity. The nickname is read again in onResume, so a changed name
 * appears on return.
 */
package com.valsato.live;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.valsato.live.account.PrefsUtil;
import com.valsato.live.view.UserInfoItem;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 用户信息设置Activity
 */
@ContentView(R.layout.activity_user_info)
public class UserInfoActivity extends BaseActivity {

    @ViewInject(R.id.uii_user_info_phone)
    private UserInfoItem phoneItem;

    @ViewInject(R.id.uii_user_info_character)
    private UserInfoItem characterItem;

    @ViewInject(R.id.uii_user_info_nickname)
    private UserInfoItem nicknameItem;

    @Override
    protected void enableReceiver() {
        receiverEnabled = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 从SharedPreferences中获取用户信息，进行展示
        int character = PrefsUtil.getInt(this, "character");

        String nickname = PrefsUtil.getString(this, "nickname");

        String phoneNo = PrefsUtil.getString(this, "phone_no");

        // Only 1 is labelled "视障者" (visually impaired); any other stored value is shown as "视障者亲友"
        // (relative or friend).
        characterItem.setContent(character == 1 ? "视障者" : "视障者亲友");

        nicknameItem.setContent(nickname);

        // Hides the middle four digits of any run of 3+4+4 digits: "12345678901" becomes
        // "123****8901". Strings with fewer digits are shown unchanged.
        phoneItem.setContent(phoneNo.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        String nickname = PrefsUtil.getString(this, "nickname");
        nicknameItem.setContent(nickname);
    }

    /**
     * 修改昵称点击事件
     * @param view
     */
    @Event(R.id.uii_user_info_nickname)
    private void toUpdateName(View view) {
        Intent intent = new Intent(this, UpdateNameActivity.class);
        startActivity(intent);
    }

    /**
     * 响应返回按钮点击事件
     * @param view
     */
    @Event(R.id.tv_user_info_back)
    private void back(View view) {
        finish();
    }

}
