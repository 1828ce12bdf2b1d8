/*
 * Shows selected images in a grid followed by one add cell, up to MAX_COUNT images. Image cells
 * load through Glide and carry a delete button that reports the image's path to the listener. The
 * caller owns the list: it removes the path and calls notifyDataSetChanged, and the count and the
 * add cell follow from the list's new size.
 */
package com.braravik.LearningCenter.schoolbag.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.braravik.LearningCenter.R;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * 已选图片 (本地路径或网络地址) 加一格 "添加"; 共 9 张时不再显示 "添加".
 * 直接使用传入的列表, 调用方改动列表后 notifyDataSetChanged 即可.
 */
public class ImageGridAdapter extends BaseAdapter {

    private static final int MAX_COUNT = 9;

    public interface OnImageDeleteListener {
        void onDelete(String path);
    }

    private Context context;
    private ArrayList<String> images;
    private OnImageDeleteListener onImageDeleteListener;

    public ImageGridAdapter(Context context, ArrayList<String> images) {
        this.context = context;
        this.images = images;
    }

    public void setOnImageDeleteListener(OnImageDeleteListener listener) {
        this.onImageDeleteListener = listener;
    }

    @Override
    public int getCount() {
        // With 3 images there are 4 cells and the add cell is at index 3. With 9 or more there is
        // no add cell and every image is shown.
        return images.size() < MAX_COUNT ? images.size() + 1 : images.size();
    }

    @Override
    public Object getItem(int position) {
        // The add cell returns null, which lets click handlers tell it apart from an image.
        return position < images.size() ? images.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_homework_image_new, parent, false);
        }
        ImageView image = (ImageView) convertView.findViewById(R.id.iv_homework_image);
        ImageView delete = (ImageView) convertView.findViewById(R.id.iv_homework_image_delete);
        if (position < images.size()) {
            // The path is captured at bind time, so delete reports the path rather than a position
            // that could shift after a removal.
            final String path = images.get(position);
            Glide.with(context).load(path).centerCrop().error(R.drawable.default_error).into(image);
            delete.setVisibility(View.VISIBLE);
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onImageDeleteListener != null) {
                        onImageDeleteListener.onDelete(path);
                    }
                }
            });
        } else {
            // Clearing cancels any pending Glide request on a recycled view, so a late image load
            // cannot overwrite the add icon.
            Glide.clear(image);
            image.setImageResource(R.drawable.icn_add_picture);
            delete.setVisibility(View.GONE);
            // The listener is removed so that the hidden delete button of a recycled add cell
            // holds no image path.
            delete.setOnClickListener(null);
        }
        return convertView;
    }
}
