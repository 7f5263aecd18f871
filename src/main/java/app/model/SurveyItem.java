package app.model;

import java.util.ArrayList;
import java.util.List;

// A survey question with its options and the vote state of the user and the partner.
public class SurveyItem {
    public int no;
    public String question;
    public int voteType;
    public String voteSecret;
    public int voteUserCount;
    public boolean isVote;
    public boolean isMyVote;
    public boolean isPartnerVote;
    public List<SurveyOption> options = new ArrayList<>();
    public List<SurveyOption> voteOptions = new ArrayList<>();
}
