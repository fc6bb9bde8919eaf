/*
 * Holds a reference to the rating dialog and receives the smiley the user picks in its SmileRating
 * widget.
 */
package app.dialog;

import com.hsalf.smilerating.SmileRating;

public class RatingSmileListener implements SmileRating.OnSmileySelectionListener {

    public final RatingDialog dialog;

    public RatingSmileListener(RatingDialog dialog) {
        this.dialog = dialog;
    }


    @Override
    public void onSmileySelected(int smiley, boolean reselected) {
    }
}
