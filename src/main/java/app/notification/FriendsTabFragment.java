/*
 * Shows inquiry answers fetched from the server, one text row each, and keeps the parsed items and
 * their dates in two parallel lists. On creation it registers itself with a parent
 * NotificationTabsFragment as tab 1 and unregisters on destroy. loadList and updateCount are
 * package-level entry points for other code. A tap sends a read request for an unread item, marks
 * it read locally, redraws, and asks the parent to open the item's link.
 */
package app.notification;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.peldavio.someday.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import app.api.ApiCallback;
import app.api.ApiClient;
import app.api.ApiService;
import app.model.NotificationItem;
import app.profile.BaseDialogFragment;
import app.util.AppConstants;
import retrofit2.Call;

/**
 * Tab 1 of the notification centre: the answers to my 1:1 inquiries, newest first. A tap marks
 * the answer read and opens its link like the other tabs.
 */
public class FriendsTabFragment extends BaseDialogFragment {
    /**
     * Parallel lists: dates.get(i) is the reg_date of items.get(i), so both are cleared and filled
     * together.
     */
    private final ArrayList<NotificationItem> items = new ArrayList<>();
    private final ArrayList<String> dates = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView header;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.scr_list, container, false);
        bindViews(v, inflater, container);
        screenName = "NotificationFrag";
        header = v.findViewById(R.id.scrText);
        // The adapter keeps only display strings; render rebuilds them from items.
        adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new ArrayList<>());
        ListView list = v.findViewById(R.id.scrList);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> open(position));
        // Index 1 is this tab's slot in the parent; onDestroy removes the same slot.
        if (getParentFragment() instanceof NotificationTabsFragment)
            ((NotificationTabsFragment) getParentFragment()).addTabFragment(1, this);
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (getParentFragment() instanceof NotificationTabsFragment)
            ((NotificationTabsFragment) getParentFragment()).removeTabFragment(1, this);
    }

    void loadList(boolean refresh) {
        ApiService api = ApiClient.getInstance().create(ApiService.class);
        showLoading();
        // Asks for page "1" with up to "50" rows, so at most 50 answers load; the user number goes
        // both as a number and as a string.
        api.listReportAnswers("notification/list_ask_answers", AppConstants.userNo, String.valueOf(AppConstants.userNo), "1", "50")
                .enqueue(new ApiCallback(activity, "notification/list_ask_answers") {
                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        super.onFailure(call, t);
                        // Called on both outcomes, so failure ends the loading state the same way
                        // success does.
                        restartDismissTimer();
                    }

                    @Override
                    public void onSuccess(JSONObject json) {
                        super.onSuccess(json);
                        restartDismissTimer();
                        items.clear();
                        dates.clear();
                        JSONArray list = json.optJSONArray("list_datas");
                        // A missing list_datas array gives an empty list, which selects the
                        // no-answers header.
                        for (int i = 0; list != null && i < list.length(); i++) {
                            JSONObject o = list.optJSONObject(i);
                            NotificationItem item = new NotificationItem();
                            item.no = o.optInt("no");
                            item.content = o.optString("content");
                            // link_url falls back to "0" when absent.
                            item.linkUrl = o.optString("link_url", "0");
                            // Only is_read equal to 1 counts as read; any other value or absence
                            // is unread.
                            item.isRead = o.optInt("is_read") == 1;
                            items.add(item);
                            dates.add(o.optString("reg_date"));
                        }
                        header.setText(items.isEmpty() ? R.string.scr_no_answers : R.string.scr_ask_answers);
                        render();
                    }
                });
    }

    private void render() {
        adapter.clear();
        for (int i = 0; i < items.size(); i++)
            adapter.add((items.get(i).isRead ? "" : "● ") + items.get(i).content + "\n" + dates.get(i));
    }

    /**
     * The notification numbered itemNo was read on another tab.
     */
    void updateCount(int itemNo) {
        for (NotificationItem item : items)
            if (item.no == itemNo) item.isRead = true;
        // Before onCreateView the adapter is null; the read flag still sticks and shows at the
        // next render.
        if (adapter != null) render();
    }

    private void open(int position) {
        NotificationItem item = items.get(position);
        // The read call goes out only for unread items and is not awaited: the row is marked read
        // at once, whatever the reply.
        if (!item.isRead)
            ApiClient.getInstance().create(ApiService.class).readNotification("notification/read", AppConstants.userNo, item.no)
                    .enqueue(new ApiCallback(activity, "notification/read"));
        item.isRead = true;
        render();
        // The parent gets the position, an empty bundle and the item to open the link target.
        if (getParentFragment() instanceof NotificationTabsFragment)
            ((NotificationTabsFragment) getParentFragment()).openLinkTarget(position, new Bundle(), item);
    }
}
