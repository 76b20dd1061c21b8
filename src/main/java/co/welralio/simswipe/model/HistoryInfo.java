/*
 * Holds one donation history entry: the list of organizations and the amount donated, tagged with
 * a year and month.
 */
package co.welralio.simswipe.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * donation history information
 */
public class HistoryInfo implements Serializable {
    public ArrayList<String> orgs; // org list
    public double amountDonated; // donated amount
    public int year;
    public int month;

    public HistoryInfo() {
        // Starts orgs as an empty list rather than null, so callers can add to it directly.
        orgs = new ArrayList<>();
    }
}
