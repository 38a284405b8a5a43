/*
 * Builds, entirely in code, a share screen that previews an image and a short message, and sends
 * them to MDKOperate when the share button is pressed. onCreate first measures the display, then
 * reads the intent extras, which may finish the activity with result code 40105 when a local image
 * path does not exist. Views are built only if the activity is still alive, because the image
 * sizing reads the measured screen size and the fields read from the intent. The message can be
 * changed in an edit dialog, which updates both the content field and its on-screen text.
 * ShareFeedTask later sends whatever content holds at that moment, and on success the activity
 * returns RESULT_OK to its caller.
 */
package com.talvetra.gamesdk.api;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.lang.reflect.Field;

public class MDKShareFeedActivity extends BaseActivity {

    private Log4Android logger = new Log4Android(this);

    private LinearLayout rootLayout = null;

    /**
     * Share data supplied through the intent. imageUrl may be either a local file path or a URL,
     * and isFile (default true) records which; it is cleared only when StringUtil.isUrl accepts
     * the value.
     */
    private String imageUrl = null;
    private String content = null;
    private String scheme = null;
    private String callBackId = null;
    private String summary = null;
    private boolean isFile = true;

    private TextView contentView = null;
    private ImageView imageView;

    /**
     * Reference screen sizes in pixels against which the preview box is scaled. Portrait and
     * landscape are kept separately, so both ratios come out as 1 on a device of the design size.
     */
    private float designWidthPortrait = 1080;
    private float designHeightPortrait = 1920;
    private float designWidthLandscape = 1920;
    private float designHeightLandscape = 1080;
    /**
     * Filled by initScreenSize before any view is built, and zero until then.
     */
    private int screenWidth = 0;
    private int screenHeight = 0;

    /**
     * Intent extra keys that callers use when starting this activity; each one is read as a string
     * in readIntentExtras.
     */
    public static final String KEY_SHARE_IMAGE_URL = "share_image_Url";
    public static final String KEY_SHARE_CONTENT = "share_content";
    public static final String KEY_SHARE_Scheme = "share_scheme";
    public static final String KEY_SHARE_CallBackId = "share_call_backid";
    public static final String KEY_SHARE_SUMM = "share_summ";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initScreenSize();
        prepareData();
        // readIntentExtras calls finish() when an image file is missing, and building views after
        // that would try to decode a file that is not there, so creation stops here.
        if (isFinishing()) {
            return;
        }
        initViews();
    }

    private void readIntentExtras() {
        imageUrl = getIntent().getStringExtra(KEY_SHARE_IMAGE_URL);
        logger.debug("imageUrl = " + imageUrl);
        content = getIntent().getStringExtra(KEY_SHARE_CONTENT);
        logger.debug("content = " + content);
        scheme = getIntent().getStringExtra(KEY_SHARE_Scheme);
        callBackId = getIntent().getStringExtra(KEY_SHARE_CallBackId);
        summary = getIntent().getStringExtra(KEY_SHARE_SUMM);
        // A value that is not a URL must name an existing file. Otherwise the caller gets result
        // code 40105 with an "emsg" extra and the activity finishes, though the rest of this
        // method still runs.
        if (!StringUtil.isEmpty(imageUrl)) {
            if (!StringUtil.isUrl(imageUrl)) {
                File file = new File(imageUrl);
                if (!file.exists()) {
                    Intent it = new Intent();
                    it.putExtra("emsg", "客户端参数错误(image file not exist)");
                    setResult(40105, it);
                    finish();
                }
            } else {
                isFile = false;
            }
        }

        // An empty or absent message is replaced by a default text, so content is never empty
        // after this point. addContentView and the share task rely on this.
        if (StringUtil.isEmpty(content)) {
            content = "又是一个不错的成绩，赶紧来超越我吧~~";
        }
    }

    private void prepareData() {
        readIntentExtras();
    }

    /**
     * Children are appended to the vertical root in this order, so the title bar stays on top. The
     * three weight-1 spacers share the leftover height around the text and the button.
     */
    private void initViews() {
        createRootLayout();
        addTitleBar();
        addImageView();
        addSpacer(1);
        addContentView();
        addSpacer(1);
        addShareButton();
        addSpacer(1);
    }

    /**
     * 实例化根 layout
     */
    private void createRootLayout() {
        // The root vertical layout is built in code rather than inflated, and every later add*
        // method appends to it, so this must run first.
        rootLayout = new LinearLayout(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT);
        rootLayout.setLayoutParams(params);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setBackgroundColor(Color.rgb(45, 45, 45));  //(45,45,45)
        setContentView(rootLayout);
    }

    /**
     * 添加标题栏
     */
    private void addTitleBar() {
        RelativeLayout.LayoutParams titleLParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        RelativeLayout titleL = new RelativeLayout(this);
        titleLParams.setMargins(0, 16, 0, 30);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        titleParams.setMargins(0, 20, 0, 20);
        TextView titleBar = new TextView(this);
        titleBar.setText("分享");
        titleBar.setTextSize(20);
        titleBar.setTextColor(Color.rgb(255, 255, 255));
        titleBar.setGravity(Gravity.CENTER);
        titleBar.setPadding(0, 20, 10, 10);
        titleL.addView(titleBar, titleParams);

        // Edit button
        RelativeLayout.LayoutParams editImageParams = new RelativeLayout.LayoutParams(60, 60);
        editImageParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        editImageParams.addRule(RelativeLayout.CENTER_VERTICAL);
        editImageParams.setMargins(0, 0, 15, 0);
        final ImageView editImageView = new ImageView(this);
        Bitmap editBitmap = BitmapFactory.decodeResource(getResources(), ResourceUtil.getResourceId(this, "drawable", "mdk_share_edit"));
        editImageView.setImageBitmap(editBitmap);
        editImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        editImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showShareEditDialog();
            }
        });
        titleL.addView(editImageView, editImageParams);

        rootLayout.addView(titleL, titleLParams);
    }

    /**
     * 编辑分享语的 dialog
     */
    private void showShareEditDialog() {
        final EditText editText = new EditText(this);
        // Prefills the editor with the text currently displayed, or shows a hint when that text is
        // empty.
        String contentStr = contentView.getText().toString().trim();
        if (StringUtil.isEmpty(contentStr)) {
            editText.setHint("请输入分享的内容");
        } else {
            editText.setText(contentStr);
        }
        Dialog d = new AlertDialog.Builder(this).setTitle("分享").setView(editText).setNegativeButton("取消", null).setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Non-empty input replaces content in full, while the view shows at most 20
                // characters; a 26-character message, for example, appears as its first 20
                // characters followed by "...". Empty input shows a toast and goes through
                // notCloseDialog instead.
                String content = editText.getText().toString().trim();
                if (!StringUtil.isEmpty(content)
                        && content.length() > 20) {
                    MDKShareFeedActivity.this.content = content;
                    contentView.setText(MDKShareFeedActivity.this.content.substring(0, 20) + "...");
                    closeDialog(dialog);
                } else if (!StringUtil.isEmpty(content)) {
                    MDKShareFeedActivity.this.content = content;
                    contentView.setText(MDKShareFeedActivity.this.content);
                    closeDialog(dialog);
                } else {
                    Toast.makeText(MDKShareFeedActivity.this, "请输入分享的内容", Toast.LENGTH_SHORT).show();
                    notCloseDialog(dialog);
                }
            }
        }).create();
        // Asks for the soft keyboard to be visible as soon as the dialog window appears.
        d.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE); //显示软键盘
        d.show();
    }

    /**
     * 使反射字段的值为true 用于关闭dialog
     *
     * @param dialog
     */
    protected void closeDialog(DialogInterface dialog) {
        try {
            // Looks the flag up on the superclass of the dialog's runtime class, so this depends
            // on that class declaring a field named mShowing. When the lookup fails, the exception
            // is only printed and dismiss() is never reached.
            Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
            field.setAccessible(true);
            field.set(dialog, true);
            dialog.dismiss();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * 使反射字段的值为false 用于不关闭dialog
     *
     * @param dialog
     */
    protected void notCloseDialog(DialogInterface dialog) {
        try {
            // Same lookup as closeDialog, but the flag is set to false before dismiss() is called;
            // the positive button takes this path for empty input.
            Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
            field.setAccessible(true);
            // 将mShowing变量设为false，表示对话框已关闭
            field.set(dialog, false);
            dialog.dismiss();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * 添加分享图片
     */
    private void addImageView() {
        // Only a local file is decoded for preview. For a URL image, bitmap stays null, so the
        // view is added with visibility GONE and takes no space.
        Bitmap bitmap = null;
        if (!StringUtil.isEmpty(imageUrl) && isFile) {
            bitmap = BitmapFactory.decodeFile(imageUrl);
        }
        imageView = new ImageView(this);
        imageView.setBackgroundColor(Color.WHITE);
        // A 2px white border is used when either screen dimension is at most 480 wide or 800 high,
        // and a 4px border on larger screens.
        if (!(screenWidth > 480 && screenHeight > 800)) {
            imageView.setPadding(2, 2, 2, 2);
        } else {
            imageView.setPadding(4, 4, 4, 4);
        }
        float width;
        float height;
        if (!isLandscape(this)) {          // 默认竖屏
            // Scales the 500x800 portrait box by the smaller of the two screen-to-design ratios,
            // so it fits both ways. Example: 1080x1800 gives ratioW 1.0 and ratioH 0.9375, so the
            // box is 468x750.
            float ratioW = screenWidth / designWidthPortrait;
            float ratioH = screenHeight / designHeightPortrait;
            if (ratioW > ratioH) {
                width = (int) (500 * ratioH);
                height = 800 * ratioH;
                logger.info("高位800");
            } else {
                width = 500 * ratioW;
                height = (int) (800 * ratioW);
            }
            // The image view is added in both branches, so the child order of the root stays the
            // same; only its visibility and content differ.
            if (bitmap != null) {
                LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams((int) width, (int) height);
                imageParams.gravity = Gravity.CENTER_HORIZONTAL;
                imageView.setVisibility(View.VISIBLE);
                loadScaledImage(bitmap, width, height, imageView, rootLayout, imageParams);
            } else {
                LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams((int) width, (int) height);
                imageParams.gravity = Gravity.CENTER_HORIZONTAL;
                imageView.setVisibility(View.GONE);
                rootLayout.addView(imageView, imageParams);
            }
        } else {                                        // 横屏
            // The landscape box is 600x500 at design size and is scaled by the smaller ratio. For
            // example, a 1920x1000 screen gives ratioW 1.0 and ratioH about 0.926, so width is
            // (int)555.6 = 555 and height is about 463.
            float ratioW = screenWidth / designWidthLandscape;
            float ratioH = screenHeight / designHeightLandscape;
            if (ratioW > ratioH) {
                width = (int) (600 * ratioH);
                height = 500 * ratioH;
                logger.info("width=" + width + ",height=" + height + ",ratioH=" + ratioH + "W=" + screenWidth + ",H=" + screenHeight +
                        "SWP=" + designWidthPortrait + ",SHP=" + designHeightPortrait + ",SWL=" + designWidthLandscape + ",SHL=" + designHeightLandscape);
            } else {
                width = 600 * ratioW;
                height = (int) (500 * ratioW);
                logger.info("width=" + width + ",height=" + height + ",ratioW=" + ratioW + "W=" + screenWidth + ",H=" + screenHeight +
                        "SWP=" + designWidthPortrait + ",SHP=" + designHeightPortrait + ",SWL=" + designWidthLandscape + ",SHL=" + designHeightLandscape);
            }
            logger.info("isFile=" + isFile);
            if (bitmap != null) {
                LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams((int) width, (int) height);
                imageParams.gravity = Gravity.CENTER_HORIZONTAL;
                imageView.setVisibility(View.VISIBLE);
                loadScaledImage(bitmap, width, height, imageView, rootLayout, imageParams);
            } else {
                LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams((int) width, (int) height);
                imageParams.gravity = Gravity.CENTER_HORIZONTAL;
                logger.info("没有和窜图片时bitmap=" + bitmap);
                imageView.setVisibility(View.GONE);
                rootLayout.addView(imageView, imageParams);
            }
        }
    }

    /**
     * 添加分享内容文字
     */
    private void addContentView() {
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        contentView = new TextView(this);
        String newContent;
        // Long text is cut to 20 characters plus "..." for display only; the content field keeps
        // the full text that gets shared.
        if (!StringUtil.isEmpty(content) && content.length() > 20) {
            newContent = content.substring(0, 20) + "...";
        } else {
            newContent = content;
        }
        contentView.setText(newContent);
        contentView.setTextSize(16);
        contentView.setTextColor(Color.rgb(192, 192, 192));
        contentView.setGravity(Gravity.CENTER);
        contentView.setPadding(20, 20, 10, 10);
        rootLayout.addView(contentView, contentParams);
    }

    /**
     * Adds an empty view whose layout weight gives it a share of the vertical space left by the
     * other children. initViews passes 1 for each spacer, so they get equal shares.
     */
    private void addSpacer(float weight) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.weight = weight;
        View v = new View(this);
        rootLayout.addView(v, params);
    }

    /**
     * 添加分享按钮
     */
    private void addShareButton() {
        LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        btnParams.gravity = Gravity.CENTER_HORIZONTAL;
        btnParams.bottomMargin = 20;
        Button btn = new Button(this);
        btn.setLayoutParams(btnParams);
        btn.setTextColor(Color.rgb(255, 255, 255));
        btn.setPadding(50, 10, 50, 10);
        btn.setTextSize(20);
        btn.setBackgroundResource(ResourceUtil.getResourceId(this, "drawable", "mdk_btn_share"));
        btn.setText("分享");
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each tap creates a new ShareFeedTask, which reads the activity's current content
                // when it runs.
                execAsyncTask(new ShareFeedTask(MDKShareFeedActivity.this));
            }
        });
        rootLayout.addView(btn, btnParams);
    }

    /**
     * Only called when a local bitmap was decoded. It decodes imageUrl again through BitmapUtil
     * instead of reusing bitmap, so imageUrl must still be a readable file path. An image larger
     * than the box in both dimensions is requested at the box size; otherwise the request keeps a
     * 1.2 width-to-height ratio within the box.
     */
    private void loadScaledImage(Bitmap bitmap, float width, float height, ImageView imageView, LinearLayout layout, LinearLayout.LayoutParams imageParams) {
        Bitmap newBitmap;     // 对分享图片按比例进行缩放及填充
        if (bitmap.getWidth() > width &&
                bitmap.getHeight() > height) {
            newBitmap = BitmapUtil.decodeScaledBitmap(new File(imageUrl), (int) width, (int) height);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setImageBitmap(newBitmap);
            layout.addView(imageView, imageParams);
        } else {
            // A portrait box of 468x750 has a ratio of 0.624, so it takes the second branch and
            // asks for 468x390. A landscape box of 555x462.96 has a ratio just under 1.2, so it
            // also takes the second branch and asks for 555x462. In both cases the layout params
            // keep the full box, and FIT_XY stretches the bitmap to fill it.
            if ((width / height) >= 1.2) {
                newBitmap = BitmapUtil.decodeScaledBitmap(new File(imageUrl), (int) (height * 1.2), (int) height);
                imageView.setImageBitmap(newBitmap);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                layout.addView(imageView, imageParams);
            } else if ((width / height) < 1.2) {
                newBitmap = BitmapUtil.decodeScaledBitmap(new File(imageUrl), (int) width, (int) (width / 1.2));
                imageView.setImageBitmap(newBitmap);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                layout.addView(imageView, imageParams);
            }
        }
    }

    /**
     * Converts density-independent pixels to pixels, rounding to the nearest value by adding 0.5
     * before truncating; at density 2.0, 10.3dp gives 20.6 + 0.5, which becomes 21.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    private boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    @SuppressWarnings("deprecation")
    private void initScreenSize() {
        // The preview-box ratios and the border choice in addImageView depend on these display
        // sizes.
        Display mDisplay = getWindowManager().getDefaultDisplay();
        screenWidth = mDisplay.getWidth();
        screenHeight = mDisplay.getHeight();
        logger.info("w=" + screenWidth + ",h=" + screenHeight);
    }

    /**
     * Share job for the base activity's task runner. onTaskStart shows a progress dialog,
     * executeTask sends the post, onTaskFinish hides the dialog, and onTaskSuccess closes the
     * activity with RESULT_OK.
     */
    private class ShareFeedTask extends AsyncTaskBase<Object, Object, Object> {

        MProgressDialog progressDialog = null;

        ShareFeedTask(Context context) {
            super(context);
        }

        @Override
        protected void onTaskStart() {
            progressDialog = new MProgressDialog(getContext(), "正在发布分享，请稍后....", this);
            progressDialog.show();
        }

        @Override
        protected Object executeTask(Object... params)
                throws Exception {

            // Picks the upload form from the state set by readIntentExtras: a File for a local
            // path, the URL string for a remote image, or a null file when no image was given.
            // content, scheme, callBackId and summary are passed in every case.
            if (!StringUtil.isEmpty(imageUrl)) {
                if (isFile) {
                    File file = new File(imageUrl);
                    new MDKOperate().shareToFeed(content, file, scheme, callBackId, summary);
                } else {
                    new MDKOperate().shareToFeedWithUrl(content, imageUrl, scheme, callBackId, summary);
                }
            } else {
                new MDKOperate().shareToFeed(content, null, scheme, callBackId, summary);
            }

            return null;
        }

        @Override
        protected void onTaskFinish() {
            // The progress dialog is left alone once the activity is finishing.
            if (!MDKShareFeedActivity.this.isFinishing() && progressDialog != null) {
                progressDialog.dismiss();
            }
        }

        @Override
        protected void onTaskSuccess(Object result) {
            MDKShareFeedActivity.this.setResult(RESULT_OK);
            MDKShareFeedActivity.this.finish();
        }
    }
}
