/*
 * Feeds each edit of the spinner's text field into the spinner as user input.
 */
package com.cybera.pixeq;

import android.text.Editable;
import android.text.TextWatcher;

final class InputWatcher implements TextWatcher {

    private NumberSpinner spinner;

    InputWatcher(NumberSpinner spinner) {
        this.spinner = spinner;
    }

    @Override
    public final void beforeTextChanged(CharSequence text, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence text, int start, int before, int count) {
    }

    @Override
    public final void afterTextChanged(Editable s) {
        try {
            // Text that does not parse, such as an empty field or a lone "-", throws here.
            int value = Integer.parseInt(s.toString());
            spinner.applyValue(value, true);
        } catch (Exception e) {
            // Goes straight to postValue, so the field shows the default while the spinner's
            // stored value is left as it was.
            spinner.postValue(spinner.defaultValue, true);
        }
    }

}
