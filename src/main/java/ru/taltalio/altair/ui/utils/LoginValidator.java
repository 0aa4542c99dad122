/*
 * Checks a login against one regex: at least one character from the bracketed class anywhere, and
 * a whole-string length of 3 to 16, so "ab" fails on length.
 */
package ru.taltalio.altair.ui.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LoginValidator {

    private Pattern pattern;
    private Matcher matcher;

    private static final String LOGIN_PATTERN =
            "((?=.*[a-zA-Z0-9-_.]).{3,16})";

    public LoginValidator(){
        pattern = Pattern.compile(LOGIN_PATTERN);
    }

    public boolean validate(final String login){
        // Every call replaces the shared matcher field.
        matcher = pattern.matcher(login);
        return matcher.matches();
    }

}
