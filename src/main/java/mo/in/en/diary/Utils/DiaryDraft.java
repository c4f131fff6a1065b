package mo.in.en.diary.Utils;

/**
 * Holds a weather forecast: low and high temperature, condition code, picture URL and condition
 * text. Each defaults to the empty string so that a getter returns "" rather than null before any
 * set.
 */
public class DiaryDraft {
    private String low = "";
    private String high = "";
    private String code = "";
    private String imageUrl = "";
    private String text = "";

    public String getLow() {
        return low;
    }

    public void setLow(String low) {
        this.low = low;
    }

    public String getHigh() {
        return high;
    }

    public void setHigh(String high) {
        this.high = high;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getText() {
        return text;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setText(String text) {
        this.text = text;
    }
}
