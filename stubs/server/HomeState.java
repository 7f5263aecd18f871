// Replacement for the app's backend: the data of the home and power-search jobs (today's-some
// cards, home banners and popups, power-search bookmarks), kept in memory.
package server;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HomeState {

    /** A today's-some card: the partner matched to the owner on regDate ("yyyy-MM-dd HH:mm:ss"). */
    public static class Card {
        public final int no;
        public final int owner;
        public final int partner;
        public final String regDate;
        public boolean todaySome = true;
        /** Whether the owner shows the partner the owner's card (setProfilePublic_v2). */
        public boolean profilePublic;
        /** -1 none, 0 like sent, 1 both liked (contact shown). */
        public int likeState = -1;
        /** The list filter's like state 0-3. */
        public int likeState2;

        Card(int no, int owner, int partner, String regDate) {
            this.no = no;
            this.owner = owner;
            this.partner = partner;
            this.regDate = regDate;
        }
    }

    public final List<Card> cards = new ArrayList<>();
    /** Home banners as the app reads them (no, row_1_html, row_2_html, btn_title, btn_color, img_path). */
    public final List<JSONObject> banners = new ArrayList<>();
    /** Banner numbers as clicked, in order. */
    public final List<Integer> bannerClicks = new ArrayList<>();
    /** Server popups waiting per screen code (e.g. "some_list"), each shown once. */
    public final Map<String, List<JSONObject>> popups = new HashMap<>();
    /** Bookmarks ("찜"): "owner:partner" to the time they were made, in order. */
    public final Map<String, String> dibs = new LinkedHashMap<>();
    /** The options of each member's limited-time offer (the offer is the member's login field limited_offer). */
    public final Map<Integer, JSONObject> offerOptions = new HashMap<>();
    /** Members who got the leaving gift (give_present_to_user). */
    public final Set<Integer> presented = new HashSet<>();
    private int nextCardNo = 1;

    /** Matches partner to owner; the card is new and unopened. */
    public synchronized Card match(State.User owner, State.User partner, String regDate) {
        Card card = new Card(nextCardNo++, owner.no, partner.no, regDate);
        cards.add(card);
        owner.matches.put(partner.no, false);
        return card;
    }

    /** The owner's cards, newest first. */
    public synchronized List<Card> cardsOf(int owner) {
        List<Card> out = new ArrayList<>();
        for (Card card : cards) if (card.owner == owner) out.add(card);
        out.sort((a, b) -> b.regDate.compareTo(a.regDate));
        return out;
    }

    public synchronized void popup(String code, JSONObject popup) {
        popups.computeIfAbsent(code, c -> new ArrayList<>()).add(popup);
    }
}
