package app.model;

// One answer of a survey question and who chose it.
public class SurveyOption {
    public int no;
    public String content;
    public int selectedUserCount;
    public boolean isMySelected;
    public boolean isPartnerSelected;
}
