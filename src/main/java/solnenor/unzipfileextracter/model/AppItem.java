package solnenor.unzipfileextracter.model;

/**
 * One promoted app: its name and the link that opens it.
 */
public class AppItem {
    private final String name;
    private final String link;

    /**
     * link is opened with ACTION_VIEW by AppListAdapter; neither value is checked here.
     */
    public AppItem(String name, String link) {
        this.name = name;
        this.link = link;
    }

    public String getName() {
        return name;
    }

    public String getLink() {
        return link;
    }
}
