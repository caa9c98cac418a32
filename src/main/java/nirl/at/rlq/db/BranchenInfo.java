/*
 * Holds an informational text and a link tied to an Element; only the text and the link have
 * getters.
 */
package nirl.at.rlq.db;

import com.orm.SugarRecord;

public class BranchenInfo extends SugarRecord {
    private String text;
    private String link;
    private Element element;

    public BranchenInfo() {}

    public BranchenInfo(String text, String link, Element element) {
        this.text = text;
        this.link = link;
        this.element = element;
    }

    /**
     * Without a separate link the text is stored as the link too, so getLink returns the same
     * string as getText.
     */
    public BranchenInfo(String text, Element element) {
        this.text = text;
        this.link = text;
        this.element = element;
    }

    public String getLink() {
        return link;
    }

    public String getText() {
        return text;
    }
}
