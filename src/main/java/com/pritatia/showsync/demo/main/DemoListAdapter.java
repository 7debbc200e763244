/*
 * Binds a list of DemoList rows to the demo list view. Each row view is inflated once, and its
 * four child views are cached in a ViewHolder stored as the view's tag. Every later bind, for a
 * new or a recycled view, loads the image through ImageLoader and sets the three texts from the
 * item at that position.
 */
package com.pritatia.showsync.demo.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritatia.R;
import com.pritatia.showsync.CustomView.CustomImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class DemoListAdapter extends BaseAdapter {

    Context ctx;
    /**
     * Static, so each constructor call replaces the list that every instance of this adapter
     * reads.
     */
    private static ArrayList<DemoList> demoArrayList;
    private LayoutInflater mInflater;

    public DemoListAdapter(Context context,
                           ArrayList<DemoList> results) {
        ctx = context;
        demoArrayList = results;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return demoArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return demoArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns the position, not the row's table id, so the id passed to click listeners is the
        // position as well.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The list view passes back a recycled row view when it has one; only a null means that a
        // new row must be inflated and its children looked up.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.showsync_demo_customlist, parent, false);
            holder = new ViewHolder();
            holder.demoImage = (CustomImageView) convertView
                    .findViewById(R.id.demo_image);
            holder.demoArtist = (TextView) convertView
                    .findViewById(R.id.demo_artist);
            holder.demoSong = (TextView) convertView
                    .findViewById(R.id.demo_song);
            holder.demoPromoLink = (TextView) convertView
                    .findViewById(R.id.demo_link);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Every field is set on each bind, so a recycled view never keeps text or an image from
        // the row it showed before.
        ImageLoader.getInstance().displayImage(demoArrayList.get(position).getDemoImageUrl(), holder.demoImage);
        holder.demoArtist.setText(demoArrayList.get(position).getDemoArtist());
        holder.demoSong.setText(demoArrayList.get(position).getDemoSongName());
        holder.demoPromoLink.setText(demoArrayList.get(position).getDemoPromoUrl());

        return convertView;
    }

    /**
     * Caches the child views of one row view, which is why recycled rows skip findViewById.
     */
    static class  ViewHolder{
        ImageView demoImage;
        TextView demoArtist;
        TextView demoSong;
        TextView demoPromoLink;

    }
}
