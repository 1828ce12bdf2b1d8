/*
 * Shows common settings: a network toggle stored in SharedPreferences, and the cache directory
 * size with a row to clear the cache. onCreate opens the preferences file before initView, which
 * reads the toggle's saved state from it and fills cacheSizeText. Clearing first asks for
 * confirmation in a ConfirmDialog. Its right button passes the cache directory to
 * deleteFilesRecursively, which removes files and then updates the same cacheSizeText.
 */
package com.braravik.LearningCenter.user;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.braravik.LearningCenter.R;
import com.braravik.LearningCenter.main.AbstractActivity;
import com.braravik.LearningCenter.main.data.DataManagerFactory;
import com.braravik.LearningCenter.main.view.ConfirmDialog;
import com.braravik.LearningCenter.util.CacheDirProvider;

import java.io.File;

public class NewCommonUseActivity extends AbstractActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private TextView cacheSizeText;
    /**
     * Opened in onCreate before initView so the toggle can read its state. onCheckedChanged writes
     * back to the same file.
     */
    private SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The name "<package>_preferences" in MODE_PRIVATE is the file that
        // PreferenceManager.getDefaultSharedPreferences uses. Values written here are therefore
        // visible to code that uses default preferences.
        preferences = this.getSharedPreferences(this.getPackageName() + "_preferences", MODE_PRIVATE);
        initView();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_common_use_new;
    }

    private void initView() {
        View backContainer = findViewById(R.id.ll_custom_back_container);
        backContainer.setVisibility(View.VISIBLE);
        backContainer.setOnClickListener(this);

        TextView contentTitle = (TextView) findViewById(R.id.tv_action_title_content);
        contentTitle.setText(R.string.be_in_common_use);
        TextView backActionText = (TextView) findViewById(R.id.tv_action_back_text);
        backActionText.setText(R.string.main_mine_text);

        ToggleButton tbWifiOrMobileNet = (ToggleButton) findViewById(R.id.toggle_btn_common_use_mobile_net_tip);
        // With no saved value the toggle starts checked, because the default is true.
        tbWifiOrMobileNet.setChecked(preferences.getBoolean("tbWifiOrNetSelect", true));
        tbWifiOrMobileNet.setOnCheckedChangeListener(this);

        cacheSizeText = (TextView) findViewById(R.id.tv_common_use_cache_file_size);
        File cacheDir = CacheDirProvider.getCacheDir();
        // If CacheDirProvider returns no directory, the size label keeps its layout text.
        if (cacheDir != null) {
            double filesSize = CacheDirProvider.getDirSize(cacheDir.getPath(), 3);
            // The size is printed with a trailing "M", so 1.5 becomes "1.5M".
            cacheSizeText.setText(String.format("%sM", String.valueOf(filesSize)));
        }

        RelativeLayout rlClearCache = (RelativeLayout) findViewById(R.id.rl_common_use_clear_cache_container);
        rlClearCache.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_custom_back_container:
                finish();
                break;
            case R.id.rl_common_use_clear_cache_container:
                // setCancelable(false) below stops back presses and outside touches from closing
                // the dialog, so the left button has to call dismiss itself.
                final ConfirmDialog confirmDialog = new ConfirmDialog(this, "确定要清空本地缓存吗？");
                confirmDialog.setLeftButton("取消",
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            confirmDialog.dismiss();
                        }
                    });
                confirmDialog.setRightButton("清空本地缓存", new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        File cacheDir = CacheDirProvider.getCacheDir();
                        // A missing cache directory is passed on as null, which
                        // deleteFilesRecursively returns from at once.
                        deleteFilesRecursively(cacheDir != null ? cacheDir.getPath() : null);
                    }
                });
                confirmDialog.setCancelable(false);
                DataManagerFactory.alertManager().showDialog(confirmDialog);
                break;
        }
    }

    /**
     * 递归删除文件 (删除该根目录及其子目录下所有的文件)
     *
     * @param filePath 文件路径
     */
    private void deleteFilesRecursively(String filePath) {
        // Null or empty paths are ignored. Only files are deleted and directories are always kept.
        // Once the whole cache directory has been walked, the cleared message is shown once and
        // the size label is refreshed.
        if (filePath == null || filePath.equals(""))
            return;
        File file = new File(filePath);
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null && files.length > 0) {
                for (File chileFile: files) {
                    // Subdirectories are handled by recursion, so files at every depth are removed
                    // while the folder tree itself is left in place.
                    if (chileFile.isDirectory()) deleteFilesRecursively(chileFile.getAbsolutePath());
                    else {
                        boolean deleted = chileFile.delete();
                        if (!deleted) System.out.println("删除失败:" + chileFile.getAbsolutePath());
                    }
                }
            }
            // Only the call for the top cache directory matches this test; nested calls skip the
            // alert and the size refresh.
            if (file.equals(CacheDirProvider.getCacheDir())) {
                DataManagerFactory.alertManager().showAlertDialog(this, "已清除缓存", null, null);
                File cache = CacheDirProvider.getCacheDir();
                cacheSizeText.setText(String.format("%sM", String.valueOf(CacheDirProvider.getDirSize(cache.getPath(), 3))));
            }
        } else {
            // A path that is not a directory is deleted directly. A failure is only printed.
            boolean deleted = file.delete();
            if (!deleted) System.out.println("删除失败:" + file.getAbsolutePath());
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.toggle_btn_common_use_mobile_net_tip:
                // The key is the same one initView reads. apply writes in the background without
                // blocking the click.
                preferences.edit().putBoolean("tbWifiOrNetSelect", isChecked).apply();
                break;
        }
    }
}
