package com.zentalix.zb.supereye.v2.abs;

/** An action run when a row of a config menu is clicked. */
public interface ConfigAction {
    void doAction();
}
