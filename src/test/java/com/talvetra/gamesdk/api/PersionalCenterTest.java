/*
 * Robolectric tests of the personal centre screen. Each test starts the SDK, builds the activity,
 * waits for its background loads, clicks its rows, and checks the resulting intents, views and
 * session. As the bind and logout tests assert, startSdk(true) gives a quick-login user and false
 * a user who is not. The client app is simulated by installing a package through the shadow
 * package manager, and the server's reply is changed through the server field.
 */
package com.talvetra.gamesdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvetra.gamesdk.util.MDKUserType;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;

public class PersionalCenterTest extends ScreenTest {

	/** Opens the centre and waits for the profile. */
	private MDKPersionalCenterActivity open() throws Exception {
		// setup runs create, start and resume; the name stays empty until the profile arrives,
		// which is why the wait follows.
		MDKPersionalCenterActivity activity = Robolectric.buildActivity(MDKPersionalCenterActivity.class).setup().get();
		TextView name = view(activity, "mdk_persional_center_name_textView1");
		waitFor(() -> name.getText().length() > 0);
		return activity;
	}

	private static String text(MDKPersionalCenterActivity activity, String id) {
		return ((TextView) view(activity, id)).getText().toString();
	}

	/** Installs the client app; with its screens or not. */
	private static void installClient(boolean withScreens) throws Exception {
		PackageInfo client = new PackageInfo();
		client.packageName = MDKLaunch.CLIENT_PACKAGE;
		// Installing the package alone makes isSupportGameSDK true.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(client);
		// Without the filter resolveActivity finds nothing, and client intents fail with 40213.
		if (withScreens) {
			ComponentName main = new ComponentName(MDKLaunch.CLIENT_PACKAGE, "com.talvetra.client.MainActivity");
			IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
			// The default category lets an implicit view intent match, as startActivity requires.
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			filter.addDataScheme("talvetraclient");
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(main);
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(main, filter);
		}
	}

	@Test
	public void opensWithTheProfile() throws Exception {
		startSdk(false);
		MDKPersionalCenterActivity activity = open();
		assertEquals("星空下的旅行...", text(activity, "mdk_persional_center_name_textView1"));
		TextView age = view(activity, "mdk_persional_center_age_textView1");
		assertEquals("23", age.getText().toString());
		// A female profile is expected to get the mdk_round_wemen background behind the age.
		assertEquals(ResourceUtil.getResourceId(activity, "drawable", "mdk_round_wemen"),
				shadowOf(age.getBackground()).getCreatedFromResId());
		// The bind row is hidden for a user who is not a quick-login user.
		assertEquals(View.GONE, view(activity, "mdk_persional_bind_phone").getVisibility());
		ImageView photo = view(activity, "mdk_persion_center_photo_imageView1");
		// The photo loads on its own background task after the profile.
		waitFor(() -> photo.getDrawable() != null);
		// The test expects the photo drawable to be 64 pixels wide.
		assertEquals(64, photo.getDrawable().getIntrinsicWidth());
	}

	@Test
	public void feedbackAndQuestionRowsOpenTheirScreens() throws Exception {
		startSdk(false);
		MDKPersionalCenterActivity activity = open();
		view(activity, "mdk_persional_center_question").performClick();
		Intent feedback = shadowOf(activity).getNextStartedActivity();
		// The started intent is fed to a real build of the feedback activity to check the page it
		// loads.
		WebView page = contentView(Robolectric.buildActivity(MDKWebFeedbackActivity.class, feedback).setup().get());
		assertEquals(SDKKit.defaultkit().getServerUrl() + "/feedback", shadowOf(page).getLastLoadedUrl());
		view(activity, "mdk_persional_center_my_question").performClick();
		assertEquals(MDKQuestionsActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void forumAndProfileRowsOpenTheClientApp() throws Exception {
		startSdk(false);
		installClient(true);
		MDKPersionalCenterActivity activity = open();
		view(activity, "mdk_persional_center_discuss").performClick();
		assertEquals("talvetraclient://forum", shadowOf(activity).getNextStartedActivity().getDataString());
		// The profile screen needs the mmid, which is fetched after the profile.
		View profileRow = view(activity, "mdk_persional_center_linearLayout");
		waitFor(() -> {
			profileRow.performClick();
			// peek leaves the intent queued, so getNextStartedActivity below takes this same
			// intent.
			return shadowOf(activity).peekNextStartedActivity() != null;
		});
		Intent profile = shadowOf(activity).getNextStartedActivity();
		// The mmid is all digits, so encoding leaves it unchanged.
		assertEquals("talvetraclient://profile?mmid=600010086", profile.getDataString());
		assertEquals(MDKLaunch.CLIENT_PACKAGE, profile.getPackage());
	}

	@Test
	public void aClientThatCannotOpenTheForumIsToasted() throws Exception {
		startSdk(false);
		installClient(false);
		MDKPersionalCenterActivity activity = open();
		view(activity, "mdk_persional_center_discuss").performClick();
		// Nothing starts; the toast carries the 40213 message.
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals("客户端版本过低，无法打开该页面，请升级客户端", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void withoutTheClientForumAndProfileRowsOpenTips() throws Exception {
		startSdk(false);
		MDKPersionalCenterActivity activity = open();
		view(activity, "mdk_persional_center_discuss").performClick();
		Intent tips = shadowOf(activity).getNextStartedActivity();
		assertEquals(MDKTipsActivity.class.getName(), tips.getComponent().getClassName());
		// The default here is true, so reading false proves the extra was set to false.
		assertFalse(tips.getBooleanExtra("isLoginQuick", true));
		view(activity, "mdk_persional_center_linearLayout").performClick();
		assertFalse(shadowOf(activity).getNextStartedActivity().getBooleanExtra("isLoginQuick", true));
	}

	@Test
	public void aQuickLoginUserGetsTipsAndTheirBindResult() throws Exception {
		startSdk(true);
		MDKPersionalCenterActivity activity = open();
		// A guest has no nickname, so the user id shows.
		assertEquals("10086", text(activity, "mdk_persional_center_name_textView1"));
		view(activity, "mdk_persional_center_linearLayout").performClick();
		ShadowActivity.IntentForResult tips = shadowOf(activity).getNextStartedActivityForResult();
		// 121 is the tips request code; binding uses 120, below.
		assertEquals(121, tips.requestCode);
		assertTrue(tips.intent.getBooleanExtra("isLoginQuick", false));
		// A RESULT_OK from tips, with no data at all, is enough to mark the user bound and hide
		// the bind row.
		shadowOf(activity).receiveResult(tips.intent, MDKPersionalCenterActivity.RESULT_OK, null);
		assertEquals(MDKUserType.MDKUserTypeQuickLoginBind, MDKMomo.defaultMDKMomo().getUserType());
		assertEquals(View.GONE, view(activity, "mdk_persional_bind_phone").getVisibility());
	}

	/** Posts the bind form as the page would; returns the redirect, or null for the form again. */
	private String postPhone(String phone) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(SDKKit.defaultkit().getServerUrl() + "/bind").openConnection();
		// Keeps the redirect unfollowed so its Location header can be read.
		conn.setInstanceFollowRedirects(false);
		conn.setDoOutput(true);
		conn.getOutputStream().write(("phone=" + phone).getBytes("UTF-8"));
		// Reading the response completes the request.
		conn.getInputStream().close();
		return conn.getHeaderField("Location");
	}

	@Test
	public void bindingAPhoneUpdatesTheCentre() throws Exception {
		startSdk(true);
		MDKPersionalCenterActivity activity = open();
		View bindRow = view(activity, "mdk_persional_bind_phone");
		assertEquals(View.VISIBLE, bindRow.getVisibility());
		bindRow.performClick();
		ShadowActivity.IntentForResult bind = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(120, bind.requestCode);
		MDKWebBindActivity bindActivity = Robolectric.buildActivity(MDKWebBindActivity.class, bind.intent).setup().get();
		WebView page = contentView(bindActivity);
		assertEquals(SDKKit.defaultkit().getServerUrl() + "/bind", shadowOf(page).getLastLoadedUrl());

		// An empty phone gets the form back, with no redirect.
		assertNull(postPhone(""));
		// Changed before binding, so the refreshed age and background prove the centre used the
		// bind result.
		server.age = 30;
		server.sex = "M";
		String done = postPhone("13800000000");
		// The redirect URL is handed to the page's client as a navigation would be; true means the
		// client handled it.
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, done));
		assertTrue(bindActivity.isFinishing());
		assertEquals(MDKWebBindActivity.RESULT_OK, shadowOf(bindActivity).getResultCode());
		Intent result = shadowOf(bindActivity).getResultIntent();
		assertFalse(result.getStringExtra("token").isEmpty());

		// The bind result goes back to the centre exactly as the bind screen returned it.
		shadowOf(activity).receiveResult(bind.intent, MDKWebBindActivity.RESULT_OK, result);
		assertEquals(MDKUserType.MDKUserTypeQuickLoginBind, MDKMomo.defaultMDKMomo().getUserType());
		TextView age = view(activity, "mdk_persional_center_age_textView1");
		assertEquals("30", age.getText().toString());
		assertEquals(ResourceUtil.getResourceId(activity, "drawable", "mdk_round_supplement"),
				shadowOf(age.getBackground()).getCreatedFromResId());
		assertEquals(View.GONE, bindRow.getVisibility());
	}

	@Test
	public void aBindAfterAFailedProfileFetchStillUpdatesTheCentre() throws Exception {
		startSdk(true);
		// With the server stopped the profile fetch fails, and the wait is for its error toast.
		server.stop();
		MDKPersionalCenterActivity activity = Robolectric.buildActivity(MDKPersionalCenterActivity.class).setup().get();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		// The profile JSON in the result lets the centre update without reaching the server.
		Intent result = new Intent().putExtra("profile",
				"{\"ec\":0,\"userid\":\"10086\",\"name\":\"\",\"age\":30,\"sex\":\"M\"}");
		view(activity, "mdk_persional_bind_phone").performClick();
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
				MDKWebBindActivity.RESULT_OK, result);
		assertEquals("30", text(activity, "mdk_persional_center_age_textView1"));
		assertEquals(View.GONE, view(activity, "mdk_persional_bind_phone").getVisibility());
		server = null;
	}

	@Test
	public void logoutAsksFirst() throws Exception {
		startSdk(true);
		MDKPersionalCenterActivity activity = open();
		View logout = view(activity, "mdk_activity_persion_center_logout");
		logout.performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// The positive button keeps the session and the screen open.
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> !confirm.isShowing());
		assertFalse(activity.isFinishing());
		assertEquals(MDKUserType.MDKUserTypeQuickLogin, MDKMomo.defaultMDKMomo().getUserType());

		logout.performClick();
		// The negative button carries out the logout: the activity finishes, the session is
		// cleared and a broadcast goes out.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitFor(activity::isFinishing);
		assertNull(MDKMomo.defaultMDKMomo().getUserType());
		assertNull(MDKMomo.defaultMDKMomo().persional);
		// Expected as the first broadcast sent during the test.
		assertEquals("com.talvetra.gamesdk.com.talvetra.com.LOGOUT",
				shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
	}
}
