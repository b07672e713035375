/*
 * Callback that decides whether the row at a given flat list position is accepted.
 */
package com.b.a.listener;

public interface PositionFilter {
    boolean accept(int flatPos);
}
