package com.belrazo.binder.ui.location;

import com.belrazo.binder.ui.base.MvpView;

import java.util.ArrayList;

/**
 * The location picker: nearby places, search results, the chosen place and its map snapshot.
 */
public interface LocationView extends MvpView {
    void showList(boolean show);

    void setListItems(ArrayList<MXPlace> placeList);

    void clearListItems();

    void setPlace(MXPlace place, boolean isUpdateUI, boolean isCurrent);

    void setAddressText();

    void setFilePath(String originalPath, String thumbnailPath);

    void closeForResult();

    void setAutoCompleteAdapter(AbsPlaceAutocompleteAdapter adapter);

    void setSearchResultListItems(ArrayList<MXPlace> placeList);
}
