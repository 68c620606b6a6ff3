/*
 * A spinner that, on a tap, opens a checklist dialog instead of a dropdown and shows the chosen
 * names, joined by commas, as its only item. setItems must come before a tap: it stores parallel
 * lists of names and ids and sizes the selection flags to match. The dialog writes each check
 * straight into those flags. OK then gathers the checked ids and names, refreshes the summary and
 * hands both lists to the listener.
 */
package com.minovan.android.eculaw.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.AppCompatSpinner;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

public class MultiSelectionSpinner extends AppCompatSpinner implements DialogInterface.OnMultiChoiceClickListener {

    public interface OnMultipleItemsSelectedListener {
        /**
         * Receives the ids of the chosen entries, in list order, not their positions.
         */
        void selectedIndices(List<String> indices);

        void selectedStrings(List<String> strings);
    }

    private ArrayList<String> names = new ArrayList<>();
    private ArrayList<String> ids = new ArrayList<>();
    /**
     * One flag per entry in names. It starts empty, so a tap before setItems shows an empty
     * checklist.
     */
    private boolean[] selection = new boolean[0];
    /**
     * Holds exactly one string, the summary text, which the spinner displays in place of the real
     * choices.
     */
    private ArrayAdapter<String> simpleAdapter;
    private OnMultipleItemsSelectedListener listener;

    public MultiSelectionSpinner(Context context) {
        super(context);
        simpleAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item);
        super.setAdapter(simpleAdapter);
    }

    public MultiSelectionSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        simpleAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item);
        super.setAdapter(simpleAdapter);
    }

    public void setListener(OnMultipleItemsSelectedListener listener) {
        this.listener = listener;
    }

    // names and ids are parallel lists: ids.get(i) is the id of names.get(i).
    public void setItems(ArrayList<String> names, ArrayList<String> ids) {
        this.names = names;
        this.ids = ids;
        // A fresh array is all false, so a new setItems drops every earlier choice; the summary is
        // blanked with it.
        selection = new boolean[names.size()];
        showSummary(new ArrayList<String>());
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        // which is the row position. The flags change as boxes are toggled, and only OK reports
        // them to the listener.
        selection[which] = isChecked;
    }

    @Override
    public boolean performClick() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        // The same selection array is passed in, so reopening the dialog shows the boxes as they
        // were last left.
        builder.setMultiChoiceItems(names.toArray(new String[names.size()]), selection, this);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                List<String> chosenIds = new ArrayList<>();
                List<String> chosenNames = new ArrayList<>();
                for (int i = 0; i < selection.length; i++) {
                    if (selection[i]) {
                        chosenIds.add(ids.get(i));
                        chosenNames.add(names.get(i));
                    }
                }
                showSummary(chosenNames);
                // Ids go to the listener first, then names, both in list order.
                listener.selectedIndices(chosenIds);
                listener.selectedStrings(chosenNames);
            }
        });
        builder.show();
        // super.performClick is never called, so the stock dropdown never opens; returning true
        // marks the tap as handled.
        return true;
    }

    private void showSummary(List<String> chosenNames) {
        simpleAdapter.clear();
        // Names ["A","B","C"] with the first and third checked give "A, C"; an empty list gives an
        // empty summary.
        simpleAdapter.add(TextUtils.join(", ", chosenNames));
    }
}
