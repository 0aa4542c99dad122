/*
 * Accepts a password of 6 to 30 characters that contains at least one character from the bracketed
 * class. matches() tests the whole string, so "abc12" fails on length.
 */
package ru.taltalio.altair.ui.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PasswordValidator {

    private Pattern pattern;
    private Matcher matcher;

    private static final String PASSWORD_PATTERN =
            "((?=.*[a-zA-Z0-9-!@#$%^&*()_+:;,.]).{6,30})";

    public PasswordValidator(){
        pattern = Pattern.compile(PASSWORD_PATTERN);
    }

    public boolean validate(final String password){
        matcher = pattern.matcher(password);
        return matcher.matches();
    }

}
