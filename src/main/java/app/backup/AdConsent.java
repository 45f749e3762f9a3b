/*
 * Decides from stored consent strings whether ads may be personalised, and builds ad requests to
 * match. Four strings are read from the default shared preferences, each a run of '0'/'1'
 * characters indexed from 1. hasFirstConsentSet and hasSecondConsentSet each combine
 * allHaveConsent over one purpose list with anyHaveConsent over another. The create methods call
 * only hasSecondConsentSet and set the non-personalised flag to "0" or "1". Nothing is cached, so
 * each call rereads the preferences.
 */
package app.backup;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;

import gmin.app.weekplan.tasks.lt.R;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class AdConsent {
    /**
     * Position vendorId counts from 1: for "101", ID 2 reads charAt(1), which is '0', so the
     * result is false. A null string, or one shorter than the ID (including the "" default),
     * yields false.
     */
    private boolean hasConsent(String consentString, int vendorId){
        if( consentString==null ) return false;
        if( consentString.length()<vendorId ) return false;
        return consentString.charAt(vendorId-1) == '1';
    }

    // true = every purpose has consent and the given vendor flag is set, false otherwise
    private boolean allHaveConsent(List<Integer> IDs, String consentString, boolean vli) {

        // An empty list skips the loop and returns vli alone.
        for( Integer pid : IDs){
            if( !hasConsent(consentString, pid) ) return false;
        }
        return vli;
    }

    // true = every purpose has consent or legitimate interest, false = at least one has neither
    private boolean anyHaveConsent(List<Integer> IDs, String consentString, String legInterest, boolean vc, boolean vLegInterest) {
        for( Integer pid : IDs){
            // A purpose passes through explicit consent only when vc is set, or through legitimate
            // interest only when vLegInterest is set. For example, purpose 7 with '0' in the
            // consent string and '1' in the legitimate-interest string passes if vLegInterest is
            // true.
            if( !(hasConsent(consentString, pid) && vc || hasConsent(legInterest, pid) && vLegInterest) ) return false;
        }
        return true;
    }

    public boolean hasFirstConsentSet(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        String purposeConsents = prefs.getString(context.getString(R.string.shPref_iabtcf_pc), "");
        String vendorConsents = prefs.getString(context.getString(R.string.shPref_iabtcf_vc), "");
        String vendorLegitimateInterests = prefs.getString(context.getString(R.string.shPref_iabtcf_vli), "");
        String purposeLegitimateInterests = prefs.getString(context.getString(R.string.shPref_iabtcf_pli), "");

        // Both vendor flags check the same position, 755, of their strings, so a missing or short
        // string gives false.
        boolean vc = hasConsent(vendorConsents, 755);
        boolean vLegInterest = hasConsent(vendorLegitimateInterests, 755);

        List<Integer> requiredIDs1 = new ArrayList<>();
        requiredIDs1.add(1); // Store and/or access information on a device

        List<Integer> requiredIDs2 = new ArrayList<>();
        requiredIDs2.add(2); // Select basic ads
        requiredIDs2.add(7); // Measure ad performance
        requiredIDs2.add(9); // Apply market research to generate audience insights
        requiredIDs2.add(10); // Develop and improve products


        // Because vc is passed as the vli argument, purpose 1 needs explicit consent and also the
        // vendor consent bit.
        return (allHaveConsent(requiredIDs1, purposeConsents, vc) &&
                anyHaveConsent(requiredIDs2, purposeConsents, purposeLegitimateInterests, vc, vLegInterest)
        );
    }

    public boolean hasSecondConsentSet(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        String purposeConsents = prefs.getString(context.getString(R.string.shPref_iabtcf_pc), "");
        String vendorConsents = prefs.getString(context.getString(R.string.shPref_iabtcf_vc), "");
        String vendorLegitimateInterests = prefs.getString(context.getString(R.string.shPref_iabtcf_vli), "");
        String purposeLegitimateInterests = prefs.getString(context.getString(R.string.shPref_iabtcf_pli), "");

        boolean vc = hasConsent(vendorConsents, 755);
        boolean vLegInterest = hasConsent(vendorLegitimateInterests, 755);

        List<Integer> requiredIDs1 = new ArrayList<>();
        requiredIDs1.add(1); // Store and/or access information on a device
        requiredIDs1.add(3); // Create a personalised ads profile
        requiredIDs1.add(4); // Select personalised ads

        List<Integer> requiredIDs2 = new ArrayList<>();
        requiredIDs2.add(2); // Select basic ads
        requiredIDs2.add(7); // Measure ad performance
        requiredIDs2.add(9); // Apply market research to generate audience insights
        requiredIDs2.add(10); // Develop and improve products


        // Differs from hasFirstConsentSet only in adding purposes 3 and 4 to the explicit-consent
        // list.
        return (allHaveConsent(requiredIDs1, purposeConsents, vc) &&
                anyHaveConsent(requiredIDs2, purposeConsents, purposeLegitimateInterests, vc, vLegInterest)
        );
    }

    public AdRequest createAdRequest(Context context){
        AdRequest adRequest = null;
        try {
            Bundle extras = new Bundle();
            // Both branches build the same request and differ only in the flag value: "0" when the
            // second set is met, "1" otherwise.
            if ( hasSecondConsentSet(context) ) {
                extras.putString(context.getString(R.string.adRequest_params_npa), "0");
                adRequest = new AdRequest.Builder().addNetworkExtrasBundle( AdMobAdapter.class, extras).build();
            } else {
                extras.putString(context.getString(R.string.adRequest_params_npa), "1");
                adRequest = new AdRequest.Builder().addNetworkExtrasBundle( AdMobAdapter.class, extras).build();
            }
        } catch (Exception e) {}
        // Null when any step above threw, since the catch discards the exception, so callers must
        // accept null.
        return adRequest;
    }

    public AdRequest createCollapsibleAdRequest(Context context, boolean preferTop ){
        AdRequest adRequest = null;
        try {
            Bundle extras = new Bundle();

            extras.putString("collapsible", preferTop ?"top" :"bottom");
            // Each call generates a new random request ID.
            extras.putString("collapsible_request_id", UUID.randomUUID().toString());

            if ( hasSecondConsentSet(context) ) {
                extras.putString(context.getString(R.string.adRequest_params_npa), "0");
                adRequest = new AdRequest.Builder().addNetworkExtrasBundle( AdMobAdapter.class, extras).build();
            } else {
                extras.putString(context.getString(R.string.adRequest_params_npa), "1");
                adRequest = new AdRequest.Builder().addNetworkExtrasBundle( AdMobAdapter.class, extras).build();
            }
        } catch (Exception e) {}
        return adRequest;
    }

}
