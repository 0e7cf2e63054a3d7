/*
 * Shows a dialog where the user types an invite code of exactly codeLength characters after
 * trimming. A text watcher recolors a tip line on every edit. The commit button reacts only once
 * the code has the right length, calling the commit listener before dismissing. Callers read the
 * entered value through getCode, which applies the same trim and upper-casing used by both checks.
 */
package com.valsato.live.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.valsato.live.R;

import java.util.Locale;

public class InviteCodeDialog extends Dialog {
    private EditText codeInput;
    private Button commitButton;
    private Button cancelButton;
    private TextView tipView;

    /**
     * Required code length; the check counts characters of the trimmed code, so surrounding spaces
     * never count toward it.
     */
    private int codeLength = 4;

    public interface InviteCommitListener{
        void onCommit();
    }

    public InviteCodeDialog(Context context) {
        super(context, R.style.NormalDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_invite);
        bindViews();
        bindListeners();
    }

    private void bindViews() {
        codeInput = findViewById(R.id.et_invite_dialog_code);
        commitButton = findViewById(R.id.btn_invite_dialog_commit);
        cancelButton = findViewById(R.id.btn_invite_dialog_cancel);
        tipView = findViewById(R.id.tv_invite_dialog_tip);
    }

    private void bindListeners() {
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The same check as commit: the trimmed code against codeLength.
                if (getCode().length()!=codeLength) {
                    // For example, " ab1 " trims to three characters, so the tip turns red; typing
                    // one more character switches it back to the white tip.
                    tipView.setText("请输入真确的邀请码");
                    tipView.setTextColor(Color.RED);
                } else {
                    tipView.setText("请输入邀请码");
                    tipView.setTextColor(Color.WHITE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A code of the wrong length is ignored: no callback fires and the dialog stays
                // open.
                if (getCode().length() == codeLength) {
                    if (commitListener!=null) {
                        // onCommit carries no code, so the listener reads getCode(); it runs
                        // before dismiss, while the input still holds the text.
                        commitListener.onCommit();
                    }
                    dismiss();
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel always dismisses, whether or not a cancel listener is set; that listener
                // reuses the commit interface.
                if (cancelListener!=null) {
                    cancelListener.onCommit();
                }
                dismiss();
            }
        });
    }

    /**
     * Removes surrounding whitespace and upper-cases independently of the device locale. For
     * example, " ab12 " becomes "AB12".
     */
    public String getCode() {
        return codeInput.getText().toString().trim().toUpperCase(Locale.ROOT);
    }

    /**
     * Both listeners may be null, and each is checked before it is called.
     */
    private InviteCommitListener commitListener;
    private InviteCommitListener cancelListener;
    /**
     * Returns this so the call can be chained onto the constructor.
     */
    public InviteCodeDialog setCommitListener(InviteCommitListener listener) {
        this.commitListener = listener;
        return this;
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
