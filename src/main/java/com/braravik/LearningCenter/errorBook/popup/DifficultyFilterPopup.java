/*
 * Shows a full-width popup grid of difficulty choices and draws each numeric level as that many
 * stars. The chosen raw level string is posted on the default EventBus, and then the popup closes
 * itself. The same list feeds both the adapter and the click handler, so a click's position
 * indexes the level that was shown.
 */
package com.braravik.LearningCenter.errorBook.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.braravik.LearningCenter.R;
import com.braravik.LearningCenter.user.data.StringEvent;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * 难度筛选弹窗: levels 为 "全部" 与各难度系数 (数字串), 点选后以 StringEvent(level) 发出并关闭.
 */
public class DifficultyFilterPopup extends PopupWindow {

    public DifficultyFilterPopup(final Context context, final List<String> levels) {
        super(context);
        View contentView = LayoutInflater.from(context).inflate(R.layout.popup_difficulty_filter, null);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable plus outside-touchable, with a non-null background, lets a tap outside or the
        // back key dismiss the popup.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        GridView gvLevels = (GridView) contentView.findViewById(R.id.gv_difficulty_filter);
        gvLevels.setAdapter(new ArrayAdapter<String>(context, R.layout.item_difficulty_filter, levels) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView tvLevel = (TextView) super.getView(position, convertView, parent);
                String level = getItem(position);
                // 全部 keeps the adapter's own text; every other entry must parse as an integer, so
                // "3" becomes ★★★ and "0" leaves an empty cell.
                if (!"全部".equals(level)) {
                    StringBuilder stars = new StringBuilder();
                    for (int i = 0; i < Integer.parseInt(level); i++) {
                        stars.append('★');
                    }
                    tvLevel.setText(stars);
                }
                return tvLevel;
            }
        });
        gvLevels.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The event carries the original string, not the stars, so receivers get 全部 or the
                // digits.
                EventBus.getDefault().post(new StringEvent(levels.get(position)));
                dismiss();
            }
        });
    }
}
