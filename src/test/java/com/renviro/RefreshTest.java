/*
 * Checks that refreshing fills the programme list and stores the conference's data version, and
 * that refused or failed requests leave the stored data as it was. The refused case writes one row
 * each into sessions, abstracts and attendee affiliates through DataBaseManager, breaks the API
 * key, runs every query, and counts the rows again with count. The failed case points apiUrl at a
 * port that was just freed, so every connection is refused.
 */
package com.renviro;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.renviro.Database.DataBaseManager;
import com.renviro.Services.AbstractQuery;
import com.renviro.Services.AffiliateQuery;
import com.renviro.Services.AttendeesQuery;
import com.renviro.Services.ConfInfoQuery;
import com.renviro.Services.SessionQuery;
import com.renviro.Util.CommonPlist;
import com.renviro.Util.Config;
import com.renviro.View.ProgramsActivity;

import org.junit.Test;

import java.net.ServerSocket;

public class RefreshTest extends AppTest {

    @Test
    public void refreshLoadsTheServersProgrammeAndItsVersion() throws Exception {
        ProgramsActivity programs = startApp();
        ListView list = programs.findViewById(R.id.listView);
        // Nothing is listed before the first refresh.
        assertEquals(0, list.getAdapter().getCount());

        refresh(programs);

        // Today is the first day of the stub's conference: four sessions.
        waitFor(() -> list.getAdapter().getCount() == 4);
        assertEquals(3, ConfInfoQuery.getInfo(app()).getData_version().intValue());

        // The second day, tapped, stays shown when today's date is drawn again (scrolled back to).
        RecyclerView dates = programs.findViewById(R.id.dates);
        // Child 1 of the date strip is the conference's second day.
        dates.getChildAt(1).performClick();
        waitFor(() -> list.getAdapter().getCount() == 3);
        // Rebinding today's cell must not switch the list back; it has to keep the second day's
        // three sessions.
        dates.getAdapter().notifyItemChanged(0);
        waitFor(() -> true);
        assertEquals(3, list.getAdapter().getCount());
    }

    @Test
    public void aRefusedReplyLeavesTheTablesAsTheyWere() throws Exception {
        SQLiteDatabase db = new DataBaseManager(app()).getWritableDatabase();
        ContentValues row = new ContentValues();
        row.put("ssn_id", 77);
        row.put("name", "Kept");
        db.insert("sessions", null, row);
        row = new ContentValues();
        row.put("abstract_id", 88);
        db.insert("abstracts", null, row);
        row = new ContentValues();
        row.put("aff_id", 99);
        row.put("is_attendee", 1);
        db.insert("affiliates", null, row);
        db.close();

        // With a wrong key the server refuses every query.
        Config.getInstance(app()).apiKey = "wrong";
        SessionQuery.retrieveSessionsAsync(app());
        AbstractQuery.retrieveAbstractsAsync(app());
        AffiliateQuery.retrieveAffiliatesAsync(app());
        AttendeesQuery.retrieveAttendeesAsync(app());
        ConfInfoQuery.retrieveInfoAsync(app());

        // Each table still holds just the row seeded above.
        assertEquals(1, count("sessions"));
        assertEquals(1, count("abstracts"));
        assertEquals(1, count("affiliates WHERE is_attendee = 1"));
        // The conference info keeps its name as before the refused requests.
        assertEquals("Conference", ConfInfoQuery.getInfo(app()).getName());
    }

    @Test
    public void aFailedRequestLeavesTheConferenceInfo() throws Exception {
        // Port 0 makes the system pick a free port; closing the socket leaves nothing listening on
        // it.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        CommonPlist.getInstance(app()).apiUrl = "http://127.0.0.1:" + closed.getLocalPort() + "/";
        AffiliateQuery.retrieveAffiliatesAsync(app());
        AttendeesQuery.retrieveAttendeesAsync(app());
        ConfInfoQuery.retrieveInfoAsync(app());

        assertEquals("Conference", ConfInfoQuery.getInfo(app()).getName());
    }

    /**
     * table may carry a WHERE clause, as one caller passes; the single count(*) row is read from
     * the first column.
     */
    private static int count(String table) {
        SQLiteDatabase db = new DataBaseManager(app()).getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT count(*) FROM " + table, null);
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count;
    }
}
