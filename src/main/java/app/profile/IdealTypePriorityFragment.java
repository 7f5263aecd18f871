/*
 * Shows two lists, the user's ordered ranking and the remaining candidate types, each backed by a
 * raw ArrayList of TypeItem that its adapter reads directly. After the view is bound, one request
 * returns both the saved ranking and the full set of types, and types whose key is already ranked
 * are filtered out of the candidates. The view holders change the two lists in place, notify the
 * matching adapter, then refresh the empty text and the candidate section. onPause sends the
 * ranked keys only after that first response has set priorityLoaded.
 */
package app.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.peldavio.someday.R;
import com.peldavio.someday.widget.AnyButton;
import com.peldavio.someday.widget.AnyTextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.api.ApiCallback;
import app.api.ApiClient;
import app.api.ApiService;
import app.model.SelectOption;
import app.util.AppConstants;
import app.util.Logger;
import app.util.TextUtil;

/**
 * Ranks ideal-type values. priorityItems is the ordered ranking and idealItems holds unranked
 * candidates. Items move between the two lists, and the ranking is sent to the server whenever the
 * fragment pauses after the ranking has loaded.
 */
public class IdealTypePriorityFragment extends BaseFragment {

    /**
     * Shown when the ranking is empty and made INVISIBLE otherwise, so its layout space is kept
     * either way.
     */
    private AnyTextView priorityEmptyView;
    /**
     * Shown only when the server returned no types at all, not when every type was already ranked.
     */
    private AnyTextView idealEmptyView;

    private RecyclerView priorityRecycler;
    private PriorityAdapter priorityAdapter;

    private RecyclerView idealRecycler;
    private IdealAdapter idealAdapter;

    /**
     * Holds the candidate list; hidden with GONE whenever idealItems is empty, so it takes no
     * space.
     */
    private LinearLayout candidateSection;

    /**
     * Arguments are passed through unchanged and screenIndex is set on the new instance before it
     * is returned.
     */
    public static IdealTypePriorityFragment newInstance(
            int index,
            Bundle bundle
    ) {
        IdealTypePriorityFragment fragment = new IdealTypePriorityFragment();
        fragment.setArguments(bundle);
        fragment.screenIndex = index;
        return fragment;
    }

    /**
     * Raw lists that only ever receive TypeItem objects here, which is why every read casts; list
     * order is the ranking order and the display order.
     */
    private ArrayList priorityItems;
    private ArrayList idealItems;
    /**
     * Stays false until the load response fills priorityItems, and onPause sends nothing while it
     * is false.
     */
    private boolean priorityLoaded;

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        View view = inflater.inflate(
                R.layout.fragment_ideal_type_priority,
                container,
                false
        );

        bindViews(view, inflater, container);

        setTitle(getString(R.string.mypage_menu_ideal_type));
        setLeftButton(true, R.drawable.back_gray);
        setOverlayVisible(true);

        screenName = "SetIdealTypePriorityFragment";

        return view;
    }

    /**
     * Once loaded, the ranking is sent on every pause, whether or not it changed.
     */
    @Override
    public void onPause() {
        super.onPause();

        Logger.debug("onPause ideal");
        // Returning here keeps a pause that comes before the response from sending an empty
        // ranking string.
        if (!priorityLoaded) {
            return;
        }
        // An empty ranking leaves this as "", and that empty string is what gets sent.
        String priority_set = "";

        // keys joined as "k1-k2-...-"
        for(int i=0; i < priorityItems.size(); i++) {
            TypeItem item = (TypeItem) priorityItems.get(i);
            priority_set += item.key;
            priority_set += "-";
        }

        // The callback only calls super, so the response is not used beyond what ApiCallback does
        // with it.
        ApiClient
                .getInstance()
                .create(ApiService.class)
                .setIdealTypePriority(
                        "setIdealTypePriority",
                        AppConstants.userNo,
                        priority_set
                ).enqueue(new ApiCallback(context, "setIdealTypePriority") {
            @Override
            public void onSuccess(JSONObject o) {
                super.onSuccess(o);

            }
        });
    }

    @Override
    public void onViewBound(View view) {
        // Fresh lists and a cleared flag on every bind, so a recreated view starts empty and will
        // not send until its own load finishes.
        priorityItems = new ArrayList();
        idealItems = new ArrayList();
        priorityLoaded = false;

        priorityEmptyView = view.findViewById(R.id.empty_text);
        idealEmptyView = view.findViewById(R.id.empty_text2);

        priorityRecycler = view.findViewById(R.id.priority_order_list);
        idealRecycler = view.findViewById(R.id.ideal_list);

        priorityAdapter = new PriorityAdapter();
        idealAdapter = new IdealAdapter();

        LinearLayoutManager priorityLayoutManager = new LinearLayoutManager(context);
        LinearLayoutManager idealLayoutManager = new LinearLayoutManager(context);

        priorityRecycler.setLayoutManager(priorityLayoutManager);
        // Nested scrolling is turned off on both recyclers, so they do not scroll on their own
        // inside the parent layout.
        priorityRecycler.setNestedScrollingEnabled(false);
        priorityRecycler.setAdapter(priorityAdapter);

        idealRecycler.setLayoutManager(idealLayoutManager);
        idealRecycler.setNestedScrollingEnabled(false);
        idealRecycler.setAdapter(idealAdapter);

        candidateSection = view.findViewById(R.id.candidate_section);

        // Runs asynchronously; the adapters are already attached above, so the notify calls in the
        // callback redraw the lists.
        loadIdealTypes();

        TextView title = (TextView) view.findViewById(R.id.title);

        // Three styled segments for the title text, light, bold, then light, applied in order by
        // TextUtil.applyStyledText.
        List<SelectOption> selectOptionList = new ArrayList<>();

        selectOptionList.add(new SelectOption("light", "이상형 조건 중에서도 ",""));
        selectOptionList.add(new SelectOption("bold", "더 중요하게 생각하는 가치를 순위", ""));
        selectOptionList.add(new SelectOption("light", "로 설정해 주세요.\n나의 이상형을 더 잘 찾아드리겠습니다.", ""));

        TextUtil.applyStyledText(getContext(), selectOptionList, title);

    }

    /**
     * Fetches the saved ranking and the full type list in one call, fills priorityItems in the
     * order the server returns, then adds each type not already ranked to idealItems.
     */
    private void loadIdealTypes() {
        ApiClient
                .getInstance()
                .create(ApiService.class)
                .getIdealTypePrioritySet(
                        "getIdealTypePrioritySet",
                        AppConstants.userNo
                ).enqueue(new ApiCallback(activity, "getIdealTypePrioritySet") {
            @Override
            public void onSuccess(JSONObject o) {
                super.onSuccess(o);

                JSONArray ideal_type_list = o.optJSONArray("ideal_type_list");

                JSONArray priority_set = o.optJSONArray("priority_set");

                // Server order becomes rank order: the first element is shown as rank 1.
                for (int i = 0; i < priority_set.length(); i++) {
                    JSONObject priorityItem = priority_set.optJSONObject(i);

                    TypeItem item = new TypeItem();
                    item.key = priorityItem.optInt("key");
                    item.title = priorityItem.optString("title");
                    priorityItems.add(item);
                }

                priorityAdapter.notifyDataSetChanged();
                // Set after the ranking is filled, so a later pause sends exactly what was loaded.
                priorityLoaded = true;

                if (ideal_type_list.length() == 0) {
                    idealEmptyView.setVisibility(View.VISIBLE);
                }

                // already prioritized types are not offered again
                for (int i = 0; i < ideal_type_list.length(); i++) {
                    JSONObject idealItem = ideal_type_list.optJSONObject(i);

                    // Example: ranked keys 2 and 5 with types 1, 2, 3 and 5 give candidates 1 and
                    // 3, in server order.
                    if (!hasPriorityKey(idealItem.optInt("key"))) {
                        TypeItem item = new TypeItem();
                        item.key = idealItem.optInt("key");
                        item.title = idealItem.optString("title");
                        idealItems.add(item);
                    }
                }

                idealAdapter.notifyDataSetChanged();

                // Both refreshes run after the lists are complete; if every type was already
                // ranked, the candidate section is hidden rather than showing the empty text.
                updatePriorityEmptyView();
                updateIdealSectionVisibility();
            }
        });
    }

    /**
     * Linear scan of the current ranking by key; the load filter and nothing else calls it.
     */
    private boolean hasPriorityKey(int key) {
        for (TypeItem priorityItem : (ArrayList<TypeItem>) priorityItems) {
            if (priorityItem.key == key) {
                return true;
            }
        }
        return false;
    }

    private void updateIdealSectionVisibility() {
        if (idealItems.size() == 0) {
            candidateSection.setVisibility(View.GONE);
        } else {
            candidateSection.setVisibility(View.VISIBLE);
        }
    }

    private void updatePriorityEmptyView() {
        if (priorityItems.size() == 0) {
            priorityEmptyView.setVisibility(View.VISIBLE);
        } else {
            priorityEmptyView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Reads priorityItems directly with no copy, so every change to that list needs a notify on
     * this adapter.
     */
    private class PriorityAdapter extends RecyclerView.Adapter<PriorityViewHolder> {
        @Override
        public PriorityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_ideal_type_priority_item, parent, false);
            return new PriorityViewHolder(view);
        }

        @Override
        public void onBindViewHolder(PriorityViewHolder holder, int position) {
            bindPriorityHolder(holder, position);
        }

        public void bindPriorityHolder(
                PriorityViewHolder holder,
                int position
        ) {
            TypeItem item = (TypeItem) priorityItems.get(position);

            // Rank numbers come from position, not from stored data: position 0 shows "1. " before
            // the title.
            holder.titleText.setText((position+1) + ". " + item.title);
        }

        @Override
        public int getItemCount() {
            return priorityItems.size();
        }
    }

    /**
     * One listener for the remove, up and down buttons, which tells them apart by view id and acts
     * on getAdapterPosition().
     */
    private class PriorityViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        AnyTextView titleText;
        AnyButton removeButton;
        AppCompatImageView upButton;
        AppCompatImageView downButton;

        private PriorityViewHolder(View view) {
            super(view);
            titleText = view.findViewById(R.id.title_text);
            removeButton = view.findViewById(R.id.remove_button);
            upButton = view.findViewById(R.id.up_button);
            downButton = view.findViewById(R.id.down_button);

            removeButton.setOnClickListener(this);
            upButton.setOnClickListener(this);
            downButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            Logger.debug("onClick : " + getAdapterPosition());
            if (view.getId() == upButton.getId()) {
                // The top row has nothing above it and is ignored. Example: up on position 2 swaps
                // entries 2 and 1, and the range notify from 1 with count 2 rebinds both rows so
                // their numbers and titles update.
                if (getAdapterPosition() > 0) {
                    TypeItem item = (TypeItem) priorityItems.get(getAdapterPosition());
                    TypeItem aboveItem = (TypeItem) priorityItems.get(getAdapterPosition() - 1);

                    priorityItems.set(getAdapterPosition(), aboveItem);
                    priorityItems.set(getAdapterPosition() - 1, item);

                    priorityAdapter.notifyItemRangeChanged(getAdapterPosition() - 1, 2);
                }
            } else if (view.getId() == downButton.getId()) {
                // The last row is ignored; otherwise it swaps with the next entry and rebinds both
                // rows from the current position.
                if (getAdapterPosition() < priorityItems.size() - 1) {
                    TypeItem item = (TypeItem) priorityItems.get(getAdapterPosition());
                    TypeItem belowItem = (TypeItem) priorityItems.get(getAdapterPosition() + 1);

                    priorityItems.set(getAdapterPosition(), belowItem);
                    priorityItems.set(getAdapterPosition() + 1, item);

                    priorityAdapter.notifyItemRangeChanged(getAdapterPosition(), 2);
                }
            } else if (view.getId() == removeButton.getId()) {
                // The removed type goes to the end of the candidates. The whole ranking is rebound
                // because every row below it moves up one rank and its number changes.
                idealItems.add(priorityItems.get(getAdapterPosition()));
                priorityItems.remove(getAdapterPosition());
                priorityAdapter.notifyDataSetChanged();
                idealAdapter.notifyItemInserted(idealItems.size() - 1);
                updatePriorityEmptyView();
                updateIdealSectionVisibility();
            }
        }
    }

    /**
     * Reads idealItems directly; candidates have no number, only their title.
     */
    public class IdealAdapter extends RecyclerView.Adapter<IdealViewHolder>{
        @Override
        public IdealViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_ideal_type_item, parent, false);

            return new IdealViewHolder(view);
        }

        @Override
        public void onBindViewHolder(IdealViewHolder holder, int position) {
            bindIdealHolder(holder, position);
        }

        public void bindIdealHolder(
                IdealViewHolder holder,
                int position
        ) {
            TypeItem item = (TypeItem) idealItems.get(position);

            holder.titleText.setText(item.title);
        }

        @Override
        public int getItemCount() {
            return idealItems.size();
        }
    }

    public class IdealViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        AnyTextView titleText;
        AnyButton addButton;

        public IdealViewHolder(View view) {
            super(view);
            titleText = view.findViewById(R.id.title_text);
            addButton = view.findViewById(R.id.add_button);

            addButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            Logger.debug("onClick : " + getAdapterPosition());
            // Moves the candidate to the end of the ranking, so it gets the lowest rank; any
            // exception is printed and the click is otherwise dropped.
            if (view.getId() == addButton.getId()) {
                try {
                    priorityItems.add(idealItems.get(getAdapterPosition()));
                    idealItems.remove(getAdapterPosition());

                    // The new ranking row is announced at the last index, matching the append
                    // above.
                    priorityAdapter.notifyItemInserted(priorityItems.size() - 1);
                    idealAdapter.notifyItemRemoved(getAdapterPosition());

                    updatePriorityEmptyView();
                    updateIdealSectionVisibility();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * key is the value sent in the ranking string and used for the duplicate filter; title is the
     * only thing shown.
     */
    private class TypeItem {
        int key;
        String title;
    }
}
