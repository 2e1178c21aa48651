package com.obvanix.utils.PDUtils;

import java.util.regex.Pattern;

/**
 * Input checks of the account screens. Account names: an email, a mobile number (8 to 15 digits)
 * or a custom name (a letter, then 3 to 19 letters, digits or '_'). Passwords: 6 to 20 characters
 * of letters, digits or '_'. Phone codes: 4 to 8 digits.
 */
public class PDStringUtils {

    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");
    private static final Pattern MOBILE = Pattern.compile("^[0-9]{8,15}$");
    private static final Pattern CUSTOM = Pattern.compile("^[A-Za-z][A-Za-z0-9_]{3,19}$");
    private static final Pattern PASSWORD = Pattern.compile("^[A-Za-z0-9_]{6,20}$");
    private static final Pattern PHONE_CODE = Pattern.compile("^[0-9]{4,8}$");

    private static boolean matches(Pattern pattern, String text) {
        return text != null && pattern.matcher(text).matches();
    }

    public static boolean isEmail(String text) {
        return matches(EMAIL, text);
    }

    public static boolean isMobileNO(String text) {
        return matches(MOBILE, text);
    }

    public static boolean isCustom(String text) {
        return matches(CUSTOM, text);
    }

    public static boolean isPassword(String text) {
        return matches(PASSWORD, text);
    }

    public static boolean isPhoenCode(String text) {
        return matches(PHONE_CODE, text);
    }

    /** Any name a platform account can have: email, mobile number or custom name. */
    public static boolean isTwAccount(String text) {
        return isEmail(text) || isMobileNO(text) || isCustom(text);
    }
}
