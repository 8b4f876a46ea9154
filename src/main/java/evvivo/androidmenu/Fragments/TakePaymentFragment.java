package evvivo.androidmenu.Fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.text.NumberFormat;
import java.util.Locale;

import evvivo.androidmenu.R;
import evvivo.androidmenu.controls.currencyEdit.CurrencyEditText;

/**
 * Payment dialog: it prefills the open total, shows change once the given amount exceeds it, and
 * on OK passes the given amount and payment number to the host.
 */
public class TakePaymentFragment extends DialogFragment {
    private OnCompleteListener mListener;
    CurrencyEditText totalopen;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement OnCompleteListener, otherwise attaching fails with a
        // ClassCastException.
        try {
            //Instantiate the OnCompleteListener so we can send events to the host
            mListener = (OnCompleteListener) context;
        } catch (ClassCastException e) {
            //The host Activity doesn't implement the callback interface
            throw new ClassCastException(context.toString()
                    + " must implement OnCompleteListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        builder.setTitle("Betaling");
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Pass null as the parent view because its going in the dialog layout
        builder.setView(inflater.inflate(R.layout.take_payment, null))
                // Add action buttons
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    // getArguments must hold "paymentNumber"; if the key is absent, getInt returns
                    // 0.
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        //Retrieve the paymentnumber from the arguments bundle
                        int paymentNumber = getArguments().getInt("paymentNumber");
                        //Send the positive button event back to the host activity
                        mListener.onComplete(totalopen.getRawValue(), paymentNumber);
                    }
                })
                .setNegativeButton("Terug", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        //Close the dialog without notifying the host activity
                        TakePaymentFragment.this.getDialog().cancel();
                    }
                });
        // The inflated views cannot be looked up yet at this point, so wiring them up waits until
        // onStart.
        return builder.create();
    }

    /**
     * onStart runs after the dialog's views exist, so findViewById can find totalopen and change
     * here.
     */
    @Override
    public void onStart(){
        super.onStart();
        // Runs again when the app comes back to the front; the amount typed and the listener stay.
        if (totalopen != null) return;
        // "grandTotal" is read from the arguments; if the key is absent, it is 0.0.
        final double grandTotal = getArguments().getDouble("grandTotal");
        totalopen = (CurrencyEditText)getDialog().findViewById(R.id.totalopen);
        final TextView change = (TextView) getDialog().findViewById(R.id.change);

        totalopen.setLocale(new Locale("NL", "nl"));
        // The text is grandTotal divided by 10, while the change sum below divides by 100. For
        // example, a grandTotal of 1250 becomes the text "125.0".
        totalopen.setText(""+grandTotal/10);
        // The cursor is placed at the end of the prefilled amount so typing appends to it.
        int pos = totalopen.length();
        totalopen.setSelection(pos);
        final NumberFormat currencyFormatter = NumberFormat.getCurrencyInstance(new Locale("NL", "nl"));
        totalopen.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Show the change only when the given amount exceeds the total
                if(grandTotal-totalopen.getRawValue()<0)
                    change.setText("Terug te geven: " + currencyFormatter.format((grandTotal-totalopen.getRawValue())/100*-1));
                else
                    change.setText("");
            }
        });
    }
    /* The activity that creates an instance of this dialog fragment must
           * implement this interface in order to receive event callbacks.
           * The given amount and the payment number are passed to the host. */
    public interface OnCompleteListener {
        /**
         * customerGivenAmount is the raw value of the currency field.
         */
        public void onComplete(double customerGivenAmount, int paymentNumber);
    }
}
