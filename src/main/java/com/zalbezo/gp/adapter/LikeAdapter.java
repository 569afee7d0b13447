/*
 * Fills the rows of a list of like-gift tasks, each given as a map of strings. The constructor
 * makes sure the shared image loader is initialized, and each getView loads the task's logo and
 * sets its texts and done mark.
 */
package com.zalbezo.gp.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zalbezo.gp.utils.MResource;

import java.util.List;
import java.util.Map;

/**
 * Rows of the like-gift tasks: logo, title, content, and a done mark when "complete" is "1".
 */
public class LikeAdapter extends BaseAdapter {

    private Activity activity;
    private List<Map<String, String>> tasks;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    public LikeAdapter(Activity activity, List<Map<String, String>> tasks, ImageLoader imageLoader, DisplayImageOptions options) {
        this.activity = activity;
        this.tasks = tasks;
        this.imageLoader = imageLoader;
        this.options = options;
        // The loader must be initialized before displayImage; a default configuration is used only
        // if no one has set it up yet.
        if (!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(activity));
        }
    }

    @Override
    public int getCount() {
        return tasks.size();
    }

    @Override
    public Object getItem(int position) {
        return tasks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A row is inflated only when there is no view to recycle. The view ids are looked up
            // by name on every call.
            convertView = View.inflate(activity, MResource.getIdByName(activity, "layout", "item_like_gift"), null);
        }
        // Rows read the keys logo, title, comtent and complete. A missing key gives null, which
        // shows as empty text.
        Map<String, String> task = tasks.get(position);
        imageLoader.displayImage(task.get("logo"), (ImageView) convertView.findViewById(MResource.getIdByName(activity, "id", "like_item_logo")), options);
        ((TextView) convertView.findViewById(MResource.getIdByName(activity, "id", "like_item_title"))).setText(task.get("title"));
        ((TextView) convertView.findViewById(MResource.getIdByName(activity, "id", "like_item_content"))).setText(task.get("comtent"));
        // Visibility is set in both directions because a recycled row keeps the state of the task
        // it showed last.
        convertView.findViewById(MResource.getIdByName(activity, "id", "like_item_complete"))
                .setVisibility("1".equals(task.get("complete")) ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
