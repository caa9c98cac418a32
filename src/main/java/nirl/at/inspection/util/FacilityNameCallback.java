/*
 * Receives the facility name and Anlage.AnlageTyp from FacilityNameDialog once both have been
 * filled in.
 */
package nirl.at.inspection.util;

import nirl.at.rlq.db.Anlage;

public interface FacilityNameCallback {
    void onFacilityNameSelected(String facilityName, Anlage.AnlageTyp facilityType);
}
