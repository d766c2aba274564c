/*
 * Read-only description of one template: title, description, enabled flag, icon and the file name
 * of its raw resource. Nothing can be changed after construction.
 */
package pl.ixtero.models;

/**
 * A list template; filename names its raw resource, e.g. list_help.json.
 */
public class TemplateModel {

    private String title;
    private String description;
    private boolean enabled;
    private int icon;
    private String filename;

    public TemplateModel(String title, String description, boolean enabled, int icon, String filename) {
        this.title = title;
        this.description = description;
        this.enabled = enabled;
        this.icon = icon;
        this.filename = filename;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getIcon() {
        return icon;
    }

    public String getFilename() {
        return filename;
    }
}
