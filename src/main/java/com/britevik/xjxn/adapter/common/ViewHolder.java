/*
 * ViewHolder.get either inflates a new row with a holder as its tag or returns the holder already
 * on a recycled row. getView caches findViewById results per id, and the setters return the holder
 * so calls can be chained.
 */
package com.britevik.xjxn.adapter.common;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Holds a row's views, looked up once by id and kept in the row's tag.
 */
public class ViewHolder {

    private final SparseArray<View> views = new SparseArray<>();
    private final View convertView;

    private ViewHolder(Context context, ViewGroup parent, int layoutId) {
        // Inflated against parent for layout params but not attached, as AdapterView requires.
        convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        // get depends on this tag: it casts a recycled row's tag back to ViewHolder.
        convertView.setTag(this);
    }

    public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
        if (convertView == null) {
            return new ViewHolder(context, parent, layoutId);
        }
        return (ViewHolder) convertView.getTag();
    }

    public View getConvertView() {
        return convertView;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = views.get(viewId);
        // An id that finds no view is stored as null and looked up again on the next call.
        if (view == null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        // The cast is unchecked, so the caller's target type must match the view; e.g. setText on
        // an ImageView id throws ClassCastException.
        return (T) view;
    }

    public ViewHolder setText(int viewId, String text) {
        TextView view = getView(viewId);
        view.setText(text);
        return this;
    }

    public ViewHolder setImageUrl(int viewId, String url, DisplayImageOptions options) {
        ImageView view = getView(viewId);
        // Needs ImageLoader initialized first, which XjxnApplication does at start.
        ImageLoader.getInstance().displayImage(url, view, options);
        return this;
    }

    public ViewHolder setShow(int viewId) {
        getView(viewId).setVisibility(View.VISIBLE);
        return this;
    }

    public ViewHolder setHide(int viewId) {
        getView(viewId).setVisibility(View.GONE);
        return this;
    }
}
