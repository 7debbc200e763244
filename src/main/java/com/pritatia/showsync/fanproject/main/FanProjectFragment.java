/*
 * Shows a list of fan projects fetched from a web endpoint, and keeps them in a local SQLite table
 * so the last good list can still be shown when the request fails. onCreateView inflates the
 * layout, points the static listView at it, configures the shared image loader and queues one
 * Volley GET. On success the callback empties the table, stores each array element with its index
 * as row id, reads the rows back in reverse order and binds them through FanProjectListAdapter. On
 * failure it binds whatever the table already holds. On both paths, tapping a status 1 project
 * opens SongSelection with a mirrored index, and tapping a status 2 project shows a toast;
 * onDestroyView cancels the tagged request, stops the queue and drops the view reference.
 */
package com.pritatia.showsync.fanproject.main;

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
import com.pritatia.showsync.fanproject.songselection.SongSelection;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.bralavia.util.config.GlobalConfig;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FanProjectFragment extends Fragment {

    /**
     * Bundle key under which newInstance stores the section number.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";


    /**
     * Activity captured in onCreateView; the click handlers use it to build their toasts.
     */
    Context mContext;
    /**
     * Static, so the request callbacks always fill the ListView assigned by the most recent
     * onCreateView. onDestroyView clears it.
     */
    public static ListView listView;
    /**
     * Made with each view. onDestroyView cancels its requests, so that no callback runs without an
     * activity, and stops its threads.
     */
    RequestQueue requestQueue;

    /**
     * Builds the fragment through setArguments rather than a constructor argument, because the
     * framework restores the arguments bundle when it recreates the fragment with the empty
     * constructor.
     */
    public static FanProjectFragment newInstance(int sectionNumber) {
        FanProjectFragment fragment = new FanProjectFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Public no-argument constructor that the framework calls when it re-instantiates the
     * fragment.
     */
    public FanProjectFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.showsync_fanproject, container, false);
        mContext = getActivity();
        listView = (ListView) rootView.findViewById(R.id.fanProjectListView);

        //IMAGELOADER
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .build();
        ImageLoaderConfiguration imageconfig = new ImageLoaderConfiguration.Builder(mContext)
                .defaultDisplayImageOptions(defaultOptions)
                .build();
        // Configures the process-wide ImageLoader with disk caching before the adapter calls
        // displayImage; the adapter builds and passes the same configuration.
        ImageLoader.getInstance().init(imageconfig);

        //CALL FOR FANPROJECTS
        GlobalConfig config = new GlobalConfig();
        // Endpoint address comes from GlobalConfig; the response is expected to be a JSON array of
        // project objects.
        String url = config.getEngineProject();
        // Volley delivers both callbacks on the main thread, which is why they can touch listView
        // and start activities directly.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {

                    public void onResponse(String response) {


                        //CREATE SQLITE ENTRY - TABLE
                        FanProjectSQLiteHelper db = new FanProjectSQLiteHelper(getActivity());
                        //DROP TABLE
                        try {
                            // Calling onUpgrade drops and recreates the fans table, so this
                            // response replaces the stored rows instead of adding to them.
                            // Otherwise the new ids 0..n-1 and project_ids would collide with old
                            // rows and those inserts would be rejected. A failure here is ignored
                            // and inserting continues.
                            db.onUpgrade(db.getWritableDatabase(), 1, 2);
                        } catch (Exception ex) {
                        }


                        //CREATE JSON ARRAY
                        try {
                            // Anything other than a top-level JSON array throws JSONException
                            // here. That leaves the table already emptied and the list unchanged.
                            JSONArray keys = new JSONArray(response);


                            // Index i becomes the row id, so ids run 0..n-1 in response order; the
                            // mirroring in the click handler depends on this numbering.
                            for (int i = 0; i < keys.length(); i++) {
                                JSONObject c = keys.getJSONObject(i);

                                // project_id and project_status must hold integer text. getString
                                // also turns JSON numbers into text, so plain numbers are fine.
                                // Other text throws NumberFormatException, caught like a
                                // JSONException below.
                                int project_id = Integer.valueOf(c.getString("project_id"));
                                int project_status = Integer.valueOf(c.getString("project_status"));
                                // getString throws JSONException for a missing key, which ends the
                                // loop; rows inserted for earlier elements stay in the table.
                                String project_concert = c.getString("project_concert");
                                String project_artist = c.getString("project_artist");
                                String project_fanbase = c.getString("project_fanbase");
                                String project_name = c.getString("project_name");
                                String project_date = c.getString("project_date");
                                String project_place = c.getString("project_place");
                                String project_url = c.getString("project_url");
                                String project_imgurl = c.getString("project_imgurl");
                                String project_tutorial = c.getString("project_tutorial");
                                String project_songname1 = c.getString("project_songname1");
                                String project_songurl1 = c.getString("project_songurl1");
                                String project_songname2 = c.getString("project_songname2");
                                String project_songurl2 = c.getString("project_songurl2");
                                String project_songname3 = c.getString("project_songname3");
                                String project_songurl3 = c.getString("project_songurl3");


                                //INSERT ENTRY
                                db.createFans(
                                        i,
                                        project_id,
                                        project_status,
                                        project_concert,
                                        project_artist,
                                        project_fanbase,
                                        project_name,
                                        project_date,
                                        project_place,
                                        project_url,
                                        project_imgurl,
                                        project_tutorial,
                                        //GATHER ALL SONGS
                                        project_songname1,
                                        project_songurl1,
                                        project_songname2,
                                        project_songurl2,
                                        project_songname3,
                                        project_songurl3);


                            }

                            //CALL FOR STATEMENTS
                            final ArrayList<FanProjectList> projectList = db.getAllFans();

                            //CALL FOR ADAPTER
                            FanProjectListAdapter adapter = new FanProjectListAdapter(getActivity(), projectList);
                            // getAllFans returns rows last to first, so the final element of the
                            // response is shown at the top. Example: a response [A,B,C] shows C,
                            // B, A.
                            listView.setAdapter(adapter);

                            //CALL FOR LISTENER
                            final Intent intent = new Intent(getActivity(), SongSelection.class);


                            //CALL FOR INTENT
                            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                // position indexes the adapter's list; because the adapter's
                                // getItemId returns the position, rowId carries the same number.
                                @Override
                                public void onItemClick(AdapterView<?> AdapterView, View view, int position, long rowId) {

                                    //CALL FOR POSITION OBJECT
                                    // With ids 0..n-1 and the list reversed, n-1-id equals the
                                    // clicked position. Example: 5 rows, the top row has id 4 and
                                    // sends "0". The bottom row has id 0 and sends "4".
                                    FanProjectList fullObject = (FanProjectList) listView.getItemAtPosition(position);
                                    //GET ID
                                    int projectID = fullObject.getFanProjectID();
                                    //MIRROR ID AGAINST LIST SIZE
                                    int swapProjectID = -(projectID - (projectList.size()-1));
                                    //GET STATUS
                                    int status = fullObject.getFanProjectStatus();
                                    //HANDLE IF ITEM CHOSEN IS ACTIVE
                                    if (status == 1) {
                                        //PUT STRING ID
                                        intent.putExtra("ID", String.valueOf(swapProjectID));
                                        // Both extras are passed as strings. The Intent is built
                                        // once per response, so each click overwrites the extras
                                        // left by the previous one.
                                        intent.putExtra("STATUS", String.valueOf(status));
                                        startActivity(intent);
                                    }
                                    //IN CASE CHOSEN ITEM IS NOT ACTIVE
                                    else if (status == 2) {
                                        // Only status 2 shows this toast; any status other than 1
                                        // or 2 makes the click do nothing.
                                        CharSequence text = "You missed this project :(";
                                        int duration = Toast.LENGTH_SHORT;
                                        Toast toast = Toast.makeText(mContext, text, duration);
                                        toast.show();
                                    }


                                }
                            });

                        } catch (JSONException | NumberFormatException e) {
                            // After a parse error no adapter is set, so the list keeps its
                            // previous content. Rows stored before the failing element remain for
                            // a later error path to show.
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {

                    //IN CASE OF REQUEST ERROR, USE STORED DATA
                    public void onErrorResponse(VolleyError error) {


                        //CALL FOR SQLITE TABLE
                        FanProjectSQLiteHelper db = new FanProjectSQLiteHelper(getActivity());
                        // Reads the rows left by the last successful load; on a first run with no
                        // such load the table is freshly created and empty, giving an empty list.
                        final ArrayList<FanProjectList> projectList = db.getAllFans();


                        //CALL FOR ADAPTER
                        FanProjectListAdapter adapter = new FanProjectListAdapter(getActivity(), projectList);
                        // Same adapter and ordering as the success path, only fed from stored
                        // rows.
                        listView.setAdapter(adapter);


                        //CALL FOR LISTENER
                        final Intent intent = new Intent(getActivity(), SongSelection.class);


                        //CALL FOR INTENT
                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            // Same status rules as the success path: 1 starts SongSelection, 2
                            // shows a toast, anything else is ignored.
                            @Override
                            public void onItemClick(AdapterView<?> AdapterView, View view, int position, long rowId) {

                                //CALL FOR POSITION OBJECT
                                // Same mirroring as the success path: n-1-id, e.g. 5 rows with id
                                // 4 on top gives "0".
                                FanProjectList fullObject = (FanProjectList) listView.getItemAtPosition(position);
                                //GET ID
                                int projectID = fullObject.getFanProjectID();
                                //MIRROR ID AGAINST LIST SIZE
                                int swapProjectID = -(projectID - (projectList.size()-1));
                                //GET STATUS
                                int status = fullObject.getFanProjectStatus();
                                //HANDLE IF ITEM CHOSEN IS ACTIVE
                                if (status == 1) {
                                    //PUT STRING ID
                                    intent.putExtra("ID", String.valueOf(swapProjectID));
                                    // Extras are strings here as well, matching what SongSelection
                                    // receives from the success path.
                                    intent.putExtra("STATUS", String.valueOf(status));
                                    startActivity(intent);
                                }
                                //IN CASE CHOSEN ITEM IS NOT ACTIVE
                                else if (status == 2) {
                                    CharSequence text = "You missed this project :(";
                                    int duration = Toast.LENGTH_SHORT;
                                    Toast toast = Toast.makeText(mContext, text, duration);
                                    toast.show();
                                }


                            }
                        });

                    }
                }
        );

        //ADD TO VOLLEY API MANAGER
        requestQueue = Volley.newRequestQueue(getActivity());
        // Tagging the request with this fragment lets cancelAll(this) in onDestroyView match only
        // this request.
        stringRequest.setTag(this);
        requestQueue.add(stringRequest);


        //RETURN LAYOUT
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        requestQueue.cancelAll(this);
        requestQueue.stop();
        listView = null;
    }
}
