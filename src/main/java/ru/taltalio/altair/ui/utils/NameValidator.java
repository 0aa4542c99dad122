/*
 * Accepts a name whose first character is a Latin or Cyrillic letter, followed by 2 to 16
 * characters of any kind, so 3 to 17 in total. "Ann" passes; "Al" and "1Ann" fail.
 */
package ru.taltalio.altair.ui.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NameValidator {

    private Pattern pattern;
    private Matcher matcher;

    private static final String LOGIN_PATTERN =
            "(([a-zA-Zа-яА-Я]).{2,16})";

    public NameValidator(){
        pattern = Pattern.compile(LOGIN_PATTERN);
    }

    public boolean validate(final String name){
        matcher = pattern.matcher(name);
        return matcher.matches();
    }

}
