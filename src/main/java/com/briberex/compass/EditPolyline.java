/*
 * Lets the user edit a line of points on a GoogleMap while keeping three views of it in step.
 * These are the Coord2D list from getPoints, point markers in mks with control markers in cts, and
 * one polyline. The polyline's vertices interleave them as point 0, control 0, point 1, control 1,
 * …, last point, so point i is vertex 2i and control i is vertex 2i+1. Each marker's snippet holds
 * its selection code, so a marker click goes straight to selectPoint. Public edits push Action
 * objects whose execute and undo call the *_n methods, a drag is recorded as one MoveAction when
 * the selection clears, and edit must run first because it creates the lists, polyline and stack.
 */
package com.briberex.compass;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import app.geo.Coord2D;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class EditPolyline extends EditableView {
	/**
	 * The constructors cast the context, so this view must be created with an Activity; it is
	 * handed to the info window adapter in edit.
	 */
	private Activity mActivity;

	public GoogleMap mMap;

	/**
	 * Undo history; edit and loadPoints replace it with an empty stack, and hasChanged reports
	 * whether it holds anything.
	 */
	private ActionStack actions;

	/**
	 * Vertices in the interleaved point/control order; edited by reading getPoints, changing that
	 * list and writing it back with setPoints.
	 */
	private Polyline polyline;
	public List<Marker> mks; // only for points
	public List<Marker> cts; // only for control points
	private DataChangeListener listener;
	/**
	 * Touch position inside the finger view at ACTION_DOWN, subtracted from raw positions while
	 * moving so the view keeps the same grip point.
	 */
	public float dragOffsetX, dragOffsetY;

	/**
	 * Screen position of this view, set in onLayout, used to turn raw screen coordinates of a
	 * touch into margins inside this layout.
	 */
	public int left, top;
	/**
	 * Handle the size of the selected pin icon (40 by 70 dp), laid over the selected marker to
	 * catch drags.
	 */
	public View finger;

	/**
	 * Example: with points A, B, C, code 2 selects B and code -1 selects the control between A and
	 * B.
	 */
	public int cmk = 0; // 0: none, -n: control point n - 1, n: point n - 1

	/**
	 * Position of the selected point when it was selected; clearSelect compares against it to
	 * decide whether a MoveAction is needed. Stays null while a control is selected.
	 */
	private LatLng tmp_pos;

	public EditPolyline(Context context) {
		super(context);
		// A context that is not an Activity makes this cast throw ClassCastException.
		mActivity = (Activity) context;
	}

	public EditPolyline(Context context, AttributeSet attrs) {
		super(context, attrs);
		mActivity = (Activity) context;
	}

	@Override
	public void edit(GoogleMap mMap) {
		// Detach from the previous map first: the selection is cleared while the old lists still
		// match, its overlays are wiped and its listeners dropped. Passing null only detaches.
		if (this.mMap != null) {
			clearSelect();
			this.mMap.clear();
			this.mMap.setOnMapClickListener(null);
			this.mMap.setOnMarkerClickListener(null);
			this.mMap.setOnCameraChangeListener(null);
			this.setOnTouchListener(null);
			this.finger = null;
		}
		if (mMap != null) {
			initFinger();
			this.mMap = mMap;
			setPoints(new ArrayList<Coord2D>());
			mks = new ArrayList<Marker>();
			cts = new ArrayList<Marker>();
			polyline = this.mMap.addPolyline(new PolylineOptions().width(4f).color(Color.BLACK));
			actions = new ActionStack();

			this.mMap.setInfoWindowAdapter(new InforWindowPointAdapter(mActivity));
			this.mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {

				@Override
				public void onCameraChange(CameraPosition position) {
					// Keeps the finger view pinned to the selected marker as the map pans or
					// zooms, hiding it while the marker is off screen.
					if (hasPointSelected()) {
						Marker marker = cmk > 0 ? mks
								.get(cmk - 1) : cts
								.get(-cmk - 1);
						if (EditPolyline.this.mMap.getProjection().getVisibleRegion().latLngBounds.contains(marker.getPosition())) {
							finger.setVisibility(View.VISIBLE);
							Point p = EditPolyline.this.mMap.getProjection().toScreenLocation(marker.getPosition());
							RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) finger
									.getLayoutParams();
							// Centred horizontally with the top edge at the marker, matching the
							// selected icon's (0.5, 0) anchor so the view covers the drawn pin.
							layoutParams.leftMargin = p.x - layoutParams.width
									/ 2;
							layoutParams.topMargin = p.y;
							finger.setLayoutParams(layoutParams);
						} else
							finger.setVisibility(View.GONE);
					}
				}
			});
			this.mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
				@Override
				public void onMapClick(LatLng latLng) {
					// A tap on the map first ends any selection; only a tap with nothing selected
					// appends a new point at the end, and only when isAddable allows.
					if (hasPointSelected()) {
						clearSelect();
					} else {
						if (isAddable()) {
							try {
								addPoint(getCount(),
										new Coord2D(latLng.latitude, latLng.longitude));
							} catch (Exception e) {
							}
						}
					}
				}
			});

			// The snippet written by addMarker is the selection code; a snippet that is not a
			// number is ignored by the catch.
			this.mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

				@Override
				public boolean onMarkerClick(Marker marker) {
					try {
						String code = marker.getSnippet();
						// the marker snippet holds the selection code
						selectPoint(Integer.parseInt(code));
					} catch (Exception e) {
					}
					// Returning true consumes the click, so the map skips its default marker
					// behaviour.
					return true;
				}
			});
		}

	}

	private List<LatLng> getPolyPoints() {
		return polyline.getPoints();
	}

	@Override
	public void loadPoints(List<Coord2D> pointsc2d) {
		// Does nothing before edit has attached a map. Otherwise everything is rebuilt: overlays,
		// both marker lists and the undo history are discarded, so earlier actions cannot be
		// undone after a load.
		if (this.mMap != null) {
			clearSelect();
			getPoints().clear();
			setPoints(pointsc2d);
			mMap.clear();
			mks.clear();
			cts.clear();
			actions = new ActionStack();

			LatLng src, dst;
			List<LatLng> points = new ArrayList<LatLng>();

			int ln = pointsc2d.size();
			if (ln == 0) {
				// The map was cleared, so an empty list still gets a new line for later points.
				polyline = mMap.addPolyline(new PolylineOptions().width(4f).color(Color.BLACK));
				return;
			}

			// A single point has no segment, so no control markers are made; the line holds it alone.
			if (ln == 1) {
				src = new LatLng(pointsc2d.get(0).x, pointsc2d.get(0).y);
				addMarker(src, false);
				polyline = mMap.addPolyline(new PolylineOptions().add(src).width(4f).color(Color.BLACK));
				mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(src,
						16));
				if (listener != null)
					listener.onDataChanged();
				return;
			}
			// The bounds take every point.
			LatLngBounds.Builder bounds = new LatLngBounds.Builder();

			// Each point except the last is followed by its control at the centre of it and the
			// next point; A, B, C gives vertices A, AB, B, BC, C, point snippets 1 to 3 and
			// control snippets -1 and -2.
			for (int i = 0; i < ln; i++) {

				src = new LatLng(pointsc2d.get(i).x, pointsc2d.get(i).y);
				if (i == ln - 1) {
					addMarker(src, false);
					points.add(src);
					bounds.include(src);
					continue;
				}

				dst = new LatLng(pointsc2d.get(i + 1).x, pointsc2d.get(i + 1).y);
				LatLng mid = getCenter(src, dst);

				addMarker(src, false);
				addMarker(mid, true);
				points.add(src);
				points.add(mid);

				bounds.include(src);
			}

			polyline = mMap.addPolyline(new PolylineOptions().addAll(points).width(4f).color(Color.BLACK));

			// Fits every point on screen with 20 dp of padding converted to pixels for this
			// display.
			mMap.moveCamera(CameraUpdateFactory
					.newLatLngBounds(bounds.build(),
							(int) TypedValue.applyDimension(
									TypedValue.COMPLEX_UNIT_DIP, 20, getContext()
											.getResources().getDisplayMetrics())));
			if (listener != null)
				listener.onDataChanged();
		}
	}

	/**
	 * Appends a marker; the snippet comes from the list size before the add, so the k-th control
	 * (0-based) gets -k-1 and the k-th point k+1.
	 */
	private void addMarker(LatLng pos, boolean centerPoint) {
		List<Marker> markers = centerPoint ? cts
				: mks;
		MarkerOptions options = new MarkerOptions();
		options.draggable(false);
		options.position(pos);
		// control points get the snippet -n - 1, points n + 1
		if (centerPoint) {
			options.snippet(String.valueOf(-cts.size() - 1));
		} else {
			options.snippet(String.valueOf(mks.size() + 1));
		}
		options.icon(BitmapDescriptorFactory.fromBitmap(getPointIcon(false,
				centerPoint)));
		options.infoWindowAnchor(0.5f, 0);
		options.anchor(0.5f, 0.5f);
		markers.add(mMap.addMarker(options));
	}

	/**
	 * Inserts at index pos instead of appending; used by addPoint_n, deletePoint_n and
	 * breakLine_n.
	 */
	private void addMarker(int pos, LatLng loc, boolean centerPoint) {
		List<Marker> markers = centerPoint ? cts
				: mks;
		MarkerOptions options = new MarkerOptions();
		options.draggable(false);
		options.position(loc);
		// control points get the snippet -n - 1, points n + 1
		options.snippet(centerPoint
				? String.valueOf(-pos - 1)
				: String.valueOf(pos + 1));
		options.icon(BitmapDescriptorFactory.fromBitmap(getPointIcon(false,
				centerPoint)));
		options.infoWindowAnchor(0.5f, 0);
		options.anchor(0.5f, 0.5f);
		markers.add(pos, mMap.addMarker(options));
		// Renumber later markers so each snippet still equals its selection code after the shift.
		for (int i = pos + 1; i < (centerPoint ? cts.size()
				: mks.size()); i++) {
			markers.get(i).setSnippet(centerPoint ? String.valueOf(-i - 1) : String
					.valueOf(i + 1));
		}
	}

	/**
	 * Builds marker bitmaps in dp: a selected marker of either kind is a 40 by 70 pin drawable, an
	 * unselected point a 16 dp drawable, and an unselected control an 8 dp white square with a
	 * black outline.
	 */
	private Bitmap getPointIcon(boolean selected, boolean center) {
		float density = getContext().getResources().getDisplayMetrics().density;
		if (selected) {
			Bitmap bitmap = Bitmap.createBitmap((int) (40 * density),
					(int) (70 * density), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			Drawable shape = getContext().getResources().getDrawable(
					R.drawable.ic_point_selected);
			shape.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
			shape.draw(canvas);
			return bitmap;
		} else {
			if (!center) {
				Bitmap bitmap = Bitmap.createBitmap((int) (16 * density),
						(int) (16 * density), Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(bitmap);
				Drawable shape = getContext().getResources().getDrawable(
						R.drawable.ic_point);
				shape.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
				shape.draw(canvas);
				return bitmap;
			} else {
				Bitmap bitmap = Bitmap.createBitmap((int) (8 * density),
						(int) (8 * density), Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(bitmap);
				Paint paint = new Paint();
				paint.setColor(Color.WHITE);
				paint.setStrokeWidth(4 * density);
				paint.setStyle(Style.FILL);
				canvas.drawRect(0f, 0f, bitmap.getWidth(), bitmap.getHeight(),
						paint);
				paint.setStyle(Style.STROKE);
				paint.setColor(Color.BLACK);
				canvas.drawRect(0f, 0f, bitmap.getWidth(), bitmap.getHeight(),
						paint);
				return bitmap;
			}

		}
	}

	/**
	 * Only records an AddAction, whose execute calls addPoint_n; exceptions from the stack are
	 * swallowed.
	 */
	@Override
	public void addPoint(int pos, Coord2D point) {
		try {
			actions.push(new AddAction(pos, point));
		} catch (Exception e) {
		}
	}

	/**
	 * Same rule as a map tap, using a location from GPS.
	 */
	@Override
	public void addPointGPS(LatLng latlng) {
		if (hasPointSelected()) {
			clearSelect();
		} else {
			if (isAddable()) {
				try {
					addPoint(getCount(),
							new Coord2D(latlng.latitude, latlng.longitude));
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Inserts a point at pos into the data, markers and polyline and rebuilds the controls beside
	 * it; pos is expected within 0 to the current point count.
	 */
	public void addPoint_n(int pos, Coord2D point) {
		getPoints().add(pos, point);
		LatLng dst = new LatLng(point.x, point.y);
		addMarker(pos, dst, false);

		List<LatLng> points = getPolyPoints();

		// getCount already includes the new point here; a first point needs only one vertex and no
		// control.
		if (getCount() == 1) {
			points.add(dst);
		} else {
			if (pos > 0 && pos < getCount() - 1) {
				// replace the old control point by one on each side of the
				// new point
				cts.remove(pos - 1).remove();

				LatLng mid_before = getCenter(mks
						.get(pos - 1).getPosition(), dst);
				LatLng mid_after = getCenter(dst,
						mks.get(pos + 1).getPosition());

				addMarker(pos - 1, mid_before, true);
				addMarker(pos, mid_after, true);

				// Example: inserting B at 1 between A and C turns [A, m, C] into [A, m, B, C],
				// then [A, AB, B, C], then [A, AB, B, BC, C].
				points.add(2 * pos, dst);
				points.set(2 * pos - 1, mid_before);
				points.add(2 * pos + 1, mid_after);
			} else if (pos <= 0) {
				// only add one control point
				LatLng mid_after = getCenter(dst, mks
						.get(1).getPosition());
				// New first point: one control between it and the old first point, which is now
				// mks index 1.
				addMarker(0, mid_after, true);
				points.add(0, mid_after);
				points.add(0, dst);

			} else if (pos >= getCount() - 1) {
				// New last point: the old last point is now second to last in mks.
				LatLng mid_before = getCenter(mks
						.get(mks.size() - 2).getPosition(), dst);
				addMarker(mid_before, true);
				points.add(mid_before);
				points.add(dst);
			}
		}

		// Snippets after the insert have shifted, so point codes from pos on and all control codes
		// are rewritten.
		polyline.setPoints(points);
		for (int i = pos; i < mks.size(); i++) {
			mks.get(i).setSnippet(String.valueOf(i + 1));
		}
		for (int i = 0; i < cts.size(); i++)
			cts.get(i).setSnippet(String.valueOf(-i - 1));

		if (listener != null)
			listener.onDataChanged();
	}

	/**
	 * Records a DeleteAction holding the removed Coord2D so that undo can insert the same object
	 * back.
	 */
	@Override
	public void deletePoint(int idx) {
		if (idx >= 0 && idx < getPoints().size()) {
			try {
				actions.push(new DeleteAction(idx, (Coord2D) getPoints().get(
						idx)));
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Removes point idx and rejoins its neighbours with one control; the selection is cleared
	 * first because indices shift.
	 */
	public void deletePoint_n(int idx) {
		if (idx >= 0 && idx < getCount() && getCount() != 0) {
			clearSelect();
			getPoints().remove(idx);
			mks.remove(idx).remove();
			for (int i = 0; i < mks.size(); i++) {
				mks.get(i).setSnippet(String.valueOf(i + 1));
			}

			List<LatLng> points = getPolyPoints();
			if (getCount() == 0) {
				// A lone point had only its own vertex.
				points.remove(0);
			} else if (idx > 0 && idx < getCount()) {

				// remove 2 markers and calculate center point of the right
				// before and after in marker array
				cts.remove(idx).remove();
				cts.remove(idx - 1).remove();

				// Middle point: both adjacent controls go and a new one is made between the former
				// neighbours, which are now idx - 1 and idx.
				LatLng mid = getCenter(mks.get(idx - 1)
						.getPosition(), mks.get(idx).getPosition());
				addMarker(idx - 1, mid, true);

				// Example: deleting B (idx 1) from [A, AB, B, BC, C] sets vertex 1 to AC, then
				// removing vertex 2 twice drops B and BC, leaving [A, AC, C].
				points.set(2 * idx - 1, mid);
				points.remove(2 * idx);
				points.remove(2 * idx);
			} else if (idx == 0) {
				// remove the first point
				cts.remove(0).remove();
				// First point: drop it and the control after it.
				points.remove(0);
				points.remove(0);
			} else if (idx == getCount()) {
				// remove the last point
				cts.remove(cts.size() - 1)
						.remove();
				// getCount was already reduced, so idx == getCount means the old last point; it
				// and the control before it are the last two vertices.
				points.remove(points.size() - 1);
				points.remove(points.size() - 1);
			}

			polyline.setPoints(points);

			for (int i = idx; i < mks.size(); i++) {
				mks.get(i).setSnippet(String.valueOf(i + 1));
			}
			for (int i = 0; i < cts.size(); i++) {
				cts.get(i).setSnippet(String.valueOf(-i - 1));
			}
			if (listener != null)
				listener.onDataChanged();
		}
	}

	@Override
	public void setDataChangeListener(DataChangeListener listener) {
		this.listener = listener;
	}

	/**
	 * True once any action has been pushed since edit or loadPoints.
	 */
	@Override
	public boolean hasChanged() {
		return actions != null && actions.size() > 0;
	}

	/**
	 * Creates the drag handle; it is added to this layout only by selectPoint.
	 */
	public void initFinger() {
		finger = new View(getContext());
		float density = getContext().getResources().getDisplayMetrics().density;
		finger.setLayoutParams(new RelativeLayout.LayoutParams((int) (40 * density),
				(int) (70 * density)));
		finger.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// When editing is off the touch is not consumed.
				if (!isEditable())
					return false;
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					dragOffsetX = event.getX();
					dragOffsetY = event.getY();
					break;
				}

				case MotionEvent.ACTION_MOVE: {
					if (finger.getParent() != null)
						try {
							RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) finger
									.getLayoutParams();
							// Raw screen position minus the grip offset and this view's screen
							// origin gives the new margins inside this layout.
							layoutParams.leftMargin = (int) (event.getRawX() - dragOffsetX) - left;
							layoutParams.topMargin = (int) (event.getRawY() - dragOffsetY) - top;
							finger.setLayoutParams(layoutParams);
							// dragging a control point turns it into a point
							if (cmk < 0)
								breakLine(-cmk - 1);
							// The handle's top centre, where the selected marker's position lies,
							// is mapped back to a LatLng. After breakLine_n has run for a selected
							// control it leaves cmk as the new point's positive code, so cmk - 1
							// below indexes mks; any exception in this step is discarded.
							LatLng pos = mMap.getProjection().fromScreenLocation(getFinger());

							mks.get(cmk - 1).showInfoWindow();
							movePoint(cmk - 1, pos);
						} catch (Exception e) {
						}

					break;
				}

				case MotionEvent.ACTION_UP: {
					break;
				}
				}
				// Every event is consumed while editing, so the drag is not passed on to views
				// below.
				return true;
			}
		});
	}

	/**
	 * Top centre of the handle in this layout's coordinates, the inverse of the placement in
	 * selectPoint and the camera listener.
	 */
	public Point getFinger() {
		return new Point(((RelativeLayout.LayoutParams) finger.getLayoutParams()).leftMargin
				+ finger.getLayoutParams().width / 2, ((RelativeLayout.LayoutParams) finger
				.getLayoutParams()).topMargin);
	}

	@Override
	public void selectNext() {
		int count = getCount();
		// Selection wraps: from nothing or the last point it goes to the first. A control with
		// code -n lies between points n - 1 and n, so it goes to code n + 1, the point after it;
		// for example, -2 selects point index 2.
		if (count != 0) {
			// nothing selected or the last point selected
			if (cmk == count || cmk == 0)
				selectPoint(1);
			else if (cmk < 0)
				selectPoint(-cmk + 1);
			else
				// go to next point
				selectPoint(cmk + 1);
			// Centres the camera on the new selection when it is a point.
			int idx = getSelectedIndex();
			if (mMap != null && idx >= 0 && idx < mks.size())
				mMap.moveCamera(CameraUpdateFactory
						.newLatLng(mks.get(idx).getPosition()));
		}
	}

	@Override
	public void selectPrevious() {
		if (getCount() != 0) {
			// A control -n goes to code n, the point before it; nothing selected goes to the first
			// point, and the first point wraps to the last (code getCount).
			if (/* is center point */cmk < 0)
				selectPoint(-cmk);
			else if (cmk == 0) {
				selectPoint(1);
			}
			else
				// go to previous point
				selectPoint(cmk - 1 == 0 ? getCount()
						: cmk - 1);
			int idx = getSelectedIndex();
			if (mMap != null && idx >= 0 && idx < mks.size())
				mMap.moveCamera(CameraUpdateFactory
						.newLatLng(mks.get(idx).getPosition()));
		}
	}

	/**
	 * Code 0 clears. Otherwise the previous selection is cleared first, which can record its
	 * MoveAction. The marker then gets the pin icon hung from its top centre, and the finger
	 * handle is placed over it.
	 */
	public void selectPoint(int index) {
		if (index == 0)
			clearSelect();
		else {
			if (hasPointSelected()) {
				clearSelect();
			}

			cmk = index;
			Marker marker;
			// Only points remember their start position; a selected control leaves tmp_pos null,
			// so no MoveAction is recorded for it.
			if (index > 0) {
				mks.get(cmk - 1).setIcon(BitmapDescriptorFactory.fromBitmap(getPointIcon(true, false)));
				mks.get(cmk - 1).setAnchor(0.5f, 0);
				marker = mks.get(cmk - 1);
				tmp_pos = marker.getPosition();
			} else {
				cts.get(-cmk - 1).setIcon(BitmapDescriptorFactory.fromBitmap(getPointIcon(true, false)));
				cts.get(-cmk - 1).setAnchor(0.5f, 0);
				marker = cts.get(-cmk - 1);
			}
			// The layout holds only the handle, so clearing its children before adding it back
			// keeps a single copy.
			removeAllViews();
			Point p = mMap.getProjection().toScreenLocation(marker.getPosition());
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) finger
					.getLayoutParams();
			layoutParams.leftMargin = p.x - layoutParams.width / 2;
			layoutParams.topMargin = p.y;
			finger.setLayoutParams(layoutParams);
			addView(finger);
			marker.showInfoWindow();

			if (listener != null)
				listener.onSelectedChange(getSelectedIndex());
		}
	}

	/**
	 * Caches this view's screen origin for converting raw touch coordinates in the finger handle.
	 */
	@Override
	public void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		int[] locations = new int[2];
		getLocationOnScreen(locations);
		this.left = locations[0];
		this.top = locations[1];
	}

	/**
	 * Restores the unselected icon and centre anchor. If a point moved since selection, a
	 * MoveAction is pushed with its start position; the move has already happened, so only that
	 * action's undo does anything.
	 */
	public void clearSelect() {
		if (cmk != 0) {
			if (cmk < 0) {
				cts.get(-cmk - 1).setIcon(BitmapDescriptorFactory.fromBitmap(getPointIcon(false, true)));
				cts.get(-cmk - 1).setAnchor(0.5f, 0.5f);
				cts.get(-cmk - 1).hideInfoWindow();
			} else {
				mks.get(cmk - 1).setIcon(BitmapDescriptorFactory.fromBitmap(getPointIcon(false, false)));
				mks.get(cmk - 1).setAnchor(0.5f, 0.5f);
				mks.get(cmk - 1).hideInfoWindow();
				LatLng pos = mks.get(cmk - 1)
						.getPosition();
				// Exact comparison: any change in either coordinate counts as a move.
				if (tmp_pos != null
						&& (pos.latitude != tmp_pos.latitude || pos.longitude != tmp_pos.longitude)) {
					// record the move so it can be undone
					actions.push(new MoveAction(cmk - 1, tmp_pos));
				}
				tmp_pos = null;
			}
			cmk = 0;
			removeAllViews();
			if (listener != null)
				listener.onSelectedChange(getSelectedIndex());
		}
	}

	public boolean hasPointSelected() {
		return cmk != 0;
	}

	/**
	 * Zero-based point index, or -1 when nothing or a control is selected.
	 */
	@Override
	public int getSelectedIndex() {
		return cmk > 0 ? cmk - 1 : -1;
	}

	/**
	 * Moves point idx by changing its Coord2D object in place, then recomputes the one or two
	 * controls beside it.
	 */
	public void movePoint(int idx, LatLng dest) {
		if (idx >= 0 && idx < getCount()) {
			Coord2D point = (Coord2D) getPoints().get(idx);
			point.x = dest.latitude;
			point.y = dest.longitude;
			mks.get(idx).setPosition(dest);
			if (getCount() != 1) {
				List<LatLng> points = getPolyPoints();
				// The point is vertex 2*idx; its neighbouring controls are vertices 2*idx - 1 and
				// 2*idx + 1, which are cts indices idx - 1 and idx.
				points.set(2 * idx, dest);
				if (idx == 0) {
					LatLng mid_after = getCenter(dest, mks
							.get(1).getPosition());
					cts.get(0).setPosition(mid_after);
					points.set(1, mid_after);
				} else if (idx == getCount() - 1) {
					LatLng mid_before = getCenter(mks.get(
							getCount() - 2).getPosition(), dest);
					cts.get(cts.size() - 1).setPosition(
							mid_before);
					points.set(2 * idx - 1, mid_before);
				} else {
					LatLng mid_before = getCenter(mks
							.get(idx - 1).getPosition(), dest);
					LatLng mid_after = getCenter(dest, mks
							.get(idx + 1).getPosition());
					cts.get(idx - 1).setPosition(mid_before);
					cts.get(idx).setPosition(mid_after);
					points.set(2 * idx - 1, mid_before);
					points.set(2 * idx + 1, mid_after);
				}
				polyline.setPoints(points);
				if (listener != null)
					listener.onDataChanged();
			}
		}
	}

	/**
	 * Records a BreakAction for control idx; the split itself happens in breakLine_n through
	 * execute.
	 */
	@Override
	public void breakLine(int idx) {
		try {
			actions.push(new BreakAction(idx));
		} catch (Exception e) {
		}
	}

	/**
	 * Splits control idx into a real point between points idx and idx + 1, with a new control on
	 * each side of it. Returns the new point's index, or -1 when there are fewer than two points
	 * or idx is out of range.
	 */
	public int breakLine_n(int idx) {
		if (getCount() < 2 || idx < 0 || idx >= cts.size())
			return -1;
		// True when the control being split is the current selection; it then keeps the pin icon
		// and top-centre anchor.
		boolean selected = -idx - 1 == cmk;
		LatLng point = mks.get(idx).getPosition();
		LatLng center = cts.get(idx).getPosition();
		LatLng point2 = mks.get(idx + 1).getPosition();
		LatLng l1 = getCenter(point, center);
		LatLng l2 = getCenter(center, point2);

		cts.get(idx).setIcon(BitmapDescriptorFactory.fromBitmap(getPointIcon(selected, false)));
		cts.get(idx).setAnchor(0.5f, selected ? 0 : 0.5f);

		// the control point becomes a regular point
		Marker control = cts.remove(idx);
		mks.add(idx + 1, control);

		getPoints().add(idx + 1,
				new Coord2D(control.getPosition().latitude, control.getPosition().longitude));

		// Adding l2 first and then l1 at the same index leaves l1 at idx and l2 at idx + 1.
		addMarker(idx, l2, true);
		addMarker(idx, l1, true);

		for (int i = idx; i < mks.size(); i++) {
			mks.get(i).setSnippet(String.valueOf(i + 1));
		}
		for (int i = 0; i < cts.size(); i++)
			cts.get(i).setSnippet(String.valueOf(-i - 1));
		List<LatLng> points = getPolyPoints();
		// The higher index goes first so the lower one stays valid: [P, C, P2] becomes [P, C, l2,
		// P2], then [P, l1, C, l2, P2], putting C at vertex 2(idx + 1).
		points.add(2 * idx + 2, l2);
		points.add(2 * idx + 1, l1);
		polyline.setPoints(points);
		// Keeps the selection on the same marker: the split control becomes code idx + 2, points
		// after it shift up one code and controls after it shift down one. With idx 0, point code
		// 2 becomes 3 and control code -2 becomes -3.
		cmk = selected ? idx + 2
				: (idx + 1 < cmk ? cmk + 1
						: (cmk < -idx - 1 ? cmk - 1 : cmk));
		// BreakAction stores this so its undo deletes the new point, which deletePoint_n replaces
		// with one control between its neighbours.
		return idx + 1;
	}

	/**
	 * Undo deletes by index, which matches the added point only while actions are undone in
	 * reverse order.
	 */
	public class AddAction implements Action {
		private int pointIndex;
		private Coord2D point;

		public AddAction(int idx, Coord2D point) {
			pointIndex = idx;
			this.point = point;
		}

		@Override
		public void execute() {
			addPoint_n(pointIndex, point);
		}

		@Override
		public void undo() {
			deletePoint_n(pointIndex);
		}
	}

	public class DeleteAction implements Action {
		private int pointIndex;
		private Coord2D point;

		public DeleteAction(int idx, Coord2D point) {
			pointIndex = idx;
			this.point = point;
		}

		@Override
		public void execute() {
			deletePoint_n(pointIndex);
		}

		@Override
		public void undo() {
			// Reinserts the same Coord2D object that was deleted.
			addPoint_n(pointIndex, point);
		}
	}

	public class BreakAction implements Action {
		private int pointIndex;

		public BreakAction(int idx) {
			pointIndex = idx;
		}

		@Override
		public void execute() {
			// Replaces the control index with the new point index, ready for undo.
			pointIndex = breakLine_n(pointIndex);
		}

		@Override
		public void undo() {
			deletePoint_n(pointIndex);
		}
	}

	/**
	 * Pushed by clearSelect after the drag has already happened, so execute has nothing to do.
	 */
	public class MoveAction implements Action {
		private int pointIndex;
		private LatLng src;

		public MoveAction(int idx, LatLng _src) {
			pointIndex = idx;
			src = _src;
		}

		@Override
		public void execute() {
		}

		@Override
		public void undo() {
			movePoint(pointIndex, src);
		}
	}

	/**
	 * clearSelect runs before the pop, so a point that was dragged and is still selected is pushed
	 * as a MoveAction and becomes the top of the stack first.
	 */
	@Override
	public void undo() {
		try {
			clearSelect();
			actions.pop();
		} catch (Exception e) {
		}
	}
	/**
	 * Position of the selected point marker; null when nothing or a control is selected, or before
	 * a map is attached.
	 */
	@Override
	public LatLng getLatLongiSelected() {
		int idx = getSelectedIndex();
		if (mks != null && mks.size() > 0 && mMap != null
				&& idx >= 0 && idx < mks.size())
			return mks
					.get(idx).getPosition();
		else
			return null;
	}
}
