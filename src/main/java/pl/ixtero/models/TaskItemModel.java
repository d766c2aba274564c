/*
 * Mutable task with a check flag, a quantity and a unit. A copy constructor duplicates every
 * field, and the quantity can also be read as text without useless decimals.
 */
package pl.ixtero.models;

import java.math.BigDecimal;

/**
 * A task of a category, with a quantity (0 when it has none) and its unit.
 */
public class TaskItemModel {

    private String id;
    private String title;
    private int icon;
    private boolean checked;
    /**
     * Stored as a double, so fractional amounts such as 1.5 are kept as they are.
     */
    private double quantity;
    private String unit;

    public TaskItemModel(String id, String title, int icon, boolean checked, double quantity, String unit) {
        this.id = id;
        this.title = title;
        this.icon = icon;
        this.checked = checked;
        this.quantity = quantity;
        this.unit = unit;
    }

    public TaskItemModel(TaskItemModel other) {
        // Copies every field, so checking or renaming the copy leaves the original unchanged.
        this(other.id, other.title, other.icon, other.checked, other.quantity, other.unit);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getIcon() {
        return icon;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public double getQuantity() {
        return quantity;
    }

    public void setQuantity(double quantity) {
        this.quantity = quantity;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    /**
     * The quantity without a needless decimal part: 2 gives "2", 1.5 gives "1.5".
     */
    public String getQuantityString() {
        // BigDecimal.valueOf goes through Double.toString, so 2.0 becomes "2.0" and is stripped to
        // "2". Stripping 100 gives 1E+2, and toPlainString turns it back into "100".
        return BigDecimal.valueOf(quantity).stripTrailingZeros().toPlainString();
    }
}
