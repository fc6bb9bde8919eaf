/*
 * Edits a polygon of Coord2D points on a GoogleMap: each vertex is shown by a marker in mks, and
 * each edge by a marker at its midpoint in cts, mid i lying between vertex i and the next vertex,
 * wrapping to vertex 0. The drawn path interleaves them as vertex 0, mid 0, vertex 1, mid 1 and so
 * on, so vertex i sits at path index 2i and mid i at 2i+1. Selection is one signed code, cmk, and
 * each marker's snippet holds its code so a tap can find it. Edits are Action objects pushed on an
 * ActionStack with an undo each, and a draggable finger view over the selected marker moves it.
 * edit must bind a map before loadPoints or any edit, since it creates the marker lists and
 * listeners.
 */
package com.briberex.compass;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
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
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;

import java.util.ArrayList;
import java.util.List;

public class EditPolygon extends EditableView {

    /**
     * Inserts a vertex at a given index when executed and removes the vertex at that same index
     * when undone.
     */
    public class AddAction implements Action {
        private int id;
        private Coord2D point;

        public AddAction(int id, Coord2D point){
            this.id = id;
            this.point = point;
        }

        @Override
        public void execute() {
            addPoint_n(id, point);
            return;
        }

        @Override
        public void undo() {
            deletePoint_n(id);
        }
    }

    /**
     * Keeps the removed Coord2D so undo can reinsert the same point object at its old index;
     * errors in either direction are swallowed.
     */
    public class DeleteAction implements Action {
        private int id;
        private Coord2D point;

        public DeleteAction(int id, Coord2D point){
            this.id = id; 
            this.point = point;
        }

        @Override
        public void execute() {
            try{
                deletePoint_n(id);
            }
            catch (Exception ex){ }
        }

        @Override
        public void undo() {
            try{
                addPoint_n(id, point);
            }
            catch (Exception ex){ }
        }

    }

    /**
     * Pushed only after a drag has already moved the vertex, so execute has nothing to do; undo
     * puts the vertex back where it was when it was selected.
     */
    public class MoveAction implements Action{

        private LatLng src;
        private int id;

        public MoveAction(int id, LatLng src){
            this.src = src;
            this.id = id;
        }

        @Override
        public void execute() {
            return;
        }

        @Override
        public void undo() {
            movePoint(id, src);
        }
    }

    /**
     * Turns mid id into a vertex; execute replaces id with the new vertex's index, id + 1, so undo
     * deletes that vertex. When breakLine_n refuses and returns -1, the undo call stops at
     * deletePoint_n's bounds check.
     */
    public class BreakAction implements Action{
        private int id;

        public BreakAction(int id){
            this.id = id;
        }
        @Override
        public void execute() {
            try{
                id = breakLine_n(id);
            }
            catch (Exception ex){ }
        }

        @Override
        public void undo() {
            try{
                deletePoint_n(id);
            }
            catch (Exception ex){ }
        }
    }

    /**
     * Vertex markers in polygon order; marker i carries snippet i + 1.
     */
    public List<Marker> mks;
    /**
     * Midpoint markers; marker i lies on the edge from vertex i to vertex i + 1, or to vertex 0
     * for the last, and carries snippet -(i + 1). Empty while there are fewer than three vertices.
     */
    public List<Marker> cts;
    /**
     * Position of the selected vertex at the moment it was selected, compared in clearSelect to
     * decide whether a MoveAction is recorded.
     */
    private LatLng tmp_pos;
    private ActionStack actions;
    private Polygon polygon;
    /**
     * Signed selection code: k > 0 selects vertex k - 1, -k selects mid k - 1, and 0 means nothing
     * is selected.
     */
    public int cmk = 0;
    private Activity mActivity;

    private DataChangeListener listener;


    /**
     * Touch position inside the finger view at ACTION_DOWN, subtracted during moves so the view
     * keeps the same spot under the finger instead of jumping to its corner.
     */
    public float dragOffsetX;
    public float dragOffsetY;
    public GoogleMap mMap;
    /**
     * Drag handle, 40 x 70 dp, laid out with its top centre on the selected marker's screen point;
     * selectPoint attaches it and clearSelect removes it.
     */
    public View finger;


    public EditPolygon(Context context) {
        super(context);
        // The context is cast, so this view must be created by an Activity; it is later handed to
        // the info window adapter.
        mActivity = (Activity) context;
    }

    public EditPolygon(Context context, AttributeSet attrs) {
        super(context, attrs);
        mActivity = (Activity) context;
    }


    /**
     * Screen position of this view, set in onLayout, used to turn raw touch coordinates into
     * layout margins.
     */
    public int top;
    public int left;

    public boolean hasPointSelected(){
        return cmk != 0;
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        int location[] = new int[2];
        this.getLocationOnScreen(location);
        this.left = location[0];
        this.top = location[1];
    }

    @Override
    public void setDataChangeListener(DataChangeListener listener){
        this.listener = listener;
    }

    /**
     * Replaces everything with the given points and resets undo history, using Coord2D x as
     * latitude and y as longitude. One point gets a single marker at zoom 16; two get two markers
     * framed with 20 dp padding and no mids or polygon; three or more get a vertex and a mid per
     * edge, the polygon, and a camera fit to the vertices. The listener is told once at the end.
     */
    @Override
    public void loadPoints(List<Coord2D> points){
        // Without a map from edit nothing happens, not even the reset.
        if(mMap == null) return;
        clearSelect();
        getPoints().clear();
        setPoints(points);
        mMap.clear();
        mks.clear();
        cts.clear();
        actions = new ActionStack();

        int n = points.size();

        if(n == 0) return;

        if(n == 1){
            LatLng src = new LatLng(points.get(0).x, points.get(0).y);
            addMarker(src, false);
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(src, 16.0f));
            if(listener != null) listener.onDataChanged();
            return;
        }

        if(n == 2){
            LatLng src1 = new LatLng(points.get(0).x, points.get(0).y);
            LatLng src2 = new LatLng(points.get(1).x, points.get(1).y);
            addMarker(src1, false);
            addMarker(src2, false);

            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            builder.include(src1);
            builder.include(src2);
            LatLngBounds bounds = builder.build();
            mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getContext().getResources().getDisplayMetrics())));

            if(listener != null) listener.onDataChanged();
            return;
        }

        ArrayList<LatLng> coors = new ArrayList<LatLng>();

        LatLngBounds.Builder bounds = new LatLngBounds.Builder();

        // The last vertex pairs with vertex 0, so its mid closes the ring; with 3 points the path
        // is V0 M0 V1 M1 V2 M2, M2 lying between V2 and V0.
        for(int i = 0; i < n; i++){
            LatLng src = new LatLng(points.get(i).x, points.get(i).y);
            LatLng dst;
            if(i < n - 1)
                dst = new LatLng(points.get(i + 1).x, points.get(i + 1).y);
            else
                dst = new LatLng(points.get(0).x, points.get(0).y);
            LatLng mid = getCenter(src, dst);

            addMarker(src, false);
            addMarker(mid, true);
            coors.add(src);
            coors.add(mid);

            bounds.include(src);
        }

        polygon = mMap.addPolygon(new PolygonOptions().addAll(coors).geodesic(true).strokeWidth(4).strokeColor(Color.BLACK).fillColor(Color.argb(63, 255, 0, 0)));

        mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getContext().getResources().getDisplayMetrics())));
        if(listener != null) listener.onDataChanged();

    }


    /**
     * Detaches from any previous map (selection, markers, listeners, finger) and binds to the new
     * one with empty points, new marker lists and a new action stack. Passing null leaves the view
     * unbound.
     */
    @Override
    public void edit(GoogleMap mMap){

        if(this.mMap != null){
            clearSelect();
            this.mMap.clear();
            this.mMap.setOnMapClickListener(null);
            this.mMap.setOnMarkerClickListener(null);
            this.mMap.setOnCameraChangeListener(null);
            setOnTouchListener(null);
            this.finger = null;
        }

        if(mMap == null) return;
        initFinger();

        this.mMap = mMap;
        this.setPoints(new ArrayList<Coord2D>());
        this.mks = new ArrayList<Marker>();
        this.cts = new ArrayList<Marker>();

        this.mMap.setInfoWindowAdapter(new InforWindowPointAdapter(mActivity));
        actions = new ActionStack();


        // Keeps the finger on the selected marker while the camera moves, placed the same way as
        // in selectPoint, and hides it while the marker is off screen.
        this.mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {

                if(hasPointSelected()){

                    List<Marker> markers;
                    int code = cmk;
                    if(code > 0)
                        markers = mks;
                    else {
                        markers = cts;
                        code = -code;
                    }


                    Marker marker = markers.get(code - 1);
                    LatLng position = marker.getPosition();

                    if(EditPolygon.this.mMap.getProjection().getVisibleRegion().latLngBounds.contains(position)){
                            finger.setVisibility(View.VISIBLE);

                            Point point = EditPolygon.this.mMap.getProjection().toScreenLocation(marker.getPosition());
                            RelativeLayout.LayoutParams pararms1 = (RelativeLayout.LayoutParams) finger.getLayoutParams();
                            pararms1.leftMargin = point.x - pararms1.width / 2;
                            pararms1.topMargin = point.y;
                            finger.setLayoutParams(pararms1);
                    }
                    else
                        finger.setVisibility(View.GONE);
                }

            }
        });


        // A tap only drops the selection when there is one; otherwise, if adding is allowed, it
        // appends a vertex at the tapped position.
        this.mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                if(hasPointSelected())
                    clearSelect();
                else if (isAddable()) {
                    try{
                        addPoint(getCount(), new Coord2D(latLng.latitude, latLng.longitude));
                    }
                    catch (Exception ex){ }
                }

            }
        });

        // The snippet holds the marker's selection code; returning true consumes the click so the
        // map skips its default marker handling.
        this.mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                try{
                    String code = marker.getSnippet();
                    selectPoint(Integer.parseInt(code));
                }
                catch (Exception ex){ ex.printStackTrace();}


                return true;
            }
        });
    }

    /**
     * clearSelect may push a MoveAction for a vertex dragged since selection, and that action is
     * then the one popped, so a pending drag is undone first.
     */
    @Override
    public void undo(){
        try{
            clearSelect();
            actions.pop();
        }
        catch (Exception ex){ }
    }

    /**
     * selected gives the 40 x 70 dp handle, the same size as the finger view. Otherwise a 16 dp
     * vertex icon is drawn, or with center set an 8 dp square used for mid markers.
     */
    private Bitmap getPointIcon(boolean selected, boolean center){
        Resources r = getContext().getResources();
        float px = r.getDisplayMetrics().density;

        if(selected){
            int width = (int) ( 40 * px);
            int height = (int) (70 * px);

            Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            Drawable icon = getContext().getResources().getDrawable(R.drawable.ic_point_selected);
            icon.setBounds(0, 0, result.getWidth(), result.getHeight());
            icon.draw(canvas);
            return result;
        }
        if(!center){
            int size = (int) ( 16 * px );
            Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            Drawable icon = getContext().getResources().getDrawable(R.drawable.ic_point);
            icon.setBounds(0, 0, result.getWidth(), result.getHeight());
            icon.draw(canvas);
            return result;
        }

        int size = (int) ( 8 * px );
        Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(4 * px);
        paint.setStyle(Paint.Style.FILL);

        canvas.drawRect(0, 0, result.getWidth(), result.getHeight(), paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.BLACK);
        canvas.drawRect(0, 0, result.getWidth(), result.getHeight(), paint);

        return result;
    }


    /**
     * Returns the path as vertex/mid pairs, 2n entries for n vertices, for callers to edit and
     * pass back to setPoints; it needs an existing polygon.
     */
    private List<LatLng> getPolyPoints(){
        List<LatLng> ls = polygon.getPoints();
        // the closing point repeats the first one
        ls.remove(ls.size() - 1);
        return ls;
    }

    /**
     * Top centre of the finger view, the inverse of how selectPoint places it, so converting it
     * back to the map gives the marker's position.
     */
    public Point getFinger(){
        return new Point(((RelativeLayout.LayoutParams) finger.getLayoutParams()).leftMargin + finger.getLayoutParams().width / 2, ((RelativeLayout.LayoutParams) finger.getLayoutParams()).topMargin);
    }

    /**
     * The touch listener is attached only if the view is editable at this moment, and editability
     * is checked again on each touch.
     */
    public void initFinger(){
        finger = new View(getContext());
        Resources r = getContext().getResources();
        float px = r.getDisplayMetrics().density;

        finger.setLayoutParams(new RelativeLayout.LayoutParams((int) (40 * px), (int) (70 * px)));

        if(isEditable())
            finger.setOnTouchListener( new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (!isEditable())
                        return false;
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            dragOffsetX = event.getX();
                            dragOffsetY = event.getY();
                            break;
                        case MotionEvent.ACTION_MOVE:
                            // Moves are ignored unless the finger is attached, which holds only
                            // while something is selected.
                            if (finger.getParent() == null)
                                break;
                            try{
                                RelativeLayout.LayoutParams pararms = (RelativeLayout.LayoutParams) finger.getLayoutParams();
                                // Raw screen coordinates minus the grab offset give the view's
                                // top-left on screen; subtracting this view's own screen origin
                                // turns that into margins.
                                pararms.leftMargin = (int) (event.getRawX() - EditPolygon.this.dragOffsetX) - left;
                                pararms.topMargin = (int) (event.getRawY() - EditPolygon.this.dragOffsetY) - top;
                                finger.setLayoutParams(pararms);

                                // Dragging a mid first turns it into a vertex, and breakLine_n
                                // then gives cmk the new vertex's positive code, so the lines
                                // below move that vertex; mid 2 (cmk -3) becomes vertex 3 with cmk
                                // 4.
                                if(cmk < 0)
                                    breakLine(-cmk - 1);

                                LatLng target = mMap.getProjection().fromScreenLocation(getFinger());

                                mks.get(cmk - 1).showInfoWindow();
                                movePoint(cmk - 1, target);
                            }
                            catch (Exception ex){ }
                            break;


                        default:
                            break;
                    }
                    return true;
                }
            });
    }




    /**
     * Appends to mks or cts, taking the snippet from the list size before adding: the first vertex
     * gets 1 and the first mid -1. Both kinds are anchored at their centre.
     */
    private void addMarker(LatLng point, boolean isMid){
        List<Marker> ms;
        GoogleMap mMap;
        MarkerOptions builder = new MarkerOptions();

        if(isMid){
            ms = cts;
            mMap = this.mMap;
            builder.draggable(false);
            builder.position(point);
            builder.snippet(String.valueOf(-cts.size() - 1));
            builder.icon(BitmapDescriptorFactory.fromBitmap(getPointIcon(false, true)));
            builder.infoWindowAnchor(0.5f, 0.0f);
        }
        else{
            ms = mks;
            mMap = this.mMap;
            builder.draggable(false);
            builder.position(point);
            builder.snippet(String.valueOf((mks.size()) + 1));
            builder.icon(BitmapDescriptorFactory.fromBitmap(getPointIcon(false, false)));
            builder.infoWindowAnchor(0.5f, 0.0f);
        }

        builder.anchor(0.5f, 0.5f);
        ms.add(mMap.addMarker(builder));
    }

    /**
     * Inserts at index id and renumbers every later marker, which shifted by one. Inserting mid 1
     * into three mids gives the new marker -2 and turns the old mids 1 and 2 into -3 and -4.
     */
    private void addMarker(int id, LatLng point, boolean isMid){
        List<Marker> ms;
        GoogleMap mMap;
        MarkerOptions builder = new MarkerOptions();

        builder.anchor(0.5f, 0.5f);

        if(isMid){

            ms = cts;
            mMap = this.mMap;
            builder.draggable(false);
            builder.position(point);
            builder.snippet(String.valueOf(-id - 1));
            builder.icon(BitmapDescriptorFactory.fromBitmap(getPointIcon(false, true)));
            builder.infoWindowAnchor(0.5f, 0.0f);

            ms.add(id, mMap.addMarker(builder));

            for(int i = id + 1; i < cts.size(); i++)
                cts.get(i).setSnippet(String.valueOf(-i - 1));
        }
        else {

            ms = mks;
            mMap = this.mMap;
            builder.draggable(false);
            builder.position(point);
            builder.snippet(String.valueOf(id + 1));
            builder.icon(BitmapDescriptorFactory.fromBitmap(getPointIcon(false, false)));
            builder.infoWindowAnchor(0.5f, 0.0f);


            ms.add(id, mMap.addMarker(builder));

            for(int i = id + 1; i < mks.size(); i++)
                mks.get(i).setSnippet(String.valueOf(i + 1));
        }


    }

    /**
     * Index of the selected vertex, or -1 when nothing or a mid is selected.
     */
    @Override
    public int getSelectedIndex() {
        int code = cmk;
        if(code > 0)
            return cmk - 1;
        return -1;
    }

    /**
     * Any action on the stack counts as a change, a recorded MoveAction included.
     */
    @Override
    public boolean hasChanged(){
        return actions != null && actions.size() > 0;
    }

    @Override
    public LatLng getLatLongiSelected() {
        int id = getSelectedIndex();
        if(mks != null && mks.size() > 0 && mMap != null
                && id >= 0 && id < mks.size()){
            return mks.get(id).getPosition();
        }
        return null;
    }

    /**
     * With nothing selected it picks vertex 0; from mid k - 1 (code -k) it picks vertex k - 1,
     * where that edge starts; from a vertex it steps back, wrapping from vertex 0 to the last. The
     * camera then centres on the selected vertex, and the camera listener moves the finger with
     * it.
     */
    @Override
    public void selectPrevious() {

        if (mks == null || mks.size() == 0) return;

        if (cmk == 0)
            selectPoint(1);
        else if(cmk < 0)
            selectPoint(-cmk);
        else {
            int prev = cmk - 1;
            if(prev == 0)
                prev = mks.size();
            selectPoint(prev);
        }

        int i = getSelectedIndex();
        if(mMap != null && i >= 0 && i < mks.size()){
            mMap.moveCamera(CameraUpdateFactory.newLatLng(mks.get(i).getPosition()));

        }

    }

    /**
     * From a mid -k this goes to vertex k, where that edge ends. The last vertex wraps to vertex
     * 0, as the closing mid does.
     */
    @Override
    public void selectNext() {
        if(getPoints() == null || getPoints().size() == 0) return;

        if (cmk == 0 || cmk == mks.size())
            selectPoint(1);
        else{
            // With 4 vertices, code 2 gives 3 (vertex 2), and mid code -4 gives 4 % 4 + 1 = 1,
            // vertex 0.
            selectPoint(((cmk < 0) ? - cmk : cmk) % mks.size() + 1);
        }

        int i = getSelectedIndex();
        if(mMap != null && i >= 0 && i < mks.size()){
            mMap.moveCamera(CameraUpdateFactory.newLatLng(mks.get(i).getPosition()));

        }
    }

    /**
     * Selects by signed code, first clearing any earlier selection, which may record a MoveAction
     * for it. The marker gets the handle icon anchored at its top centre and the finger is placed
     * over it. Only a vertex stores tmp_pos. The listener receives the vertex index, or -1 for a
     * mid.
     */
    public void selectPoint(int code){
        if(code == 0){
            clearSelect();
            return;
        }

        if(hasPointSelected())
            clearSelect();

        this.cmk = code;
        Marker marker;
        if(code > 0){
            mks.get(code - 1).setIcon(BitmapDescriptorFactory.fromBitmap(getPointIcon(true, false)));
            mks.get(cmk - 1).setAnchor(0.5f, 0);
            marker = mks.get(cmk - 1);
            tmp_pos = marker.getPosition();
        }
        else {
            cts.get(-code - 1).setIcon(BitmapDescriptorFactory.fromBitmap(getPointIcon(true,  false)));
            cts.get(-cmk - 1).setAnchor(0.5f, 0);
            marker = cts.get(-cmk - 1);
        }

        // Drops any attached finger so the single finger view can be added again below.
        removeAllViews();


        Point point = mMap.getProjection().toScreenLocation(marker.getPosition());
        RelativeLayout.LayoutParams pararms1 = (RelativeLayout.LayoutParams) finger.getLayoutParams();
        pararms1.leftMargin = point.x - pararms1.width / 2;
        pararms1.topMargin = point.y;
        finger.setLayoutParams(pararms1);

        addView(finger);
        marker.showInfoWindow();


        if(listener != null) listener.onSelectedChange(getSelectedIndex());
    }

    /**
     * Restores the plain icon, centred anchor and hidden info window. For a vertex that moved
     * since selection, one MoveAction back to tmp_pos is pushed, so a whole drag is undone as a
     * single step.
     */
    public void clearSelect() {
        if(cmk == 0) return;

        if(cmk < 0){
            cts.get(-cmk - 1).setIcon(BitmapDescriptorFactory.fromBitmap(getPointIcon(false, true)));
            cts.get(-cmk - 1).setAnchor(0.5f, 0.5f);
            cts.get(-cmk - 1).hideInfoWindow();
        }
        else{
            mks.get(cmk - 1).setIcon(BitmapDescriptorFactory.fromBitmap(getPointIcon(false, false)));
            mks.get(cmk - 1).setAnchor(0.5f, 0.5f);
            mks.get(cmk - 1).hideInfoWindow();
            LatLng pos = mks.get(cmk - 1).getPosition();

            if(tmp_pos != null && (pos.latitude != tmp_pos.latitude || pos.longitude != tmp_pos.longitude)){
                actions.push(new MoveAction(cmk - 1, tmp_pos));
                tmp_pos = null;
            }
        }

        cmk = 0;
        removeAllViews();
        if(listener != null) listener.onSelectedChange(getSelectedIndex());
    }

    /**
     * Acts like a map tap at the given position: drops a selection if there is one, otherwise
     * appends a vertex when adding is allowed.
     */
    @Override
    public void addPointGPS(LatLng target) {
        if(hasPointSelected()){
            clearSelect();
            return;
        }

        if(isAddable()){
            try{
                addPoint(getCount(), new Coord2D(target.latitude, target.longitude));
            }
            catch (Exception ex){ }
        }

    }

    /**
     * Records an AddAction on the stack; the markers and path change in addPoint_n, which that
     * action's execute calls.
     */
    @Override
    public void addPoint(int id, Coord2D point) {
        try{
            actions.push(new AddAction(id, point));
        }
        catch (Exception ex){ }
    }

    /**
     * Inserts a vertex at index id, from 0 up to the current count. Below three vertices only the
     * vertex marker is added; reaching three builds all three mids and the polygon; beyond that
     * only the edge the vertex falls into is split, with mids and the path patched in place. Codes
     * from id - 1 on are then rewritten.
     */
    public void addPoint_n(int id, Coord2D point){
        getPoints().add(id, point);

        LatLng src = new LatLng(point.x, point.y);

        addMarker(id, src, false);

        // mks holds exactly three markers here and cts none, so mid i joins vertex i and vertex (i
        // + 1) mod 3.
        if(getCount() == 3){
            List<LatLng> coor = new ArrayList<LatLng>();

            for(int i = 0; i < mks.size(); i++){
                coor.add(mks.get(i).getPosition());
                int j = (i == 2 )? 0 : i + 1;
                LatLng mid = getCenter(mks.get(i).getPosition(),
                        mks.get(j).getPosition());
                addMarker(mid, true);
                coor.add(mid);
            }

             polygon  =  mMap.addPolygon(new PolygonOptions().geodesic(true).addAll(coor).fillColor(Color.argb(63, 255, 0, 0)).strokeColor(Color.BLACK).strokeWidth(2)) ;

        }
        else if (getCount() > 3){
            // For the new count n the stored path still has 2(n - 1) entries; the new vertex goes
            // to index 2id, pushing later entries back by one.
            List<LatLng> coors = getPolyPoints();
            coors.add(id * 2, src);

            // Inside the ring, old mid id - 1 spanned vertex id - 1 and the vertex now at id + 1,
            // so two new mids replace it. Inserting S at 2 into V0 M0 V1 M1 V2 M2 V3 M3 gives V0
            // M0 V1 m S m' V2 M2 V3 M3.
            if(id > 0 && id < getCount() - 1){

                //remove id - 1
                Marker mid1 = cts.remove(id - 1);
                mid1.remove();

                LatLng mid2 = getCenter(mks.get(id - 1).getPosition(), src);
                LatLng mid3 = getCenter(src, mks.get(id + 1).getPosition());

                addMarker(id - 1, mid2, true);
                addMarker(id, mid3, true);

                coors.set(id * 2 - 1, mid2);
                coors.add(id * 2 + 1, mid3);
            }
            else if(id <= 0){

                // At the front, the closing mid now spans the last vertex and the new vertex 0, so
                // it is moved, and a new mid 0 joins the new vertex to the old one, now at index
                // 1.
                LatLng mid2 = getCenter(mks.get(mks.size() - 1).getPosition(), src);
                LatLng mid3 = getCenter(src, mks.get(1).getPosition());

                cts.get(cts.size() - 1).setPosition(mid2);
                addMarker(0, mid3, true);

                coors.set(coors.size() - 1, mid2);
                coors.add(1, mid3);
            }
            else if (id >= getCount() - 1){
                LatLng mid2 = getCenter(mks.get(mks.size() - 2).getPosition(), src);
                LatLng mid3 = getCenter(src, mks.get(0).getPosition());

                cts.get(cts.size() - 1).setPosition(mid2);
                addMarker(mid3, true);

                coors.set(coors.size() - 2, mid2);
                coors.add(mid3);

            }

            polygon.setPoints(coors);
        }

        // Markers from id - 1 on may have shifted, so their codes are rewritten.
        for(int i = id == 0 ? 0 : id - 1; i < mks.size(); i++)
            mks.get(i).setSnippet(String.valueOf(i + 1));

        for(int i = id == 0 ? 0 : id - 1; i < cts.size(); i++)
            cts.get(i).setSnippet(String.valueOf(- i - 1));

        if(listener != null) listener.onDataChanged();

    }

    /**
     * Moves vertex id, writes the new latitude and longitude into its Coord2D in place, then
     * recomputes the mids on both of its edges and the path. Out-of-range ids are ignored. Below
     * three vertices there is no polygon, so only the marker and point change.
     */
    public void movePoint(int id, LatLng target){
        if(id < 0 || id >= getCount()) return;

        mks.get(id).setPosition(target);
        Coord2D point = (Coord2D) getPoints().get(id);
        point.x = target.latitude;
        point.y = target.longitude;

        if(getCount() < 3) return;

        List<LatLng> coors = getPolyPoints();
        coors.set(id * 2, target);

        // mid point between the previous vertex and the moved one
        int prev = (id == 0) ? mks.size() - 1 : id - 1;
        // With 4 vertices and id 0, prev is 3, so mid 3 at path index 7 and mid 0 at index 1 are
        // updated.
        LatLng mid1 = getCenter(mks.get(prev).getPosition(), target);
        cts.get(prev).setPosition(mid1);
        coors.set(prev * 2 + 1, mid1);

        // mid point between the moved vertex and the next one
        int next = id + 1;
        LatLng mid2 = getCenter(target, mks.get((next == mks.size()) ? 0 : next).getPosition());
        cts.get(id).setPosition(mid2);
        coors.set(id * 2 + 1, mid2);

        polygon.setPoints(coors);

        if(listener != null) listener.onDataChanged();
    }

    /**
     * Records a BreakAction for mid id; the split itself happens in breakLine_n.
     */
    @Override
    public void breakLine(int id){
        try{
            actions.push(new BreakAction(id));
        }
        catch (Exception ex){ }
    }

    /**
     * Splits edge id at its mid: marker M becomes vertex id + 1, and two new mids take its place,
     * L halfway between vertex id and M and N halfway between M and the next vertex. Returns the
     * new vertex index, or -1 with nothing changed when there is no polygon or no such mid.
     */
    public int breakLine_n(int id){
        if(getCount() < 3 || id >= cts.size() || id < 0) return -1;
        int code = - id;

        // True when mid id itself is selected, that is when cmk is -(id + 1).
        boolean isItSelected = code - 1 == cmk ;

        LatLng O_pos =  mks.get(id).getPosition();
        LatLng M_pos = cts.get(id).getPosition();
        LatLng K_pos = (id == cts.size() - 1) ? mks.get(0).getPosition() : mks.get(id + 1).getPosition();

        LatLng L_pos = getCenter(M_pos, O_pos);
        LatLng N_pos = getCenter(K_pos, M_pos);

        // A selected mid keeps the handle icon and top anchor, since the drag goes on with it as a
        // vertex.
        cts.get(id).setIcon(BitmapDescriptorFactory.fromBitmap(getPointIcon(isItSelected, false)));
        cts.get(id).setAnchor(.5f, isItSelected ? 0 : .5f);

        // the mid marker becomes a vertex
        Marker mid = cts.remove(id);
        mks.add(id + 1, mid);

        getPoints().add(id + 1, new Coord2D(mid.getPosition().latitude, mid.getPosition().longitude));

        // N is inserted first, then L at the same index pushes N to id + 1, leaving L as mid id
        // and N as mid id + 1.
        addMarker(id, N_pos, true);
        addMarker(id, L_pos, true);

        for(int i = id; i < mks.size(); i++)
            mks.get(i).setSnippet(String.valueOf(i + 1));

        for(int i = id; i < cts.size(); i++)
            cts.get(i).setSnippet(String.valueOf(- i - 1));

        // Inserting N at 2id + 2 and then L at 2id + 1 turns V M V' into V L M N V', with M now at
        // 2(id + 1) as a vertex.
        List<LatLng> coors = getPolyPoints();
        coors.add(id * 2 + 2, N_pos);
        coors.add(id * 2 + 1, L_pos);
        polygon.setPoints(coors);

        if(isItSelected){
            cmk = id + 2;
            // a move of the new vertex is recorded from the midpoint
            tmp_pos = M_pos;
        }
        else{
            // Other selections shift: vertices after the new one move up an index, so their code
            // grows by one, and mids after id move up an index, so their negative code drops by
            // one.
            if(id + 1 < cmk)
                cmk = cmk + 1;
            else if(cmk < code - 1)
                cmk = cmk - 1;
        }

        return id + 1;
    }

    /**
     * Records a DeleteAction holding the point's Coord2D so undo can restore it; out-of-range ids
     * record nothing.
     */
    @Override
    public void deletePoint(int id){
        if(id < 0 || id >= getPoints().size()) return;
        try{
            actions.push(new DeleteAction(id, (Coord2D) getPoints().get(id)));
        }
        catch (Exception ex){ }
    }

    /**
     * Removes vertex id and its marker and renumbers every vertex code, clearing the selection
     * first since codes change. Falling below three vertices removes every mid and the polygon;
     * otherwise the two mids touching the vertex are replaced by one mid joining its neighbours.
     */
    public void deletePoint_n(int id){
        if(id < 0 || id >= getCount()) return;

        if(getCount() == 0) return;
        clearSelect();

        getPoints().remove(id);

        mks.remove(id).remove();
        for(int i = 0; i < mks.size(); i++)
            mks.get(i).setSnippet(String.valueOf(i + 1));

        if(getCount() < 3 ){
            for(int i = cts.size() - 1; i >= 0; i--)
                cts.remove(i).remove();
            if(polygon != null)
                polygon.remove();
        }
        else {
            // remove mid id and mid id - 1
            cts.remove(id).remove();
            // Once mid id is gone, for id 0 the closing mid is the last entry.
            cts.remove((id == 0) ? cts.size() - 1 : id - 1).remove();

            // The neighbours are the vertex before id, wrapping to the last, and the vertex that
            // moved into id, wrapping to 0 when the last vertex was deleted.
            LatLng mid = getCenter(mks.get((id == 0) ? mks.size() - 1 : id - 1).getPosition(),
                    mks.get((id == mks.size()) ? 0 : id).getPosition());
            addMarker(( id == 0 ) ? cts.size() : id - 1, mid, true);

            for(int i = id == 0 ? 0 : id - 1; i < cts.size(); i++)
                cts.get(i).setSnippet(String.valueOf(- i - 1));

            // Deleting 2 from V0 M0 V1 M1 V2 M2 V3 M3: setting index 4 to the new mid, then
            // removing 5 and 3, leaves V0 M0 V1 m V3 M3.
            List<LatLng> coors = getPolyPoints();
            coors.set(id * 2, mid);
            if(coors.size() > id * 2 + 1) coors.remove(id * 2 + 1);
            if(coors.size() > id * 2 - 1 && id > 0) coors.remove(id * 2 - 1);
            // For id = 0 the new mid closes the ring: it takes the old closing mid's place at the
            // end, so the path starts again at the new vertex 0.
            if(id == 0){
                coors.remove(0);
                coors.set(coors.size() - 1, mid);
            }

            polygon.setPoints(coors);
        }

        if(listener != null) listener.onDataChanged();

    }
}
