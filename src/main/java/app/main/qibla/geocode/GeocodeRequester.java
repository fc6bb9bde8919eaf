/*
 * Starts a background reverse-geocoding HTTP request for a latitude and longitude as soon as it is
 * constructed. The task builds the query from the two coordinates. When the status is 200 or 201,
 * it reads the whole response body line by line and returns it as text. Other outcomes return
 * whatever text was gathered, which is empty.
 */
package app.main.qibla.geocode;

import android.os.AsyncTask;

import com.briberex.compass.arrowqibla.ArrowQiblaActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class GeocodeRequester {
    public GeocodeRequester(double lat, double lng, ArrowQiblaActivity activity) {
        // Construction alone launches the task; AsyncTask.execute has to be called from the main
        // thread, and each task instance can run only once.
        new GeocodeTask(lat, lng).execute();
    }

    public class GeocodeTask extends AsyncTask<Void, Void, String> {
        public final double latitude;
        public final double longitude;
        public GeocodeTask(double latitude, double longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
        }

        public void onPreExecute() {
        }

        public String doInBackground(Void... params) {
            HttpURLConnection conn = null;
            StringBuilder jsonResults = new StringBuilder();
            try {
                // Coordinates are appended in Java's default double format, so 21.4225 and 39.8262
                // give latlng=21.4225,39.8262.
                conn = (HttpURLConnection) new URL("http://maps.googleapis.com/maps/api/geocode/json?latlng=" + this.latitude + "," + this.longitude + "&sensor=true").openConnection();
                conn.setRequestMethod("GET");
                conn.setUseCaches(false);
                // Both timeouts are 200000 ms, which is 200 seconds each.
                conn.setConnectTimeout(200000);
                conn.setReadTimeout(200000);
                conn.connect();
                // Any other status skips reading and falls through to return an empty string.
                if (conn.getResponseCode() == HttpURLConnection.HTTP_CREATED || conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    while (true) {
                        String line = bufferedReader.readLine();
                        if (line == null) {
                            break;
                        }
                        jsonResults.append(line);
                        // A newline is added back after each line because readLine strips it, so
                        // the returned text keeps its line breaks.
                        jsonResults.append("\n");
                    }
                    bufferedReader.close();
                    String jsonString = jsonResults.toString();

                    conn.disconnect();
                    return jsonString;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Throwable th) {
                conn.disconnect();
                throw th;
            }
            // Reached on any other status or a caught failure: the connection is released here too.
            if (conn != null) {
                conn.disconnect();
            }
            return jsonResults.toString();
        }

        public void onPostExecute(String result) {
        }
    }
}
