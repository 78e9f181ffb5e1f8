package navigation;

/**
 * A main screen shows the app menu; a preview screen is opened over another one and goes back.
 */
public enum FragmentType {
    /**
     * A PreviewFragment shows the back arrow even as NewMainActivity's first screen.
     */
    MainFragment, PreviewFragment
}
