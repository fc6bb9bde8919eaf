/*
 * Alert dialog that shows the dialog_internet layout and wires its one text button to cancel the
 * dialog; nothing is reported back to the caller.
 */
package app.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.briberex.compass.R;

public class NoInternetDialog extends AlertDialog implements View.OnClickListener {
    public View contentView;
    public TextView okButton;



    public NoInternetDialog(Context context) {
        super(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        contentView = inflater.inflate(R.layout.dialog_internet, null);
        setView(contentView);
        okButton = contentView.findViewById(R.id.tv_oke_dialog);

        okButton.setOnClickListener(this);
    }


    /**
     * Only the OK view is registered with this listener, so only that id closes the dialog.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_oke_dialog:
                cancel();
                break;
        }
    }
}
