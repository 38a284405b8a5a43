package com.talvetra.gamesdk.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Map;

public class ShareFeedTest extends ScreenTest {
	static final File IMAGE = new File("src/main/res/drawable/mdk_share_edit.png").getAbsoluteFile();
	static final String IMAGE_URL = "http://127.0.0.1:1/score.png";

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

	private static String label(MDKShareFeedActivity activity) {
		return ((TextView) child(activity, 3)).getText().toString();
	}

	/** Taps the share button and returns what the stand-in received. */
	private Map<String, String> share(MDKShareFeedActivity activity) throws Exception {
		child(activity, 5).performClick();
		waitFor(activity::isFinishing);
		assertEquals(MDKShareFeedActivity.RESULT_OK, shadowOf(activity).getResultCode());
		Map<String, String> shared = server.shares.remove(0);
		assertEquals("game://rank", shared.get("scheme"));
		assertEquals("cb-7", shared.get("callbackid"));
		assertEquals("排行榜", shared.get("summary"));
		return shared;
	}

	@Test
	public void sharesTheImageFile() throws Exception {
		startSdk(false);
		MDKShareFeedActivity activity = open(IMAGE.getPath(), "我在游戏里拿到了第一名");
		ImageView image = (ImageView) child(activity, 1);
		assertEquals(View.VISIBLE, image.getVisibility());
		assertNotNull(image.getDrawable());
		assertEquals("我在游戏里拿到了第一名", label(activity));
		Map<String, String> shared = share(activity);
		assertEquals("我在游戏里拿到了第一名", shared.get("content"));
		assertArrayEquals(Files.readAllBytes(IMAGE.toPath()), Base64.getDecoder().decode(shared.get("image")));
	}

	@Test
	public void sharesAnImageUrlOrNoImageWithoutAPreview() throws Exception {
		startSdk(false);
		MDKShareFeedActivity activity = open(IMAGE_URL, null);
		assertEquals(View.GONE, child(activity, 1).getVisibility());
		assertEquals("又是一个不错的成绩，赶紧来超越我吧~~", label(activity));
		Map<String, String> shared = share(activity);
		assertEquals(IMAGE_URL, shared.get("imageurl"));
		assertNull(shared.get("image"));

		activity = open(null, "好");
		assertEquals(View.GONE, child(activity, 1).getVisibility());
		shared = share(activity);
		assertNull(shared.get("imageurl"));
		assertNull(shared.get("image"));
	}

	@Test
	public void aMissingImageFileEndsTheScreen() throws Exception {
		startSdk(false);
		MDKShareFeedActivity activity = open(new File(IMAGE.getParent(), "none.png").getPath(), null);
		assertTrue(activity.isFinishing());
		assertEquals(40105, shadowOf(activity).getResultCode());
		assertNotNull(shadowOf(activity).getResultIntent().getStringExtra("emsg"));
	}

	@Test
	public void editedTextIsCutOnScreenAndSharedWhole() throws Exception {
		startSdk(false);
		MDKShareFeedActivity activity = open(null, null);
		((ViewGroup) child(activity, 0)).getChildAt(1).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		EditText edit = (EditText) shadowOf(dialog).getView();
		edit.setText("  ");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("请输入分享的内容", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());

		String text = "这一局我用了三分钟就通关了，你能比我更快吗？";
		edit.setText(text);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(text.substring(0, 20) + "...", label(activity));
		assertFalse(dialog.isShowing());
		assertEquals(text, share(activity).get("content"));
	}

	@Test
	public void aFailedShareIsToastedAndTheScreenStays() throws Exception {
		startSdk(false);
		server.stop();
		MDKShareFeedActivity activity = open(null, null);
		child(activity, 5).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("网络连接失败，请稍后重试", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		server = null;
	}
}
