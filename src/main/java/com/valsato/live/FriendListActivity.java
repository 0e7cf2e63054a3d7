/*
 * Lists the user's friends and handles adding new ones. onCreate binds an adapter to a shared list
 * and loads it from the friend list endpoint, sending type 1 for character 1 and type 2 otherwise.
 * Character 1 users fetch an invite code from the server and see it with its expiry. Other users
 * type a code, which is posted for confirmation and, on success, triggers a reload. When started
 * with call_single_friend set, the add row is hidden and tapping a friend returns its id with
 * result code 913.
 */
package com.valsato.live;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.valsato.live.account.PrefsUtil;
import com.valsato.live.account.RequestFactory;
import com.valsato.live.account.ToastUtil;
import com.valsato.live.adapter.FriendAdapter;
import com.valsato.live.bean.FriendItem;
import com.valsato.live.bean.FriendItemList;
import com.valsato.live.bean.InviteCode;
import com.valsato.live.view.InviteCodeDialog;
import com.valsato.live.view.InviteRequestDialog;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_friend_list)
public class FriendListActivity extends BaseActivity {
    //为true时支持选择亲友并返回其id
    private boolean pickMode;

    @ViewInject(R.id.lv_friend_list)
    private ListView friendListView;
    /**
     * Owned here and shared with the adapter. It is refilled in place, never replaced.
     */
    private List<FriendItem> friendItems;
    private FriendAdapter friendAdapter;

    private Context context;

    @ViewInject(R.id.ll_friend_add)
    private LinearLayout addFriendLayout;

    @Override
    protected void enableReceiver() {
        receiverEnabled = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        friendItems = new ArrayList<>();
        friendAdapter = new FriendAdapter(this, friendItems);
        friendListView.setAdapter(friendAdapter);
        //查询好友列表
        loadFriends();
        //处理是否从Intent启动
        pickMode = getIntent().getBooleanExtra("call_single_friend", false);
        // The list still loads in pick mode; only the option to add friends is hidden.
        if (pickMode) {
            //不需要显示的
            addFriendLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 查询好友列表
     */
    private void loadFriends() {
        String token = PrefsUtil.getString(this, "token");
        RequestParams params = RequestFactory.create("https://www.app-server.example/api/friend/list");
        params.addParameter("token", token);
        // Example: a stored character of 1 sends type 1, and any other value, such as 2 or 3,
        // sends type 2.
        params.addParameter("type", PrefsUtil.getInt(this, "character") == 1 ?
                1 : 2);
        x.http().get(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                // The response is mapped onto FriendItemList, and its list replaces the current
                // items.
                FriendItemList data = JSON.parseObject(result, FriendItemList.class);
                friendItems.clear();
                //用addAll保持与Adapter共享的列表引用不变
                friendItems.addAll(data.getList());
                friendAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On error the current list is left unchanged.
                ToastUtil.showError(ex);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Event(R.id.iv_back_friend_list)
    private void back(View view) {
        finish();
    }

    @Event(R.id.ll_friend_add)
    private void addFriend(View view) {
        //根据身份确定是产生或者验证邀请码
        int character = PrefsUtil.getInt(this, "character");
        // Same character split as loadFriends: 1 generates a code, and every other value enters
        // one.
        if (character == 1) {
            showInviteCode();
        } else {
            showEnterCodeDialog();
        }
    }

    /**
     * 从服务器获取邀请码
     */
    private void showInviteCode() {
        RequestParams params =
                RequestFactory.create("https://www.app-server.example/api/friend/invite");
        String token = PrefsUtil.getString(this, "token");
        params.addParameter("token", token);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The invite response gives the code and its expiry, and both are handed to the
                // dialog for display.
                InviteCode code = JSON.parseObject(result, InviteCode.class);
                //显示邀请码
                new InviteRequestDialog(context, code.getCode(), code.getExpireAt()).show();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtil.showError(ex);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 显示加入好友对话框
     */
    private void showEnterCodeDialog() {
        final InviteCodeDialog dialog = new InviteCodeDialog(this);
        // The code is read from the dialog only when the user commits, and each commit sends its
        // own request.
        dialog.setCommitListener(new InviteCodeDialog.InviteCommitListener() {
            @Override
            public void onCommit() {
                //获取code
                String code = dialog.getCode();
                //make request
                String token = PrefsUtil.getString(context, "token");
                RequestParams params =
                        RequestFactory.create("https://www.app-server.example/api/friend/confirm");
                params.addParameter("token", token);
                params.addParameter("code", code);
                x.http().post(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        JSONObject object = JSON.parseObject(result);
                        // A reply with an err key is shown as a toast and the list is kept. Any
                        // other reply counts as success.
                        if (object.containsKey("err")) {
                            ToastUtil.showToast(object.getString("err"));
                        } else {
                            //成功，刷新好友列表
                            loadFriends();
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ToastUtil.showError(ex);
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {

                    }
                });
            }
        });
        dialog.show();
    }

    @Event(type = AdapterView.OnItemClickListener.class, value = R.id.lv_friend_list)
    private void friendItemClick (AdapterView<?> parent, View view, int position, long id){
        // Outside pick mode, taps do nothing here. position indexes friendItems directly, which
        // matches the rows because the adapter shares the same list.
        if (pickMode) {
            //通过返回码返回friend id
            Intent intent = new Intent();
            intent.putExtra("friend_id", friendItems.get(position).getFriendId());
            // The caller must check for result code 913. friend_id carries the chosen id.
            setResult(913, intent);
            finish();
        }
    }
}
