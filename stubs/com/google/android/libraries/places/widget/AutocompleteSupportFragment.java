// Stand-in for com.google.android.libraries.places.widget.AutocompleteSupportFragment (Places
// SDK): a search button and a text field (ids places_autocomplete_search_button / _input, as in
// the SDK); the Geocoder search result goes to the PlaceSelectionListener.
package com.google.android.libraries.places.widget;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;

import java.util.ArrayList;
import java.util.List;

public class AutocompleteSupportFragment extends Fragment {

    private List<Place.Field> placeFields = new ArrayList<>();
    private PlaceSelectionListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        // In the SDK, tapping the field opens the autocomplete screen; here the text is typed
        // straight into this field and searched in place.
        final EditText input = new EditText(context);
        input.setId(context.getResources().getIdentifier("places_autocomplete_search_input", "id", context.getPackageName()));
        input.setHint(android.R.string.search_go);
        input.setSingleLine(true);
        input.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        final ImageButton search = new ImageButton(context);
        search.setId(context.getResources().getIdentifier("places_autocomplete_search_button", "id", context.getPackageName()));
        search.setImageResource(android.R.drawable.ic_menu_search);
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    Autocomplete.search(requireActivity(), input.getText().toString(), placeFields, listener);
                }
            }
        });
        // The search also runs from the keyboard, so it works when the app hides the button.
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                return actionId == EditorInfo.IME_ACTION_SEARCH && search.performClick();
            }
        });
        LinearLayout layout = new LinearLayout(context);
        layout.addView(search, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
        return layout;
    }

    public AutocompleteSupportFragment setPlaceFields(List<Place.Field> placeFields) {
        this.placeFields = placeFields;
        return this;
    }

    public void setOnPlaceSelectedListener(PlaceSelectionListener listener) {
        this.listener = listener;
    }
}
