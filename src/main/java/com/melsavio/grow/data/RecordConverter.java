/*
 * Converts a habit's int records to comma-joined text and back.
 */
package com.melsavio.grow.data;

import android.arch.persistence.room.TypeConverter;

/**
 * Stores a habit's records as one text column, "1,-1,0,...", null to null.
 */
public class RecordConverter {

    @TypeConverter
    public String storeRecordToString(int[] records) {
        if (records == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < records.length; i++) {
            // Commas go only between values: {1,-1,0} becomes "1,-1,0", and an empty array becomes
            // an empty string, not null.
            builder.append(i == 0 ? "" : ",").append(records[i]);
        }
        return builder.toString();
    }

    @TypeConverter
    public int[] getRecordFromString(String str) {
        if (str == null) {
            return null;
        }
        // An empty string reads back as an empty array, since splitting it would give one empty
        // part that parseInt rejects. split drops trailing empty parts; any other non-number
        // throws NumberFormatException.
        String[] parts = str.isEmpty() ? new String[0] : str.split(",");
        int[] records = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            records[i] = Integer.parseInt(parts[i]);
        }
        return records;
    }
}
