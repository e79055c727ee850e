package com.alritro.stubs.location;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.belrazo.binder.ui.location.LocationFragment;
import com.belrazo.binder.ui.location.LocationPresenter;
import com.belrazo.binder.ui.location.LocationView;
import com.belrazo.binder.ui.location.MXPlace;
import com.belrazo.binder.ui.provider.LocationServiceProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

/**
 * Stand-in for the map service behind the chat SDK's location picker (outside code, not served),
 * plain: no map is drawn and no place searched. The current place is the phone's newest last known
 * fix, read through the app's Baidu location client (its stand-in reads Android's own fixes), named
 * by its coordinates; Send's snapshot is a plain image (one solid colour) of the place.
 */
public class MapLocationProvider implements LocationServiceProvider {
    private LocationPresenter presenter;
    private Context context;
    private LocationClient client;
    private MXPlace current;

    @Override
    public void initialize(LocationPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onCreate(LocationFragment view, Bundle savedInstanceState) {
        context = view.getActivity().getApplicationContext();
        client = new LocationClient(context);
        client.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                current = new MXPlace();
                current.setLatitude(location.getLatitude());
                current.setLongitude(location.getLongitude());
                current.setAddress(String.format(Locale.US, "%.5f, %.5f", location.getLatitude(), location.getLongitude()));
                LocationView shown = presenter.getView();
                if (shown != null) {
                    shown.setListItems(new ArrayList<>(Collections.singletonList(current)));
                    shown.setPlace(current, true, true);
                }
            }
        });
    }

    @Override
    public void onViewCreated(LocationFragment view, View contentView, Bundle savedInstanceState) {
        client.start();
    }

    @Override
    public void animateToCurrentLocation() {
        if (current != null && presenter.getView() != null) {
            presenter.getView().setPlace(current, true, true);
        }
    }

    /** The snapshot of the chosen place: a plain image saved to the cache, handed back as the place's file. */
    @Override
    public void getSnapshot() {
        LocationView shown = presenter.getView();
        File png = new File(context.getCacheDir(), "location-" + System.currentTimeMillis() + ".png");
        Bitmap bitmap = Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFFE3EAD8);
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            return;
        }
        if (shown != null) {
            shown.setFilePath(png.getPath(), png.getPath());
            shown.closeForResult();
        }
    }

    @Override
    public void onDestroy(LocationFragment view) {
        client.stop();
    }

    @Override
    public void searchPlaceByKeyWord(String keyword) {
        // no place search without a map service: no results
        if (presenter.getView() != null) {
            presenter.getView().setSearchResultListItems(new ArrayList<MXPlace>());
        }
    }

    @Override
    public void animateTo(MXPlace place) {
    }

    @Override
    public void OnItemClickAutoTextView(int position) {
    }

    @Override
    public void onResume(LocationFragment view) {
    }

    @Override
    public void onPause(LocationFragment view) {
    }

    @Override
    public void onStop(LocationFragment view) {
    }

    @Override
    public void notifyItemClick() {
    }

    @Override
    public void onActivityResult(LocationFragment view, int requestCode, int resultCode, Intent data) {
    }
}
