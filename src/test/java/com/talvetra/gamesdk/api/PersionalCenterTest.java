package com.talvetra.gamesdk.api;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PersionalCenterTest extends ScreenTest {

	@Test
	public void opensWithTheProfile() throws Exception {
		startSdk(false);
		MDKPersionalCenterActivity activity = Robolectric.buildActivity(MDKPersionalCenterActivity.class).setup().get();
		TextView name = view(activity, "mdk_persional_center_name_textView1");
		waitFor(() -> name.getText().length() > 0);
		assertEquals("星空下的旅行...", name.getText().toString());
		TextView age = view(activity, "mdk_persional_center_age_textView1");
		assertEquals("23", age.getText().toString());
		assertEquals(ResourceUtil.getResourceId(activity, "drawable", "mdk_round_wemen"),
				shadowOf(age.getBackground()).getCreatedFromResId());
		ImageView photo = view(activity, "mdk_persion_center_photo_imageView1");
		waitFor(() -> photo.getDrawable() != null);
		assertEquals(64, photo.getDrawable().getIntrinsicWidth());
	}
}
