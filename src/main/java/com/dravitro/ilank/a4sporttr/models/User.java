/*
 * Keeps one in-memory copy of the signed-in user that is backed field by field by
 * SharedPreferencesManager. factory creates the single instance on first use, and the private
 * constructor loads every field from preferences. Each setter updates the field and writes it
 * through to preferences, so setData, which calls the setters, both fills the object and persists
 * it. clear empties the fields and the stored keys. Two stored flags, askedForSecondName and
 * getImageV, live only in preferences.
 */
package com.dravitro.ilank.a4sporttr.models;

import com.dravitro.ilank.a4sporttr.repositories.SharedPreferencesManager;
import com.dravitro.ilank.a4sporttr.utils.Utils;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class User {

    /**
     * Single shared instance, created lazily by factory.
     */
    private static User shared;
    private String token;
    private Integer id;
    private Boolean is_superuser;
    private String username;
    private String first_name;
    private String last_name;
    private String email;
    private Boolean is_staff;
    private Boolean is_active;
    private Integer birth;
    private String idd;
    private String club;
    private Integer aguda;
    private String first_name2;
    private String last_name2;

    public String fullName() {
        return this.first_name + " " + this.last_name;
    }

    public enum Keys {
        token, id, is_superuser, username,
        first_name, last_name, email, is_staff,
        is_active, birth, idd, club, aguda,
        first_name2, last_name2;
        /**
         * The token is stored under this key instead of Keys.token's own name; getToken and
         * setToken both use it.
         */
        public static String tokenAuthName = "tokenAuth";
    }

    /**
     * Not synchronized; the first caller creates the instance and every later caller gets the same
     * one.
     */
    public static User factory() {
        if (shared == null) {
            shared = new User();
        }
        return shared;
    }


    /**
     * Integer and Boolean wrappers hold whatever the preference getters return, so a field can be
     * null when nothing is stored yet.
     */
    private  User() {

        this.token = SharedPreferencesManager.getString(Keys.tokenAuthName);

        this.id = SharedPreferencesManager.getInt(Keys.id.name());
        this.is_superuser = SharedPreferencesManager.getBool(Keys.is_superuser.name());
        this.username = SharedPreferencesManager.getString(Keys.username.name());
        this.first_name = SharedPreferencesManager.getString(Keys.first_name.name());

        this.last_name = SharedPreferencesManager.getString(Keys.last_name.name());
        this.email = SharedPreferencesManager.getString(Keys.email.name());
        this.is_staff = SharedPreferencesManager.getBool(Keys.is_staff.name());
        this.is_active =  SharedPreferencesManager.getBool(Keys.is_active.name());
        this.birth =  SharedPreferencesManager.getInt(Keys.birth.name());
        this.idd = SharedPreferencesManager.getString(Keys.idd.name());
        this.club = SharedPreferencesManager.getString(Keys.club.name());
        this.aguda = SharedPreferencesManager.getInt(Keys.aguda.name());
        this.first_name2 =  SharedPreferencesManager.getString(Keys.first_name2.name());
        this.last_name2 =  SharedPreferencesManager.getString(Keys.last_name2.name());
        
    }

    /**
     * Each value is read in order and written through its setter. If a key is missing,
     * JSONException is thrown part way, and the fields already set stay changed in memory and in
     * preferences.
     */
    public void setData(JSONObject data) throws JSONException {
        this.setId(data.getInt(Keys.id.name()));
        this.setIssuper_user(data.getBoolean(Keys.is_superuser.name()));
        this.setUsername(data.getString(Keys.username.name()));
        this.setFirst_name(data.getString(Keys.first_name.name()));

        this.setLast_name(data.getString(Keys.last_name.name()));
        this.setEmail(data.getString(Keys.email.name()));
        this.setIs_staff(data.getBoolean(Keys.is_staff.name()));
        this.setIs_active(data.getBoolean(Keys.is_active.name()));

        this.setBirth(data.getInt(Keys.birth.name()));
        this.setIdd(data.getString(Keys.idd.name()));
        this.setClub(data.getString(Keys.club.name()));
        this.setAguda(data.getInt(Keys.aguda.name()));
        this.setFirst_name2(data.getString(Keys.first_name2.name()));
        this.setLast_name2(data.getString(Keys.last_name2.name()));
    }


    /**
     * Logged in means a token is present and first_name is set; since clear nulls first_name, it
     * reports false after clear.
     */
    public boolean isLogedIn() {
        if (token == null) {return false;}
        if (first_name == null) { return false;}

        return true;
    }

    public String getToken() {
        return token;
    }

    public int getId() {
        return id;
    }

    public Boolean getIssuper_user() {
        return is_superuser;
    }

    public String getUsername() {
        return username;
    }

    public String getFirst_name() {
        return first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public String getEmail() {
        return email;
    }

    public Boolean getIs_staff() {
        return is_staff;
    }

    public Boolean getIs_active() {
        return is_active;
    }

    public Integer getBirth() {
        return birth;
    }

    public String getIdd() {
        if (idd == null) {
            return idd;
        }
        // Leading zeros are stripped, so a stored "012345678" is returned as "12345678"; the
        // stored value itself keeps them.
        return StringUtils.stripStart(this.idd, "0");
    }

    public String getClub() {
        return club;
    }

    public Integer getAguda() {
        return aguda;
    }

    public String getFirst_name2() {
        return first_name2;
    }

    public String getLast_name2() {
        return last_name2;
    }

    public void setToken(String token) {
        this.token = token;
        SharedPreferencesManager.putString(Keys.tokenAuthName, token);
    }

    public void setId(int id) {
        this.id = id;
        SharedPreferencesManager.putInt(Keys.id.name(), id);
    }

    public void setIssuper_user(boolean is_super_user) {
        this.is_superuser = is_super_user;
        SharedPreferencesManager.putBool(Keys.is_superuser.name(), is_super_user);
    }

    public void setUsername(String username) {
        this.username = username;
        SharedPreferencesManager.putString(Keys.username.name(), username);
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
        SharedPreferencesManager.putString(Keys.first_name.name(), first_name);
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
        SharedPreferencesManager.putString(Keys.last_name.name(), last_name);
    }

    public void setEmail(String email) {
        this.email = email;
        SharedPreferencesManager.putString(Keys.email.name(), email);
    }

    public void setIs_staff(boolean is_staff) {
        this.is_staff = is_staff;
        SharedPreferencesManager.putBool(Keys.is_staff.name(), is_staff);

    }

    public void setIs_active(boolean is_active) {
        this.is_active = is_active;
        SharedPreferencesManager.putBool(Keys.is_active.name(), is_active);
    }

    public void setBirth(int birth) {
        this.birth = birth;
        SharedPreferencesManager.putInt(Keys.birth.name(), birth);
    }

    public void setIdd(String idd) {
        this.idd = idd;
        SharedPreferencesManager.putString(Keys.idd.name(), idd);
    }

    public void setClub(String club) {
        this.club = club;
        SharedPreferencesManager.putString(Keys.club.name(), club);
    }

    public void setAguda(int aguda) {
        this.aguda = aguda;
        SharedPreferencesManager.putInt(Keys.aguda.name(), aguda);
    }

    public void setFirst_name2(String first_name2) {
        this.first_name2 = first_name2;
        SharedPreferencesManager.putString(Keys.first_name2.name(), first_name2);
    }

    public void setLast_name2(String last_name2) {
        this.last_name2 = last_name2;
        SharedPreferencesManager.putString(Keys.last_name2.name(), last_name2);
    }

    /**
     * Both second names must be non-null and non-empty.
     */
    public boolean haveSecondName() {
        if (this.last_name2 == null || this.first_name2 == null) {
            return false;
        }
        return !(this.last_name2.isEmpty() || this.first_name2.isEmpty());
    }

    /**
     * The counter is kept only in preferences under "getImageV" and reads as 0 when nothing is
     * stored.
     */
    public int getImageV() {
        Integer ret =  SharedPreferencesManager.getInt("getImageV");
        if (ret == null) {
            return 0;
        }
        return ret;
    }

    public void setImageV(int _v) {
        SharedPreferencesManager.putInt("getImageV", _v);
    }

    /**
     * Removes the stored value for each Keys name and the askedForSecondName flag, then resets the
     * image counter to 0. The in-memory token is not nulled here.
     */
    public void clear() {
        id = null;
        is_superuser = null;
        username = null;
        first_name = null;
        last_name = null;
        email = null;
        is_staff = null;
        is_active = null;
        birth = null;
        idd = null;
        club = null;
        aguda = null;
        first_name2 = null;
        last_name2 = null;
        for (Keys key : Keys.values()) {
            SharedPreferencesManager.deleteKey(key.name());
        }
        SharedPreferencesManager.deleteKey("askedForSecondName");

        this.setImageV(0);
    }

    /**
     * Only aguda is taken from the map. A missing or non-numeric value makes parseInt throw, which
     * is swallowed, so aguda stays as it was.
     */
    public void updateUserDetails(Map<String, String> others) {
        try {
            this.setAguda(Integer.parseInt(others.get(Keys.aguda.name())));
        } catch (Exception ignored) {}

    }

    /**
     * Reading this has a side effect: the first call stores the flag and returns false, and later
     * calls return true until clear deletes the flag.
     */
    public boolean askedForSecondName() {
        if (SharedPreferencesManager.getString("askedForSecondName") != null) {
            return true;
        }
        SharedPreferencesManager.putString("askedForSecondName", "alreadyAsked");
        return false;
    }

    /**
     * Returns null when either name is missing; otherwise true only when both names pass
     * Utils.isAlphaNumeric with false.
     */
    public Boolean isEnglishName() {
        if (this.first_name == null || this.last_name == null) {
            return null;
        } else {
            return Utils.isAlphaNumeric(this.first_name, false) &&
                    Utils.isAlphaNumeric(this.last_name, false);
        }

    }
}
