/*
 * Lets the user write or edit a text answer to a homework question and attach images, then saves
 * both. initView reads the saved answer from the launching intent. It seeds the static
 * SchoolbagCache with any saved images, and the photo chooser and preview screens share that
 * cache. Clicks toggle the soft keyboard and the picture panel, and text changes and lifecycle
 * callbacks keep the save button and image counters in step with the cache. Saving uploads local
 * images one at a time through a Qiniu UploadManager, then sends the text and the comma-joined
 * image URLs through StudyTaskManager. onDestroy clears the shared cache.
 */
package com.braravik.LearningCenter.schoolbag;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.braravik.LearningCenter.R;
import com.braravik.LearningCenter.Utils.BitmapUtil;
import com.braravik.LearningCenter.main.AbstractActivity;
import com.braravik.LearningCenter.main.ChoosePhotoActivity;
import com.braravik.LearningCenter.main.PhotoPreviewActivity;
import com.braravik.LearningCenter.main.data.DataManagerFactory;
import com.braravik.LearningCenter.main.support.ApiCallbacks;
import com.braravik.LearningCenter.main.support.ViewUtils;
import com.braravik.LearningCenter.main.view.ConfirmSubtitleDialog;
import com.braravik.LearningCenter.schoolbag.adapter.ImageGridAdapter;
import com.braravik.LearningCenter.schoolbag.data.NewHomeWorkQuesInfo;
import com.braravik.LearningCenter.schoolbag.data.SchoolbagCache;
import com.braravik.LearningCenter.schoolbag.view.HorizontalListView;
import com.braravik.LearningCenter.studyTask.data.StudyTaskManager;
import com.braravik.LearningCenter.user.data.UserInfoManager;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;

/**
 * 简单文本应答题
 */
public class NewAnswerTextQuestionActivity extends AbstractActivity implements TextWatcher, View.OnClickListener, View.OnLayoutChangeListener, AdapterView.OnItemClickListener {
    /**
     * Saved text answer from the intent, with any "values" substring stripped in initView; on back
     * it is the baseline for detecting an edited text box.
     */
    private String answer;
    /**
     * Both ids come from the intent extra and are sent unchanged with every save; they stay 0 if
     * the extra is missing.
     */
    private int homeWorkId;
    private int homeWorkQuizId;
    /**
     * Image list of the saved answer, possibly null; it seeds SchoolbagCache and is the baseline
     * that the back handler compares the current images against.
     */
    private List<String> answerImgs;
    private EditText contentEditText;

    private ImageView keyboardButton;
    private ImageView pictureButton;

    private LinearLayout pictureContainer;

    private TextView selectedNumText;
    private TextView titleText;
    private TextView commitButton;
    private TextView selectedImageCountText;

    private ImageGridAdapter imageAdapter;

    /**
     * Tracked by hand rather than queried from the input method: the click handlers set it, and
     * onLayoutChange clears it when the window grows back.
     */
    private boolean keyboardShown = false;
    private boolean pictureContainerShown = false;
    /**
     * Comma-joined URLs gathered by uploadImage across its chained calls and across save attempts;
     * the delete listener resets it to empty.
     */
    private String uploadedImageUrls = "";
    /**
     * How many leading entries of SchoolbagCache.images already have a URL in uploadedImageUrls;
     * saves resume uploading from this index and submit once it equals SchoolbagCache.count.
     */
    private int uploadedCount = 0;

    /**
     * Sorts both lists in place, then compares them element by element, so order is ignored: [b,
     * a] and [a, b] match, while lists of different sizes return false without sorting.
     */
    public static <T extends Comparable<T>> boolean sameItems(List<T> left, List<T> right) {
        if (left.size() == right.size()) {
            Collections.sort(left);
            Collections.sort(right);
            for (int i = 0; i < left.size(); i++) {
                if (!left.get(i).equals(right.get(i))) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout itself is set by the base class from getLayoutId, so the views looked up in
        // initView exist only after super.onCreate.
        initView();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_do_homework_quiz_for_short_new;
    }

    /**
     * Loads the intent data first, because the title, the save button state, the text box and the
     * image counters all depend on answer and answerImgs.
     */
    private void initView() {
        // 获取数据
        Intent intent = getIntent();
        if (intent != null) {
            // Without an intent or this extra the ids stay 0 and answer and answerImgs stay null,
            // which makes the screen behave as a first, empty answer.
            NewHomeWorkQuesInfo homeWorkQuesInfo = (NewHomeWorkQuesInfo) intent.getSerializableExtra("HomeWorkQuesInfo");
            if (homeWorkQuesInfo != null) {
                homeWorkId = homeWorkQuesInfo.getHomeWorkId();
                homeWorkQuizId = homeWorkQuesInfo.getHomeWorkQuizId();
                answer = homeWorkQuesInfo.getAnswer();
                answerImgs = homeWorkQuesInfo.getAnswerImgs();
                if (answerImgs != null) {
                    // SchoolbagCache is static and shared with the photo chooser and preview
                    // screens. Images from the saved answer seed it here, and count is
                    // kept equal to the list size by every add and delete.
                    SchoolbagCache.images.addAll(answerImgs);
                    SchoolbagCache.count += answerImgs.size();
                }
            }
        }
        // Watches the root layout's height changes so onLayoutChange can notice the soft keyboard
        // being closed by means other than the keyboard button.
        findViewById(R.id.root_layout).addOnLayoutChangeListener(this);

        // 返回按钮的初始化设置
        LinearLayout llBackContainer = (LinearLayout) this.findViewById(R.id.ll_custom_back_container);
        llBackContainer.setVisibility(View.VISIBLE);
        llBackContainer.setOnClickListener(this);
        // 提交按钮的初始化设置
        commitButton = (TextView) this.findViewById(R.id.tv_action_commit);
        commitButton.setText(R.string.hw_save_text);
        commitButton.setVisibility(View.VISIBLE);
        // 标题
        titleText = (TextView) this.findViewById(R.id.tv_action_title_content);
        // The title doubles as the mode flag that the back handler reads later: with no text and
        // no images it shows the fill-answer title and a grey, disabled save button without a
        // click listener; otherwise it shows the change-answer title and an enabled blue button.
        if (TextUtils.isEmpty(answer) && (answerImgs == null || answerImgs.size() == 0)) {
            titleText.setText(R.string.hw_fill_answer);
            commitButton.setEnabled(false);
            commitButton.setTextColor(Color.parseColor("#c8c7cc"));
        } else {
            titleText.setText(R.string.hw_change_answer);
            commitButton.setEnabled(true);
            commitButton.setTextColor(Color.parseColor("#00a0e9"));
            commitButton.setOnClickListener(this);
        }
        // 文本题内容输入框
        contentEditText = (EditText) this.findViewById(R.id.ed_do_homework_short_text_content);
        // Every occurrence of "values" is removed, and the stripped value replaces answer, so the
        // back handler compares the text box against the stripped text.
        if (answer != null && answer.contains("values")) {
            answer = answer.replace("values", "");
        }
        contentEditText.setText(answer);
        contentEditText.setOnClickListener(this);
        contentEditText.addTextChangedListener(this);
        // 图片容器
        pictureContainer = (LinearLayout) findViewById(R.id.ll_do_homework_picture_container);
        selectedImageCountText = (TextView) findViewById(R.id.tv_short_question_had_selected_image_number);
        // 键盘按钮的点击事件
        keyboardButton = (ImageView) this.findViewById(R.id.iv_do_homework_short_keyboard);
        keyboardButton.setOnClickListener(this);
        // 图片按钮的点击事件
        pictureButton = (ImageView) this.findViewById(R.id.iv_do_homework_short_picture);
        pictureButton.setOnClickListener(this);
        // 显示图片的列表
        HorizontalListView hlv_bottom_image = (HorizontalListView) findViewById(R.id.hlv_bottom_image);
        selectedNumText = (TextView) findViewById(R.id.tv_select_all_num);
        // The adapter receives the shared cache list itself, so additions made by the photo
        // chooser appear after the notifyDataSetChanged call in onResume.
        imageAdapter = new ImageGridAdapter(NewAnswerTextQuestionActivity.this, SchoolbagCache.images);
        imageAdapter.setOnImageDeleteListener(new ImageGridAdapter.OnImageDeleteListener() {
            @Override
            public void onDelete(String deletePath) {
                SchoolbagCache.images.remove(deletePath);
                // The count is lowered by one together with the removal, keeping it equal to the
                // list size.
                SchoolbagCache.count = SchoolbagCache.count - 1;
                // The images after the deleted one move up, so a save after a failed one starts
                // uploading again from the first image.
                uploadedCount = 0;
                uploadedImageUrls = "";
                imageAdapter.notifyDataSetInvalidated();
                selectedNumText.setText(String.format(Locale.getDefault(), "%d/9", SchoolbagCache.count));
                // Filled picture icon plus a badge with the count when images remain, outline icon
                // and no badge when the last one is deleted.
                if (SchoolbagCache.count > 0) {
                    pictureButton.setImageResource(R.drawable.icn_fills_tupian);
                    selectedImageCountText.setVisibility(View.VISIBLE);
                    selectedImageCountText.setText(String.valueOf(SchoolbagCache.count));
                } else {
                    pictureButton.setImageResource(R.drawable.icn_borders_tupian);
                    selectedImageCountText.setVisibility(View.GONE);
                }
                imageAdapter.notifyDataSetChanged();
                // 判断按钮的状态,在文本题中有输入或者有选择图片的话就显示蓝色否则就暗灰色不可点击
                if (contentEditText.getText().length() > 0 || SchoolbagCache.count > 0) {
                    commitButton.setEnabled(true);
                    commitButton.setTextColor(Color.parseColor("#00a0e9"));
                    commitButton.setOnClickListener(NewAnswerTextQuestionActivity.this);
                } else {
                    commitButton.setEnabled(false);
                    commitButton.setTextColor(Color.parseColor("#c8c7cc"));
                }
            }
        });
        hlv_bottom_image.setAdapter(imageAdapter);
        hlv_bottom_image.setOnItemClickListener(this);
        // The counter reads as selected out of nine, for example 2/9 after seeding two saved
        // images.
        selectedNumText.setText(String.format(Locale.getDefault(), "%d/9", SchoolbagCache.count));
        if (SchoolbagCache.images != null && SchoolbagCache.images.size() > 0) {
            pictureButton.setImageResource(R.drawable.icn_fills_tupian);
            selectedImageCountText.setVisibility(View.VISIBLE);
            selectedImageCountText.setText(String.valueOf(SchoolbagCache.count));
        } else {
            pictureButton.setImageResource(R.drawable.icn_borders_tupian);
            selectedImageCountText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        // Each branch is chosen by the clicked view's id; the save button and the back container
        // share this handler with the text box and the two toolbar icons.
        switch (view.getId()) {
            case R.id.ed_do_homework_short_text_content: {
                // 文本框的点击事件
                if (!keyboardShown) {
                    if (pictureContainerShown) {
                        pictureContainerShown = false;
                        pictureContainer.setVisibility(View.GONE);
                    }
                    ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(contentEditText, InputMethodManager.SHOW_FORCED);
                    keyboardButton.setImageDrawable(getResources().getDrawable(R.drawable.icn_keyboard_down));
                    keyboardShown = true;
                }
                break;
            }
            case R.id.tv_action_commit: {
                // The keyboard is hidden before the wait dialog appears, and the keyboard icon is
                // reset to match.
                if (keyboardShown) {
                    keyboardShown = false;
                    keyboardButton.setImageDrawable(getResources().getDrawable(R.drawable.icn_keyboard_up));
                    ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(keyboardButton.getWindowToken(), 0);
                }
                String edContent = contentEditText.getText().toString();
                ViewUtils.showWaitDialog(this);
                // Submission has three paths. With no images, only the text is sent. If every
                // image is already uploaded, the collected URLs are sent. Otherwise uploading
                // resumes at uploadedCount, so images uploaded in an earlier attempt are not sent
                // again, unless an image was deleted since.
                if (SchoolbagCache.count == 0) {
                    if (edContent.length() > 0) {
                        submitAnswer(homeWorkId, homeWorkQuizId, edContent, uploadedImageUrls);
                    }
                } else {
                    // Example: with three images, where the first uploaded and the second failed,
                    // uploadedCount is 1, so this save calls uploadImage(1, text) and the first
                    // URL is not uploaded again.
                    if (uploadedCount == SchoolbagCache.count) {
                        submitAnswer(homeWorkId, homeWorkQuizId, edContent, uploadedImageUrls);
                    } else {
                        uploadImage(uploadedCount, edContent);
                    }
                }
                break;
            }
            case R.id.iv_do_homework_short_keyboard: {
                // 键盘按钮
                if (pictureContainerShown) {
                    pictureContainerShown = false;
                    pictureContainer.setVisibility(View.GONE);
                }
                if (keyboardShown) {
                    keyboardShown = false;
                    keyboardButton.setImageDrawable(getResources().getDrawable(R.drawable.icn_keyboard_up));
                    ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(keyboardButton.getWindowToken(), 0);
                } else {
                    keyboardShown = true;
                    keyboardButton.setImageDrawable(getResources().getDrawable(R.drawable.icn_keyboard_down));
                    ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(contentEditText, InputMethodManager.SHOW_FORCED);
                }
                break;
            }
            case R.id.iv_do_homework_short_picture: {
                // 图片按钮
                if (keyboardShown) {
                    ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(pictureButton.getWindowToken(), 0);
                    keyboardButton.setImageDrawable(getResources().getDrawable(R.drawable.icn_keyboard_up));
                    keyboardShown = false;
                }
                if (pictureContainerShown) {
                    pictureContainerShown = false;
                    pictureContainer.setVisibility(View.GONE);
                } else {
                    pictureContainerShown = true;
                    pictureContainer.setVisibility(View.VISIBLE);
                }
                break;
            }
            case R.id.ll_custom_back_container: {
                // 返回按钮的点击事件
                // 隐藏键盘
                if (keyboardShown) {
                    keyboardShown = false;
                    keyboardButton.setImageDrawable(getResources().getDrawable(R.drawable.icn_keyboard_up));
                    ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(keyboardButton.getWindowToken(), 0);
                }
                // The result code is set before any dialog, so it also applies when the user
                // leaves through the dialog's cancel button.
                setResult(3603);
                String edContentText = contentEditText.getText().toString();
                // The mode is read back from the title set in initView, comparing it with the same
                // string resources.
                if (this.getString(R.string.hw_fill_answer).equals(titleText.getText().toString())) {
                    // In fill mode the screen closes directly only when there is no image and no
                    // text; anything entered triggers the save prompt.
                    if (SchoolbagCache.count == 0) {
                        if (edContentText.equals("")) {
                            finish();
                        } else {
                            showExitDialog(edContentText);
                        }
                    } else {
                        showExitDialog(edContentText);
                    }
                } else if (this.getString(R.string.hw_change_answer).equals(titleText.getText().toString())) {
                    // 判断选择的图片列表和原始图片列表是否一样,如果一样,继续判断文本题有无改动，没有改动原样返回
                    boolean sameImages = answerImgs == null
                            ? SchoolbagCache.images.isEmpty()
                            : sameItems(answerImgs, SchoolbagCache.images);
                    // A null saved answer is treated as empty text, so an untouched empty box with
                    // unchanged images closes without a prompt.
                    if ((answer == null ? "" : answer).equals(edContentText) && sameImages) {
                        finish();
                    } else {
                        showExitDialog(edContentText);
                    }
                }
            }
        }
    }

    /**
     * Non-cancelable prompt shown when leaving with unsaved input; the text box content is
     * captured when the prompt opens, not when save is pressed.
     */
    private void showExitDialog(final String edContentText) {
        ConfirmSubtitleDialog confirmSubtitleDialog = new ConfirmSubtitleDialog(this, "确定要退出吗？");
        confirmSubtitleDialog.setSubTitle("是否需要对修改的内容进行保存");
        // Cancel closes the screen without saving, keeping the result code set by the back
        // handler.
        confirmSubtitleDialog.setLeftButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Save repeats the commit routing, except that with no images it submits even when the
        // text is empty.
        confirmSubtitleDialog.setRightButton("保存", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ViewUtils.showWaitDialog(NewAnswerTextQuestionActivity.this);
                if (SchoolbagCache.count == 0) {
                    submitAnswer(homeWorkId, homeWorkQuizId, edContentText, uploadedImageUrls);
                } else {
                    if (uploadedCount == SchoolbagCache.count) {
                        submitAnswer(homeWorkId, homeWorkQuizId, edContentText, uploadedImageUrls);
                    } else {
                        uploadImage(uploadedCount, edContentText);
                    }
                }
            }
        });
        confirmSubtitleDialog.setCancelable(false);
        DataManagerFactory.alertManager().showDialog(confirmSubtitleDialog);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Positions at or beyond the image count open the chooser; earlier positions open the
        // preview at that index. Example: with three images, position 3 opens the chooser and
        // position 0 previews the first image.
        if (SchoolbagCache.images != null && SchoolbagCache.images.size() > 0) {
            if (position >= SchoolbagCache.count) {
                Intent toChooseImageIntent = new Intent(this, ChoosePhotoActivity.class);
                startActivity(toChooseImageIntent);
            } else {
                Intent intent = new Intent(this, PhotoPreviewActivity.class);
                intent.putExtra("index", position);
                // The preview gets the shared cache list together with the tapped index.
                intent.putStringArrayListExtra("imgs", SchoolbagCache.images);
                startActivity(intent);
            }
        } else {
            Intent toChooseImageIntent = new Intent(this, ChoosePhotoActivity.class);
            startActivity(toChooseImageIntent);
        }
    }

    /**
     * Sends one save request with the ids, the text and the comma-joined image URLs, where an
     * empty string means no images.
     */
    private void submitAnswer(int homeWorkId, int homeWorkQuizId, String content, String imgUrl) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("homeWorkId", String.valueOf(homeWorkId));
        params.put("homeWorkQuizId", String.valueOf(homeWorkQuizId));
        params.put("content", content);
        params.put("imgUrl", imgUrl);
        // Only the UI callback acts, calling handleResult; the data callback calls an empty
        // handleData.
        StudyTaskManager.getSaveQuizAnswer(params, new ApiCallbacks.ResponseListener() {
            @Override
            public void onUIResponse(JSONObject o) {
                handleResult(o);
            }

            @Override
            public void onDataResponse(JSONObject o) {
                handleData(o);
            }

            public void handleData(JSONObject response) {
            }

            // On success the wait dialog closes, a success toast shows, result 3602 is set and the
            // screen finishes.
            public void handleResult(JSONObject response) {
                ViewUtils.hideWaitDialog();
                DataManagerFactory.alertManager().showToast(NewAnswerTextQuestionActivity.this, "保存成功", null);
                setResult(3602);
                finish();
            }

            @Override
            public void onFailResponse(JSONObject response) {
                ViewUtils.hideWaitDialog();
                NewAnswerTextQuestionActivity.super.onFailResponse(response);
                DataManagerFactory.alertManager().showToast(NewAnswerTextQuestionActivity.this, "保存失败", null);
            }

        }, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the list and counters after returning from the chooser or preview, which may
        // have changed the shared cache.
        imageAdapter.notifyDataSetChanged();
        selectedNumText.setText(String.format(Locale.getDefault(), "%d/9", SchoolbagCache.count));
        if (SchoolbagCache.count > 0) {
            pictureButton.setImageResource(R.drawable.icn_fills_tupian);
            selectedImageCountText.setVisibility(View.VISIBLE);
            selectedImageCountText.setText(String.valueOf(SchoolbagCache.count));
        } else {
            pictureButton.setImageResource(R.drawable.icn_borders_tupian);
            selectedImageCountText.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onRestart() {
        // The save button state is recomputed here because images chosen in another screen change
        // the count without firing afterTextChanged.
        super.onRestart();
        // 判断按钮的状态,在文本题中有输入或者有选择图片的话就显示蓝色否则就暗灰色不可点击
        if (contentEditText.getText().length() > 0 || SchoolbagCache.count > 0) {
            commitButton.setEnabled(true);
            commitButton.setTextColor(Color.parseColor("#00a0e9"));
            commitButton.setOnClickListener(this);
        } else {
            commitButton.setEnabled(false);
            commitButton.setTextColor(Color.parseColor("#c8c7cc"));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the static cache keeps these images from appearing on the next question screen.
        SchoolbagCache.clear();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // 判断按钮的状态,在文本题中有输入或者有选择图片的话就显示蓝色否则就暗灰色不可点击
        if (s.length() > 0 || SchoolbagCache.count > 0) {
            commitButton.setEnabled(true);
            commitButton.setTextColor(Color.parseColor("#00a0e9"));
            commitButton.setOnClickListener(this);
        } else {
            commitButton.setEnabled(false);
            commitButton.setTextColor(Color.parseColor("#c8c7cc"));
        }
    }

    /**
     * Uploads the selected images one at a time, starting at the given index. Each callback moves
     * the field uploadedCount forward and calls this again, until the field equals count
     * and submitAnswer runs. The parameter only picks which index is read, so the field is what
     * carries progress between calls and between commit attempts.
     */
    public void uploadImage(final int index, final String content) {
        // With an empty list nothing is uploaded or submitted.
        if (SchoolbagCache.images.size() > 0) {
            final String selectImg = SchoolbagCache.images.get(index);
            // A path containing "http" is taken as already uploaded and used as its URL directly;
            // any other path is read from local storage.
            if (!selectImg.contains("http")) {
                // The file is loaded as a reduced bitmap; if that yields null the save stops with
                // a failure toast and uploadedCount stays on this image.
                final Bitmap smallBm = BitmapUtil.getSmallBitmap(selectImg);
                if (smallBm != null) {
                    // An upload token and object key are requested before each local image upload.
                    UserInfoManager.getQiNiuYunInfo(new ApiCallbacks.ResponseListener() {
                        @Override
                        public void onDataResponse(JSONObject o) {
                            handleResult(o);
                        }

                        @Override
                        public void onUIResponse(JSONObject o) {
                            // The UI callback carries the token response and starts the upload in
                            // handleData; the data callback goes to an empty handleResult.
                            handleData(o);
                        }

                        public void handleData(JSONObject response) {
                            if (response != null) {
                                // The uploadToken and key fields from the response authorize the
                                // put and name the stored object.
                                String uploadToken = response.getString("uploadToken");
                                String key = response.getString("key");
                                UploadManager uploadManager = new UploadManager();
                                // The bitmap is converted to bytes and uploaded with the fetched
                                // key and token; completion arrives in complete below.
                                uploadManager.put(BitmapUtil.Bitmap2Bytes(smallBm), key, uploadToken,
                                        new UpCompletionHandler() {
                                            @Override
                                            public void complete(String uploadKey, ResponseInfo responseInfo, org.json.JSONObject jsonObject) {
                                                try {
                                                    // A failed upload has no response: the save stops here and
                                                    // a later save resumes at this image.
                                                    if (jsonObject == null) {
                                                        ViewUtils.hideWaitDialog();
                                                        DataManagerFactory.alertManager().showToast(NewAnswerTextQuestionActivity.this, "保存失败", null);
                                                        return;
                                                    }
                                                    String k = jsonObject.getString("key");
                                                    if (k != null) {
                                                        String imageUrl = "http://images.example/" + jsonObject.getString("key");
                                                        // A comma goes before every URL but the first. With
                                                        // three local images this gives "u1,u2,u3".
                                                        uploadedImageUrls = (uploadedImageUrls.isEmpty() ? "" : uploadedImageUrls + ",") + imageUrl;
                                                        // uploadedCount advances only after a successful
                                                        // upload, so a failure anywhere later leaves it
                                                        // pointing at the first image without a URL.
                                                        NewAnswerTextQuestionActivity.this.uploadedCount = NewAnswerTextQuestionActivity.this.uploadedCount + 1;
                                                        // After the last image the collected URLs are
                                                        // submitted; otherwise the next index is uploaded,
                                                        // which chains the uploads one after another.
                                                        if (NewAnswerTextQuestionActivity.this.uploadedCount == SchoolbagCache.count) {
                                                            submitAnswer(homeWorkId, homeWorkQuizId, content, uploadedImageUrls);
                                                        } else {
                                                            uploadImage(NewAnswerTextQuestionActivity.this.uploadedCount, content);
                                                        }
                                                    } else {
                                                        uploadImage(NewAnswerTextQuestionActivity.this.uploadedCount, content);
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }, null);
                            }
                        }

                        public void handleResult(JSONObject response) {

                        }

                        @Override
                        public void onFailResponse(JSONObject response) {
                            NewAnswerTextQuestionActivity.super.onFailResponse(response);
                        }
                    }, this);
                } else {
                    ViewUtils.hideWaitDialog();
                    DataManagerFactory.alertManager().showToast(NewAnswerTextQuestionActivity.this, "保存失败", null);
                }
            } else {
                // A remote image adds its path to the URL list and advances the count immediately,
                // so a list of only remote images runs through these recursive calls straight to
                // submitAnswer.
                uploadedImageUrls = (uploadedImageUrls.isEmpty() ? "" : uploadedImageUrls + ",") + selectImg;
                this.uploadedCount = this.uploadedCount + 1;
                if (this.uploadedCount == SchoolbagCache.count) {
                    submitAnswer(homeWorkId, homeWorkQuizId, content, uploadedImageUrls);
                } else {
                    uploadImage(this.uploadedCount, content);
                }
            }
        }
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Only changes larger than a third of the display height count; for a 1920-pixel display
        // that is 640, and the first layout, with an old or new bottom of 0, is ignored.
        if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom > getWindowManager().getDefaultDisplay().getHeight() / 3)) {
            // 软键盘弹起时不做处理
        } else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom > getWindowManager().getDefaultDisplay().getHeight() / 3)) {
            // 软键盘关闭
            keyboardButton.setImageDrawable(getResources().getDrawable(R.drawable.icn_keyboard_up));
            keyboardShown = false;
        }
    }
}
