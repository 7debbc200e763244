/*
 * Shows a fan project's image and the one to three songs stored for it, and opens the sequence
 * player for the song the user taps. onCreate picks the project by position from
 * FanProjectSQLiteHelper.getAllFans using the "ID" extra, builds one SongSelectionList entry per
 * used song slot and binds them to the list view. A tap downloads that song's sequence text with
 * Volley, saves it to app-private storage and then starts AudioSyncSequence. If the download
 * fails, a copy saved by an earlier tap is used instead. onDestroy cancels the pending downloads
 * tagged with this activity and clears the static list view.
 */
package com.pritatia.showsync.fanproject.songselection;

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
import com.pritatia.showsync.fanproject.main.FanProjectList;
import com.pritatia.showsync.fanproject.main.FanProjectSQLiteHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.bralavia.util.config.GlobalConfig;
import com.bralavia.util.sequence.AudioSyncSequence;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

public class SongSelection extends AppCompatActivity {

    /**
     * Holds the same object as this activity, so the anonymous listeners below can reach it where
     * this would refer to the listener itself.
     */
    Context mContext;
    /**
     * Static, so the item click listener reads its entries straight from this field.
     */
    public static ListView listView;
    /**
     * Used for every song's download. onDestroy cancels its requests, so that no callback runs for
     * a closed screen, and stops its threads.
     */
    RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //full screen
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Both window changes come before setContentView, because requestWindowFeature must be
        // called before the content is set.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);
        mContext = this;
        // Created before the list gets its click listener, because every tap adds a request to
        // this queue.
        requestQueue = Volley.newRequestQueue(mContext);
        //get extras
        Bundle extras = getIntent().getExtras();
        //set the view to the song selection layout
        setContentView(R.layout.showsync_fanproject_songselect);

        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .build();

        ImageLoaderConfiguration imageconfig = new ImageLoaderConfiguration.Builder(getApplication())
                .defaultDisplayImageOptions(defaultOptions)
                .build();

        // Configures the process-wide ImageLoader singleton with the disk-caching defaults built
        // above, before displayImage is called on it.
        ImageLoader.getInstance().init(imageconfig);

        //get project data from DB
        FanProjectSQLiteHelper db = new FanProjectSQLiteHelper(mContext);
        ArrayList<FanProjectList>projectList =db.getAllFans();

        //further assignments
        int projectID = Integer.valueOf(extras.getString("ID"));
        // The "ID" extra is used as an index into the list returned by getAllFans, not matched
        // against a stored id. It must therefore be a decimal string from 0 to the list size minus
        // one, or this line or the parse just above throws.
        final int lmuID =projectList.get(projectID).getFanProjectLMUID();
        String imageURL = projectList.get(projectID).getFanProjectImageLink();
        String songname1 = projectList.get(projectID).getFanProjectSongName1();
        String songurl1 = projectList.get(projectID).getFanProjectSongURL1();
        String songname2 = projectList.get(projectID).getFanProjectSongName2();
        String songurl2 = projectList.get(projectID).getFanProjectSongURL2();
        String songname3 = projectList.get(projectID).getFanProjectSongName3();
        String songurl3 = projectList.get(projectID).getFanProjectSongURL3();

        CustomImageView selectSongImage = (CustomImageView)findViewById(R.id.fanProjectImage);

        ImageLoader.getInstance().displayImage(imageURL, selectSongImage);

        //create an array to hold all content
        ArrayList <SongSelectionList>results = new  ArrayList<SongSelectionList>();
        SongSelectionList sr1 = new SongSelectionList();
        int songNumber;

        // matches("") is true only for an empty name, so the highest non-empty slot sets the
        // count. Names "A", "", "C" give 3 and list a middle entry with an empty title, while "A",
        // "B", "" give 2. None of the names may be null, or matches throws.
        if(!songname3.matches(""))
            songNumber = 3;
        else if(!songname2.matches(""))
            songNumber = 2;
        else
            songNumber = 1;

        switch (songNumber) {
            case 1:
                sr1.setLMUID(lmuID);
                sr1.setSongTitle(songname1);
                sr1.setSongURL(songurl1);

                results.add(sr1);
                break;
            case 2:
                sr1.setLMUID(lmuID);
                sr1.setSongTitle(songname1);
                sr1.setSongURL(songurl1);

                results.add(sr1);

                // A new object is needed before the second entry. Reusing the first one would add
                // the same instance twice and overwrite song 1's title and URL with song 2's.
                sr1 = new SongSelectionList();
                sr1.setLMUID(lmuID);
                sr1.setSongTitle(songname2);
                sr1.setSongURL(songurl2);

                results.add(sr1);

                break;
            case 3:
                sr1.setLMUID(lmuID);
                sr1.setSongTitle(songname1);
                sr1.setSongURL(songurl1);

                results.add(sr1);

                SongSelectionList sr2 = new SongSelectionList();
                sr2.setLMUID(lmuID);
                sr2.setSongTitle(songname2);
                sr2.setSongURL(songurl2);

                results.add(sr2);


                SongSelectionList sr3 = new SongSelectionList();
                sr3.setLMUID(lmuID);
                sr3.setSongTitle(songname3);
                sr3.setSongURL(songurl3);

                results.add(sr3);

                break;
        }


        listView = (ListView) findViewById(R.id.fanProjectSongListView);

        //adapter attach
        listView.setAdapter(new SongSelectionListAdapter(this, results));
        //onclick listener:
        listView.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, final View view,
                                            final int position, long id) {

                        // Select the item view
                        // The cast holds as long as the adapter returns the SongSelectionList
                        // entries from results.
                        SongSelectionList fullObject = (SongSelectionList) listView.getItemAtPosition(position);
                        // Every entry was given the same lmuID in onCreate, so this value equals
                        // the outer one.
                        final int lmuID = fullObject.getLMUID();
                        final String songTitle = fullObject.getSongTitle();
                        // position+1 is the song slot number, which holds because results was
                        // filled in slot order. For lmuID 42 and the first row, the file is
                        // project_42_1.txt and the URL ends in lmu_42/seq1.txt.
                        final String filename = "project_"+lmuID+"_"+(position+1)+".txt";

                        //get file from internet URL project
                        GlobalConfig config = new GlobalConfig();
                        String url  = config.getEngineSeqProject()+"lmu_"+lmuID+"/seq"+(position+1)+ ".txt";

                        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                                new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {

                                        try {
                                            File file = mContext.getFileStreamPath(filename);

                                            //to always overwrite with new contexts
                                            file.delete();

                                            // The text is written with the platform default
                                            // charset. It is flushed to storage by close in the
                                            // finally block, which also releases the stream when
                                            // write throws.
                                            FileOutputStream fileout=mContext.openFileOutput(filename, Context.MODE_PRIVATE);
                                            OutputStreamWriter outputWriter=new OutputStreamWriter(fileout);
                                            try {
                                                outputWriter.write(response);
                                            } finally {
                                                outputWriter.close();
                                            }

                                            //instantiate sequence player
                                            Intent intent = new Intent(mContext, AudioSyncSequence.class);
                                            // CONCERT_ID and SEQUENCE_NUMBER are passed as strings
                                            // and carry the same lmuID and slot number that built
                                            // the saved file name.
                                            intent.putExtra("SEQUENCE_TYPE","2");
                                            intent.putExtra("CONCERT_ID", String.valueOf(lmuID));
                                            intent.putExtra("SEQUENCE_NUMBER",String.valueOf(position+1));
                                            intent.putExtra("SEQUENCE_TITLE",songTitle);
                                            // The player starts only after the file is fully
                                            // written. If writing fails, a toast says so and
                                            // nothing starts.
                                            startActivity(intent);


                                        } catch (IOException e) {
                                            e.printStackTrace();
                                            Toast.makeText(mContext, "Could not save the sequence", Toast.LENGTH_SHORT).show();
                                        }


                                    }
                                }, new Response.ErrorListener() {
                            // Volley calls this for any failure, including no connection, timeouts
                            // and HTTP error statuses. The fallback is the file saved by an
                            // earlier successful download of the same slot, so it can be older
                            // than the server copy.
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                //get from file storage
                                File file = mContext.getFileStreamPath(filename);
                                if (file.exists()) {
                                    //instantiate sequence player
                                    Intent intent = new Intent(mContext, AudioSyncSequence.class);
                                    intent.putExtra("SEQUENCE_TYPE", "2");
                                    intent.putExtra("CONCERT_ID", String.valueOf(lmuID));
                                    intent.putExtra("SEQUENCE_NUMBER",String.valueOf(position+1));
                                    intent.putExtra("SEQUENCE_TITLE",songTitle);
                                    startActivity(intent);
                                } else {
                                    // Reached only when the request failed and this slot has never
                                    // been saved, so there is nothing to play.
                                    CharSequence text="Please connect to internet";
                                    int duration=Toast.LENGTH_SHORT;

                                    Toast toast =Toast.makeText(mContext,text,duration);
                                    toast.show();
                                }

                            }
                        });

                        // Add the request to the RequestQueue.
                        stringRequest.setTag(SongSelection.this);
                        // The tag is this activity instance, the same object onDestroy passes to
                        // cancelAll, so every download still pending from this screen is cancelled
                        // there.
                        requestQueue.add(stringRequest);

                    }
                });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        requestQueue.cancelAll(this);
        requestQueue.stop();
        // Clears the static field, which would otherwise keep this activity's list view, and
        // through it the activity, reachable after the activity is destroyed.
        listView = null;
    }
}
