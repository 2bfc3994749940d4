/*
 * Cleans up and interprets a participant's chip split times. filterSplits is the entry point: it
 * drops splits outside the participant's start/end window and optionally thins repeated readings
 * with Dilute. For triathlons it then merges paired readings through filterBike; otherwise it
 * trims readings within a minute of the start and finish through filterSplits3 and filterSplits2.
 * setTriTimes runs separately and fills the participant's swim, T1, bike, T2 and run fields from
 * the step numbers of the splits. Times are compared as strings, so every time must share one
 * fixed-width format for the ordering to hold. Several methods change the passed array or its
 * elements in place.
 */
package com.dravitro.ilank.a4sporttr.repositories;

import com.dravitro.ilank.a4sporttr.models.LineInChipAllTimes;
import com.dravitro.ilank.a4sporttr.models.LineInEnrollment;
import com.dravitro.ilank.a4sporttr.models.LineInMain;
import com.dravitro.ilank.a4sporttr.utils.Culculator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SplitsManager {

    public static LineInChipAllTimes[] filterSplits(LineInChipAllTimes[] splits,
                                                    LineInMain mainLine,
                                                    LineInEnrollment enrt,
                                                    String dilutionM)
    {
        // With personal splits and a non-empty BstartTime, that time is the lower bound; otherwise
        // the enrollment startTime is.
        String validStartTime = mainLine.SplitsPersonal == 1 && !enrt.BstartTime.isEmpty()
                ? enrt.BstartTime : enrt.startTime;

        // The comparison is lexicographic, so "00:05:10.00" passes a start of "00:05:00.00" only
        // because both use the same zero-padded layout.
        LineInChipAllTimes[] splitsTmp = Arrays.stream(splits).
                filter(s -> s.Time.compareTo(validStartTime)>=0).toArray(LineInChipAllTimes[]::new);

        // The upper bound applies only when RollPlaceSex is above zero and endTime is not empty.
        if(enrt.RollPlaceSex>0 && !enrt.endTime.isEmpty())
        {
            splitsTmp = Arrays.stream(splitsTmp).
                    filter(s -> s.Time.compareTo(enrt.endTime)<=0).toArray(LineInChipAllTimes[]::new);
        }

        if(dilutionM !=null)
        {
            splitsTmp = Dilute(splitsTmp,dilutionM);
        }

        // Triathlon events skip the one-minute trims below and return right after filterBike.
        if(mainLine.isTriathlon == 1)
        {
            splitsTmp = filterBike(splitsTmp);
        }

        if(mainLine.isTriathlon==1) {
            return splitsTmp;
        }else{
            if(!enrt.endTime.equals("") && !enrt.endTime.equals("00:00:00.00") && enrt.RollPlaceSex !=0) {
                splitsTmp = filterSplits2(splitsTmp, enrt);
            }
            // The length check is needed because filterSplits3 reads splits[0] without checking
            // for an empty array.
            if(!enrt.startTime.equals("") && !enrt.startTime.equals("00:00:00.00")&& splitsTmp.length > 0) {
                splitsTmp = filterSplits3(splitsTmp, enrt);
            }
            return splitsTmp;
        }
    }
    
    /**
     * Keeps a split only when Culculator.sandwich(split time, endTime) compares as text above
     * "00:01:00.00". The last split is kept regardless, and an empty array is returned as it is.
     */
    public static  LineInChipAllTimes[] filterSplits2(LineInChipAllTimes[] splits,LineInEnrollment enrt){

        if(splits.length<1){
            return splits;
        }
        List<LineInChipAllTimes> listSplits = new ArrayList<LineInChipAllTimes>();
        String endTime = enrt.endTime;
        for (int i = 0;i<splits.length-1;i++) {
            String  timeToFinish = Culculator.sandwich(splits[i].Time,endTime);
            if(timeToFinish.compareTo("00:01:00.00")>0) {
                listSplits.add(splits[i]);
            }
        }
        if(splits.length >0){
            listSplits.add(splits[splits.length-1]);
        }
        LineInChipAllTimes[] rv = new LineInChipAllTimes[listSplits.size()];
        int index = 0;
        for ( LineInChipAllTimes lineInChipAllTimes: listSplits) {
            rv[index] =lineInChipAllTimes;
            index+=1;
        }
        return rv;
    }

    /**
     * Mirrors filterSplits2 for the start. The first split is always kept, and each later one
     * stays only when Culculator.sandwich(startTime, split time) compares as text above
     * "00:01:00.00". The array must be non-empty, since splits[0] is read unconditionally.
     */
    public static  LineInChipAllTimes[] filterSplits3(LineInChipAllTimes[] splits,LineInEnrollment enrt){
        List<LineInChipAllTimes> listSplits = new ArrayList<LineInChipAllTimes>();
        String startTime = enrt.startTime;
        listSplits.add(splits[0]);
        for (int i = 1;i<splits.length;i++) {
            String timeFromStart = Culculator.sandwich(startTime, splits[i].Time);
            if (timeFromStart.compareTo("00:01:00.00") > 0) {
                listSplits.add(splits[i]);
            }
        }
        LineInChipAllTimes[] rv = new LineInChipAllTimes[listSplits.size()];
        int index = 0;
        for ( LineInChipAllTimes lineInChipAllTimes: listSplits) {
            rv[index] =lineInChipAllTimes;
            index+=1;
        }
        return rv;
    }

    /**
     * Looks for adjacent pairs where one neighbour has Step 2 and the other Step 3, and whose
     * Culculator.sandwich result is exactly "00:00:00". The first such pair becomes the step 2
     * point and the last later pair the step 3 point, and each pair collapses into its first
     * element. Unless both pairs are found, the array is returned unchanged.
     */
    public static LineInChipAllTimes[] filterBike(LineInChipAllTimes[] splits)
    {
        int is2=-1;
        int is3=-1;
        try {
            for(int i=0 ; i < splits.length ; i++){
                if(( splits[i].Step==2 ||  splits[i+1].Step==2) && ( splits[i].Step==3 ||  splits[i+1].Step==3))
                {
                    String gap = Culculator.sandwich(splits[i].Time, splits[i + 1].Time);
                    if(gap.equals("00:00:00"))
                    {
                        if(is2==-1)
                        {
                            is2=i;
                        }else{
                            // Each later match overwrites is3, so the last matching pair wins.
                            is3=i;
                        }
                    }
                }
            } // end of for
        }catch (Exception e){
            // the last split has no successor; stop scanning and use what was found
        }

        if(is2>-1 && is3>-1)
        {
            if(is2>-1)
            {
                // The first element of the pair keeps its time but takes the expected step number
                // and its partner's stepName. The partner is then dropped.
                if(splits[is2].Step!=2) {
                    splits[is2].Step = 2;
                    splits[is2].stepName=splits[is2+1].stepName;
                }
                splits[is2+1] = null;
            }
            if(is3>-1)
            {
                if(splits[is3].Step!=3) {
                    splits[is3].Step = 3;
                    splits[is3].stepName = splits[is3 + 1].stepName;
                }
                splits[is3+1] = null;
            }
            // Compacts the array by counting and then copying the non-null entries, preserving
            // their order.
            int indexer=0;
            for(int i=0;i<splits.length;i++){
                if(splits[i]!=null) indexer++;
            }
            LineInChipAllTimes[] rv = new LineInChipAllTimes[indexer];
            indexer = 0;
            for(int i=0;i<splits.length;i++){
                if(splits[i]!=null) {
                    rv[indexer]= splits[i];
                    indexer++;
                }
            }
            return rv;
        }else{
            return splits;
        }
    }

    /**
     * dilutionW is a bracketed, comma-separated list of step/flag pairs with no spaces. For
     * example, "[2,1,3,0]" thins step 2 with DiluteOne and then step 3 with DiluteZiro, in list
     * order. "[]" returns the input untouched, and an odd number of values makes s[p+1] throw.
     */
    public static LineInChipAllTimes[] Dilute(LineInChipAllTimes[] splits,String dilutionW){

        String dilution = dilutionW;
       if(dilution.equals("[]")) return splits;

       int p = 0;
       String[] s = dilution.substring(1,dilution.length()-1).split(",");
       int step = 0;
       int flag = 0;
       while (p<s.length){
           step = Integer.parseInt(s[p]);
           flag= Integer.parseInt(s[p+1]);
           if(flag==1){
                splits = DiluteOne(splits,step);
           }else {
               splits = DiluteZiro(splits, step);
           }
           p=p+2;
       }
           // DiluteOne and DiluteZiro only null out entries, so the nulls are squeezed out here
           // once, after all pairs have run.
           int indexer = 0;
       for(int i=0;i<splits.length;i++){
           if(splits[i]!=null) indexer++;
            }
            LineInChipAllTimes[] rv = new  LineInChipAllTimes[indexer];
       indexer = 0;
       for(int i=0;i<splits.length;i++){
           if(splits[i]!=null) {
               rv[indexer]=splits[i];
               indexer++;
           }
       }
        return rv;
    }

    /**
     * Scans forward over readings of one step, nulling any whose Culculator.sandwich result from
     * the last kept reading compares at or below "00:01:00". Example: for readings X, Y, Z where
     * sandwich(X, Y) is "00:00:30" and sandwich(X, Z) is "00:01:30", Y is nulled and Z is kept,
     * because last still points at X.
     */
    public static LineInChipAllTimes[] DiluteOne(LineInChipAllTimes[] splits,int step){

        int last = -1;

        for(int i=0;i<splits.length;i++) {
            // Skips entries already nulled by an earlier pass for another step.
            if(splits[i] == null) continue;
            if (splits[i].Step==step) {
                if (last != -1) {
                    if (Culculator.sandwich(splits[last].Time,splits[i].Time).compareTo("00:01:00") <= 0) {

                        splits[i]=null;
                        continue; // should take the next one
                    }
                }
                last = i;
            }
        }
      return splits;
    }

    /**
     * Applies the same rule scanning backward, comparing each reading with the last kept reading
     * after it, so the latest reading of a burst survives.
     */
    public static  LineInChipAllTimes[] DiluteZiro(LineInChipAllTimes[] splits,int step){

        int last = -1;

        for(int i=splits.length-1;i>-1;i--) {
            if(splits[i] == null) continue;
            if (splits[i].Step==step) {
                if (last != -1) {
                    if (Culculator.sandwich(splits[i].Time ,splits[last].Time).compareTo("00:01:00") <= 0) {
                        splits[i]=null;
                        continue; // should take the previous one
                    }
                }
                last = i;
            }
        }
        return splits;
    }

    /**
     * Fills prt.swim, T1, bike, T2 and run from the split times of steps 1 to 4. Measurement runs
     * from the participant's start (BstartTime for personal splits with one set) to prt.endTime. A
     * null array leaves prt unchanged.
     */
    public static void setTriTimes(LineInChipAllTimes[] splits,LineInMain main,LineInEnrollment prt){
        if (splits == null) return;

        String firstTime = prt.startTime;
        if(main.SplitsPersonal == 1 && !prt.BstartTime.isEmpty()){
            firstTime = prt.BstartTime;
        }
        String firstSH = "";
        String firstBH = "";
        String secondSH = "";
        String secondBH = "";
        boolean first = true;
        boolean firstTwo = true;
        for(int i=0; i<splits.length; i++){

            //if there is one lap (defined on the list-event)
            //if there are multi lap (defined on the list-event) get only the last one
            if(main.EswimFirst ==1)
            {
                if(splits[i].Step==1 && firstSH.equals(""))
                    firstSH=splits[i].Time;
            }
            else{
                // first admits the first step 1 reading. After that firstSH is non-empty, so every
                // later step 1 reading overwrites it and firstSH ends as the last one. Example:
                // step 1 readings at a and b give firstSH = b.
                if(splits[i].Step==1 && (!firstSH.equals("")||first)){
                    firstSH = splits[i].Time;
                    first = false;
                }
            }

            if(splits[i].Step==2 && firstBH.equals(""))
                firstBH=splits[i].Time;

            //if there is one lap (defined on the list-event)
            //if there are multi lap (defined on the list-event) get only the last one
            if(main.EbikeFirst == 1)
            {
                if(splits[i].Step==3 && secondSH.equals(""))
                    secondSH=splits[i].Time;
            }
            else{
                // Same first-or-last choice for step 3, controlled by EbikeFirst.
                if(splits[i].Step==3 && (!secondSH.equals("")||firstTwo)){
                    secondSH = splits[i].Time;
                    firstTwo = false;
                }
            }

            if(splits[i].Step==4 && secondBH.equals(""))
                secondBH=splits[i].Time;
        }

        // Without a step 1 reading, swim runs straight to the first step 2 time and T1 is left
        // unchanged.
        if(firstSH.equals("")){
            prt.swim = Culculator.sandwich(firstTime,firstBH);
        }else {
            prt.swim = Culculator.sandwich(firstTime,firstSH);
            prt.T1 = Culculator.sandwich(firstSH,firstBH);
        }
        prt.bike = Culculator.sandwich(firstBH,secondSH);
        // Without a step 4 reading, run is measured from the step 3 time and T2 is left unchanged.
        if(secondBH.equals("")){
            prt.run =  Culculator.sandwich(secondSH, prt.endTime);
        }else {
            prt.run =  Culculator.sandwich(secondBH, prt.endTime);
            prt.T2 = Culculator.sandwich(secondSH,secondBH);
        }
    }
}
