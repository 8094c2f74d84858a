/*
 * Keeps a five-entry high-score table of names and scores plus one last score, persisted as record
 * 1 of the "sampleuser2" record store. Each getInstance call builds a fresh table, whose
 * constructor loads the stored record and keeps an empty table if loading fails. addScore sorts
 * the filled slots, inserts the new entry and calls save. save rewrites record 1 in the layout
 * load reads: lastScore, count, then count pairs of name and decimal score string. load must have
 * run before save, because only load creates the store and its first record.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class HighScores {

    /**
     * Overwritten by every getInstance call rather than reused, so each call rereads the store.
     */
    private static HighScores instance;
    /**
     * Number of filled slots; load reads exactly this many name/score pairs, so the value saved
     * must match the non-null names written.
     */
    private int count;
    /**
     * Parallel with scores: names[k] belongs to scores[k], and a null name marks a free slot.
     */
    public String[] names;
    public int[] scores;
    public int lastScore;

    public static synchronized HighScores getInstance(MIDlet midlet) throws IOException, RecordStoreException {
        instance = new HighScores(midlet);
        return instance;
    }

    private HighScores(MIDlet midlet) throws IOException, RecordStoreException {
        count = 0;
        names = new String[5];
        scores = new int[5];
        lastScore = 0;
        // A store that cannot be read still leaves a table, kept in memory only.
        try {
            load();
        } catch (Exception e) {
        }
    }

    public final synchronized void load() throws IOException, RecordStoreException {
        int n;
        RecordStore recordStore = null;
        DataInputStream inputStream = null;
        try {
            recordStore = RecordStore.openRecordStore("sampleuser2", true);
            // A new or empty store gets an empty record so that record 1 exists, because save
            // opens the store without creating it and overwrites record 1 with setRecord.
            if (recordStore.getNumRecords() == 0) {
                recordStore.addRecord(null, 0, 0);
                return;
            }
            byte[] rec = null;
            if ((rec = recordStore.getRecord(1)) != null) {
                ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(rec);
                inputStream = new DataInputStream(byteArrayInputStream);
                try {
                    lastScore = inputStream.readInt();
                } catch (Exception e) {
                }
                count = n = inputStream.readInt();
                int i = 0;
                while (n-- > 0) {
                    // Pairs fill slots from 0 upward in stored order, and scores come back from
                    // their decimal string form.
                    names[i] = inputStream.readUTF();
                    String scoreStr = inputStream.readUTF();
                    scores[i++] = Integer.parseInt(scoreStr);
                }
            }
        } finally {
            // Both closes swallow their errors, so a failing close cannot replace an exception
            // thrown by the read.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                }
            }
            if (recordStore != null) {
                try {
                    recordStore.closeRecordStore();
                } catch (Exception e) {
                }
            }
        }
    }

    public final synchronized void save() throws IOException, RecordStoreException {
        RecordStore recordStore = null;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        DataOutputStream outputStream = new DataOutputStream(byteArrayOutputStream);
        try {
            outputStream.writeInt(lastScore);
            outputStream.writeInt(count);
            // Null names are skipped, so the pairs written are the filled slots in slot order, and
            // load packs them back from slot 0.
            for (int i = 0; i < 5; i++) {
                if (names[i] == null) {
                    continue;
                }
                String name = names[i];
                String scoreStr = Integer.toString(scores[i]);
                outputStream.writeUTF(name);
                outputStream.writeUTF(scoreStr);
            }
            byte[] data = byteArrayOutputStream.toByteArray();
            // Opened with create set to false, so this throws a RecordStoreException if load never
            // created the store.
            recordStore = RecordStore.openRecordStore("sampleuser2", false);
            recordStore.setRecord(1, data, 0, data.length);
        } finally {
            try {
                outputStream.close();
            } catch (Exception e) {
            }
            if (recordStore != null) {
                try {
                    recordStore.closeRecordStore();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * load and save open and close the record store themselves, so nothing is left open here.
     */
    public final synchronized void close() {
    }

    /**
     * Returns false only when save throws. A score goes in when it beats the lowest entry of a
     * full table, or when there is a free slot and the same name and score pair is not already
     * present.
     */
    public final synchronized boolean addScore(String name, int score) {
        String tempName;
        int i;
        // count the filled slots
        for (i = 0; names[i] != null && ++i != 5;) {
        }
        // sort the filled slots by descending score
        for (int k = 0; k < i - 1; k++) {
            // Exchange sort: each pass leaves the highest remaining score at k and carries its
            // name along; equal scores are not swapped.
            for (int j = k + 1; j < i; j++) {
                if (scores[j] <= scores[k]) {
                    continue;
                }
                int tempScore = scores[k];
                scores[k] = scores[j];
                scores[j] = tempScore;
                tempName = names[k];
                names[k] = names[j];
                names[j] = tempName;
            }
        }
        // Example: names in slots 0 to 2 and a null in slot 3 stop the counting loop at i = 3; a
        // full table stops at 5 through ++i != 5, without reading names[5].
        count = i;
        boolean found = false;
        // With a full table a higher score replaces the lowest entry, moving up past each lower
        // score so that the table stays sorted.
        if (count == 5 && score > scores[4]) {
            // Example: scores 50,40,30,20,10 and a new 35 shift 20 and 30 down one slot and stop
            // at i = 2, giving 50,40,35,30,20; the old 10 drops out.
            for (i = 4; i > 0 && score > scores[i - 1]; i--) {
                names[i] = names[i - 1];
                scores[i] = scores[i - 1];
            }
            names[i] = name;
            scores[i] = score;
        } else if (count < 5) {
            for (int k = 0; k < 5; k++) {
                // The duplicate check runs only while a slot is free; a full table accepts a
                // repeat of an existing entry.
                if (names[k] == null || !names[k].equals(name) || scores[k] != score) {
                    continue;
                }
                found = true;
                break;
            }
            if (!found) {
                // The new entry goes into the first free slot without sorting; the next addScore
                // call sorts it into place.
                names[count] = name;
                scores[count++] = score;
            }
        }
        try {
            save();
        } catch (Exception e) {
            // A failed save leaves the change only in memory, and the caller is told.
            return false;
        }
        return true;
    }
}
