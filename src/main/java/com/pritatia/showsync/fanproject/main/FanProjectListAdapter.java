/*
 * Binds a list of FanProjectList items to rows of the fan project ListView, each showing an image,
 * the concert, the date and the fanbase. Row views are recycled through a ViewHolder kept in the
 * view's tag, so findViewById runs only when a row is first inflated. Projects with status 2 get
 * their image fully desaturated, and all others get an identity colour filter.
 */
package com.pritatia.showsync.fanproject.main;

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

public class FanProjectListAdapter extends BaseAdapter {
    /**
     * Static, so it is shared by every instance; constructing a new adapter replaces the list that
     * earlier adapters read as well.
     */
    private static ArrayList<FanProjectList> fansArrayList;
    private LayoutInflater mInflater;
    Context ctx;

    public FanProjectListAdapter(Context context,ArrayList<FanProjectList> results) {
        ctx=context;
        fansArrayList = results;
        mInflater = LayoutInflater.from(context);
    }

    public int getCount() {
        return fansArrayList.size();
    }

    public Object getItem(int position) {
        return fansArrayList.get(position);
    }

    /**
     * Returns the position as the id, so the row id an item click receives equals its position.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;

        //IMAGELOADER
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .build();
        ImageLoaderConfiguration imageconfig = new ImageLoaderConfiguration.Builder(ctx)
                .defaultDisplayImageOptions(defaultOptions)
                .build();
        // ImageLoader must have a configuration before displayImage is called below; this repeats
        // the fragment's disk-caching setup.
        ImageLoader.getInstance().init(imageconfig);

        // A null convertView means a fresh row: inflate it and cache its child views in a holder;
        // otherwise reuse the holder stored in the tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.showsync_fanproject_customlist, parent, false);
            holder = new ViewHolder();
            holder.fansImage = (ImageView) convertView.findViewById(R.id.fans_image);
            holder.fansConcert = (TextView) convertView.findViewById(R.id.fans_event);
            holder.fanDate = (TextView) convertView.findViewById(R.id.fans_date);
            holder.fanBaseName = (TextView) convertView.findViewById(R.id.fans_fanbase);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        try {
            // An OutOfMemoryError while starting the image load is caught so the row's text below
            // is still bound.
            ImageLoader.getInstance().displayImage(fansArrayList.get(position).getFanProjectImageLink(), holder.fansImage);
        }catch (OutOfMemoryError e){}
        //IF PROJECT IS INACTIVE LOOK OLD/GRAYSCALE
        if (fansArrayList.get(position).getFanProjectStatus() == 2){
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(0);

            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
            holder.fansImage.setColorFilter(filter);
        }
        else{
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(1);

            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
            holder.fansImage.setColorFilter(filter);

        }

        holder.fanDate.setText(fansArrayList.get(position).getFanProjectDate());
        holder.fansConcert.setText(fansArrayList.get(position).getFanProjectConcert());
        holder.fanBaseName.setText(fansArrayList.get(position).getFanProjectFanBase());

        return convertView;
    }

    /**
     * Adds fb to the red, green and blue channels while leaving alpha alone. Example: with fb =
     * 40, a pixel with red 100 becomes 140, results clamp at 255, and a negative fb darkens.
     */
    public static ColorMatrixColorFilter setBrightness(int fb) {
        ColorMatrix cmB = new ColorMatrix();
        float[] matrixValuesB = new float[] {
                1, 0, 0, 0, fb,
                0, 1, 0, 0, fb,
                0, 0, 1, 0, fb,
                0, 0, 0, 1, 0 };
        cmB.set(matrixValuesB);


        // Create a filter matrix for shifting the brightness

        return new ColorMatrixColorFilter(cmB);
    }

    static class ViewHolder {
        ImageView fansImage;
        TextView fansConcert;
        TextView fanDate;
        TextView fanBaseName;
    }
}
