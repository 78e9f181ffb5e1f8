package navigation;

/**
 * The screens of the app: each NavigationAction names one, and NewMainActivity opens the fragment
 * that belongs to it.
 */
public enum AdType {
    /**
     * ImageRecognitionOptions has no screen in NewMainActivity, so navigating to it opens nothing.
     */
    Dashboard, Geometry, CommonOptionFragment, CoordinateSystem, ImageRecognitionOptions, Presentation,
    Solution, Formulas, Search, Settings, About, RewardedAd
}
