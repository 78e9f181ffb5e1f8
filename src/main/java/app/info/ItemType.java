/*
 * Values of DisplayItem.getType, telling version headers apart from information entries.
 */
package app.info;

public enum ItemType {
    VersionHeader, Information
}
