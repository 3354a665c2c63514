/*
 * Reloads the schedule off the main thread and reports the outcome back on it. doInBackground asks
 * the shared Schedule instance to retrieve synchronously and turns its boolean into an empty
 * string for success or null for failure. onPostExecute maps that to the optional callback, with a
 * toast on failure.
 */
package com.renviro.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.renviro.Util.Schedule;

public class ReloadSchedule extends AsyncTask<Void, Void, String> {
    private Context context;
    private ReloadScheduleCallback callback;

    public ReloadSchedule(Context context, ReloadScheduleCallback callback){
        this.context = context;
        this.callback = callback;
    }

    @Override
    protected String doInBackground(Void... params) {

        if(Schedule.getInstance(context).retrieveSynchronously(context)){
            return "";
        }else{
            return null;
        }


    }

    @Override
    protected void onPostExecute(String result) {
        // Only null marks failure; the empty string carries no data and just signals success.
        if(result != null){

            if(callback != null)
                callback.onSuccess();
        }else{
            // On failure a toast is shown and the caller told.
            Toast.makeText(context, "Failed to retrieve your schedule", Toast.LENGTH_SHORT).show();
            if(callback != null)
                callback.onError();
        }
    }

    public interface ReloadScheduleCallback{
        void onSuccess();
        void onError();
    }
}
