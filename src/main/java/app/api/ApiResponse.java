package app.api;

/**
 * One text the server hands out (text/fetch_text) and the app keeps: its id, tag name, value
 * and version. Screens read the value under the name that suits them.
 */
public class ApiResponse {
    private final int type;
    private final int id;
    private final String tagName;
    private final String valueText;
    private final int version;

    public ApiResponse(int type, int id, String tagName, String valueText, int version) {
        this.type = type;
        this.id = id;
        this.tagName = tagName;
        this.valueText = valueText;
        this.version = version;
    }

    public int getId() { return id; }

    public String getTagName() { return tagName; }

    public int getVersion() { return version; }

    public String getValueText() { return valueText; }

    public String getValue() { return getValueText(); }

    public String getBody() { return getValueText(); }

    public String getContent() { return getValueText(); }

    public String getData() { return getValueText(); }

    public String getJson() { return getValueText(); }

    public String getNotice() { return getValueText(); }
}
