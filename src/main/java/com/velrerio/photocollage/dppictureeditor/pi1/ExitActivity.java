/*
 * Shows a full-screen exit screen with a list of more apps and a label that appears while the
 * device has no network. The label's initial state is set in onCreate and later updated through
 * ConnectivityChangeReceiver, whose static listener and broadcast registration live only between
 * onStart and onStop. The close button returns result 206 and dismisses only this screen. The exit
 * button and Back also finish SelectBeautyImage.localActivity and then end the whole process.
 */
package com.velrerio.photocollage.dppictureeditor.pi1;

import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrerio.receiver.ConnectivityChangeReceiver;
import com.twotoasters.jazzylistview.recyclerview.JazzyRecyclerViewScrollListener;

public class ExitActivity extends AppCompatActivity implements ConnectivityChangeReceiver.ConnectivityReceiverListener {
    private final ConnectivityChangeReceiver connectivityReceiver = new ConnectivityChangeReceiver();
    private TextView noNetworkLabel;

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        if (isConnected) {
            if (noNetworkLabel != null) noNetworkLabel.setVisibility(View.GONE);
            return;
        }
        noNetworkLabel.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The receiver reaches this instance through a static field, which onStop clears so that a
        // stopped activity gets no updates.
        ConnectivityChangeReceiver.connectivityReceiverListener = this;
        try {
            // Any registration error is swallowed, leaving the label at whatever state onCreate
            // set.
            registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        ConnectivityChangeReceiver.connectivityReceiverListener = null;
        try {
            // The catch absorbs the exception that unregisterReceiver throws when the receiver was
            // never registered, such as after a failed registration in onStart.
            unregisterReceiver(connectivityReceiver);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exit);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        noNetworkLabel = findViewById(R.id.noNetworkText);
        // This sets the label from the current connectivity before any broadcast arrives.
        if (ConnectivityChangeReceiver.isConnected()) noNetworkLabel.setVisibility(View.GONE);
        else noNetworkLabel.setVisibility(View.VISIBLE);

        //onCloseClickedButton
        ImageView btnClose = findViewById(R.id.imgClose);
        btnClose.setOnClickListener((view) -> onCloseClicked(view));

        //onExitClickedButton
        ImageView btnExit = findViewById(R.id.imgOk);
        btnExit.setOnClickListener((view) -> onExitClicked(view));

        //more apps
        RecyclerView recyclerView = findViewById(R.id.recyclerViewAds);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new CloseAdsAdapter(this));
        // Any failure while setting up the scroll animation is ignored, and the list still works
        // without it.
        try {
            JazzyRecyclerViewScrollListener listener = new JazzyRecyclerViewScrollListener();
            recyclerView.addOnScrollListener(listener);
            listener.setTransitionEffect(2);
        } catch (Exception ignored) { }
    }


    private void onCloseClicked(View v) {
        // Code 206 goes back to the activity that started this one for a result, and only this
        // screen closes.
        setResult(206);
        finish();
    }

    private void onExitClicked(View v) {
        // The other activity is finished first so that nothing of the app stays on the back stack
        // when the process ends.
        SelectBeautyImage.localActivity.finish();
        finish();
        System.exit(0);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public void onBackPressed() {
        // Back behaves like the exit button rather than just closing this screen.
        super.onBackPressed();
        SelectBeautyImage.localActivity.finish();
        finish();
        System.exit(0);
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
