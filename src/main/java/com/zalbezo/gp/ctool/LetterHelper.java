package com.zalbezo.gp.ctool;

/**
 * Gives the letter a text is filed under: its first letter in upper case, "#" when it starts with
 * anything else, null for no text.
 */
public class LetterHelper {

    public String getFirstLetter(String text) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        char first = Character.toUpperCase(text.trim().charAt(0));
        return first >= 'A' && first <= 'Z' ? String.valueOf(first) : "#";
    }
}
