/*
 * Media source whose string value a player uses as its target.
 */
package com.pelmeto.functions.tvcc;

public interface Playable {
    String getValue();
}
