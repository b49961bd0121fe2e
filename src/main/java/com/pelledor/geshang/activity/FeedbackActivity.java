/*
 * Collects feedback text, an optional mobile number and up to four images, and uploads them with
 * HttpHelper.uploadMessage. Each slot i in imagePaths holds either a chosen file path or the
 * placeholder String.valueOf(i), so a slot is empty exactly when it holds its own index. Tapping
 * an add image asks for storage read permission and opens ImagePickerActivity with the slot number
 * 1 to 4 as request code. onActivityResult stores the returned path and shows that slot's delete
 * icon, which restores the placeholder. onCreate calls readIntent, which finds the views and makes
 * this activity their click listener, before initViews, which uses those fields.
 */
package com.pelledor.geshang.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import com.squareup.picasso.Picasso;
import com.pelledor.geshang.AppConfig;
import com.pelledor.geshang.R;
import com.pelledor.geshang.net.AppLog;
import com.pelledor.geshang.net.HttpHelper;
import com.pelledor.geshang.net.PermissionHelper;
import com.pelledor.geshang.net.TextUtils2;
import com.pelledor.geshang.view.customView.MyTitleBar;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class FeedbackActivity extends BaseActivity{
    private Button sendButton;
    /**
     * Placeholders "0" to "3" mark empty slots; every reset writes back the slot's own index,
     * which the send code relies on to skip them.
     */
    private String[] imagePaths = {"0","1","2","3"};
    private EditText contentEdit;
    private EditText phoneEdit;
    private TextView wordCountText;
    private MyTitleBar titleBar;
    /**
     * The add images also serve as thumbnails of the chosen pictures.
     */
    private ImageView addImage1;
    private ImageView addImage2;
    private ImageView addImage3;
    private ImageView addImage4;
    /**
     * Delete icons show only while their slot holds an image: onActivityResult shows them and a
     * delete tap hides them again.
     */
    private ImageView deleteImage1;
    private ImageView deleteImage2;
    private ImageView deleteImage3;
    private ImageView deleteImage4;

    public static void start(Context context) {
        Intent starter = new Intent(context, FeedbackActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void readIntent() {
        // Besides binding the views, this method routes every add, delete and send tap to onClick
        // below.
        contentEdit = (EditText) findViewById(R.id.edit_text);
        phoneEdit = (EditText) findViewById(R.id.et_phone);
        wordCountText = (TextView) findViewById(R.id.text_num);
        titleBar = (MyTitleBar) findViewById(R.id.title_bar);

        addImage1 = ((ImageView) findViewById(R.id.image_add_1));
        addImage2 = ((ImageView) findViewById(R.id.image_add_2));
        addImage3 = ((ImageView) findViewById(R.id.image_add_3));
        addImage4 = ((ImageView) findViewById(R.id.image_add_4));

        deleteImage1 = ((ImageView) findViewById(R.id.image_del_1));
        deleteImage2 = ((ImageView) findViewById(R.id.image_del_2));
        deleteImage3 = ((ImageView) findViewById(R.id.image_del_3));
        deleteImage4 = ((ImageView) findViewById(R.id.image_del_4));
        sendButton = ((Button) findViewById(R.id.bt_send));

        addImage1.setOnClickListener(this);
        addImage2.setOnClickListener(this);
        addImage3.setOnClickListener(this);
        addImage4.setOnClickListener(this);

        deleteImage1.setOnClickListener(this);
        deleteImage2.setOnClickListener(this);
        deleteImage3.setOnClickListener(this);
        deleteImage4.setOnClickListener(this);
        sendButton.setOnClickListener(this);

    }

    @Override
    protected void initViews() {
        // Only onTextChanged acts. It shows the current length over 300, e.g. 42 characters give
        // "42/300"; the length is not capped here.
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                wordCountText.setText(contentEdit.getText().length()+"/300");
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        titleBar.setOnNavIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        readIntent();
        // readIntent must come first because initViews dereferences contentEdit and titleBar,
        // which readIntent assigns.
        initViews();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes 1 to 4 match the four image slots set in onClick. Only
        // the first selected path is used, and a missing "select_result" list would throw.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            ArrayList<String> paths = data.getStringArrayListExtra("select_result");
            String path = paths.get(0);
            // RGB_565 decoding uses two bytes per pixel instead of four, halving the thumbnail's
            // bitmap memory.
            Picasso.with(this).load(new File(path)).config(Bitmap.Config.RGB_565).into(addImage1);
            // Writing the path into the slot is what makes the send code include this image.
            imagePaths[0] = path;
            deleteImage1.setVisibility(View.VISIBLE);
        } else if (requestCode == 2 && resultCode == RESULT_OK) {
            ArrayList<String> paths = data.getStringArrayListExtra("select_result");
            String path = paths.get(0);
            Picasso.with(this).load(new File(path)).config(Bitmap.Config.RGB_565).into(addImage2);
            imagePaths[1] = path;
            deleteImage2.setVisibility(View.VISIBLE);
        } else if (requestCode == 3 && resultCode == RESULT_OK) {
            ArrayList<String> paths = data.getStringArrayListExtra("select_result");
            String path = paths.get(0);
            Picasso.with(this).load(new File(path)).config(Bitmap.Config.RGB_565).into(addImage3);
            imagePaths[2] = path;
            deleteImage3.setVisibility(View.VISIBLE);
        } else if (requestCode == 4 && resultCode == RESULT_OK) {
            ArrayList<String> paths = data.getStringArrayListExtra("select_result");
            String path = paths.get(0);
            Picasso.with(this).load(new File(path)).config(Bitmap.Config.RGB_565).into(addImage4);
            imagePaths[3] = path;
            deleteImage4.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        // Dispatches on view id across the four add ids, the four delete ids and the send button;
        // any other id falls to default and does nothing.
        switch (view.getId()) {
            case R.id.image_add_1:
                // The picker opens only from onGranted. The request code given to
                // startActivityForResult names the slot that onActivityResult fills.
                PermissionHelper.requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE, new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        startActivityForResult(new Intent(FeedbackActivity.this, ImagePickerActivity.class), 1);
                    }

                    @Override
                    public void onDenied(int requestCode) {
                        // On denial a toast asks the user to allow media read access, and the slot
                        // stays unchanged.
                        Toast.makeText(FeedbackActivity.this, "缺少读取多媒体信息权限，请允许该权限", Toast.LENGTH_SHORT).show();
                    }

                });
                break;
            case R.id.image_add_2:
                // Same flow as slot 1, with request code 2.
                PermissionHelper.requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE, new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        startActivityForResult(new Intent(FeedbackActivity.this, ImagePickerActivity.class), 2);
                    }

                    @Override
                    public void onDenied(int requestCode) {
                        Toast.makeText(FeedbackActivity.this, "缺少读取多媒体信息权限，请允许该权限", Toast.LENGTH_SHORT).show();
                    }

                });
                break;
            case R.id.image_add_3:
                // Same flow as slot 1, with request code 3.
                PermissionHelper.requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE, new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        startActivityForResult(new Intent(FeedbackActivity.this, ImagePickerActivity.class), 3);
                    }

                    @Override
                    public void onDenied(int requestCode) {
                        Toast.makeText(FeedbackActivity.this, "缺少读取多媒体信息权限，请允许该权限", Toast.LENGTH_SHORT).show();
                    }

                });
                break;
            case R.id.image_add_4:
                // Same flow as slot 1, with request code 4.
                PermissionHelper.requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE, new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        startActivityForResult(new Intent(FeedbackActivity.this, ImagePickerActivity.class), 4);
                    }

                    @Override
                    public void onDenied(int requestCode) {
                        Toast.makeText(FeedbackActivity.this, "缺少读取多媒体信息权限，请允许该权限", Toast.LENGTH_SHORT).show();
                    }

                });
                break;
            // Deleting restores the add picture and writes the slot's own index back, so the slot
            // counts as empty at send time.
            case R.id.image_del_1:
                addImage1.setImageResource(R.drawable.feedback_add_pic);
                imagePaths[0] = "0";
                deleteImage1.setVisibility(View.GONE);
                break;
            case R.id.image_del_2:
                addImage2.setImageResource(R.drawable.feedback_add_pic);
                imagePaths[1] = "1";
                deleteImage2.setVisibility(View.GONE);
                break;
            case R.id.image_del_3:
                addImage3.setImageResource(R.drawable.feedback_add_pic);
                imagePaths[2] = "2";
                deleteImage3.setVisibility(View.GONE);
                break;
            case R.id.image_del_4:
                addImage4.setImageResource(R.drawable.feedback_add_pic);
                imagePaths[3] = "3";
                deleteImage4.setVisibility(View.GONE);
                break;
            case R.id.bt_send:
                // Content is required; an empty or blank text only shows a toast asking for
                // feedback, and nothing is sent.
                if (TextUtils.isEmpty(contentEdit.getText().toString().trim())) {
                    Toast.makeText(this, "我们需要您的宝贵意见，请填写", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(phoneEdit.getText().toString().trim())) {

                    // Blank phone: the upload carries one message, the trimmed content.
                    int messageNum = 1;
                    String[] message = {contentEdit.getText().toString().trim()};
                    ArrayList<String> pathList = new ArrayList<>();
                    // Keeps only slots whose value differs from their index, in slot order; e.g.
                    // {"/a.jpg","1","/b.jpg","3"} gives [/a.jpg, /b.jpg] and imageNum 2.
                    for (int i = 0; i < imagePaths.length; i++) {
                        if (!imagePaths[i].equals(String.valueOf(i))) {
                            pathList.add(imagePaths[i]);
                        }
                    }

                    // imageNum is 0 when every slot still holds its placeholder, and pathList is
                    // then empty.
                    int imageNum = pathList.size();
                    // Both branches post to the same feedback endpoint under AppConfig.serviceUrl.
                    String url = AppConfig.serviceUrl + "operation/feedback/";

                    Callback callback = new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            // A transport failure is logged with the exception text and reported
                            // with a retry-later toast.
                            AppLog.logError("反馈问题失败", e.toString());
                            // OkHttp calls back on a background thread, so the toast is posted
                            // with runOnUiThread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(FeedbackActivity.this, "网络出错，请稍后再试", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            // string() reads the whole body once; the reply counts as success when
                            // it contains the text "success" anywhere.
                            String responseStr = response.body().string();
                            if (responseStr.contains("success")) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(FeedbackActivity.this, "我们已经收到您的宝贵意见，谢谢", Toast.LENGTH_SHORT).show();
                                        // The screen closes only after a success reply, so the
                                        // form keeps its input after any failure.
                                        finish();
                                    }
                                });
                            } else {
                                // The body was already read through response.body().string(), so only the
                                // status code is logged.
                                AppLog.logError("反馈问题失败", response.code());
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Non-success replies in this branch also get the
                                        // retry-later toast.
                                        Toast.makeText(FeedbackActivity.this, "网络出错，请稍后再试", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    };
                    // Message and image counts are passed with their arrays; here they are 1 and
                    // pathList.size().
                    HttpHelper.uploadMessage(url, message, messageNum, pathList, imageNum, callback);
                } else {
                    // A non-blank phone must pass TextUtils2.isMobileNumber; otherwise a toast
                    // asks for a correct number and nothing is sent.
                    if (TextUtils2.isMobileNumber(phoneEdit.getText().toString().trim())) {
                        // Two messages are sent, content first and phone second, in that order.
                        int messageNum = 2;
                        String[] message = {contentEdit.getText().toString().trim(), phoneEdit.getText().toString().trim()};
                        ArrayList<String> pathList = new ArrayList<>();
                        // Same slot filter as the branch without a phone.
                        for (int i = 0; i < imagePaths.length; i++) {
                            if (!imagePaths[i].equals(String.valueOf(i))) {
                                pathList.add(imagePaths[i]);
                            }
                        }

                        int imageNum = pathList.size();
                        String url = AppConfig.serviceUrl + "operation/feedback/";

                        Callback callback = new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                // Failure handling matches the branch without a phone: log the
                                // exception, then toast on the UI thread.
                                AppLog.logError("反馈问题失败", e.toString());
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(FeedbackActivity.this, "网络出错，请稍后再试", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                String responseStr = response.body().string();
                                // Same success test as above; success shows a thanks toast and
                                // closes the screen.
                                if (responseStr.contains("success")) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(FeedbackActivity.this, "我们已经收到您的宝贵意见，谢谢", Toast.LENGTH_SHORT).show();
                                            finish();
                                        }
                                    });
                                } else {
                                    AppLog.logError("反馈问题失败", response.code());
                                }
                            }
                        };
                        HttpHelper.uploadMessage(url, message, messageNum, pathList, imageNum, callback);
                    } else {
                        Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
                    }

                }
                break;
            default:
                break;
        }
    }
}
