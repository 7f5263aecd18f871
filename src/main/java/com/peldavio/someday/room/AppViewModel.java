package com.peldavio.someday.room;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import app.api.ApiResponse;
import app.profile.EventHub;
import db.DatabaseHelper;

/**
 * The server texts (text/fetch_text) kept in the local database's texts table, handed out as
 * LiveData per text id (the EventHub channels): a text not stored yet reads as null.
 */
public class AppViewModel extends AndroidViewModel {
    private static final String COLUMNS = "SELECT id, tag_name, value_text, updated_at FROM texts";

    private final SQLiteDatabase db;
    private final MutableLiveData<ApiResponse> latest = new MutableLiveData<>();

    public AppViewModel(@NonNull Application application) {
        super(application);
        db = new DatabaseHelper(application, DatabaseHelper.NAME, null, 1).getWritableDatabase();
        Cursor c = db.rawQuery(COLUMNS, null);
        while (c.moveToNext()) {
            if (EventHub.of(c.getInt(0)).getValue() == null)
                EventHub.publish(c.getInt(0), row(c));
        }
        c.close();
    }

    private static ApiResponse row(Cursor c) {
        return new ApiResponse(0, c.getInt(0), c.getString(1), c.getString(2), c.getInt(3));
    }

    private ApiResponse readOne(String sql, String... args) {
        Cursor c = db.rawQuery(sql, args);
        try {
            return c.moveToFirst() ? row(c) : null;
        } finally {
            c.close();
        }
    }

    /** Saves the text under its id and tells the observers of that id. */
    public void insertText(ApiResponse text) {
        db.execSQL("INSERT OR REPLACE INTO texts (id, tag_name, value_text, updated_at) VALUES (?, ?, ?, ?)",
                new Object[]{text.getId(), text.getTagName(), text.getValueText(), text.getVersion()});
        EventHub.publish(text.getId(), text);
        ApiResponse newest = getLatestText().getValue();
        if (newest == null || text.getVersion() >= newest.getVersion()) latest.setValue(text);
    }

    public void insert(ApiResponse text) {
        insertText(text);
    }

    public LiveData<ApiResponse> getText(int id) {
        MutableLiveData<ApiResponse> data = EventHub.of(id);
        if (data.getValue() == null) data.setValue(readOne(COLUMNS + " WHERE id = ?", String.valueOf(id)));
        return data;
    }

    /** The most recently updated text: its version is the text version the app holds. */
    public LiveData<ApiResponse> getLatestText() {
        if (latest.getValue() == null) latest.setValue(readOne(COLUMNS + " ORDER BY updated_at DESC LIMIT 1"));
        return latest;
    }

    /** The text as stored now, read once: observers of it leave those of getText alone. */
    public LiveData<ApiResponse> getLastText(int id) {
        return new MutableLiveData<>(readOne(COLUMNS + " WHERE id = ?", String.valueOf(id)));
    }

    public LiveData<ApiResponse> getLiveData(int id) {
        return getText(id);
    }

    public LiveData<ApiResponse> getEvent(int id) {
        return getText(id);
    }

    public LiveData<ApiResponse> request(int id) {
        return getText(id);
    }

    public LiveData<ApiResponse> subscribe(int id) {
        return getText(id);
    }

    public LiveData<ApiResponse> get(int id) {
        return getText(id);
    }

    public LiveData<ApiResponse> requestJobList(int id) {
        return getText(id);
    }
}
