package app.profile;

import android.os.Looper;
import androidx.lifecycle.MutableLiveData;
import app.api.ApiResponse;
import java.util.HashMap;
import java.util.Map;

/**
 * The stored server texts as observable channels, one per text id. AppViewModel fills them from
 * the local database and whenever a text is saved.
 */
public class EventHub {
    private static final Map<Integer, MutableLiveData<ApiResponse>> channels = new HashMap<>();

    public static synchronized MutableLiveData<ApiResponse> of(int id) {
        MutableLiveData<ApiResponse> data = channels.get(id);
        if (data == null) {
            data = new MutableLiveData<>();
            channels.put(id, data);
        }
        return data;
    }

    /** Hands a text (or null for none) to the observers of its channel. */
    public static void publish(int id, ApiResponse text) {
        if (Looper.myLooper() == Looper.getMainLooper()) of(id).setValue(text);
        else of(id).postValue(text);
    }

    public static MutableLiveData<ApiResponse> eventOf(int id) {
        return of(id);
    }

    public static MutableLiveData<ApiResponse> channel(int id) {
        return of(id);
    }

    public static MutableLiveData<ApiResponse> getLiveData(int id) {
        return of(id);
    }

    public static MutableLiveData<ApiResponse> getById(int id) {
        return of(id);
    }

    public static MutableLiveData<ApiResponse> getEvent(int id) {
        return of(id);
    }
}
