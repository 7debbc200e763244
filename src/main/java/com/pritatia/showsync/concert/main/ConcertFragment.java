/*
 * Fetches the concert list as a JSON array with a Volley GET to the address GlobalConfig gives,
 * replaces the local SQLite table with it through ConcertSQLiteHelper, and shows the stored rows
 * in the ListView through ConcertListAdapter. When the request fails, the rows kept from the last
 * successful fetch are shown instead, so the list still fills offline. Both paths attach a click
 * handler: status 1 opens SongSelection with ID and STATUS extras, status 2 shows a toast, and any
 * other status does nothing. The request is tagged with the fragment so that onDestroyView can
 * cancel it before the callbacks reach a detached view.
 */
package com.pritatia.showsync.concert.main;

import android.app.ProgressDialog;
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
import com.pritatia.showsync.concert.songselection.SongSelection;
import com.bralavia.util.config.GlobalConfig;
import com.bralavia.util.progressdialog.ProgDialog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConcertFragment extends Fragment {
    /**
     * Static, so every instance of this fragment shares one ListView. The click handlers read
     * items back through it. onDestroyView clears it.
     */
    public static ListView listView;
    private static final String ARG_SECTION_NUMBER = "section_number";
    /**
     * Set from getActivity in onCreateView; the click handlers use it to build their toasts.
     */
    private Context mContext;
    /**
     * Made with each view. onDestroyView cancels its requests, so that no callback runs without an
     * activity, and stops its threads.
     */
    private RequestQueue requestQueue;

    public ConcertFragment() {
    }
    /**
     * Builds the fragment with its section number in the arguments bundle, so the value survives
     * the system recreating the fragment through the empty constructor.
     */
    public static ConcertFragment newInstance(int sectionNumber) {
        ConcertFragment fragment = new ConcertFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.showsync_concert, container, false);
        mContext = getActivity();
        // Both response callbacks dismiss this dialog on every exit, including the parse-failure
        // path.
        final ProgressDialog progDialog = ProgDialog.makeDialog(mContext);
        listView = (ListView) rootView.findViewById(R.id.concertListView);

        GlobalConfig configUrl  = new GlobalConfig();
        String url = configUrl.getEngineConcert();

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public void onResponse(String response) {
                        final ConcertSQLiteHelper db = new ConcertSQLiteHelper(getActivity());
                        // Calling onUpgrade directly drops and recreates the concert table, so
                        // each successful response replaces the cache rather than adding to it;
                        // onUpgrade ignores the version numbers passed.
                        db.onUpgrade(db.getWritableDatabase(), 1, 2);
                        try {
                            JSONArray keys = new JSONArray(response);
                            for (int i = 0; i < keys.length(); i++) {
                                JSONObject c = keys.getJSONObject(i);
                                // concert_id and concert_status arrive as strings and are parsed
                                // here. A non-numeric value throws NumberFormatException, which
                                // ends the refill like a JSONException below.
                                int concert_id = Integer.valueOf(c.getString("concert_id"));
                                int concert_status = Integer.valueOf(c.getString("concert_status"));
                                String concert_name = c.getString("concert_name");
                                String concert_artist = c.getString("concert_artist");
                                String concert_organizer = c.getString("concert_organizer");
                                String concert_date = c.getString("concert_date");
                                String concert_place = c.getString("concert_place");
                                String concert_url = c.getString("concert_url");
                                String concert_imgurl = c.getString("concert_imgurl");
                                String concert_tutorial = c.getString("concert_tutorial");
                                String concert_songname1 = c.getString("concert_songname1");
                                String concert_songurl1 = c.getString("concert_songurl1");
                                String concert_songname2 = c.getString("concert_songname2");
                                String concert_songurl2 = c.getString("concert_songurl2");
                                String concert_songname3 = c.getString("concert_songname3");
                                String concert_songurl3 = c.getString("concert_songurl3");

                                // The JSON index i becomes the row id and concert_id goes into the
                                // unique lmuid column, so for n concerts the ids run 0 to n-1. A
                                // repeated concert_id breaks the UNIQUE constraint, and that row
                                // is not stored.
                                db.createConcert(i, concert_id, concert_status, concert_name, concert_artist, concert_organizer, concert_date, concert_place, concert_url, concert_imgurl, concert_tutorial, concert_songname1, concert_songurl1, concert_songname2, concert_songurl2, concert_songname3, concert_songurl3);
                            }
                            // Reading back from the table rather than from the JSON means both
                            // paths build the list the same way; getAllConcert returns the rows
                            // last to first.
                            final ArrayList<ConcertList> concertList = db.getAllConcert();
                            listView.setAdapter(new ConcertListAdapter(getActivity(), concertList));
                            // One Intent is reused for every click; putExtra overwrites ID and
                            // STATUS each time, so no value from an earlier click is sent.
                            final Intent intent = new Intent(getActivity(), SongSelection.class);

                            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    ConcertList fullObject = (ConcertList) listView.getItemAtPosition(position);
                                    int concertID = fullObject.getConcertID();
                                    // Equals (size - 1) - concertID. With 5 concerts, id 0 gives 4
                                    // and id 4 gives 0; because getAllConcert lists rows in
                                    // reverse, this is the tapped position when the ids run 0 to
                                    // n-1 in cursor order.
                                    int swapConcertID = -(concertID - (concertList.size() - 1));
                                    int status = fullObject.getConcertStatus();

                                    if (status == 1) {
                                        intent.putExtra("ID", String.valueOf(swapConcertID));
                                        intent.putExtra("STATUS", String.valueOf(status));
                                        startActivity(intent);
                                    } else if (status == 2) {
                                        CharSequence text = "You missed this concert :(";
                                        int duration = Toast.LENGTH_SHORT;

                                        Toast toast = Toast.makeText(mContext, text, duration);
                                        toast.show();
                                    }
                                }
                            });
                            progDialog.dismiss();
                        } catch (JSONException | NumberFormatException e) {
                            // If parsing stops partway, rows already inserted stay in the table
                            // and the ListView keeps whatever adapter it had before; the dialog is
                            // still dismissed.
                            e.printStackTrace();
                            progDialog.dismiss();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network failure path: the table is read as the last successful response
                        // left it, and is empty if none has succeeded yet. Nothing is written
                        // here.
                        final ConcertSQLiteHelper db = new ConcertSQLiteHelper(getActivity());
                        final ArrayList<ConcertList> concertList = db.getAllConcert();
                        listView.setAdapter(new ConcertListAdapter(getActivity(), concertList));
                        final Intent intent = new Intent(getActivity(), SongSelection.class);
                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                ConcertList fullObject = (ConcertList) listView.getItemAtPosition(position);
                                int concertID = fullObject.getConcertID();
                                // Same mapping as in the response path: (size - 1) - concertID.
                                int swapConcertID = -(concertID - (concertList.size() - 1));
                                int status = fullObject.getConcertStatus();

                                if (status == 1) {
                                    intent.putExtra("ID", String.valueOf(swapConcertID));
                                    intent.putExtra("STATUS", String.valueOf(status));
                                    startActivity(intent);
                                } else if (status == 2) {
                                    CharSequence text = "You missed this concert :(";
                                    int duration = Toast.LENGTH_SHORT;

                                    Toast toast = Toast.makeText(mContext, text, duration);
                                    toast.show();
                                }
                            }
                        });
                        progDialog.dismiss();
                    }
                });
        requestQueue = Volley.newRequestQueue(getActivity());
        // Tagging with this fragment lets cancelAll(this) in onDestroyView find and drop the
        // request if it has not been delivered yet.
        stringRequest.setTag(this);
        requestQueue.add(stringRequest);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After cancelAll, Volley delivers neither callback for this request; without it a late
        // response would reach listView after it is set to null below.
        requestQueue.cancelAll(this);
        requestQueue.stop();
        listView = null;
    }
}
