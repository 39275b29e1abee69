package com.xj.miremex.components.filteredcombo;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;

/**
 * A combo over a long list (such as the countries) in which typing finds the item: the letters
 * typed in a row, without a pause of more than a second, select the first item that starts with
 * them, whatever their case.
 */
public class FilteredCombo {

    /** Letters typed after a longer pause start a new search. */
    private static final int TYPING_PAUSE = 1000;

    private final Combo combo;
    private String typed = ""; //$NON-NLS-1$
    private long lastKeyTime;

    /**
     * @param combo the combo to search in, usually read-only
     */
    public FilteredCombo(Combo combo) {
        this.combo = combo;
        combo.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (!Character.isLetterOrDigit(e.character) && e.character != ' ') {
                    return;
                }
                long time = e.time & 0xFFFFFFFFL;
                if (time - lastKeyTime > TYPING_PAUSE) {
                    typed = ""; //$NON-NLS-1$
                }
                lastKeyTime = time;
                typed += e.character;
                int index = indexOfPrefix(typed);
                if (index >= 0) {
                    select(index);
                    // the selection counts as the user's: the page checks the field again
                    FilteredCombo.this.combo.notifyListeners(SWT.Selection, new Event());
                    FilteredCombo.this.combo.notifyListeners(SWT.Modify, new Event());
                }
                e.doit = false;
            }
        });
    }

    private int indexOfPrefix(String prefix) {
        String[] items = combo.getItems();
        for (int i = 0; i < items.length; i++) {
            if (items[i].regionMatches(true, 0, prefix, 0, prefix.length())) {
                return i;
            }
        }
        return -1;
    }

    public void setItems(List<String> items) {
        combo.setItems(items.toArray(new String[items.size()]));
    }

    /**
     * @param index the item to select; an index outside the list is ignored
     */
    public void select(int index) {
        combo.select(index);
    }

    /**
     * @return the index of the selected item, or -1 when none is
     */
    public int getSelectionIndex() {
        return combo.getSelectionIndex();
    }

    public String getText() {
        return combo.getText();
    }

    public void setLayoutData(Object layoutData) {
        combo.setLayoutData(layoutData);
    }
}
