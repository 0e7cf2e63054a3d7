/*
 * Shows an invite code received at construction, with ways to share it to WeChat or QQ or copy it
 * to the clipboard. The constructor stores the code and invite id. Both are passed unchanged to
 * ShareHelper, along with the nickname read from preferences at click time. The dialog closes on a
 * successful share, a successful copy or cancel. A failed or cancelled share leaves it open so the
 * user can try another way.
 */
package com.valsato.live.view;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;

import com.valsato.live.R;
import com.valsato.live.config.SharePlatforms;
import com.valsato.live.account.PrefsUtil;
import com.valsato.live.account.ShareHelper;
import com.valsato.live.account.ToastUtil;

public class InviteRequestDialog extends Dialog {
    private TextView codeView;
    private ImageView wechatIcon;
    private ImageView qqIcon;
    private Button commitButton;
    private Button cancelButton;
    /**
     * Passed through to each share request alongside the code.
     */
    private long inviteId;
    private String inviteCode;

    public InviteRequestDialog(Context context, String inviteCode, long inviteId) {
        super(context, R.style.NormalDialog);
        this.inviteCode = inviteCode;
        this.inviteId = inviteId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_invite_request);
        bindViews();
        bindListeners();
    }

    private void bindViews() {
        codeView = findViewById(R.id.et_invite_request_dialog_code);
        wechatIcon = findViewById(R.id.iv_invite_request_dialog_wechat);
        qqIcon = findViewById(R.id.iv_invite_request_dialog_qq);
        commitButton = findViewById(R.id.btn_invite_request_dialog_commit);
        cancelButton = findViewById(R.id.btn_invite_request_dialog_cancel);
        // The code text is written once, while the dialog is being created in onCreate.
        codeView.setText(inviteCode);
    }

    private void bindListeners() {
        wechatIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The nickname is read on each tap, so a value saved after the dialog was built is
                // still used.
                String nickname = PrefsUtil.getString(getContext(),"nickname");
                ShareHelper.shareInvite(SharePlatforms.wechatName, nickname, inviteCode, inviteId, new ShareHelper.ShareCallback() {
                    @Override
                    public void onShareSuccess(Platform p) {
                        // Only success closes the dialog; the error and cancel callbacks do
                        // nothing, leaving it open for another attempt.
                        dismiss();
                    }

                    @Override
                    public void onShareError(Platform p, Throwable e) {

                    }

                    @Override
                    public void onShareCancel(Platform p) {

                    }
                });
            }
        });
        qqIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String nickname = PrefsUtil.getString(getContext(),"nickname");
                // Same flow as the WeChat icon; only the platform name differs.
                ShareHelper.shareInvite(SharePlatforms.qqName, nickname, inviteCode, inviteId, new ShareHelper.ShareCallback() {
                    @Override
                    public void onShareSuccess(Platform p) {
                        dismiss();
                    }

                    @Override
                    public void onShareError(Platform p, Throwable e) {

                    }

                    @Override
                    public void onShareCancel(Platform p) {

                    }
                });
            }
        });

        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager cmb = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                // The clip carries the raw invite code as plain text under a fixed label.
                ClipData clip = ClipData.newPlainText("Label", inviteCode);
                // getSystemService may return null; in that case a failure toast is shown and the
                // dialog stays open so the user can still share instead.
                if (cmb !=null) {
                    cmb.setPrimaryClip(clip);
                    ToastUtil.showToast("邀请码已复制");
                    dismiss();
                } else {
                    ToastUtil.showToast("邀请码复制失败");
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes without copying or sharing anything.
                dismiss();
            }
        });
    }

    @Override
    public boolean isShowing() {
        return super.isShowing();
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void hide() {
        super.hide();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
