package unnamed;

/*
 * A data model to show in the list
 *
 *
 */
public final class MultiItem {

    public static final int HEADER = 153;
    public static final int DATA = 1;
    public int itemType = HEADER;
    public Object data;

    /**
     * The no-argument constructor leaves itemType as HEADER and data null.
     */
    public MultiItem() {

    }

    public MultiItem(Object data) {
        itemType = DATA;
        this.data = data;
    }
}
