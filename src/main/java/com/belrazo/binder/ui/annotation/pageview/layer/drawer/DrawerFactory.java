/*
 * Maps a ShapeDrawStyle tool to a drawer. Every call builds a new instance, so no drawer state is
 * shared between calls.
 */
package com.belrazo.binder.ui.annotation.pageview.layer.drawer;

import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;

public class DrawerFactory {
    public static IDrawer getDrawer(ShapeDrawStyle tool) {
        // Styles not listed in the switch leave this null, so callers must handle a null drawer; a
        // null tool throws NullPointerException at the switch.
        IDrawer drawer = null;
        switch (tool) {
            case Line:
                drawer = new LineDrawer();
                break;
            case Rect:
                drawer = new RectDrawer();
                break;
            case Select:
                drawer = new SelectDrawer();
                break;
            case Eraser:
                drawer = new EraserDrawer();
                break;
            case Ellipse:
                drawer = new EllipseDrawer();
                break;
            case Image:
                drawer = new ImageDrawer();
                break;
            case ArrowLine:
                drawer = new ArrowLineDrawer();
                break;
            // Points is served by PenDrawer and Highlight by MarkerDrawer.
            case Points:
                drawer = new PenDrawer();
                break;
            case Highlight:
                drawer = new MarkerDrawer();
                break;
            case Text:
                drawer = new TextDrawer();
                break;
            case Signature:
                drawer = new SignatureDrawer();
                break;
            case AudioBubble:
                drawer = new AudioBubbleDrawer();
                break;
        }
        return drawer;
    }
}
