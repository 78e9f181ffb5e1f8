/*
 * Shows one text label, the translated fixed message, at the view center. initTask() creates and
 * registers it, drawFallback() draws it, and initShapes() lays out nothing.
 */
package app.geometry3;

import android.content.Context;

import geometry3.BaseShapeView;

import i18n.Messages;

import shapes.TextShape;

public class NoPreviewView extends BaseShapeView {
    TextShape previewLabel;

    public NoPreviewView(Context context) {
        super(context);
    }

    @Override
    protected void initShapes() {}

    @Override
    protected void initTask() {
        addShapes(previewLabel = TextShape.createText(Messages.translate("Brak dostępnego podglądu"), center));
    }

    @Override
    protected void drawFallback() {
        renderer.draw(previewLabel);
    }
}
