/*
 * Lazily created singleton that loads the raw plist resource "common" into public string fields
 * holding the base API URL and endpoint paths. Callers join them, as TravelAwardeesQuery does with
 * apiUrl plus travelAwardees. The fields are filled in order inside one try block. A missing
 * required key makes get return null and toString throw, which is caught, so every field after it
 * stays null.
 */
package com.renviro.Util;

import android.content.Context;

import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;
import com.renviro.R;

import java.io.InputStream;

/**
 * Read Configuration Values Helpers Methods, see also {@link com.renviro.Util.Config}
 */
public class CommonPlist {


    /**
     * Built on the first getInstance call and reused afterwards.
     */
    private static CommonPlist INSTANCE = null;
    public String apiUrl;
    public String login;
    public String version;
    public String info;
    public String sessions;
    public String abstracts;
    public String speakers;
    public String abstractSpeakers;
    public String abstractEPoster;
    public String submissionPdf;
    public String presentationMaterial;
    public String attendeesList;
    public String travelAwardees;
    public String agenda;
    public String documents;
    public String notification;
    public String profilePicture;
    public String posterVotingUrl;
    public String feedbackUrl;
    public String resetApi;
    public String passwordChangeApi;
    public String mapUrl;
    public String pdfUrl;
    public String resetPasswordUrl;
    public String conf_splash_pages;
    public String sponsorUrl;

    /**
     * Only the first call's context is used; later calls ignore their argument.
     */
    public static CommonPlist getInstance(Context mContext) {
        if (INSTANCE == null) {
            INSTANCE = new CommonPlist(mContext);
        }
        return INSTANCE;
    }


    /**
     * The constructor is public, so building an instance directly re-parses the plist and bypasses
     * the cached INSTANCE.
     */
    public CommonPlist(Context context) {
        try (InputStream in = context.getResources().openRawResource(R.raw.common)) {
            NSDictionary rootDict = (NSDictionary) PropertyListParser.parse(in);

            apiUrl = rootDict.get("api_url").toString();
            login = rootDict.get("conf_affiliate_login").toString();
            version = rootDict.get("conf_data_version").toString();
            info = rootDict.get("conf_info").toString();
            sessions = rootDict.get("conf_sessions").toString();
            abstracts = rootDict.get("conf_abstracts").toString();
            speakers = rootDict.get("conf_speakers").toString();
            abstractSpeakers = rootDict.get("conf_abstract_speakers").toString();
            abstractEPoster = rootDict.get("conf_abstract_eposter").toString();
            submissionPdf = rootDict.get("conf_submission_pdf").toString();
            presentationMaterial = rootDict.get("conf_presentation_materials").toString();
            attendeesList = rootDict.get("conf_attendees_list").toString();
            travelAwardees = rootDict.get("conf_travel_awardees").toString();
            agenda = rootDict.get("conf_my_agenda").toString();
            documents = rootDict.get("conf_documents").toString();
            notification = rootDict.get("conf_notifications").toString();
            profilePicture = rootDict.get("conf_profile_picture").toString();
            posterVotingUrl = rootDict.get("conf_poster_voting").toString();
            feedbackUrl = rootDict.get("conf_feedback").toString();
            resetApi = rootDict.get("conf_affiliate_reset").toString();
            // Reads the same key as resetApi, so both fields hold the conf_affiliate_reset value.
            passwordChangeApi = rootDict.get("conf_affiliate_reset").toString();
            mapUrl = rootDict.get("conf_map_url").toString();
            pdfUrl = rootDict.get("conf_pdf_url").toString();
            // These two keys are optional and are checked first, so their absence leaves the field
            // null without stopping the parse.
            if (rootDict.containsKey("reset_password_url")) {
                resetPasswordUrl = rootDict.get("reset_password_url").toString();
            }
            if (rootDict.containsKey("conf_splash_pages")) {
                conf_splash_pages = rootDict.get("conf_splash_pages").toString();
            }
            sponsorUrl = rootDict.get("conf_sponsor_url").toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
