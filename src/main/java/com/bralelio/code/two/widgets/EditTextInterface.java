/*
 * Contract for an editable text widget that can be shown, hidden and read.
 */
package com.bralelio.code.two.widgets;

public interface EditTextInterface {
    void show();
    void init();
    void hide();
    boolean isTextChanged();
    void updateTextFinger();
    String getString();
}
