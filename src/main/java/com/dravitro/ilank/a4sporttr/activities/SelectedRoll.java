package com.dravitro.ilank.a4sporttr.activities;

/**
 * The heat picked in ResultActivity's heat picker: a roll id, or a union roll type when isUnion is
 * set. 0 means all heats.
 */
class SelectedRoll {
    int RollOrType = 0;
    boolean isUnion = false;

    void zero() {
        RollOrType = 0;
        isUnion = false;
    }
}
