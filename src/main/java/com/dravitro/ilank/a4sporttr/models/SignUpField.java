/*
 * Pairs a FieldKind with the text typed for it and decides whether that text is acceptable for the
 * kind. isValid switches on the kind and applies length and character checks through Utils, a year
 * window for birth, and a check-digit test for idd through the private isIdValid. Several kinds
 * are accepted without any check. errorMessage defers to the FieldKind.
 */
package com.dravitro.ilank.a4sporttr.models;

import com.dravitro.ilank.a4sporttr.enums.FieldKind;
import com.dravitro.ilank.a4sporttr.utils.Utils;

public class SignUpField {

    public FieldKind fieldKind;
    public String fieldValue;

    public SignUpField(FieldKind _fieldKind, String _fieldValue) {
        fieldKind = _fieldKind;
        fieldValue = _fieldValue;
    }


    public String errorMessage() {
        return fieldKind.errorMessage();
    }


    /**
     * Returns true for email, aguda, club, tokef and cvv whatever the value, and false for a kind
     * that has no case. Each kind with a null check returns false on null.
     */
    public boolean isValid() {

        switch ( fieldKind) {
            case email:
                return true;

            case password:{
                if (fieldValue == null) {
                    return false;
                }
                return (fieldValue.length() >= 8) && Utils.isAlphaNumeric(fieldValue, false);
            }

            case card:{
                // Needs at least six characters, all of them numeric according to Utils.isNumeric.
                return Utils.isNumeric(fieldValue) && fieldValue.length()> 5;

            }

            case username: {
                if (fieldValue == null) {
                    return false;
                }
                return (fieldValue.length() >= 3) && Utils.isAlphaNumeric(fieldValue, false);
            }

            case first_name:
            case last_name: {
                if (fieldValue == null) {
                    return false;
                }
                // Needs at least two characters; these kinds pass true to Utils.isAlphaNumeric
                // where the others pass false.
                return (fieldValue.length() > 1) && Utils.isAlphaNumeric(fieldValue, true);
            }

            case idd: {
                if (fieldValue == null) {
                    return false;
                }
                // Values shorter than six characters are rejected here, even though isIdValid
                // would pad them.
                if (fieldValue.length() < 6) {
                    return false;
                }
                return isIdValid(this.fieldValue);

            }
            case aguda:
            case club:{return true;}

            case birth: {
                if (!Utils.isNumeric(fieldValue)) {
                    return false;
                }
                int iYear = Integer.parseInt(fieldValue);
                // Accepts the hundred years up to the current one: the current year passes, and a
                // year exactly 100 earlier fails.
                return iYear <= Utils.getCurrenyYear() && iYear > Utils.getCurrenyYear()-100;
            }
            case tokef:{
                return true;
            }
            case cvv:{
                return true;
            }

            default: return false;
        }
    }


    // Validates a 9-digit ID number by its check digit
    private static boolean isIdValid(String idNumber) {
        // Short values are padded with leading zeros to nine digits, so "18" becomes "000000018".
        // Longer values skip the loop and fail the length test below.
        if (idNumber.length() < 9) {
            //if numer is smaller then 9 - adding zero in the beginning
            while (idNumber.length() < 9) {
                idNumber = "0" + idNumber;
            }
        }
        if (idNumber.length() != 9)
            return false;
        if (!Utils.isNumeric(idNumber)) {
            return false;
        }

        int total = 0;
        for (int i = 0; i < idNumber.length(); i++) {
            int oneDigit = Integer.parseInt(String.valueOf(idNumber.charAt(i)));
            // Weights alternate 1,2,1,2 from the left, and a weighted digit above 9 has 9 taken
            // off, so a 7 at an odd index gives 14, then 5. For "000000018" the 1 at index 7 gives
            // 2 and the 8 at index 8 gives 8, for a total of 10, which passes.
            int multiplier = i % 2 + 1;
            int digitMul = oneDigit * multiplier;
            if ( digitMul > 9) {
                digitMul -= 9;
            }
            total += digitMul;
        }
        return (total % 10 == 0) ;
    }

}
