/*
 * Lists frequently asked questions. onCreate binds the feedback link and the list, then starts a
 * QuestionsTask that fetches the questions through MDKOperate in the background and, on success,
 * refills the adapter. Tapping a row opens a detail screen with that question's id. The feedback
 * link opens a web feedback screen, and this screen closes as soon as any result for that request
 * comes back. The task creates the loading dialog, which is dismissed when the task finishes or
 * the screen is destroyed. Error 30404 produces a toast, either through the handler from the
 * background step or directly in onTaskError.
 */
package com.talvetra.gamesdk.api;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talvetra.gamesdk.exception.MDKException;

import java.util.ArrayList;
import java.util.List;

public class MDKQuestionsActivity extends BaseActivity{
	private QuestionAdapter adapter = null;
	private ListView listView = null;
	private MProgressDialog loadingDialog=null;
	private TextView feedbackView=null;
	private Log4Android logger=new Log4Android("MDKQuestionsActivity");
	/**
	 * Lets fetchQuestions, which runs in the background, show the toast for message 0 on the main
	 * thread where this handler was created.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(MDKQuestionsActivity.this, "游客登陆，禁止访问", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(ResourceUtil.getResourceId(this,"layout","mdk_activity_questions"));
		logger.log("常见问题界面");
		initLayout();

	}

	private void initLayout() {

		bindViews();
		setFeedbackClickListener();
		setupList();
		// Started last, so the adapter already exists when onQuestionsLoaded fills it.
		this.execAsyncTask(new QuestionsTask(this));
	}

	private void bindViews() {
		
		feedbackView=(TextView)findViewById(ResourceUtil.getResourceId(this,"id","mdk_questions_textView1"));
	}

	
	
	/** 
	* 设置问题反馈的点击事件处理
	*/
	private void setFeedbackClickListener() {
		feedbackView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it=new Intent(MDKQuestionsActivity.this,MDKWebFeedbackActivity.class);
				startActivityForResult(it, 890);
			}
		});
	}

	/**
	 * 设置问题列表
	 */
	private void setupList() {
		
		listView=(ListView)findViewById(ResourceUtil.getResourceId(this,"id","mdk_questions_listView1"));
		adapter = new QuestionAdapter(this,listView);
		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent=new Intent(MDKQuestionsActivity.this,MDKQuestionDetailActivity.class);
				// The position indexes the adapter's list directly, and the detail screen receives
				// only the question's id.
				intent.putExtra("id", adapter.getQuestion(position).getId());
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result code for request 890, including cancel, also closes the question list.
		if(requestCode==890){
			this.finish();
		}
	}
	
	@Override
	protected void onDestroy() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
			loadingDialog=null;
		}
		super.onDestroy();
	}
	
	private class QuestionAdapter extends BaseAdapter {

		private List<Question> questions = null;
		LayoutInflater inflater = null;
		ListView listView=null;
		@Override
		public Object getItem(int position) {
			return getQuestion(position);
		}

		public QuestionAdapter(Context context,ListView listView) {
			this.listView=listView;
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.questions = new ArrayList<Question>();
		}

		@Override
		public int getCount() {
			return this.questions.size();
		}

		public Question getQuestion(int position) {
			return this.questions.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The item id is the question's hashCode rather than its position.
			return this.questions.get(position).hashCode();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused. Both the label and the content are set on every call, so a
			// recycled row never keeps text from an earlier question. An empty label hides the
			// tag.
			if (convertView == null) {
				convertView = inflater.inflate(ResourceUtil.getResourceId(MDKQuestionsActivity.this,"layout","mdk_question_item"), null);
			}
			Question question = getQuestion(position);
			TextView labelView = (TextView) convertView
					.findViewById(ResourceUtil.getResourceId(MDKQuestionsActivity.this,"id","mdk_question_textView1"));
			if (!question.getLabel().equals("")) {
				labelView.setText(question.getLabel());
				labelView.setTextColor(Color.WHITE);
				labelView.setBackgroundDrawable(getResources().getDrawable(ResourceUtil.getResourceId(MDKQuestionsActivity.this,"drawable","mdk_import_tag")));
				labelView.setVisibility(View.VISIBLE);
			}else
			{
				labelView.setVisibility(View.GONE);
			}
			
			TextView contentTextView = (TextView) convertView
					.findViewById(ResourceUtil.getResourceId(MDKQuestionsActivity.this,"id","mdk_question_textView2"));
			contentTextView.setTextColor(Color.BLACK);
			contentTextView.setText(question.getContent());
			return convertView;
		}

		public void clearQuestions() {
			this.questions.clear();
		}

		public void addQuestion(Question question) {
			this.questions.add(question);
		}

	}

	private class QuestionsTask extends AsyncTaskBase {
		
		public QuestionsTask(Context context) {
			super(context);
			loadingDialog=new MProgressDialog(context, "正在获取信息,请稍等....",this);
		}

		@Override
		protected void onTaskStart() {
			if(loadingDialog!=null&&!MDKQuestionsActivity.this.isFinishing())
				loadingDialog.show();
		}

		@Override
		protected Object executeTask(Object... params)
				throws Exception {
			return fetchQuestions(params);
		}

		/**
		 * Catches MDKException itself and returns null, so that exception never reaches
		 * onTaskError. A 30404 code sends message 0 for the toast, and the null result then leaves
		 * the list empty in onQuestionsLoaded.
		 */
		protected List<Question> fetchQuestions(Object... params){
			List<Question> list = null;
			try
			{
				MDKOperate momo=new MDKOperate();
				list=momo.getQuestions();
			}catch(MDKException e)
			{
				if(e.getErrorCode()==30404)
				{
					handler.sendEmptyMessage(0);
				}
				e.printStackTrace();
			}
			return list;
		}

		protected void onQuestionsLoaded(List<Question> list) {
			// Clears the list before adding, so a reload never duplicates rows. A null or empty
			// list leaves the list empty.
			adapter.clearQuestions();
			if(list!=null&&list.size()>0){
				for(Question question:list)
					adapter.addQuestion(question);
			}
			adapter.notifyDataSetChanged();
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onTaskSuccess(Object result) {
			onQuestionsLoaded((List<Question>) result);

		}

		@Override
		protected void onTaskFinish() {
			if(loadingDialog!=null&&!MDKQuestionsActivity.this.isFinishing()&&loadingDialog.isShowing()){
				loadingDialog.dismiss();
				loadingDialog=null;
			}
		}

		@Override
		protected void onTaskError(Exception e) {
			// A 30404 MDKException shows the toast here. Other MDKException codes are dropped
			// without a message, and any other exception goes to the base handler.
			if(e instanceof MDKException)
			{
				if(((MDKException) e).getErrorCode()==30404)
				{
					Toast.makeText(MDKQuestionsActivity.this, "游客登陆，禁止访问", Toast.LENGTH_SHORT).show();
				}
			}else
			{
				super.onTaskError(e);
			}

		}

	}
	
}
