package unnamed;

/**
 * Display names for the size and skin choices.
 */
public interface SkinOptions {
    public static final String sizeNames[] = {"Small", "Medium"};
    public static final String skinNames[] = {"Default Skins", "Blue Skins", "Gray Skins", "Orange Skins"};
}
