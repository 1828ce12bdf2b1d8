/*
 * Picks images for the shared SchoolbagCache. The activity hosts MultiImageSelectorFragment with
 * the limits from its own intent and collects this screen's picks in selectedPaths through the
 * fragment's callbacks; the limit counts images already in the cache plus these picks. Done
 * appends the picks to SchoolbagCache and closes, and cancel closes without touching the cache. A
 * single-image pick returns the path as the activity result, and a camera shot in mode 0 goes
 * straight into the cache.
 */
package com.braravik.LearningCenter.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.braravik.LearningCenter.R;
import com.braravik.LearningCenter.schoolbag.data.SchoolbagCache;
import com.me.nereo.multi_image_selector.MultiImageSelectorFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ChoosePhotoActivity extends AbstractActivity implements View.OnClickListener,
        MultiImageSelectorFragment.Callback {

    /**
     * Paths picked on this screen but not yet in SchoolbagCache; they are committed only when Done
     * is clicked.
     */
    public List<String> selectedPaths = new ArrayList<>();

    private int maxSelectCount;
    private int selectCountMode;
    private TextView doneButton;
    private boolean isHeadIconMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initFragment runs first because initViews reads maxSelectCount and isHeadIconMode, which
        // initFragment sets.
        initFragment();
        initViews();
    }

    private void initViews() {
        findViewById(R.id.tv_choose_image_cancel).setOnClickListener(this);
        doneButton = (TextView) findViewById(R.id.tv_choose_image_accomplish_btn);
        // With an empty cache, the button starts disabled and shows zero; otherwise it shows the
        // cached count and is enabled even before any new pick.
        if (SchoolbagCache.count == 0) {
            doneButton.setTextColor(getResources().getColor(R.color.blue_6ed4fa));
            if (isHeadIconMode) {
                doneButton.setText(getString(R.string.action_done));
            } else {
                doneButton.setText(String.format(Locale.getDefault(), "%s  (%d / %d)",
                        getString(R.string.action_done), 0, maxSelectCount));
            }
            doneButton.setEnabled(false);
        } else {
            updateDoneButton();
            doneButton.setEnabled(true);
        }
        doneButton.setOnClickListener(this);
    }

    private void initFragment() {
        Intent intent = getIntent();
        // Defaults to 9 images and select_count_mode 1 when the caller omits them.
        maxSelectCount = intent.getIntExtra("max_select_count", 9);
        selectCountMode = intent.getIntExtra("select_count_mode", 1);
        boolean isShow = intent.getBooleanExtra("show_camera", false);
        isHeadIconMode = intent.getBooleanExtra("UserHeadIcon", false);
        Bundle bundle = new Bundle();
        bundle.putInt("max_select_count", maxSelectCount);
        bundle.putInt("select_count_mode", selectCountMode);
        // The selector gets the same limit, mode and camera flag; the head icon flag stays in this
        // activity and only changes the button label.
        bundle.putBoolean("show_camera", isShow);
        MultiImageSelectorFragment fragment = (MultiImageSelectorFragment) Fragment.instantiate(this,
                MultiImageSelectorFragment.class.getName(), bundle);
        getSupportFragmentManager().beginTransaction().add(R.id.image_grid, fragment).commit();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_choose_photo;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_choose_image_cancel:
                finish();
                break;
            case R.id.tv_choose_image_accomplish_btn:
                // Each pick is appended and counted one at a time: with 2 cached and 3 picked,
                // count ends at 5. No result is set, so the caller sees the change only through
                // SchoolbagCache.
                if (selectedPaths != null && selectedPaths.size() > 0) {
                    for (int i = 0; i < selectedPaths.size(); i++) {
                        String item = selectedPaths.get(i);
                        SchoolbagCache.images.add(item);
                        SchoolbagCache.count += 1;
                    }
                }
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Shows Done followed by cached plus picked over the limit; for example, 2 cached and 1 picked
     * with a limit of 9 gives "(3 / 9)". Head icon mode shows Done alone.
     */
    private void updateDoneButton() {
        doneButton.setTextColor(getResources().getColor(R.color.white));
        if (isHeadIconMode) {
            doneButton.setText(getString(R.string.action_done));
        } else {
            doneButton.setText(String.format(Locale.getDefault(), "%s  (%d / %d)",
                    getString(R.string.action_done), SchoolbagCache.count + selectedPaths.size(),
                    maxSelectCount));
        }
    }

    @Override
    public void onSingleImageSelected(String path) {
        Intent data = new Intent();
        data.putExtra("select_result", path);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onImageSelected(String path) {
        // Duplicates are ignored, and a pick is added only while the total stays below the limit:
        // with 7 cached and 2 picked under a limit of 9, 7 + 2 < 9 fails and the path is not
        // added.
        if (!selectedPaths.contains(path) && SchoolbagCache.count + selectedPaths.size()
                < maxSelectCount) {
            selectedPaths.add(path);
        }
        // The label is refreshed and the button enabled whenever the total is positive, even if
        // this path was rejected above.
        if (SchoolbagCache.count + selectedPaths.size() > 0) {
            updateDoneButton();
            if (!doneButton.isEnabled()) {
                doneButton.setEnabled(true);
            }
        }
    }

    @Override
    public void onImageUnselected(String path) {
        if (selectedPaths.contains(path)) {
            selectedPaths.remove(path);
        }
        updateDoneButton();
        // When the total drops to zero, the button is greyed with the steel colour, reset to zero
        // and disabled, overriding the label just written by updateDoneButton.
        if (SchoolbagCache.count + selectedPaths.size() == 0) {
            doneButton.setTextColor(getResources().getColor(R.color.steel));
            doneButton.setText(String.format(Locale.getDefault(), "%s  (%d / %d)",
                    getString(R.string.action_done), 0, maxSelectCount));
            doneButton.setEnabled(false);
        }
    }

    @Override
    public void onCameraShot(File imageFile) {
        if (imageFile != null) {
            // Asks the media scanner to index the new file so that it shows up in galleries.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.fromFile(imageFile)));
            // Only mode 0 adds the shot directly and closes; in other modes nothing more happens
            // here. The limit check here uses the cache count alone, and the activity closes even
            // when the shot is not added.
            if (selectCountMode == 0) {
                if (SchoolbagCache.count < maxSelectCount) {
                    String item = imageFile.getAbsolutePath();
                    SchoolbagCache.images.add(item);
                    SchoolbagCache.count += 1;
                }
                finish();
            }
        }
    }
}
