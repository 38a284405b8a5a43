package com.talvetra.gamesdk.api;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class QuestionsTest extends ScreenTest {

	@Test
	public void listsTheQuestionsWithTheirLabels() throws Exception {
		startSdk(false);
		MDKQuestionsActivity activity = Robolectric.buildActivity(MDKQuestionsActivity.class).setup().get();
		ListView list = view(activity, "mdk_questions_listView1");
		waitFor(() -> list.getAdapter().getCount() == 3);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("热门", ((TextView) view(row, "mdk_question_textView1")).getText().toString());
		assertEquals("如何绑定手机？", ((TextView) view(row, "mdk_question_textView2")).getText().toString());
		// The second question has no label, so a recycled row hides its tag.
		row = list.getAdapter().getView(1, row, list);
		assertEquals(View.GONE, view(row, "mdk_question_textView1").getVisibility());
		assertEquals("忘记密码怎么办？", ((TextView) view(row, "mdk_question_textView2")).getText().toString());
	}
}
