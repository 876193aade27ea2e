package com.global.skillindia.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import com.global.skillindia.teacher.Dto.BaseDataClass;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Job 11: FirebaseHelper with a callback of the test's own. */
@RunWith(RobolectricTestRunner.class)
public class FirebaseHelperTest {
    final List<String> reports = new ArrayList<>();
    final FirebaseHelper helper = new FirebaseHelper(new FirebaseCallback() {
        public String onUploadSuccessfull(String url) { reports.add("url " + url); return url; }
        public String onUploadFailure(String msg) { reports.add("failed"); return msg; }
        public String onPushDataSuccess() { reports.add("pushed"); return ""; }
        public String onPushDataFailure(String msg) { reports.add("failed"); return msg; }
    });

    static class Attendee extends BaseDataClass {
        final String name = "Asha";
    }

    static List<DocumentSnapshot> list(CollectionReference collection) {
        List<DocumentSnapshot> listed = new ArrayList<>();
        collection.get().addOnSuccessListener(snapshot -> listed.addAll(snapshot.getDocuments()));
        shadowOf(Looper.getMainLooper()).idle();
        return listed;
    }

    @Test
    public void uploadReportsAUrlOfTheSameContentOrAFailure() throws Exception {
        File file = File.createTempFile("notes", ".txt");
        Files.writeString(file.toPath(), "lesson one");
        helper.uploadDocument(Uri.fromFile(file), "txt", "lessons/notes");
        shadowOf(Looper.getMainLooper()).idle();
        helper.uploadDocument(Uri.fromFile(new File(file.getPath() + ".missing")), "txt", "lessons/missing");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(reports.get(0), reports.get(0).startsWith("url ") && reports.get(0).endsWith("/lessons/notes.txt"));
        assertEquals("lesson one", Files.readString(new File(Uri.parse(reports.get(0).substring(4)).getPath()).toPath()));
        assertEquals("failed", reports.get(1));
    }

    @Test
    public void pushedDataIsListedUntilTheMeetingIsFinalized() {
        CollectionReference meeting = helper.createDocument("meetings/m1/attendees");
        DocumentReference attendee = meeting.document("a1");
        helper.uploadData(attendee, new Attendee());
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(attendee, list(meeting).get(0).getReference());

        helper.finalizeMeeting(meeting);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("pushed", "pushed"), reports);
        assertTrue(list(meeting).isEmpty());
    }
}
