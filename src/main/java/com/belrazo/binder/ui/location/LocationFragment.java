/*
 * Hosts a location picker with a map area run by a pluggable location provider, a list of nearby
 * places, a search field with autocomplete, and an address label for the chosen place. onCreate
 * builds the presenter and, when the application supplies a location service factory, a provider
 * bound to that presenter. Every lifecycle event is then forwarded to the provider, and all
 * provider calls are skipped when there is none. The list view switches between a nearby-places
 * adapter and a search-results adapter through showSearchUI, and mSelectPlace holds the place that
 * the label shows and that the result carries. The LocationView methods at the end are how list
 * items, progress, the chosen place and the closing result are pushed into this screen.
 */
package com.belrazo.binder.ui.location;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.app.LocationServiceFactory;
import com.belrazo.binder.ui.base.MXActivity;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.provider.LocationServiceProvider;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.widget.ActionBarView;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LocationFragment extends MvpFragment<LocationPresenter> implements
        View.OnClickListener, MXActivity.IBackPressedListener, SimpleBarConfigurationFactory,
        LocationView {
    private static Logger logger = LoggerFactory.getLogger(LocationFragment.class);

    private ListView listView;
    private ImageButton myLocationButton;
    public AutoCompleteTextView mSearchEd;
    private RelativeLayout searchLayout;
    public TextView mSelectAddressTv;
    public ProgressBar mProgressLoading;
    public Drawable mThisDrawable;
    private PlaceListAdapter placeAdapter;
    private Drawable currentPositionDrawable;
    /**
     * Backs the list while search mode is on; placeAdapter backs it otherwise.
     */
    public PlaceListAdapter searchListAdapter;
    private ActionBarView actionBar;
    /**
     * Starts as an empty place so setAddressText and closeForResult have an object before any
     * selection; replaced by list taps and setPlace.
     */
    public MXPlace mSelectPlace = new MXPlace();

    private LocationServiceProvider locationProvider;

    /**
     * Handles taps in the autocomplete dropdown of the search field, as opposed to taps in the
     * list view.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            OnItemClickAutoTextView(position);
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is made before the provider, since the provider is initialized with it.
        mPresenter = new LocationPresenterImpl();
        mPresenter.initialize(null);

        // Without a factory there is no provider, and every forwarding call below does nothing.
        LocationServiceFactory factory = ApplicationDelegate.getInstance().getLocationServiceFactory();
        if (factory != null) {
            locationProvider = factory.getLocationProvider();
            locationProvider.initialize(mPresenter);
            locationProvider.onCreate(this, savedInstanceState);
        }
    }

    @Override
    public void onResume() {
        // Forwarded before super here and in onPause, onStop and onDestroy, but after super in
        // onViewCreated.
        if (locationProvider != null) {
            locationProvider.onResume(this);
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        if (locationProvider != null) {
            locationProvider.onPause(this);
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        if (locationProvider != null) {
            locationProvider.onStop(this);
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        if (locationProvider != null) {
            locationProvider.onDestroy(this);
        }
        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_map, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (locationProvider != null) {
            // The provider gets the root view before any widget lookup below.
            locationProvider.onViewCreated(this, view, savedInstanceState);
        }
        // setCompoundDrawables draws with each drawable's own bounds, so both icons get their
        // minimum size as bounds here; without that they would have empty bounds.
        currentPositionDrawable = getResources().getDrawable(R.drawable.location_current_position);
        currentPositionDrawable.setBounds(0, 0, currentPositionDrawable.getMinimumWidth(), currentPositionDrawable.getMinimumHeight());
        mThisDrawable = getResources().getDrawable(R.drawable.location_pin_2);
        mThisDrawable.setBounds(0, 0, mThisDrawable.getMinimumWidth(), mThisDrawable.getMinimumHeight());
        mSelectAddressTv = (TextView) view.findViewById(R.id.tv_map_select_address);
        mSelectAddressTv.setText(getString(R.string.current_location));
        searchLayout = (RelativeLayout) view.findViewById(R.id.rl_map_view_layout);
        mSearchEd = (AutoCompleteTextView) view.findViewById(R.id.et_map_search);
        mSearchEd.setOnClickListener(this);
        // Only the search action is consumed; a blank query runs no search and just hides the
        // spinner. Other actions return false and keep their default handling.
        mSearchEd.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String keyWord = mSearchEd.getText().toString();
                    if(!TextUtils.isEmpty(keyWord)){
                        searchPlaceByKeyWord(keyWord);
                    }else {
                        mProgressLoading.setVisibility(View.GONE);
                    }
                    handled = true;
                }
                return handled;
            }
        });
        // Only the final text matters: an empty field hides the progress spinner.
        mSearchEd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() == 0) {
                    mProgressLoading.setVisibility(View.GONE);
                }
            }
        });
        mSearchEd.setOnItemClickListener(itemClickListener);
        searchListAdapter = new PlaceListAdapter(getActivity());
        listView = (ListView) view.findViewById(R.id.map_poi_list);
        // The listeners above read mProgressLoading only when they fire, after this assignment has
        // run.
        mProgressLoading = (ProgressBar) view.findViewById(R.id.map_progress_loading);
        placeAdapter = new PlaceListAdapter(getActivity());
        listView.setAdapter(placeAdapter);
        // Depends on getBarConfiguration's configure having stored actionBar before the first tap.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                logger.debug("onItemClick position:" + position);
                if (locationProvider != null) {
                    locationProvider.notifyItemClick();
                }
                // A visible action bar means the nearby list is shown, otherwise the search results
                if (actionBar.isShown()) {
                    // In nearby mode the tapped row becomes the selected row and the map moves to
                    // it.
                    placeAdapter.selectPosition = position;
                    placeAdapter.notifyDataSetChanged();
                    mSelectPlace = placeAdapter.getItem(position);
                    animateTo(mSelectPlace);
                    setAddressText();
                } else {
                    // The search result's address is trimmed in place before display; the screen
                    // then returns to nearby mode, which clears these results.
                    mSelectPlace = searchListAdapter.getItem(position);
                    mSelectPlace.setAddress(mSelectPlace.getAddress().trim());
                    animateTo(mSelectPlace);
                    setAddressText();
                    showSearchUI(false);
                }
            }
        });
        myLocationButton = (ImageButton) view.findViewById(R.id.mx_my_location);
        myLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label switches to current location at once, before the provider moves the
                // map.
                mSelectAddressTv.setText(getString(R.string.current_location));
                mSelectAddressTv.setCompoundDrawables(currentPositionDrawable, null, null, null);
                animateToCurrentLocation();
            }
        });
        // Runs last so that presenter callbacks find the list, the adapters and the label already
        // in place.
        if (mPresenter != null) {
            mPresenter.onViewCreate(this);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(locationProvider != null) {
            // Every result goes to the provider; this fragment handles none itself.
            locationProvider.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Tapping the search field enters search mode.
        if (id == R.id.et_map_search) {
            showSearchUI(true);
        }
    }

    @Override
    public void showList(boolean show) {
        // The my-location button is shown and hidden together with the list.
        if (show) {
            listView.setVisibility(View.VISIBLE);
            myLocationButton.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.GONE);
            myLocationButton.setVisibility(View.GONE);
        }
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isRootView) {
        // configure stores the action bar, which the list tap handler and showSearchUI use to tell
        // apart and switch modes. title starts null, so it always resolves to the Location string.
        // Cancel closes through UIDevice without passing any place; Send asks the provider for a
        // snapshot.
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionbar) {
                actionBar = actionbar;
                String title = null;
                if (TextUtils.isEmpty(title)) {
                    title = getString(R.string.Location);
                }
                actionbar.showRightButtonAsBold(R.string.Send);
                actionbar.showLeftButtonAsNormal(R.string.Cancel);
                actionbar.setTitle(title);
                actionbar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int id = v.getId();
                        if (id == R.id.btn_left_text) {
                            UIDevice.destroyAdaptiveUI(getActivity());
                        } else if (id == R.id.btn_right_text) {
                            sendSnapshot();
                        }
                    }
                });
            }
        };
    }

    @Override
    public void setListItems(ArrayList<MXPlace> placeList) {
        // Skipped when called before onViewCreated has made the adapter. The selection index goes
        // back to the first row whenever the items are replaced.
        if(placeAdapter != null) {
            placeAdapter.selectPosition = 0;
            placeAdapter.clear();
            placeAdapter.addAll(placeList);
        }
    }

    public void add(MXPlace place) {
        // Appends one place and also resets the selection index to 0.
        if(placeAdapter != null) {
            placeAdapter.selectPosition = 0;
            placeAdapter.add(place);
        }
    }

    @Override
    public void clearListItems(){
        if(placeAdapter != null) {
            placeAdapter.selectPosition = 0;
            placeAdapter.clear();
        }
    }

    public void animateTo(MXPlace mxPlace) {
        if(locationProvider != null) {
            locationProvider.animateTo(mxPlace);
        }
    }

    public void animateToCurrentLocation() {
       if (locationProvider != null) {
           locationProvider.animateToCurrentLocation();
       }
    }

    public void searchPlaceByKeyWord(String keyword) {
        if (locationProvider != null) {
            locationProvider.searchPlaceByKeyWord(keyword);
        }
    }

    /**
     * Send only starts the snapshot; nothing here closes the screen, which happens through
     * closeForResult.
     */
    private void sendSnapshot() {
        getSnapshot();
    }

    public void getSnapshot() {
        if(locationProvider != null ) {
            locationProvider.getSnapshot();
        }
    }

    public void destroyAdaptiveUIForResult(MXPlace place){
        // MXPlace is Serializable, which lets it travel as the place extra together with
        // RESULT_OK.
        Intent i = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("place", place);
        i.putExtras(bundle);
        UIDevice.destroyAdaptiveUIForResult(getActivity(), Activity.RESULT_OK, i);
    }

    @Override
    public boolean onBack() {
        boolean handled = false;
        // Search mode hides searchLayout, so a hidden layout means Back leaves search mode and is
        // consumed; otherwise it falls through to default handling.
        if (!searchLayout.isShown()) {
            showSearchUI(false);
            handled = true;
        }
        return handled;
    }

    public void showSearchUI(boolean value) {
        // Entering search mode hides the action bar, whose visibility is what the list tap handler
        // uses to tell the modes apart.
        if (value) {
            if (actionBar != null) {
                actionBar.setVisibility(View.GONE);
            }
            if (searchLayout != null) {
                searchLayout.setVisibility(View.GONE);
            }
            listView.setAdapter(searchListAdapter);
            mProgressLoading.setVisibility(View.GONE);
        } else {
            // Leaving search mode restores the nearby list and wipes the query, the keyboard and
            // the search results, so the next search starts empty.
            if (actionBar != null) {
                actionBar.setVisibility(View.VISIBLE);
            }
            if (searchLayout != null) {
                searchLayout.setVisibility(View.VISIBLE);
            }
            listView.setAdapter(placeAdapter);
            mSearchEd.setText("");
            AndroidUtils.hideSoftKeyboard(getActivity(), mSearchEd);
            searchListAdapter.clear();
            mProgressLoading.setVisibility(View.GONE);
        }
    }

    /**
     * Handles an autocomplete pick: the provider acts on the position first, then the label is
     * refreshed from mSelectPlace and search mode ends.
     */
    public void OnItemClickAutoTextView(int position){
        if(locationProvider != null) {
            locationProvider.OnItemClickAutoTextView(position);
        }
        setAddressText();
        showSearchUI(false);
    }

    @Override
    public void setPlace(MXPlace place, boolean isUpdateUI, boolean isCurrent){
        this.mSelectPlace = place;
        if (isUpdateUI) {
            if (isCurrent) {
                showCurrentLocationText();
            } else {
                showThisLocationText();
            }
        }
    }

    @Override
    public void setAddressText() {
        mSelectAddressTv.setCompoundDrawables(mThisDrawable,null, null, null);
        if (TextUtils.isEmpty(mSelectPlace.getTitle()) || TextUtils.isEmpty(mSelectPlace.getTitle().trim())) {
            if (TextUtils.isEmpty(mSelectPlace.getAddress()) || TextUtils.isEmpty(mSelectPlace.getAddress().trim())) {
                mSelectAddressTv.setText(getString(R.string.this_location));
            } else {
                mSelectAddressTv.setText(mSelectPlace.getAddress());
            }
        }else{
            mSelectAddressTv.setText(mSelectPlace.getTitle());
        }
    }

    public void showCurrentLocationText() {
        // Does nothing before onViewCreated has found the label.
        if(mSelectAddressTv != null) {
            mSelectAddressTv.setText(getString(R.string.current_location));
            mSelectAddressTv.setCompoundDrawables(currentPositionDrawable, null, null, null);
        }
    }

    public void showThisLocationText() {
        if(mSelectAddressTv != null) {
            mSelectAddressTv.setText(getString(R.string.this_location));
            mSelectAddressTv.setCompoundDrawables(mThisDrawable, null, null, null);
        }
    }

    @Override
    public void showProgress(){
        // Null before onViewCreated, so earlier calls are ignored.
        if(mProgressLoading != null) {
            mProgressLoading.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideProgress(){
        if(mProgressLoading != null) {
            mProgressLoading.setVisibility(View.GONE);
        }
    }

    @Override
    public void setFilePath(String originalPath, String thumbnailPath){
        // The paths go onto the currently selected place, so they are carried in the result built
        // by closeForResult.
        if(mSelectPlace != null) {
            mSelectPlace.setOriginalPath(originalPath);
            mSelectPlace.setThumbnailPath(thumbnailPath);
        }
    }

    @Override
    public void closeForResult(){
        // Returns mSelectPlace with whatever title, coordinates and paths it holds at this moment.
        if(mSelectPlace != null) {
            destroyAdaptiveUIForResult(mSelectPlace);
        }
    }

    @Override
    public void setAutoCompleteAdapter(AbsPlaceAutocompleteAdapter adapter){
        // A null adapter leaves the current autocomplete adapter in place.
        if(mSearchEd != null && adapter != null) {
            mSearchEd.setAdapter(adapter);
        }
    }

    @Override
    public void setSearchResultListItems(ArrayList<MXPlace> placeList) {
        // A null list keeps the previous results; otherwise they are replaced as a whole.
        if(searchListAdapter != null && placeList != null) {
            searchListAdapter.clear();
            searchListAdapter.addAll(placeList);
        }
    }
}
