/*
 * Passes the chosen print-spec position from the spinner straight to the activity's view model,
 * and does nothing when the selection is cleared. It reads the activity's package-private
 * viewModel field, so both classes must stay in one package.
 */
package com.zentalin.ilark.presentation.printoption.views;

import android.view.View;
import android.widget.AdapterView;

class PrintSpecSelectedListener implements AdapterView.OnItemSelectedListener {
    final PrintsOptionActivity activity;

    PrintSpecSelectedListener(PrintsOptionActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        activity.viewModel.onPrintSpecListClick(pos);

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
