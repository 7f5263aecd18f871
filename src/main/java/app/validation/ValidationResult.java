package app.validation;

// Result of a text check (banned words, email domain typos). Callers read the flag and the
// offending text under several names; the constructor fills them all.
public class ValidationResult {
    public boolean valid;
    public boolean isValid;
    public String word;
    public String words;
    public String item;
    public String matchedText;
    public String invalidWords;
    public String typo;
    public String suggestion;

    public ValidationResult(boolean valid, String word) {
        this.valid = this.isValid = valid;
        this.word = this.words = this.item = this.matchedText = this.invalidWords = word;
    }

    @Override
    public String toString() {
        return "valid=" + valid + ", word=" + word + (typo == null ? "" : ", typo=" + typo + ", suggestion=" + suggestion);
    }
}
