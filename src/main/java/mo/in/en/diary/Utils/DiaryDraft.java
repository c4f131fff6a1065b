package mo.in.en.diary.Utils;

/**
 * Holds five text fields. Each defaults to the empty string so that a getter returns "" rather
 * than null before any set.
 */
public class DiaryDraft {
    private String first = "";
    private String second = "";
    private String third = "";
    private String fourth = "";
    private String fifth = "";

    public String getFirst() {
        return first;
    }

    public void setFirst(String first) {
        this.first = first;
    }

    public String getSecond() {
        return second;
    }

    public void setSecond(String second) {
        this.second = second;
    }

    public String getThird() {
        return third;
    }

    public void setThird(String third) {
        this.third = third;
    }

    /**
     * Only first, second, third and fifth have getters. fourth can be set but not read back.
     */
    public String getFifth() {
        return fifth;
    }

    public void setFourth(String fourth) {
        this.fourth = fourth;
    }

    public void setFifth(String fifth) {
        this.fifth = fifth;
    }
}
