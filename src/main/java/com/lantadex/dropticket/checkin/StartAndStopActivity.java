/*
 * Shows the start-and-stop layout and passes runtime permission results on to the
 * StartAndStopFragment embedded in it.
 */
package com.lantadex.dropticket.checkin;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.lantadex.dropticket.shared.DTActivity;

import app.res.LayoutRes;
import app.res.ViewIds;

public class StartAndStopActivity extends DTActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_start_and_stop);
    }

    @Override
    public void onRequestPermissionsResult(int request, String[] arr, int[] res){
        super.onRequestPermissionsResult(request, arr, res);
        // Forwards the result so the fragment that asked for the permission can act on it; nothing
        // is forwarded when the layout holds no fragment under that id.
        Fragment fragment = (StartAndStopFragment)getSupportFragmentManager().findFragmentById(ViewIds.start_and_stop_fragment);
        if(fragment!=null){
            fragment.onRequestPermissionsResult(request, arr, res);
        }
    }
}
