/*
 * Enum constants already have name(), so an enum implements this with no code.
 */
package com.garlavo.common.application.extra;

/**
 * A key for intent actions, extras and bundle entries. The project's keys are enum constants,
 * grouped by enum type.
 */
public interface ExtraKey {

    String name();
}
