package com.talvetra.gamesdk.api;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.talvetra.gamesdk.util.MDKUserType;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubs.GameSdkServer;

/**
 * Plays the host game's part: starts the server stand-in, points the SDK at it and signs the user
 * in, before each test opens a screen.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest {
	protected GameSdkServer server = null;
	/** Runs the screens' tasks one at a time, so that a test can let its own end before the next. */
	private final ExecutorService tasks = Executors.newSingleThreadExecutor();

	@Before
	public void signOut() {
		MDKMomo.defaultMDKMomo().logout();
		ShadowPausedAsyncTask.overrideExecutor(tasks);
	}

	@After
	public void stopServer() throws InterruptedException {
		tasks.shutdown();
		tasks.awaitTermination(10, TimeUnit.SECONDS);
		if (server != null) {
			server.stop();
		}
	}

	/** Starts the stand-in with a quick-login account or not, and signs that user in. */
	protected void startSdk(boolean quick) throws Exception {
		server = GameSdkServer.start(0, quick);
		SDKKit.defaultkit().init(RuntimeEnvironment.getApplication(),
				"http://127.0.0.1:" + server.getPort());
		AccountManager.getInstance().setUserType(quick ? MDKUserType.MDKUserTypeQuickLogin : null);
	}

	/** Runs the main looper until the condition holds, while background tasks work. */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
	}

	/** The view that the activity set as its content. */
	@SuppressWarnings("unchecked")
	protected static <T extends View> T contentView(Activity activity) {
		return (T) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	protected static <T extends View> T view(Activity activity, String id) {
		return view(activity.getWindow().getDecorView(), id);
	}

	protected static <T extends View> T view(View root, String id) {
		return root.findViewById(ResourceUtil.getResourceId(root.getContext(), "id", id));
	}
}
