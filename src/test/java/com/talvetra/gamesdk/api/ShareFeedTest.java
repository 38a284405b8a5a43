package com.talvetra.gamesdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

public class ShareFeedTest extends ScreenTest {
	static final String IMAGE = new File("src/main/res/drawable/mdk_share_edit.png").getAbsolutePath();

	private MDKShareFeedActivity open(String image, String content) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MDKShareFeedActivity.class);
		intent.putExtra(MDKShareFeedActivity.KEY_SHARE_IMAGE_URL, image);
		intent.putExtra(MDKShareFeedActivity.KEY_SHARE_CONTENT, content);
		intent.putExtra(MDKShareFeedActivity.KEY_SHARE_Scheme, "game://rank");
		intent.putExtra(MDKShareFeedActivity.KEY_SHARE_CallBackId, "cb-7");
		intent.putExtra(MDKShareFeedActivity.KEY_SHARE_SUMM, "排行榜");
		return Robolectric.buildActivity(MDKShareFeedActivity.class, intent).setup().get();
	}

	/** The root's children: title bar, image, spacer, content, spacer, button, spacer. */
	private static View child(MDKShareFeedActivity activity, int index) {
		return ((ViewGroup) contentView(activity)).getChildAt(index);
	}

	@Test
	public void opensWithALocalImage() throws Exception {
		startSdk(false);
		MDKShareFeedActivity activity = open(IMAGE, "我在游戏里拿到了第一名");
		ImageView image = (ImageView) child(activity, 1);
		assertEquals(View.VISIBLE, image.getVisibility());
		assertNotNull(image.getDrawable());
		assertEquals("我在游戏里拿到了第一名", ((TextView) child(activity, 3)).getText().toString());
	}
}
