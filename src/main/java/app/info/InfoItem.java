/*
 * Extends DisplayItem with enabled flag, description, category and integer order.
 */
package app.info;

public interface InfoItem extends DisplayItem {
    Boolean isEnabled();
    String getDescription();

    ItemCategory getCategory();

    int getOrder();
}
