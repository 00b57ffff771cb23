package flipboard.model;

import java.util.List;

/** The ad server's answer: its ads, or an error message when success is false. */
public class FlintObject {
    public boolean success;
    public String errormessage;
    public List<Ad> ads;

    @Override
    public String toString() {
        return "FlintObject{success=" + success + ", errormessage=" + errormessage + ", ads=" + ads + "}";
    }
}
