/*
 * Shows a concert's image and a list of its songs, then downloads and opens a song's sync sequence
 * when the user taps it. onCreate loads every concert through ConcertSQLiteHelper, picks one by
 * the position in the "ID" extra, and turns its up to three song slots into list rows. A tap
 * builds a file name and a URL from the concert's lmuid and the row number. A successful download
 * is written to private storage before AudioSyncSequence starts. If the download fails, an earlier
 * saved file for the same concert and row is used instead. One RequestQueue serves every tap, and
 * onDestroy cancels its requests and stops it.
 */
package com.pritatia.showsync.concert.songselection;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.pritatia.R;
import com.pritatia.showsync.CustomView.CustomImageView;
import com.pritatia.showsync.concert.main.ConcertList;
import com.pritatia.showsync.concert.main.ConcertSQLiteHelper;
import com.pritatia.showsync.fanproject.songselection.SongSelectionList;
import com.pritatia.showsync.fanproject.songselection.SongSelectionListAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.bralavia.util.config.GlobalConfig;
import com.bralavia.util.progressdialog.ProgDialog;
import com.bralavia.util.sequence.AudioSyncSequence;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

public class SongSelection extends AppCompatActivity {
    Context mContext;
    /**
     * Static, so the list view can be reached through the class itself; the click handler reads
     * the tapped row from it, and onDestroy sets it back to null.
     */
    public static ListView listView;
    /**
     * Used for every song's download. onDestroy cancels its requests, so that no callback runs for
     * a closed screen, and stops its threads.
     */
    RequestQueue requestQueue;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this call and the
        // fullscreen flags come before super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);

        mContext = this;
        requestQueue = Volley.newRequestQueue(mContext);

        Bundle extras = getIntent().getExtras();
        setContentView(R.layout.showsync_fanproject_songselect);

        // Images are cached on disk; this configuration is applied to the shared ImageLoader
        // instance before displayImage is called.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .build();

        ImageLoaderConfiguration imageconfig = new ImageLoaderConfiguration.Builder(getApplication())
                .defaultDisplayImageOptions(options)
                .build();
        ImageLoader.getInstance().init(imageconfig);

        // The concert data comes from ConcertSQLiteHelper in the main package, not from the helper
        // class in this package.
        ConcertSQLiteHelper db = new ConcertSQLiteHelper(mContext);
        ArrayList<ConcertList> concertList = db.getAllConcert();

        // The "ID" extra is parsed as an int and used as a position in the list that getAllConcert
        // returns.
        final int concertID = Integer.valueOf(extras.getString("ID"));
        final int lmuID = concertList.get(concertID).getConcertLMUID();
        String imageURL = concertList.get(concertID).getConcertImageLink();
        String songname1 = concertList.get(concertID).getConcertSongName1();
        String songurl1 = concertList.get(concertID).getConcertSongURL1();
        String songname2 = concertList.get(concertID).getConcertSongName2();
        String songurl2 = concertList.get(concertID).getConcertSongURL2();
        String songname3 = concertList.get(concertID).getConcertSongName3();
        String songurl3 = concertList.get(concertID).getConcertSongURL3();

        CustomImageView selectSongImage = (CustomImageView)findViewById(R.id.fanProjectImage);
        ImageLoader.getInstance().displayImage(imageURL, selectSongImage);

        ArrayList<SongSelectionList> results = new ArrayList<SongSelectionList>();

        SongSelectionList songSelection = new SongSelectionList();

        int songNumber;

        // The count is set by the highest non-empty slot. For example, titles "A", "B" and "" give
        // 2 rows. A non-empty third title gives 3 rows even when the second is empty, and song 1
        // is always listed.
        if (!songname3.matches("")){
            songNumber = 3;
        } else if (!songname2.matches("")){
            songNumber = 2;
        } else {
            songNumber = 1;
        }
        // Each case adds rows in slot order, starting from song 1, and makes a new
        // SongSelectionList before each add so the rows are separate objects; a row's position
        // later becomes its sequence number.
        switch (songNumber){
            case 3:
                songSelection.setLMUID(lmuID);
                songSelection.setSongTitle(songname1);
                songSelection.setSongURL(songurl1);
                results.add(songSelection);
                songSelection = new SongSelectionList();
                songSelection.setLMUID(lmuID);
                songSelection.setSongTitle(songname2);
                songSelection.setSongURL(songurl2);
                results.add(songSelection);
                songSelection = new SongSelectionList();
                songSelection.setLMUID(lmuID);
                songSelection.setSongTitle(songname3);
                songSelection.setSongURL(songurl3);
                results.add(songSelection);
                break;
            case 2:
                songSelection.setLMUID(lmuID);
                songSelection.setSongTitle(songname1);
                songSelection.setSongURL(songurl1);
                results.add(songSelection);
                songSelection = new SongSelectionList();
                songSelection.setLMUID(lmuID);
                songSelection.setSongTitle(songname2);
                songSelection.setSongURL(songurl2);
                results.add(songSelection);
                break;
            case 1:
                songSelection.setLMUID(lmuID);
                songSelection.setSongTitle(songname1);
                songSelection.setSongURL(songurl1);
                results.add(songSelection);
                break;
        }

        listView = (ListView)findViewById(R.id.fanProjectSongListView);
        listView.setAdapter(new SongSelectionListAdapter(SongSelection.this, results));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {

                // The dialog is dismissed at the end of whichever callback runs, on both the
                // success path and the error path.
                final ProgressDialog progDialog = ProgDialog.makeDialog(mContext);
                SongSelectionList fullObject = (SongSelectionList) listView.getItemAtPosition(position);
                final int lmuID = fullObject.getLMUID();
                final String songTitle = fullObject.getSongTitle();
                // The cache name depends only on the concert and the row, not on the title: lmuID
                // 42 and the second row give "concert_42_2.txt".
                final String filename = "concert_"+lmuID+"_"+(position+1)+".txt";

                GlobalConfig config = new GlobalConfig();
                String globalurl = config.getEngineSongConcert();
                // The same row number chooses the remote file: lmuID 42 and the second row give
                // the base URL followed by "lmu_42/seq2.txt".
                String url = globalurl+"lmu_"+lmuID+"/seq"+(position+1)+".txt";

                StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                        new Response.Listener<String>() {

                            @Override
                            public void onResponse(String response) {
                                try {
                                    // replace any cached copy of the sequence
                                    File file = mContext.getFileStreamPath(filename);
                                    file.delete();
                                    // The response is written with the platform's default charset,
                                    // and the finally block closes the writer and its stream even
                                    // if the write throws.
                                    FileOutputStream fileout = mContext.openFileOutput(filename, Context.MODE_PRIVATE);
                                    OutputStreamWriter outputWriter = new OutputStreamWriter(fileout);
                                    try {
                                        outputWriter.write(response);
                                    } finally {
                                        outputWriter.close();
                                    }

                                    // The extras are all strings and carry the same concert id and
                                    // row number that formed the saved file name.
                                    Intent sequenceIntent = new Intent(mContext, AudioSyncSequence.class);
                                    sequenceIntent.putExtra("SEQUENCE_TYPE", "1");
                                    sequenceIntent.putExtra("CONCERT_ID", String.valueOf(lmuID));
                                    sequenceIntent.putExtra("SEQUENCE_NUMBER", String.valueOf(position+1));
                                    sequenceIntent.putExtra("SEQUENCE_TITLE", songTitle);
                                    startActivity(sequenceIntent);

                                } catch (IOException e) {
                                    e.printStackTrace();
                                    // When saving fails, the sequence screen is not opened, and
                                    // only this message is shown.
                                    Toast.makeText(mContext, "Could not save the sequence", Toast.LENGTH_SHORT).show();
                                }
                                progDialog.dismiss();
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // fall back to a previously downloaded sequence
                                File file = mContext.getFileStreamPath(filename);
                                // The file is there when an earlier download for the same concert
                                // and row was saved, so a sequence can be opened without a
                                // connection.
                                if (file.exists()) {
                                    Intent sequenceIntent = new Intent(mContext, AudioSyncSequence.class);
                                    sequenceIntent.putExtra("SEQUENCE_TYPE", "1");
                                    sequenceIntent.putExtra("CONCERT_ID", String.valueOf(lmuID));
                                    sequenceIntent.putExtra("SEQUENCE_NUMBER", String.valueOf(position + 1));
                                    sequenceIntent.putExtra("SEQUENCE_TITLE", songTitle);
                                    startActivity(sequenceIntent);
                                } else {
                                    CharSequence text = "Please connect to internet";
                                    int duration = Toast.LENGTH_SHORT;

                                    Toast toast = Toast.makeText(mContext, text, duration);
                                    toast.show();
                                }
                                progDialog.dismiss();
                            }
                        });


                // The tag is the activity itself, so that requestQueue.cancelAll(this) in
                // onDestroy matches every request added here.
                stringRequest.setTag(SongSelection.this);
                requestQueue.add(stringRequest);

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        requestQueue.cancelAll(this);
        requestQueue.stop();
        // Clearing the static field stops the class from keeping this screen's list view after the
        // activity is destroyed.
        listView = null;
    }
}
