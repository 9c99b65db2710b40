/*
 * Shows BrowseRow entries in a RecyclerView as list rows or grid cards, loading images from the
 * file system with Glide and passing taps to a listener. The rows list is held by reference, so
 * changes made by the caller show up after the usual notify calls. Folder rows get an icon as the
 * view background, with Glide drawing over it; file rows have that background removed and show the
 * file loaded by Glide.
 */
package com.tellavel.tools.mp4cutter.adapter;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellavel.tools.mp4cutter.R;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.List;

public class RBrowseListAdapter extends RecyclerView.Adapter<RBrowseListAdapter.RowViewHolder>
{
    public static class RowViewHolder extends RecyclerView.ViewHolder
    {
        CardView card;
        TextView text;
        ImageView image;

        public RowViewHolder(View v)
        {
            super(v);
            card = (CardView) v.findViewById(R.id.card_row);
            text = (TextView) v.findViewById(R.id.text);
            image = (ImageView) v.findViewById(R.id.icon);
        }
    }

    /**
     * Receives taps on a card together with the row it showed.
     */
    public interface RBrowseListener
    {
        void onItemClicked(int position, BrowseRow row);
    }

    List<BrowseRow> rows;
    Context context;

    /**
     * May be null, in which case taps are ignored.
     */
    RBrowseListener listener;
    /**
     * Only read when a holder is created, so it must be set before the RecyclerView creates its
     * views for the layout to change.
     */
    public boolean isGrid;

    public RBrowseListAdapter(Context context, RBrowseListener listener, List<BrowseRow> rows)
    {
        this.rows = rows;
        this.context = context;
        this.listener = listener;
        isGrid = false;
    }

    @Override
    public RowViewHolder onCreateViewHolder(ViewGroup viewGroup, int i)
    {
        // rcell is inflated for grid layout, rrow for list layout; both must contain card_row,
        // text and icon views.
        if (isGrid)
        {
            Log.d("Beka", "IS GRID !!!!!!!!");
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.rcell, viewGroup, false);
            return new RowViewHolder(v);
        }
        else
        {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.rrow, viewGroup, false);
            return new RowViewHolder(v);
        }
    }

    public BrowseRow getData(int pos)
    {
        return rows.get(pos);
    }

    @Override
    public void onBindViewHolder(RowViewHolder holder, int position)
    {
        final BrowseRow row = rows.get(position);
        final int pos = position;
        holder.text.setText(row.getName());
        if (row.getType() == BrowseRow.DIR)
        {
            // The up icon is chosen by name alone, in any letter case and at any position.
            if (row.getName().compareToIgnoreCase("...") == 0)
                holder.image.setBackgroundResource(R.drawable.folder_up_icon);
            else
                holder.image.setBackgroundResource(R.drawable.folder_icon);
            // The padding keeps a margin of the folder background visible around whatever Glide
            // draws on top of it.
            holder.image.setPadding(10, 10, 10, 10);

            // Since BrowseRow starts with an empty child path, this test passes unless the path
            // was set to null.
            if (row.getChildFullPath() != null)
            {
                Uri uri = Uri.fromFile(new File(row.getChildFullPath()));
                Glide.with(context).load(uri).into(holder.image);
            }
        }
        else
        {
            // Resets the background and padding a recycled folder row may have left behind.
            holder.image.setBackgroundColor(Color.TRANSPARENT);
            holder.image.setPadding(0, 0, 0, 0);
            // The file's path is rebuilt from the folder path and name, as in BrowseListAdapter.
            Uri uri = Uri.fromFile(new File(row.getPath() + "/" + row.getName()));
            Glide.with(context).load(uri).placeholder(R.drawable.ic_launcher).into(holder.image);
        }

        // The listener captures the position and row from the time of binding, so a click reports
        // the item shown at the last bind.
        holder.card.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (listener != null)
                    listener.onItemClicked(pos, row);
            }
        });
    }

    @Override
    public int getItemCount()
    {
        return rows.size();
    }
}
