package androidx.recyclerview;

public final class R {
  private R() {}

  public static final class attr {
    private attr() {}

    public static int fastScrollEnabled = 0x7f0301d3;

    public static int fastScrollHorizontalThumbDrawable = 0x7f0301d4;

    public static int fastScrollHorizontalTrackDrawable = 0x7f0301d5;

    public static int fastScrollVerticalThumbDrawable = 0x7f0301d6;

    public static int fastScrollVerticalTrackDrawable = 0x7f0301d7;

    public static int layoutManager = 0x7f03026d;

    public static int recyclerViewStyle = 0x7f0303bb;

    public static int reverseLayout = 0x7f0303c1;

    public static int spanCount = 0x7f0303f9;

    public static int stackFromEnd = 0x7f030404;
  }

  public static final class dimen {
    private dimen() {}

    public static int fastscroll_default_thickness = 0x7f060113;

    public static int fastscroll_margin = 0x7f060114;

    public static int fastscroll_minimum_range = 0x7f060115;

    public static int item_touch_helper_max_drag_scroll_per_frame = 0x7f06011d;

    public static int item_touch_helper_swipe_escape_max_velocity = 0x7f06011e;

    public static int item_touch_helper_swipe_escape_velocity = 0x7f06011f;
  }

  public static final class id {
    private id() {}

    public static int item_touch_helper_previous_elevation = 0x7f09012b;
  }

  public static final class styleable {
    private styleable() {}

    public static int[] RecyclerView = {
      0x010100c4, 0x010100eb, 0x010100f1, 0x7f0301d3, 0x7f0301d4,
      0x7f0301d5, 0x7f0301d6, 0x7f0301d7, 0x7f03026d, 0x7f0303c1,
      0x7f0303f9, 0x7f030404
    };

    /**
     * <p>This symbol is the offset where the {@link R.attr#layoutManager}
     * attribute's value can be found in the {@link #RecyclerView} array.
     */
    public static int RecyclerView_layoutManager = 8;

    /**
     * <p>This symbol is the offset where the {@link androidx.recyclerview.R.attr#orientation}
     * attribute's value can be found in the {@link #RecyclerView} array.
     */
    public static int RecyclerView_android_orientation = 0;

    /**
     * <p>This symbol is the offset where the {@link androidx.recyclerview.R.attr#clipToPadding}
     * attribute's value can be found in the {@link #RecyclerView} array.
     */
    public static int RecyclerView_android_clipToPadding = 1;

    /**
     * <p>This symbol is the offset where the {@link androidx.recyclerview.R.attr#descendantFocusability}
     * attribute's value can be found in the {@link #RecyclerView} array.
     */
    public static int RecyclerView_android_descendantFocusability = 2;

    /**
     * <p>This symbol is the offset where the {@link R.attr#fastScrollEnabled}
     * attribute's value can be found in the {@link #RecyclerView} array.
     */
    public static int RecyclerView_fastScrollEnabled = 3;

    /**
     * <p>This symbol is the offset where the {@link R.attr#fastScrollHorizontalThumbDrawable}
     * attribute's value can be found in the {@link #RecyclerView} array.
     */
    public static int RecyclerView_fastScrollHorizontalThumbDrawable = 4;

    /**
     * <p>This symbol is the offset where the {@link R.attr#fastScrollHorizontalTrackDrawable}
     * attribute's value can be found in the {@link #RecyclerView} array.
     */
    public static int RecyclerView_fastScrollHorizontalTrackDrawable = 5;

    /**
     * <p>This symbol is the offset where the {@link R.attr#fastScrollVerticalThumbDrawable}
     * attribute's value can be found in the {@link #RecyclerView} array.
     */
    public static int RecyclerView_fastScrollVerticalThumbDrawable = 6;

    /**
     * <p>This symbol is the offset where the {@link R.attr#fastScrollVerticalTrackDrawable}
     * attribute's value can be found in the {@link #RecyclerView} array.
     */
    public static int RecyclerView_fastScrollVerticalTrackDrawable = 7;

    /**
     * <p>This symbol is the offset where the {@link R.attr#reverseLayout}
     * attribute's value can be found in the {@link #RecyclerView} array.
     */
    public static int RecyclerView_reverseLayout = 9;

    /**
     * <p>This symbol is the offset where the {@link R.attr#spanCount}
     * attribute's value can be found in the {@link #RecyclerView} array.
     */
    public static int RecyclerView_spanCount = 10;

    /**
     * <p>This symbol is the offset where the {@link R.attr#stackFromEnd}
     * attribute's value can be found in the {@link #RecyclerView} array.
     */
    public static int RecyclerView_stackFromEnd = 11;
  }
}
