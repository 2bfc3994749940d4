/*
 * Describes one competition: its settings flags, type, date and registration status, read from
 * JSON or copied from another instance. Most flags are integers that helper methods compare with
 * 1. setFieldsFromJson reads every key in one try block and stops at the first failure. setUnion
 * links each competition to the one its union field names and drops those partners from the list.
 * The date helpers split date on slashes as day, month and two-digit year.
 */
package com.dravitro.ilank.a4sporttr.models;

import android.graphics.Point;
import android.os.Build;

import com.dravitro.ilank.a4sporttr.R;
import com.dravitro.ilank.a4sporttr.repositories.SharedPreferencesManager;
import com.dravitro.ilank.a4sporttr.utils.Utils;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LineInMain extends BaseLine {

    public int comp=0;
    public String description="";
    public int OnStart=0;
    public String DBname="";
    public String date="";
    public int showImages=0;
    public int showVideos=0;
    public int showPersonal=0;
    public int isTriathlon=0;
    public int T1_T2=0;
    public int showLeaders=0;
    /**
     * Defaults to 1, unlike most flags, until it is overwritten from JSON.
     */
    public int EbikeFirst=1;
    public int EswimFirst=1;
    public int SplitsPersonal=0;
    public String Field7="";
    public String Type="";
    public String Field9="";
    public int union=0;
    public int access=0;
    public int ShowMap=0;
    public int estimateFinishTime=0;
    public int v=0;
    public int showDiploama=0;
    public int diplomaX=0;
    public int diplomaY=0;
    public int diplomaFont=0;
    public String status="";
    public String website="";
    public int redirect=0;
    public int supportUnionRolls=1;

    /**
     * These default to the plain words and are replaced by the swim, bike and run JSON values.
     */
    public String swim="swim";
    public String bike="bike";
    public String run="run";

    public int bikeLapsStyle=0;
    public int selfResults=0;
    public int virtual=0;
    public int autoRefresh=0;

    /**
     * Any positive value counts here, while the other flag helpers need exactly 1.
     */
    public boolean isAutoRefresh(){
        return this.autoRefresh>0;
    }

    public boolean isSupportUnionRolls(){
        return supportUnionRolls==1;
    }

    public boolean isTri(){
        return this.isTriathlon==1;
    }

    public boolean hasT1T2(){
        return this.T1_T2==1;
    }

    public boolean isBikeLapsStyle(){
        return this.bikeLapsStyle==1;
    }

    public boolean isSelfResults(){
        return this.selfResults==1;
    }

    public boolean isVirtual(){
        return this.virtual==1;
    }


    public LineInMain(){}

    /**
     * The partner reference other is shared with the source, not copied.
     */
    public LineInMain(LineInMain c){
        this.comp=c.comp;
        this.description=c.description;
        this.OnStart=c.OnStart;
        this.DBname=c.DBname;
        this.date=c.date;
        this.showImages=c.showImages;
        this.showVideos=c.showVideos;
        this.showPersonal=c.showPersonal;
        this.isTriathlon=c.isTriathlon;
        this.T1_T2=c.T1_T2;
        this.showLeaders=c.showLeaders;
        this.EbikeFirst=c.EbikeFirst;
        this.EswimFirst=c.EswimFirst;
        this.SplitsPersonal=c.SplitsPersonal;
        this.Field7=c.Field7;
        this.Type=c.Type;
        this.Field9=c.Field9;
        this.union=c.union;
        this.other=c.other;
        this.access=c.access;
        this.ShowMap=c.ShowMap;
        this.estimateFinishTime=c.estimateFinishTime;
        this.v=c.v;
        this.showDiploama=c.showDiploama;
        this.diplomaX=c.diplomaX;
        this.diplomaY=c.diplomaY;
        this.diplomaFont=c.diplomaFont;
        this.status=c.status;
        this.website=c.website;
        this.redirect=c.redirect;
        this.supportUnionRolls=c.supportUnionRolls;
        this.swim=c.swim;
        this.bike=c.bike;
        this.run=c.run;
        this.bikeLapsStyle=c.bikeLapsStyle;
        this.selfResults=c.selfResults;
        this.virtual=c.virtual;
        this.autoRefresh=c.autoRefresh;
    }

    public LineInMain(JSONObject object){

        // The boolean result is dropped, so a failed parse still gives an object that is only
        // partly filled.
        setFieldsFromJson(object);
    }

    /**
     * Union partners are not linked here; setUnion does that in a separate step.
     */
    public static LineInMain[] initFromJsArray(JSONArray jsArr) throws JSONException {
        LineInMain[] items = new LineInMain[jsArr.length()];
        for (int i = 0; i < jsArr.length(); i++) {
            items[i] = new LineInMain(jsArr.getJSONObject(i));
        }
        return items;
    }

    /**
     * Set by setUnion and by the copy constructor; null when there is no partner.
     */
    public LineInMain other=null;

    // Links each line to its union partner and leaves the partner lines out of the result
    public static LineInMain[] setUnion(LineInMain[] list) {
        LinkedList<LineInMain> answerList=new LinkedList<LineInMain>();
        // Holds the comp numbers of partner lines. Only the first p slots are filled and checked
        // later, so the initial fill value is never compared.
        int[] u=new int[list.length];
        int p=0;

        for (int i=0;i<u.length;i++){
            u[i]='I';
        }

        // If a line's union matches several comps, each of them is recorded and other ends up
        // pointing at the last match.
        for (LineInMain m:list){
            if (m.union>0){
                for (LineInMain o:list){
                    if (o.comp==m.union){
                        m.other=o;
                        u[p]=o.comp;
                        p++;
                    }
                }
            }
        }

        // Keeps, in list order, each line whose comp was not recorded as a partner.
        for (LineInMain m:list) {
            boolean hit=false;
            for (int i=0;i<p;i++){
                if (m.comp==u[i]){
                    hit=true;
                    break;
                }
            }
            if (!hit){
                answerList.add(m);
            }
        }

        LineInMain[] answer=new LineInMain[answerList.size()];
        p=0;
        for (LineInMain n:answerList){
            answer[p]=n;
            p++;
        }

        return answer;
    }

    /**
     * Returns false at the first missing or mistyped key: earlier assignments stay and later
     * fields keep their old values. Field9 is not read here, and the JSON key unionRolls fills
     * supportUnionRolls.
     */
    public boolean setFieldsFromJson(JSONObject object){
        try {
            this.comp=object.getInt("comp");
            this.description=object.getString("description");
            this.OnStart=object.getInt("OnStart");
            this.DBname=object.getString("DBname");
            this.date=object.getString("date");
            this.showImages=object.getInt("showImages");
            this.showVideos=object.getInt("showVideos");
            this.showPersonal=object.getInt("showPersonal");
            this.isTriathlon=object.getInt("isTriathlon");
            this.T1_T2=object.getInt("T1_T2");
            this.showLeaders=object.getInt("showLeaders");
            this.EbikeFirst=object.getInt("EbikeFirst");
            this.EswimFirst=object.getInt("EswimFirst");
            this.SplitsPersonal=object.getInt("SplitsPersonal");
            this.Field7=object.getString("Field7");
            this.Type=object.getString("Type");
            this.union=object.getInt("union");
            this.access=object.getInt("access");
            this.ShowMap=object.getInt("ShowMap");
            this.estimateFinishTime=object.getInt("estimateFinishTime");
            this.v=object.getInt("v");
            this.showDiploama=object.getInt("showDiploama");
            this.diplomaX=object.getInt("diplomaX");
            this.diplomaY=object.getInt("diplomaY");
            this.diplomaFont=object.getInt("diplomaFont");
            this.status=object.getString("status");
            this.website=object.getString("website");
            this.redirect=object.getInt("redirect");
            this.supportUnionRolls=object.getInt("unionRolls");
            this.swim=object.getString("swim");
            this.bike=object.getString("bike");
            this.run=object.getString("run");

            this.bikeLapsStyle=object.getInt("bikeLapsStyle");
            this.selfResults=object.getInt("selfResults");
            this.virtual=object.getInt("virtual");
            this.autoRefresh=object.getInt("autoRefresh");
        }catch (Exception e){
            return false;
        }

        return true;
    }

    public Point getDiplomaPoint(){
        return new Point(diplomaX,diplomaY);
    }

    /**
     * True only when status is exactly registration and midnight of the competition date is still
     * in the future; below Android O dateToMills returns 0, so the result is false.
     */
    public boolean isRegistration(){
        if (!status.equals("registration")){
            return false;
        }

        return dateToMills()>System.currentTimeMillis();
    }

    public int getEventTypeImageResource(){

        // Any Type other than tri, bike or swim, including empty, uses the run image.
        switch (Type){
            default:
                return R.mipmap.runtype;
            case "tri":
                return R.mipmap.tritype;
            case "bike":
                return R.mipmap.biketype;
            case "swim":
                return R.mipmap.swimtype;
        }

    }

    /**
     * Returns null unless status is registration. With redirect equal to 1 the stored website is
     * used; otherwise a URL is built from comp and the app language.
     */
    public String getRegistrationUrl(){

        if (!status.equals("registration")){
            return null;
        }

        if (redirect==1){
            return website;
        }else{
            return "https://www.timing-live.example/registration/preHome2?event=" + comp
                    + "&lan=" + SharedPreferencesManager.appLanguage;
        }
    }

    /**
     * Reads date as day/month/two-digit year plus 2000, so 05/03/24 becomes midnight on 5 March
     * 2024 in the Asia/Jerusalem zone. Below Android O it returns 0, and a malformed date throws.
     */
    public long dateToMills(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String[] arr = this.date.split("/");
            int day = Integer.parseInt(arr[0]);
            int month = Integer.parseInt(arr[1]);
            LocalDateTime ldt = LocalDateTime.of(Integer.parseInt(arr[2])+2000,month,day,0,0);
            ZonedDateTime zonedDateTime  = ldt.atZone(ZoneId.of("Asia/Jerusalem"));
            Instant instant = zonedDateTime.toInstant();
            return  instant.toEpochMilli();
        }else
            return 0;

    }

    /**
     * A two-digit year above the current year's last two digits goes to the 1900s and any other to
     * the 2000s. With a current year of 2025, 30 gives 1930 and 24 gives 2024. Any parse failure
     * returns 0.
     */
    public int getYear(){
        try{
            int year = Integer.parseInt(date.split("/")[2]);
            int curYear = Utils.getCurrenyYear();

            if (year > curYear-2000 )
                year=1900+year;
            else
                year=2000+year;

            return year;
        }catch (Exception e){
            return 0;
        }
    }

    /**
     * Reorders day/month/year into year, month, day, so 05/03/24 gives 240305; string order
     * follows date order only when every part has a fixed width.
     */
    public String sortableDate(){
        String[] arr = this.date.split("/");
        return arr[2]+arr[1]+arr[0];
    }
}
