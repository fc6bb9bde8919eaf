/*
 * Alert dialog built from the dialog_have_not_sensor layout with two text buttons. One button asks
 * the ExitListener to leave the app, and the other only closes the dialog.
 */
package app.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.briberex.compass.R;

public class NoSensorDialog extends AlertDialog implements View.OnClickListener {
    public ExitListener exitListener;
    public View contentView;
    public TextView exitButton, okButton;

    public NoSensorDialog(Context context, ExitListener listener) {
        super(context);
        this.exitListener = listener;
        LayoutInflater inflater = LayoutInflater.from(context);
        contentView = inflater.inflate(R.layout.dialog_have_not_sensor, null);
        setView(contentView);
        exitButton = contentView.findViewById(R.id.tv_exit_dialog);
        okButton = contentView.findViewById(R.id.tv_ok_dialog_warning);
        exitButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
    }

    /**
     * Both known ids end in cancel(), while any other id returns without closing. The exit
     * callback runs before cancel, so the host gets the request while the dialog is still showing.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_exit_dialog:
                exitListener.exitApp();
                break;
            case R.id.tv_ok_dialog_warning:
                break;
            default:
                return;
        }
        cancel();
    }
}
