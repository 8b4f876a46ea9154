package evvivo.androidmenu.controls.currencyEdit;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * An amount field: the digits typed are read as cents and shown as an amount in the locale's
 * currency, so typing 1, 2, 5, 0 shows 12,50 and getRawValue() gives 1250.
 */
public class CurrencyEditText extends EditText {

    private Locale locale = Locale.getDefault();
    /**
     * True while afterTextChanged replaces the text, because the replace fires this watcher again.
     */
    private boolean formatting;

    public CurrencyEditText(Context context) {
        this(context, null);
    }

    public CurrencyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // a number keyboard, without the digits-only filter that would strip the currency text
        setRawInputType(InputType.TYPE_CLASS_NUMBER);
        addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                if (formatting) return;
                formatting = true;
                String formatted = format(rawValueOf(s.toString()));
                // Equal text is left alone, which ends that second pass and leaves the cursor
                // where it is.
                if (!formatted.equals(s.toString())) {
                    s.replace(0, s.length(), formatted);
                }
                formatting = false;
            }
        });
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
        // Reformats the shown digits for the new locale; the cents stay the same.
        setText(getText().toString());
    }

    /**
     * The amount shown, in cents.
     */
    public long getRawValue() {
        return rawValueOf(getText().toString());
    }

    private static long rawValueOf(String text) {
        // Everything but ASCII digits goes, so "€ 12,50" gives 1250 and a minus sign is lost.
        String digits = text.replaceAll("[^0-9]", "");
        // Empty or digit-free text counts as 0 cents and is shown as the locale's zero amount.
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }

    private String format(long cents) {
        // Example: 1250 / 100.0 = 12.5, shown as € 12,50 under a Dutch locale.
        return NumberFormat.getCurrencyInstance(locale).format(cents / 100.0);
    }
}
