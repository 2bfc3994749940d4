/*
 * Runs a self-timed virtual race for one participant. It switches between running and stopped,
 * keeps a seconds clock, records GPS samples, and uploads the score. State lasts in SqliteDB: the
 * constructor restores the stored locations and virtual result, and a result with no endTime
 * resumes as running. setDelegate must come before onResume or any button handler, because each of
 * them calls delegate, and setDelegate also registers this object with TimerManager for tick and
 * syncTick. While running, tick counts seconds, syncClock recomputes them from the stored start
 * time, and locationRecieved adds at most one sample per 10 s and refreshes the distance.
 */
package com.dravitro.ilank.a4sporttr.viewmodels;

import com.dravitro.ilank.a4sporttr.enums.RaceState;
import com.dravitro.ilank.a4sporttr.interfaces.TimerManagerDelegate;
import com.dravitro.ilank.a4sporttr.interfaces.VirtualViewModelDelegate;
import com.dravitro.ilank.a4sporttr.models.GpsLocation;
import com.dravitro.ilank.a4sporttr.models.LineInEnrollment;
import com.dravitro.ilank.a4sporttr.models.LineInMain;
import com.dravitro.ilank.a4sporttr.models.VirtualResult;
import com.dravitro.ilank.a4sporttr.repositories.ApiManager;
import com.dravitro.ilank.a4sporttr.repositories.SqliteDB;
import com.dravitro.ilank.a4sporttr.repositories.TimerManager;
import com.dravitro.ilank.a4sporttr.utils.Culculator;

import java.util.Arrays;
import java.util.LinkedList;

public class VirtualViewModel implements TimerManagerDelegate {
	public VirtualViewModelDelegate delegate;
	public  LineInEnrollment participant;
	public LineInMain compline;

	private  boolean locationServiceRunning;
	private long lastGpsSampleTime;
    /**
     * Minimum gap in milliseconds between stored GPS samples; samples that arrive sooner are
     * dropped.
     */
    private final long gpsSampleThresh;
    /**
     * While true during a run, the start button shakes the lock instead of stopping the race.
     */
    private boolean lock;
    private RaceState state;
    private VirtualResult virtualResult;

    private  LinkedList<GpsLocation> gpsLocations;
    /**
     * Elapsed seconds shown by tick; syncClock overwrites it from the start time.
     */
    private  int counter;
	/**
	 * Wall-clock time of the last tick increment, which keeps the counter to one step per second.
	 */
	private long lastUpdate;


    public VirtualViewModel(LineInEnrollment participant, LineInMain compline){
        gpsSampleThresh = 10000; // in mills
        locationServiceRunning = false;
        lock = false;
        gpsLocations = new LinkedList<>();
        counter = 0;
        lastUpdate =0;
		lastGpsSampleTime = 0;
		this.participant = participant;
        this.compline = compline;
        GpsLocation[] locations = SqliteDB.getInstance().getLocations(compline.comp, participant.number);
        gpsLocations.clear();
        gpsLocations.addAll(Arrays.asList(locations));
        virtualResult = SqliteDB.getInstance().getVirtualResult(compline.comp, participant.number );
        // With no stored result the race starts out stopped, holding an empty result with null
        // start and end times.
        if (virtualResult == null){
			this.state = RaceState.stoping;
			virtualResult = new VirtualResult(compline.comp, participant.number, null, null);
		}
		else{
			this.state = virtualResult.endTime == null ? RaceState.runing : RaceState.stoping;
        }

    }

	/**
	 * When running, it restores the distance, relocks, resyncs the clock and restarts the location
	 * service unless it is already flagged as running. When stopped, it shows the score (empty if
	 * none); the upload button state gets whether that score is empty, and a non-empty score also
	 * sets the clock and shows the map.
	 */
	public void onResume() {
        delegate.updateStartBtnUI(state);
        if (state == RaceState.runing) {
            delegate.updateDistanceLabel(getRouteDistance());
            delegate.lock();
            lock = true;
            delegate.upateResultLabel("");
            syncClock();
            if(! locationServiceRunning) {
                delegate.startLocationService();
                locationServiceRunning = true;
            }
		}
		else{
			String score = virtualResult.score();
            if (score == null) score = "";
            delegate.upateResultLabel(score);
			delegate.setUploadBtnUI( score.isEmpty());
            if (!score.isEmpty()) {
                delegate.setClockLabel(score);
                delegate.showMapBtn();
            }
		}
	}

	public  void lockBtnClicked() {
		// The assignment flips lock first, and the branch then follows its new value.
		if (lock = !lock)
			delegate.lock();
		else
			delegate.unlock();
	}

	/**
	 * Sums the distances between consecutive samples, so fewer than two samples give 0.
	 */
	private double getRouteDistance() {
		double meters = 0;
		for (int i = 1; i < gpsLocations.size(); ++i){
			meters += gpsLocations.get(i-1).distance(gpsLocations.get(i));
		}
		return meters;
	}

	public void startBtnClicked() {
		// A locked running race cannot be stopped by the start button.
		if ((state == RaceState.runing) && lock) {
			delegate.shakeLock();
			return;
		}
		toggleState();
		delegate.updateStartBtnUI(state);
		// Starting wipes the previous run from memory and from SqliteDB, and stores the new start
		// time before any location arrives.
		if (state == RaceState.runing) {
			delegate.lock();
			lock = true;
			delegate.startLocationService();
            locationServiceRunning = true;
			lastUpdate = System.currentTimeMillis();
			delegate.setClockLabel("00:00:00");
			delegate.updateDistanceLabel(0.0);
			gpsLocations.clear();
            String startTime = Culculator.millsToString8(Culculator.reduce24(lastUpdate));
			virtualResult.startTime = startTime;
			virtualResult.endTime = null;
            SqliteDB.getInstance().replaceVirtualResult(compline.comp, participant.number, startTime );
            SqliteDB.getInstance().deleteLocations(compline.comp, participant.number);
            delegate.upateResultLabel("");
			delegate.setUploadBtnUI(true);
			delegate.hideMapBtn();
			
		} else if (state == RaceState.stoping) {
			delegate.stopLocationService();
			locationServiceRunning = false;
			String endTime = Culculator.millsToString8(Culculator.reduce24(System.currentTimeMillis()));
			virtualResult.endTime  = endTime;
            SqliteDB.getInstance().updateVirtualResult(compline.comp, participant.number, endTime);
            String score = virtualResult.score();
            // A null score leaves the result unshown and skips the upload prompt.
            if (score == null) return;
            delegate.upateResultLabel(score);
            delegate.setClockLabel(score);
            delegate.setUploadBtnUI(false);
            delegate.showMapBtn();
            counter = 0;
            delegate.askUserForUploadResult();

		}

	}

    /**
     * The stored locations are sent separately, without waiting for or checking the score upload's
     * response.
     */
    public void uploadResult() {
        String score = virtualResult.score();
		if (score == null) return;
		delegate.startAnimate();
		ApiManager.uploadVirtualResult(compline.comp, participant.number, score, response -> {
			delegate.stopAnimate();
			if (response == null || !response.equals("ok")){
				delegate.displayAlert("upload failed", "try again later using the upload result button");
			}
			else {
				delegate.displayAlert("result ulploaded successfully!", "");
			}
			return  null;
		});

		ApiManager.sendLocations(SqliteDB.getInstance().getLocations(compline.comp, participant.number), compline.comp, participant.number);
    }

	public void setDelegate(VirtualViewModelDelegate delegate){
    	this.delegate = delegate;
        TimerManager.factory().setDelegate(this);
    }

    public void goToPeresonal() {
        delegate.startAnimate();
        ApiManager.getParticipant(compline.comp, participant.number, enrollment -> {
            delegate.stopAnimate();
            delegate.pushPersonal(enrollment);
            return null;
        }, e-> {
            delegate.stopAnimate();
            return null;
        });
    }

	private void toggleState() {
		switch (this.state){
			case stoping:
				this.state = RaceState.runing;
				break;
			case runing:
				this.state = RaceState.stoping;
				break;
			default:
				break;
		}
	}

    /**
     * Rebuilds the clock from the stored start time so it stays right after the screen resumes.
     * For example, a start at 23:50:00 (85,800,000 ms) and a current time of 00:10:00 (600,000 ms)
     * give −85,200,000 + 86,400,000 = 1,200,000 ms, which sets counter to 1200.
     */
    private void syncClock() {
	    if( state != RaceState.runing) return;
        String startTime = virtualResult.startTime;
        if ( startTime == null ) return;
	    long startMills = Culculator.StringToMills8( startTime );
        long nowTime = Culculator.reduce24(System.currentTimeMillis());
        long raceTimeMills = nowTime - startMills;
        // A race that started before midnight has a start time of day later than now.
        if (raceTimeMills < 0) raceTimeMills += 86400000;
        String solvedTime = Culculator.millsToString6( raceTimeMills );
        counter = (int)(raceTimeMills / 1000);
        delegate.setClockLabel( solvedTime );
    }

    /**
     * Advances counter only when at least 1000 ms have passed since lastUpdate, however often
     * TimerManager calls it.
     */
    @Override
    public void  tick(){
        if (state != RaceState.runing) return;
        long currentMills = System.currentTimeMillis();
        if (currentMills - lastUpdate < 1000) return;
        lastUpdate = currentMills;
        counter++;
        delegate.setClockLabel(Culculator.secondsToString(counter));
    }

    /**
     * Replaces the counted seconds with the value computed from the start time while running.
     */
    @Override
    public void syncTick() {
	    if(state != RaceState.runing) return;
	    syncClock();
    }

	/**
	 * Ignored when not running or within gpsSampleThresh of the last kept sample. Each kept sample
	 * is stored in SqliteDB first, and the returned id goes on the in-memory copy.
	 */
	public void locationRecieved(double latitude, double longitude) {
		if (state != RaceState.runing) return;
		long currentTime = System.currentTimeMillis();
		if (currentTime - lastGpsSampleTime < gpsSampleThresh) return;
		lastGpsSampleTime = currentTime;
		int id = SqliteDB.getInstance().insertLocation(compline.comp, participant.number, latitude, longitude, System.currentTimeMillis());
		GpsLocation gpsLocation = new GpsLocation(id, compline.comp, participant.number, latitude, longitude, currentTime);
		gpsLocations.add(gpsLocation);
		delegate.updateDistanceLabel(getRouteDistance());

	}
}
