package evvivo.androidmenu.Fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.NumberPicker;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * Dialog that asks for a guest count with a number picker and reports the picked value to the host
 * activity.
 */
public class StoreNumberOfGuestsFragment extends DialogFragment {
    private OnStoreNumberOfGuestsCompleteListener mListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener; any other host makes attaching fail with
        // a ClassCastException.
        try {
            //Instantiate the OnStoreNumberOfGuestsCompleteListener so we can send events to the host
            mListener = (OnStoreNumberOfGuestsCompleteListener) context;
        } catch (ClassCastException e) {
            //The host Activity doesn't implement the callback interface
            throw new ClassCastException(context.toString()
                    + " must implement OnStoreNumberOfGuestsCompleteListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        final NumberPicker numberPicker = new NumberPicker(getActivity());


        builder.setView(numberPicker);
        // Max is set before min; the picker's raw values run from 1 to 20.
        numberPicker.setMaxValue(20);
        numberPicker.setMinValue(1);
        // The shown text is doubled, so the steps read 2, 4 up to 40; the host gets the number
        // shown, twice the raw value.
        numberPicker.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return "" + value*2;
            }
        });

        builder.setTitle("Aantal gasten")
                // Add action buttons
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        //Send the positive button event back to the host activity
                        mListener.onStoreNumberOfGuestsComplete(numberPicker.getValue() * 2);
                    }
                })
                .setNegativeButton("Terug", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        //Close the dialog without notifying the host activity
                        StoreNumberOfGuestsFragment.this.getDialog().cancel();
                    }
                });



        // show() creates and displays the dialog and returns it to the fragment.
        builder.create();
        return builder.show();
    }

    /* The activity that creates an instance of this dialog fragment must
       * implement this interface in order to receive event callbacks.
       * The selected picker value is passed to the host. */
    public interface OnStoreNumberOfGuestsCompleteListener {
        /**
         * Receives the number the user saw, from 2 to 40.
         */
        public void onStoreNumberOfGuestsComplete(int numberOfGuests);
    }
}
