package de.my.mybrowser;

// Ein Eintrag der Historie; HistoryManager speichert die Felder per Gson als JSON
public class WebViewHistory {
    private final String url;
    private final long timestamp;

    public WebViewHistory(String url, long timestamp) {
        this.url = url;
        this.timestamp = timestamp;
    }

    public String getUrl() { return url; }
    public long getTimestamp() { return timestamp; }
}
