package tables;

public abstract class SlotTable {
    // Maps enum ordinals to switch positions.
    public static final int[] slots;

    static {
        int[] arr = new int[types.EnumValues.values(10).length];
        arr[6] = 1;
        arr[5] = 2;
        slots = arr;
    }
}
