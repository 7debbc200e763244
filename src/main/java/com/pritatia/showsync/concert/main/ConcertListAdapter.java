/*
 * Binds a list of ConcertList rows to ListView items, each showing the image, name, artist and
 * date. Views are recycled through a ViewHolder kept in the view's tag. Each bind loads the image
 * with Universal Image Loader and greys it out when the concert's status is 2.
 */
package com.pritatia.showsync.concert.main;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritatia.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

public class ConcertListAdapter extends BaseAdapter {

    Context ctx;
    private LayoutInflater mInflater;
    /**
     * Static, so all adapter instances share one list, and the most recent constructor call
     * replaces it for every instance.
     */
    private static ArrayList<ConcertList> concertArrayList;

    public ConcertListAdapter(Context context, ArrayList<ConcertList> results) {
        ctx = context;
        concertArrayList = results;
        mInflater = LayoutInflater.from(context);
    }

    public int getCount() {
        return concertArrayList.size();
    }
    public Object getItem(int position) {
        return concertArrayList.get(position);
    }
    /**
     * Uses the position as id; the fragment's click handlers ignore this value and read the
     * ConcertList itself.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The loader is configured to cache images on disk; init runs on every getView call with a
        // freshly built configuration.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheOnDisk(true).build();
        ImageLoaderConfiguration imageconfig = new ImageLoaderConfiguration.Builder(
                ctx).defaultDisplayImageOptions(defaultOptions).build();
        ImageLoader.getInstance().init(imageconfig);

        // The inflated row's views are looked up once and kept in the holder, so a recycled
        // convertView skips findViewById.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.showsync_concert_customlist, parent, false);
            holder = new ViewHolder();
            holder.concertImage = (ImageView) convertView.findViewById(R.id.concert_image);
            holder.concertName = (TextView) convertView.findViewById(R.id.concert_event);
            holder.concertArtist = (TextView) convertView.findViewById(R.id.concert_artist);
            holder.concertDate = (TextView) convertView.findViewById(R.id.concert_date);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ImageLoader.getInstance().displayImage(concertArrayList.get(position).getConcertImageLink(), holder.concertImage);

        // Saturation 0 renders the image in greyscale. The else branch sets saturation 1, which
        // leaves colours unchanged; it is needed because recycled views keep the filter from the
        // row they showed before.
        if (concertArrayList.get(position).getConcertStatus() == 2) {
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(0);
            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
            holder.concertImage.setColorFilter(filter);
        } else {
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(1);
            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
            holder.concertImage.setColorFilter(filter);
        }

        holder.concertName.setText(concertArrayList.get(position).getConcertName());
        holder.concertArtist.setText(concertArrayList.get(position).getConcertArtist());
        holder.concertDate.setText(concertArrayList.get(position).getConcertDate());

        return convertView;
    }

    static class ViewHolder {
        ImageView concertImage;
        TextView concertName;
        TextView concertArtist;
        TextView concertDate;
    }
}
