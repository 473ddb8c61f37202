/*
 * Holds a fixed table of 93 single-character symbols as Emojicon values, built once when the class
 * is first initialised by passing each escaped string to Emojicon.fromString in the listed order.
 * Nothing here computes or changes state; readers only index into the shared array.
 */
package com.zaldalia.swipecorrection.keyboard.symbols;

import com.zaldalia.swipecorrection.keyboard.Emojicon;

import static com.zaldalia.swipecorrection.keyboard.Emojicon.fromString;

/**
 * Has no instance fields or methods, so creating an instance gives nothing beyond what the static
 * table already offers.
 */
public class Symbol3 {

    public static final Emojicon[] DATA = {
            //1
            fromString("\uFF04"),
            fromString("\uFFE6"),
            fromString("\uFF26"),
            fromString("\u2032"),
            fromString("\u2033"),
            fromString("\u2103"),
            fromString("\u212B"),
            fromString("\uFFE0"),
            fromString("\uFFE1"),
            fromString("\uFFE5"),
            fromString("\u00A4"),
            fromString("\u2109"),
            fromString("\u2030"),
            fromString("\u20AC"),
            fromString("\u3395"),
            fromString("\u3396"),
            fromString("\u3397"),
            fromString("\u2113"),
            fromString("\u3398"),
            fromString("\u33C4"),
            fromString("\u33A3"),
            fromString("\u33A4"),
            fromString("\u33A5"),
            fromString("\u33A6"),
            fromString("\u3399"),
            fromString("\u339A"),
            fromString("\u339B"),
            fromString("\u339C"),
            fromString("\u339D"),
            fromString("\u339E"),
            fromString("\u339F"),
            fromString("\u33A0"),
            fromString("\u33A1"),
            fromString("\u33A2"),
            fromString("\u33CA"),
            fromString("\u338D"),
            fromString("\u338E"),
            fromString("\u338F"),
            fromString("\u33CF"),
            fromString("\u3388"),

            //2
            fromString("\u3389"),
            fromString("\u33C8"),

            fromString("\u33A7"),
            fromString("\u33A8"),
            fromString("\u33B0"),
            fromString("\u33B1"),
            fromString("\u33B2"),
            fromString("\u33B3"),
            fromString("\u33B4"),
            fromString("\u33B5"),
            fromString("\u33B6"),
            fromString("\u33B7"),
            fromString("\u33B8"),
            fromString("\u33B9"),
            fromString("\u3380"),
            fromString("\u3381"),
            fromString("\u3382"),
            fromString("\u3383"),
            fromString("\u3384"),
            fromString("\u33BA"),
            fromString("\u33BB"),
            fromString("\u33BC"),
            fromString("\u33BD"),
            fromString("\u33BE"),
            fromString("\u33BF"),
            fromString("\u3390"),
            fromString("\u3391"),


            //3
            fromString("\u3392"),
            fromString("\u3393"),
            fromString("\u3394"),
            fromString("\u2126"),
            fromString("\u33C0"),
            fromString("\u33C1"),
            fromString("\u338A"),
            fromString("\u338B"),
            fromString("\u338C"),
            fromString("\u33D6"),
            fromString("\u33C5"),
            fromString("\u33AD"),
            fromString("\u33AE"),
            fromString("\u33AF"),
            fromString("\u33DB"),
            fromString("\u33A9"),
            fromString("\u33AA"),
            fromString("\u33AB"),
            fromString("\u33AC"),
            fromString("\u33DD"),
            fromString("\u33D0"),
            fromString("\u33D3"),
            fromString("\u33C3"),
            fromString("\u33C9"),
            fromString("\u33DC"),
            fromString("\u33C6"),
    };

}
