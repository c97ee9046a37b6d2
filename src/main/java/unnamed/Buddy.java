package unnamed;

/**
 * Representation of a buddy.
 */
public class Buddy {

    private String id;

    private ContactService group;

    private String name;

    private String url;

    private String icon;

    private int status;

    public Buddy(String name,
            String id,
            ContactService group,
            int status,
            String icon,
            String url) {
        this.name = name;
        this.id = id;
        this.group = group;
        this.status = status;
        this.icon = icon;
        this.url = url;
    }

    public Buddy(String name,
            String id,
            ContactService group) {
        // Convenience form with status 0 and no icon or url.
        this(name, id, group, 0, null, null);
    }

    public final void setStatus(int status) {
        this.status = status;
    }

    public final void setIcon(String icon) {
        this.icon = icon;
    }

    public final void setUrl(String url) {
        this.url = url;
    }

    public final String getName() {
        return name;
    }

    public final String getId() {
        return id;
    }

    public final String getUrl() {
        return url;
    }

    public final String getIcon() {
        return icon;
    }

    public final int getStatus() {
        return this.status;
    }

    public final ContactService getGroup() {
        return group;
    }

}
