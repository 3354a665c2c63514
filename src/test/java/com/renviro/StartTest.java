/*
 * Checks that the app opens on the programme listing the sessions dated today. It writes one
 * session row straight into the app's SQLite database, starts the app, and waits until the
 * programme list has been filled from that row.
 */
package com.renviro;

import static org.junit.Assert.assertEquals;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;

import com.renviro.Database.DataBaseManager;
import com.renviro.View.ProgramsActivity;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class StartTest extends AppTest {

    @Test
    public void startOpensTheProgrammeWithTodaysSessions() throws Exception {
        SQLiteDatabase db = new DataBaseManager(app()).getWritableDatabase();
        ContentValues session = new ContentValues();
        session.put("ssn_id", 77);
        session.put("name", "Morning Plenary");
        // The date is today's, formatted MM/dd/yyyy in the US locale, so the row counts as one of
        // today's sessions when the programme loads.
        session.put("date", new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(new Date()));
        session.put("start_time", 9.0);
        session.put("end_time", 10.3);
        session.put("sub_included", 0);
        session.put("networking", 0);
        db.insert("sessions", null, session);
        db.close();

        ProgramsActivity activity = startApp();

        ListView list = activity.findViewById(R.id.listView);
        // The list fills asynchronously, so the count is polled first. The exact count of 1 holds
        // only while no other session dated today is present.
        waitFor(() -> list.getAdapter().getCount() > 0);
        assertEquals(1, list.getAdapter().getCount());
    }
}
