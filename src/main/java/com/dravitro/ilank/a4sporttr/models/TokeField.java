/*
 * Extends SignUpField so that a month and a year, set separately, are joined into the single
 * fieldValue that validation reads.
 */
package com.dravitro.ilank.a4sporttr.models;

import com.dravitro.ilank.a4sporttr.enums.FieldKind;

public class TokeField extends SignUpField {

    public TokeField(FieldKind fieldKind, String fieldValue) {
        super(fieldKind, fieldValue);
    }

    private String year;
    private String month;

    public void setYear(String _year) {
        year = _year;
        setFieldValue();
    }

    public void setMonth(String _month) {
        month = _month;
        setFieldValue();

    }

    /**
     * Rebuilt on each setter call, so a value given to the constructor is overwritten. Until both
     * parts are set, the missing one appears as the text "null", for example setMonth("05") alone
     * gives "05/null".
     */
    private void setFieldValue() {
        this.fieldValue = month + "/" + year;
    }
}
