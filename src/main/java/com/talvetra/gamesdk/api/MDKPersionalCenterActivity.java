/*
 * Shows the signed-in user's profile (photo, name, and an age badge styled by gender) and sends
 * taps to feedback, the question list, the forum, profile editing, phone binding and logout.
 * onCreate starts a PersonalInfoTask that fetches the profile in the background. Until that fetch
 * finishes, initViews fills the views from the shared MDKMomo.defaultMDKMomo().persional record.
 * When the fetch succeeds, message 123 goes to the handler, which refreshes the views on the main
 * thread and then starts an MmidTask; its result is kept in mmid for the profile-edit intent. Both
 * tasks share the one progressDialog field and check isFinishing and the static stopped flag
 * before showing or dismissing it. A successful bind result rewrites both profile copies and sets
 * profileUpdated, so onResume stops repainting the photo and age from the earlier fetch.
 */
package com.talvetra.gamesdk.api;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvetra.gamesdk.bean.MDKPersional;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.util.MDKSexType;
import com.talvetra.gamesdk.util.MDKUserType;

import org.json.JSONException;
import org.json.JSONObject;

public class MDKPersionalCenterActivity extends BaseActivity implements
		View.OnClickListener {
	private LinearLayout feedbackLayout = null;
	private LinearLayout myQuestionLayout = null;
	private LinearLayout discussLayout=null;
	private LinearLayout bindPhoneLayout=null;
	private RelativeLayout profileLayout = null;
	private ImageView photoView = null;
	private TextView nameView = null;
	private TextView ageView = null;
	private TextView logoutView = null;
	private Log4Android logger = new Log4Android("MDKPersionalCenterActivity");
	/**
	 * Set by PersonalInfoTask during its background work, or created by a bind result. It stays
	 * null if the fetch fails, so every reader null-checks it.
	 */
	private MDKPersional personalInfo = null;
	private PersonalInfoTask personalInfoTask = null;
	/**
	 * Set by MmidTask only after the profile has loaded. Until then the profile-edit intent is
	 * built with null.
	 */
	private String mmid = null;
	/**
	 * True once a bind result has refreshed the views. onResume then skips the photo and age so
	 * the bind data is not overwritten. onCreate resets it.
	 */
	private boolean profileUpdated = false;
	/**
	 * Static, so every instance of this screen shares it. onStop and onDestroy set it, and while
	 * it is set the tasks neither show nor dismiss the dialog.
	 */
	private static boolean stopped=false;
	/**
	 * 获取个人信息的对话框
	 */
	private ProgressDialog progressDialog=null;
	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(ResourceUtil.getResourceId(this,"layout","mdk_activity_persional_center"));
		
		// Both flags are reset here because stopped is static and may still be true from a screen
		// that stopped earlier.
		stopped=false;
		profileUpdated=false;
		
		// The task is started before initViews runs. That is fine because its results reach the
		// views only through the handler, as a later main-thread message after onCreate has
		// returned.
		if(personalInfoTask==null)
		{
			personalInfoTask = new PersonalInfoTask(this);
			this.execAsyncTask(personalInfoTask);
		}else
		{
			personalInfoTask.cancel(true);
			personalInfoTask.execute();
		}
		
		initViews();
	}

	@SuppressLint("NewApi")
	private void initViews() {
		feedbackLayout = (LinearLayout) findViewById(ResourceUtil.getResourceId(this,"id","mdk_persional_center_question"));
		feedbackLayout.setOnClickListener(this);

		myQuestionLayout = (LinearLayout) findViewById(ResourceUtil.getResourceId(this,"id","mdk_persional_center_my_question"));
		myQuestionLayout.setOnClickListener(this);
		discussLayout=(LinearLayout)findViewById(ResourceUtil.getResourceId(this,"id","mdk_persional_center_discuss"));
		discussLayout.setOnClickListener(this);
		bindPhoneLayout=(LinearLayout)findViewById(ResourceUtil.getResourceId(this, "id", "mdk_persional_bind_phone"));
		bindPhoneLayout.setOnClickListener(this);
		// The bind-phone entry appears only for quick-login users, and handleBindSuccess hides it
		// once a bind succeeds.
		if (MDKMomo.defaultMDKMomo().getUserType() == MDKUserType.MDKUserTypeQuickLogin) {
			bindPhoneLayout.setVisibility(View.VISIBLE);
		}else
		{
			bindPhoneLayout.setVisibility(View.GONE);
		}
		// 个人信息部分
		profileLayout = (RelativeLayout) findViewById(ResourceUtil.getResourceId(this,"id","mdk_persional_center_linearLayout"));
		profileLayout.setOnClickListener(this);
		photoView = (ImageView) findViewById(ResourceUtil.getResourceId(this,"id","mdk_persion_center_photo_imageView1"));
		logger.log(photoView.getId()+"   id======");
		// Fills the views from the shared MDKMomo record, if one exists, before this screen's own
		// fetch completes. Only the first small photo URL is used.
		if (MDKMomo.defaultMDKMomo().persional != null
				&& MDKMomo.defaultMDKMomo().persional.getSmallPhotoUrls() != null)
			ImageLoader.loadImage(new ImageRequest(MDKMomo.defaultMDKMomo().persional.getSmallPhotoUrls()[0],true), photoView,null);
		
		nameView = (TextView) findViewById(ResourceUtil.getResourceId(this,"id","mdk_persional_center_name_textView1"));
		
		if(MDKMomo.defaultMDKMomo().persional!=null)
			this.nameView.setText(MDKMomo.defaultMDKMomo().persional.getName());
		
		ageView = (TextView) findViewById(ResourceUtil.getResourceId(this,"id","mdk_persional_center_age_textView1"));
		
		if(MDKMomo.defaultMDKMomo().persional!=null)
			ageView.setText(MDKMomo.defaultMDKMomo().persional.getAge()+"");
		
		ageView.setPadding(10, 5, 10, 5);
		
		// A null record leaves the age badge with its layout default.
		this
				.updateGenderBackground(MDKMomo.defaultMDKMomo().persional);
		// 注销按钮
		logoutView = (TextView) findViewById(ResourceUtil.getResourceId(this,"id","mdk_activity_persion_center_logout"));
		logoutView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Matches the tapped view by identity against the fields bound in initViews.
		if (v == feedbackLayout) {//问题反馈
			Intent it = new MDKOperate().getFeedbackActivityIntent(this);
			startActivity(it);
		} else if (v == myQuestionLayout) {//常见问题
			Intent it = new MDKLaunch().getQuestionsActivityIntent(this);
			startActivity(it);
		} else if (v == discussLayout) {//游戏论坛
			// Quick-login users go to the fallback screen under request 121, so a bind made there
			// comes back through onActivityResult. Other users go to the forum when
			// isSupportGameSDK holds; otherwise they get the fallback screen without a result.
			if(MDKMomo.defaultMDKMomo().getUserType()==MDKUserType.MDKUserTypeQuickLogin)
			{
				Intent it = new MDKLaunch().getFallbackIntent(MDKPersionalCenterActivity.this,true);
				this.startActivityForResult(it, 121);
			}else if(MDKMomo.defaultMDKMomo().isSupportGameSDK())
			{
				try {
					Intent it = new MDKLaunch().getMomobaActivityIntent(this);
					startActivity(it);
				} catch (MDKException e) {
					// Only error code 40213 shows its message to the user. Every MDKException is
					// still printed.
					if (e.getErrorCode()==40213) {
						Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
					}
					e.printStackTrace();
				}
			}else
			{
				logger.log("不支持=======");
				Intent it=new MDKLaunch().getFallbackIntent(this, false);
				startActivity(it);
			}
			
		}else if(v==this.bindPhoneLayout) {
			// Started for a result under REQUEST_AUHT, so the outcome of the bind reaches
			// handleBindResult.
			Intent it=new Intent(this,MDKWebBindActivity.class);
			startActivityForResult(it, MDKTipsActivity.REQUEST_AUHT);
		}
		
		else if (v == profileLayout) {//修改资料
			// Follows the same routing as the forum entry. The profile intent takes mmid, which is
			// still null if MmidTask has not finished.
			if (MDKMomo.defaultMDKMomo().getUserType() == MDKUserType.MDKUserTypeQuickLogin) {
				Intent it = new MDKLaunch().getFallbackIntent(
						MDKPersionalCenterActivity.this, true);
				this.startActivityForResult(it, 121);
			} else if (MDKMomo.defaultMDKMomo().isSupportGameSDK()) {
				try {
					Intent it = new MDKLaunch().getProfileActivityIntent(mmid,
							this);
					startActivity(it);
				} catch (MDKException e) {
					if(e.getErrorCode()==40213)
					{
						Toast.makeText(this,e.getMessage(), Toast.LENGTH_SHORT).show();
					}
					e.printStackTrace();
				}

			} else {
				Intent it = new MDKLaunch().getFallbackIntent(this, false);
				startActivity(it);
			}
		} else if (v == this.logoutView) {//注销
			// The negative button is the confirm action and the positive button cancels. Only
			// confirm logs out, sends a broadcast whose action is SDKKit's prefix plus the logout
			// suffix on the SDK context, and closes this screen.
			new AlertDialog.Builder(this).setTitle("提示")
					.setMessage("是否注销当前帐号？")
					.setNegativeButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							MDKMomo.defaultMDKMomo().logout();
							Intent it = new Intent(SDKKit.defaultkit().getActionPrefix()
									+ "."+ "com.talvetra.com.LOGOUT");
							SDKKit.defaultkit().getContext().sendBroadcast(it);
							MDKPersionalCenterActivity.this.finish();
						}
					}).setPositiveButton("取消", null).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// The bind screen (REQUEST_AUHT) and the quick-login fallback (121) both report a bind
		// through the same path. Other request codes are ignored.
		switch (requestCode) {
		case MDKTipsActivity.REQUEST_AUHT:
			handleBindResult(requestCode, resultCode, data);
			break;
		case 121:
			handleBindResult(requestCode, resultCode, data);
			break;
		default:
			break;
		}
	}

	private void handleBindResult(int requestCode,int resultCode,Intent data)
	{
		// Only RESULT_OK is handled; a cancelled or any other result leaves the screen unchanged.
		switch (resultCode) {
		case RESULT_OK:
			handleBindSuccess(data);
			break;
		default:
			break;
		}
	}

	private void handleBindSuccess(Intent data) {
		// The user type changes to QuickLoginBind before the extras are read. So the type changes,
		// and the bind entry is hidden, even when data is null or the profile JSON fails to parse.
		Toast.makeText(this,"您已经绑定成功，请到陌陌客户端进行激活", Toast.LENGTH_SHORT).show();
		AccountManager.getInstance().setUserType(MDKUserType.MDKUserTypeQuickLoginBind);
		if(data!=null)
		{
			data.getStringExtra("token");
			String profile=data.getStringExtra("profile");
			JSONObject json;
			try {
				// A malformed profile string throws JSONException. That skips the rest of this
				// block, but profileUpdated is still set below.
				json = new JSONObject(profile);
				// The profile fetch may have failed or not finished yet: the bind reply then fills
				// new copies.
				if (MDKMomo.defaultMDKMomo().persional == null)
					MDKMomo.defaultMDKMomo().persional = new MDKPersional();
				if (this.personalInfo == null)
					this.personalInfo = new MDKPersional();
				// Both copies are parsed from the same JSON, so the shared record and this screen
				// show the same values.
				PersonalInfoParser.parse(json, MDKMomo.defaultMDKMomo().persional);
				PersonalInfoParser.parse(json, this.personalInfo);
				// getString throws JSONException when "sex" is missing, and that also skips the
				// age update on the next line.
				String gender=json.getString("sex");
				this.updateGender(gender);
				ageView.setText(personalInfo.getAge()+"");
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (MDKException e) {
				e.printStackTrace();
			}
			profileUpdated=true;
			logger.log("onActivityResult===");
			// Skipped when personalInfo is still null, for example when parsing failed before it
			// was created, or when it has no photo URLs.
			if (personalInfo != null && personalInfo.getSmallPhotoUrls() != null)
				ImageLoader.loadImage(new ImageRequest(personalInfo.getSmallPhotoUrls()[0],true), photoView,null);
		}
		bindPhoneLayout.setVisibility(View.GONE);
	}

	@Override
	protected void onResume() {
		// Runs right after onCreate, when personalInfo is usually still null, and again on every
		// return to this screen. After a bind, the photo and age are left alone, but the name is
		// still refreshed.
		super.onResume();
		if (personalInfo != null && personalInfo.getSmallPhotoUrls()!=null) {
			if(!profileUpdated){
				logger.log("onResume===");
				ImageLoader.loadImage(new ImageRequest(personalInfo.getSmallPhotoUrls()[0],true), photoView,null);
			}
			
		}
		this.updateNameText();
		if (personalInfo != null) {
			if(!profileUpdated)
				ageView.setText(personalInfo.getAge()+"");
		}
	}

	private void updateNameText()
	{
		if (personalInfo != null) {

			String nameStr = this.personalInfo.getName();
			logger.log("name="+nameStr+"   ======");
			// A name longer than 6 characters is cut to 6 plus "...". For example, "abcdefghi"
			// shows as "abcdef...". An empty normalized name falls back to the user id.
			nameStr = StringUtil.normalize(nameStr);
			if (!StringUtil.isEmpty(nameStr)
					&& nameStr.length() > 6) {
				nameStr = nameStr.subSequence(0, 6) + "...";
				nameView.setText(nameStr);
			} else if (!StringUtil.isEmpty(nameStr)
					&& nameStr.length() <= 6) {
				nameView.setText(nameStr);
			} else {
				nameView.setText(personalInfo.getUserId());
			}
		}
	}

	@SuppressLint("NewApi")
	private void updateGenderBackground(MDKPersional persional) {
		// Female gets the women icon on the round women background; any other sex type gets the
		// man icon on the supplement background. A null record changes nothing.
		if (persional != null) {
			if (persional.getSexType() == MDKSexType.Female) {
				Drawable d = getResources().getDrawable(ResourceUtil.getResourceId(this,"drawable","mdk_wemen"));
				// / 这一步必须要做,否则不会显示.
				d.setBounds(0, 0, d.getMinimumWidth(),d.getMinimumHeight());
				// setBackground exists only from JELLY_BEAN onward, so older devices use
				// setBackgroundDrawable.
				if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
					ageView.setBackgroundDrawable(getResources()
							.getDrawable(ResourceUtil.getResourceId(this,"drawable","mdk_round_wemen")));
				} else {
					ageView.setBackground(getResources().getDrawable(ResourceUtil.getResourceId(this,"drawable","mdk_round_wemen")));
				}
				ageView.setCompoundDrawables(d, null, null, null);
			} else {
				Drawable d = getResources().getDrawable(ResourceUtil.getResourceId(this,"drawable","mdk_man"));
				// / 这一步必须要做,否则不会显示.
				d.setBounds(0, 0, d.getMinimumWidth(),d.getMinimumHeight());
				if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
					ageView.setBackgroundDrawable(getResources()
							.getDrawable(ResourceUtil.getResourceId(this,"drawable","mdk_round_supplement")));
				} else {
					ageView.setBackground(getResources().getDrawable(ResourceUtil.getResourceId(this,"drawable","mdk_round_supplement")));
				}
				ageView.setCompoundDrawables(d, null, null, null);
			}
		}
	}
	
	@SuppressLint("NewApi")
	private void updateGender(String gender)
	{
		// Applies the same styling as updateGenderBackground, but reads the raw "sex" string from
		// the bind JSON. Only "F" counts as female; any other non-empty value counts as male, and
		// an empty value changes nothing.
		if(!StringUtil.isEmpty(gender))
		{
			if(gender.equals("F"))
			{
				logger.log("设置性别为女=====");
				Drawable d = getResources().getDrawable(ResourceUtil.getResourceId(this,"drawable","mdk_wemen"));
				// / 这一步必须要做,否则不会显示.
				d.setBounds(0, 0, d.getMinimumWidth(),d.getMinimumHeight());
				
				if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
					ageView.setBackgroundDrawable(getResources()
							.getDrawable(ResourceUtil.getResourceId(this,"drawable","mdk_round_wemen")));
				} else {
					ageView.setBackground(getResources().getDrawable(ResourceUtil.getResourceId(this,"drawable","mdk_round_wemen")));
				}
				ageView.setCompoundDrawables(d, null, null, null);
			}else
			{
				logger.log("设置性别为男=====");
				Drawable d = getResources().getDrawable(ResourceUtil.getResourceId(this,"drawable","mdk_man"));
				// / 这一步必须要做,否则不会显示.
				d.setBounds(0, 0, d.getMinimumWidth(),d.getMinimumHeight());
				
				if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
					ageView.setBackgroundDrawable(getResources()
							.getDrawable(ResourceUtil.getResourceId(this,"drawable","mdk_round_supplement")));
				} else {
					ageView.setBackground(getResources().getDrawable(ResourceUtil.getResourceId(this,"drawable","mdk_round_supplement")));
				}
				ageView.setCompoundDrawables(d, null, null, null);
			}
			
		}
	}
	
	@Override
	protected void onStop() {
		stopped=true;
		// Dismissing here means the dialog is not left showing once the screen stops. The stopped
		// flag then keeps the tasks from showing it again.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog=null;
		}
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		stopped=true;
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog=null;
		}
		super.onDestroy();
	}
	// 个人信息加载完成后刷新界面，并获取mmid
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Only onPersonalInfoLoaded sends 123. Because MmidTask is chained here, the mmid
			// fetch starts only after the profile fetch has succeeded.
			case 123: {
				if (personalInfo != null
						&& personalInfo.getSmallPhotoUrls() != null)
					ImageLoader.loadImage(new ImageRequest(personalInfo.getSmallPhotoUrls()[0],true),photoView,null);
				MDKPersionalCenterActivity.this
						.updateNameText();
				MDKPersionalCenterActivity.this
						.updateGenderBackground(personalInfo);
				if (personalInfo != null) {
					ageView.setText(personalInfo.getAge()+"");
				}

				execAsyncTask(new MmidTask(MDKPersionalCenterActivity.this));
			}
				break;
			}
		}
	};

	/**
	 * Fetches the profile through MDKInfo during the task's background step. Its dialog covers the
	 * screen until the fetch ends.
	 */
	private class PersonalInfoTask extends AsyncTaskBase {
		private Context context = null;

		public PersonalInfoTask(Context context) {
			super(context);
			this.context = context;
			// Shares the outer progressDialog field, so a dialog that is already held is reused
			// rather than replaced.
			if (progressDialog == null && !MDKPersionalCenterActivity.this.isFinishing()&&!stopped)
				progressDialog = new MProgressDialog(context,this);
		}

		@SuppressLint("NewApi")
		@Override
		protected void onTaskStart() {
			if (progressDialog != null && !progressDialog.isShowing()
					&& !MDKPersionalCenterActivity.this.isFinishing()&&!stopped)
				progressDialog.show();
		}

		@Override
		protected Object executeTask(Object... params)
				throws Exception {
			return fetchPersonalInfo(params);
		}

		protected MDKPersional fetchPersonalInfo(Object... params)
				throws MDKException {
			MDKInfo momo = new MDKInfo();
			MDKPersional persional = momo.getPersonalInfo();
			// The outer field is assigned here as well as returned, so personalInfo is set even
			// though onTaskSuccess only forwards the result.
			MDKPersionalCenterActivity.this.personalInfo = persional;
			return persional;
		}

		protected void onPersonalInfoLoaded(MDKPersional user) {
			// The view refresh is posted to the handler rather than done here. After the dismissal
			// just below, the field is null, so the same check in onTaskFinish does nothing.
			handler.sendEmptyMessage(123);
			if (!MDKPersionalCenterActivity.this.isFinishing()
					&& progressDialog != null
					&& progressDialog.isShowing()&&!stopped) {
				progressDialog.dismiss();
				progressDialog=null;
			}
		}

		@Override
		protected void onTaskSuccess(Object result) {
			onPersonalInfoLoaded((MDKPersional) result);

		}

		@Override
		protected void onTaskFinish() {
			if (!MDKPersionalCenterActivity.this.isFinishing()
					&& progressDialog != null
					&& progressDialog.isShowing()&&!stopped) {
				progressDialog.dismiss();
				progressDialog=null;
			}
		}

		@Override
		protected void onTaskError(Exception e) {
			super.onTaskError(e);

		}

	}

	/**
	 * Started by the handler after onPersonalInfoLoaded has already cleared the dialog. Its
	 * constructor therefore creates a fresh dialog, and the spinner shows again while the mmid
	 * loads.
	 */
	private class MmidTask extends AsyncTaskBase {
		private Context context = null;

		public MmidTask(Context context) {
			super(context);
			this.context = context;
			if (progressDialog == null && !MDKPersionalCenterActivity.this.isFinishing()&&!stopped)
				progressDialog = new MProgressDialog(context,this);
		}

		@SuppressLint("NewApi")
		@Override
		protected void onTaskStart() {
			if (progressDialog != null && !progressDialog.isShowing()
					&& !MDKPersionalCenterActivity.this.isFinishing()&&!stopped)
				progressDialog.show();
		}

		@Override
		protected Object executeTask(Object... params)
				throws Exception {
			return fetchMmid(params);
		}

		protected String fetchMmid(Object... params)
				throws MDKException {
			MDKInfo momo = new MDKInfo();
			String mmid = momo.getMmid();
			// Stored on the outer field for the profile-edit intent. onMmidLoaded only closes the
			// dialog.
			MDKPersionalCenterActivity.this.mmid = mmid;
			return mmid;
		}

		protected void onMmidLoaded(String mmid) {
			if (!MDKPersionalCenterActivity.this.isFinishing()
					&& progressDialog != null
					&& progressDialog.isShowing()&&!stopped) {
				progressDialog.dismiss();
				progressDialog=null;
			}
		}

		@Override
		protected void onTaskSuccess(Object result) {
			onMmidLoaded((String) result);

		}

		@Override
		protected void onTaskFinish() {
			if (!MDKPersionalCenterActivity.this.isFinishing()
					&& progressDialog != null
					&& progressDialog.isShowing()&&!stopped) {
				progressDialog.dismiss();
				progressDialog=null;
			}
		}

		@Override
		protected void onTaskError(Exception e) {
			super.onTaskError(e);

		}

	}
}
