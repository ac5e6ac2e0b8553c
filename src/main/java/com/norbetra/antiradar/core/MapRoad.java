package com.norbetra.antiradar.core;

/**
 * The road nearest to a point, as the engine finds it.
 */
public class MapRoad {
    /**
     * There is no setter; the limit stays as constructed.
     */
    private int speedLimit;

    public MapRoad(int speedLimit) {
        this.speedLimit = speedLimit;
    }

    public int getSpeedLimit() {
        return speedLimit;
    }
}
