/*
 * Exercises DBAdapter on the Robolectric application's database: routes are capped at fifteen with
 * the oldest dropped, point items at sixty, items list newest first, a limited list holds seven,
 * and items can be fetched by id and all deleted. Each test uses a fresh adapter from the field.
 */
package com.briberex.compass;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;

import app.compass.CompassState;
import app.compass.HistoryItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The history store: its caps, order, lookups and deletes. */
@RunWith(RobolectricTestRunner.class)
public class DBAdapterTest {

    private final DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication());

    @Test
    public void insertHistoryKeepsAtMostFifteenRoutes() {
        // Twenty routes are inserted with ids first to first + 19, so the cap drops ids first to
        // first + 4.
        long first = db.insertHistory("a", "b", "1", "2", "3", "4");
        for (int i = 0; i < 19; i++) {
            db.insertHistory("a" + i, "b", "1", "2", "3", "4");
        }
        assertEquals(15, db.getHistory().size());
        // The oldest route went first, so deleting it again finds nothing.
        assertEquals(0, db.deleteHistoryID(String.valueOf(first)));
        // Id first + 19 is the route named a18, so once it is deleted a17 heads the newest-first
        // list and 14 remain.
        assertEquals(1, db.deleteHistoryID(String.valueOf(first + 19)));
        assertEquals(14, db.getHistory().size());
        CompassState newest = db.getHistory().get(0);
        assertEquals("a17", newest.startAddress);
        assertEquals(3, newest.endLatitude, 0);
    }

    @Test
    public void addItemKeepsTheSixtyNewestItems() {
        // A route whose id is not the oldest item's: the cap reads and trims history2 alone.
        db.deleteHistoryID(String.valueOf(db.insertHistory("a", "b", "1", "2", "3", "4")));
        db.insertHistory("a", "b", "1", "2", "3", "4");
        // 61 items against a cap of 60 drop only point 1, so point 2 ends the newest-first list
        // and the one route is untouched.
        for (int i = 1; i <= 61; i++) {
            db.addItem("point " + i, "t" + i);
        }
        ArrayList<HistoryItem> all = db.getListHistory();
        assertEquals(60, all.size());
        assertEquals("point 2", all.get(59).name);
        assertEquals(1, db.getHistory().size());
    }

    @Test
    public void itemsListNewestFirstCappedAndById() {
        for (int i = 1; i <= 9; i++) {
            db.addItem("point " + i, "t" + i);
        }
        ArrayList<HistoryItem> all = db.getListHistory();
        assertEquals(9, all.size());
        assertEquals("point 9", all.get(0).name);
        assertEquals("point 1", all.get(8).name);
        ArrayList<HistoryItem> limited = db.getListLimitHistory();
        // The limited list keeps the seven newest, point 9 down to point 3.
        assertEquals(7, limited.size());
        assertEquals("point 3", limited.get(6).name);
        // Index 4 of the newest-first list is point 5, whose time is t5.
        ArrayList<HistoryItem> one = db.getObjectIdHistory(all.get(4).id);
        assertEquals(1, one.size());
        assertEquals("t5", one.get(0).time);
        // deleteAll returns how many rows it removed.
        assertEquals(9, db.deleteAll());
        assertEquals(0, db.getListHistory().size());
    }
}
