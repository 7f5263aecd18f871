package app.model;

// One styled piece of a text: style ("bold"/"light"), the text and an optional colour ("#rrggbb").
public class SelectOption {
    public String style;
    public String text;
    public String color;

    public SelectOption(String style, String text) {
        this(style, text, "");
    }

    public SelectOption(String style, String text, String color) {
        this.style = style;
        this.text = text;
        this.color = color;
    }
}
