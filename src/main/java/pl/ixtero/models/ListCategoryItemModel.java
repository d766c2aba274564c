/*
 * Mutable value holder for one category. Its fields travel through a Parcel in a fixed order, and
 * a copy constructor makes a separate model with the same field values.
 */
package pl.ixtero.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A category of a root list: its counter is the number of unchecked tasks, of totalTasks in all.
 * Parcelable, so a list of them can be handed to CategoryListActivity.
 */
public class ListCategoryItemModel implements Parcelable {

    private String id;
    private String title;
    private int counter;
    private int icon;
    private int totalTasks;

    /**
     * The argument order is counter, then icon, the reverse of ListItemModel's constructor.
     */
    public ListCategoryItemModel(String id, String title, int counter, int icon, int totalTasks) {
        this.id = id;
        this.title = title;
        this.counter = counter;
        this.icon = icon;
        this.totalTasks = totalTasks;
    }

    /**
     * Copies every field, so changing the copy's counter or title leaves the original as it was.
     */
    public ListCategoryItemModel(ListCategoryItemModel other) {
        this(other.id, other.title, other.counter, other.icon, other.totalTasks);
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

    public int getCounter() {
        return counter;
    }

    public void setCounter(int counter) {
        this.counter = counter;
    }

    public int getTotalTasks() {
        return totalTasks;
    }

    public void setTotalTasks(int totalTasks) {
        this.totalTasks = totalTasks;
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel carries only strings and ints, no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The write order is id, title, counter, icon, totalTasks. CREATOR reads the values back
        // in the same order, so changing one side without the other mixes the fields up.
        out.writeString(id);
        out.writeString(title);
        out.writeInt(counter);
        out.writeInt(icon);
        out.writeInt(totalTasks);
    }

    public static final Parcelable.Creator<ListCategoryItemModel> CREATOR = new Parcelable.Creator<ListCategoryItemModel>() {
        public ListCategoryItemModel createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the five reads fill the constructor's
            // parameters in the order writeToParcel wrote them.
            return new ListCategoryItemModel(in.readString(), in.readString(), in.readInt(), in.readInt(), in.readInt());
        }

        public ListCategoryItemModel[] newArray(int size) {
            return new ListCategoryItemModel[size];
        }
    };
}
