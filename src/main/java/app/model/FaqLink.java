package app.model;

// A link inside a FAQ or notice text: the words to link and where they lead.
public class FaqLink {
    public String linkText;
    public String textToLink;
    public int redirectTo;
    public String redirectDetail;
    public String redirectToDetail;
}
