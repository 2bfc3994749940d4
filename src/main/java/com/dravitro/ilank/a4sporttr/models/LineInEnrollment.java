/*
 * Holds one participant's entry and result in a competition, built from a JSON object, from a
 * NarrowParticipant, or left at defaults. The JSON constructor reads a core of required keys in
 * one try block. If any of them is missing or mistyped, it sets parsingSuccess to false and
 * returns, so every field after that point keeps its default. Each optional key falls back on its
 * own to an empty string or zero. initFromJsArray builds an array of entries; for triathlon
 * competitions it then passes each entry's splits through SplitsManager. Small helpers derive the
 * result text, club label, podium flag, full name and sex label.
 */
package com.dravitro.ilank.a4sporttr.models;

import com.dravitro.ilank.a4sporttr.repositories.SharedPreferencesManager;
import com.dravitro.ilank.a4sporttr.repositories.SplitsManager;
import com.dravitro.ilank.a4sporttr.utils.Culculator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LineInEnrollment extends BaseLine{
    public int comp=0;
    public int number=0;
    public String chip="";
    public int SectionPlace=0;
    public int RollPlaceSex=0;
    public String Fname="";
    public String Pname="";
    public int Rolls=0;
    public String sex="";
    public String birth="";
    public String unfit="";
    public int section=0;
    public String startTime="";
    public String endTime="";
    public String score="";
    public String BstartTime="";
    public String phone="";
    public String Language="";
    public LineInChipAllTimes[] splits;
    public String sectionName="";
    public String img="";
    public String club="";
    public String video="";
    public String Field41="";
    public String Field42="";
    public String rem="";
    public int laps=0;
    public int comments=0;
    public String CompDate="";
    public String compName="";
    public int aguda=0;
    public boolean isFavorite=false;

    /**
     * Becomes false when a core key fails in the JSON constructor, or in the compName step, and
     * the constructor then returns at once.
     */
    public boolean parsingSuccess=true;

    public String efresh="";
    public String city="";

    public String swim="";
    public String bike="";
    public String run="";
    public String T1="";
    public String T2="";

    public int swimPlace=0;
    public int bikePlace=0;
    public int runPlace=0;
    public int T1Place=0;
    public int T2Place=0;

    public int MainPlaceSex=0;

    public int timeMinus =0;
    public TimeMinusType timeMinusType =null;

    /**
     * Read from JSON as an integer; isHaveSelfie treats only the value 1 as having a selfie, so 2
     * or -1 give false.
     */
    public int haveSelfie = 0;
    public boolean isHaveSelfie(){return haveSelfie==1;}

    public String RollName ="";


    public LineInEnrollment(){}

    /**
     * Copies only the five identity fields and leaves the rest at their defaults, so isReal
     * returns false here because section and Rolls stay 0.
     */
    public LineInEnrollment(NarrowParticipant participant){
        this.comp = participant.comp;
        this.number = participant.number;
        this.Fname = participant.Fname;
        this.Pname = participant.Pname;
        this.birth = participant.birth;
    }

    public LineInEnrollment(JSONObject object){
        try {
            // Read before the core block, so a missing SectionName leaves an empty name without
            // failing the parse.
            this.sectionName = object.getString("SectionName");
        }catch (Exception e){
            this.sectionName = "";
        }
        // Every key in this block that has no inner try, through video, is required: one failure
        // jumps to the outer catch and skips all later keys.
        try {
            this.comp = object.getInt("comp");
            this.number = object.getInt("number");
            this.chip = object.getString("chip");
            this.SectionPlace = object.getInt("SectionPlace");
            this.RollPlaceSex=object.getInt("RollPlaceSex");
            this.Fname = object.getString("Fname");
            this.Pname = object.getString("Pname");
            this.Rolls = object.getInt("Rolls");
            this.sex = object.getString("sex");
            this.birth = object.getString("birth");
            this.unfit = object.getString("unfit");
            this.section = object.getInt("section");
            this.img = object.getString("img");

            this.startTime = object.getString("startTime");
            this.endTime = object.getString("endTime");
            this.score = object.getString("score");
            this.BstartTime = object.getString("BstartTime");

            try {
                // The JSON key is mobile, but the value is stored in phone.
                this.phone = object.getString("mobile");
            } catch (Exception e) {
                this.phone = "";
            }

            try {
                this.Language = object.getString("Language");
            } catch (Exception e) {
                this.Language = "";
            }

            try {
                this.club = object.getString("club");
            } catch (Exception e) {
                this.club = "";
            }

            this.video = object.getString("video");

            try {
                this.Field41 = object.getString("Field41");
            } catch (Exception e) {
                this.Field41 = "";
            }

            try {
                this.Field42 = object.getString("Field42");
            } catch (Exception e) {
                this.Field42 = "";
            }

            try {
                this.aguda = object.getInt("aguda");
            } catch (Exception e) {
                this.aguda = 0;
            }
            try {
                this.rem = object.getString("rem");
            } catch (Exception e) {
                this.rem = "";
            }
            try {
                this.laps = object.getInt("laps");
            } catch (Exception e) {
                this.laps = 0;
            }
            try {
                this.comments = object.getInt("comments");
            } catch (Exception e) {
                this.comments = 0;
            }
            try {
                this.city = object.getString("city");
            } catch (Exception e) {
                this.city = "";
            }

            try {
                this.MainPlaceSex = object.getInt("MainPlaceSex");
            } catch (Exception e) {
                this.MainPlaceSex = 0;
            }

            try {
                this.timeMinus = object.getInt("timeMinus");
            } catch (Exception e) {
                this.timeMinus = 0;
            }
            try {
                // valueOf throws both for a missing key and for a name that matches no constant,
                // and either case leaves timeMinusType null.
                this.timeMinusType = TimeMinusType.valueOf(object.getString("timeMinusType"));
            } catch (Exception e) {
                this.timeMinusType = null;
            }

            try {
                this.haveSelfie = object.getInt("haveSelfie");
            } catch (Exception e) {
                this.haveSelfie = 0;
            }

        }catch (Exception e ){
            parsingSuccess=false;
            return;
        }
        try {
            // Reached only when the core block succeeded; a missing or malformed splits array
            // leaves splits null, and initFromJsArray checks for that before using it.
            this.splits = LineInChipAllTimes.initFromJsArray(object.getJSONArray("splits"));

        }catch (Exception e ){
            // BadArray
        }

        try {
            // The position keys end in Pos; any failure keeps the previous value, which is 0.
            this.swimPlace = object.getInt("swimPos");
        }catch (Exception e){}

        try {
            this.bikePlace = object.getInt("bikePos");
        }catch (Exception e){}

        try {
            this.runPlace = object.getInt("runPos");
        }catch (Exception e){}

        try {
            this.T1Place = object.getInt("T1Pos");
        }catch (Exception e){}
        try {
            this.T2Place = object.getInt("T2Pos");
        }catch (Exception e){}

        try {
            this.CompDate = object.getString("CompDate");
        }catch (Exception e){
            this.CompDate = "";
        }

        try {
            try {
                this.compName = object.getString("compName");
            }catch (Exception e){
                this.compName = "";
            }
        }catch (Exception e){
            parsingSuccess=false;
            return;
        }

        try {
            // Leg times keep their empty-string default when absent.
            this.swim = object.getString("swim");
        }catch (Exception e){}

        try {
            this.T1 = object.getString("T1");
        }catch (Exception e){}

        try {
            this.bike = object.getString("bike");
        }catch (Exception e){}

        try {
            this.T2 = object.getString("T2");
        }catch (Exception e){}

        try {
            this.run = object.getString("run");
        }catch (Exception e){}

        try {
            // relays stays null when the key is absent or when any element fails, since Relay's
            // constructor throws on a missing required key.
            this.relays = Relay.initFromJsArray(object.getJSONArray("relays"));
        }catch (Exception e){}
    }

    public Relay[] relays=null;



    /**
     * Every element becomes an entry, even one whose parse failed, so the result always has
     * jsArr.length() items. The triathlon pass runs only when comp is non-null and isTri is true.
     * filterSplits replaces o.splits before setTriTimes is called, so setTriTimes gets the
     * filtered array.
     */
    public static LineInEnrollment[] initFromJsArray(JSONArray jsArr, LineInMain comp) throws JSONException {
        LineInEnrollment[] items = new LineInEnrollment[jsArr.length()];
        for (int i = 0; i < jsArr.length(); i++) {
            items[i] = new LineInEnrollment(jsArr.getJSONObject(i));
        }
        int len=items.length;

        if (comp!=null && comp.isTri()){
            for (int i = 0; i < len; i++) {
                LineInEnrollment o=items[i];
                if (o.splits!=null){
                    o.splits= SplitsManager.filterSplits(o.splits,comp,o,null);
                    SplitsManager.setTriTimes(o.splits,comp,o);
                }
            }
        }

        return items;
    }

    public boolean isOpen=false;

    public String personalRes(){
        // Culculator.sandwich is given BstartTime and endTime; an empty result falls back to the
        // score string.
        String res=Culculator.sandwich(BstartTime,endTime);
        if (res.equals("")){
            return score;
        }else{
            return  res;
        }
    }

    public boolean isUnfit(){
        // Only the exact string True counts; true or an empty value gives false.
        return unfit.equals("True");
    }

    public boolean isReal(){
        // All four ids must be positive, so an entry left at its defaults fails this check.
        return number>0 && comp>0 && section>0 && Rolls>0;
    }

    public String getTextForClubLabel(){
        // Falls back to city, which may itself be empty when neither key was present.
        if (club.isEmpty()){
            return city;
        }

        return club;
    }

    public boolean havePodium(){
        // Only places 1 to 3 count; the default place of 0 is excluded.
        return SectionPlace>0 && SectionPlace<4;
    }



    public String getFullNAme(){
        // Pname comes first, then one space, then Fname; the two empty defaults give a single
        // space.
        return Pname +" "+Fname;
    }

    public String getSexDescription(){
        // The language comes from SharedPreferencesManager.isHebrew; any sex value other than
        // exactly M, including empty, gets the women's label.
        if (SharedPreferencesManager.isHebrew()){
            return sex.equals("M") ? "גברים":"נשים";
        }else{
            return  sex.equals("M") ? "Men":"Female";
        }

    }

}
