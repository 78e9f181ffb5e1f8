package navigation;

/**
 * The fragment types under the name some screens use; the values are those of FragmentType.
 */
public final class Fragment2 {
    /**
     * These are the same instances, so == against FragmentType values holds.
     */
    public static final FragmentType MainFragment = FragmentType.MainFragment;
    public static final FragmentType PreviewFragment = FragmentType.PreviewFragment;

    private Fragment2() {
    }
}
