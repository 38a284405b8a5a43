package com.talvetra.gamesdk.api;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.Button;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class TipsTest extends ScreenTest {

	private MDKTipsActivity open(boolean isLoginQuick) {
		Intent intent = new MDKLaunch().getFallbackIntent(RuntimeEnvironment.getApplication(), isLoginQuick);
		return Robolectric.buildActivity(MDKTipsActivity.class, intent).setup().get();
	}

	@Test
	public void offersBindingOrTheDownload() throws Exception {
		startSdk(true);
		Button button = view(open(true), "mdk_tips_button");
		assertEquals("绑定手机", button.getText().toString());
		button = view(open(false), "mdk_tips_button");
		assertEquals("下载陌陌客户端", button.getText().toString());
	}
}
