/*
 * Formats distances and countdowns for display, and wraps the three validator classes and the
 * platform email pattern. Each isValid call builds a new validator, which compiles its pattern
 * again.
 */
package ru.taltalio.altair.ui.utils;

import android.util.Patterns;

import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

public class TextDisplayUtils {
    public static String distanceToString(int meters){
        String s;
        if(meters < 1000){
            s = meters + " м";
        } else {
            // From 1000 m up, the value is shown in km with two decimals in the default locale:
            // 1234 gives "1.23 км", or "1,23 км" where the comma is the decimal mark.
            float km = (float) meters / (float) 1000;
            s = String.format("%.2f", km) + " км";
        }
        return s;
    }

    public static boolean isValidPsw(String psw) {
        PasswordValidator validator = new PasswordValidator();
        return validator.validate(psw);
    }

    public static boolean isValidLogin(String login) {
        LoginValidator validator = new LoginValidator();
        return validator.validate(login);
    }

    public static boolean isValidFirstName(String firstname) {
        NameValidator validator = new NameValidator();
        return validator.validate(firstname);
    }

    public static boolean isValidEmail(String email) {
        Pattern pattern = Patterns.EMAIL_ADDRESS;
        return pattern.matcher(email).matches();
    }

    public static String getRaffleTimeToString(long diff) {
        if (diff < 0) {
                return "Время вышло";

        } else {

            // diff is in milliseconds and is split into days, hours, minutes and seconds: 90061000
            // gives 1, 1, 1 and 1, shown as "1d:1h:1m:1s".
            long diffSeconds = diff / 1000 % 60;
            long diffMinutes = diff / (60 * 1000) % 60;
            long diffHours = diff / (60 * 60 * 1000) % 24;
            long diffDays = diff / (24 * 60 * 60 * 1000);


            String sDiffDays = diffDays+"d:";
            String sDiffHour = diffHours+"h:";
            String sDiffMinutes = diffMinutes+"m:";
            String sDiffSeconds = diffSeconds+"s";

            // Leading zero units are dropped but inner ones are kept, so 3600000 gives "1h:0m:0s".
            // Any diff under one second, including 0, returns the same text as a negative diff.
            return diffDays>0?sDiffDays+sDiffHour+sDiffMinutes+sDiffSeconds:
                    diffHours>0?sDiffHour+sDiffMinutes+sDiffSeconds:
                            diffMinutes>0? sDiffMinutes+sDiffSeconds:
                                diffSeconds>0? ""+sDiffSeconds:
                                        "Время вышло";
        }
    }
}
