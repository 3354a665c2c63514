/*
 * Copies a SessionsModel into this subclass and adds an isScheduled marker; the constructor takes
 * the listed fields from the given session one by one.
 */
package com.renviro.DatabaseModel;

public class ProgramModel extends SessionsModel implements Comparable<SessionsModel>{

    /**
     * Public int that starts at 0; no code here sets it.
     */
    public int isScheduled;

    /**
     * session must be non-null, since every field read goes through it.
     */
    public ProgramModel(SessionsModel session) {
        super();
        ssn_id = session.ssn_id;
        name = session.name;
        description = session.description;
        room = session.room;
        date = session.date;
        start_time = session.start_time;
        end_time = session.end_time;
        sub_included = session.sub_included;
        poster_ssn = session.poster_ssn;
        seq = session.seq;
        type = session.type;
        category = session.category;
        second_category = session.second_category;
        sub_type = session.sub_type;
        network = session.network;
    }

}
