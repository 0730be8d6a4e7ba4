/*
 * Holds one geocoding reply: the service's status text as errorCode, the parsed items, and an OK
 * or ERROR flag.
 */
package com.solvito.util.geocoder;

import java.util.List;

public class GeocodeResult {

    /**
     * OK only for an OK status text; any other status, or none at all, is ERROR.
     */
    public enum ResultStatus {OK, ERROR}
    private String errorCode;
    private List<GeocodeResultItem> results;
    private ResultStatus status;

    public GeocodeResult(String errorCode, List<GeocodeResultItem> results, ResultStatus status) {
        this.errorCode = errorCode;
        this.results = results;
        this.status = status;
    }


    public List<GeocodeResultItem> getResults() {
        return results;
    }

    public ResultStatus getStatus() {
        return status;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
