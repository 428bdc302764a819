/*
 * Shows the entries a web service returns for the stored referral code. onCreate posts the
 * refer_code preference once through apicall. The reply is parsed as a JSON array of objects, and
 * each entry's username, name and refer_match fill three parallel lists. A static adapter then
 * renders one row per entry with a 1-based rank. A reply that is not such an array shows an error
 * toast, and a network failure shows a retry toast.
 */
package com.peltanix.userapp.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.peltanix.userapp.R;
import com.peltanix.userapp.utils.Functions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyRefers extends AppCompatActivity {

    SharedPreferences prefs;
    ListView listView;
    String url;
    ProgressDialog progressDialog;
    /**
     * Parallel lists indexed alike: position i in each belongs to the same reply entry. Only
     * apicall fills them, and the adapter keeps these same list objects.
     */
    final ArrayList<String> pubga = new ArrayList<>();
    final ArrayList<String> namea = new ArrayList<>();
    final ArrayList<String> match = new ArrayList<>();



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myrefers);
        url = "https://api.example/webservices/"+ getString(R.string.myref_api);
        prefs = getSharedPreferences( "peltanix", MODE_PRIVATE );
        listView = findViewById( R.id.list );
        // Runs once per activity creation, and the lists start empty each time, so the screen
        // shows only the latest reply.
        apicall();

    }

    private void apicall() {

        progressDialog = new ProgressDialog( this );
        progressDialog.setTitle("Loading Data");
        progressDialog.setCancelable( false );
        progressDialog.show();

        RequestQueue requestQueue = Functions.queue(this);
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        Functions.checkVendor(MyRefers.this,response);
                        Log.e("fsd",response);
                        try {
                            JSONArray jsonArray = new JSONArray( response );
                            // If any entry lacks one of the three fields, the JSONException skips
                            // setAdapter, so the list stays empty and the error toast appears.
                            for (int i=0;i<jsonArray.length();i++){
                                JSONObject jsonObject = jsonArray.getJSONObject( i );
                                pubga.add(jsonObject.getString("username"));
                                namea.add(jsonObject.getString("name"));
                                match.add(jsonObject.getString(  "refer_match"));
                            }
                            // An empty array still sets an adapter, which then shows no rows.
                            MyListAdapter adapter = new MyListAdapter( MyRefers.this, pubga,namea,match);
                            listView.setAdapter(adapter);



                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(MyRefers.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        Toast.makeText( MyRefers.this, "Network error please try again", Toast.LENGTH_SHORT ).show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String>  params = new HashMap<String, String>();
                // The code is read from preferences when Volley builds the request body.
                params.put("code", prefs.getString("refer_code",null));



                return params;
            }
        };

        postRequest.setRetryPolicy( new DefaultRetryPolicy(
                0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(postRequest);
    }

    /**
     * Adapter over three parallel lists. The name list goes to the superclass, so the row count
     * follows its size, and getView reads the same position from the other two lists.
     */
    public static class MyListAdapter  extends ArrayAdapter<String> {

        private final Activity context;
        final ArrayList<String> namea;
        final ArrayList<String> pubga;

        final ArrayList<String> match;

        public MyListAdapter(Activity context,ArrayList<String> pubg,ArrayList<String>  name,ArrayList<String>   match) {
            super(context, R.layout.myrefs, name);
            this.context = context;

            this.namea = name;
            this.pubga = pubg;

            this.match =match;

        }

        @NonNull
        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // Each call inflates a fresh row from R.layout.myrefs.
            View rowView = context.getLayoutInflater().inflate(R.layout.myrefs, null, true);
            //this code gets references to the views in the myrefs row layout

            TextView rank  = rowView.findViewById(R.id.rank);
            TextView pubg  = rowView.findViewById(R.id.pubg);
            TextView name  = rowView.findViewById(R.id.name);
            TextView matchx  = rowView.findViewById(R.id.match);




            //this code sets the values of the objects to values from the arrays
            rank.setText(""+(position+1));
            // The rank set just above is position plus one, so position 0 shows "1"; username,
            // name and refer_match all come from that same index.
            pubg.setText(pubga.get(position));
            name.setText(namea.get(position));

            matchx.setText(match.get(position));


            return rowView;
        }
    }
}
