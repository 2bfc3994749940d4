/*
 * Holds one participant's personal-results state: split times and distances, an estimated finish
 * time, and that participant's selfie gallery. Split data moves in steps: setSplitsTimes fills
 * raceTime on each lineInChipAllTimes entry, requestEstimationLines fetches the estimation rows
 * once, and then setSplitsMeters gives every split its meters before culcEstimatedFinishTime reads
 * both. Selfies reach selfieImgs from getSelfieImages (cache or download) and from imgPosted, and
 * trashClicked and getSelfieSliderableItems read that list. ownedSelfieImgs is loaded from
 * SqliteDB and grown by imgPosted, so issOwned can tell which images were posted here. All results
 * go back out through delegate callbacks.
 */
package com.dravitro.ilank.a4sporttr.viewmodels;

import android.graphics.Bitmap;

import com.dravitro.ilank.a4sporttr.interfaces.PersonalViewModelInterface;
import com.dravitro.ilank.a4sporttr.models.LineInChipAllTimes;
import com.dravitro.ilank.a4sporttr.models.LineInComproll;
import com.dravitro.ilank.a4sporttr.models.LineInEnrollment;
import com.dravitro.ilank.a4sporttr.models.LineInEstimation;
import com.dravitro.ilank.a4sporttr.models.SelfieImg;
import com.dravitro.ilank.a4sporttr.models.SimpleSliderableItem;
import com.dravitro.ilank.a4sporttr.models.UnionRoll;
import com.dravitro.ilank.a4sporttr.repositories.ApiManager;
import com.dravitro.ilank.a4sporttr.repositories.CacheManager;
import com.dravitro.ilank.a4sporttr.repositories.SqliteDB;
import com.dravitro.ilank.a4sporttr.utils.Culculator;
import com.dravitro.ilank.a4sporttr.utils.Utils;

import java.io.FileNotFoundException;
import java.util.LinkedList;
import java.util.function.Function;

public class PersonalViewModel {
    PersonalViewModelInterface delegate;
    public LineInEnrollment Participant;
    public LinkedList<SelfieImg> selfieImgs = new LinkedList<>();
    public LinkedList<SelfieImg> ownedSelfieImgs;
    public LineInEstimation lineInEstimation[];
    public LineInComproll lineInComproll[];
    public LineInChipAllTimes lineInChipAllTimes[];
    public UnionRoll[] unionRolls;

    public PersonalViewModel(PersonalViewModelInterface _delegate, LineInEnrollment _Participant){
        delegate = _delegate;
        Participant = _Participant;
        ownedSelfieImgs = SqliteDB.getInstance().getSelfiesBy(Participant.comp, Participant.number);
    }
    /**
     * Uses Participant.BstartTime only when the competition's SplitsPersonal is 1 and BstartTime
     * is not empty, otherwise startTime. lineInChipAllTimes is read without a null check, so it
     * must be set before this is called.
     */
    public void setSplitsTimes() {
        String StartTime;
        if (delegate.getCompline().SplitsPersonal == 1 && !(Participant.BstartTime.equals(""))) {
            StartTime = Participant.BstartTime;
        } else {
            StartTime = Participant.startTime;
        }

        for (int i = 0; i < lineInChipAllTimes.length; ++i) {
            lineInChipAllTimes[i].raceTime = Culculator.sandwich(StartTime , lineInChipAllTimes[i].Time);
            // The first split's leg is measured from the zero time, and each later leg from the
            // previous split's raceTime. That raceTime was filled in the loop's previous pass, so
            // the loop must run in ascending order. The ".00" suffix gives both arguments the same
            // hundredths part as the literal zero time.
            lineInChipAllTimes[i].legTime = Culculator.sandwich(i > 0 ? lineInChipAllTimes[i - 1].raceTime + ".00" : "00:00:00.00", lineInChipAllTimes[i].raceTime + ".00");
            lineInChipAllTimes[i].israelTime = Culculator.sandwich24(  "00:00:00.00",lineInChipAllTimes[i].Time );

        }
    }

    /**
     * Returns silently until both the splits and the estimation rows exist. Each split's meters
     * comes from the participant's Rolls and that split's Step, and then the graph button and the
     * splits table are refreshed.
     */
    public void setSplitsMeters() {
        if(lineInChipAllTimes == null || lineInEstimation == null || lineInChipAllTimes.length < 1) return;
        for (int i = 0; i < lineInChipAllTimes.length; ++i) {
            lineInChipAllTimes[i].meters = LineInEstimation.getMetersFor(Participant.Rolls, lineInChipAllTimes[i].Step, lineInEstimation);
        }
        delegate.showSplitsGraphBtn();
        delegate.splitsTableDataChanged();
    }

    /**
     * Triathlons go to the Tri variant. Otherwise nothing is shown when the feature flag is off,
     * when RollPlaceSex is positive, when unfit is "True", when there are no splits or no
     * estimation rows, or when any distance or time used as a divisor or total is zero.
     */
    public void culcEstimatedFinishTime() {
        if(delegate.getCompline().Type.equals("tri")) {
            culcEstimatedFinishTimeTri();
            return;
        }
        if(delegate.getCompline().estimateFinishTime != 1) return;
        if(Participant.RollPlaceSex > 0) return;
        if(Participant.unfit.equals("True")) return;
        if(lineInChipAllTimes == null) return;
        if(lineInChipAllTimes.length < 1) return;
        if(lineInEstimation == null) return;
        // The meters for step 5 serve as the full distance to extrapolate to.
        int totalMetersToEstimate = LineInEstimation.getMetersFor(Participant.Rolls, 5, lineInEstimation);
        if(totalMetersToEstimate == 0) return;
        LineInChipAllTimes lastLap = lineInChipAllTimes[lineInChipAllTimes.length-1];
        long raceTimeUpToNow = Culculator.StringToMills6(lastLap.raceTime);
        if(raceTimeUpToNow == 0) return;
        if(lastLap.meters == 0) return;
        // Linear pace extrapolation from the last split. For example, 1,800,000 ms over 5000 m
        // with a 10000 m total gives 3,600,000 ms.
        int raceTimeToEstimate = Math.round(((float) raceTimeUpToNow / lastLap.meters) * totalMetersToEstimate);
        long compStartTime6 = Culculator.StringToMills6(Culculator.string8To6(Participant.startTime));
        long date = delegate.getCompline().dateToMills();
        if (date == 0) return;
        // Drops the estimate once the current time is more than 30 minutes (1,800,000 ms) past the
        // predicted finish, computed as date plus start time of day plus estimated race time.
        if (System.currentTimeMillis() > date + compStartTime6 + (long)raceTimeToEstimate + 30 * 60 * 1000) return;

        // The finish time of day is the start time of day plus the predicted race time.
        String estimatedFinishTime = Culculator.millsToString6(raceTimeToEstimate + compStartTime6);
        delegate.setEstimateFinishTime( Culculator.reduce24HorsFromTimeString6(estimatedFinishTime));

    }

        /**
         * Extrapolates only the part after the last transition. It uses the last split with Step
         * 4, or, when there is none, the last split with Step 3. Its guards match
         * culcEstimatedFinishTime, and it returns when neither step is present.
         */
        public void culcEstimatedFinishTimeTri() {
            if(delegate.getCompline().estimateFinishTime != 1) return;
            if(Participant.RollPlaceSex > 0) return;
            if(Participant.unfit.equals("True")) return;
            if(lineInChipAllTimes == null) return;
            if(lineInChipAllTimes.length < 1) return;
            if(lineInEstimation == null) return;

        String step4time = null, step3time = null, step4Racetime = null, step3Racetime = null;
        int step4Meters = 0, step3Meters = 0;
            // No break, so when several splits share Step 4 the last one wins.
            for(LineInChipAllTimes chipAllTime : lineInChipAllTimes) {
                if(chipAllTime.Step == 4) {
                    step4time = chipAllTime.Time;
                    step4Racetime = chipAllTime.raceTime;
                    step4Meters = chipAllTime.meters;
                }

            }
                if (step4time == null) {
                    for (LineInChipAllTimes chipAllTime : lineInChipAllTimes) {
                        if (chipAllTime.Step == 3) {
                            step3time = chipAllTime.Time;
                            step3Racetime = chipAllTime.raceTime;
                            step3Meters = chipAllTime.meters;
                        }
                    }
                }
                String finishTimeOfLastStep = step4time != null ? step4time : step3time;
            String legRacetime = step4time != null ? step4Racetime : step3Racetime;
            if(finishTimeOfLastStep == null) return;


            LineInChipAllTimes lastLap = lineInChipAllTimes[lineInChipAllTimes.length-1];
        // Race time elapsed since the transition split, taken from that split's raceTime and the
        // last split's raceTime.
        long raceTimeUpToNow =  Culculator.StringToMills6(Culculator.sandwich(legRacetime,lastLap.raceTime));
            int legMeters = step4time != null ? step4Meters: step3Meters;
            // On the transition split itself no meters are run since it, so there is no pace yet.
            if(lastLap.meters == legMeters) return;
        int totalMetersToEstimate = LineInEstimation.getMetersFor(Participant.Rolls, 5, lineInEstimation);
        if(totalMetersToEstimate == 0) return;
        // Pace since the transition times the meters from the transition to the finish. For
        // example, with the transition at 20000 m, the last split at 25000 m, 1,200,000 ms elapsed
        // since the transition and a 30000 m total: 1,200,000 / 5000 × 10000 = 2,400,000 ms.
        long raceTimeToEstimate = (long) (((float) raceTimeUpToNow / ( - legMeters + lastLap.meters) ) *  (- legMeters + totalMetersToEstimate));

            // The predicted finish is anchored at the transition split's own Time of day, not at
            // the participant's start time.
            long step4_3timeInMills = Culculator.StringToMills6(Culculator.string8To6(finishTimeOfLastStep));
        String estimatedFinishTime = Culculator.millsToString6(raceTimeToEstimate + step4_3timeInMills);
            long date = delegate.getCompline().dateToMills();
            if (date == 0) return;
            if (System.currentTimeMillis() > date + step4_3timeInMills + raceTimeToEstimate + 30 * 60 * 1000) return;

            delegate.setEstimateFinishTime( Culculator.reduce24HorsFromTimeString6(estimatedFinishTime));

        }

    /**
     * Fetches only while lineInEstimation is null. On a non-null response it stores the rows and
     * then computes meters before the estimate, because the estimate reads lastLap.meters.
     */
    public void requestEstimationLines() {
        if (lineInEstimation != null) return;
        String url = "https://live.results.example/apis/getEstimationByComp?comp=" + delegate.getCompline().comp;
        ApiManager.performRequest(url, delegate.getCompline(), 0, ApiManager.RequestType.estimation, lines -> {if(lines == null) return null;
             {
                lineInEstimation = (LineInEstimation[]) lines;
                setSplitsMeters();
                culcEstimatedFinishTime();
            }
            return null;
        });
    }


    /**
     * For each image it first tries the cache by name. On a hit, the cached bitmap is added at
     * once. When readBitmap returns null or throws FileNotFoundException, the image is downloaded,
     * resized to screen width, added, and then written to the cache under the same name. A failed
     * download (null bitmap) skips that image.
     */
    public  void getSelfieImages()
    {
        String url = "https://services.results.example/apis/getSelfieImages.php?comp="+Participant.comp+"&number="+Participant.number;
        ApiManager.performRequest(url, delegate.getCompline(), 0, ApiManager.RequestType.selfieImg, lines -> {if(lines == null) return null;
            for (SelfieImg img: (SelfieImg[]) lines) {
                try {
                    Bitmap bitmap = CacheManager.readBitmap(img.name);
                    if (bitmap != null){
                        img.bitmap = bitmap;
                        selfieImgs.add(img);
                        delegate.selfieImageAdded();
                        continue;
                    }
                } catch (FileNotFoundException ex){}

                ApiManager.downloadImage("http://media.results.example/tr/media/"+img.name, new Function<Bitmap, Void>() {
                    @Override
                    public Void apply(Bitmap bitmap) {
                        if(bitmap == null) return null;
                        img.bitmap = Utils.getResizedBitmap(bitmap, Utils.getScreenWidth()); //optimize image size
                        selfieImgs.add(img);
                        delegate.selfieImageAdded();
                        CacheManager.writeBitmap(img.bitmap, img.name);
                        return null;
                    }
                });

            }
            return null;
        });

    }

    /**
     * Removes the image from the gallery and refreshes the UI before the server call, and
     * haveSelfie drops to 0 only when the list becomes empty. The callback deletes the local
     * SqliteDB row without looking at the response. position must be a valid index into
     * selfieImgs.
     */
    public void trashClicked(int position) {
        SelfieImg img = selfieImgs.get(position);
        selfieImgs.remove(position);
        delegate.selfieTableDataChanged();
        Participant.haveSelfie = selfieImgs.isEmpty() ? 0 : 1;
        String url = "https://services.results.example/apis/deleteSelfieImages.php?imageName="+img.name+ "&comp="+img.comp+"&number="+img.number;
        ApiManager.performRequest(url, delegate.getCompline(), 0, ApiManager.RequestType.noResponse, lines -> {
            SqliteDB.getInstance().deleteSelfie(img.name);
            return null;
        });
    }

    /**
     * Records a newly posted image in four places: the shown gallery, SqliteDB, the owned list
     * used by issOwned, and the participant's haveSelfie flag. It then announces the change by
     * broadcast.
     */
    public void imgPosted(SelfieImg img) {
        selfieImgs.add(img);
        delegate.selfieImageAdded();
        SqliteDB.getInstance().addSelfie(img);
        ownedSelfieImgs.add(img);
        Participant.haveSelfie = 1;
        delegate.sendSelfiesChangedBroadCast();

    }

    public boolean issOwned(String imgName) {
        for (SelfieImg selfieImg : ownedSelfieImgs) {
            if (imgName.equals(selfieImg.name)) return true;
        }
        return false;
    }

    /**
     * Builds one slider item per gallery image, in list order. A null or empty description falls
     * back to the participant's full name, and the image URL is the media base plus the image
     * name.
     */
    public SimpleSliderableItem[] getSelfieSliderableItems(){
        SimpleSliderableItem[] arr = new SimpleSliderableItem[selfieImgs.size()];
        for(int i = 0; i < selfieImgs.size(); ++i){
            SelfieImg img = selfieImgs.get(i);
            String des = img.description == null ? Participant.getFullNAme()
                    : img.description.isEmpty() ? Participant.getFullNAme(): img.description;

            arr[i] = new SimpleSliderableItem(null, des, "http://media.results.example/tr/media/" + img.name);
        }
        return arr;
    }

    /**
     * True only when all four hold: the competition supports union rolls, MainPlaceSex is
     * positive, the participant's roll belongs to a union roll, and unionRolls has been loaded.
     */
    public boolean shouldSupporUnionRoll() {
        return  delegate.getCompline().isSupportUnionRolls() && Participant.MainPlaceSex > 0 && isBelongToUnionRoll() && unionRolls != null;
    }

    /**
     * False when no comp-roll line matches the participant's Rolls.
     */
    private boolean isBelongToUnionRoll() {
        LineInComproll ll = LineInComproll.getCompRollLine(lineInComproll, Participant.Rolls);
        if (ll== null) return false;
        return  ll.belongToUnionRoll();
    }
}
