package com.talvetra.gamesdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;

import com.talvetra.gamesdk.util.MDKUserType;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

public class TipsTest extends ScreenTest {

	private MDKTipsActivity open(boolean isLoginQuick) {
		Intent intent = new MDKLaunch().getFallbackIntent(RuntimeEnvironment.getApplication(), isLoginQuick);
		return Robolectric.buildActivity(MDKTipsActivity.class, intent).setup().get();
	}

	@Test
	public void aQuickLoginUserBindsAndTheResultIsHandedBack() throws Exception {
		startSdk(true);
		MDKTipsActivity activity = open(true);
		Button button = view(activity, "mdk_tips_button");
		assertEquals("绑定手机", button.getText().toString());
		button.performClick();
		ShadowActivity.IntentForResult bind = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(MDKWebBindActivity.class.getName(), bind.intent.getComponent().getClassName());
		Intent data = new Intent().putExtra("token", "t");
		shadowOf(activity).receiveResult(bind.intent, MDKTipsActivity.RESULT_OK, data);
		assertEquals(MDKUserType.MDKUserTypeQuickLoginBind, MDKMomo.defaultMDKMomo().getUserType());
		assertTrue(activity.isFinishing());
		assertEquals(MDKTipsActivity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals("t", shadowOf(activity).getResultIntent().getStringExtra("token"));
	}

	@Test
	public void othersGetTheClientDownload() throws Exception {
		startSdk(false);
		MDKTipsActivity activity = open(false);
		Button button = view(activity, "mdk_tips_button");
		assertEquals("下载陌陌客户端", button.getText().toString());
		button.performClick();
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(SDKKit.defaultkit().getServerUrl() + "/download/client.apk", view.getDataString());
	}
}
