/*
 * Converts between millisecond counts and clock strings in three forms: HH:MM:SS, HH:MM:SS.cc with
 * hundredths, and an internal HH:MM:SS:CC form. sandwich and sandwich24 read two times at fixed
 * character positions and take their difference, wrapping negatives over midnight. They format the
 * result through split24 or split, and both of those pass through Leagel, which rounds any
 * leftover hundredths up to a whole second.
 */
package com.dravitro.ilank.a4sporttr.utils;

public class Culculator {
    /**
     * Removes whole days with long division; for example, 90,000,000 ms (25 h) minus 86,400,000
     * gives 3,600,000.
     */
    public static long reduce24(long m){
        return m - (m/(24l * 3600000l) * 24 * 3600000);
    }

    /**
     * Reads HH:MM:SS.cc, where the two digits after the dot are hundredths: "01:02:03.45" gives
     * 3,600,000 + 120,000 + 3,000 + 450 = 3,723,450, computed in int.
     */
    public static long StringToMills8(String stringTime){
        String times[] = stringTime.split(":");
        String milTimes[] = times[2].split("\\.");
        int hours = Integer.parseInt(times[0]);
        int mins= Integer.parseInt(times[1]);
        int sec= Integer.parseInt(milTimes[0]);
        int dec= Integer.parseInt(milTimes[1]);
        return (hours * 3600000 + mins * 60000 + sec * 1000 + dec * 10);
    }
    /**
     * Hours are not capped at 24: 3725 gives "01:02:05" and 90000 gives "25:00:00".
     */
    public static String secondsToString(int sec){
        int hours = sec/3600;
        sec-=hours*3600;
        int mins = sec/60;
        sec-=mins*60;
        int secs = sec;

        return ((hours < 10?"0":"") +hours + ":" + (mins < 10?"0":"") +mins + ":" + (secs < 10?"0":"") +secs);
    }

    public static String sandwich(String start, String end){

        // Eight-character HH:MM:SS inputs get zero hundredths, so that positions 9 and 10 exist;
        // an empty string is not padded and returns "" on the next line.
        if (start.length() == 8) start += ".00";
        if (end.length() == 8) end += ".00";

        if (start.equals("") || end.equals("")) return "";

        long endMills = 0;
        long startMills = 0;
        try {
            String h = "" + end.charAt(0) + end.charAt(1);
            String m = "" + end.charAt(3) + end.charAt(4);
            String s = "" + end.charAt(6) + end.charAt(7);
            String mill = "" + end.charAt(9) + end.charAt(10);

            endMills = Long.parseLong(h) * 3600000l + Long.parseLong(m) * 60000l + Long.parseLong(s) * 1000l + Long.parseLong(mill) * 10l;

            h = "" + start.charAt(0) + start.charAt(1);
            m = "" + start.charAt(3) + start.charAt(4);
            s = "" + start.charAt(6) + start.charAt(7);
            mill = "" + start.charAt(9) + start.charAt(10);

            startMills = Long.parseLong(h) * 3600000l + Long.parseLong(m) * 60000l + Long.parseLong(s) * 1000l + Long.parseLong(mill) * 10l;

            long r = endMills - startMills;
            // Crossing midnight: start 23:00:00 and end 01:30:00 give -77,400,000 + 86,400,000 =
            // 9,000,000, which split24 formats as "02:30:00".
            if (r < 0) r += 86400000;

            return split24(r);
        }
        catch (Exception e){
            // Any string that is too short or has a non-digit field ends here with an empty
            // result.
            return "";
        }

    }

    /**
     * Works like sandwich but without padding, so an 8-character input fails at charAt(9) and
     * yields "". The difference is formatted by split, which drops whole days.
     */
    public static String sandwich24(String start, String end){

        if (start.equals("") || end.equals("")) return "";

        long endMills = 0;
        long startMills = 0;
        try {
            String h = "" + end.charAt(0) + end.charAt(1);
            String m = "" + end.charAt(3) + end.charAt(4);
            String s = "" + end.charAt(6) + end.charAt(7);
            String mill = "" + end.charAt(9) + end.charAt(10);

            endMills = Long.parseLong(h) * 3600000l + Long.parseLong(m) * 60000l + Long.parseLong(s) * 1000l + Long.parseLong(mill) * 10l;

            h = "" + start.charAt(0) + start.charAt(1);
            m = "" + start.charAt(3) + start.charAt(4);
            s = "" + start.charAt(6) + start.charAt(7);
            mill = "" + start.charAt(9) + start.charAt(10);

            startMills = Long.parseLong(h) * 3600000l + Long.parseLong(m) * 60000l + Long.parseLong(s) * 1000l + Long.parseLong(mill) * 10l;

            long r = endMills - startMills;
            if (r < 0) r += 86400000;

            return split(r);
        }
        catch (Exception e){
            return "";
        }

    }
    /**
     * Formats a duration modulo one day: 3,723,450 ms gives h=1, m=2, s=3 and hundredths=45, then
     * "01:02:03:45", and after Leagel "01:02:04". Each field is split into tens and ones digits so
     * that every part fills the two characters Leagel reads.
     */
    public static String split(long rez){

        // remove 24 hors
         long n = rez - (int) (rez/3600000)/ 24 * 3600000 * 24;

        int h =(int)(n / 3600000);
        n -= (3600000) * h;
        int m =(int)(n / 60000);
        n -= (60000 * m);
        int s =(int)(n / 1000);
        n -= (s * 1000);
        int mil =(int)(n / 10);

        int hh = 0;
        int mm = 0;
        int ss = 0;
        int mill = 0;

        if (h > 9){
            hh = h/10;
            h = h - hh * 10;
        }
        else hh = 0;
        if (m > 9) {
            mm = m / 10;
            m = m - mm * 10;

        }
        else mm  = 0;
        if (s > 9) {
            ss = s / 10;
            s = s - ss * 10;
        }
        else ss  = 0;
        if (mil > 9) {
            mill = mil / 10;
            mil = mil - mill * 10;
        }
        else mill  = 0;

        return Leagel(""+hh+h+":"+mm+m+":"+ss+s+":"+mill+mil);
    }
    /**
     * Works like split but keeps whole days as extra hours: 90,000,000 ms gives hikols=1 and h=1,
     * then h=25, so the result is "25:00:00".
     */
    private static String split24(long n){
        int h = 0;
        int m= 0;
        int s=0;
        int mill = 0;
        int hikols = (int)(n / 3600000) / 24;
        n -= (hikols*3600000) * 24;
        h =(int)(n / 3600000);
        n -= (3600000) * h;
        m =(int)(n / 60000);
        n -= (60000 * m);
        s =(int)(n / 1000);
        n -= (s * 1000);
        mill =(int)(n / 10);


        // days are added back onto the hours
        if (hikols>0){
            h += hikols* 24;
        }
        int hh = 0;
        int mm = 0;
        int ss = 0;
        int mils = 0;

        if (h > 9){
            hh = h/10;
            h = h - hh * 10;
        }
        else hh = 0;
        if (m > 9) {
            mm = m / 10;
            m = m - mm * 10;

        }
        else mm  = 0;
        if (s > 9) {
            ss = s / 10;
            s = s - ss * 10;
        }
        else ss  = 0;
        if (mill > 9) {
            mils = mill / 10;
            mill = mill - mils * 10;
        }
        else mils  = 0;

        return Leagel(""+hh+h+":"+mm+m+":"+ss+s+":"+mils+mill);
    }
    /**
     * Reads HH:MM:SS:CC at fixed offsets and rounds any nonzero hundredths up one second, carrying
     * into minutes and hours. Hours do not wrap, so "23:59:59:01" becomes "24:00:00".
     */
    private static String Leagel(String rez){

        int h = 0;
        int m = 0;
        int s = 0;
        int mils = 0;

        String hs = rez.substring(0,2);
        String ms = rez.substring(3,5);
        String ss = rez.substring(6,8);
        String mills = rez.substring(9,11);

        h = Integer.parseInt(hs);
        m = Integer.parseInt(ms);
        s =  Integer.parseInt(ss);
        mils = Integer.parseInt(mills);

        if (mils!=0){
            if (s==59) {

                if (m ==59){
                    h++;
                    m = 0;
                    s=0;
                }
                else {
                    m++;
                    s=0;
                }
            }
            else s++;
        }

        return (h < 10 ? "0"+h :""+h) + ":" + (m < 10 ? "0"+m :""+m) + ":" + (s < 10 ? "0"+s :""+s);
    }

    /**
     * A missing field or non-numeric part returns 0 instead of throwing; "00:01:30" gives 90,000.
     */
    public static long StringToMills6(String stringTime){
        String times[] = stringTime.split(":");
        int hours = 0;
        int mins= 0;
        int  sec= 0;

        try {
            hours = Integer.parseInt(times[0]);
            mins= Integer.parseInt(times[1]);
            sec= Integer.parseInt(times[2]);
        }
        catch (Exception e){
            return 0l;
        }
        return (hours * 3600000 + mins * 60000 + sec * 1000);
    }

    /**
     * Leftover milliseconds are truncated, unlike Leagel's rounding: 3,723,999 gives "01:02:03".
     */
    public static String millsToString6(long millis){
        long hours = millis/3600000;
        millis -= hours * 3600000;
        long mins = millis/60000;
        millis -= mins * 60000;
        long sec = millis/1000;
        return (hours < 10 ? "0"+hours : String.valueOf(hours)) + ":" + (mins < 10 ? "0"+mins : String.valueOf(mins)) + ":" + (sec < 10 ? "0"+sec : String.valueOf(sec));
    }

    /**
     * Reverses StringToMills8 down to hundredths: 3,723,456 gives "01:02:03.45", and the last 6 ms
     * are dropped.
     */
    public static String millsToString8(long millis){
        long hours = millis/3600000;
        millis -= hours * 3600000;
        long mins = millis/60000;
        millis -= mins * 60000;
        long sec = millis/1000;
        millis -= sec * 1000;
        long dec = millis/10;
        return (hours < 10 ? "0"+hours : String.valueOf(hours)) + ":" + (mins < 10 ? "0"+mins : String.valueOf(mins)) + ":" + (sec < 10 ? "0"+sec : String.valueOf(sec)) + "." + (dec < 10 ? "0"+dec : String.valueOf(dec));
    }


    /**
     * Only the hour field is reduced; minutes and seconds are copied as text, so "49:05:00"
     * becomes "01:05:00".
     */
    public static String reduce24HorsFromTimeString6(String time){
        String times[] = time.split(":");
        int hours = Integer.parseInt(times[0]);

        while(hours > 23)
        {
            hours = hours - 24;
        }
        return (hours < 10 ? "0"+hours : String.valueOf(hours)) + ":" + times[1] + ":" + times[2];
    }

    /**
     * Drops the hundredths part: "01:02:03.45" becomes "01:02:03", and a string with no dot is
     * returned whole.
     */
    public static String string8To6(String str){
        String st[] = str.split("\\.");
        return st[0];
    }
}
