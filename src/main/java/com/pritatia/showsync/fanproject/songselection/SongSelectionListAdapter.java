/*
 * Adapts a list of SongSelectionList rows to a ListView. Each row shows its title in the
 * platform's one-line text layout, and row views the list hands back are reused.
 */
package com.pritatia.showsync.fanproject.songselection;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Backs the song ListView: one row a song, showing its title.
 */
public class SongSelectionListAdapter extends BaseAdapter {

    private ArrayList<SongSelectionList> songArrayList;
    private LayoutInflater mInflater;

    public SongSelectionListAdapter(Context context, ArrayList<SongSelectionList> results) {
        // The list is kept by reference, not copied, so later changes by the caller are what the
        // adapter reads.
        songArrayList = results;
        mInflater = LayoutInflater.from(context);
    }

    public int getCount() {
        return songArrayList.size();
    }

    public Object getItem(int position) {
        return songArrayList.get(position);
    }

    public long getItemId(int position) {
        // The position doubles as the id, so ids follow positions rather than songs.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused as is. simple_list_item_1 is a single TextView, which the cast
        // below relies on.
        if (convertView == null) {
            convertView = mInflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView).setText(songArrayList.get(position).getSongTitle());
        return convertView;
    }
}
