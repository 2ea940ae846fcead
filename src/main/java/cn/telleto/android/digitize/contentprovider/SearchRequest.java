/*
 * Mutable holder for the values of one search request, written and read through paired accessors
 * that do no checking.
 */
package cn.telleto.android.digitize.contentprovider;

public class SearchRequest {
    
    /**
     * -1 marks a mode that has not been set, and the string fields stay null until their setters
     * run.
     */
    private int mode = -1;
    private String key = null;
    private String scode = null;
    private String uwid = null;
    
    public String getKey() {
        return key;
    }
    
    public void setMode(int mode) {
        this.mode = mode;
    }
    
    public void setKey(String key) {
        this.key = key;
    }
    
    public int getMode() {
        return mode;
    }

    public void setScode(String scode) {
        this.scode = scode;
    }

    public String getScode() {
        return scode;
    }

    public void setUwid(String uwid) {
        this.uwid = uwid;
    }

    public String getUwid() {
        return uwid;
    }

}
