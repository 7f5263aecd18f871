package app.model;

// A member's interview answers (five) to one question, with up to five photos.
public class InterviewHistory {
    public int no;
    public int questionNo;
    public String question;
    public String[] answers = new String[5];
    public String[] photos = new String[5];
}
