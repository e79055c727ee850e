/*
 * Lists the tool kinds an annotation can use. fromString maps seven fixed lowercase names to seven
 * of the constants and returns null for any other input, including null.
 */
package com.belrazo.binder.ui.annotation.model;

/**
 * All possible tool styles available in the app
 */
public enum ShapeDrawStyle {
    None,
    Select,
    Write,
    Points,
    Line,
    Rect,
    FilledRect,
    RoundRect,
    FilledRoundRect,
    Ellipse,
    FilledEllipse,
    ArrowLine,
    DBArrowLine,
    Highlight,
    Text,
    Image,
    Signature,
    VoiceTag,
    TextTag,
    AudioBubble,
    Eraser,
    Cut,
    LaserPointer,
    UserPointer,
    GroupType;

    /**
     * Matching is case-sensitive: "pen" returns Points but "Pen" returns null. A null argument is
     * safe to pass because equals is called on each literal.
     */
    public static ShapeDrawStyle fromString(String type)
    {
        ShapeDrawStyle result = null;

        if ("laser".equals(type))
        {
            result = LaserPointer;
        }
        else if ("pen".equals(type))
        {
            result = Points;
        }
        else if ("highlight".equals(type))
        {
            result = Highlight;
        }
        else if ("text".equals(type))
        {
            result = Text;
        }
        else if ("arrow".equals(type))
        {
            result = ArrowLine;
        }
        else if ("eraser".equals(type))
        {
            result = Eraser;
        }
        else if ("image".equals(type))
        {
            result = Image;
        }

        return result;
    }

}
