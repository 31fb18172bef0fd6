/*
 * Holds one stop of a train's route as values set once in the constructor and read back through
 * getters. Nothing is parsed, checked or derived here, so every field is exactly what the caller
 * passed, null included.
 */
package com.dorlabex.livetrainstatus.app;

/** One stop of a train's route, as the schedule screen lists it. */
public class StationInfo {
    private final String stationCode;
    private final String stationName;
    private final String arrival;
    private final String departure;
    /**
     * Integer rather than int, so a missing day number or distance can stay null; unboxing a null
     * getter result into an int throws.
     */
    private final Integer dayNo;
    private final Integer distance;

    public StationInfo(String stationCode, String stationName, String arrival, String departure, Integer dayNo, Integer distance) {
        this.stationCode = stationCode;
        this.stationName = stationName;
        this.arrival = arrival;
        this.departure = departure;
        this.dayNo = dayNo;
        this.distance = distance;
    }

    public String getStationCode() {
        return stationCode;
    }

    public String getStationName() {
        return stationName;
    }

    public String getArrival() {
        return arrival;
    }

    public String getDeparture() {
        return departure;
    }

    public Integer getDayNo() {
        return dayNo;
    }

    public Integer getDistance() {
        return distance;
    }
}
