/*
 * Alert dialog built from the dialog_rating_app layout, holding a smiley rating widget and two
 * text buttons whose listeners each receive this dialog. The activity is kept in a public field so
 * that RateClickListener can reach its preferences.
 */
package app.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.briberex.compass.R;
import com.hsalf.smilerating.SmileRating;

public class RatingDialog extends AlertDialog {
    public View contentView;
    public Activity activity;


    public RatingDialog(Activity context, ExitListener exitListener) {
        super(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        contentView = inflater.inflate(R.layout.dialog_rating_app, null);
        setView(contentView);
        // Back presses and outside taps cannot close it, so only the button listeners dismiss it.
        setCancelable(false);
        this.activity = context;
        SmileRating smileRating = contentView.findViewById(R.id.smile_rating);
        smileRating.setOnSmileySelectionListener(new RatingSmileListener(this));
        TextView ratingBtn = contentView.findViewById(R.id.btn_ask);
        ratingBtn.setOnClickListener(new RateClickListener(this));
        TextView remindBtn = contentView.findViewById(R.id.btn_remid);
        remindBtn.setOnClickListener(new RemindClickListener(this));
    }



}
