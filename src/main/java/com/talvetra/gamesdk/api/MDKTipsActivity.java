/*
 * Shows a tips screen whose header, body text and single button depend on the boolean
 * "isLoginQuick" extra. The launching intent must carry extras, because getExtras() is used
 * without a null check. Quick-login users get a button that opens MDKWebBindActivity for a result,
 * while other users get a button that opens the download URL from MDKMomo through an ACTION_VIEW
 * intent. When binding returns RESULT_OK, the user type is updated and the returned data is passed
 * back to this activity's caller.
 */
package com.talvetra.gamesdk.api;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talvetra.gamesdk.util.MDKUserType;

public class MDKTipsActivity extends BaseActivity {

    /**
     * Request code that ties the bind screen's result to onActivityResult.
     */
    public static final int REQUEST_AUHT = 120;

    private TextView headerText = null;
    private TextView bodyText = null;
    private Button actionButton = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getResourceId(this, "layout", "mdk_activity_tips"));

        //是否是快速登录用户，是则提示绑定手机

        boolean isQuick = getIntent().getExtras().getBoolean("isLoginQuick");

        // View ids are looked up by name at runtime through ResourceUtil, so the mdk_activity_tips
        // layout must define textView1, textView2 and mdk_tips_button.
        headerText = (TextView) findViewById(ResourceUtil.getResourceId(this, "id", "textView1"));
        bodyText = (TextView) findViewById(ResourceUtil.getResourceId(this, "id", "textView2"));
        actionButton = (Button) findViewById(ResourceUtil.getResourceId(this, "id", "mdk_tips_button"));

        if(isQuick)
        {
            headerText.setText("修改资料和访问讨论区需要:");
            bodyText.setText("1.绑定手机                                      \n"+"2.下载陌陌客户端                          \n"+
                    "3.使用手机号登录陌陌                  ");
            actionButton.setText("绑定手机");
            actionButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent it = new Intent(MDKTipsActivity.this,MDKWebBindActivity.class);
                    startActivityForResult(it, REQUEST_AUHT);
                }
            });
        } else {
            headerText.setText("安装陌陌客户端即可:");
            bodyText.setText("1.提高账号安全                  \n"+"2.修改昵称和头像              \n"+
                    "3.访问陌陌吧                      ");
            actionButton.setText("下载陌陌客户端");
            actionButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Uri uri = Uri.parse(MDKMomo.defaultMDKMomo()
                            .getMomoAPKDownloadUrl());
                    Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                    startActivity(intent);
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // 绑定手机页面返回
            case REQUEST_AUHT:
                switch (resultCode) {

                    case RESULT_OK:

                        //绑定成功，标记为绑定过的快速登录用户
                        AccountManager.getInstance().setUserType(MDKUserType.MDKUserTypeQuickLoginBind);

                        // The user type is updated on any RESULT_OK, but the screen only forwards
                        // the result and closes when the bind screen returned data; with null data
                        // it stays open.
                        if (data != null) {
                            setResult(RESULT_OK, data);
                            finish();
                        }

                        break;
                }
                break;
        }
    }

}
