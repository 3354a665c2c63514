/*
 * Carries one conference record and turns its stored strings into more usable forms: start and end
 * dates become Date objects via MM/dd/yyyy. The sub-type colour list is flattened into a single
 * map. setSub_type_colors and getSubTypeColors mirror each other: the setter spreads a map into a
 * list of two-key maps, and the getter folds that list back into one map.
 */
package com.renviro.DatabaseModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConfInfoModel {
    private Integer conf_id;
    private String name;
    private String start_date;
    private String end_date;
    /** List of maps, each holding a sub-type and its color code */
    private List<Map<String,String>> sub_type_colors;
    private Integer data_version;
    private boolean floor_plan_pdf;

    public Integer getConf_id() {
        return conf_id;
    }

    public void setConf_id( Integer conf_id ) {
        this.conf_id = conf_id;
    }

    public String getName() {
        return name;
    }

    public void setName( String name ) {
        this.name = name;
    }

    public String getStart_date() {
        return start_date;
    }

    public void setStart_date( String start_date ) {
        this.start_date = start_date;
    }

    public String getEnd_date() {
        return end_date;
    }

    public void setEnd_date( String end_date ) {
        this.end_date = end_date;
    }

    public Integer getData_version() {
        return data_version;
    }

    public void setData_version( Integer data_version ) {
        this.data_version = data_version;
    }

    public Date getStartDateObject() {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
            // A missing date yields null instead of an exception, and the catch also yields null
            // for an unparsable one.
            if (start_date != null) {
                return sdf.parse(start_date);
            } else {
                return null;
            }
        } catch (ParseException e) {
            return null;
        }
    }

    public Date getEndDateObject() {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
            // Same handling as getStartDateObject, applied to end_date.
            if (end_date != null) {
                return sdf.parse(end_date);
            } else {
                return null;
            }
        } catch (ParseException e) {
            return null;
        }
    }


    public Map<String, String> getSubTypeColors() {
        // Built fresh on every call, so changes to the returned map do not reach this object.
        Map<String, String> map = new HashMap<String, String>();
        if (sub_type_colors != null) {
            for (Map<String, String> color : sub_type_colors) {
                // Each entry adds one pair, so {"sub_type":"X","color":"blue"} becomes X to blue;
                // if two entries share a sub_type, the later one wins, and an entry missing a key
                // adds a null key or value.
                map.put(color.get("sub_type"), color.get("color"));
            }
        }
        return map;
    }
    public void setSub_type_colors(Map<String, String> subTypeColorHashMap) {
        // Always replaces the list, so a null argument leaves it empty, not null; entries follow
        // the argument map's iteration order.
        this.sub_type_colors = new ArrayList<Map<String, String>>();
        if (subTypeColorHashMap != null) {
            for ( String key : subTypeColorHashMap.keySet()){
                String value = subTypeColorHashMap.get(key);
                Map<String, String> map = new HashMap<String, String>();
                map.put("sub_type", key);
                map.put("color", value);
                sub_type_colors.add(map);
            }
        }
    }

    /**
     * Reads floor_plan_pdf; the accessor names differ from the field name.
     */
    public boolean isFloorPlanEnabled() {
        return floor_plan_pdf;
    }

    public void setFloorPlanEnabled(boolean floorPlanPdf) {
        floor_plan_pdf = floorPlanPdf;
    }
}
