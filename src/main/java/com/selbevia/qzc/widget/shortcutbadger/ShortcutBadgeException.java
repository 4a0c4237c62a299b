/*
 * A checked exception that carries only a message and no cause.
 */
package com.selbevia.qzc.widget.shortcutbadger;

/**
 * Thrown by a Badger when the launcher cannot show the badge count.
 */
public class ShortcutBadgeException extends Exception {

    public ShortcutBadgeException(String message) {
        super(message);
    }
}
