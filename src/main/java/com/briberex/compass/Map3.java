/*
 * Wires a polygon editor, an undo button and a search box to the map and to the area label. The
 * editor view is added in onCreate but starts editing only in onMapReady, through edit(). Every
 * data change and every midpoint tap refreshes the label. Search text goes to Geocoder3Asyntask,
 * which is given this activity. getMap() exposes the map once it is ready.
 */
package com.briberex.compass;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import app.geo.Unit;
import app.geo.UnitPreferences;

/**
 * Area screen: an EditPolygon over the map, and a label with the polygon's area in the square
 * unit chosen in UnitPreferences.
 */
public class Map3 extends AppCompatActivity implements OnMapReadyCallback {
    private GoogleMap mMap;
    private EditPolygon editView;
    private TextView valueTv;
    private Unit sUnit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map3);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        UnitPreferences prefs = new UnitPreferences();
        prefs.context = this;
        // The square unit used by every label update; it is read once here.
        sUnit = prefs.getUnit(UnitPreferences.DEFAULT_SQUARE_UNIT);
        valueTv = (TextView) findViewById(R.id.area);
        editView = new EditPolygon(this);
        ((FrameLayout) findViewById(R.id.editor_area)).addView(editView);
        editView.setDataChangeListener(new DataChangeListener() {
            @Override
            public void onDataChanged() {
                updateAreaLabel();
            }

            @Override
            public void onSelectedChange(int selected) {
                // A tapped midpoint becomes a vertex at once.
                if (editView.cmk < 0) {
                    // A negative cmk is turned into a line index, for example cmk -3 gives
                    // breakLine(2).
                    editView.breakLine(-editView.cmk - 1);
                    // Refreshed right after the split so the label reflects the new vertex.
                    updateAreaLabel();
                }
            }
        });
        findViewById(R.id.ll_undo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editView.undo();
            }
        });
        final CustomEditText etSearch = (CustomEditText) findViewById(R.id.et_search);
        etSearch.setDrawableClickListener(new DrawableClickListener() {
            @Override
            public void onClick(DrawablePosition target) {
                // Only the right drawable starts a search. Taps on other drawables are consumed by
                // CustomEditText but do nothing here.
                if (target == DrawablePosition.RIGHT)
                    search(etSearch.getText().toString());
            }
        });
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                // Any editor action runs the search, and returning true consumes it.
                search(view.getText().toString());
                return true;
            }
        });
        // Sets the label before any edit, so it shows from the start.
        updateAreaLabel();
        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
    }

    /**
     * Blank or whitespace-only text does not start a search.
     */
    private void search(String query) {
        if (!query.trim().equals(""))
            new Geocoder3Asyntask(this).execute(query.trim());
    }

    @Override
    public void onMapReady(GoogleMap map) {
        mMap = map;
        // Editing starts only once the map exists. Before this, mMap and getMap() are null.
        editView.edit(mMap);
    }

    public GoogleMap getMap() {
        return mMap;
    }

    /**
     * Calculator.area gives 0 below three points.
     */
    private void updateAreaLabel() {
        // The raw area is converted to sUnit, formatted by Map4DistanceMapActivity.nts, and
        // followed by the unit symbol.
        valueTv.setText(getString(R.string._area) + ": " + Map4DistanceMapActivity.nts(Calculator.convertUnit(Calculator.area(editView.getPoints()), sUnit), sUnit) + sUnit.symbol);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow closes this screen instead of navigating to a parent activity.
        finish();
        return true;
    }
}
