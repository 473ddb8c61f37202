/*
 * Builds the punctuation tab's entries once, when the class loads, as one static array. Each
 * element comes from Emojicon.fromString on a one-character string.
 */
package com.zaldalia.swipecorrection.keyboard.symbols;

import com.zaldalia.swipecorrection.keyboard.Emojicon;

import static com.zaldalia.swipecorrection.keyboard.Emojicon.fromString;

/**
 * Punctuation and common signs; the "!?" tab. The apostrophe entry is the one the counts table
 * stores under the key 'comma'.
 */
public class Symbol1 {

    public static final Emojicon[] DATA = {
            fromString("!"),
            fromString("?"),
            fromString("."),
            fromString(","),
            fromString("'"),
            fromString("\""),
            fromString(":"),
            fromString(";"),
            fromString("~"),
            fromString("@"),
            fromString("#"),
            fromString("$"),
            fromString("%"),
            fromString("^"),
            fromString("&"),
            fromString("*"),
            fromString("("),
            fromString(")"),
            fromString("-"),
            fromString("_"),
            fromString("+"),
            fromString("="),
            fromString("/"),
            fromString("\\"),
            fromString("|"),
            fromString("<"),
            fromString(">"),
            fromString("["),
            fromString("]"),
            fromString("{"),
            fromString("}"),
            fromString("`"),
            fromString("\u2026"),
            fromString("\u00B7"),
            fromString("\u00BF"),
            fromString("\u00A1"),
            fromString("\u2018"),
            fromString("\u2019"),
            fromString("\u201C"),
            fromString("\u201D"),
            fromString("\u300C"),
            fromString("\u300D"),
            fromString("\u3008"),
            fromString("\u3009"),
            fromString("\u300A"),
            fromString("\u300B"),
            fromString("\u3010"),
            fromString("\u3011"),
            fromString("\u00D7"),
            fromString("\u00F7"),
            fromString("\u00B1"),
            fromString("\u2260"),
            fromString("\u2264"),
            fromString("\u2265"),
            fromString("\u221E"),
            fromString("\u2234"),
            fromString("\u00B0"),
            fromString("\u203B"),
            fromString("\u00A7"),
    };
}
