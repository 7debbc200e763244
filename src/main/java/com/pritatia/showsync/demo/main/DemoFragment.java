/*
 * Shows the demo list and starts playback of a chosen demo. Each new view fetches the demo feed as
 * a JSON array. On success it rebuilds the local demo table from the feed; on failure it reuses
 * whatever that table already holds. Either way it fills the static list view from
 * DemoSQLiteHelper.getAllDemo. Tapping a row calls retrieveDemoFile, which downloads that demo's
 * sequence text into a private file, falling back to an earlier saved copy when the download
 * fails, and then opens AudioSyncSequence.
 */
package com.pritatia.showsync.demo.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.bralavia.util.config.GlobalConfig;
import com.bralavia.util.sequence.AudioSyncSequence;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DemoFragment extends Fragment {

    Context mContext;
    /**
     * The fragment argument representing the section number for a fragment.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";
    /**
     * Static, so it always refers to the list view of the most recently created fragment view.
     * Both response listeners below set its adapter and click listener. onDestroyView clears it.
     */
    public static ListView listView;
    /**
     * Made with each view and used for the list and every demo download. onDestroyView cancels
     * its requests, so that no callback runs without an activity, and stops its threads.
     */
    RequestQueue requestQueue;

    /**
     * Puts the section number in the fragment's argument bundle, which Android keeps when it
     * recreates the fragment, so the value needs no constructor parameter.
     */
    public static DemoFragment newInstance(int sectionNumber) {
        DemoFragment fragment = new DemoFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                         Bundle savedInstanceState) {
        // Inflated without attaching, because the fragment manager adds the returned view to the
        // container itself.
        final View rootView = inflater.inflate(R.layout.showsync_demo, container, false);

        listView = (ListView) rootView.findViewById(R.id.demoListView);

        // A new GlobalConfig is made for each view and for each download, and it supplies only the
        // base addresses.
        GlobalConfig config = new GlobalConfig();
        String url = config.getEngineDemo();

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        final DemoSQLiteHelper db = new DemoSQLiteHelper(getActivity());
                        // Dropping and recreating the table empties it before the refill below, so
                        // the explicit ids inserted here cannot clash with rows left by an earlier
                        // fetch.
                        db.onUpgrade(db.getWritableDatabase(), 1,2);

                        try {
                            JSONArray demoArray = new JSONArray(response);
                            // Entries are stored in feed order with ids i + 1, so a 3-entry feed
                            // gets ids 1, 2 and 3.
                            for(int i=0;i<demoArray.length();i++){

                                JSONObject demoObject = demoArray.getJSONObject(i);

                                // Parsed only to reject entries with a non-numeric id: the
                                // NumberFormatException ends parsing like a JSONException.
                                Integer.valueOf(demoObject.getString("demo_id"));
                                String demo_artist = demoObject.getString("demo_artist");
                                String demo_songname = demoObject.getString("demo_songname");
                                String demo_songurl = demoObject.getString("demo_songurl");
                                String demo_imgurl = demoObject.getString("demo_imgurl");
                                String demo_sequrl = demoObject.getString("demo_sequrl");
                                String demo_promourl = demoObject.getString("demo_promourl");


                                db.createDemo(i+1, demo_artist, demo_songname, demo_songurl, demo_imgurl, demo_sequrl, demo_promourl);
                            }

                            // The list is read back from the table rather than from the parsed
                            // JSON, so this listener and the error listener build their rows the
                            // same way.
                            final ArrayList<DemoList> demoLists = db.getAllDemo();

                            listView.setAdapter(new DemoListAdapter(getActivity(), demoLists));
                            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                                    // With n rows stored newest first, the row at position p has
                                    // id n - p. For example, with 5 rows, position 0 gives id 5
                                    // and position 4 gives id 1. The title is the tapped row's.
                                    retrieveDemoFile(demoLists.size() - position, demoLists.get(position).getDemoSongName());
                                }
                            });
                        } catch (JSONException | NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Shows the rows saved by the last successful fetch. If the database was
                        // never created, opening it runs onCreate, and the list is empty.
                        DemoSQLiteHelper db = new DemoSQLiteHelper(getActivity());
                        final ArrayList<DemoList> demoLists = db.getAllDemo();

                        listView.setAdapter(new DemoListAdapter(getActivity(), demoLists));
                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                                // Uses the same position-to-id mapping as the success listener,
                                // because both lists come from getAllDemo.
                                retrieveDemoFile(demoLists.size() - position, demoLists.get(position).getDemoSongName());
                            }
                        });
                    }
                }
        );
        requestQueue = Volley.newRequestQueue(getActivity());
        stringRequest.setTag(this);
        requestQueue.add(stringRequest);

        return rootView;
    }

    public void retrieveDemoFile(final int idDemo, final String songTitle)  {
        GlobalConfig config = new GlobalConfig();
        // For idDemo 3 this requests getEngineSeqDemo() + "demo/3_demo.txt", and the body is saved
        // as demo_3.txt in the app's private files.
        String url = config.getEngineSeqDemo() + "demo/" + idDemo + "_demo.txt";

        final String filename = "demo_"+ idDemo +".txt";

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            File file = getActivity().getFileStreamPath(filename);
                            // Removes any copy left by an earlier download before the new text is
                            // written.
                            file.delete();
                            FileOutputStream fileout=getActivity().openFileOutput(filename, Context.MODE_PRIVATE);
                            OutputStreamWriter outputWriter=new OutputStreamWriter(fileout);
                            try {
                                outputWriter.write(response);
                            } finally {
                                // Closing the writer flushes it and closes the file stream, even
                                // when the write throws.
                                outputWriter.close();
                            }

                        } catch (IOException e) {
                            e.printStackTrace();
                            Toast.makeText(getActivity(), "Could not save the sequence", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // The player starts only once the write above succeeded.
                        Intent sequenceIntent = new Intent(getActivity(), AudioSyncSequence.class);
                        sequenceIntent.putExtra("SEQUENCE_TYPE", "3");
                        // The id passed to the player is the same number that appears in the saved
                        // file name, demo_<id>.txt.
                        sequenceIntent.putExtra("SEQUENCE_ID", String.valueOf(idDemo));
                        sequenceIntent.putExtra("SEQUENCE_TITLE", songTitle);
                        startActivity(sequenceIntent);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // When the download fails, a file saved by an earlier successful download
                        // of the same id is used instead, and the player starts with the same
                        // extras as in the success path.
                        File file = getActivity().getFileStreamPath(filename);
                        if (file.exists()) {

                            Intent sequenceIntent = new Intent(getActivity(), AudioSyncSequence.class);
                            sequenceIntent.putExtra("SEQUENCE_TYPE", "3");
                            sequenceIntent.putExtra("SEQUENCE_ID", String.valueOf(idDemo));
                            sequenceIntent.putExtra("SEQUENCE_TITLE", songTitle);
                            startActivity(sequenceIntent);

                        } else {
                            // Reached only when there is neither a fresh download nor a saved
                            // copy.
                            CharSequence text = "Please connect to internet";
                            int duration = Toast.LENGTH_SHORT;
                            Toast toast = Toast.makeText(getActivity(), text, duration);
                            toast.show();
                        }
                    }
                }
        );

        stringRequest.setTag(this);
        // Uses the queue made in onCreateView, so this must run while the view exists. The shown
        // code reaches it only from list clicks.
        requestQueue.add(stringRequest);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels only the requests tagged with this fragment; both request builders set that tag.
        requestQueue.cancelAll(this);
        requestQueue.stop();
        // The field is cleared so that it stops holding the destroyed view, and the next
        // onCreateView sets a fresh one.
        listView = null;
    }
}
