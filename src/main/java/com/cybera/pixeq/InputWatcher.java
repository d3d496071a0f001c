package com.cybera.pixeq;

import android.text.Editable;
import android.text.TextWatcher;

final class InputWatcher implements TextWatcher {

    private NumberSpinner spinner;

    InputWatcher(NumberSpinner spinner) {
        this.spinner = spinner;
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    /**
     * Any text that does not parse as an int resets the field to the default and notifies the
     * listener. This includes an empty field or a number beyond int range.
     */
    @Override
    public final void afterTextChanged(Editable s) {
        try {
            int v = Integer.parseInt(s.toString());
            spinner.applyValue(v, true);
        } catch (Exception e) {
            spinner.postValue(spinner.defaultValue, true);
        }
    }

}
