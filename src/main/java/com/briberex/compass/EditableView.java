/*
 * Abstract layout for editing a list of Coord2D points. Subclasses implement adding, deleting,
 * selecting, breaking and undoing points, plus map editing. This base class holds the point list
 * and two flags, addable and editable, which both start true. setPoints stores the list reference
 * it is given, and getPoints returns that same reference.
 */
package com.briberex.compass;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import app.geo.Coord2D;
import com.google.android.gms.maps.GoogleMap;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public abstract class EditableView extends RelativeLayout {
	
	private boolean addable = true;
	private boolean editable = true;
	private List<Coord2D> data;

	public EditableView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EditableView(Context context) {
		super(context);
	}

	public abstract void addPoint(int i, Coord2D o);
	public abstract void deletePoint(int position);
	public abstract int getSelectedIndex();
	public abstract void setDataChangeListener(DataChangeListener listener);
	public abstract boolean hasChanged();
	public abstract void breakLine(int position);
	public abstract void undo();
	public abstract void edit(GoogleMap map);
	public abstract void addPointGPS(LatLng latLng);
	public abstract LatLng getLatLongiSelected();
	public abstract void selectPrevious();
	public abstract void selectNext();
	public abstract void loadPoints(List<Coord2D> points);
	
	/**
	 * Finds the midpoint by adding half the difference of each coordinate. For example, (10, 20)
	 * and (20, 40) give (15, 30).
	 */
	public LatLng getCenter(LatLng first, LatLng second) {
		double lat = first.latitude+(second.latitude-first.latitude)/2;
		double lng = first.longitude+(second.longitude-first.longitude)/2;
		return new LatLng(lat, lng);
	}

	/**
	 * A list that was never set counts as empty, returning 0 instead of throwing.
	 */
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	public List<Coord2D> getPoints() {
		return data;
	}

	public void setPoints(List<Coord2D> data) {
		this.data = data;
	}
	
	public void setEditable(boolean b) {
		this.editable = b;
	}

	public boolean isEditable() {
		return editable;
	}
	
	public boolean isAddable() {
		return addable;
	}
	
	public void setAddable(boolean b) {
		this.addable = b;
	}
}
