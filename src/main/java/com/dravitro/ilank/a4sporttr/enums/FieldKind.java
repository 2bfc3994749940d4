/*
 * Names the input fields of a form and gives each one a label and a validation message, in Hebrew
 * or English. Both methods call SharedPreferencesManager.isHebrew on every call, so a language
 * change shows at the next call. description has a case for all twelve constants. errorMessage
 * returns an empty string for aguda, cvv, card and tokef.
 */
package com.dravitro.ilank.a4sporttr.enums;

import com.dravitro.ilank.a4sporttr.repositories.SharedPreferencesManager;

public enum FieldKind {

    first_name,
    last_name,
    birth,
    email,
    idd,
    club,
    username,
    password,
    aguda,
    card,
    tokef,
    cvv;

    /**
     * Returns the field label. Every constant has a case, so the null default is reached only if a
     * constant is added without one.
     */
    public String  description()
    {
        switch (this) {
            case aguda:
                return  SharedPreferencesManager.isHebrew() ? "אגודה רשומה באיגוד הטריאתלון" : "ITA sport club";
            case idd:
                return  SharedPreferencesManager.isHebrew() ? "ת.ז" : "id";
            case cvv:
                return  SharedPreferencesManager.isHebrew() ? "3 ספרות בגב הכרטיס" : "cvv";
            case card:
                return  SharedPreferencesManager.isHebrew() ? "מספר כרטיס" : "card number";
            case tokef:
                return  SharedPreferencesManager.isHebrew() ? "תוקף *" : "card date *";
            case first_name:
                return SharedPreferencesManager.isHebrew() ? "שם פרטי" : "first name";
            case last_name:
                return SharedPreferencesManager.isHebrew() ? "שם משפחה" : "last name";
            case birth:
                return SharedPreferencesManager.isHebrew() ? "שנת לידה" : "year of birth";
            case email:
                return SharedPreferencesManager.isHebrew() ? "אימייל" : "email";
            case club:
                return SharedPreferencesManager.isHebrew() ? "אגודה/מועדון" : "sport club";
            case username:
                return SharedPreferencesManager.isHebrew() ? "שם משתמש" : "Username";
            case password:
                return SharedPreferencesManager.isHebrew() ? "סיסמא" : "password";
            default:
                return null;
        }
    }
    /**
     * Returns the text to show when a field is invalid. The limits it names, such as 2 letters for
     * names, 3 for username and 8 for password, are only text here; this enum checks nothing.
     */
    public String errorMessage()
    {
        switch (this) {
            // These four fields get an empty string rather than null, the same as the default
            // branch.
            case aguda:
                return  "";
            case cvv:
                return  "";
            case card:
                return  "";
            case tokef:
                return  "";
            case first_name:
                return SharedPreferencesManager.isHebrew() ? "שם פרטי חייב להיות לפחות 2 תווים ורק אותיות ומספרים" : "first name must be at least 2 letters and Analphabetic";
            case last_name:
                return SharedPreferencesManager.isHebrew() ? "שם משפחה חייב להיות לפחות 2 תווים ורק אותיות ומספרים" : "last name must be at least 2 letters and Analphabetic";
            case birth:
                return SharedPreferencesManager.isHebrew() ? "שנת לידה לא חוקית" : "invalid year of birth";
            case email:
                return SharedPreferencesManager.isHebrew() ? "אימייל לא חוקי" : "invalid email";
            case idd:
                return SharedPreferencesManager.isHebrew() ? "ת.ז לא תקנית" : "invalid id";
            case club:
                return SharedPreferencesManager.isHebrew() ? "אגודה מועדון לא יכול להכיל תווים מיוחדים" : "sport club cant contain speical caracters";
            case username:
                return SharedPreferencesManager.isHebrew() ? "שם משתמש חייב להיות לפחות 3 תווים ורק אותיות באנגלית ומספרים" : "Username must be at least 3 letters and only english letters and numbers";
            case password:
                return SharedPreferencesManager.isHebrew() ? "סיסמא חייבת להיות לפחות 8 תווים ורק אותיות באנגלית ומספרים" : "Password must be at least 8 letters and only english letters and numbers";
            default:
                return "";
        }
    }

}
