package com.tellavel.tools.mp4cutter.adapter;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Views of one BrowseListAdapter row, kept as the row's tag. position is the list position bound
 * last.
 */
public class ViewHolder
{
    public int position;
    public ImageView image;
    public TextView text;
}
