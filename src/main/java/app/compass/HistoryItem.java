package app.compass;

/**
 * One row of the history2 table as DBAdapter lists it: its id, name and time.
 */
public class HistoryItem {
    public final String id;
    public final String name;
    public final String time;

    public HistoryItem(String id, String name, String time) {
        this.id = id;
        this.name = name;
        this.time = time;
    }
}
