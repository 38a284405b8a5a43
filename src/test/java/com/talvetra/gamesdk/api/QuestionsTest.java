package com.talvetra.gamesdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class QuestionsTest extends ScreenTest {

	/** Opens the list and waits for its questions. */
	private MDKQuestionsActivity open() throws Exception {
		MDKQuestionsActivity activity = Robolectric.buildActivity(MDKQuestionsActivity.class).setup().get();
		ListView list = view(activity, "mdk_questions_listView1");
		waitFor(() -> list.getAdapter().getCount() == 3);
		return activity;
	}

	@Test
	public void listsTheQuestionsWithTheirLabels() throws Exception {
		startSdk(false);
		ListView list = view(open(), "mdk_questions_listView1");
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("热门", ((TextView) view(row, "mdk_question_textView1")).getText().toString());
		assertEquals("如何绑定手机？", ((TextView) view(row, "mdk_question_textView2")).getText().toString());
		// The second question has no label, so a recycled row hides its tag.
		row = list.getAdapter().getView(1, row, list);
		assertEquals(View.GONE, view(row, "mdk_question_textView1").getVisibility());
		assertEquals("忘记密码怎么办？", ((TextView) view(row, "mdk_question_textView2")).getText().toString());
	}

	@Test
	public void anUnboundQuickLoginUserIsRefused() throws Exception {
		startSdk(true);
		MDKQuestionsActivity activity = Robolectric.buildActivity(MDKQuestionsActivity.class).setup().get();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("游客登陆，禁止访问", ShadowToast.getTextOfLatestToast());
		assertEquals(0, ((ListView) view(activity, "mdk_questions_listView1")).getAdapter().getCount());
	}

	@Test
	public void aTappedRowOpensItsPage() throws Exception {
		startSdk(false);
		MDKQuestionsActivity activity = open();
		ListView list = view(activity, "mdk_questions_listView1");
		list.performItemClick(null, 2, 0);
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals("3", detail.getStringExtra("id"));
		WebView page = contentView(Robolectric.buildActivity(MDKQuestionDetailActivity.class, detail).setup().get());
		assertEquals(SDKKit.defaultkit().getServerUrl() + "/question?id=3", shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void returningFromFeedbackClosesTheList() throws Exception {
		startSdk(false);
		MDKQuestionsActivity activity = open();
		view(activity, "mdk_questions_textView1").performClick();
		ShadowActivity.IntentForResult feedback = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(890, feedback.requestCode);
		assertEquals(MDKWebFeedbackActivity.class.getName(), feedback.intent.getComponent().getClassName());
		shadowOf(activity).receiveResult(feedback.intent, MDKQuestionsActivity.RESULT_CANCELED, null);
		assertTrue(activity.isFinishing());
	}
}
