/*
 * Lazily created singleton that reads the raw plist resource "config" into conference identifiers,
 * social URLs, a colour code and Boolean feature flags. TravelAwardeesQuery sends assocId, confId
 * and apiKey as request parameters. Parsing stops at the first missing required key or at a
 * non-Boolean flag value, and the caught exception leaves every later field at its default.
 */
package com.renviro.Util;

import android.content.Context;

import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;
import com.renviro.R;

import java.io.InputStream;

/**
 * Read Configuration Values Helpers Methods, see also {@link com.renviro.Util.CommonPlist}
 */
public class Config {


    private static Config INSTANCE = null;
    public String abstractBookUrl;
    public String assocId;
    public String confId;
    public String apiKey;
    public String facebook_url;
    public String twitter_url;
    public String colorCode;
    /**
     * Flags start as false rather than null, so any flag not reached by the parse reads as off.
     */
    public Boolean show_posters = false;
    public Boolean show_eposters = false;
    public Boolean show_voting = false;
    public Boolean show_feedback = false;
    public Boolean show_secondary_filter = false;
    public Boolean show_primary_filter = false;
    public Boolean show_attendees = false;
    public Boolean show_travel_awardees = false;
    public Boolean show_speakers = false;
    public Boolean show_splash_pages = false;
    public Boolean eposters_requires_login = false;
    public Boolean affliate_requires_login = false;
    public Boolean show_networking = false;
    public Boolean show_map = false;
    public Boolean show_sponsor = false;

    public static Config getInstance(Context mContext) {
        if (INSTANCE == null) {
            INSTANCE = new Config(mContext);
        }
        return INSTANCE;
    }


    public Config(Context context) {
        try (InputStream in = context.getResources().openRawResource(R.raw.config)) {

            // Boolean entries are read with toJavaObject and cast, so a plist value of another
            // type throws ClassCastException, which the catch below absorbs.
            NSDictionary rootDict = (NSDictionary) PropertyListParser.parse(in);

            abstractBookUrl = rootDict.get("abstract_book_url").toString();
            assocId = rootDict.get("assoc_id").toString();
            confId = rootDict.get("conf_id").toString();
            apiKey = rootDict.get("api_key").toString();
            facebook_url = rootDict.get("facebook_url").toString();
            twitter_url = rootDict.get("twitter_url").toString();
            show_travel_awardees = (Boolean) rootDict.get("show_travel_awardees").toJavaObject();
            show_posters = (Boolean)rootDict.get("show_posters").toJavaObject();
            show_feedback = (Boolean)rootDict.get("show_feedback").toJavaObject();
            show_voting = (Boolean)rootDict.get("show_voting").toJavaObject();
            show_eposters = (Boolean)rootDict.get("show_eposters").toJavaObject();
            show_secondary_filter = (Boolean)rootDict.get("show_secondary_filter").toJavaObject();
            show_primary_filter = (Boolean)rootDict.get("show_primary_filter").toJavaObject();
            show_attendees = (Boolean)rootDict.get("show_attendees").toJavaObject();
            show_speakers = (Boolean)rootDict.get("show_speakers").toJavaObject();
            show_splash_pages = (Boolean)rootDict.get("show_splash_pages").toJavaObject();
            colorCode = rootDict.get("color_view").toString();
            // These two keys are optional and keep their false default when absent.
            if (rootDict.containsKey("eposters_requires_login")) {
                eposters_requires_login = (Boolean)rootDict.get("eposters_requires_login").toJavaObject();
            }
            if (rootDict.containsKey("affliate_requires_login")) {
                affliate_requires_login = (Boolean)rootDict.get("affliate_requires_login").toJavaObject();
            }
            show_networking = (Boolean)rootDict.get("show_networking").toJavaObject();
            // show_map and show_sponsor come from the map_url and sponsor_url entries, which must
            // hold booleans for the cast to succeed.
            show_map = (Boolean)rootDict.get("map_url").toJavaObject();
            show_sponsor = (Boolean)rootDict.get("sponsor_url").toJavaObject();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
