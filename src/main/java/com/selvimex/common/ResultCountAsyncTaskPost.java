/*
 * Runs a background POST to the search-results-count endpoint and shows the returned total in a
 * TextView, with a ProgressBar visible while the request runs. onPreExecute hides the count and
 * shows the spinner. doInBackground parses the response into mizeDomain and stores the total in
 * mCount. onPostExecute then swaps the spinner back for the count. Page size and page index come
 * from the Bundle given to the constructor and are sent as headers.
 */
package com.selvimex.common;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.selvimex.domain.MizeResponse;
import com.selvimex.domain.home.HomeList;
import com.selvimex.networkmanager.MZNetworkResponse;
import com.selvimex.parser.JSONParser;
import com.selvimex.servicemanager.ServiceManager;

import java.util.HashMap;
import java.util.Map;

public class ResultCountAsyncTaskPost extends AsyncTask<Void, Void, String> {

    private Gson gson;

    private boolean mSuccess;
    private Context context;
    private String mParam;
    /**
     * Total records from a successful response; it stays 0 when the call fails or the response has
     * no meta, so the view then shows 0.
     */
    public long mCount = 0;
    private MizeResponse<HomeList> mizeDomain;
    Bundle bundle;

    ProgressBar progBar;
    TextView countView;

    public ResultCountAsyncTaskPost(Context c, String paramj, ProgressBar progBar, TextView countView, Bundle bundles) {

        mSuccess = false;
        context = c;
        mParam = paramj;
        gson = new Gson();
        this.progBar = progBar;
        this.countView = countView;
        this.bundle = bundles;

    }


    @Override
    protected String doInBackground(Void... arg0) {
        return doGetResultCount();
    }

    @Override
    protected void onPreExecute() {
        progBar.setVisibility(View.VISIBLE);
        countView.setVisibility(View.INVISIBLE);
        countView.setText(""+mCount);
    }

    @Override
    public void onPostExecute(String resp) {
        progBar.setVisibility(View.INVISIBLE);
        countView.setVisibility(View.VISIBLE);
        // The displayed value comes from mCount, set during the background step, not from resp,
        // which only carries the failure meta as JSON.
        countView.setText(""+mCount);
    }

    private String doGetResultCount() {

        try {
            Map<String, String> headers = new HashMap<>();

            // Bundle.getInt yields 0 when a key is absent, so a missing pageIndex or pageSize is
            // sent as "0".
            String pageIndex=Integer.toString(bundle.getInt("pageIndex"));
            headers.put("pageSize",Integer.toString(bundle.getInt("pageSize")));
            headers.put("pageIndex",pageIndex);

            MZNetworkResponse response=  ServiceManager.getInstance().getNetworkResponse("/generic/searchResultsCount", "POST",headers,mParam);

            JSONParser<HomeList> parser=  new JSONParser<HomeList>();
            mizeDomain= parser.covertJsonToDomain(response.getData());

            // A null mizeDomain or meta makes checkForSuccess return false through its catch, so a
            // malformed response falls into the failure branch.
            if (checkForSuccess()){
                mSuccess=true;
                if(mizeDomain!=null && mizeDomain.getMeta()!=null) {
                    mCount = mizeDomain.getMeta().getTotalRecords();
                }
            }else{
                mSuccess=false;

                if (mizeDomain!=null){
                   // On failure the meta block is returned serialized as JSON; on success and on
                   // any exception the result is null.
                   return  gson.toJson(mizeDomain.getMeta());
                }
            }

            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return  null;
        }
    }



    public boolean checkForSuccess(){
        try{

            // The match is case-sensitive; a null mizeDomain, meta or status throws here and the
            // catch turns that into false.
            boolean isSuccess=mizeDomain.getMeta().getStatus().equals("SUCCESS");

            //If constructedMizeobject has some meta data and having "Success"
            if(isSuccess){

                return true;

            }else{

                return false;
            }

        }catch(Exception exe){

            exe.getMessage();
            return false;
        }
    }

}
