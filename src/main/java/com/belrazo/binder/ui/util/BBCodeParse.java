package com.belrazo.binder.ui.util;

import android.text.TextUtils;

/**
 * Turns the BBCode of rich-text comments into HTML: [b], [i], [u], [s], [color=..], [url] and
 * [url=..]; the text itself is escaped and line breaks kept.
 */
public class BBCodeParse {
    /**
     * (?is) makes the tags case-insensitive and lets them span lines; the lazy .*? pairs each
     * opener with its nearest closer.
     */
    private static final String[][] RULES = {
            {"(?is)\\[b\\](.*?)\\[/b\\]", "<b>$1</b>"},
            {"(?is)\\[i\\](.*?)\\[/i\\]", "<i>$1</i>"},
            {"(?is)\\[u\\](.*?)\\[/u\\]", "<u>$1</u>"},
            {"(?is)\\[s\\](.*?)\\[/s\\]", "<strike>$1</strike>"},
            {"(?is)\\[color=([#\\w]+)\\](.*?)\\[/color\\]", "<font color=\"$1\">$2</font>"},
            {"(?is)\\[url\\](.*?)\\[/url\\]", "<a href=\"$1\">$1</a>"},
            {"(?is)\\[url=([^\\]]+)\\](.*?)\\[/url\\]", "<a href=\"$1\">$2</a>"},
    };

    private BBCodeParse() {
    }

    public static String bbcode2Html(String bbcode) {
        if (bbcode == null) {
            return null;
        }
        // Escaping comes before the rules, so only the tags the rules add become markup.
        String html = TextUtils.htmlEncode(bbcode);
        for (String[] rule : RULES) {
            html = html.replaceAll(rule[0], rule[1]);
        }
        return html.replace("\n", "<br/>");
    }
}
